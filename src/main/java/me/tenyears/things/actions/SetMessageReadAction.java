/*
 * Marks one push message as read by its id and parses the reply into a BaseResponse of Result.
 */
package me.tenyears.things.actions;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

import me.tenyears.things.beans.Result;
import me.tenyears.things.beans.responses.BaseResponse;
import me.tenyears.things.utils.ParamsMapFactory;

public class SetMessageReadAction extends AbstractAction<Result> {

    public SetMessageReadAction(Activity context,
                                AbstractAction.OnSuccessListener<Result> listener,
                                AbstractAction.OnFailListener<Result> listenerFail) {
        super(context, listener, listenerFail);
    }

    public StringRequest execute(int id) {
        // The id alone forms the parameter map. Nothing identifying the user is added here.
        Map<String, String> paramsMap = ParamsMapFactory.createIdParams(id);
        return new CommonRequest("http://api.app.example/setpush.api", this, this, paramsMap);
    }

    protected BaseResponse<Result> parseResponse(String response) {
        // fastjson takes the Result type from the anonymous TypeReference, since the generic
        // argument would otherwise be erased at runtime.
        return JSON.parseObject(response, new TypeReference<BaseResponse<Result>>() {

        });
    }
}

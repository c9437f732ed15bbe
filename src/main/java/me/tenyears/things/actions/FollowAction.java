/*
 * Builds a follow request naming the followed user by gzid, the acting userId and a cancel flag.
 * It parses the reply as a BaseResponse of Result for the listeners given to the constructor.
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

public class FollowAction extends AbstractAction<Result> {

    public FollowAction(Activity context,
                        AbstractAction.OnSuccessListener<Result> listener,
                        AbstractAction.OnFailListener<Result> listenerFail) {
        super(context, listener, listenerFail);
    }

    public StringRequest execute(int gzid, int userId, int cancel) {
        // All three ints go to ParamsMapFactory unchanged, so the argument order must match
        // createFollowParams.
        Map<String, String> paramsMap = ParamsMapFactory.createFollowParams(gzid, userId, cancel);
        return new CommonRequest("http://api.app.example/addusergz.api", this, this, paramsMap);
    }

    protected BaseResponse<Result> parseResponse(String response) {
        // The TypeReference carries the generic argument, so the data field comes back typed as
        // Result.
        return JSON.parseObject(response, new TypeReference<BaseResponse<Result>>() {

        });
    }
}

/*
 * Records a shared image for a project and user and parses the reply into a BaseResponse of
 * Result.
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

public class ShareImageAction extends AbstractAction<Result> {

    public ShareImageAction(Activity context,
                            OnSuccessListener<Result> listener,
                            OnFailListener<Result> listenerFail) {
        super(context, listener, listenerFail);
    }

    public StringRequest execute(int projectid, int userid, String img) {
        // Both int ids are turned into strings with String.valueOf before reaching the factory.
        // For example, projectid 12 becomes "12", while img is passed unchanged.
        Map<String, String> params = ParamsMapFactory.createShareImageParams(String.valueOf(projectid), String.valueOf(userid), img);
        return new CommonRequest("http://api.app.example/addshare.api", this, this, params);
    }

    protected BaseResponse<Result> parseResponse(String response) {
        // The TypeReference carries Result as the generic argument, so the data field is typed for
        // the success listener.
        return JSON.parseObject(response, new TypeReference<BaseResponse<Result>>() {

        });
    }
}

/*
 * Sends a user id and school code by POST through CommonRequest and parses the reply into a
 * BaseResponse of Result for the AbstractAction listeners. execute only builds the request; the
 * caller must add it to a request queue before anything is sent.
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

public class ChangeSchoolAction extends AbstractAction<Result> {


    public ChangeSchoolAction(Activity context,
                              OnSuccessListener<Result> onSuccessListener,
                              OnFailListener<Result> onFailListener) {
        super(context, onSuccessListener, onFailListener);
    }

    public StringRequest execute(int userid, String schoolCode) {
        Map<String, String> params = ParamsMapFactory.createChangeSchoolParams(userid, schoolCode);
        return new CommonRequest("http://pr.service.example/deluser.api", this, this, params);
    }

    @Override
    protected BaseResponse<Result> parseResponse(String response) {
        // The anonymous TypeReference keeps the generic Result type at runtime so fastjson can
        // fill the data field.
        return JSON.parseObject(response, new TypeReference<BaseResponse<Result>>(){});
    }

}

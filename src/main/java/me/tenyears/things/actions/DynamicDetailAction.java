/*
 * Fetches one dynamic by id for a given viewer: execute builds a POST with userid and saycircleid,
 * and the reply is parsed into a Dynamic for onSuccess. The returned request does nothing until
 * the caller adds it to a queue.
 */
package me.tenyears.things.actions;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

import me.tenyears.things.beans.Dynamic;
import me.tenyears.things.beans.responses.BaseResponse;
import me.tenyears.things.utils.ParamsMapFactory;

public class DynamicDetailAction extends AbstractAction<Dynamic> {

    public DynamicDetailAction(Activity context,
                                 OnSuccessListener<Dynamic> onSuccessListener, OnFailListener<Dynamic> onFailListener) {
        super(context, onSuccessListener, onFailListener);
    }

    public StringRequest execute(int userid, int saycircleid) {
        Map<String, String> params = ParamsMapFactory.createDynamicDetailParams(userid, saycircleid);
        return new CommonRequest("http://pr.service.example/dydetail.api", this, this, params);
    }

    @Override
    protected BaseResponse<Dynamic> parseResponse(String response) {
        // The TypeReference keeps the Dynamic type argument so fastjson builds the data field as
        // that class.
        return JSON.parseObject(response, new TypeReference<BaseResponse<Dynamic>>(){});
    }

}

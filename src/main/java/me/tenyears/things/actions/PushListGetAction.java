/*
 * Requests the push message list for one user and parses it into a BaseResponse holding a List of
 * BaiduMessage. Only the user id goes into the parameter map.
 */
package me.tenyears.things.actions;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.android.volley.toolbox.StringRequest;

import java.util.List;
import java.util.Map;

import me.tenyears.things.beans.BaiduMessage;
import me.tenyears.things.beans.responses.BaseResponse;
import me.tenyears.things.utils.ParamsMapFactory;

public class PushListGetAction extends AbstractAction<List<BaiduMessage>> {

    public PushListGetAction(Activity context,
                             AbstractAction.OnSuccessListener<List<BaiduMessage>> listener,
                             AbstractAction.OnFailListener<List<BaiduMessage>> listenerFail) {
        super(context, listener, listenerFail);
    }

    public StringRequest execute(int userId) {
        Map<String, String> paramsMap = ParamsMapFactory.createUserIdParams(userId);
        // The action fills both callback arguments of CommonRequest, and the built request is
        // returned to the caller.
        return new CommonRequest("http://api.app.example/pushlist.api", this, this, paramsMap);
    }

    protected BaseResponse<List<BaiduMessage>> parseResponse(String response) {

        // The anonymous TypeReference carries the List element type, so entries become
        // BaiduMessage objects instead of generic JSON maps.
        return JSON.parseObject(response, new TypeReference<BaseResponse<List<BaiduMessage>>>() {

        });
    }
}

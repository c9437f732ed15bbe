/*
 * Loads a page of dynamics for a user at a school, with start and count bounding the page; each
 * later page needs a larger start. The reply is parsed into a list of Dynamic for onSuccess, and
 * the built request must still be queued.
 */
package me.tenyears.things.actions;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.android.volley.toolbox.StringRequest;

import java.util.List;
import java.util.Map;

import me.tenyears.things.beans.Dynamic;
import me.tenyears.things.beans.responses.BaseResponse;
import me.tenyears.things.utils.ParamsMapFactory;

public class DynamicFriendListAction extends AbstractAction<List<Dynamic>> {

    public StringRequest execute(int schoolid, int userid, int start, int count) {
        Map<String, String> params = ParamsMapFactory.createGetDynamicFriendListParams(schoolid, userid, start, count);
        return new CommonRequest("http://pr.service.example/dylist.api", this, this, params);
    }


    public DynamicFriendListAction(Activity context, OnSuccessListener<List<Dynamic>> onSuccessListener, OnFailListener<List<Dynamic>> onFailListener) {
        super(context, onSuccessListener, onFailListener);
    }

    @Override
    protected BaseResponse<List<Dynamic>> parseResponse(String response) {
        // The TypeReference keeps the nested List of Dynamic type, so each element is built as a
        // Dynamic rather than a map.
        return JSON.parseObject(response, new TypeReference<BaseResponse<List<Dynamic>>>(){});
    }
}

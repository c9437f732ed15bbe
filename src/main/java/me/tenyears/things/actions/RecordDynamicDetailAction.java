/*
 * Fetches one Dynamic record for a user and project and parses it into a BaseResponse of Dynamic.
 * The project id is taken as a String while the user id is an int; both go to ParamsMapFactory
 * unchanged.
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

public class RecordDynamicDetailAction extends AbstractAction<Dynamic> {

    public RecordDynamicDetailAction(Activity context,
                                     AbstractAction.OnSuccessListener<Dynamic> listener,
                                     AbstractAction.OnFailListener<Dynamic> listenerFail) {
        super(context, listener, listenerFail);
    }

    public StringRequest execute(int userid, String projectid) {
        Map<String, String> paramsMap = ParamsMapFactory.createRecordDynamicDetailParams(userid, projectid);
        // This action fills both callback arguments of CommonRequest. The request is returned for
        // the caller to use.
        return new CommonRequest("http://api.app.example/dynamicinfo.api", this, this, paramsMap);
    }

    protected BaseResponse<Dynamic> parseResponse(String response) {
        // fastjson builds the data as a Dynamic because the anonymous TypeReference keeps that
        // type argument at runtime.
        return JSON.parseObject(response, new TypeReference<BaseResponse<Dynamic>>() {

        });
    }
}

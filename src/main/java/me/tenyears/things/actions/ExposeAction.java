/*
 * Builds the request that posts a tip for a project or comment and parses the reply into a
 * BaseResponse of Result. It is built with no success or fail listener, and error info display is
 * switched off.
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

public class ExposeAction extends AbstractAction<Result> {
    public ExposeAction(Activity context) {
        super(context, null, null);
        setShowErrorInfo(false);
    }

    public StringRequest execute(int projectId, int commentId, int userId, int type) {
        Map<String, String> paramsMap = ParamsMapFactory.createExposeParams(projectId, commentId, userId, type);
        // This action fills both callback arguments of CommonRequest. The built request is
        // returned to the caller.
        return new CommonRequest("http://api.app.example/addtip.api", this, this, paramsMap);
    }

    protected BaseResponse<Result> parseResponse(String response) {
        // The anonymous TypeReference subclass keeps the full generic type at runtime, so fastjson
        // builds the nested data as a Result.
        return JSON.parseObject(response, new TypeReference<BaseResponse<Result>>() {

        });
    }
}

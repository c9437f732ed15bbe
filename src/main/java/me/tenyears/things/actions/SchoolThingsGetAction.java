/*
 * Fetches the SchoolThings data for one school id and parses it into a BaseResponse of
 * SchoolThings for the listeners given to the constructor.
 */
package me.tenyears.things.actions;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

import me.tenyears.things.beans.SchoolThings;
import me.tenyears.things.beans.responses.BaseResponse;
import me.tenyears.things.utils.ParamsMapFactory;

public class SchoolThingsGetAction extends AbstractAction<SchoolThings> {
    public SchoolThingsGetAction(Activity context,
                                 AbstractAction.OnSuccessListener<SchoolThings> listener,
                                 AbstractAction.OnFailListener<SchoolThings> listenerFail) {
        super(context, listener, listenerFail);
    }

    public StringRequest execute(int schoolId) {
        // Only the school id is placed in the parameter map.
        Map<String, String> paramMap = ParamsMapFactory.createSchoolIdParams(schoolId);
        // This action fills both callback arguments of CommonRequest. The request is held in a
        // local variable and then returned to the caller.
        StringRequest request = new CommonRequest("http://api.app.example/schoolpr.api",
                this, this, paramMap);
        return request;
    }

    protected BaseResponse<SchoolThings> parseResponse(String response) {
        // The anonymous TypeReference subclass keeps SchoolThings as the generic argument at
        // runtime, so fastjson builds that type instead of a generic map.
        return JSON.parseObject(response, new TypeReference<BaseResponse<SchoolThings>>() {

        });
    }
}

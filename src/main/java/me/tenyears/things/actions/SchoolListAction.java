/*
 * Searches the school list with a text string and parses the reply into a BaseResponse holding a
 * List of School.
 */
package me.tenyears.things.actions;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.android.volley.toolbox.StringRequest;

import java.util.List;
import java.util.Map;

import me.tenyears.things.beans.School;
import me.tenyears.things.beans.responses.BaseResponse;
import me.tenyears.things.utils.ParamsMapFactory;

/**
 * With no type argument on AbstractAction, the raw listeners receive the school list untyped, so
 * callers must cast it.
 */
public class SchoolListAction extends AbstractAction {

    public SchoolListAction(Activity context,
                            OnSuccessListener listener,
                            OnFailListener listenerFail) {
        super(context, listener, listenerFail);
    }

    public StringRequest execute(String schoolStr) {
        Map<String, String> paramsMap = ParamsMapFactory.createSchoolListParams(schoolStr);
        return new CommonRequest("http://api.app.example/schoollist.api", this, this, paramsMap);
    }

    @Override
    protected BaseResponse<?> parseResponse(String response) {
        // The declared return type is BaseResponse of unknown, but the TypeReference still makes
        // fastjson build each element as a School.
        return JSON.parseObject(response, new TypeReference<BaseResponse<List<School>>>() {

        });
    }
}

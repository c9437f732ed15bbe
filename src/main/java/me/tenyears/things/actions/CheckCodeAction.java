/*
 * Posts a code through CommonRequest and parses the reply into a BaseResponse holding a School,
 * which onSuccess receives. execute only builds the request; the caller must queue it before
 * anything is sent.
 */
package me.tenyears.things.actions;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

import me.tenyears.things.beans.School;
import me.tenyears.things.beans.responses.BaseResponse;
import me.tenyears.things.utils.ParamsMapFactory;

public class CheckCodeAction extends AbstractAction<School> {


    public CheckCodeAction(Activity context,
                          OnSuccessListener<School> onSuccessListener,
                          OnFailListener<School> onFailListener) {
        super(context, onSuccessListener, onFailListener);
    }

    public StringRequest execute(String code) {
        Map<String, String> params = ParamsMapFactory.createCheckCodeParams(code);
        return new CommonRequest("http://pr.service.example/checkcode.api", this, this, params);
    }

    @Override
    protected BaseResponse<School> parseResponse(String response) {
        // The anonymous TypeReference subclass keeps the School type argument so fastjson can
        // build the nested data.
        return JSON.parseObject(response, new TypeReference<BaseResponse<School>>(){});
    }

}

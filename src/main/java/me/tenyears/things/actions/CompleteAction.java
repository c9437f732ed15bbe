/*
 * Posts a completion record for a thing (objid) by a user at a school, then parses the reply into
 * a ThingResult. All three entry points build the same request to the same endpoint and differ
 * only in what they pass to createCompleteParams. execute with isone passes it with type 0,
 * execute without it passes null and 0, and executeWantDo passes null with a caller-chosen type.
 * The returned request must still be queued.
 */
package me.tenyears.things.actions;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

import me.tenyears.things.beans.ThingResult;
import me.tenyears.things.beans.responses.BaseResponse;
import me.tenyears.things.utils.ParamsMapFactory;

public class CompleteAction extends AbstractAction<ThingResult> {

    public CompleteAction(Activity context,
                          OnSuccessListener<ThingResult> onSuccessListener,
                          OnFailListener<ThingResult> onFailListener) {
        super(context, onSuccessListener, onFailListener);
    }

    public StringRequest execute(int schoolid, int userid, int objid, String isone) {
        Map<String, String> params = ParamsMapFactory.createCompleteParams(schoolid, userid, objid, isone, 0);
        return new CommonRequest("http://pr.service.example/complete.api", this, this, params);
    }

    public StringRequest execute(int schoolid, int userid, int objid) {
        Map<String, String> params = ParamsMapFactory.createCompleteParams(schoolid, userid, objid, null, 0);
        return new CommonRequest("http://pr.service.example/complete.api", this, this, params);
    }

    public StringRequest executeWantDo(int schoolid, int userid, int objid, int type) {
        Map<String, String> params = ParamsMapFactory.createCompleteParams(schoolid, userid, objid, null, type);
        return new CommonRequest("http://pr.service.example/complete.api", this, this, params);
    }

    @Override
    protected BaseResponse<ThingResult> parseResponse(String response) {
        // The TypeReference keeps ThingResult as the data type so fastjson does not fall back to a
        // plain map.
        return JSON.parseObject(response, new TypeReference<BaseResponse<ThingResult>>(){});
    }

}

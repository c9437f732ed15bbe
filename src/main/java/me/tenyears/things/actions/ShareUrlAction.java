/*
 * Requests a share link for a user and parses the reply into a BaseResponse of
 * HyperlinkShareResult.
 */
package me.tenyears.things.actions;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

import me.tenyears.things.beans.HyperlinkShareResult;
import me.tenyears.things.beans.responses.BaseResponse;
import me.tenyears.things.utils.ParamsMapFactory;

public class ShareUrlAction extends AbstractAction<HyperlinkShareResult> {

    public ShareUrlAction(Activity context,
                          OnSuccessListener<HyperlinkShareResult> listener,
                          OnFailListener<HyperlinkShareResult> listenerFail) {
        super(context, listener, listenerFail);
    }

    public StringRequest execute(int userid) {
        // The user id is converted to its decimal string, so 42 becomes "42" before it reaches the
        // factory. The factory is shared with the invite-code request.
        Map<String, String> params = ParamsMapFactory.createShareUrlParams(String.valueOf(userid));
        return new CommonRequest("http://api.app.example/addshareurl.api", this, this, params);
    }

    protected BaseResponse<HyperlinkShareResult> parseResponse(String response) {
        // The anonymous TypeReference subclass preserves HyperlinkShareResult at runtime, so the
        // link data is built with that type.
        return JSON.parseObject(response, new TypeReference<BaseResponse<HyperlinkShareResult>>() {

        });
    }
}

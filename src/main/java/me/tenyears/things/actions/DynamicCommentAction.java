/*
 * Posts a comment on a dynamic: the dynamic id, the author's user id, the text and objid are
 * turned into form fields by ParamsMapFactory. The reply is parsed into a CommentResult for the
 * AbstractAction listeners. The request is only built here; the caller must queue it.
 */
package me.tenyears.things.actions;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

import me.tenyears.things.beans.CommentResult;
import me.tenyears.things.beans.responses.BaseResponse;
import me.tenyears.things.utils.ParamsMapFactory;

public class DynamicCommentAction extends AbstractAction<CommentResult> {

    public DynamicCommentAction(Activity context,
                                OnSuccessListener<CommentResult> onSuccessListener, OnFailListener<CommentResult> onFailListener) {
        super(context, onSuccessListener, onFailListener);
    }

    public StringRequest execute(int dynamicid, int userid, String content, int objid) {
        Map<String, String> params = ParamsMapFactory.createDynamicCommentParams(dynamicid, userid, content, objid);
        return new CommonRequest("http://pr.service.example/dycomment.api", this, this, params);
    }

    @Override
    protected BaseResponse<CommentResult> parseResponse(String response) {
        // The anonymous TypeReference carries the CommentResult type argument so the data field is
        // parsed as that class.
        return JSON.parseObject(response, new TypeReference<BaseResponse<CommentResult>>(){});
    }

}

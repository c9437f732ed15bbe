/*
 * Posts comment text for a thing, along with a comment id and the author's user id, and parses the
 * reply into a BaseResponse of CommentResult.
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

public class ReplyAction extends AbstractAction<CommentResult> {

    public ReplyAction(Activity context,
                       AbstractAction.OnSuccessListener<CommentResult> listener,
                       AbstractAction.OnFailListener<CommentResult> listenerFail) {
        super(context, listener, listenerFail);
    }

    public StringRequest execute(int thingId, int commentId, int userId, String content) {
        // The three ints come first and the content string last, matching the order
        // createReplyParams takes. The three ints can be swapped without a compile error.
        Map<String, String> paramsMap = ParamsMapFactory.createReplyParams(thingId, commentId, userId, content);
        return new CommonRequest("http://api.app.example/addcomment.api", this, this, paramsMap);
    }

    protected BaseResponse<CommentResult> parseResponse(String response) {
        // The anonymous TypeReference lets fastjson build the data as a CommentResult instead of a
        // generic map.
        return JSON.parseObject(response, new TypeReference<BaseResponse<CommentResult>>() {

        });
    }
}

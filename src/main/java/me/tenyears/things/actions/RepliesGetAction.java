/*
 * Loads the list of Comment entries for a thing and parses it into a BaseResponse of List of
 * Comment. The caller supplies only the thing id; the user id is taken from the current user held
 * by ThingsApplication.
 */
package me.tenyears.things.actions;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.android.volley.toolbox.StringRequest;

import java.util.List;
import java.util.Map;

import me.tenyears.things.ThingsApplication;
import me.tenyears.things.beans.Comment;
import me.tenyears.things.beans.User;
import me.tenyears.things.beans.responses.BaseResponse;
import me.tenyears.things.utils.ParamsMapFactory;

public class RepliesGetAction extends AbstractAction<List<Comment>> {

    public RepliesGetAction(Activity context,
                            AbstractAction.OnSuccessListener<List<Comment>> listener,
                            AbstractAction.OnFailListener<List<Comment>> listenerFail) {
        super(context, listener, listenerFail);
    }

    public StringRequest execute(int thingId) {
        // The user is read from the application singleton when execute runs, not passed in. A
        // current user must therefore be set beforehand, or getId is called on whatever
        // getCurrentUser returns.
        User user = ThingsApplication.getInstance().getCurrentUser();
        Map<String, String> paramsMap = ParamsMapFactory.createThingIdAndUserIdParams(thingId, user.getId());
        return new CommonRequest("http://api.app.example/pr.api", this, this, paramsMap);
    }

    protected BaseResponse<List<Comment>> parseResponse(String response) {

        // The TypeReference carries the List element type, so each entry is built as a Comment.
        return JSON.parseObject(response, new TypeReference<BaseResponse<List<Comment>>>() {

        });
    }
}

/*
 * Fetches a list of Follower entries for userId as seen by ownId, picking one of two endpoints
 * while sending the same parameter map. Both endpoints parse into one BaseResponse of List of
 * Follower, so callers get one result type either way.
 */
package me.tenyears.things.actions;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.android.volley.toolbox.StringRequest;

import java.util.List;
import java.util.Map;

import me.tenyears.things.beans.Follower;
import me.tenyears.things.beans.responses.BaseResponse;
import me.tenyears.things.utils.ParamsMapFactory;

public class FollowListGetAction extends AbstractAction<List<Follower>> {

    public FollowListGetAction(Activity context,
                               AbstractAction.OnSuccessListener<List<Follower>> listener,
                               AbstractAction.OnFailListener<List<Follower>> listenerFail) {
        super(context, listener, listenerFail);
    }

    public StringRequest execute(boolean isMyFollowList, int userId, int ownId) {
        Map<String, String> paramsMap = ParamsMapFactory.getFollowListParams(userId, ownId);
        // True selects the gzlist endpoint and false selects fslist. For example, execute(false,
        // 7, 3) posts the same userId 7 and ownId 3 map to fslist.
        if (isMyFollowList) {
            return new CommonRequest("http://api.app.example/gzlist.api", this, this, paramsMap);
        } else {
            return new CommonRequest("http://api.app.example/fslist.api", this, this, paramsMap);
        }

    }

    protected BaseResponse<List<Follower>> parseResponse(String response) {
        // The TypeReference keeps the List element type, so each entry is built as a Follower
        // rather than a generic JSON map.
        return JSON.parseObject(response, new TypeReference<BaseResponse<List<Follower>>>() {

        });
    }
}

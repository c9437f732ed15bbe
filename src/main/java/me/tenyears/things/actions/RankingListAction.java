/*
 * Requests a page of ranked users for a school, with a days value plus start and count paging
 * values, and parses the reply into a List of RankingUser.
 */
package me.tenyears.things.actions;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.android.volley.toolbox.StringRequest;

import java.util.List;
import java.util.Map;

import me.tenyears.things.beans.RankingUser;
import me.tenyears.things.beans.responses.BaseResponse;
import me.tenyears.things.utils.ParamsMapFactory;

/**
 * The class extends AbstractAction without a type argument, so its listeners are raw and receive
 * the data untyped. A caller must cast it to List of RankingUser.
 */
public class RankingListAction extends AbstractAction {

    public RankingListAction(Activity context,
                             AbstractAction.OnSuccessListener listener,
                             AbstractAction.OnFailListener listenerFail) {
        super(context, listener, listenerFail);
    }

    public StringRequest execute(int schoolid, int days, int start, int count) {
        Map<String, String> paramsMap = ParamsMapFactory.createGetRankingUserListParams(schoolid, days, start, count);
        return new CommonRequest("http://api.app.example/userrank.api", this, this, paramsMap);
    }

    @Override
    protected BaseResponse<?> parseResponse(String response) {
        // The return type is BaseResponse of unknown, yet fastjson still builds each element as
        // RankingUser from the TypeReference.
        return JSON.parseObject(response, new TypeReference<BaseResponse<List<RankingUser>>>() {

        });
    }
}

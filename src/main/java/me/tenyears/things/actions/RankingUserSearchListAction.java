/*
 * Searches ranked users by keyword on behalf of ownid and parses the reply into a List of
 * RankingUser.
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
 * With no type argument on AbstractAction, the listeners are raw, so callers receive the list
 * untyped and must cast it themselves.
 */
public class RankingUserSearchListAction extends AbstractAction {

    public RankingUserSearchListAction(Activity context,
                                       AbstractAction.OnSuccessListener listener,
                                       AbstractAction.OnFailListener listenerFail) {
        super(context, listener, listenerFail);
    }

    public StringRequest execute(int ownid, String keyword) {
        // The keyword is handed to ParamsMapFactory as given. This class does no encoding or
        // trimming.
        Map<String, String> paramsMap = ParamsMapFactory.createGetRankingUserSearchListParams(ownid, keyword);
        return new CommonRequest("http://api.app.example/search.api", this, this, paramsMap);
    }

    @Override
    protected BaseResponse<?> parseResponse(String response) {
        // The TypeReference supplies the element type, so results are RankingUser objects even
        // though the declared return is BaseResponse of unknown.
        return JSON.parseObject(response, new TypeReference<BaseResponse<List<RankingUser>>>() {

        });
    }
}

/*
 * Changes one user field per request. execute passes the user id, the new value and an UpdateType
 * to ParamsMapFactory, and returns a CommonRequest for the setuser endpoint with this action as
 * both listeners. parseResponse yields a BaseResponse of Result.
 */
package me.tenyears.things.actions;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

import me.tenyears.things.beans.Result;
import me.tenyears.things.beans.responses.BaseResponse;
import me.tenyears.things.utils.ParamsMapFactory;

/**
 * 更新用户信息
 */
public class UpdateUserInfoAction extends AbstractAction<Result> {

    /**
     * Chooses which field the value updates; the constant goes to ParamsMapFactory together with
     * the value.
     */
    public enum UpdateType { ImageHeard, ImageBg, PushId, IsOne }

    /**
     * Unlike the other actions here, this one takes a Context rather than an Activity.
     */
    public UpdateUserInfoAction(Context context,
                                OnSuccessListener<Result> sListener,
                                OnFailListener<Result> eListener) {
        super(context, sListener, eListener);
    }

    public StringRequest execute(String userId, String value, UpdateType type) {
        Map<String, String> params = ParamsMapFactory.createUpdateUserInfoParams(userId, value, type);
        return new CommonRequest("http://pr.things.example/setuser.api", this, this, params);
    }

    @Override
    protected BaseResponse<Result> parseResponse(String content) {
        return JSON.parseObject(content, new TypeReference<BaseResponse<Result>>(){});
    }
}

/*
 * Loads one user's profile. execute maps the viewed user's id and the caller's own id into
 * parameters and returns a CommonRequest for the userinfo endpoint, with this action as both
 * listeners. parseResponse reads the reply as a BaseResponse of User.
 */
package me.tenyears.things.actions;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

import me.tenyears.things.beans.User;
import me.tenyears.things.beans.responses.BaseResponse;
import me.tenyears.things.utils.ParamsMapFactory;

/**
 * 用户信息获取
 */
public class UserInfoGetAction  extends AbstractAction<User> {


	public UserInfoGetAction(Activity activity, OnSuccessListener<User> sListener, OnFailListener<User> eListener) {
		super(activity, sListener, eListener);
	}

	/**
	 * @param userSearchId     用户主页id
	 * @param userSearchOwnId  本人userId
	 */
	public StringRequest execute(int userSearchId,int userSearchOwnId) {
		// Order matters: the profile being viewed goes first and the caller's own userId second,
		// matching the factory's parameter order.
		Map<String, String> params = ParamsMapFactory.createGetUserInfoParams(userSearchId,userSearchOwnId);
		return new CommonRequest("http://pr.things.example/userinfo.api", this, this, params);
	}

	@Override
	protected BaseResponse<User> parseResponse(String content) {
		return JSON.parseObject(content, new TypeReference<BaseResponse<User>>(){});
	}
}

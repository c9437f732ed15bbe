/*
 * Gets the projects a user has collected. execute sends only the user id and returns a
 * CommonRequest for the usercollect endpoint. parseResponse reads the reply as a BaseResponse of
 * List<Integer>, so listeners get bare ids rather than Thing objects.
 */
package me.tenyears.things.actions;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.android.volley.toolbox.StringRequest;

import java.util.List;
import java.util.Map;

import me.tenyears.things.beans.responses.BaseResponse;
import me.tenyears.things.utils.ParamsMapFactory;

/**
 * 用户收藏的项目
 */
public class UserWantDoListAction extends AbstractAction<List<Integer>> {


	public UserWantDoListAction(Activity activity, OnSuccessListener<List<Integer>> sListener, OnFailListener<List<Integer>> eListener) {
		super(activity, sListener, eListener);
	}


	/**用户收藏的项目
	 */
	public StringRequest execute(int userId) {
		Map<String, String> params = ParamsMapFactory.createUserIdParams(userId);
		return new CommonRequest("http://pr.things.example/usercollect.api", this, this, params);
	}

	@Override
	protected BaseResponse<List<Integer>> parseResponse(String content) {
		return JSON.parseObject(content, new TypeReference<BaseResponse<List<Integer>>>() {});
	}
}

/*
 * Sends an update to a project's feed. execute hands the user id, project id, text content and
 * photo ids to ParamsMapFactory and returns a CommonRequest for the setdynamic endpoint, with this
 * action as both listeners. parseResponse reads the reply as a BaseResponse of Result.
 */
package me.tenyears.things.actions;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

import me.tenyears.things.beans.Result;
import me.tenyears.things.beans.responses.BaseResponse;
import me.tenyears.things.utils.ParamsMapFactory;

/**
 * 更新一个项目的动态
 */
public class UpdateThingAction extends AbstractAction<Result> {

	public UpdateThingAction(Activity activity, OnSuccessListener<Result> sListener, OnFailListener<Result> eListener) {
		super(activity, sListener, eListener);
	}

	/**
	 * projectId and photoIds arrive as strings and go to the factory unchanged, so any list of
	 * photo ids must already be joined into one string.
	 */
	public StringRequest execute(int userId, String projectId, String content, String photoIds) {
		Map<String, String> params = ParamsMapFactory.createUpdateDynamicDetailParams(userId, projectId, content, photoIds);
		return new CommonRequest("http://pr.things.example/setdynamic.api", this, this, params);
	}

	@Override
	protected BaseResponse<Result> parseResponse(String content) {
		return JSON.parseObject(content, new TypeReference<BaseResponse<Result>>(){});
	}
}

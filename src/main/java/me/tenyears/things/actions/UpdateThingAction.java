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

	public StringRequest execute(int userId, String projectId, String content, String photoIds) {
		Map<String, String> params = ParamsMapFactory.createUpdateDynamicDetailParams(userId, projectId, content, photoIds);
		StringRequest request = new CommonRequest("http://pr.things.example/setdynamic.api", this, this, params);
		return request;
	}

	@Override
	protected BaseResponse<Result> parseResponse(String content) {
		BaseResponse<Result> response = JSON.parseObject(content, new TypeReference<BaseResponse<Result>>(){});
		return response;
	}
}

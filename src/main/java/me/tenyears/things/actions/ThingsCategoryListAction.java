/*
 * Requests the list of categories. execute returns a CommonRequest for the category endpoint with
 * null parameters and this action as both listeners, and parseResponse reads the reply into a
 * BaseResponse holding a List of ThingsCategory.
 */
package me.tenyears.things.actions;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.android.volley.toolbox.StringRequest;

import java.util.List;

import me.tenyears.things.beans.ThingsCategory;
import me.tenyears.things.beans.responses.BaseResponse;

/**
 * 有趣列表操作
 */
public class ThingsCategoryListAction extends AbstractAction {


	/**有趣列表操作
	 */
	public StringRequest execute() {
		return new CommonRequest("http://pr.things.example/thingstype.api", this, this, null);
	}

	public ThingsCategoryListAction(Activity activity, OnSuccessListener sListener, OnFailListener eListener) {
		super(activity, sListener, eListener);
	}

	@Override
	protected BaseResponse<?> parseResponse(String content) {
		return JSON.parseObject(content, new TypeReference<BaseResponse<List<ThingsCategory>>>() {});
	}

}

/*
 * Fetches the details of one Thing. execute builds a parameter map from the user, thing and school
 * ids and returns a CommonRequest for the detail endpoint, with this action as both the success
 * and the failure listener. parseResponse turns the reply text into a BaseResponse that carries a
 * Thing.
 */
package me.tenyears.things.actions;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

import me.tenyears.things.beans.Thing;
import me.tenyears.things.beans.responses.BaseResponse;
import me.tenyears.things.utils.ParamsMapFactory;

/**
 * 获取项目详情
 */
public class ThingDetailAction extends  AbstractAction<Thing> {

    public ThingDetailAction(Activity activity,
                             OnSuccessListener<Thing> sListener,
                             OnFailListener<Thing> eListener) {
        super(activity, sListener, eListener);
    }

    /**项目详情接口
     */
    public StringRequest execute(int userId, int thingsId, int schoolId) {
        Map<String, String> params = ParamsMapFactory.createThingIdAndSchoolIdParams(userId, thingsId, schoolId);
        return new CommonRequest("http://pr.things.example/prinfo.api", this, this, params);
    }



    @Override
    protected BaseResponse<Thing> parseResponse(String content) {
        // The anonymous TypeReference subclass keeps the generic type BaseResponse<Thing>, so
        // fastjson can build the nested Thing and not a plain map.
        return JSON.parseObject(content, new TypeReference<BaseResponse<Thing>>() {});
    }
}

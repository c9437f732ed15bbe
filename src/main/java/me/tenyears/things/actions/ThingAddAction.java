/*
 * Submits a new thing with school id, user id, name and type, and parses the reply into a
 * BaseResponse of ThingResult. The Thing given at construction is kept for getThing and is not
 * read when the request is built.
 */
package me.tenyears.things.actions;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

import me.tenyears.things.beans.Thing;
import me.tenyears.things.beans.ThingResult;
import me.tenyears.things.beans.responses.BaseResponse;
import me.tenyears.things.utils.ParamsMapFactory;

public class ThingAddAction extends AbstractAction<ThingResult> {

    /**
     * This field is set once by the constructor and read only by getThing.
     */
    private Thing thing;

    public ThingAddAction(Thing thing, Activity context,
                          AbstractAction.OnSuccessListener<ThingResult> listener,
                          AbstractAction.OnFailListener<ThingResult> listenerFail) {
        super(context, listener, listenerFail);
        this.thing = thing;
    }

    public StringRequest execute(int schoolId, int userId, String thingName, int thingstype) {
        // The parameters come only from the execute arguments, so the stored Thing's contents are
        // never sent by this call.
        Map<String, String> paramsMap = ParamsMapFactory.createThingAddParams(schoolId, userId, thingName, thingstype);
        return new CommonRequest("http://api.app.example/addpr.api", this, this, paramsMap);
    }

    protected BaseResponse<ThingResult> parseResponse(String response) {
        // The TypeReference makes fastjson build the reply data as a ThingResult.
        return JSON.parseObject(response, new TypeReference<BaseResponse<ThingResult>>() {

        });
    }

    /**
     * Returns the same Thing passed to the constructor, untouched by the request or its reply.
     */
    public Thing getThing() {
        return thing;
    }
}

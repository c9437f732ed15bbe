/*
 * Sends login details to the login endpoint and parses the reply into a BaseResponse of User. All
 * ten fields are strings and are handed to ParamsMapFactory in the order they arrive.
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

public class LoginAction extends AbstractAction<User> {

    /**
     * Every argument is a String, so their order must match createLoginParams exactly. The
     * compiler cannot catch two swapped values.
     */
    public StringRequest execute(String unionid, String schoolid, String name, String time,
                                 String systype, String syscode, String img, String bgimg, String pushid, String code) {
        Map<String, String> paramsMap = ParamsMapFactory.
                createLoginParams(unionid, schoolid, name, time, systype, syscode, img, bgimg, pushid, code);
        return new CommonRequest("http://api.app.example/login.api", this, this, paramsMap);
    }

    public LoginAction(Activity context,
                       AbstractAction.OnSuccessListener<User> listener,
                       AbstractAction.OnFailListener<User> listenerFail) {
        super(context, listener, listenerFail);
    }

    protected BaseResponse<User> parseResponse(String response) {
        // The TypeReference gives fastjson the User type, so the response data is built as a User
        // object for the success listener.
        return JSON.parseObject(response, new TypeReference<BaseResponse<User>>() {

        });
    }
}

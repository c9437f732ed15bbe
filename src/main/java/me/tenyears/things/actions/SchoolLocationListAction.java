/*
 * Searches places near a location on the Baidu Map place API with a GET request and parses the
 * JSON into a SchoolLocationListResponse. The keyword is percent-encoded by the local helper
 * before being placed in the query string, while location is concatenated as given.
 */
package me.tenyears.things.actions;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import me.tenyears.things.beans.responses.BaseResponse;
import me.tenyears.things.beans.responses.SchoolLocationListResponse;
import me.tenyears.things.utils.HexUtil;

public class SchoolLocationListAction extends AbstractAction {

    public SchoolLocationListAction(Activity context,
                                    AbstractAction.OnSuccessListener listener,
                                    AbstractAction.OnFailListener listenerFail) {
        super(context, listener, listenerFail);
    }

    public StringRequest execute(String location, String keyword) {
        StringRequest request = null;
        // The encoder declares a checked exception, so the request is built inside try. On any
        // failure the stack trace is printed and null is returned, so callers must check for null
        // before using the request.
        try {
            // The query fixes page_size at 50 and page_num at 0, so only the first page is ever
            // requested. No parameter map is sent because everything rides in the URL.
            request = new CommonRequest(Request.Method.GET,
                    "http://api.map.baidu.com/place/v2/search?ak=YOUR_BAIDU_MAP_AK&output=json&query="
                            + string2HexString(keyword)
                            + "&page_size=50&page_num=0&scope=1&location=" + location + "&radius=10000",
                    this, this, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return request;
    }

    // Percent-encodes every UTF-8 byte of the text, e.g. "%E5%8C%97".
    private String string2HexString(String target) throws Exception {
        // A hex string of two characters per byte, such as E58C97, becomes E5%8C%97% once the
        // regex puts a percent sign after every pair. Adding the leading sign gives %E5%8C%97%,
        // and the next line drops the trailing sign.
        String str = "%" + HexUtil.bytesToHex(target.getBytes("UTF-8")).replaceAll("(.{2})", "$1%");
        return str.substring(0, str.length() - 1);
    }

    @Override
    protected BaseResponse<?> parseResponse(String response) {
        // The target type is SchoolLocationListResponse itself, which the return type shows is a
        // BaseResponse subtype, rather than BaseResponse with a type argument.
        return JSON.parseObject(response, new TypeReference<SchoolLocationListResponse>() {

        });
    }
}

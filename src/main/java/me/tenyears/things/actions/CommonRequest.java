/*
 * A Volley StringRequest that sends a fixed parameter map as form fields, POST unless a method is
 * given, with a longer retry policy than Volley's default.
 */
package me.tenyears.things.actions;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

public class CommonRequest extends StringRequest {
    private Map<String, String> params;

    public CommonRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener,
                   Map<String, String> params) {
        super(method, url, listener, errorListener);
        this.params = params;
        // 20000 ms initial timeout, up to 3 retries, and backoff multiplier 1, so the timeout
        // stays the same on each attempt.
        setRetryPolicy(new DefaultRetryPolicy(20000, 3, 1));
    }

    public CommonRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener,
                   Map<String, String> params) {
        this(Method.POST, url, listener, errorListener, params);
    }

    @Override
    protected Map<String, String> getParams() {
        // Volley reads this map when it encodes the body; a null map means the request has no
        // body.
        return this.params;
    }
}

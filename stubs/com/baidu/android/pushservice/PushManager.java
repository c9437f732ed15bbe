// Stand-in for Baidu push's PushManager: startWork binds this install and broadcasts its channel id to the app's receiver.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.List;
import java.util.Random;
import java.util.UUID;

public class PushManager {
	public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
	public static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";

	public static void startWork(Context context, int loginType, String apiKey) {
		SharedPreferences p = context.getSharedPreferences("baidu_push", Context.MODE_PRIVATE);
		if (!p.contains("channel_id")) {
			Random r = new Random();
			p.edit().putString("channel_id", String.valueOf(r.nextLong() >>> 1))
					.putString("user_id", String.valueOf(r.nextLong() >>> 1)).commit();
		}
		context.sendBroadcast(new Intent(ACTION_RECEIVE).setPackage(context.getPackageName())
				.putExtra("method", "bind").putExtra("error_code", 0).putExtra("app_id", apiKey)
				.putExtra("user_id", p.getString("user_id", null)).putExtra("channel_id", p.getString("channel_id", null))
				.putExtra("request_id", UUID.randomUUID().toString()));
	}

	/**
	 * Tags are dropped here; the real PushManager registers them with the push service and reports
	 * back through the receiver's onSetTags.
	 */
	public static void setTags(Context context, List<String> tags) {
	}

	public static void stopWork(Context context) {
	}
}

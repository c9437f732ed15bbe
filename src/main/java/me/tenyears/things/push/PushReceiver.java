/*
 * Reacts to push library callbacks by updating shared state in ThingsApplication.
 */
package me.tenyears.things.push;

import android.content.Context;

import com.baidu.android.pushservice.PushMessageReceiver;

import me.tenyears.things.ThingsApplication;

public class PushReceiver extends PushMessageReceiver {

	@Override
	public void onBind(Context context, int errorCode, String appid, String userId,
			String channelId, String requestId) {
		// Only a zero errorCode stores the channelId as the push id; a failed bind leaves the
		// earlier value untouched.
		if (errorCode == 0) {
			ThingsApplication.getInstance().setPushId(channelId);
		}
	}

	@Override
	public void onMessage(Context context, String message, String customContentString) {
		ThingsApplication.getInstance().setNeedNotice(true);
	}
}

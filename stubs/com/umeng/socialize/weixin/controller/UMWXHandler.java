// Stand-in for Umeng social's UMWXHandler: WeChat counts as installed unless system property things.wechat.installed is "false".
package com.umeng.socialize.weixin.controller;

import android.content.Context;

public class UMWXHandler {
	/**
	 * Keeps neither id nor secret; addToSocialSDK below registers nothing.
	 */
	public UMWXHandler(Context context, String appId, String appSecret) {
	}

	public static boolean installed() {
		return !"false".equals(System.getProperty("things.wechat.installed"));
	}

	public boolean isClientInstalled() {
		return installed();
	}

	public void addToSocialSDK() {
	}

	public void setToCircle(boolean toCircle) {
	}
}

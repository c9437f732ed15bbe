// Stand-in for Umeng's OnlineConfigAgent: a parameter has a value only when system property things.onlineconfig.<key> gives one.
package com.umeng.onlineconfig;

import android.content.Context;

public class OnlineConfigAgent {
	private static final OnlineConfigAgent INSTANCE = new OnlineConfigAgent();

	public static OnlineConfigAgent getInstance() {
		return INSTANCE;
	}

	/**
	 * Fetches nothing; the library downloads the parameters here.
	 */
	public void updateOnlineConfig(Context context) {
	}

	public void setDebugMode(boolean debug) {
	}

	public String getConfigParams(Context context, String key) {
		return System.getProperty("things.onlineconfig." + key, "");
	}
}

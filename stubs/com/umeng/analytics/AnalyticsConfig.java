// Stand-in for Umeng analytics' AnalyticsConfig: no statistics are sent.
package com.umeng.analytics;

public class AnalyticsConfig {
	public static void enableEncrypt(boolean enable) {
	}

	/**
	 * Ignores the channel, which the library attaches to its reports.
	 */
	public static void setChannel(String channel) {
	}
}

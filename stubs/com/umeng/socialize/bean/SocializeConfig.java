// Stand-in for Umeng social's SocializeConfig.
package com.umeng.socialize.bean;

public class SocializeConfig {
	/**
	 * Ignores the list; the library shows these platforms on its share board.
	 */
	public void setPlatforms(SHARE_MEDIA... platforms) {
	}
}

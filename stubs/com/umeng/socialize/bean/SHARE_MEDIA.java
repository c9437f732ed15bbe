// Stand-in for Umeng social's SHARE_MEDIA.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	/**
	 * Only the WeChat targets; the library's enum lists many more platforms.
	 */
	WEIXIN, WEIXIN_CIRCLE
}

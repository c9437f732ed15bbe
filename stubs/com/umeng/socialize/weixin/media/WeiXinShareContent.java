// Stand-in for Umeng social's WeiXinShareContent.
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.UMImage;

public class WeiXinShareContent extends BaseShareContent {
	public WeiXinShareContent() {
	}

	public WeiXinShareContent(UMImage image) {
		super(image);
	}
}

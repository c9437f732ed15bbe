// Stand-in for Umeng social's BaseShareContent: what a share sends.
package com.umeng.socialize.media;

public class BaseShareContent {
	public BaseShareContent() {
	}

	public BaseShareContent(UMImage image) {
	}

	public void setShareContent(String text) {
	}

	public void setTitle(String title) {
	}

	public void setTargetUrl(String url) {
	}

	public void setShareMedia(UMImage image) {
	}
}

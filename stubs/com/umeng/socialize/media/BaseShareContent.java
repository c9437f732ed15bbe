// Stand-in for Umeng social's BaseShareContent: what a share sends.
package com.umeng.socialize.media;

public class BaseShareContent {
	public String text, title, url;
	public UMImage image;

	public BaseShareContent() {
	}

	public BaseShareContent(UMImage image) {
		this.image = image;
	}

	public void setShareContent(String text) {
		this.text = text;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTargetUrl(String url) {
		this.url = url;
	}

	public void setShareMedia(UMImage image) {
		this.image = image;
	}
}

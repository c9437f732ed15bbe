// Stand-in for Umeng social's UMSocialService: WeChat sign-in as the account in system properties things.wechat.*, and WeChat share (what WeChat last received is in sent/sentTo).
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SnsAccount;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.bean.SocializeUser;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.util.UUID;

public class UMSocialService {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final SocializeConfig config = new SocializeConfig();
	private String verifiedUid;
	private BaseShareContent media;
	public BaseShareContent sent;
	public SHARE_MEDIA sentTo;

	public SocializeConfig getConfig() {
		return config;
	}

	public void setShareMedia(BaseShareContent content) {
		media = content;
	}

	/**
	 * Never opens WeChat and never calls onCancel; the library hands over to the WeChat app, where
	 * the user can cancel, and returns its real token rather than a random UUID.
	 */
	public void doOauthVerify(Activity activity, final SHARE_MEDIA platform, final SocializeListeners.UMAuthListener listener) {
		listener.onStart(platform);
		handler.post(new Runnable() {
			@Override
			public void run() {
				String uid = UMWXHandler.installed() ? System.getProperty("things.wechat.unionid") : null;
				verifiedUid = uid;
				if (TextUtils.isEmpty(uid)) {
					listener.onError(new SocializeException("no WeChat account"), platform);
					return;
				}
				Bundle value = new Bundle();
				value.putString("uid", uid);
				value.putString("openid", System.getProperty("things.wechat.openid", uid));
				value.putString("access_token", UUID.randomUUID().toString());
				listener.onComplete(value, platform);
			}
		});
	}

	public void getUserInfo(Context context, final SocializeListeners.FetchUserListener listener) {
		listener.onStart();
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (TextUtils.isEmpty(verifiedUid)) {
					listener.onComplete(-101, null);
					return;
				}
				SocializeUser user = new SocializeUser();
				user.mAccounts.add(new SnsAccount(System.getProperty("things.wechat.name"),
						System.getProperty("things.wechat.avatar"), verifiedUid, "weixin"));
				listener.onComplete(200, user);
			}
		});
	}

	/**
	 * Completes without showing WeChat's share screen, which the library opens.
	 */
	public void postShare(Context context, final SHARE_MEDIA platform, final SocializeListeners.SnsPostListener listener) {
		listener.onStart();
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (UMWXHandler.installed()) {
					sent = media;
					sentTo = platform;
				}
				listener.onComplete(platform, UMWXHandler.installed() ? 200 : 40000, new SocializeEntity());
			}
		});
	}
}

/*
 * Signs in through WeChat using the Umeng SDK. The constructor registers a WeChat handler with the
 * SDK only when the WeChat client is installed, and caches that check. login runs OAuth; on
 * success with a non-empty uid it fetches user info and passes the access token, openid and the
 * "wechat" type to the listener; otherwise it reports an OAuth error.
 */
package me.tenyears.things.umeng;

import android.app.Activity;
import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeUser;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.weixin.controller.UMWXHandler;

public class WechatLoginController extends LoginController {
	public static final String TYPE = "wechat";
	private boolean clientInstalled;
	
	public WechatLoginController(Activity activity, ThirdLoginListener thirdLoginListener){
		super(activity, thirdLoginListener);
		String appId = "YOUR_WECHAT_APP_ID";
		String appSecret = "YOUR_WECHAT_APP_SECRET";
		UMWXHandler wxHandler = new UMWXHandler(activity, appId, appSecret);
		// The result is computed once here, so isClientInstalled reflects the state when this
		// controller was built.
		clientInstalled = wxHandler.isClientInstalled();
		// When the client is missing, the handler is never added to the SDK, so callers can check
		// isClientInstalled before login.
		if(clientInstalled){
			wxHandler.addToSocialSDK();
		}
	}
	
	@Override
	public boolean isClientInstalled() {
		return clientInstalled;
	}

	@Override
	public void login() {
		socialService.doOauthVerify(activity, SHARE_MEDIA.WEIXIN, new SocializeListeners.UMAuthListener() {
			
			@Override
			public void onCancel(SHARE_MEDIA platform) {
				if(thirdLoginListener != null){
					thirdLoginListener.onDoOauthCancel(platform);
				}
			}

			@Override
			public void onComplete(Bundle value, SHARE_MEDIA platform) {
				if(value != null){
					String uid = value.getString("uid");
					// A null bundle, or a missing or empty uid, counts as failed authorization and
					// falls through to onDoOauthError with a null exception.
					if(uid != null && !uid.isEmpty()){
						final String accessToken = value.getString("access_token");
						final String openid = value.getString("openid");
						socialService.getUserInfo(activity, new SocializeListeners.FetchUserListener() {
							@Override
							public void onStart() {
								if(thirdLoginListener != null){
									thirdLoginListener.onGetUserInfoStart();
								}
							}
							@Override
							public void onComplete(int status, SocializeUser socializeUser) {
								if(thirdLoginListener != null){
									// The openid, not the uid checked above, is passed as the uid
									// argument.
									thirdLoginListener.onGetUserInfoComplete(status, socializeUser, accessToken, openid, TYPE);
								}
							}
						});
						// Returning here skips the error report below.
						return;
					}
				}
				if(thirdLoginListener != null){
					thirdLoginListener.onDoOauthError(null, platform);
				}
			}

			@Override
			public void onError(SocializeException e, SHARE_MEDIA platform) {
				if(thirdLoginListener != null){
					thirdLoginListener.onDoOauthError(e, platform);
				}
			}

			@Override
			public void onStart(SHARE_MEDIA platform) {
				if(thirdLoginListener != null){
					thirdLoginListener.onDoOauthStart(platform);
				}
			}
		});
	}
}

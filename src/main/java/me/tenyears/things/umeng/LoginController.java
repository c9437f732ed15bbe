/*
 * Base for third-party login. It holds the activity, the listener that receives OAuth and
 * user-info progress, and a Umeng social service obtained under the "com.umeng.login" descriptor.
 * Subclasses decide whether the client app is installed and how login starts; logout does nothing
 * unless overridden.
 */
package me.tenyears.things.umeng;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeUser;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.exception.SocializeException;

/**
 * 类描述:第三方登录控制器
 */
public abstract class LoginController {
	
	public interface ThirdLoginListener {
		void onDoOauthStart(SHARE_MEDIA platform);
		
		void onDoOauthError(SocializeException e, SHARE_MEDIA platform);
		
		void onDoOauthCancel(SHARE_MEDIA platform);
		
		void onGetUserInfoStart();
		
		/**
		 * Delivers the fetched user together with the token, id and platform type tag gathered
		 * during OAuth.
		 */
		void onGetUserInfoComplete(int status, SocializeUser socializeUser, String accessToken, String uid, String type);
	}
	
	protected ThirdLoginListener thirdLoginListener;
	protected Activity activity;
	protected  UMSocialService socialService;
	
	public LoginController(Activity activity, ThirdLoginListener thirdLoginListener){
    	this.activity = activity;
    	this.thirdLoginListener = thirdLoginListener;
		socialService = UMServiceFactory.getUMSocialService("com.umeng.login");
    }
	
	public abstract boolean isClientInstalled();
	
	public abstract void login();
	
	public void logout(){};
}

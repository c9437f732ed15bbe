/*
 * Splash screen that starts the push service, reads a saved id from private preferences and an
 * online-config value `activity_url`, then after a one-second delay decides where to go. With a
 * saved id it auto-logs in through LoginAction, and this activity receives the result as both
 * success and fail listener. Without one, the "First" flag picks the welcome screen or the WeChat
 * login screen. Every branch goes to HtmlWebActivity instead when isNeedActivityWebPager() is
 * true. The fields set in onCreate are the state that the delayed Runnable and the login callbacks
 * later read.
 */
package me.tenyears.things.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.volley.toolbox.StringRequest;
import com.baidu.android.pushservice.PushManager;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.umeng.onlineconfig.OnlineConfigAgent;

import java.util.List;

import me.tenyears.things.R;
import me.tenyears.things.ThingsApplication;
import me.tenyears.things.actions.AbstractAction;
import me.tenyears.things.actions.LoginAction;
import me.tenyears.things.beans.User;
import me.tenyears.things.beans.responses.BaseResponse;
import me.tenyears.things.push.PushUtils;
import me.tenyears.things.utils.RuntimeInfo;
import me.tenyears.things.utils.TenYearsUtil;

/**
 *  启动界面
 *  根据unionid走流程。。。
 *
 */
public class SplashActivity extends BaseThingsActivity  implements AbstractAction.OnSuccessListener<User>,AbstractAction.OnFailListener<User>{
	
	
	/**
	 * Private store named "ThingPerference"; only the "UnionId" and "First" keys are read here.
	 */
	private SharedPreferences preferences;
	
	/**
	 * Saved id, or "" when none is stored; login() sends it as the only non-null argument to
	 * LoginAction.
	 */
	private String unionId;
	
	/**
	 * Online-config parameter, read once in onCreate; it decides whether every route opens the web
	 * page instead of the normal screen.
	 */
	private String activity_url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		// Push work starts before any routing, so the push tags set in onSuccess have a running
		// service to attach to.
		PushManager.startWork(getApplicationContext(),
                0, 
                PushUtils.getMetaValue(this, "api_key"));
		
		preferences = getSharedPreferences("ThingPerference", MODE_PRIVATE);
		// The "" default makes a missing id fail TextUtils.isEmpty and take the non-login branch.
		unionId = preferences.getString("UnionId", "");

		/**动态更新内容*/
        OnlineConfigAgent.getInstance().updateOnlineConfig(this);
        OnlineConfigAgent.getInstance().setDebugMode(true);
        activity_url = OnlineConfigAgent.getInstance().getConfigParams(this, "activity_url");
		//设置渠道
		RuntimeInfo.resetChannel(this);
		AnalyticsConfig.enableEncrypt(true);
		MobclickAgent.updateOnlineConfig(this);
		
		// Routing runs one second (1000 ms) later, after onCreate has returned, and reads the
		// fields assigned above.
		TenYearsUtil.postDelayedInHandler(new Runnable(){
			@Override
			public void run() {
				// Stored user info is cleared on every route, so only a successful login (setUser
				// in onSuccess) repopulates it.
				ThingsApplication.getInstance().clearUserInfoValues();
				if(!TextUtils.isEmpty(unionId)){
					login();
				}else{
					// "First" defaults to true, so a preference file without the flag counts as a
					// first run; this class never writes the flag.
					if(preferences.getBoolean("First", true)){
						// Web-page mode 0 marks the first-run route, as opposed to 1 for a
						// returning user without login and 2 after login.
						if(isNeedActivityWebPager()){
							HtmlWebActivity.startActivity(SplashActivity.this, activity_url, 0);
						}else{
							WelcomeActivity.startActivity(SplashActivity.this);
						}
					}else{
						if(isNeedActivityWebPager()){
							HtmlWebActivity.startActivity(SplashActivity.this, activity_url, 1);
						}else{
							WechatLoginActivity.startActivity(SplashActivity.this);
						}
					}
				}
			}}, 1000);
	}
	
	/**自动登录*/
	private void login(){
		// The activity is passed as context and as both listeners, so the result arrives in
		// onSuccess or onFail below.
		LoginAction login = new LoginAction(this, this, this);
		// Errors are not shown to the user; a failed auto-login just falls through to the login
		// route in onFail.
		login.setShowErrorInfo(false);
		// Only the unionId is supplied; the remaining nine parameters are null.
		StringRequest request = login.execute(unionId, null, null, null, null, null, null, null, null, null);
		// The request is queued through TenYearsUtil with this activity as context.
		TenYearsUtil.addRequest(this, request);
	}

	/**
	 * Failure routes exactly like a returning user with no saved id: web page in mode 1, or WeChat
	 * login.
	 */
	@Override
	public void onFail(AbstractAction<User> action, int errorCode) {
		if(isNeedActivityWebPager()){
			HtmlWebActivity.startActivity(this, activity_url, 1);
		}else{
			WechatLoginActivity.startActivity(SplashActivity.this);
		}
	}

	@Override
	public void onSuccess(AbstractAction<User> action,
			BaseResponse<User> response) {
		User user = response.getData();
		// The school id is stringified for the tag list, e.g. a school id of 12 becomes "12"
		// before getTagsList builds the tags.
		List<String> tags = PushUtils.getTagsList(String.valueOf(user.getSchoolid()));
		PushManager.setTags(getApplicationContext(), tags);
		// The user is stored app-wide before the next screen starts, so that screen can read it.
		ThingsApplication.getInstance().setUser(user);
		if(isNeedActivityWebPager()){
			HtmlWebActivity.startActivity(this, activity_url, 2);
		}else{
			MainActivity.startActivity(SplashActivity.this);
		}
		// Finishing removes the splash from the back stack after a successful login.
		finish();
	}
	
	private void test() {
		new AlertDialog.Builder(this)       
		.setTitle("测试用户列表")

		.setItems(new String[] {"1.测试员1 复旦大学","2.测试员2 复旦大学","3.测试员3 复旦大学",
				"4.测试员4 上海交通大学","5.测试员5 上海交通大学",
				"6.测试员6 上海交通大学","7.测试员7 北京大学",
				"8.测试员8 北京大学","9.测试员9 北京大学",
				"10.测试员10 北京师范大学","11.测试员11 北京师范大学",
				"12.测试员12 北京师范大学","13.测试员13 哈尔滨工业大学",
				"14.测试员14 哈尔滨工业大学","15.测试员15 哈尔滨工业大学",
				"16.测试员16 中山大学","17.测试员17 中山大学",
				"18.测试员18 中山大学","19.测试员19 复旦大学",
				"20.测试员20 上海交通大学","21.测试员21 中国人民大学",
				"22.测试员22 四川大学","23.测试员23 中山大学",
				"24.测试员24 华中科技大学","25.测试员25 上海财经大学",
				"26.测试员26 上海大学","27.测试员27 东华大学",
				"28.测试员28 北京外国语大学","29.测试员29 兰州大学",
				"30.测试员30 天津大学","31.测试员31 复旦大学",
				"32.测试员32 上海交通大学","33.测试员33 天津大学",
				"34.测试员34 上海对外经济贸易大学","35.测试员35 首都经济贸易大学",
				"36.测试员36 南京师范大学",
				"37.测试员37\u00a0中山大学",
				"38.测试员38\u00a0华东政法大学"},        
		new DialogInterface.OnClickListener() {          
			public void onClick(DialogInterface dialog, int which) {
				System.out.println("---which---"+which);
				switch (which) {
				case 0:
					unionId = "things_yx43";
					break;
				case 1:
					unionId = "things_yx44";
					break;
				case 2:
					unionId = "things_yx45";
					break;
				case 3:
					unionId = "things_yx46";
					break;
				case 4:
					unionId = "things_yx47";
					break;
				case 5:
					unionId = "things_yx48";
					break;
				case 6:
					unionId = "things_yx49";
					break;
				case 7:
					unionId = "things_yx50";
					break;
				case 8:
					unionId = "things_yx51";
					break;
				case 9:
					unionId = "things_yx52";
					break;
				case 10:
					unionId = "things_yx53";
					break;
				case 11:
					unionId = "things_yx54";
					break;
				case 12:
					unionId = "things_yx55";
					break;
				case 13:
					unionId = "things_yx56";
					break;
				case 14:
					unionId = "things_yx57";
					break;
				case 15:
					unionId = "things_yx58";
					break;
				case 16:
					unionId = "things_yx59";
					break;
				case 17:
					unionId = "things_yx60";
					break;
				case 18:
					unionId = "things_yx1";
					break;
				case 19:
					unionId = "things_yx2";
					break;
				case 20:
					unionId = "things_yx3";
					break;
				case 21:
					unionId = "things_yx4";
					break;
				case 22:
					unionId = "things_yx5";
					break;
				case 23:
					unionId = "things_yx6";
					break;
				case 24:
					unionId = "things_yx7";
					break;
				case 25:
					unionId = "things_yx8";
					break;
				case 26:
					unionId = "things_yx9";
					break;
				case 27:
					unionId = "things_yx10";
					break;
				case 28:
					unionId = "things_yx11";
					break;
				case 29:
					unionId = "things_yx12";
					break;
				case 30:
					unionId = "things_yx13";
					break;
				case 31:
					unionId = "things_yx14";
					break;
				case 32:
					unionId = "things_yx15";
					break;
				case 33:
					unionId = "things_yx16";
					break;
				case 34:
					unionId = "things_yx17";
					break;
				case 35:
					unionId = "things_yx18";
					break;
				case 36:
					unionId = "things_yx19";
					break;
				case 37:
					unionId = "things_yx20";
					break;
				default:
					break;
				}
				login();
			}})
			.setNegativeButton(null, null).show(); 
	}
	
	/**
	 * True only for a non-empty value other than "0": null or "" gives false, "0" gives false, and
	 * any other text gives true.
	 */
	private boolean isNeedActivityWebPager(){
		return !TextUtils.isEmpty(activity_url)&&!"0".equals(activity_url);
	}

}

/*
 * Startup screen that starts the push service with the "api_key" metadata value, sets up analytics
 * and then picks the next screen in a task posted with a 1000 ms delay. A stored UnionId leads to
 * a silent login: on success the user's school id becomes push tags, the user is stored on the
 * application and the school home opens; on failure the login screen opens. Without a UnionId, the
 * "First" flag chooses between WelcomeActivity and WechatLoginActivity.
 */
package me.tenyears.things;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.volley.toolbox.StringRequest;
import com.baidu.android.pushservice.PushManager;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import me.tenyears.things.activity.WechatLoginActivity;
import me.tenyears.things.activity.WelcomeActivity;
import me.tenyears.things.actions.AbstractAction;
import me.tenyears.things.actions.LoginAction;
import me.tenyears.things.beans.User;
import me.tenyears.things.beans.responses.BaseResponse;
import me.tenyears.things.push.PushUtils;
import me.tenyears.things.utils.RuntimeInfo;
import me.tenyears.things.utils.TenYearsUtil;

public class SplashActivity extends Activity implements AbstractAction.OnSuccessListener<User>, AbstractAction.OnFailListener<User> {

	private String unionId;
	private SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		// 启动百度push
		PushManager.startWork(getApplicationContext(),
				0,
				PushUtils.getMetaValue(this, "api_key"));
		
		preferences = getSharedPreferences("ThingPerference",
				Context.MODE_PRIVATE);
		// A missing key defaults to "", which the isEmpty check below treats as no saved login.
		unionId = preferences.getString("UnionId", "");

		// 统计相关
		RuntimeInfo.resetChannel(this);
		// 加密
		AnalyticsConfig.enableEncrypt(true);
		// 重新获取线上参数
		MobclickAgent.updateOnlineConfig(this);
		// 至少显示splash1秒
		TenYearsUtil.postDelayedInHandler(new Runnable() {

			@Override
			public void run() {
				if (!TextUtils.isEmpty(unionId)) {
					login();
				} else {
					// Defaults to true when it has never been written, and this screen does not
					// write it.
					if (preferences.getBoolean("First", true)) {
						WelcomeActivity.startActivity(SplashActivity.this);
					} else {
						WechatLoginActivity.startActivity(SplashActivity.this);
					}

				}
			}
		}, 1000);
	}

	private void login() {
		LoginAction action = new LoginAction(this, this, this);
		// Errors are not shown to the user; a failed login goes straight to onFail.
		action.setShowErrorInfo(false);
		// Only the union id is passed, and the remaining nine arguments are null.
		StringRequest request = action.execute(unionId, null, null, null, null, null, null, null, null, null);
		TenYearsUtil.addRequest(this, request);
	}

	@Override
	public void onFail(AbstractAction<User> action, int errorCode) {
		WechatLoginActivity.startActivity(this);
	}

	@Override
	public void onSuccess(AbstractAction<User> action, BaseResponse<User> response) {
		User user = response.getData();

		// The school id is converted to a string for getTagsList, and the resulting tags are set
		// on the push service.
		List<String> tagsList = PushUtils.getTagsList(String.valueOf(user.getSchoolid()));
		PushManager.setTags(getApplicationContext(), tagsList);

		// The user is stored on the application before the school home screen is started.
		ThingsApplication.getInstance().setUser(user);
		SchoolHomeActivity.startActivity(this);
	}

}

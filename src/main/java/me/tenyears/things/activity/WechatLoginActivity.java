/*
 * Logs a user in through WeChat. A button tap starts the WeChat controller's login, and its
 * callbacks show each stage on a blocking glass overlay while a 60-second check guards the OAuth
 * step. The first SNS account of the returned profile becomes a WeChatUser whose uid, with the
 * push id, is sent to the login endpoint. Success sets push tags, stores the user, saves the uid
 * and opens the main screen; a 404 sends the WeChat account on to school selection instead.
 */
package me.tenyears.things.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.StringRequest;
import com.baidu.android.pushservice.PushManager;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SnsAccount;
import com.umeng.socialize.bean.SocializeUser;
import com.umeng.socialize.exception.SocializeException;

import java.util.List;

import me.tenyears.things.R;
import me.tenyears.things.ThingsApplication;
import me.tenyears.things.actions.AbstractAction;
import me.tenyears.things.actions.LoginAction;
import me.tenyears.things.beans.User;
import me.tenyears.things.beans.WeChatUser;
import me.tenyears.things.beans.responses.BaseResponse;
import me.tenyears.things.push.PushUtils;
import me.tenyears.things.umeng.LoginController;
import me.tenyears.things.umeng.WechatLoginController;
import me.tenyears.things.utils.ResourceUtil;
import me.tenyears.things.utils.TenYearsUtil;
import me.tenyears.things.utils.ToastUtil;
import me.tenyears.things.views.GlassView;

public class WechatLoginActivity extends BaseThingsActivity implements LoginController.ThirdLoginListener,
		AbstractAction.OnSuccessListener<User>, AbstractAction.OnFailListener<User> {
	private TextView txtIntro;
	private ImageView imgLogo;
	private GlassView glassView;
	private View contentView;
	private WeChatUser wechatUser;
	/**
	 * Set when OAuth starts and cleared by error, cancel or the start of user-info fetching; the
	 * timeout check acts only while it is still set.
	 */
	private boolean thirdLoginTimeout;//第三方登录超时
	private Runnable oauthTimeoutCheck;

	public static void startActivity(Activity currentActivity) {
		currentActivity.startActivity(new Intent(currentActivity, WechatLoginActivity.class));
		// The caller is finished, so backing out of login does not return to it.
		currentActivity.finish();
		currentActivity.overridePendingTransition(R.anim.fade_in_short, R.anim.no_translate);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_wechat_login);
		contentView = TenYearsUtil.getContentView(this);

		txtIntro = (TextView) this.findViewById(R.id.txtIntro);
		imgLogo = (ImageView) this.findViewById(R.id.imgLogo);
		glassView = (GlassView) this.findViewById(R.id.glassView);

		final Button btnWechat = (Button) this.findViewById(R.id.btnWechat);
		final View wechatParent = this.findViewById(R.id.wechatParent);

		// 左图标
		Drawable d = ResourceUtil.getDrawable(this, R.drawable.login_wx);
		int width = TenYearsUtil.dp2pxInt(this, 22);
		int height = TenYearsUtil.dp2pxInt(this, 18);
		d.setBounds(0, 0, width, height);
		btnWechat.setCompoundDrawables(d, null, null, null);

		// Posted so it runs after layout, when contentView's height is measured rather than 0.
		contentView.post(new Runnable() {

			@Override
			public void run() {
				resetY();
			}
		});

		btnWechat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Forwards to the parent row, so tapping either the button or its row runs
				// wechatLogin.
				wechatParent.performClick();
			}
		});

		wechatParent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				wechatLogin();
			}
		});
	}

	private void resetY() {
		int height = contentView.getHeight();
		int logoSize = imgLogo.getLayoutParams().width;

		// Centers the logo in the upper half. For a height of 1200 px and a 200 px logo, (600 -
		// 200) / 2 = 200, and the intro text sits 200 + 200 px plus 20 dp below the top.
		int marginSize = ((height / 2 - logoSize) / 2);

		imgLogo.setTranslationY(marginSize);

		txtIntro.setTranslationY(marginSize + logoSize + TenYearsUtil.dp2pxInt(this, 20));
	}

	public void wechatLogin() {

		WechatLoginController controller = new WechatLoginController(this, this);

		// Without the WeChat client installed, only a toast is shown and no overlay is started.
		if (controller.isClientInstalled()) {
			glassView.start(ResourceUtil.getString(this, R.string.connecting_wechat));
			controller.login();
		} else {
			ToastUtil.showTopToast(this, R.string.please_install_wechat_first);
		}

	}

	@Override
	public void onDoOauthStart(SHARE_MEDIA platform) {
		thirdLoginTimeout = true;
		glassView.setInfo(ResourceUtil.getString(this, R.string.getting_oauth));
		// An earlier attempt's check is removed, so it cannot end this attempt before its 60 s.
		glassView.removeCallbacks(oauthTimeoutCheck);
		oauthTimeoutCheck = new Runnable() {

			@Override
			public void run() {
				// Fires 60 s later and stops the overlay with an error only if OAuth has neither
				// finished, failed nor been cancelled in that time.
				if (thirdLoginTimeout && glassView.isBusying()) {
					glassView.stop();
					ToastUtil.showTopToast(WechatLoginActivity.this, R.string.get_oauth_fail);
				}
			}
		};
		glassView.postDelayed(oauthTimeoutCheck, 1000 * 60);
	}

	@Override
	public void onDoOauthError(SocializeException e, SHARE_MEDIA platform) {
		thirdLoginTimeout = false;
		glassView.stop();
		ToastUtil.showTopToast(this, R.string.get_oauth_fail);
	}

	@Override
	public void onDoOauthCancel(SHARE_MEDIA platform) {
		thirdLoginTimeout = false;
		glassView.stop();
		ToastUtil.showTopToast(this, R.string.oauth_cancel);
	}

	@Override
	public void onGetUserInfoStart() {
		thirdLoginTimeout = false;
		glassView.setInfo(ResourceUtil.getString(this, R.string.getting_user_info));
	}

	@Override
	public void onGetUserInfoComplete(int status, SocializeUser socializeUser, String action, String uid, String type) {
		// Only the first account is used; a null user or an empty account list stops the overlay
		// with an error toast.
		if (socializeUser != null) {
			List<SnsAccount> accounts = socializeUser.mAccounts;
			if (accounts.size() > 0) {
				wechatUser = new WeChatUser();
				wechatUser.setBirthday(accounts.get(0).getBirthday());
				wechatUser.setExtendArgs(accounts.get(0).getExtendArgs());
				wechatUser.setGender(String.valueOf((accounts.get(0).getGender())));
				wechatUser.setHeadUrl(accounts.get(0).getAccountIconUrl());
				wechatUser.setName(accounts.get(0).getUserName());
				wechatUser.setPlatform(accounts.get(0).getPlatform());
				wechatUser.setProfileUrl(accounts.get(0).getProfileUrl());
				wechatUser.setUid(accounts.get(0).getUsid());
				doLogin(wechatUser);
				return;
			}
		}
		glassView.stop();
		ToastUtil.showBottomToast(this, R.string.get_wechat_user_error);
	}

	private void doLogin(WeChatUser account) {
		glassView.setInfo(ResourceUtil.getString(this, R.string.verifying_user));

		String pushId = ThingsApplication.getInstance().getPushId();
		LoginAction loginAction = new LoginAction(this, this, this);
		loginAction.setShowErrorInfo(false);
		// Of the ten arguments only the WeChat uid and push id are filled; the rest are null.
		StringRequest request = loginAction.execute(account.getUid(), null, null, null, null, null, null, null, pushId, null);
		TenYearsUtil.addRequest(this, request);
	}

	@Override
	public void onFail(AbstractAction<User> action, int errorCode) {
		glassView.stop();
		// 404 means the server has no user for this uid, so registration continues on the school
		// screen with the WeChat profile; other error codes only close the overlay.
		if (errorCode == 404) {  //用户为查询到
			Intent intent = new Intent(this, LocationSchoolActivity.class);
			// The WeChatUser is passed as an extra, so it must be Serializable or Parcelable for
			// this putExtra overload to compile.
			intent.putExtra("WechatAccount", wechatUser);
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.in_rightleft, R.anim.out_rightleft);
		}
	}

	@Override
	public void onSuccess(AbstractAction<User> action, BaseResponse<User> response) {
		glassView.stop();
		User user = response.getData();
		//设置push的标签
		List<String> tags = PushUtils.getTagsList(String.valueOf(user.getSchoolid()));
		PushManager.setTags(getApplicationContext(), tags);

		ThingsApplication.getInstance().setUser(user);

		//记录UnionId
		SharedPreferences prefence = getSharedPreferences("ThingPerference", MODE_PRIVATE);
		// wechatUser is set in onGetUserInfoComplete before doLogin runs, so it holds the uid just
		// used; commit writes synchronously.
		prefence.edit().putString("UnionId", wechatUser.getUid()).commit();

		MainActivity.startActivity(this);
	}
}

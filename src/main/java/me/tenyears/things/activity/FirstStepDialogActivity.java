/*
 * Shows a two-panel screen: the first panel states the current user's credit and offers to
 * continue or leave, the second offers two share targets. Continuing calls setIsOne, which asks
 * the server to set the user's isone value to "2". Only after the server accepts does it slide
 * from the first panel to the second and store the same value on the cached current user. Each
 * share button first fetches a share URL from the server and then hands it to WeChatShare with
 * this activity as listener. The activity closes only when a share reports success.
 */
package me.tenyears.things.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.StringRequest;

import java.text.MessageFormat;

import me.tenyears.things.R;
import me.tenyears.things.ThingsApplication;
import me.tenyears.things.actions.AbstractAction;
import me.tenyears.things.actions.ShareUrlAction;
import me.tenyears.things.actions.UpdateUserInfoAction;
import me.tenyears.things.beans.HyperlinkShareResult;
import me.tenyears.things.beans.Result;
import me.tenyears.things.beans.User;
import me.tenyears.things.beans.responses.BaseResponse;
import me.tenyears.things.dialogs.ShareMenuDialog;
import me.tenyears.things.utils.ResourceUtil;
import me.tenyears.things.utils.TenYearsUtil;
import me.tenyears.things.wxapi.WeChatShare;

public class FirstStepDialogActivity extends BaseThingsActivity implements
		ShareMenuDialog.OnSharedListener {

	private RelativeLayout shareToFriendLayout, shareToCircleLayout;
	private Button btnSend, btnThinking, dialogTwoBtnCancel;
	private RelativeLayout dialogOneLayout, dialogTwoLayout;
	private TextView content;
	/**
	 * Cached in onCreate; shareUrl and setIsOne read its userid, so it must be set before either
	 * request is built.
	 */
	private User user;

	/**
	 * 启动本Activity
	 * 
	 * @param currentActivity
	 */
	public static void startActivity(Activity currentActivity) {
		Intent data = new Intent(currentActivity, FirstStepDialogActivity.class);

		currentActivity.startActivity(data);
		currentActivity.overridePendingTransition(R.anim.in_rightleft,
				R.anim.out_rightleft);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_first_step_dialog);
		user = ThingsApplication.getInstance().getCurrentUser();

		dialogOneLayout = (RelativeLayout) findViewById(R.id.dialogOneLayout);
		dialogTwoLayout = (RelativeLayout) findViewById(R.id.dialogTwoLayout);
		shareToFriendLayout = (RelativeLayout) findViewById(R.id.shareToFriendLayout);
		shareToFriendLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The share-to-friend button passes true and the circle button below passes false;
				// the flag reaches WeChatShare unchanged.
				shareUrl(true);

			}
		});
		shareToCircleLayout = (RelativeLayout) findViewById(R.id.shareToCircleLayout);
		shareToCircleLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				shareUrl(false);

			}
		});

		content = (TextView) findViewById(R.id.content);
		// MessageFormat fills the resource's placeholder with the credit before the result is
		// parsed as HTML; if the credit is a number it gets locale grouping, so 1234 shows as
		// "1,234" in an English locale.
		content.setText(Html.fromHtml(MessageFormat
				.format(ResourceUtil.getString(this,
								R.string.first_dialog_one_content), ThingsApplication.getInstance().getCurrentUser().getCredit())));
		btnSend = (Button) findViewById(R.id.btnSend);
		btnThinking = (Button) findViewById(R.id.btnThinking);
		dialogTwoBtnCancel = (Button) findViewById(R.id.dialogTwoBtnCancel);
		btnSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setIsOne();
			}
		});

		btnThinking.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		dialogTwoBtnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.in_leftright, R.anim.out_leftright);
	}

	/**
	 * A null failure listener is passed, so this activity has no reaction of its own when the URL
	 * cannot be fetched.
	 */
	private void shareUrl(final boolean shareToFriend) {
		final ShareUrlAction action = new ShareUrlAction(this,
				new AbstractAction.OnSuccessListener<HyperlinkShareResult>() {

					@Override
					public void onSuccess(
							AbstractAction<HyperlinkShareResult> action,
							BaseResponse<HyperlinkShareResult> response) {
						// The WeChatShare object is not kept; the captured flag picks the target,
						// and this activity receives onShareFinished.
						new WeChatShare(
								FirstStepDialogActivity.this, response
										.getData().getUrl(), shareToFriend,
								FirstStepDialogActivity.this);

					}
				}, null);

		StringRequest request = action.execute(user.getUserid());

		TenYearsUtil.addRequest(this, request);
	}

	private void setIsOne() {
		// The panel switch happens only in the success callback, so the screen never advances when
		// the server rejects the update.
		UpdateUserInfoAction action = new UpdateUserInfoAction(this,
				new AbstractAction.OnSuccessListener<Result>() {

					@Override
					public void onSuccess(AbstractAction<Result> action,
							BaseResponse<Result> response) {

						// Plays the exit slide on panel one and hides it, then shows panel two
						// with the entry slide.
						dialogOneLayout
								.startAnimation(AnimationUtils
										.loadAnimation(
												FirstStepDialogActivity.this,
												R.anim.out_rightleft));
						dialogOneLayout.setVisibility(View.GONE);
						dialogTwoLayout.setVisibility(View.VISIBLE);
						dialogTwoLayout.startAnimation(AnimationUtils
								.loadAnimation(FirstStepDialogActivity.this,
										R.anim.in_rightleft));
						// Keeps the in-memory user in step with the value just sent to the server.
						ThingsApplication.getInstance().getCurrentUser().setIsone("2");
					}
				}, new AbstractAction.OnFailListener<Result>() {

					@Override
					public void onFail(AbstractAction<Result> action,
							int errCode) {

					}
				});
		// Error messages are suppressed and onFail is empty, so on failure the user stays on panel
		// one and can tap send again.
		action.setShowErrorInfo(false);
		StringRequest request = action.execute(
				String.valueOf(user.getUserid()), "2",
				UpdateUserInfoAction.UpdateType.IsOne);

		TenYearsUtil.addRequest(this, request);
	}

	@Override
	public void onShareStarted() {

	}

	@Override
	public void onShareFinished(boolean success) {
		// A cancelled or failed share keeps this screen open so the user can try again.
		if (success) {
			finish();
		}
	}
}

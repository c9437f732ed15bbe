/*
 * Shows the signed-in user's invitation code, which a long press copies to the clipboard. The
 * notice button opens a FAQ dialog. Tapping the invite row asks the server for a share link
 * through ShareInviteCodeUrlAction. The activity is itself the action's success and failure
 * listener, so the reply returns to onSuccess, which hands the link to WeChatShare. Entry slides
 * up from the bottom and finish slides back down.
 */
package me.tenyears.things.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.List;

import me.tenyears.things.R;
import me.tenyears.things.ThingsApplication;
import me.tenyears.things.actions.AbstractAction;
import me.tenyears.things.actions.ShareInviteCodeUrlAction;
import me.tenyears.things.beans.HyperlinkShareResult;
import me.tenyears.things.beans.responses.BaseResponse;
import me.tenyears.things.dialogs.FAQDialog;
import me.tenyears.things.utils.ResourceUtil;
import me.tenyears.things.utils.TenYearsUtil;
import me.tenyears.things.utils.ToastUtil;
import me.tenyears.things.wxapi.WeChatShare;

/**
 * 我的邀请码Activity
 */
public class InvitationCodeActivity extends BaseThingsActivity implements AbstractAction.OnSuccessListener<HyperlinkShareResult>, AbstractAction.OnFailListener<HyperlinkShareResult> {
	private TextView tvInviteCode;
	private ImageButton btnBack, btnNotice;
	private RelativeLayout relayoutInviteFriend;

	public static void startActivity(Activity currentActivity) {
		Intent data = new Intent(currentActivity, InvitationCodeActivity.class);
		currentActivity.startActivity(data);
		currentActivity.overridePendingTransition(R.anim.in_bottomtop, R.anim.out_bottomtop);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invitation_code);
		relayoutInviteFriend = (RelativeLayout) findViewById(R.id.relayoutInviteFriend);
		relayoutInviteFriend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getShareUrl();
			}
		});
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				InvitationCodeActivity.this.finish();
			}

		});

		btnNotice = (ImageButton) findViewById(R.id.btnNotice);
		btnNotice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showFAQ();
			}

		});

		tvInviteCode = (TextView) findViewById(R.id.tvInviteCode);
		// When no user is loaded, the code view keeps its layout text.
		if (ThingsApplication.getInstance().getCurrentUser() != null) {
			tvInviteCode.setText(ThingsApplication.getInstance().getCurrentUser().getCode());
		}
		tvInviteCode.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				// An empty code copies nothing and shows no toast; returning true consumes the
				// long press either way.
				if (!TextUtils.isEmpty(tvInviteCode.getText().toString())) {
					setClipboardTextContent(tvInviteCode.getText().toString());
					ToastUtil.showTopToast(InvitationCodeActivity.this, R.string.copy_code_tip);
				}
				return true;
			}

		});
	}

	@Override
	public void finish() {
		super.finish();
		// This transition is the reverse of the bottom-to-top slide used in startActivity.
		overridePendingTransition(R.anim.in_topbottom, R.anim.out_topbottom);
	}

	@Override
	public void onFail(AbstractAction<HyperlinkShareResult> ac, int errorCode) {
	}

	@Override
	public void onSuccess(AbstractAction<HyperlinkShareResult> ac, BaseResponse<HyperlinkShareResult> result) {
		// The reply's data object holds the link that WeChatShare is built with.
		new WeChatShare(result.getData().getUrl(), InvitationCodeActivity.this);
	}

	private void getShareUrl() {
		// With no user loaded, as onCreate allows, there is no user id to ask the share link for.
		if (ThingsApplication.getInstance().getCurrentUser() == null) {
			return;
		}
		// Passing this activity, which implements both listener interfaces, is how the reply
		// reaches onSuccess or onFail.
		ShareInviteCodeUrlAction ac = new ShareInviteCodeUrlAction(this, this, this);
		// execute builds the request for the current user's id, and it is sent only once it is
		// queued on the next line.
		StringRequest request = ac.execute(ThingsApplication.getInstance().getCurrentUser().getUserid());
		TenYearsUtil.addRequest(this, request);
	}

	private void setClipboardTextContent(String content) {
		ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		// The clip gets no label, only the code as plain text.
		cmb.setPrimaryClip(ClipData.newPlainText(null, content));
	}

	public void showFAQ() {
		// Entries are added as question, answer, second question, second answer, so their order
		// sets how the dialog pairs them.
		List<String> textList = new ArrayList<String>();
		textList.add(ResourceUtil.getString(this, R.string.faq_my_code_q));
		textList.add(ResourceUtil.getString(this, R.string.faq_my_code_a));
		textList.add(ResourceUtil.getString(this, R.string.faq_my_code_qq));
		textList.add(ResourceUtil.getString(this, R.string.faq_my_code_aa));

		new FAQDialog(this, ResourceUtil.getString(this, R.string.code_about), textList).show();
	}
}

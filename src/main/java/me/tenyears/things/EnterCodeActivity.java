/*
 * Takes a four-character school invite code and checks it with the server before moving on to
 * choosing the entry date. The code can be typed, or filled in from the clipboard on focus or
 * click when the field is empty and the clipboard holds a valid code. The check button validates
 * the text against regex and sends a CheckCodeAction. onSuccess then passes the returned school,
 * the checked code and the WeChat user from the intent to ChooseSchoolTimeActivity. Other buttons
 * open the full school list and a FAQ dialog.
 */
package me.tenyears.things;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.List;

import me.tenyears.things.activity.BaseThingsActivity;
import me.tenyears.things.activity.SchoolAllListActivity;
import me.tenyears.things.actions.AbstractAction;
import me.tenyears.things.actions.CheckCodeAction;
import me.tenyears.things.beans.School;
import me.tenyears.things.beans.WeChatUser;
import me.tenyears.things.beans.responses.BaseResponse;
import me.tenyears.things.dialogs.FAQDialog;
import me.tenyears.things.utils.ResourceUtil;
import me.tenyears.things.utils.TenYearsUtil;
import me.tenyears.things.utils.ToastUtil;

/**
 * 输入学校邀请码
 * 
 */
public class EnterCodeActivity extends BaseThingsActivity implements
		AbstractAction.OnSuccessListener<School>, AbstractAction.OnFailListener<School> {

	private ImageButton btnBack;
	private RelativeLayout btnAllSchoolList;
	private ImageButton btnNotice;
	private Button btnCheck;
	private EditText edCodeEnter;
	/**
	 * Exactly four ASCII letters or digits. String.matches needs the whole text to match, so
	 * "ab12" passes while "ab12x" and "ab-1" fail.
	 */
	private String regex = "[0-9A-Za-z]{4}";
	
	private WeChatUser wechatUser;
	/** The code last sent to the server, which its school reply belongs to. */
	private String checkedCode;

	/**
	 * The WeChat user goes under "WechatAccount", the key onCreate reads, and is later passed on
	 * to ChooseSchoolTimeActivity.
	 */
	public static void startActivity(Activity currentActivity,
			WeChatUser wechatUser) {
		Intent intent = new Intent(currentActivity, EnterCodeActivity.class);
		intent.putExtra("WechatAccount", wechatUser);
		currentActivity.startActivity(intent);
		currentActivity.overridePendingTransition(R.anim.in_rightleft,
				R.anim.out_rightleft);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_enter_code);
		
		this.wechatUser = (WeChatUser) getIntent().getSerializableExtra(
				"WechatAccount");

		btnAllSchoolList = (RelativeLayout) findViewById(R.id.btnAllSchoolList);
		btnAllSchoolList.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				SchoolAllListActivity.startActivity(EnterCodeActivity.this);
			}
		});

		btnNotice = (ImageButton) findViewById(R.id.btnNotice);
		btnNotice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showFAQ();
			}
		});
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		btnCheck = (Button) findViewById(R.id.btnCheck);
		btnCheck.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Empty text shows code_enter, text that fails regex shows code_error, and only a
				// valid code sends a request.
				if (!TextUtils.isEmpty(edCodeEnter.getText().toString())) {
					if (edCodeEnter.getText().toString().matches(regex)) {
						doCheckCode();
					} else {
						ToastUtil.showTopToast(EnterCodeActivity.this,
								R.string.code_error);
					}
				} else {
					ToastUtil.showTopToast(EnterCodeActivity.this,
							R.string.code_enter);
				}
			}
		});

		edCodeEnter = (EditText) findViewById(R.id.edCodeEnter);
		edCodeEnter
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, final boolean hasFocus) {
						if (hasFocus) {
							// Fills the field only when it is empty and the clipboard holds a
							// valid code, so typed text is never replaced. The caret then moves to
							// the end of the pasted code.
							if (!TextUtils.isEmpty(getClipboardTextContent())
									&& TextUtils.isEmpty(edCodeEnter.getText())) {

								edCodeEnter.setText(getClipboardTextContent());
								if (edCodeEnter.getText() instanceof Spannable) {
									Spannable spanText = edCodeEnter.getText();
									Selection.setSelection(spanText,
											edCodeEnter.getText().length());
								}
							}
						}
					}
				});
		// Repeats the fill done on focus: a field that already has focus gets no focus change when
		// tapped, so this covers taps after the first.
		edCodeEnter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(getClipboardTextContent())
						&& TextUtils.isEmpty(edCodeEnter.getText())) {
					edCodeEnter.setText(getClipboardTextContent());
					if (edCodeEnter.getText() instanceof Spannable) {
						Spannable spanText = edCodeEnter.getText();
						Selection.setSelection(spanText, edCodeEnter.getText()
								.length());
					}
				}
			}
		});
		edCodeEnter.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// Warns as soon as the fourth character leaves the text invalid. Other lengths get
				// no warning here and are caught by the check button.
				if (4 == edCodeEnter.getText().length()) {
					if (!edCodeEnter.getText().toString().matches(regex)) {
						ToastUtil.showTopToast(EnterCodeActivity.this,
								R.string.code_error);
					}
				}
			}
		});
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.in_leftright, R.anim.out_leftright);
	}

	/************************************ 网络请求 ********************************/
	private void doCheckCode() {
		CheckCodeAction action = new CheckCodeAction(this, this, this);
		checkedCode = edCodeEnter.getText().toString();
		StringRequest request = action.execute(checkedCode);
		TenYearsUtil.addRequest(this, request);
	}

	private String getClipboardTextContent() {
		// Returns an empty string unless the first clip item's text is a valid code, so callers
		// test the result with TextUtils.isEmpty. getPrimaryClip is called again for each check.
		String content = "";
		ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		// only a 4-character code from the clipboard is accepted
		if (clipboard.hasPrimaryClip()
				&& clipboard.getPrimaryClip().getItemAt(0).getText() != null) {
			if (4 == clipboard.getPrimaryClip().getItemAt(0).getText()
					.toString().length()) {
				if (clipboard.getPrimaryClip().getItemAt(0).getText()
						.toString().matches(regex)) {
					content = clipboard.getPrimaryClip().getItemAt(0).getText()
							.toString();
				}
			}
		}
		return content;
	}

	/**
	 * Nothing happens on failure; the screen stays open with the entered code still in place.
	 */
	@Override
	public void onFail(
			AbstractAction<School> action,
			int errorCode) {}

	@Override
	public void onSuccess(
			AbstractAction<School> action,
			BaseResponse<School> response) {
		// The school comes from the server response, and the code is the one that was checked, even
		// if the field changed since. ChooseSchoolTimeActivity sends that code on to login.
		ChooseSchoolTimeActivity.startActivity(this, wechatUser, response.getData().getSchoolid(),
				response.getData().getSchoolname(), checkedCode);
	}

	/**
	 * Strings are added in the order question, answer, question, answer and passed to FAQDialog in
	 * that order, under the code_about title.
	 */
	public void showFAQ() {
		List<String> textList = new ArrayList<String>();
		textList.add(ResourceUtil.getString(this, R.string.faq_enter_code_q));
		textList.add(ResourceUtil.getString(this, R.string.faq_enter_code_a));
		textList.add(ResourceUtil.getString(this, R.string.faq_enter_code_qq));
		textList.add(ResourceUtil.getString(this, R.string.faq_enter_code_aa));
		FAQDialog dialog = new FAQDialog(this, ResourceUtil.getString(this,
				R.string.code_about), textList);
		dialog.show();
	}
}

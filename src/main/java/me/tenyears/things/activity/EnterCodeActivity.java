/*
 * Lets a user enter a four-character invitation code, checks it with the server, and if the code
 * is accepted opens the school time chooser for the returned school. onCreate wires the buttons
 * and the input field. When the field is empty and gains focus or is tapped, it is prefilled from
 * the clipboard, but only with text that already fits the same pattern the check button enforces.
 * The check button validates locally before doCheckCode sends the code, with this activity
 * listening for both outcomes. onSuccess forwards the returned school, the entered code and the
 * WeChat user taken from the launch intent.
 */
package me.tenyears.things.activity;

import android.app.Activity;
import android.content.ClipData;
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

import me.tenyears.things.R;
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
 * 
 *         邀请码验证Activity
 * 
 */
public class EnterCodeActivity extends BaseThingsActivity implements
		AbstractAction.OnSuccessListener<School>, AbstractAction.OnFailListener<School> {

	private ImageButton btnNotice,btnBack;
	private Button btnCheck;
	private EditText edCodeEnter;
	private RelativeLayout btnAllSchoolList;
	/**
	 * Taken from the launch intent under the "WechatAccount" extra; it is only read in onSuccess,
	 * to hand on to the next screen.
	 */
	private WeChatUser wechatUser;
	/**
	 * String.matches needs the whole text to match, so this accepts exactly four ASCII letters or
	 * digits: "a1B2" passes, while "a1B", "a1B2c" and "ab-1" fail.
	 */
	private String regex = "[0-9A-Za-z]{4}";

	/**
	 * 启动本Activity
	 * 
	 * @param currentActivity
	 * @param wxUser
	 */
	public static void startActivity(Activity currentActivity, WeChatUser wxUser) {
		Intent data = new Intent(currentActivity, EnterCodeActivity.class);
		// The key must equal the one onCreate reads with getSerializableExtra, otherwise
		// wechatUser ends up null.
		data.putExtra("WechatAccount", wxUser);
		currentActivity.startActivity(data);
		currentActivity.overridePendingTransition(R.anim.in_rightleft,
				R.anim.out_rightleft);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_enter_code);

		wechatUser = (WeChatUser) getIntent()
				.getSerializableExtra("WechatAccount");
		btnAllSchoolList = (RelativeLayout) findViewById(R.id.btnAllSchoolList);
		btnAllSchoolList.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SchoolAllListActivity
						.startActivity(EnterCodeActivity.this);

			}
		});
		btnNotice = (ImageButton) findViewById(R.id.btnNotice);
		btnNotice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showFAQ();
			}
		});

		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btnCheck = (Button) findViewById(R.id.btnCheck);
		// The listener reads edCodeEnter only at click time, so it does not matter that the field
		// is looked up further down in onCreate.
		btnCheck.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty field gets the code_enter toast and a non-matching one gets code_error;
				// only text that passes regex reaches the server.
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
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							// getClipboardTextContent returns null unless the clipboard holds a
							// valid code, and the field must be empty, so text the user already
							// typed is never overwritten.
							if (!TextUtils.isEmpty(getClipboardTextContent())) {
								if (TextUtils.isEmpty(edCodeEnter.getText())) {
									edCodeEnter
											.setText(getClipboardTextContent());

									if (edCodeEnter.getText() instanceof Spannable) {
										Spannable spanText = edCodeEnter
												.getText();

										// Puts the cursor after the pasted code, at position 4,
										// instead of at the start.
										Selection.setSelection(spanText,
												edCodeEnter.getText().length());
									}
								}
							}
						}
					}
				});

		// Repeats the focus prefill on tap, because tapping a field that already has focus brings
		// no new focus change.
		edCodeEnter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(getClipboardTextContent())) {
					if (TextUtils.isEmpty(edCodeEnter.getText())) {
						edCodeEnter.setText(getClipboardTextContent());

						if (edCodeEnter.getText() instanceof Spannable) {
							Spannable spanText = edCodeEnter.getText();

							Selection.setSelection(spanText, edCodeEnter
									.getText().length());
						}
					}
				}
			}
		});

		edCodeEnter.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				// Warns as soon as a fourth character completes an invalid code, such as "ab1#";
				// shorter or longer text gets no toast here and is left to the check button.
				if (4 == edCodeEnter.getText().length()
						&& !edCodeEnter.getText().toString().matches(regex)) {
					ToastUtil.showTopToast(EnterCodeActivity.this,
							R.string.code_error);

				}
			}
		});

	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.in_leftright, R.anim.out_leftright);

	}

	private void doCheckCode() {
		// This activity serves as context, success listener and failure listener, so the result
		// arrives in onSuccess or onFail below.
		CheckCodeAction action = new CheckCodeAction(this, this, this);
		StringRequest request = action.execute(edCodeEnter.getText().toString());

		TenYearsUtil.addRequest(this, request);
	}

	/**
	 * Looks only at the first item of the primary clip and returns its text when that is four
	 * characters matching regex; an empty clipboard, an item without text, or "12345" all give
	 * null.
	 */
	private String getClipboardTextContent() {
		String code = null;
		ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		if (null != clipboard && clipboard.hasPrimaryClip()) {
			ClipData clip = clipboard.getPrimaryClip();
			if (null != clip) {
				ClipData.Item item = clip.getItemAt(0);
				if (null != item) {
					CharSequence text = item.getText();
					if (null != text && text.length() == 4) {
						if (text.toString().matches(regex)) {
							code = text.toString();
						}
					}
				}
			}
		}
		return code;
	}

	/**
	 * Nothing happens here on failure; the field keeps its text so the user can correct it and
	 * check again.
	 */
	@Override
	public void onFail(AbstractAction<School> action, int errCode) {

	}

	@Override
	public void onSuccess(AbstractAction<School> action,
			BaseResponse<School> response) {
		// The code is read from the field again, and this activity is not finished, so backing out
		// of the next screen returns here.
		ChooseSchoolTimeActivity.startActivity(this, wechatUser, response
				.getData().getSchoolid(), response.getData().getSchoolname(),
				edCodeEnter.getText().toString());
	}

	/**
	 * 邀请码说明dialog
	 */
	public void showFAQ() {
		// 显示问题列表
		List<String> textList = new ArrayList<String>();
		// The four strings are passed as one list in this order, with code_about as the dialog
		// title.
		textList.add(ResourceUtil.getString(this,R.string.faq_enter_code_q));
		textList.add(ResourceUtil.getString(this,R.string.faq_enter_code_a));
		textList.add(ResourceUtil.getString(this,R.string.faq_enter_code_qq));
		textList.add(ResourceUtil.getString(this,R.string.faq_enter_code_aa));
		FAQDialog dlg = new FAQDialog(this,ResourceUtil.getString(this,R.string.code_about), textList);
		dlg.show();
	}
}

/*
 * Shows a cancelable, full-width, centered dialog whose text is rendered from HTML and closed by
 * an OK button. The two-argument constructor stores the activity and text and also puts the text
 * into the fragment arguments. onCreateDialog builds the Dialog on the first call and returns the
 * same instance afterwards. show() ignores a call that comes within one second of the last
 * successful show, and logs any failure instead of throwing it.
 */
package me.tenyears.things.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import me.tenyears.things.R;

public class TipDialog extends DialogFragment {
	private Dialog dialog;
	private Activity activity;
	private String title;
	private long lastShowTime;

	@SuppressLint("ValidFragment")
	public TipDialog(Activity activity, String title) {
		super();
		this.activity = activity;
		this.title = title;
		// Kept in the arguments too, for the copy the system rebuilds after a rotation.
		Bundle args = new Bundle();
		args.putString("title", title);
		setArguments(args);
	}

	public TipDialog() {
		super();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The dialog is built once and then reused. A copy the system rebuilt through the
		// no-argument constructor takes its activity and text from the fragment.
		if (activity == null) {
			activity = getActivity();
			title = getArguments().getString("title");
		}
		if (dialog == null) {
			dialog = new Dialog(activity, R.style.CommonDialog);
			Point point = new Point();
			activity.getWindowManager().getDefaultDisplay().getSize(point);
			WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
			lp.gravity = Gravity.CENTER;
			// The width is the display width in pixels; for example, a screen 1080 pixels wide
			// gives a dialog 1080 pixels wide.
			lp.width = point.x;
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(true);

			dialog.setContentView(R.layout.tip_dialog);
			// This must run after setContentView, because fillTexts looks up the content view
			// inside the dialog's layout.
			fillTexts();
			dialog.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TipDialog.this.dismiss();
				}
			});
		}
		return dialog;
	}

	private void fillTexts() {
		TextView content = (TextView) dialog.findViewById(R.id.content);
		// Because of Html.fromHtml, markup in the title is rendered as formatted text.
		content.setText(Html.fromHtml(title));
	}

	public void show() {
		long now = System.currentTimeMillis();
		// lastShowTime starts at 0, so the first call always gets past this check. The time is
		// recorded only after show returns without throwing, so a failed attempt does not block
		// the next call.
		if (now - lastShowTime < 1000) return;
		try {
			FragmentManager fragmentManager = activity.getFragmentManager();
			show(fragmentManager, null);
			lastShowTime = now;
		} catch (Throwable e) {
			Log.e("TipDialog.show", e.getMessage(), e);
		}
	}



}

/*
 * Shows a confirmation dialog whose HTML text comes from the constructor or, in a copy the system
 * rebuilt, from the fragment arguments. onCreateDialog builds one Dialog, centres it at full
 * display width, caches it and wires both buttons: OK dismisses and then runs the supplied
 * Runnable, cancel only dismisses. show() adds the fragment through the activity's fragment
 * manager, ignores calls within one second of the last successful show, and logs any exception
 * instead of throwing it.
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

public class CancelAndOkDialog extends DialogFragment {

    private Activity activity;
    private String title;
    private Runnable runnable;
    /**
     * Milliseconds of the last show that did not throw; it starts at zero, so the first call
     * passes the one-second check.
     */
    private long lastShowTime;
    /**
     * Built on the first onCreateDialog and kept for as long as this fragment object lives.
     */
    private Dialog dialog;

    @SuppressLint("ValidFragment")
    public CancelAndOkDialog(Activity activity, String title, Runnable runnable) {
        this.activity = activity;
        this.title = title;
        this.runnable = runnable;
        // Kept in the arguments too, for the copy the system rebuilds after a rotation.
        Bundle args = new Bundle();
        args.putString("title", title);
        setArguments(args);
    }

    public CancelAndOkDialog() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The Dialog is built once and cached. Later shows reuse the same views and listeners
        // instead of inflating the layout again. A copy the system rebuilt through the
        // no-argument constructor takes its activity and text from the fragment, and has no
        // runnable.
        if (activity == null) {
            activity = getActivity();
            title = getArguments().getString("title");
        }
        if (dialog == null) {
            dialog = new Dialog(activity, R.style.CommonDialog);
            Point point = new Point();
            activity.getWindowManager().getDefaultDisplay().getSize(point);
            WindowManager.LayoutParams wlp = dialog.getWindow().getAttributes();
            wlp.gravity = Gravity.CENTER;
            // The window is as wide as the display in pixels, so a 1080-pixel display gives a
            // 1080-pixel window. Height is left to the layout and theme.
            wlp.width = point.x;

            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setContentView(R.layout.cancel_ok_dialog);
            fillTexts();
            dialog.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    // A rebuilt copy has no runnable, so its OK button only closes the dialog.
                    if (runnable != null) {
                        runnable.run();
                    }
                }
            });
            dialog.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        return dialog;
    }

    private void fillTexts() {
        TextView textView = (TextView) dialog.findViewById(R.id.content);
        // The title is parsed as HTML, so tags in it show as formatting rather than as literal
        // text.
        textView.setText(Html.fromHtml(title));
    }

    public void show() {
        long time = System.currentTimeMillis();
        // Example: with lastShowTime 5000, a call at 5800 returns at once and a call at 6000 goes
        // on. The time is stored only after show succeeds, so a failed attempt does not block the
        // next one.
        if (time - lastShowTime < 1000) {
            return;
        }
        try {
            FragmentManager fm = activity.getFragmentManager();
            show(fm, null);
            lastShowTime = time;
        } catch (Throwable e) {
            Log.e("CancelAndOkDialog.show", e.getMessage(), e);
        }
    }

}

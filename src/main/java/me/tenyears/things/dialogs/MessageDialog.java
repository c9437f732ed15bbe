/*
 * Shows a centred message dialog, built on MenuDialog, with its own theme, a height given in dp,
 * no cancel on outside touch, and an OnDismissListener that is told when it closes. onCreateDialog
 * replaces the base version: it builds an anonymous Dialog whose dismiss reports to the listener,
 * applies the height, and runs the callback hooks as the base does. The fragment-level dismiss
 * reports on its own only while no window exists, so each close reports through one path. onKey
 * returns false, so the base menu-key handling is turned off.
 */
package me.tenyears.things.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;

import me.tenyears.things.R;
import me.tenyears.things.utils.TenYearsUtil;

public class MessageDialog extends MenuDialog {

    public interface OnDismissListener {
        void onDismiss(MessageDialog dialog);
    }

    private OnDismissListener onDismissListener;
    private float heightDp;

    @SuppressLint("ValidFragment")
    public MessageDialog(Activity activity, int contentViewId, float heightDp, DialogCallback callback,
            OnDismissListener onDismissListener) {
        super(activity, contentViewId, true, callback);
        this.heightDp = heightDp;
        this.onDismissListener = onDismissListener;
    }

    public MessageDialog() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (dialog == null) {
            dialog = new Dialog(activity, R.style.MessageDialog) {
                @Override
                public void dismiss() {
                    // Only a showing window reports: the fragment dismisses it again when its
                    // view is destroyed.
                    boolean showing = isShowing();
                    super.dismiss();
                    if (showing && onDismissListener != null) {
                        onDismissListener.onDismiss(MessageDialog.this);
                    }
                }
            };
            dialog.setCancelable(true);
            // The back key can still cancel because the dialog is cancelable, but touches outside
            // the window are ignored.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentView(contentViewId);
            WindowManager.LayoutParams wlp = dialog.getWindow().getAttributes();
            // Height comes from heightDp converted by dp2pxInt. Width is left as the theme sets
            // it.
            wlp.height = TenYearsUtil.dp2pxInt(activity, heightDp);
            if (callback != null) {
                callback.initChildren(this, dialog);
            }
        }
        if (callback != null) {
            callback.afterCreated(this, dialog);
        }
        return dialog;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Once the window is built, its own dismiss above has reported it.
        if (onDismissListener != null && dialog == null) {
            onDismissListener.onDismiss(this);
        }
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Every key returns false, so events go on to the Dialog's normal handling and the menu
        // key is not intercepted.
        return false;
    }

    public OnDismissListener getOnDismissListener() {
        return onDismissListener;
    }

    /**
     * The field is read at dismiss time, so a listener set after construction still receives the
     * report.
     */
    public void setOnDismissListener(OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

}

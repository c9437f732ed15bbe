/*
 * Base for menu-style dialog fragments whose layout comes from a content view id and whose
 * behaviour comes from an optional DialogCallback. onCreateDialog builds the Dialog once through
 * the overridable createDialog, with the theme from getThemeResId. It sets the full display width
 * and either centred or bottom-anchored gravity, applies the layout and calls initChildren.
 * afterCreated runs on every onCreateDialog, including when the cached Dialog is reused. show()
 * throttles to one success per second, dismiss swallows exceptions, and releasing the menu key is
 * passed to the activity.
 */
package me.tenyears.things.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.WindowManager;

import me.tenyears.things.R;

public class MenuDialog extends DialogFragment implements DialogInterface.OnKeyListener {
    /**
     * initChildren runs only when the cached Dialog is first built, so it suits finding views and
     * setting listeners. afterCreated runs every time the fragment asks for its Dialog, so it
     * suits per-show work such as animations.
     */
    public interface DialogCallback {
        void initChildren(DialogFragment df, Dialog dialog);

        void afterCreated(DialogFragment df, Dialog dialog);
    }

    private boolean showInCenter;
    private long lastShowTime;

    protected Activity activity;
    protected int contentViewId;
    protected DialogCallback callback;
    protected Dialog dialog;

    @SuppressLint("ValidFragment")
    public MenuDialog(Activity activity, int contentViewId, boolean showInCenter, DialogCallback callback) {
        this.activity = activity;
        this.contentViewId = contentViewId;
        this.showInCenter = showInCenter;
        this.callback = callback;
    }

    public MenuDialog() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (dialog == null) {
            dialog = createDialog();
            Point point = new Point();
            activity.getWindowManager().getDefaultDisplay().getSize(point);
            WindowManager.LayoutParams wlp = dialog.getWindow().getAttributes();
            // BOTTOM with FILL_HORIZONTAL pins the menu to the lower edge across the full width.
            // CENTER is used only when showInCenter is true.
            wlp.gravity = (showInCenter ? Gravity.CENTER : Gravity.BOTTOM | Gravity.FILL_HORIZONTAL);
            wlp.width = point.x;

            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setContentView(contentViewId);
            dialog.setOnKeyListener(this);
            if (callback != null) {
                callback.initChildren(this, dialog);
            }
        }
        if (callback != null) {
            callback.afterCreated(this, dialog);
        }
        return dialog;
    }

    protected Dialog createDialog() {
        // Subclasses override this to supply a Dialog subclass, or override getThemeResId to
        // change only the theme.
        return new Dialog(activity, getThemeResId());
    }

    protected int getThemeResId() {
        return showInCenter ? R.style.CenterMenuDialog : R.style.MenuDialog;
    }

    public void show() {
        long time = System.currentTimeMillis();
        // Calls within 1000 ms of the last successful show return without doing anything.
        if (time - lastShowTime < 1000) {
            return;
        }
        try {
            FragmentManager fm = activity.getFragmentManager();
            show(fm, null);
            lastShowTime = time;
        } catch (Throwable e) {
            Log.e("MenuDialog.show", e.getMessage(), e);
        }
    }

    public void dismiss() {
        try {
            // Any Throwable from the framework dismiss is discarded, so this method never throws
            // to its caller.
            super.dismiss();
        } catch (Throwable e) {
        }
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Only the release of a menu key press that was not cancelled is handled. Presses and
        // other keys return false and go on to normal handling.
        if ((keyCode == KeyEvent.KEYCODE_MENU) && (event.getAction() == KeyEvent.ACTION_UP)
                && !event.isCanceled()) {
            // The activity's onOptionsMenuClosed gets a null menu. This method does not dismiss
            // the dialog itself.
            activity.onOptionsMenuClosed(null);
            return true;
        }
        return false;
    }

    public DialogCallback getCallback() {
        return callback;
    }

    /**
     * Must be set before the first onCreateDialog for initChildren to run. A callback set later
     * only receives afterCreated.
     */
    public void setCallback(DialogCallback callback) {
        this.callback = callback;
    }
}

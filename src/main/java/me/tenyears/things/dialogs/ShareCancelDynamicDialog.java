/*
 * Shows a bottom menu, built on MenuDialog, in which each direct child of dialogContent closes the
 * menu when tapped. A child with a tag also opens RecordActivity for the stored project id string,
 * passing false as the flag.
 */
package me.tenyears.things.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;

import me.tenyears.things.R;
import me.tenyears.things.activity.RecordActivity;

public class ShareCancelDynamicDialog extends MenuDialog {

    private class ShareCancelCallback implements DialogCallback, View.OnClickListener {

        @Override
        public void initChildren(DialogFragment df, Dialog dialog) {
            ViewGroup vg = (ViewGroup) dialog.findViewById(R.id.dialogContent);
            int count = vg.getChildCount();
            for (int i = 0; i < count; i++) {
                View v = vg.getChildAt(i);
                v.setOnClickListener(this);
            }
        }

        @Override
        public void afterCreated(DialogFragment df, Dialog dialog) {
        }

        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag != null) {
                // Only the presence of a tag matters. Its value is never read.
                RecordActivity.startActivity(activity, projectid, false);
            }
            dismiss();
        }

    }

    private String projectid;
    /**
     * This field hides the protected activity field of MenuDialog, which holds the same value from
     * the constructor. The callback reads this one.
     */
    private Activity activity;

    @SuppressLint("ValidFragment")
    public ShareCancelDynamicDialog(Activity activity, int contentViewId, String projectid) {
        super(activity, contentViewId, false, null);
        this.setCallback(new ShareCancelCallback());
        this.projectid = projectid;
        this.activity = activity;
    }

    public ShareCancelDynamicDialog() {
    }

}

/*
 * Shows a bottom menu, built on MenuDialog, in which every direct child of the dialogContent
 * container is a choice. Tapping a child that has a tag parses the tag as an integer. It sends
 * that number with the project id, the comment id and the current user's id as an ExposeAction
 * request, queued through TenYearsUtil.addRequest. A child without a tag only closes the menu.
 */
package me.tenyears.things.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.toolbox.StringRequest;

import me.tenyears.things.R;
import me.tenyears.things.ThingsApplication;
import me.tenyears.things.actions.ExposeAction;
import me.tenyears.things.utils.TenYearsUtil;

public class ExposeMenuDialog extends MenuDialog {

    private class ExposeCallback implements DialogCallback, View.OnClickListener {

        @Override
        public void initChildren(DialogFragment df, Dialog dialog) {
            ViewGroup vg = (ViewGroup) dialog.findViewById(R.id.dialogContent);
            // Only direct children get the listener. Views nested inside a child are not wired.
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
                int userid = ThingsApplication.getInstance().getCurrentUser().getId();
                ExposeAction action = new ExposeAction(activity);
                // The tag must parse as a decimal int, so a tag of "3" sends 3. A non-numeric tag
                // throws NumberFormatException here, before dismiss is reached.
                StringRequest request = action.execute(projectId, commentId, userid, Integer.parseInt(tag.toString()));
                TenYearsUtil.addRequest(activity, request);
            }
            // Runs for tagged and untagged taps alike, so every tap closes the menu.
            dismiss();
        }

    }

    private int projectId;
    private int commentId;

    @SuppressLint("ValidFragment")
    public ExposeMenuDialog(Activity activity, int contentViewId, int projectId, int commentId) {
        super(activity, contentViewId, false, null);
        this.setCallback(new ExposeCallback());
        this.projectId = projectId;
        this.commentId = commentId;
    }

    public ExposeMenuDialog() {
    }

}

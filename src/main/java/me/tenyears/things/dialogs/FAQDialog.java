/*
 * Shows a centred, full-width dialog with a plain-text title and up to four HTML text blocks
 * placed into question and answer views. The title and list come from the constructor or, in a
 * rebuilt copy, from the fragment arguments, where the constructor stored a copy of the list. The
 * Dialog is built on the first onCreateDialog and cached, and its close button dismisses it.
 * show() allows at most one successful show per second and logs failures instead of throwing.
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

import java.util.ArrayList;
import java.util.List;

import me.tenyears.things.R;

public class FAQDialog extends DialogFragment {

    private Activity activity;
    private String title;
    private List<String> textList;
    private long lastShowTime;
    private Dialog dialog;

    @SuppressLint("ValidFragment")
    public FAQDialog(Activity activity, String title, List<String> textList) {
        this.activity = activity;
        this.title = title;
        this.textList = textList;
        // Kept in the arguments too, for the copy the system rebuilds after a rotation.
        Bundle args = new Bundle();
        args.putString("title", title);
        // The list is copied into an ArrayList because putStringArrayList takes only that type. A
        // null textList throws at this point.
        args.putStringArrayList("textList", new ArrayList<>(textList));
        setArguments(args);
    }

    public FAQDialog() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A copy the system rebuilt through the no-argument constructor takes its activity and
        // texts from the fragment.
        if (activity == null) {
            activity = getActivity();
            title = getArguments().getString("title");
            textList = getArguments().getStringArrayList("textList");
        }
        if (dialog == null) {
            dialog = new Dialog(activity, R.style.CommonDialog);
            Point point = new Point();
            activity.getWindowManager().getDefaultDisplay().getSize(point);
            WindowManager.LayoutParams wlp = dialog.getWindow().getAttributes();
            wlp.gravity = Gravity.CENTER;
            // The width is the display width in pixels. Height comes from the layout and theme.
            wlp.width = point.x;

            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setContentView(R.layout.faq_dialog_view);
            fillTexts();
            dialog.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        return dialog;
    }

    private void fillTexts() {
        TextView textView = (TextView) dialog.findViewById(R.id.tvTitle);
        // The title is set as plain text, unlike the entries below, which go through
        // Html.fromHtml.
        textView.setText(title);

        // Entries map by position: the first goes to tvQ, the second to tvA, the third to tvQQ and
        // the fourth to tvAA.
        int[] viewIds = new int[] { R.id.tvQ, R.id.tvA, R.id.tvQQ, R.id.tvAA };
        int len = viewIds.length;
        int i = 0;
        for (String text : textList) {
            // Example: five entries fill all four views and the loop breaks at the fifth. Two
            // entries fill tvQ and tvA and leave tvQQ and tvAA as the layout defines them.
            if (i < len) {
                textView = (TextView) dialog.findViewById(viewIds[i]);
                textView.setText(Html.fromHtml(text));
            } else {
                break;
            }
            ++i;
        }
    }

    public void show() {
        long time = System.currentTimeMillis();
        // The same one-second throttle as the other dialogs. lastShowTime changes only after show
        // returns normally.
        if (time - lastShowTime < 1000) {
            return;
        }
        try {
            FragmentManager fm = activity.getFragmentManager();
            show(fm, null);
            lastShowTime = time;
        } catch (Throwable e) {
            Log.e("FAQDialog.show", e.getMessage(), e);
        }
    }

}

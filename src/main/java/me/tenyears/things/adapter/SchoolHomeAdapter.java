/*
 * Binds a list of things to swipeable list rows, where non-null entries become item rows and null
 * entries become title rows with a FAQ button. While an item row is dragged, reveal listeners
 * record in the shared actionType field whether the drag passed 75% of the left or right reveal
 * view. On release, that row's HandReleaseCallback reads the field and either completes the thing
 * through CompleteAction or opens the expose menu. A completion made while the stored FirstFinish
 * flag is true and the current user's project set is empty first goes through a confirmation
 * dialog, and dismissing that dialog clears the flag. Server success is passed to
 * OnThingCompleteListener, and failure redraws the rows.
 */
package me.tenyears.things.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.StringRequest;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import me.tenyears.things.R;
import me.tenyears.things.ThingsApplication;
import me.tenyears.things.actions.AbstractAction;
import me.tenyears.things.actions.CompleteAction;
import me.tenyears.things.beans.Thing;
import me.tenyears.things.beans.ThingResult;
import me.tenyears.things.beans.User;
import me.tenyears.things.beans.responses.BaseResponse;
import me.tenyears.things.dialogs.ExposeMenuDialog;
import me.tenyears.things.dialogs.FAQDialog;
import me.tenyears.things.dialogs.MenuDialog;
import me.tenyears.things.dialogs.MessageDialog;
import me.tenyears.things.utils.CompatibilityUtil;
import me.tenyears.things.utils.ResourceUtil;
import me.tenyears.things.utils.TenYearsUtil;
import me.tenyears.things.views.AutoCloseSwipeListener;

/**
 * BaseSwipeAdapter builds a row in generateView only when no recycled view is available and binds
 * it in fillValues on every display, so anything tied to a position must be set in fillValues.
 */
public class SchoolHomeAdapter extends BaseSwipeAdapter {
    private Context context;
    private List<Thing> displayedThings;
    /**
     * One value shared by all rows. Reveal listeners write it while a row is dragged and
     * onHandRelease reads it; null means the release triggers nothing.
     */
    private ActionType actionType;
    /**
     * Only when true is the left reveal view attached as a drag edge, so only then can a thing be
     * completed by swiping.
     */
    private boolean isMySelf;

    private OnThingCompleteListener onThingCompleteListener;

    private SharedPreferences preferences;
    /**
     * Cached from preferences in onHandRelease so that onDismiss knows whether the flag still has
     * to be written as false.
     */
    private boolean firstFinish;

    /**
     * Both patterns are filled by MessageFormat with the formatted count as the only argument, and
     * the result is rendered through Html.fromHtml.
     */
    private final String thingStatsFormat;
    private final String thingStatsFormatFinished;

    /**
     * Called only after the server accepts a completion, with the bound thing and the completion
     * flag from the response.
     */
    public interface OnThingCompleteListener {
        void onThingComplete(Thing thing, boolean isComplete);
    }

    public SchoolHomeAdapter(Context context, List<Thing> displayedThings,
                             OnThingCompleteListener onThingCompleteListener,
                             boolean isMySelf) {
        this.context = context;
        this.isMySelf = isMySelf;
        this.displayedThings = displayedThings;
        this.onThingCompleteListener = onThingCompleteListener;
        thingStatsFormat = ResourceUtil.getString(context, R.string.thing_stats_format);
        thingStatsFormatFinished = ResourceUtil.getString(context,
                R.string.thing_stats_format_finished);

        // Private preferences file that holds the FirstFinish flag read and written by
        // HandReleaseCallback.
        preferences = context.getSharedPreferences("ThingPerference",
                Context.MODE_PRIVATE);
    }


    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Item and title layouts give their SwipeLayout different ids, so the id is chosen by view
        // type.
        return getItemViewType(position) == 0 ? R.id.swipe : R.id.otherTitleSwipe;
    }

    @SuppressLint("InflateParams")
    @Override
    public View generateView(final int position, ViewGroup parent) {
        View v;
        // View type 0 is an item row built from a non-null thing; anything else is a title row.
        if (getItemViewType(position) == 0) {
            v = LayoutInflater.from(context).inflate(R.layout.school_home_item, null);
            final ViewHolder viewHolder = new ViewHolder();
            viewHolder.swipeView = (SwipeLayout) v.findViewById(getSwipeLayoutResourceId(position));
            // Without the left drag edge, the left reveal listener never fires, so actionType can
            // never become Complete for this list.
            if (isMySelf) {
                viewHolder.swipeView.addDrag(SwipeLayout.DragEdge.Left, v.findViewById(R.id.leftView));
            }
            viewHolder.swipeView.addDrag(SwipeLayout.DragEdge.Right, v.findViewById(R.id.rightView));
            viewHolder.itemContentView = (ViewGroup) v.findViewById(R.id.itemContentView);
            viewHolder.txtContent = (TextView) v.findViewById(R.id.txtContent);
            viewHolder.txtIndex = (TextView) v.findViewById(R.id.txtIndex);
            viewHolder.txtStats = (TextView) v.findViewById(R.id.txtStats);
            viewHolder.imgCompleted = (ImageView) v.findViewById(R.id.imgCompleted);
            viewHolder.imgLeft = (ImageView) v.findViewById(R.id.imgLeft);
            viewHolder.imgRight = (ImageView) v.findViewById(R.id.imgRight);
            viewHolder.topSep = v.findViewById(R.id.topSep);

            // Added once per inflated view, unlike the per-position listeners that resetListeners
            // swaps on every bind.
            viewHolder.swipeView.addSwipeListener(new AutoCloseSwipeListener(true, true, true, true));
            viewHolder.swipeView.setOnLongClickListener(AutoCloseSwipeListener.NO_DEFAULT_LONG_CLICK);
            // The holder rides on the view's tag so that fillValues can reach the child views
            // without looking them up again.
            v.setTag(viewHolder);

        } else {
            // Title rows are fully set up here because fillValues skips them.
            v = LayoutInflater.from(context).inflate(R.layout.school_home_other_title, null);
            v.findViewById(R.id.showFaqBtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showFAQ();
                }
            });
            SwipeLayout swipeView = (SwipeLayout) v.findViewById(
                    getSwipeLayoutResourceId(position));
            TextView txtTitle = (TextView) v.findViewById(R.id.txtTitle);
            Drawable drawable = ResourceUtil.getDrawable(context, R.drawable.homepage_iocn_up);
            int size = TenYearsUtil.dp2pxInt(context, 32);
            // setCompoundDrawables draws using the bounds already set, so the icon is sized to a
            // 32dp square first.
            drawable.setBounds(0, 0, size, size);
            // Title rows cannot be swiped in either direction; they only respond to the FAQ
            // button.
            swipeView.setLeftSwipeEnabled(false);
            swipeView.setRightSwipeEnabled(false);
            swipeView.setOnLongClickListener(AutoCloseSwipeListener.NO_DEFAULT_LONG_CLICK);
            txtTitle.setCompoundDrawables(drawable, null, null, null);
        }


        return v;
    }

    @Override
    public void fillValues(final int position, final View v) {
        // Only item rows carry per-thing data to bind.
        if (getItemViewType(position) == 0) {
            Thing thing = displayedThings.get(position);
            final ViewHolder viewHolder = (ViewHolder) v.getTag();
            resetColors(viewHolder, thing.isComplete());
            // A completed thing cannot be dragged left again, so it cannot be completed twice from
            // this row.
            viewHolder.swipeView.setLeftSwipeEnabled(!thing.isComplete());
            // The number is position + 1 over the whole list, so a title entry also counts: with a
            // title at position 2, the item at position 3 shows 4.
            viewHolder.txtIndex.setText(String.valueOf(position + 1));
            String contentString = thing.getProjectname();
            viewHolder.txtContent.setText(contentString);
            String statsString = TenYearsUtil.formatStatsNum(thing.getCount());
            if (thing.isComplete()) {
                viewHolder.txtStats.setText(Html.fromHtml(
                        MessageFormat.format(thingStatsFormatFinished, statsString)));
            } else {
                viewHolder.txtStats.setText(Html.fromHtml(
                        MessageFormat.format(thingStatsFormat, statsString)));
            }
            // Layout state such as rules, size and translation persists on recycled views, so it
            // is reapplied for both states on every bind.
            resetItemLeft(thing.isComplete(), viewHolder);
            resetListeners(viewHolder, position);
        }
    }

    /**
     * Also called during a left drag to preview the completed look before the release.
     */
    private void resetColors(ViewHolder viewHolder, boolean complete) {
        int color = ResourceUtil.getColor(context, R.color.white);
        if (complete) {
            viewHolder.itemContentView.setBackgroundResource(R.drawable.finished_thing_bg);
            viewHolder.txtContent.setTextColor(color);
            viewHolder.txtStats.setTextColor(color);
            viewHolder.txtIndex.setTextColor(color);
            viewHolder.topSep.setVisibility(View.INVISIBLE);
        } else {
            // Incomplete rows use a white background, while completed rows use white text on the
            // finished background.
            viewHolder.itemContentView.setBackgroundColor(color);
            viewHolder.txtContent.setTextColor(ResourceUtil.getColor(context, R.color.black));
            viewHolder.txtStats.setTextColor(ResourceUtil.getColor(context, R.color.all_9));
            viewHolder.txtIndex.setTextColor(ResourceUtil.getColor(context, R.color.main_green));
            viewHolder.topSep.setVisibility(View.VISIBLE);
        }
    }

    private void resetListeners(final ViewHolder viewHolder, final int position) {
        // Recycled views would otherwise keep the callback of an earlier position, and one release
        // would act on several things.
        viewHolder.swipeView.removeSwipeListener(viewHolder.handReleaseCallback);

        // Reveal listeners capture position as well, so older ones are cleared before new ones are
        // added.
        viewHolder.swipeView.removeAllRevealListeners(R.id.leftView);
        viewHolder.swipeView.removeAllRevealListeners(R.id.rightView);
        viewHolder.swipeView.addSwipeListener(viewHolder.handReleaseCallback = new HandReleaseCallback(position));
        viewHolder.swipeView.addRevealListener(R.id.leftView, new SwipeLayout.OnRevealListener() {
            @Override
            public void onReveal(View child, SwipeLayout.DragEdge edge, float fraction,
                                 int distance) {
                if (edge == SwipeLayout.DragEdge.Left) {
                    Thing thing = displayedThings.get(position);
                    // The threshold picks the action: a fraction of 0.8 sets Complete, while 0.5
                    // clears it, so a release below 75% does nothing.
                    actionType = fraction > 0.75f ? ActionType.Complete : null;
                    // Shows completed colors once the drag passes the threshold, or when the thing
                    // is already complete.
                    boolean complete = actionType != null || thing.isComplete();
                    resetColors(viewHolder, complete);
                    // Keeps the left icon in the middle of the revealed area as the row is pulled
                    // further.
                    resetSwipeChildX(viewHolder.imgLeft, distance, true);
                }
            }
        });
        viewHolder.swipeView.addRevealListener(R.id.rightView, new SwipeLayout.OnRevealListener() {
            @Override
            public void onReveal(View child, SwipeLayout.DragEdge edge, float fraction,
                                 int distance) {
                if (edge == SwipeLayout.DragEdge.Right) {
                    // Same 75% rule for the right edge, selecting the expose menu.
                    actionType = fraction > 0.75f ? ActionType.Expose : null;
                    resetSwipeChildX(viewHolder.imgRight, distance, false);
                }
            }
        });
    }

    /**
     * Once the drag passes the child's width, the child is shifted by half the excess. For
     * example, width 40 and distance -100 give an excess of 60, so the translation is -30 with
     * minus set, which keeps the child centred in the gap.
     */
    private void resetSwipeChildX(View childView, int distance, boolean minus) {
        int width = childView.getWidth();
        int absDist = Math.abs(distance);
        if (absDist > width) {
            int dist = absDist - width;
            childView.setTranslationX((minus ? -1 : 1) * (dist / 2));
        } else {
            childView.setTranslationX(0);
        }
    }

    @SuppressLint("RtlHardcoded")
    private void resetItemLeft(boolean completed, ViewHolder viewHolder) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.txtIndex.getLayoutParams();
        if (completed) {
            int anchor = viewHolder.imgCompleted.getId();
            viewHolder.imgCompleted.setVisibility(View.VISIBLE);
            // These rules persist in the shared layout params, which is why the other branch
            // removes them explicitly.
            layoutParams.addRule(RelativeLayout.ABOVE, anchor);
            layoutParams.addRule(RelativeLayout.RIGHT_OF, anchor);

            viewHolder.txtIndex.setGravity(Gravity.LEFT | Gravity.BOTTOM);
            viewHolder.txtIndex.setTextSize(10f);
            viewHolder.txtIndex.setTranslationX(-TenYearsUtil.dp2pxInt(context, 9));
            viewHolder.txtIndex.setTranslationY(TenYearsUtil.dp2pxInt(context, 13));
        } else {
            viewHolder.imgCompleted.setVisibility(View.GONE);

            // Removes the two rules added in the completed branch so the index is no longer
            // anchored to the hidden badge.
            CompatibilityUtil.removeRelativeLayoutRule(layoutParams, RelativeLayout.ABOVE);
            CompatibilityUtil.removeRelativeLayoutRule(layoutParams, RelativeLayout.RIGHT_OF);

            viewHolder.txtIndex.setGravity(Gravity.CENTER);
            viewHolder.txtIndex.setTextSize(25f);
            viewHolder.txtIndex.setTranslationX(0);
            viewHolder.txtIndex.setTranslationY(0);
        }
    }


    @Override
    public int getCount() {
        return displayedThings.size();
    }

    @Override
    public Object getItem(int position) {
        return displayedThings.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids change whenever entries are inserted or removed.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry marks a title row, and getItem returns null for it.
        return displayedThings.get(position) != null ? 0 : 1;
    }

    /**
     * Keeps the current HandReleaseCallback so that the next bind can remove it before adding its
     * replacement.
     */
    private static class ViewHolder {
        private SwipeLayout swipeView;
        private ViewGroup itemContentView;
        private TextView txtIndex;
        private TextView txtContent;
        private TextView txtStats;
        private ImageView imgCompleted;
        private View topSep;
        private ImageView imgLeft;
        private ImageView imgRight;
        private HandReleaseCallback handReleaseCallback;
    }

    private enum ActionType {
        Complete, Expose
    }

    /**
     * One instance is created per bind and fixed to that position. It handles the drag release,
     * the CompleteAction result, and the confirm dialog's dismissal.
     */
    private class HandReleaseCallback implements SwipeLayout.SwipeListener,
            AbstractAction.OnSuccessListener<ThingResult>,
            AbstractAction.OnFailListener<ThingResult>,
            MessageDialog.OnDismissListener {

        private MessageDialog confirmDialog;
        private int position;

        private HandReleaseCallback(int position) {
            this.position = position;
        }

        @Override
        public void onStartOpen(SwipeLayout layout) {


        }

        @Override
        public void onOpen(SwipeLayout layout) {

        }

        @Override
        public void onStartClose(SwipeLayout layout) {

        }

        @Override
        public void onClose(SwipeLayout layout) {

        }

        @Override
        public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {

        }

        /**
         * Acts on whichever action the reveal listeners last stored in the shared field.
         */
        @Override
        public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {
            if (actionType == ActionType.Complete) {
                firstFinish = preferences.getBoolean("FirstFinish", true);
                // The confirmation appears only while the stored flag is still true (its default
                // when missing) and the current user's project set is empty; otherwise the thing
                // is completed at once.
                if (firstFinish
                        && ThingsApplication.getInstance().getCurrentUser().getProjectSet().size() == 0) {
                    // This callback is passed as the dismiss listener, so closing the dialog in
                    // any way records the flag. Completion itself waits for the OK button.
                    confirmDialog = new MessageDialog((Activity) context,
                            R.layout.confirm_dialog,
                            147,
                            new ConfirmDialogCallback(this), this);
                    confirmDialog.show();
                } else {
                    complete();
                }
            } else if (actionType == ActionType.Expose) {
                expose();
            }
        }

        private void complete() {
            User user = ThingsApplication.getInstance().getCurrentUser();
            Thing thing = displayedThings.get(position);
            CompleteAction action = new CompleteAction((Activity) context, this, this);
            StringRequest request;
            // When isFristDo is true, an extra "1" argument is sent with the school, thing and
            // user ids.
            if (user.isFristDo()) {
                request = action.execute(user.getSchoolid(), thing.getId(), user.getId(), "1");
            } else {
                request = action.execute(user.getSchoolid(), thing.getId(), user.getId());
            }
            // The request is only built by the action and must be queued here to be sent.
            TenYearsUtil.addRequest(context, request);
        }

        private void expose() {
            Thing thing = displayedThings.get(position);
            int thingId = thing.getId();
            // Opens the expose menu for the dragged thing's id, passing 0 as the final argument.
            ExposeMenuDialog exposeMenuDialog = new ExposeMenuDialog((Activity) context,
                    R.layout.expose_thing_menu, thingId, 0);
            exposeMenuDialog.show();
        }

        private void dismissConfirmDialog() {
            // The null check and reset make repeated calls harmless.
            if (confirmDialog != null) {
                confirmDialog.dismiss();
                confirmDialog = null;
            }
        }

        @Override
        public void onFail(AbstractAction<ThingResult> abstractAction, int errorCode) {
            // Rebinding redraws every row from the stored completion state, which drops the
            // completed-look preview left by the drag.
            notifyDataSetChanged();
        }

        @Override
        public void onSuccess(AbstractAction<ThingResult> abstractAction,
                              BaseResponse<ThingResult> response) {

            if (onThingCompleteListener != null) {
                // Uses the position captured at bind time and the server's completion flag, not
                // the local one.
                onThingCompleteListener.onThingComplete(displayedThings.get(position),
                        response.getData().isComplete());
            }
        }

        @Override
        public void onDismiss(MessageDialog messageDialog) {
            // Writes false only when the flag was true on release, so later releases skip the
            // dialog branch.
            if (firstFinish) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("FirstFinish", false);
                editor.apply();
            }
        }
    }

    /**
     * Sets up the confirm dialog's text and buttons and routes both buttons back to the owning
     * HandReleaseCallback.
     */
    private class ConfirmDialogCallback implements MenuDialog.DialogCallback, View.OnClickListener {
        private HandReleaseCallback handReleaseCallback;

        public ConfirmDialogCallback(HandReleaseCallback handReleaseCallback) {
            this.handReleaseCallback = handReleaseCallback;
        }

        @Override
        public void initChildren(DialogFragment dlg, Dialog dialog) {
            TextView content = (TextView) dialog.findViewById(R.id.content);
            Button btnOk = (Button) dialog.findViewById(R.id.btnOk);
            Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);

            int padding = TenYearsUtil.dp2pxInt(context, 18);
            TextView header = (TextView) dialog.findViewById(R.id.header);
            header.setVisibility(View.GONE);
            content.setGravity(Gravity.CENTER);
            content.setPadding(padding, TenYearsUtil.dp2pxInt(context, 3), padding, 0);
            content.setTextColor(ResourceUtil.getColor(context, R.color.black));
            content.setText(R.string.first_finish_confirm);
            content.setLineSpacing(TenYearsUtil.dp2pxInt(context, 5), 1.0f);

            btnOk.setText(ResourceUtil.getString(context, R.string.determinate_done));
            btnCancel.setTextColor(ResourceUtil.getColor(context, R.color.all_a));
            btnCancel.setText(ResourceUtil.getString(context, R.string.mistaken_click));

            btnOk.setOnClickListener(this);
            btnCancel.setOnClickListener(this);
        }

        @Override
        public void afterCreated(DialogFragment dlg, Dialog dialog) {

        }

        @Override
        public void onClick(View v) {
            // Only OK starts the completion. Any other click just closes the dialog.
            switch (v.getId()) {
                case R.id.btnOk:
                    handReleaseCallback.complete();
                    break;
            }

            // Runs for every button, so the dialog always closes after a click.
            handReleaseCallback.dismissConfirmDialog();
        }
    }

    /**
     * Collects four strings in a fixed order, along with a title, for the FAQ dialog opened from a
     * title row's button.
     */
    private void showFAQ() {
        List<String> textList = new ArrayList<>();
        textList.add(ResourceUtil.getString(context, R.string.faq_school_home_q));
        textList.add(ResourceUtil.getString(context, R.string.faq_school_home_a));
        textList.add(ResourceUtil.getString(context, R.string.faq_school_home_qq));
        textList.add(ResourceUtil.getString(context, R.string.faq_school_home_aa));
        FAQDialog faqDialog = new FAQDialog((Activity) context,
                ResourceUtil.getString(context, R.string.faq_school_home_title), textList);
        faqDialog.show();
    }
}

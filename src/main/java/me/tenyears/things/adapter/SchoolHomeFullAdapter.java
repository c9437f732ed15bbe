/*
 * Binds a list of Thing entries to swipeable list rows, where a null entry becomes a header row
 * with a FAQ button and no swiping, and any other entry becomes a thing row. generateView inflates
 * a row once and keeps its views in a ViewHolder tag; fillValues then rebinds text, colors, the
 * left-edge layout and every listener on each bind. While the finger drags, the reveal listeners
 * set the adapter-wide actionType: a left drag past 0.75 of the reveal arms Complete, and a right
 * drag past 0.75 on a completed or want-do row arms Expose. On release, HandReleaseCallback reads
 * actionType and either sends a complete request, sometimes after a first-time confirm dialog, or
 * opens the expose menu. A successful completion is reported through OnThingCompleteListener, and
 * a failed one redraws the list.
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
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import me.tenyears.things.beans.ThingsAction;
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
import me.tenyears.things.views.RoundImageView;

public class SchoolHomeFullAdapter extends BaseSwipeAdapter {


    /**
     * The action armed by the current drag, read when the finger lifts; a null actionType means a
     * release does nothing.
     */
    private static enum ActionType {
        Complete, Expose
    }

    /**
     * Called after a complete request succeeds, with the thing at the row's position and the
     * complete flag taken from the response data.
     */
    public static interface OnThingCompleteListener {
        void onThingComplete(Thing thing, boolean complete);
    }

    /**
     * Called with the row position when the right-side want-do icon is tapped.
     */
    public static interface OnThingWanDoListener {
        void OnThingWanDo(int position);
    }

    private Context context;
    /**
     * The caller's list is kept by reference, so its changes appear only after
     * notifyDataSetChanged; a null entry makes that position a header row.
     */
    private List<Thing> displayedThings;
    /**
     * Both are MessageFormat patterns filled with the formatted count, and the result is parsed as
     * HTML; the second one is used for completed or want-do things.
     */
    private final String thingStatsFormat;
    private final String thingStatsFormatFinished;
    /**
     * Holds the "FirstFinish" flag that decides whether the first-completion confirm dialog is
     * shown.
     */
    private SharedPreferences preferences;
    /**
     * Shared by all rows: whichever reveal listener ran last sets it, and the HandReleaseCallback
     * of the released row reads it.
     */
    private ActionType actionType;
    /**
     * The "FirstFinish" value read at the last Complete release; onDismiss checks it to decide
     * whether to write false back.
     */
    private boolean firstFinish;
    private OnThingCompleteListener onThingCompleteListener;
    private OnThingWanDoListener onThingWanDoListener;

    public SchoolHomeFullAdapter(Context context,
                                 List<Thing> displayedThings,
                                 OnThingCompleteListener onThingCompleteListener,
                                 OnThingWanDoListener onThingWanDoListener) {
        this.context = context;
        this.displayedThings = displayedThings;
        this.onThingCompleteListener = onThingCompleteListener;
        this.onThingWanDoListener = onThingWanDoListener;
        this.thingStatsFormat = ResourceUtil.getString(context, R.string.thing_stats_format);
        this.thingStatsFormatFinished = ResourceUtil.getString(context, R.string.thing_stats_format_finished);
        this.preferences = context.getSharedPreferences("ThingPerference", context.MODE_PRIVATE);
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Each view type has its own SwipeLayout id: thing rows use R.id.swipe, header rows use
        // R.id.otherTitleSwipe.
        return getItemViewType(position) == 0 ? R.id.swipe : R.id.otherTitleSwipe;
    }

    /**
     * Inflates a fresh row for the position's view type; only thing rows get a ViewHolder, so
     * fillValues can bind them without repeated lookups.
     */
    @SuppressLint("InflateParams")
    @Override
    public View generateView(final int position, ViewGroup parent) {
        View v;
        if (getItemViewType(position) == 0) {
            v = LayoutInflater.from(context).inflate(R.layout.school_home_full_item, null);
            ViewHolder holder = new ViewHolder();
            holder.swipeView = (SwipeLayout) v.findViewById(getSwipeLayoutResourceId(position));
            // leftView is revealed by dragging from the left edge and rightView by dragging from
            // the right edge; the reveal listeners in resetListeners are keyed to these same ids.
            holder.swipeView.addDrag(SwipeLayout.DragEdge.Left, v.findViewById(R.id.leftView));
            holder.swipeView.addDrag(SwipeLayout.DragEdge.Right, v.findViewById(R.id.rightView));
            holder.itemContentView = (ViewGroup) v.findViewById(R.id.itemContentView);
            holder.txtContent = (TextView) v.findViewById(R.id.txtContent);
            holder.rightView = (RelativeLayout) v.findViewById(R.id.rightView);
            holder.txtIndex = (TextView) v.findViewById(R.id.txtIndex);
            holder.txtStats = (TextView) v.findViewById(R.id.txtStats);

            holder.imgCompleted = (ImageView) v.findViewById(R.id.imgCompleted);
            holder.imgWantDo = (ImageView) v.findViewById(R.id.imgWantDo);
            holder.imgLeft = (ImageView) v.findViewById(R.id.imgLeft);
            holder.imgRightWantDo = (ImageView) v.findViewById(R.id.imgRightWantDo);
            holder.imgRightExpose = (ImageView) v.findViewById(R.id.imgRightExpose);
            holder.topSep = v.findViewById(R.id.topSep);
            // action 内容
            holder.actionImage = (RoundImageView) v.findViewById(R.id.actionImage);
            // action 的文字内容
            holder.actionContentTv = (TextView) v.findViewById(R.id.actionContentTv);
            // action 用户名
            holder.actionNameTv = (TextView) v.findViewById(R.id.actionNameTv);
            // 整个 action 布局
            holder.tingsActionLayout = (LinearLayout) v.findViewById(R.id.tingsActionLayout);

            // autoClose is registered once per row here; fillValues changes its flags on each
            // bind, while handReleaseCallback is replaced on each bind instead.
            holder.swipeView.setOnLongClickListener(AutoCloseSwipeListener.NO_DEFAULT_LONG_CLICK);
            holder.swipeView.addSwipeListener(holder.autoClose);

            v.setTag(holder);
        } else {
            // Header rows get no tag and fillValues skips view type 1, so everything they need is
            // set up here.
            v = LayoutInflater.from(context).inflate(R.layout.school_home_other_title, null);
            v.findViewById(R.id.showFaqBtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showFAQ();
                }
            });
            SwipeLayout swipeView = (SwipeLayout) v.findViewById(getSwipeLayoutResourceId(position));
            TextView txtTitle = (TextView) v.findViewById(R.id.txtTitle);
            Drawable drawable = ResourceUtil.getDrawable(context, R.drawable.homepage_iocn_up);
            // setCompoundDrawables uses the drawable's bounds as given, so a 32dp square is set
            // explicitly, or the icon would not be drawn at a usable size.
            int size = TenYearsUtil.dp2pxInt(context, 32);
            drawable.setBounds(0, 0, size, size);
            // Both swipe directions are turned off, so the header row cannot be dragged to arm an
            // action.
            swipeView.setLeftSwipeEnabled(false);
            swipeView.setRightSwipeEnabled(false);
            swipeView.setOnLongClickListener(AutoCloseSwipeListener.NO_DEFAULT_LONG_CLICK);
            txtTitle.setCompoundDrawables(drawable, null, null, null);
        }

        return v;
    }

    @Override
    public void fillValues(final int position, View convertView) {
        if (getItemViewType(position) == 0) {
            Thing thing = displayedThings.get(position);
            final ViewHolder holder = (ViewHolder) convertView.getTag();
            // Click listeners are replaced on every bind so the captured position matches the row
            // the recycled view now shows.
            holder.imgRightWantDo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.i("=======", "----imgRightWantDo-----" + position);
                    holder.swipeView.close();
                    onThingWanDoListener.OnThingWanDo(position);
                }
            });
            holder.imgRightExpose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    holder.swipeView.close();
                    expose(position);
                }
            });
            resetColors(holder, thing.isComplete());
            holder.actionImage.setRadius(0);
            holder.actionImage.setCircle(true);
            // A completed thing cannot be dragged from the left, so Complete cannot be armed for
            // it again.
            holder.swipeView.setLeftSwipeEnabled(!thing.isComplete());
            holder.txtIndex.setText(String.valueOf(thing.getIndex()));
            holder.txtContent.setText(thing.getProjectname());
            String count = TenYearsUtil.formatStatsNum(thing.getCount());
            // A thing that is neither complete nor want-do shows both right-hand icons in a 160dp
            // panel; otherwise the want-do icon is hidden and the panel shrinks to 80dp, leaving
            // only expose.
            if (!thing.isComplete() && !thing.getIsWantDo()) {
                holder.txtStats.setText(Html.fromHtml(MessageFormat.format(thingStatsFormat, count)));
                holder.imgRightWantDo.setVisibility(View.VISIBLE);
                holder.rightView.getLayoutParams().width = TenYearsUtil.dp2pxInt(context, 160);
                // The two autoClose configurations differ only in the second flag; what each flag
                // does is defined by AutoCloseSwipeListener.
                holder.autoClose.setAutoClose(true, false, true, true);
            } else {
                holder.txtStats.setText(Html.fromHtml(MessageFormat.format(thingStatsFormatFinished, count)));
                holder.imgRightWantDo.setVisibility(View.GONE);
                holder.rightView.getLayoutParams().width = TenYearsUtil.dp2pxInt(context, 80);
                holder.autoClose.setAutoClose(true, true, true, true);
            }
            // The action strip is shown only when an action with a non-empty username exists, and
            // the avatar is loaded with user_default passed for both fallback drawables.
            if(thing.getAction() != null && !TextUtils.isEmpty(thing.getAction().getUsername())){
                holder.tingsActionLayout.setVisibility(View.VISIBLE);
                ResourceUtil.loadImage(holder.actionImage, thing.getAction().getUserlogo(),
                        R.drawable.user_default, R.drawable.user_default, true);
            }else{
                holder.tingsActionLayout.setVisibility(View.GONE);
            }
            // These run after resetColors, and switchTextViewUi sets the action text colors again
            // with the same values resetColors used.
            resetItemLeft(thing.isComplete(), holder, thing);
            resetListeners(holder, position, thing.isComplete());
            switchTextViewUi(thing.getAction(), holder, thing.isComplete());
        }
    }

    /**
     * Paints the row in its completed style (finished background, white text, hidden top
     * separator) or its normal style; it runs on every bind and on every frame of a left reveal,
     * so the row previews the completed look while being dragged.
     */
    private void resetColors(ViewHolder holder, boolean hasCompleteBg) {
        int white = ResourceUtil.getColor(context, R.color.white);
        if (hasCompleteBg) {
            holder.itemContentView.setBackgroundResource(R.drawable.finished_thing_bg);
            holder.txtContent.setTextColor(white);
            holder.txtStats.setTextColor(white);
            holder.txtIndex.setTextColor(white);
            holder.topSep.setVisibility(View.INVISIBLE);
            holder.actionNameTv.setTextColor(ResourceUtil.getColor(context,R.color.white));
            holder.actionContentTv.setTextColor(ResourceUtil.getColor(context,R.color.white));
        } else {
            holder.itemContentView.setBackgroundColor(white);
            holder.txtContent.setTextColor(ResourceUtil.getColor(context, R.color.black));
            holder.txtStats.setTextColor(ResourceUtil.getColor(context, R.color.all_9));
            holder.txtIndex.setTextColor(ResourceUtil.getColor(context, R.color.main_green));
            holder.topSep.setVisibility(View.VISIBLE);
            holder.actionNameTv.setTextColor(ResourceUtil.getColor(context,R.color.main_green));
            holder.actionContentTv.setTextColor(ResourceUtil.getColor(context,R.color.all_b));
        }
    }



    /**
     * Recycled rows would keep the listeners of a previous position, so the old release callback
     * and every reveal listener on both sides are removed before new ones bound to this position
     * are added.
     */
    private void resetListeners(final ViewHolder holder, final int position, final boolean isCompleted) {
        // clear HandReleaseCallback
        holder.swipeView.removeSwipeListener(holder.handReleaseCallback);

        // 清空左右两侧的显示监听
        holder.swipeView.removeAllRevealListeners(R.id.leftView);
        holder.swipeView.removeAllRevealListeners(R.id.rightView);

        // The new callback is stored in the holder during the call, so the next bind can find it
        // and remove it.
        holder.swipeView.addSwipeListener(holder.handReleaseCallback = new HandReleaseCallback(position));
        // 添加左滑监听器以更改条目背景颜色并移动图标
        holder.swipeView.addRevealListener(R.id.leftView, new SwipeLayout.OnRevealListener() {
            @Override
            public void onReveal(View child, SwipeLayout.DragEdge edge, float fraction, int distance) {
                if (edge == SwipeLayout.DragEdge.Left) {
                    Thing item = displayedThings.get(position);
                    boolean completeBackground = false;
                    // For example, a fraction of 0.8 arms Complete and paints the completed style;
                    // at 0.5 actionType is cleared and the style stays normal unless the item is
                    // already complete.
                    if (fraction > 0.75f) {
                        completeBackground = true;
                        actionType = ActionType.Complete;
                    } else {
                        actionType = null;
                    }
                    if (actionType != null || item.isComplete()) {
                        completeBackground = true;
                    }
                    resetColors(holder, completeBackground);

                    // Moves the left icon along with the drag distance; see resetSwipeChildX.
                    resetSwipeChildX(holder.imgLeft, distance, true);
                }
            }
        });

        // 添加右滑动监听
        holder.swipeView.addRevealListener(R.id.rightView, new SwipeLayout.OnRevealListener() {
            @Override
            public void onReveal(View child, SwipeLayout.DragEdge edge, float fraction, int distance) {
                Thing item = displayedThings.get(position);
                // Expose is armed only for items that are completed or marked want-do. For any
                // other item this listener clears actionType, so a release does nothing.
                if (edge == SwipeLayout.DragEdge.Right) {
                    actionType = null;
                    // isCompleted is fixed at bind time, while the want-do flag is read from the
                    // list item on each reveal frame.
                    if ((isCompleted || item.getIsWantDo()) && fraction > 0.75f) {
                        actionType = ActionType.Expose;
                    }
                }
            }
        });
    }

    /**
     * 设置完成/曝光等图标的位置
     */
    private void resetSwipeChildX(View child, int distance, boolean left) {
        // Keeps the icon still until the revealed distance exceeds its width, then shifts it by
        // half the excess, negated on the left side. Example: width 40, distance -100 gives an
        // absolute distance of 100 and a translation of -(100-40)/2 = -30; with an odd excess, 61
        // gives -30 because integer division truncates.
        int width = child.getWidth();
        distance = Math.abs(distance);
        if (distance > width) {
            child.setTranslationX((left ? -1 : 1) * (distance - width) / 2);
        } else {
            child.setTranslationX(0f);
        }
    }

    @SuppressLint("RtlHardcoded")
    private void resetItemLeft(boolean isCompleted, final ViewHolder holder, Thing thing) {
        // The layout params are changed in place, and the completed case wins over want-do. The
        // completed branch anchors txtIndex above and right of imgCompleted at 10sp with a dp
        // offset, the want-do branch hides txtIndex, and the plain branch removes those rules and
        // restores a centered 25sp index.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.txtIndex.getLayoutParams();
        if (isCompleted) {
            // completed
            int id = holder.imgCompleted.getId();
            holder.imgCompleted.setVisibility(View.VISIBLE);
            lp.addRule(RelativeLayout.ABOVE, id);
            lp.addRule(RelativeLayout.RIGHT_OF, id);
            holder.txtIndex.setGravity(Gravity.BOTTOM | Gravity.LEFT);
            holder.txtIndex.setTextSize(10f);
            holder.txtIndex.setTranslationX(-TenYearsUtil.dp2pxInt(context, 9));
            holder.txtIndex.setTranslationY(TenYearsUtil.dp2pxInt(context, 13));
            holder.txtIndex.setVisibility(View.VISIBLE);
            holder.imgWantDo.setVisibility(View.GONE);
        } else if (thing.getIsWantDo()) {
            // want do
            holder.imgCompleted.setVisibility(View.GONE);
            holder.imgWantDo.setVisibility(View.VISIBLE);
            holder.txtIndex.setVisibility(View.GONE);
        } else {
            holder.imgCompleted.setVisibility(View.GONE);
            // The ABOVE and RIGHT_OF rules from a previous completed bind must be dropped, or a
            // recycled row would keep the small anchored index layout.
            CompatibilityUtil.removeRelativeLayoutRule(lp, RelativeLayout.ABOVE);
            CompatibilityUtil.removeRelativeLayoutRule(lp, RelativeLayout.RIGHT_OF);
            holder.txtIndex.setGravity(Gravity.CENTER);
            holder.txtIndex.setTextSize(25f);
            holder.txtIndex.setTranslationX(0f);
            holder.txtIndex.setTranslationY(0f);
            holder.txtIndex.setVisibility(View.VISIBLE);
            holder.imgWantDo.setVisibility(View.GONE);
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
        // The id is simply the position, so it does not stay with a thing if the list is
        // reordered.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry is view type 1 (header) and anything else is type 0, which matches the
        // count of 2 returned by getViewTypeCount.
        return displayedThings.get(position) != null ? 0 : 1;
    }

    /**
     * 显示帮助
     */
    private void showFAQ() {
        // Four strings in question, answer, question, answer order are handed to FAQDialog; the
        // cast requires the adapter to have been built with an Activity context.
        List<String> textInfo = new ArrayList<String>();
        textInfo.add(ResourceUtil.getString(context, R.string.faq_school_home_q));
        textInfo.add(ResourceUtil.getString(context, R.string.faq_school_home_a));
        textInfo.add(ResourceUtil.getString(context, R.string.faq_school_home_qq));
        textInfo.add(ResourceUtil.getString(context, R.string.faq_school_home_aa));
        FAQDialog dialog = new FAQDialog((Activity) context, ResourceUtil.getString(context, R.string.faq_school_home_title), textInfo);
        dialog.show();
    }

    private void expose(int position) {
        // Opens the expose menu for the thing's id; casting context to Activity needs an Activity
        // context here too.
        int id = displayedThings.get(position).getId();
        ExposeMenuDialog dialog = new ExposeMenuDialog((Activity) context, R.layout.expose_thing_menu, id, 0);
        dialog.show();
    }


    // 手指释放后的回调：完成或曝光
    private class HandReleaseCallback implements SwipeLayout.SwipeListener,
            AbstractAction.OnSuccessListener<ThingResult>, AbstractAction.OnFailListener<ThingResult>,
            MessageDialog.OnDismissListener {
        /**
         * Fixed when resetListeners creates this callback; a later bind of the same view replaces
         * the callback rather than updating this value.
         */
        private int position;
        private MessageDialog confirmDialog;

        private HandReleaseCallback(int position) {
            this.position = position;
        }

        @Override
        public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {
            // actionType is the adapter-wide value, so this acts on whatever the most recent
            // reveal listener armed.
            if (actionType == ActionType.Complete) {
                firstFinish = preferences.getBoolean("FirstFinish", true);
                // The confirm dialog appears only while the preference is still true and the
                // current user's project set is empty; otherwise the request goes out at once.
                if (firstFinish && ThingsApplication.getInstance().getCurrentUser().getProjectSet().size() == 0) {
                    // This callback is also passed as the dismiss listener, so onDismiss can clear
                    // the "FirstFinish" preference afterward.
                    confirmDialog = new MessageDialog((Activity) context, R.layout.confirm_dialog, 147, new ConfirmDialogCallback(this), this);
                    confirmDialog.show();
                } else {
                    complete();
                }
            } else if (actionType == ActionType.Expose) {
                expose(position);
            }
        }

        /**
         * Sends the complete request for the thing at this position, with this object receiving
         * both success and failure; when the user's isFristDo is true an extra "1" argument is
         * passed, and the built request is queued through TenYearsUtil.addRequest.
         */
        private void complete() {
            User user = ThingsApplication.getInstance().getCurrentUser();
            Thing thing = displayedThings.get(position);
            CompleteAction action = new CompleteAction((Activity) context, this, this);
            StringRequest request;
            if (user.isFristDo()) {
                request = action.execute(user.getSchoolid(), thing.getId(), user.getId(), "1");
            } else {
                request = action.execute(user.getSchoolid(), thing.getId(), user.getId());
            }
            TenYearsUtil.addRequest(context, request);
        }

        /**
         * The null check and reset make repeated calls harmless.
         */
        private void dismissConfirmDialog() {
            if (confirmDialog != null) {
                confirmDialog.dismiss();
                confirmDialog = null;
            }
        }

        /**
         * Only onHandRelease acts; the other SwipeListener callbacks are left empty.
         */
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

        /* ************************************** SuccessListener *************************************************** */

        @Override
        public void onSuccess(AbstractAction<ThingResult> action, BaseResponse<ThingResult> response) {
            // The thing is looked up by position when the response arrives, and the completion
            // state passed on comes from the server response, not from the drag.
            if (onThingCompleteListener != null) {
                onThingCompleteListener.onThingComplete(displayedThings.get(position), response.getData().isComplete());

            }
        }

        /* **********************************FailListener**************************************** */
        @Override
        public void onFail(AbstractAction<ThingResult> action, int code) {
            // Rebinding every row repaints this row from its data, which undoes the completed look
            // previewed during the drag.
            notifyDataSetChanged();
        }

        @Override
        public void onDismiss(MessageDialog messageDialog) {
            // Uses the value cached at release, so the preference is written false once, and later
            // Complete releases read false and skip the dialog.
            if (firstFinish) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("FirstFinish", false);
                editor.apply();
            }
        }
    }

    /**
     * Fills in the first-completion confirm dialog and handles both of its buttons for one
     * HandReleaseCallback.
     */
    private class ConfirmDialogCallback implements MenuDialog.DialogCallback, View.OnClickListener {
        private HandReleaseCallback handReleaseCallback;

        public ConfirmDialogCallback(HandReleaseCallback handReleaseCallback) {
            this.handReleaseCallback = handReleaseCallback;
        }

        @Override
        public void initChildren(DialogFragment dialogFragment, Dialog dialog) {
            TextView content = (TextView) dialog.findViewById(R.id.content);
            Button btnOk = (Button) dialog.findViewById(R.id.btnOk);
            Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
            int padding = TenYearsUtil.dp2pxInt(context, 18);
            // Hides the dialog header and restyles the content: centered, 18dp side padding, 3dp
            // top padding and 5dp extra line spacing.
            dialog.findViewById(R.id.header).setVisibility(View.GONE);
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
        public void afterCreated(DialogFragment dialogFragment, Dialog dialog) {

        }

        @Override
        public void onClick(View view) {
            // Only OK sends the request, but either button closes the dialog.
            if (view.getId() == R.id.btnOk) {
                handReleaseCallback.complete();
            }
            handReleaseCallback.dismissConfirmDialog();
        }
    }

    /**
     * Stored as the tag of thing rows only; header rows have none.
     */
    private class ViewHolder {
        private SwipeLayout swipeView;
        private ViewGroup itemContentView;
        private TextView txtContent;
        private RelativeLayout rightView;
        private TextView txtIndex;
        private TextView txtStats;
        private ImageView imgCompleted;
        private ImageView imgWantDo;
        private ImageView imgLeft;
        private ImageView imgRightWantDo;
        private ImageView imgRightExpose;
        private View topSep;
        // action 内容
        private RoundImageView actionImage;
        // action的文字内容
        TextView actionContentTv;
        // action 用户名
        TextView actionNameTv;
        LinearLayout tingsActionLayout;
        /**
         * Kept so resetListeners can remove the previous bind's callback before adding the next
         * one.
         */
        HandReleaseCallback handReleaseCallback;
        /**
         * One auto-close listener per row, created with all flags true and reconfigured in
         * fillValues for each bind.
         */
        final AutoCloseSwipeListener autoClose = new AutoCloseSwipeListener(true, true, true, true);
    }

    /**
     * 设置 action 文字颜色及内容
     */
    private void switchTextViewUi(ThingsAction action, ViewHolder viewHolder, boolean isNeedCompleteBg) {
        // Colors follow the same completed/normal split as resetColors; with a null action no text
        // is written, and fillValues has already hidden the action strip in that case.
        if (isNeedCompleteBg) {
            viewHolder.actionNameTv.setTextColor(ResourceUtil.getColor(context, R.color.white));
            viewHolder.actionContentTv.setTextColor(ResourceUtil.getColor(context, R.color.white));
        } else {
            viewHolder.actionNameTv.setTextColor(ResourceUtil.getColor(context, R.color.main_green));
            viewHolder.actionContentTv.setTextColor(ResourceUtil.getColor(context, R.color.all_b));
        }

        if (action == null) {
            return;
        }

        viewHolder.actionNameTv.setText(action.getUsername());

        // The line is built by joining the yu string, the action's time description and the
        // before_complete string.
        viewHolder.actionContentTv.setText(ResourceUtil.getString(context, R.string.yu) + action.getTimeDesc(context) + ResourceUtil.getString(context, R.string.before_complete));

    }
}

/*
 * Binds a list of comments to swipeable rows, each showing the author's avatar, a time line,
 * HTML-formatted content and a like checkbox. A SparseArray keyed by comment id is rebuilt from
 * the list whenever the data changes, so a reply can look up its parent and be prefixed with a
 * colored "@name" mark. While a row is dragged, reveal listeners record in the shared actionType
 * field whether the left or right panel has passed 75% of its width. The per-row
 * HandReleaseCallback acts on that when the finger lifts: the left panel toggles the like and the
 * right panel opens the expose menu. A like change goes out as a network request, and once it
 * answers the list is redrawn from the Comment objects.
 */
package me.tenyears.things.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;
import android.text.Html;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.StringRequest;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;

import java.text.MessageFormat;
import java.util.List;

import me.tenyears.things.R;
import me.tenyears.things.ThingsApplication;
import me.tenyears.things.actions.AbstractAction;
import me.tenyears.things.actions.LikeAction;
import me.tenyears.things.activity.ThingDetailActivity;
import me.tenyears.things.beans.Comment;
import me.tenyears.things.beans.Result;
import me.tenyears.things.beans.User;
import me.tenyears.things.beans.responses.BaseResponse;
import me.tenyears.things.dialogs.ExposeMenuDialog;
import me.tenyears.things.utils.ResourceUtil;
import me.tenyears.things.utils.TenYearsUtil;
import me.tenyears.things.views.AutoCloseSwipeListener;
import me.tenyears.things.views.RoundImageView;

public class ThingDetailCommentAdapter extends BaseSwipeAdapter{

    private Context context;
    private List<Comment> comments;
    /**
     * Lookup of comments by id, used only to find a reply's parent. It mirrors the list, so it
     * must be rebuilt after the list changes, which notifyDataSetChanged does.
     */
    private SparseArray<Comment> commentsMap;
    private String commentTimeFormat;
    private Vibrator vibrator;
    /**
     * Action chosen by the current drag; a null actionType means the drag has not gone far enough
     * to trigger anything.
     */
    private enum ActionType{
        LikeOrUnlike,
        Expose
    }
    /**
     * Shared by all rows rather than kept per row: whichever reveal listener fired last decides
     * what the next hand release does.
     */
    private ActionType actionType;
    /**
     * Wraps the reply mark in a font tag that Html.fromHtml renders as colored text.
     */
    private final String REPLY_MARK_COLOR_FORMAT = "<font color=\"#21C064\">{0}</font>";
    /**
     * &#160; is a non-breaking space, so the mark stays attached to the comment text that follows
     * it.
     */
    private final String REPLY_FORMAT = "@{0}&#160;";

    /**
     * The list is kept by reference; after changing it, call notifyDataSetChanged so the id map
     * matches. The context is later cast to Activity for requests and dialogs, so it must be one.
     */
    public ThingDetailCommentAdapter(Context context, List<Comment> comments){
        this.context = context;
        this.comments = comments;
        this.commentsMap = new SparseArray<>();
        updateCommentsMap();
        commentTimeFormat = ResourceUtil.getString(context, R.string.comment_time_format);
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * Clearing first drops the ids of comments removed from the list; if two comments share an id,
     * the later one wins.
     */
    private void updateCommentsMap(){
        commentsMap.clear();
        for(Comment comment: comments){
            commentsMap.put(comment.getId(), comment);
        }
    }

    public String createReplyToMark(String parentUserName){
        String replyTo = MessageFormat.format(REPLY_FORMAT, htmlEncode(parentUserName));
        return MessageFormat.format(REPLY_MARK_COLOR_FORMAT, replyTo);
    }

    /**
     * TextUtils.htmlEncode wrapper that passes null through unchanged.
     */
    private static String htmlEncode(String text){
        return text == null ? null : TextUtils.htmlEncode(text);
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Every row uses the same SwipeLayout id, whatever its position.
        return R.id.swipe;
    }

    @SuppressLint("InflateParams")
    @Override
    public View generateView(int position, ViewGroup parent) {
        // Inflated without a parent, so the layout params of the XML root are not applied; the
        // SuppressLint only silences the lint warning about that.
        View v = LayoutInflater.from(context).inflate(R.layout.thing_detail_item, null);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.swipeView = (SwipeLayout)v.findViewById(getSwipeLayoutResourceId(position));
        viewHolder.swipeView.addDrag(SwipeLayout.DragEdge.Left, v.findViewById(R.id.leftView));
        viewHolder.swipeView.addDrag(SwipeLayout.DragEdge.Right, v.findViewById(R.id.rightView));
        viewHolder.imgLeft = (ImageView)v.findViewById(R.id.imgLeft);
        viewHolder.imgRight = (ImageView)v.findViewById(R.id.imgRight);
        viewHolder.userHeader = (RoundImageView)v.findViewById(R.id.userHeader);
        viewHolder.btnLike = (CheckBox)v.findViewById(R.id.btnLike);
        viewHolder.txtTime = (TextView)v.findViewById(R.id.txtTime);
        viewHolder.txtContent = (TextView)v.findViewById(R.id.txtContent);
        viewHolder.bottomSep = v.findViewById(R.id.bottomSep);
        // Listeners added here stay for the life of the view, whereas listeners tied to a position
        // are swapped in resetListeners on every bind.
        viewHolder.swipeView.addSwipeListener(new AutoCloseSwipeListener(true, true, true, true));
        viewHolder.swipeView.setOnLongClickListener(AutoCloseSwipeListener.NO_DEFAULT_LONG_CLICK);
        viewHolder.userHeader.setCircle(true);
        // The holder rides on the view tag so that fillValues reaches the child views without
        // looking them up again.
        v.setTag(viewHolder);
        return v;
    }

    /**
     * Runs on every bind, including recycled views, so every field and listener of the row is set
     * again here.
     */
    @Override
    public void fillValues(int position, View convertView) {
        Comment comment = comments.get(position);
        User user = comment.getUser();
        String timeStr = TenYearsUtil.getTimeDesc(context, comment.getTime());
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        // Content is encoded before the mark is prepended, so only the mark's own tags are read as
        // HTML.
        String content = htmlEncode(comment.getContent());
        int parentId = comment.getCommentid();
        if(parentId > 0){ //回复
            // A parent that is not in the current list leaves the comment without a reply mark.
            Comment parent = commentsMap.get(parentId);
            if(parent != null) {
                String replyMark = createReplyToMark(parent.getUser().getName());
                content = replyMark + content;
            }
        }
        // The separator is hidden under the last row only; INVISIBLE keeps its space, so the row
        // height stays the same.
        viewHolder.bottomSep.setVisibility(position==getCount()-1? View.INVISIBLE : View.VISIBLE);
        viewHolder.txtContent.setText(Html.fromHtml(content));
        // The time format resource gets the encoded author name as {0} and the relative time text
        // as {1}, and the result is parsed as HTML.
        viewHolder.txtTime.setText(Html.fromHtml(MessageFormat.format(commentTimeFormat, htmlEncode(user.getName()), timeStr)));

        // The old listener is detached before setChecked; otherwise restoring the state of a
        // recycled row would fire likeOrUnlike and send a request.
        viewHolder.btnLike.setOnCheckedChangeListener(null);
        viewHolder.btnLike.setChecked(comment.isLike());
        viewHolder.btnLike.setText(String.valueOf(comment.getLikecount()));

        int defaultImgId = R.drawable.user_default;
        // The default image serves both as the placeholder and as the fallback.
        ResourceUtil.loadImage(viewHolder.userHeader, user.getImg(), defaultImgId, defaultImgId, true);

        // Runs after the checkbox state is set, so the new listener only sees the user's own taps.
        resetListeners(viewHolder, position);
    }

    @Override
    public void notifyDataSetChanged() {
        // Rebuilds the id map before redrawing, so replies to comments added since the last bind
        // get their mark.
        updateCommentsMap();
        super.notifyDataSetChanged();
    }

    /**
     * Requests the opposite of the comment's current like state. The Comment changes only when the
     * request succeeds. The list is redrawn in either case, so on failure a checkbox the user
     * toggled snaps back to the stored state.
     */
    private void likeOrUnlike(final Comment comment){
        final boolean liked = !comment.isLike();
        LikeAction likeAction = new LikeAction((Activity)context,
                new AbstractAction.OnSuccessListener<Result>() {
                    @Override
                    public void onSuccess(AbstractAction<Result> action, BaseResponse<Result> baseResponse) {
                        comment.setLike(liked);
                        // Clamped at zero: unliking a comment whose count is already 0 leaves it
                        // at 0 rather than -1.
                        comment.setLikecount(Math.max(0, comment.getLikecount()+(liked? 1 : -1)));
                        notifyDataSetChanged();
                    }
                }, new AbstractAction.OnFailListener<Result>() {
            @Override
            public void onFail(AbstractAction<Result> action, int errorCode) {
                notifyDataSetChanged();
            }
        });
        User u = ThingsApplication.getInstance().getCurrentUser();
        // The last argument is 0 when liking and 1 when unliking. A current user must exist here.
        StringRequest sr = likeAction.execute(comment.getProjectid(), comment.getId(), u.getId(), (liked?0:1));
        TenYearsUtil.addRequest(context, sr);
    }

    /**
     * Replaces the listeners that depend on the position. The previous HandReleaseCallback is kept
     * in the holder so it can be removed here; without that, a recycled row would collect
     * callbacks and also act on old positions.
     */
    private void resetListeners(final ViewHolder viewHolder, final int position){
        viewHolder.swipeView.removeSwipeListener(viewHolder.handReleaseCallback);
        viewHolder.swipeView.removeAllRevealListeners(R.id.leftView);
        viewHolder.swipeView.removeAllRevealListeners(R.id.rightView);
        viewHolder.swipeView.addSwipeListener(viewHolder.handReleaseCallback = new HandReleaseCallback(position));
        viewHolder.swipeView.addRevealListener(R.id.leftView, new SwipeLayout.OnRevealListener() {
            @Override
            public void onReveal(View view, SwipeLayout.DragEdge dragEdge, float fraction, int distance) {
                if(dragEdge == SwipeLayout.DragEdge.Left){
                    // Past three quarters of the panel, the release will like or unlike; dragging
                    // back below that resets the action to null, which cancels it.
                    actionType = (fraction > 0.75f ? ActionType.LikeOrUnlike : null);
                    resetSwipeChildX(viewHolder.imgLeft, distance, true);
                }
            }
        });
        viewHolder.swipeView.addRevealListener(R.id.rightView, new SwipeLayout.OnRevealListener() {
            @Override
            public void onReveal(View view, SwipeLayout.DragEdge dragEdge, float fraction, int distance) {
                if(dragEdge == SwipeLayout.DragEdge.Right){
                    // Same threshold for the right panel, which leads to the expose menu.
                    actionType = (fraction > 0.75f ? ActionType.Expose : null);
                    resetSwipeChildX(viewHolder.imgRight, distance, false);
                }
            }
        });
        viewHolder.userHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Navigates only when the host is ThingDetailActivity; in any other host the tap
                // is ignored.
                if(context instanceof ThingDetailActivity){
                    ThingDetailActivity tdActivity = (ThingDetailActivity)context;
                    tdActivity.toUserHome(comments.get(position).getUser());
                }
            }
        });
        viewHolder.btnLike.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The position is captured at bind time, and the comment is looked up when the box
                // changes.
                likeOrUnlike(comments.get(position));
            }
        });
    }

    /**
     * Moves an icon by half of how far the drag goes past the icon's width, negative for the left
     * panel. A 100 px drag with a 40 px icon gives (100 - 40) / 2 = 30, so -30 on the left. A drag
     * up to the icon's width leaves it at 0. The integer division drops an odd pixel.
     */
    private void resetSwipeChildX(View view, int distance, boolean minus){
        int imgWidth = view.getWidth();
        distance = Math.abs(distance);
        if(distance > imgWidth) {
            view.setTranslationX((minus?-1:1) * (distance - imgWidth) / 2);
        }
        else{
            view.setTranslationX(0);
        }
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Object getItem(int i) {
        return comments.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are positions, so they do not stay stable when the list changes.
        return i;
    }

    /**
     * One per bound row, holding the position it was bound for; only onOpen and onHandRelease do
     * any work.
     */
    private class HandReleaseCallback implements SwipeLayout.SwipeListener{
        private int position;
        private HandReleaseCallback(int position){
            this.position = position;
        }

        @Override
        public void onStartOpen(SwipeLayout swipeLayout) {

        }

        @Override
        public void onOpen(SwipeLayout swipeLayout) {
            // Vibrates for 400 ms when a row opens fully.
            vibrator.vibrate(400);
        }

        @Override
        public void onStartClose(SwipeLayout swipeLayout) {

        }

        @Override
        public void onClose(SwipeLayout swipeLayout) {

        }

        @Override
        public void onUpdate(SwipeLayout swipeLayout, int i, int i2) {

        }

        @Override
        public void onHandRelease(SwipeLayout swipeLayout, float v, float v2) {
            // Reads the shared actionType set during this drag; when it is null, the release does
            // nothing.
            if(actionType == ActionType.LikeOrUnlike){
                likeOrUnlike(comments.get(position));
            }
            else if(actionType == ActionType.Expose){
                expose();
            }
        }

        private void expose(){
            int commentid = comments.get(position).getId();
            // Opens the expose menu for this row's comment id; the context is cast to Activity.
            ExposeMenuDialog exposeMenuDialog = new ExposeMenuDialog((Activity)context, R.layout.expose_comment_menu, 0, commentid);
            exposeMenuDialog.show();
        }
    }

    /**
     * Child views of one row, found once in generateView; handReleaseCallback tracks the callback
     * currently attached so it can be swapped out.
     */
    private class ViewHolder{
        private SwipeLayout swipeView;
        private ImageView imgLeft;
        private ImageView imgRight;
        private RoundImageView userHeader;
        private CheckBox btnLike;
        private TextView txtTime;
        private TextView txtContent;
        private View bottomSep;
        private HandReleaseCallback handReleaseCallback;
    }
}

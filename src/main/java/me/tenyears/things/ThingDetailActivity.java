/*
 * Shows one thing with its finisher avatars and a pull-to-refresh list of comments, and lets the
 * user post comments or replies. Opening without a positive "CommentId" extra plays an enter
 * animation from the tapped row's y position, and the same path is reversed on exit. Opening with
 * one skips both animations and scrolls to that comment once the replies load. Each load sends a
 * detail request and a replies request. The input box's two view tags carry the reply target
 * between item clicks, text edits and the send button. Scrolling tints the top action bar, and its
 * current state is kept in that bar's tag.
 */
package me.tenyears.things;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.StringRequest;
import com.daimajia.swipe.util.Attributes;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnPullEventListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.State;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import me.tenyears.things.activity.BaseThingsActivity;
import me.tenyears.things.actions.AbstractAction;
import me.tenyears.things.actions.AbstractAction.OnFailListener;
import me.tenyears.things.actions.AbstractAction.OnSuccessListener;
import me.tenyears.things.actions.RepliesGetAction;
import me.tenyears.things.actions.ReplyAction;
import me.tenyears.things.actions.ThingDetailAction;
import me.tenyears.things.adapter.ThingDetailCommentAdapter;
import me.tenyears.things.beans.Comment;
import me.tenyears.things.beans.CommentResult;
import me.tenyears.things.beans.Thing;
import me.tenyears.things.beans.User;
import me.tenyears.things.beans.responses.BaseResponse;
import me.tenyears.things.dialogs.ExposeMenuDialog;
import me.tenyears.things.utils.ResourceUtil;
import me.tenyears.things.utils.TenYearsUtil;
import me.tenyears.things.views.FinisherHListView;
import me.tenyears.things.views.QuoteTextView;

public class ThingDetailActivity extends BaseThingsActivity implements OnPullEventListener<ListView>, OnScrollListener,
        OnRefreshListener<ListView>, TextWatcher {
    /**
     * States of the top action bar background, stored as the bar's view tag so onScroll can skip
     * redundant color changes.
     */
    private enum TopBgVisibility {
        Visible, Invisible, Gradient
    }

    /**
     * Base animation unit in milliseconds; enter and exit timings are fractions or multiples of
     * it.
     */
    private static final long DURATION_MILLIS = 200;
    private ViewGroup contentView, dataView, topBgViewA, topActionView, topBgView;
    private QuoteTextView txtThingName, txtThingNameA;
    private TextView txtFinisherCount, txtCommentCount, txtTitle;
    private PullToRefreshListView pullView;
    private ListView listView;
    private ThingDetailCommentAdapter adapter;
    private FinisherHListView finisherList;
    /**
     * Same list instance is handed to the adapter, so it is always changed in place and then
     * followed by notifyDataSetChanged.
     */
    private List<Comment> comments;

    private View headerView, guideView;
    private ImageButton btnComment, btnClose, btnExpose;
    private EditText txtInput;

    private String finisherCountFormat, commentCountFormat;

    /**
     * Comment to scroll to; 0 when the extra is absent, which also turns the enter and exit
     * animations on.
     */
    private int commentId;
    /**
     * Screen y where the thing's row sat in the previous screen; the white background slides from
     * and back to it.
     */
    private float startY;
    private Thing thing;
    private InputMethodManager imManager;
    private Animation fadeIn, fadeOut;

    private boolean pullDownStarted;
    private boolean needAnimation;
    /**
     * Guards finish so the exit animation or transition runs at most once even if finish is called
     * repeatedly.
     */
    private boolean finished;
    /**
     * Time of the last accepted user-home navigation, used to drop repeated taps.
     */
    private long lastToUserHomeTime;

    /**
     * Launch path used by lists. It sets no "CommentId", so the detail screen always animates in
     * from startY.
     */
    public static void startActivity(Activity currentActivity, float startY, Thing thing) {
        Intent data = new Intent(currentActivity, ThingDetailActivity.class);
        data.putExtra("StartY", startY);
        data.putExtra("Thing", thing);

        currentActivity.startActivity(data);
    }

    @SuppressLint("RtlHardcoded")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thing_detail);

        comments = new ArrayList<Comment>();
        finisherCountFormat = ResourceUtil.getString(this, R.string.finisher_count_format);
        commentCountFormat = ResourceUtil.getString(this, R.string.comment_count_format);

        Intent data = getIntent();
        commentId = data.getIntExtra("CommentId", 0);
        startY = data.getFloatExtra("StartY", 0);
        thing = (Thing) data.getSerializableExtra("Thing");
        // Any positive comment id means a jump straight to a comment with no animation; 0 or
        // negative keeps the animation.
        needAnimation = commentId <= 0;
        imManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // View
        contentView = (ViewGroup) TenYearsUtil.getContentView(this);
        dataView = (ViewGroup) findViewById(R.id.dataView);
        topBgViewA = (ViewGroup) findViewById(R.id.topBgViewA);
        txtThingNameA = (QuoteTextView) findViewById(R.id.txtThingNameA);
        topActionView = (ViewGroup) findViewById(R.id.topView);
        // View - More
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        btnComment = (ImageButton) findViewById(R.id.btnComment);
        btnExpose = (ImageButton) findViewById(R.id.btnExpose);
        btnClose = (ImageButton) findViewById(R.id.btnClose);
        txtInput = (EditText) findViewById(R.id.txtInput);

        // View - Initial
        txtTitle.setText(thing.isTop() ? R.string.top_things : R.string.other_things);
        btnComment.setEnabled(false);
        txtInput.addTextChangedListener(this);
        topActionView.setTag(TopBgVisibility.Invisible);

        // Must run before the lines below, because txtThingName, txtFinisherCount,
        // txtCommentCount, topBgView and headerView are only looked up inside initList.
        initList();
        txtThingName.setText(thing.getProjectname());
        txtThingNameA.setText(thing.getProjectname());
        String countStr = TenYearsUtil.formatStatsNum(thing.getCount());
        txtFinisherCount.setText(Html.fromHtml(MessageFormat.format(finisherCountFormat, countStr)));

        resetReplyCount();
        resetColors();

        // Without animation the data view is shown at once. With animation, animationEnter makes
        // it visible.
        if (!needAnimation)
            dataView.setVisibility(View.VISIBLE);

        // Line count is only known after the text is laid out, so the check is posted. A name that
        // wraps is pinned top-left instead of keeping its default gravity.
        txtThingName.post(new Runnable() {
            public void run() {
                if (txtThingName.getLineCount() > 1)
                    txtThingName.setGravity(Gravity.TOP | Gravity.LEFT);
            }
        });

        // Deferred until after onCreate returns so the enter animation starts on an attached,
        // laid-out screen. Data loading starts in the same step.
        contentView.post(new Runnable() {
            public void run() {
                if (needAnimation)
                    animationEnter();

                load();
            }
        });
    }

    // 重置为完成或未完成的颜色
    private void resetColors() {
        // Only unfinished things are recolored to white background, black text and gray icons;
        // finished things keep the layout's own colors.
        if (!thing.isComplete()) {
            topBgView.setBackgroundColor(ResourceUtil.getColor(this, R.color.white));
            topBgViewA.setBackgroundColor(ResourceUtil.getColor(this, R.color.white));

            txtThingName.setQuotes(R.drawable.left_quote_gray, R.drawable.right_quote_gray);
            txtThingName.setTextColor(ResourceUtil.getColor(this, R.color.black));
            txtThingNameA.setQuotes(R.drawable.left_quote_gray, R.drawable.right_quote_gray);
            txtThingNameA.setTextColor(ResourceUtil.getColor(this, R.color.black));
            txtTitle.setTextColor(ResourceUtil.getColor(this, R.color.black));

            btnExpose.setImageResource(R.drawable.gray_more_button_bg);
            btnClose.setImageResource(R.drawable.gray_close_button_bg);

            View v = headerView.findViewById(R.id.topSep);
            v.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void finish() {
        // With animation the real finish is delayed until animationExit ends. Otherwise the
        // activity closes at once with a left-right slide.
        if (!finished) {
            finished = true;
            if (needAnimation)
                animationExit();
            else {
                super.finish();
                overridePendingTransition(R.anim.in_leftright, R.anim.out_leftright);
            }
        }
    }

    // 初始化列表
    @SuppressLint("InflateParams")
    private void initList() {
        // Builds the comment list. The header holding the name, counts and finisher avatars is
        // inflated separately and added as a list header, so list positions are offset by the
        // header count.
        pullView = (PullToRefreshListView) findViewById(R.id.pullView);
        listView = pullView.getRefreshableView();
        headerView = getLayoutInflater().inflate(R.layout.thing_detail_header, null);
        txtThingName = (QuoteTextView) headerView.findViewById(R.id.txtThingName);
        txtFinisherCount = (TextView) headerView.findViewById(R.id.txtFinisherCount);
        txtCommentCount = (TextView) headerView.findViewById(R.id.txtCommentCount);
        topBgView = (ViewGroup) headerView.findViewById(R.id.topBgView);
        finisherList = (FinisherHListView) headerView.findViewById(R.id.finisherList);

        // Only the pull-from-start loading layout gets black text, since only pulling down
        // refreshes.
        ILoadingLayout loadingLayout = pullView.getLoadingLayoutProxy(true, false);
        loadingLayout.setTextColor(ResourceUtil.getColor(this, R.color.black));

        listView.addHeaderView(headerView);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        adapter = new ThingDetailCommentAdapter(this, comments);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
        adapter.setMode(Attributes.Mode.Single);

        pullView.setOnPullEventListener(this);
        pullView.setOnRefreshListener(this);

        listView.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicked positions include header rows. With one header, position 3 maps to
                // comment index 2. Positions outside the comment range, such as the header itself,
                // are ignored.
                position -= listView.getHeaderViewsCount();
                if (position >= 0 && position < comments.size()) {
                    Comment comment = comments.get(position);
                    if (comment != null)
                        markReplyTo(comment.getUser().getName(), comment.getId());
                }
            }
        });
    }

    // 入场动画
    private void animationEnter() {
        // Offsets by the top padding so the background's content, not its padded edge, starts at
        // the tapped row's position.
        startY -= topBgViewA.getPaddingTop();

        // 白背景淡入
        AnimationSet as = new AnimationSet(false);

        // Timeline with 200 ms units: the fade runs 0–200 ms, the slide runs 100–300 ms, and the
        // data fade (below) runs 200–400 ms.
        AlphaAnimation alpha = new AlphaAnimation(0f, 1f);
        alpha.setDuration(DURATION_MILLIS);
        as.addAnimation(alpha);

        TranslateAnimation translate = new TranslateAnimation(0, 0, startY, 0);
        translate.setDuration(DURATION_MILLIS);
        translate.setStartOffset(DURATION_MILLIS / 2);
        as.addAnimation(translate);

        topBgViewA.startAnimation(as);
        // Made visible right after starting, so the first frame is already under the fade-in.
        topBgViewA.setVisibility(View.VISIBLE);

        // 事件详细内容淡入
        AlphaAnimation dataFadeIn = new AlphaAnimation(0f, 1f);
        dataFadeIn.setDuration(DURATION_MILLIS);
        dataFadeIn.setStartOffset(DURATION_MILLIS);
        dataView.startAnimation(dataFadeIn);
        dataView.setVisibility(View.VISIBLE);
    }

    // 离场动画
    private void animationExit() {
        // 白背景向下移动，同时渐隐
        AnimationSet as = new AnimationSet(false);

        // Reverse timeline: the slide down to startY runs 100–300 ms and the fade-out runs 200–400
        // ms.
        TranslateAnimation translate = new TranslateAnimation(0, 0, 0, startY);
        translate.setStartOffset(DURATION_MILLIS / 2);
        translate.setDuration(DURATION_MILLIS);
        AlphaAnimation alpha = new AlphaAnimation(1f, 0f);
        alpha.setStartOffset(DURATION_MILLIS);
        alpha.setDuration(DURATION_MILLIS);

        as.addAnimation(translate);
        as.addAnimation(alpha);
        as.setAnimationListener(new AnimationListener() {
            public void onAnimationStart(Animation animation) {
                // A view with a running animation is still drawn, so hiding it here keeps it from
                // reappearing after the animation ends.
                topBgViewA.setVisibility(View.INVISIBLE);
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                // Calls the superclass directly, because the overridden finish would return early
                // now that finished is true. The zero transition avoids a second animation on top
                // of this one.
                ThingDetailActivity.super.finish();
                overridePendingTransition(0, 0);
            }
        });
        topBgViewA.startAnimation(as);

        // 事件详细内容淡出
        AlphaAnimation dataFadeOut = new AlphaAnimation(1f, 0f);
        // Runs 300 ms and is hidden immediately. As with the background, the animation keeps
        // drawing it until done.
        dataFadeOut.setDuration(DURATION_MILLIS + DURATION_MILLIS / 2);
        dataView.startAnimation(dataFadeOut);
        dataView.setVisibility(View.GONE);
    }

    /**
     * Fades the top action bar without changing its visibility. Each animation is loaded once and
     * reused.
     */
    private void showOrHideTopView(boolean isShow) {
        if (isShow) {
            if (fadeIn == null)
                fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in_short);
            topActionView.startAnimation(fadeIn);
        } else {
            if (fadeOut == null) {
                fadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out_short);
                // Fill-after keeps the bar faded out after the animation ends, until fadeIn
                // replaces it.
                fadeOut.setFillAfter(true);
                fadeOut.setFillBefore(false);
                fadeOut.setFillEnabled(true);
            }
            topActionView.startAnimation(fadeOut);
        }
    }

    // 转至用户首页
    public void toUserHome(User user) {
        long now = System.currentTimeMillis();
        // Drops taps within one second of the last accepted one, e.g. accepted at 5000 ms, ignored
        // at 5600, accepted again at 6100. The first call always passes since the field starts at
        // 0.
        if (now - lastToUserHomeTime < 1000)
            return;
        lastToUserHomeTime = now;

        UserHomeActivity.startActivity(this, user.getId());
    }

    // 填充评论列表
    private void fillCommentList(List<Comment> data) {
        // Replaces all comments in place, and ends any pull-refresh spinner.
        comments.clear();
        comments.addAll(data);
        adapter.notifyDataSetChanged();
        pullView.onRefreshComplete();

        // Runs on every successful load, so a pull refresh also scrolls back to the target
        // comment.
        if (!needAnimation) {
            // Example: target as the third comment gives index 2, then header count is added for
            // the list position. No scroll if the comment is absent.
            int index = -1;
            boolean match = false;
            for (Comment c : data) {
                index++;
                if (c.getId() == commentId) {
                    match = true;
                    break;
                }
            }
            if (match)
                listView.smoothScrollToPosition(listView.getHeaderViewsCount() + index);
        }
    }

    // 加载数据
    private void load() {
        // Two independent requests whose replies may arrive in either order. Only the replies
        // success fills comments and shows the guide. A failure in either stops the refresh
        // spinner.
        User user = ThingsApplication.getInstance().getCurrentUser();

        ThingDetailAction detailAction = new ThingDetailAction(this,
                new OnSuccessListener<Thing>() {
                    public void onSuccess(AbstractAction<Thing> action, BaseResponse<Thing> resp) {
                        finisherList.updateUsers(resp.getData().getUserlist());
                    }
                }, new OnFailListener<Thing>() {
                    public void onFail(AbstractAction<Thing> action, int errcode) {
                        pullView.onRefreshComplete();
                    }
                });
        StringRequest request = detailAction.execute(user.getUserid(), thing.getId(), user.getSchoolid());
        TenYearsUtil.addRequest(this, request);

        RepliesGetAction repliesGetAction = new RepliesGetAction(this,
                new OnSuccessListener<List<Comment>>() {
                    public void onSuccess(AbstractAction<List<Comment>> action,
                            BaseResponse<List<Comment>> resp) {
                        fillCommentList(resp.getData());
                        showGuideIfNeed();
                    }
                }, new OnFailListener<List<Comment>>() {
                    public void onFail(AbstractAction<List<Comment>> action, int errcode) {
                        pullView.onRefreshComplete();
                    }
                });
        request = repliesGetAction.execute(thing.getId());
        TenYearsUtil.addRequest(this, request);
    }

    /**
     * Pulling down reloads both the thing detail and its replies.
     */
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        load();
    }

    // 标记回复某人
    private void markReplyTo(String userName, int commentId) {
        // The mark is HTML. Its plain text is stored as a tag so afterTextChanged and reply can
        // find and strip it later.
        String mark = adapter.createReplyToMark(userName);
        if (txtInput != null) {
            Spanned sp = Html.fromHtml(mark);
            // Tags are set before setText, so afterTextChanged sees the new mark, finds the text
            // starting with it, and leaves them in place. The send button stays disabled until
            // something is typed after the mark.
            txtInput.setTag(R.id.reply_to_id, commentId);
            txtInput.setTag(R.id.reply_to_mark, sp.toString());
            txtInput.setText(sp);
            txtInput.setSelection(txtInput.getText().length());
            imManager.showSoftInput(txtInput, InputMethodManager.SHOW_FORCED);
        }
    }

    /**
     * Shows the comment count through the format string. Called after each successful post
     * increments the count.
     */
    private void resetReplyCount() {
        String countStr = TenYearsUtil.formatStatsNum(thing.getCommentcount());
        txtCommentCount.setText(Html.fromHtml(MessageFormat.format(commentCountFormat, countStr)));
    }

    // 回复
    private void reply(final int commentId, final String toReplace) {
        final User user = ThingsApplication.getInstance().getCurrentUser();
        String content = txtInput.getText().toString();
        // Removes the first literal copy of the reply mark, quoted so characters in the user name
        // are not treated as regex. A mark followed by "hi" sends just "hi".
        if (toReplace != null)
            content = content.replaceFirst(Pattern.quote(toReplace), "");
        final String originalContent = content;
        // A copy of the text, with its spans, that a failed send gives back.
        final Editable typed = Editable.Factory.getInstance().newEditable(txtInput.getText());

        // Clearing the input also makes afterTextChanged drop both reply tags, because the empty
        // text no longer starts with the mark. That is why the failure path restores them.
        txtInput.setText(null);
        imManager.hideSoftInputFromWindow(contentView.getWindowToken(), 0);

        ReplyAction action = new ReplyAction(this,
                new OnSuccessListener<CommentResult>() {

                    public void onSuccess(AbstractAction<CommentResult> action,
                            BaseResponse<CommentResult> resp) {
                        // On success the comment is built locally and appended rather than
                        // reloading the list. The time is set in seconds, and commentId 0 means a
                        // top-level comment.
                        Comment comment = new Comment();
                        comment.setId(resp.getData().getCommentid());
                        comment.setContent(originalContent);
                        comment.setProjectid(thing.getId());
                        comment.setUser(user);
                        comment.setTime(System.currentTimeMillis() / 1000);
                        comment.setCommentid(commentId);
                        comments.add(comment);
                        adapter.notifyDataSetChanged();
                        thing.setCommentcount(thing.getCommentcount() + 1);
                        resetReplyCount();
                        // Scroll to bottom
                        listView.smoothScrollToPosition(listView.getAdapter().getCount() - 1);
                        // Tells other screens the thing changed, carrying the updated comment
                        // count.
                        Intent intent = new Intent("ThingChanged");
                        intent.putExtra("Thing", thing);
                        sendBroadcast(intent);
                    }
                }, new OnFailListener<CommentResult>() {

                    public void onFail(AbstractAction<CommentResult> action, int errorCode) {
                        // The text and its reply tags come back, so the comment is not lost. The
                        // tags go first, so afterTextChanged keeps them.
                        if (toReplace != null) {
                            txtInput.setTag(R.id.reply_to_id, commentId);
                            txtInput.setTag(R.id.reply_to_mark, toReplace);
                        }
                        txtInput.setText(typed);
                        txtInput.setSelection(txtInput.getText().length());
                    }
                });
        StringRequest request = action.execute(thing.getId(), commentId, user.getId(), content);
        TenYearsUtil.addRequest(this, request);
    }

    // 显示向导
    private void showGuideIfNeed() {
        // Keyed by class name with a default of true, so the guide shows only on the first
        // successful load ever and the flag is then saved as false.
        String showedKey = this.getClass().getName() + "_Guide";
        SharedPreferences preferences = getSharedPreferences("ThingPerference", Context.MODE_PRIVATE);
        boolean isShow = preferences.getBoolean(showedKey, true);
        if (isShow) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(showedKey, false);
            editor.apply();

            guideView = findViewById(R.id.guideView);
            guideView.setVisibility(View.VISIBLE);
        }
    }

    // 点击向导
    public void onGuideClick(View view) {
        guideView.setVisibility(View.GONE);
    }

    /**
     * Click handler dispatched by view id. Tapping the header background closes the screen like
     * the close button.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnClose:
            case R.id.topBgView:
                finish();
                break;
            case R.id.btnExpose:
                new ExposeMenuDialog(this, R.layout.expose_thing_menu, thing.getId(), 0).show();
                break;
            case R.id.btnComment:
                // Without a reply tag the id is 0, which posts a top-level comment.
                Object objId = txtInput.getTag(R.id.reply_to_id);
                int id = objId == null ? 0 : (Integer) objId;
                Object mark = txtInput.getTag(R.id.reply_to_mark);
                reply(id, mark == null ? null : mark.toString());
                break;
            default:
                break;
        }
    }

    /**
     * Hides the action bar once when a downward pull begins and shows it again once the pull
     * resets. The flag stops repeated pull events from restarting the fades.
     */
    public void onPullEvent(PullToRefreshBase<ListView> refreshView, State state,
            PullToRefreshBase.Mode direction) {
        if (direction == PullToRefreshBase.Mode.PULL_FROM_START) {
            if (state == State.PULL_TO_REFRESH && !pullDownStarted) {
                showOrHideTopView(false);
                pullDownStarted = true;
            } else if (state == State.RESET && pullDownStarted) {
                showOrHideTopView(true);
                pullDownStarted = false;
            }
        }
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        if (view != listView)
            return;

        // Only acts while the first or second list item is at the top. Further down, the bar keeps
        // its last state.
        if (firstVisibleItem > 1 || listView.getChildCount() <= 0)
            return;

        Object visibilityTag = topActionView.getTag();
        // Distance the top child has scrolled above the list's top edge.
        int scrollY = -listView.getChildAt(0).getTop();
        int maxY = topBgView.getHeight();
        int actionBottom = scrollY + topActionView.getHeight();
        // Finished things tint between two greens. Unfinished things use white at both ends, so
        // their gradient is flat white.
        int startColor = thing.isComplete() ? 0xFF23C46A : Color.WHITE;
        int endColor = thing.isComplete() ? 0xFF1EBB5C : Color.WHITE;

        // Entered when scrolled past the first item, or while the bar is still transparent.
        // Otherwise the bar is reset to transparent below.
        if ((firstVisibleItem != 0 && scrollY > 1) || visibilityTag == TopBgVisibility.Invisible) {
            if (firstVisibleItem == 1 && scrollY > 1 && actionBottom < maxY) {
                // Example: maxY 400, bar height 100, scrollY 200 gives actionBottom 300 and percent
                // 0.75 between startColor and endColor.
                float percent = (float) actionBottom / (float) maxY;
                int color = ResourceUtil.getGradientColor(percent, startColor, endColor);
                topActionView.setBackgroundColor(color);
                topActionView.setTag(TopBgVisibility.Gradient);
            } else {
                // Stops while the bar still overlaps the header, or when it is already solid; only
                // the first crossing paints the end color.
                if (actionBottom < maxY || visibilityTag == TopBgVisibility.Visible)
                    return;
                topActionView.setBackgroundColor(endColor);
                topActionView.setTag(TopBgVisibility.Visible);
            }
        } else {
            topActionView.setBackgroundColor(ResourceUtil.getColor(this, R.color.transparent));
            topActionView.setTag(TopBgVisibility.Invisible);
        }
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    public void afterTextChanged(Editable s) {
        // With no reply mark, the button is enabled for any non-empty text.
        Object markTag = txtInput.getTag(R.id.reply_to_mark);
        if (markTag == null)
            btnComment.setEnabled(s.length() > 0);
        else {
            String mark = markTag.toString();
            String text = s.toString();
            // With a mark, sending needs text beyond it: a text exactly equal to the mark keeps
            // the button disabled.
            if (text.startsWith(mark))
                btnComment.setEnabled(text.length() != mark.length());
            else {
                // Deleting into the mark cancels the reply. Clearing the text re-enters this
                // method with no tag, which disables the button.
                txtInput.setTag(R.id.reply_to_id, null);
                txtInput.setTag(R.id.reply_to_mark, null);
                txtInput.setText(null);
            }
        }
    }
}

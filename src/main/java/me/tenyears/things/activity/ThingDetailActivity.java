/*
 * Shows one thing in a pull-to-refresh list with two tabs, the users who finished it and its
 * comments, plus an input bar for posting or replying. onCreate reads the Thing and the optional
 * StartY and CommentId extras, builds the list header in initList, then posts animationEnter (when
 * animating) and load. load sends two requests whose callbacks refill the shared users and
 * comments lists, redrawing only the tab that isChooseFinisher marks as shown. Tapping a count in
 * the header swaps the list adapter after a delay. reply posts the input text and appends the new
 * comment locally once the server accepts it.
 */
package me.tenyears.things.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.StringRequest;
import com.daimajia.swipe.util.Attributes;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import me.tenyears.things.R;
import me.tenyears.things.ThingsApplication;
import me.tenyears.things.actions.AbstractAction;
import me.tenyears.things.actions.RepliesGetAction;
import me.tenyears.things.actions.ReplyAction;
import me.tenyears.things.actions.ThingDetailAction;
import me.tenyears.things.adapter.ThingDetailCommentAdapter;
import me.tenyears.things.adapter.ThingDetailUsersAdapter;
import me.tenyears.things.beans.Comment;
import me.tenyears.things.beans.CommentResult;
import me.tenyears.things.beans.Thing;
import me.tenyears.things.beans.User;
import me.tenyears.things.beans.responses.BaseResponse;
import me.tenyears.things.dialogs.ExposeMenuDialog;
import me.tenyears.things.utils.ResourceUtil;
import me.tenyears.things.utils.TenYearsUtil;
import me.tenyears.things.views.QuoteTextView;
import me.tenyears.things.views.pullView.CommonUtil;
import me.tenyears.things.views.pullView.SplitRefreshListView;

public class ThingDetailActivity extends BaseThingsActivity implements SwipeRefreshLayout.OnRefreshListener, TextWatcher, View.OnClickListener {

    /**
     * Holds both the ListView and the refresh spinner; its spinner is stopped by every load
     * callback, success or failure.
     */
    private SplitRefreshListView pullView;

    /**
     * One step of the enter and exit animations; translations start after half of it (100ms) and
     * the data fade-in after all of it (200ms).
     */
    private static final long DURATION_MILLIS = 200;

    /**
     * Loaded lazily by showOrHideTopView on first use and then reused for each later call.
     */
    private Animation fadeIn;
    private Animation fadeOut;



    /**
     * The adapters keep these exact list instances, so load clears and refills them in place;
     * assigning new lists would leave the adapters drawing the old data.
     */
    private List<User> users;
    private List<Comment> comments;

    /**
     * A MessageFormat pattern whose {0} receives the formatted count; the result is rendered as
     * HTML.
     */
    private String finisherCountFormat;

    private String commentCountFormat;

    /**
     * StartY is the vertical offset the floating header slides in from in animationEnter and back
     * to in animationExit. No CommentId is passed, so the animations play.
     */
    public static void startActivity(Activity currentActivity, float startY, Thing thing) {
        Intent data = new Intent(currentActivity, ThingDetailActivity.class);
        data.putExtra("StartY", startY);
        data.putExtra("Thing", thing);
        currentActivity.startActivity(data);
    }

    /**
     * With no StartY extra, startY reads as 0, so animationEnter slides the header only by its top
     * padding, e.g. from -16px to 0 for a 16px padding.
     */
    public static void startActivity(Activity currentActivity, Thing thing){
        Intent intent=new Intent(currentActivity,ThingDetailActivity.class);
        intent.putExtra("Thing",thing);
        currentActivity.startActivity(intent);
    }


    /**
     * False only when a positive CommentId was passed; it also decides the first tab and whether
     * fillCommentList scrolls to that comment.
     */
    private boolean needAnimation;
    private float startY;
    private ViewGroup contentView;
    private ViewGroup dataView;

    private Thing thing;
    private ViewGroup topActionViewA;
    private TextView txtTitle;
    private ImageButton btnComment;
    private ImageButton btnExpose;
    private ImageButton btnClose;
    private EditText txtInput;
    private RelativeLayout inputView;
    /**
     * The comment to scroll to, or 0 when none was given; reply uses its own parameter of the same
     * name for the replied-to comment.
     */
    private int commentId;

    /**
     * The floating copy of the header that the enter and exit animations move; txtThingName and
     * topBgView sit in the list header instead.
     */
    private ViewGroup topBgViewA;
    private QuoteTextView txtThingName;
    private QuoteTextView txtThingNameA;

    /**
     * Time of the last accepted toUserHome call, used to drop rapid repeat taps.
     */
    private long lastToUserHomeTime;

    private ViewGroup topBgView;
    /**
     * Length of the data view fade on exit. The header set ends later, at 400ms (fade starting at
     * 200ms plus 200ms), and its end is what closes the screen.
     */
    private static final int EXIT_ANIMATION_DURATION = 300;

    /**
     * True while the finishers tab is shown. It flips only inside the delayed tab-switch
     * runnables, so for about 100ms after a tap it still names the old tab.
     */
    private boolean isChooseFinisher;
    @Override
    @SuppressLint("RtlHardcoded")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thing_detail);
        // The posted runnable below already calls load, so the first onResume must skip its own
        // load.
        isFirstOnResume = true;

        pullView = (SplitRefreshListView) findViewById(R.id.pullView);
        listView = pullView.getListView();

        comments = new ArrayList<>();
        users=new ArrayList<>();

        usersAdapter=new ThingDetailUsersAdapter(this,users);
        commentAdapter = new ThingDetailCommentAdapter(this, comments);


        finisherCountFormat = ResourceUtil.getString(this, R.string.finisher_count_format);
        commentCountFormat = ResourceUtil.getString(this, R.string.comment_count_format);

        Intent data = getIntent();
        // A positive CommentId means the screen was opened for one comment. It then skips the
        // slide animations, shows the comments tab first, and fillCommentList scrolls to that
        // comment.
        commentId = data.getIntExtra("CommentId", 0);
        startY = data.getFloatExtra("StartY", 0);

        thing = (Thing) data.getSerializableExtra("Thing");
        // Must be set before initList, which uses it to choose the first tab.
        needAnimation = commentId <= 0;

        imManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        contentView = (ViewGroup) TenYearsUtil.getContentView(this);
        dataView = (ViewGroup) findViewById(R.id.dataView);

        topBgViewA = (ViewGroup) findViewById(R.id.topBgViewA);
        txtThingNameA = (QuoteTextView) findViewById(R.id.txtThingNameA);

        topActionViewA = (ViewGroup) findViewById(R.id.topView);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        btnComment = (ImageButton) findViewById(R.id.btnComment);
        btnExpose = (ImageButton) findViewById(R.id.btnExpose);
        btnClose = (ImageButton) findViewById(R.id.btnClose);
        txtInput = (EditText) findViewById(R.id.txtInput);

        // Chooses one of two title strings by whether the thing is a top thing.
        txtTitle.setText(thing.isTop() ? R.string.top_things : R.string.other_things);
        // Stays disabled until afterTextChanged sees text worth sending.
        btnComment.setEnabled(false);

        txtInput.addTextChangedListener(this);

        // Must run before the next lines, since txtThingName and the count views are found in the
        // header that initList inflates.
        initList();
        txtThingName.setText(thing.getProjectname());
        txtThingNameA.setText(thing.getProjectname());
        String countStr = TenYearsUtil.formatStatsNum(thing.getCount());
        txtFinisherCount.setText(Html.fromHtml(MessageFormat.format(finisherCountFormat, countStr)));
        resetReplyCount();
        resetColors();



        // When animating, animationEnter makes the data view visible instead, after starting its
        // fade.
        if (!needAnimation) {
            dataView.setVisibility(View.VISIBLE);
        }

        // Posted so the text has been laid out and getLineCount is real; a name of two or more
        // lines is aligned to the top left.
        txtThingName.post(new Runnable() {
            @Override
            public void run() {
                if (txtThingName.getLineCount() > 1) {
                    txtThingName.setGravity(Gravity.TOP | Gravity.LEFT);
                }
            }
        });

        // Posted so the views are measured before the animation starts; load runs whether or not
        // the animation plays.
        contentView.post(new Runnable() {

            @Override
            public void run() {
                if (needAnimation) {
                    animationEnter();
                }
                load();
            }

        });


    }

    /**
     * Only an unfinished thing is recoloured: white backgrounds, gray quote marks and buttons,
     * black text. A completed thing keeps the colours from the layout.
     */
    @SuppressWarnings("deprecation")
    private void resetColors() {
        if (!thing.isComplete()) {
            topBgView.setBackgroundColor(ResourceUtil.getColor(this, R.color.white));

            topBgViewA.setBackgroundColor(ResourceUtil.getColor(this, R.color.white));

            topActionViewA.setBackgroundColor(ResourceUtil.getColor(this, R.color.white));

            txtThingName.setQuotes(R.drawable.left_quote_gray, R.drawable.right_quote_gray);
            txtThingName.setTextColor(ResourceUtil.getColor(this, R.color.black));

            txtThingNameA.setQuotes(R.drawable.left_quote_gray, R.drawable.right_quote_gray);
            txtThingNameA.setTextColor(ResourceUtil.getColor(this, R.color.black));

            txtTitle.setTextColor(ResourceUtil.getColor(this, R.color.black));

            btnExpose.setImageResource(R.drawable.gray_more_button_bg);
            btnClose.setImageResource(R.drawable.gray_close_button_bg);
        }
    }

    private boolean finished;
    /**
     * The flag makes later calls do nothing; this matters because animationExit closes the screen
     * only when its animation ends, and a repeat press in between would otherwise restart it.
     */
    @Override
    public void finish() {
        if (!finished) {
            finished = true;
            if (needAnimation) {
                animationExit();
            } else {
                super.finish();
                overridePendingTransition(R.anim.in_leftright, R.anim.out_leftright);
            }
        }
    }

    private ListView listView;
    private View headerView;
    private InputMethodManager imManager;

    private TextView txtFinisherCount;
    private TextView txtCommentCount;

    private ThingDetailUsersAdapter usersAdapter;
    private ThingDetailCommentAdapter commentAdapter;

    /**
     * Inflates the list header, wires the count tabs and item taps, and sets the refresh spinner
     * position.
     */
    @SuppressLint("InflateParams")
    private void initList() {
        inputView=(RelativeLayout)findViewById(R.id.inputView);

        // Inflated with no parent because the list adds it as a header; its views are then looked
        // up on the header, not the activity.
        headerView = getLayoutInflater().inflate(R.layout.thing_detail_header, null);
        txtThingName = (QuoteTextView) headerView.findViewById(R.id.txtThingName);
        txtFinisherCount = (TextView) headerView.findViewById(R.id.txtFinisherCount);
        txtCommentCount = (TextView) headerView.findViewById(R.id.txtCommentCount);

        txtFinisherCount.setOnClickListener(this);
        txtCommentCount.setOnClickListener(this);
        // This schedules the switch to the tab shown first: the finishers tab, or the comments
        // tab when opened for a comment (isChooseFinisher starts true then, so the click acts).
        isChooseFinisher = !needAnimation;
        (needAnimation ? txtFinisherCount : txtCommentCount).performClick();

        // The header is added in this method, before the delayed setAdapter that the tab click
        // above schedules.
        topBgView = (ViewGroup) headerView.findViewById(R.id.topBgView);

        pullView.addHeaderView(headerView);

        listView.setDivider(null);
        listView.setClipToPadding(false);
        listView.setDividerHeight(0);
        // A transparent selector hides the default press highlight on rows.
        listView.setSelector(ResourceUtil.getDrawable(this, R.color.transparent));

        pullView.setOnRefreshListener(this);
        showOrHideTopView(true);

        // Taps only count on the comments tab. The position includes header rows, e.g. with one
        // header, position 3 is comment index 2; anything outside the list is ignored.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!isChooseFinisher) {
                    int i = position - listView.getHeaderViewsCount();
                    if (i >= 0 && i < comments.size()) {
                        Comment comment = comments.get(i);
                        if (comment != null) {
                            markReplyTo(comment.getUser().getName(), comment.getId());
                        }
                    }
                }
            }

        });

        // Posted so the header has been laid out and getHeight() is real.
        headerView.post(new Runnable() {
            @Override
            public void run() {
                int headerHeight=headerView.getHeight();
                // The spinner travels from 10dp above the header bottom to 50dp below it; e.g. a
                // 600px header at density 2 gives start 580px and end 700px.
                int start = headerHeight - CommonUtil.dp2pxInt(ThingDetailActivity.this, 10);
                int end = headerHeight + CommonUtil.dp2pxInt(ThingDetailActivity.this, 50);
                pullView.getRefreshView().setProgressViewOffset(false, start, end);
            }
        });
    }

    /**
     * The header fades in from 0 to 200ms and slides from startY to its place from 100 to 300ms;
     * the data view fades in from 200 to 400ms.
     */
    private void animationEnter() {
        // Subtracting the top padding lines the header's content, not its padded edge, up with
        // startY.
        startY -= topBgViewA.getPaddingTop();

        AnimationSet animationSet = new AnimationSet(false);

        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(DURATION_MILLIS);
        animationSet.addAnimation(alphaAnimation);

        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, startY, 0);
        translateAnimation.setDuration(DURATION_MILLIS);
        translateAnimation.setStartOffset(DURATION_MILLIS / 2);
        animationSet.addAnimation(translateAnimation);

        topBgViewA.startAnimation(animationSet);
        // Set after the animation starts so the view first appears already animating from alpha 0.
        topBgViewA.setVisibility(View.VISIBLE);

        AlphaAnimation dataFadeIn = new AlphaAnimation(0, 1);
        dataFadeIn.setDuration(DURATION_MILLIS);
        dataFadeIn.setStartOffset(DURATION_MILLIS);
        dataView.startAnimation(dataFadeIn);
        dataView.setVisibility(View.VISIBLE);
    }

    /**
     * Reverses animationEnter: the header slides back to startY from 100 to 300ms and fades out
     * from 200 to 400ms, while the data view fades over 300ms. The real finish happens when the
     * header set ends.
     */
    private void animationExit() {
        AnimationSet animationSet = new AnimationSet(false);

        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, startY);
        translateAnimation.setStartOffset(DURATION_MILLIS / 2);
        translateAnimation.setDuration(DURATION_MILLIS);

        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setStartOffset(DURATION_MILLIS);
        alphaAnimation.setDuration(DURATION_MILLIS);

        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(alphaAnimation);

        animationSet.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // Hidden at the start, so once the animation ends the header stays hidden until
                // the screen closes.
                topBgViewA.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Calls the base finish directly, because this class's finish would only return
                // early once finished is set.
                ThingDetailActivity.super.finish();
                // No window transition, since the animation has already hidden the content.
                overridePendingTransition(0, 0);
            }
        });

        topBgViewA.startAnimation(animationSet);

        // The data view is set GONE at once; the fade still plays over the 300ms.
        AlphaAnimation dataFadeOut = new AlphaAnimation(1, 0);
        dataFadeOut.setDuration(EXIT_ANIMATION_DURATION);
        dataView.startAnimation(dataFadeOut);
        dataView.setVisibility(View.GONE);

    }

    /**
     * The fade-out fills after, so the top bar stays invisible when it ends instead of snapping
     * back.
     */
    private void showOrHideTopView(boolean show) {
        if (show) {
            if (fadeIn == null) {
                fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in_short);
            }
            topActionViewA.startAnimation(fadeIn);
        } else {
            if (fadeOut == null) {
                fadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out_short);
                fadeOut.setFillAfter(true);
                fadeOut.setFillBefore(false);
                fadeOut.setFillEnabled(true);
            }
            topActionViewA.startAnimation(fadeOut);
        }
    }

    /**
     * Accepts at most one call per second; e.g. if one is accepted at 5000ms, a call at 5600ms is
     * ignored and one at 6000ms opens the page.
     */
    public void toUserHome(User user) {
        long now = System.currentTimeMillis();
        if (now - lastToUserHomeTime >= 1000) {
            lastToUserHomeTime = now;
            OtherHomeActivity.startActivity(this, user.getUserid());
        }
    }

    /**
     * When opened for a comment, finds that comment's index and scrolls to it, counting the header
     * rows; if the id is not in the list, no scroll happens. This runs on each refill, so a
     * refresh scrolls back to it too.
     */
    private void fillCommentList() {

        commentAdapter.notifyDataSetChanged();
        if (!needAnimation) {
            int i = -1;
            boolean found = false;
            for (Comment comment : comments) {
                i++;
                if (comment.getId() == commentId) {
                    found = true;
                    break;
                }
            }
            if (found) {
                listView.smoothScrollToPosition(listView.getHeaderViewsCount() + i);
            }
        }
    }

    private void fillUsersList(){

        usersAdapter.notifyDataSetChanged();

    }

    /**
     * Sends two independent requests, thing details and replies; each callback stops the spinner,
     * so whichever returns first ends it. Both need a current user and the thing passed in the
     * intent.
     */
    public void load() {

        User user = ThingsApplication.getInstance().getCurrentUser();

        ThingDetailAction detailAction = new ThingDetailAction(this, new AbstractAction.OnSuccessListener<Thing>() {
            @Override
            public void onSuccess(AbstractAction<Thing> action, BaseResponse<Thing> response) {
                // The new users replace the old in place; the list is only redrawn when the
                // finishers tab is shown, as switching to it later sets the adapter afresh.
                users.clear();
                users.addAll(response.getData().getUserlist());
                pullView.onRefreshComplete();
                if (isChooseFinisher) {
                    fillUsersList();
                }
            }
        }, new AbstractAction.OnFailListener<Thing>() {
            @Override
            public void onFail(AbstractAction<Thing> action, int errorCode) {
                pullView.onRefreshComplete();
            }
        });

        StringRequest request = detailAction.execute(user.getUserid(), thing.getId(), user.getSchoolid());
        TenYearsUtil.addRequest(this, request);


        RepliesGetAction getAction=new RepliesGetAction(this, new AbstractAction.OnSuccessListener<List<Comment>>() {

            @Override
            public void onSuccess(AbstractAction<List<Comment>> action, BaseResponse<List<Comment>> response) {

                // Redrawn only on the comments tab; switching to that tab calls
                // notifyDataSetChanged itself.
                comments.clear();
                comments.addAll(response.getData());
                pullView.onRefreshComplete();
                if (!isChooseFinisher) {
                    fillCommentList();
                }

            }
        }, new AbstractAction.OnFailListener<List<Comment>>() {
            @Override
            public void onFail(AbstractAction<List<Comment>> action, int errorCode) {
                pullView.onRefreshComplete();
            }
        });

        request = getAction.execute(thing.getId());
        TenYearsUtil.addRequest(this, request);
    }

    /**
     * Prefills the input with the reply mark for a comment and keeps the target id and plain-text
     * mark as tags for onClick and afterTextChanged.
     */
    private void markReplyTo(String userName, int replyToId) {
        String replyTo = commentAdapter.createReplyToMark(userName);

        if (txtInput != null) {
            Spanned spanned = Html.fromHtml(replyTo);
            // Tags are set before setText, so the afterTextChanged triggered by it sees the mark
            // and keeps the button disabled while only the mark is typed.
            txtInput.setTag(R.id.reply_to_id, replyToId);
            // Stored as the spanned text's plain string, which is what the EditText's toString
            // returns, so the startsWith test in afterTextChanged matches.
            txtInput.setTag(R.id.reply_to_mark, spanned.toString());
            txtInput.setText(spanned);
            txtInput.setSelection(txtInput.getText().length());
            imManager.showSoftInput(txtInput, InputMethodManager.SHOW_FORCED);
        }
    }

    /**
     * Reformats the comment count from the thing; called at start and after each successful reply.
     */
    private void resetReplyCount() {
        String commentCountStr = TenYearsUtil.formatStatsNum(thing.getCommentcount());
        txtCommentCount.setText(Html.fromHtml(MessageFormat.format(commentCountFormat, commentCountStr)));
    }

    /**
     * Sends the input as a comment, or as a reply when commentId is non-zero, and clears the input
     * at once.
     */
    private void reply(final int commentId, final String replyToMark) {

        final User user = ThingsApplication.getInstance().getCurrentUser();
        String originalContent = txtInput.getText().toString();
        if (replyToMark != null) {
            // Only the first match is removed, and the mark is quoted so its characters are taken
            // literally; e.g. mark "@A " and text "@A hi" send "hi".
            originalContent = originalContent.replaceFirst(Pattern.quote(replyToMark), "");
        }
        // A copy of the text, with its spans, that a failed send gives back.
        final Editable typed = Editable.Factory.getInstance().newEditable(txtInput.getText());
        // Clearing fires afterTextChanged; as an empty text does not start with a non-empty mark,
        // that call also drops both reply tags.
        txtInput.setText(null);
        imManager.hideSoftInputFromWindow(contentView.getWindowToken(), 0);
        final String content = originalContent;
        ReplyAction action = new ReplyAction(this, new AbstractAction.OnSuccessListener<CommentResult>() {
            @Override
            public void onSuccess(AbstractAction<CommentResult> action, BaseResponse<CommentResult> response) {
                Comment comment = new Comment();
                comment.setId(response.getData().getCommentid());
                comment.setContent(content);
                comment.setProjectid(thing.getId());
                comment.setUser(user);
                // The local time is stored in seconds.
                comment.setTime(System.currentTimeMillis() / 1000);
                // Holds the replied-to comment id, or 0 for a plain comment.
                comment.setCommentid(commentId);
                comments.add(comment);
                commentAdapter.notifyDataSetChanged();

                thing.setCommentcount(thing.getCommentcount() + 1);
                resetReplyCount();
                // The adapter count includes the header, so count - 1 is the new last row.
                listView.smoothScrollToPosition(listView.getAdapter().getCount() - 1);

                // 广播
                Intent intent=new Intent("ThingChanged");
                // Carries the thing with its incremented comment count.
                intent.putExtra("Thing",thing);
                sendBroadcast(intent);
            }
        }, new AbstractAction.OnFailListener<CommentResult>() {
            @Override
            public void onFail(AbstractAction<CommentResult> action, int errorCode) {
                // The text and its reply tags come back, so the comment is not lost. The tags go
                // first, so afterTextChanged keeps them and enables the button.
                if (replyToMark != null) {
                    txtInput.setTag(R.id.reply_to_id, commentId);
                    txtInput.setTag(R.id.reply_to_mark, replyToMark);
                }
                txtInput.setText(typed);
                txtInput.setSelection(txtInput.getText().length());
            }
        });
        // Sends the text without the mark, the same text the local comment shows.
        StringRequest request = action.execute(thing.getId(), commentId, user.getId(), originalContent);
        TenYearsUtil.addRequest(this, request);
    }



    @Override
    public void onClick(View v) {

        int id = v.getId();

        if (id == R.id.btnClose || id == R.id.topBgView) {
            finish();
        } else if (id == R.id.btnExpose) {
            new ExposeMenuDialog(this, R.layout.expose_thing_menu, thing.getId(), 0).show();
        } else if (id == R.id.btnComment) {
            // A missing tag means a plain comment, sent with id 0.
            Object replyTo_Commentid = txtInput.getTag(R.id.reply_to_id);

            int commentId = 0;
            if (replyTo_Commentid != null) {
                commentId = (Integer) replyTo_Commentid;
            }
            Object replyTo_Mark = txtInput.getTag(R.id.reply_to_mark);
            reply(commentId, replyTo_Mark == null ? null : replyTo_Mark.toString());
        } else if (id == R.id.txtFinisherCount) {
            // Both tabs first scroll to the top over 400ms; the switch itself waits 100ms, and
            // nothing switches if the tab is already shown.
            listView.smoothScrollToPositionFromTop(0, 0, 400);

            if(!isChooseFinisher){
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.setAdapter(usersAdapter);
                        txtFinisherCount.setBackgroundDrawable(ResourceUtil.getDrawable(ThingDetailActivity.this, R.drawable.bottom_line_bg));
                        txtCommentCount.setBackgroundDrawable(null);

                        inputView.setVisibility(View.GONE);
                        // The input bar is hidden on the finishers tab, and the bottom padding
                        // kept for it is removed 100ms later.
                        inputView.startAnimation(AnimationUtils.loadAnimation(ThingDetailActivity.this, R.anim.out_topbottom));

                        pullView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                listView.setPadding(0, 0, 0, 0);
                            }
                        }, 100);

                        // Flipped last, so during the delay taps and load callbacks still act as
                        // on the old tab.
                        isChooseFinisher = true;
                    }
                }, 100);
            }
        } else if (id == R.id.txtCommentCount) {
            listView.smoothScrollToPositionFromTop(0, 0, 400);

            if(isChooseFinisher){
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.smoothScrollToPositionFromTop(0, 0);
                        listView.setAdapter(commentAdapter);
                        commentAdapter.notifyDataSetChanged();
                        // Single mode lets only one swipe row be open at a time.
                        commentAdapter.setMode(Attributes.Mode.Single);

                        txtCommentCount.setBackgroundDrawable(ResourceUtil.getDrawable(ThingDetailActivity.this, R.drawable.bottom_line_bg));
                        txtFinisherCount.setBackgroundDrawable(null);

                        inputView.setVisibility(View.VISIBLE);
                        inputView.startAnimation(AnimationUtils.loadAnimation(ThingDetailActivity.this, R.anim.in_bottomtop));

                        pullView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Leaves 44dp at the bottom so the last comment row rests
                                // above the input bar; the list does not clip to it, so rows
                                // pass under the bar and its scrolls reach the last one. The
                                // scroll to the comment the screen was opened for comes after
                                // it, as the relayout would undo an earlier one.
                                listView.setPadding(0, 0, 0, TenYearsUtil.dp2pxInt(ThingDetailActivity.this, 44));
                                // Skipped if the finishers tab was chosen again during the 300ms
                                // wait.
                                if (!isChooseFinisher) {
                                    fillCommentList();
                                }
                            }
                        }, 300);

                        // Set before the inner 300ms runnable runs, so its check sees the comments
                        // tab unless the user switched back.
                        isChooseFinisher = false;
                    }
                }, 100);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        Object replyToMark = txtInput.getTag(R.id.reply_to_mark);
        if (replyToMark == null) {
            btnComment.setEnabled(s.length() > 0);
        } else {
            String replyMark = replyToMark.toString();
            String input = s.toString();
            if (!input.startsWith(replyMark)) {
                txtInput.setTag(R.id.reply_to_id,null);
                txtInput.setTag(R.id.reply_to_mark,null);
                txtInput.setText(null);
            } else {
                btnComment.setEnabled(input.length() != replyMark.length());
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    private boolean isFirstOnResume;
    @Override
    public void onRefresh() {
        load();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(!isFirstOnResume){
            load();
        }else{
            isFirstOnResume=false;
        }
    }

    private enum TopBgVisibility {
        Visible,
        Invisible,
        Gradient
    }

}

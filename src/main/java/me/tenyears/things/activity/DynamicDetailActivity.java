/*
 * Shows one dynamic, a post tied to a project, with its comment list, and lets the user like it,
 * comment on it or reply to a single comment. Both onResume and pull-to-refresh call getDetail,
 * whose success callback refills the shared comment list in place, redraws the header through
 * fillValue and notifies the adapter. A reply target is kept as two tags on the input field, the
 * target id and the plain-text mark; afterTextChanged keeps them consistent, and the send button
 * reads them before reply strips the mark and posts. A successful comment sets isCommented, so
 * finish can return the reloaded dynamic to a caller that asked for it.
 */
package me.tenyears.things.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.StringRequest;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import me.tenyears.things.R;
import me.tenyears.things.ThingsApplication;
import me.tenyears.things.actions.AbstractAction;
import me.tenyears.things.actions.DynamicCommentAction;
import me.tenyears.things.actions.DynamicDetailAction;
import me.tenyears.things.actions.DynamicLikeAction;
import me.tenyears.things.adapter.DynamicCommentListViewAdapter;
import me.tenyears.things.beans.CommentResult;
import me.tenyears.things.beans.Dynamic;
import me.tenyears.things.beans.DynamicComment;
import me.tenyears.things.beans.User;
import me.tenyears.things.beans.responses.BaseResponse;
import me.tenyears.things.dialogs.ExposeMenuDialog;
import me.tenyears.things.dialogs.ShareCancelDynamicDialog;
import me.tenyears.things.utils.ResourceUtil;
import me.tenyears.things.utils.TenYearsUtil;
import me.tenyears.things.views.RoundImageView;
import me.tenyears.things.views.pullView.SwipeRefreshListView;

public class DynamicDetailActivity extends BaseThingsActivity implements SwipeRefreshLayout.OnRefreshListener, DynamicCommentListViewAdapter.OnDYItemClikeListen, TextWatcher {

    /**
     * Intent extra keys read in onCreate; DYNAMIC is only used as the key of the result extra
     * written in finish.
     */
    private static final String IS_MYSELF = "isMyself";
    private static final String DYNAMIC_ID = "dynamicId";
    private static final String DYNAMIC = "dynamic";
    private static final String IS_COMMENT = "isComment";
    private static final String IS_NEED_BACK_COMMENT_LIST = "isNeedBackCommentList";

    private ImageButton btnBack;
    private User ownUser;
    private SwipeRefreshListView pullView;

    /**
     * When true, fillValue focuses the input and shows the keyboard after the first successful
     * load, then clears the flag.
     */
    private boolean isComment;

    private boolean    isNeedBackCommentList;
    private boolean    isMyself;
    /**
     * Set only by a successful comment; finish returns a result only when this and
     * isNeedBackCommentList are both true.
     */
    private boolean    isCommented;
    /**
     * Defaults to -1 when the extra is missing, and getDetail ignores ids that are not positive,
     * so nothing would load.
     */
    private int        dynamicId;
    private InputMethodManager imManager;
    private ViewGroup contentView;

    private TextView        thingAllNameTv;
    private TextView        headerNameTv;
    private TextView        headerTimeTv;
    private RoundImageView  headerImage;
    private TextView        descTextTv;
    private RoundImageView descPicIv;

    private ImageButton dynamicMoreImageBtn;
    private ImageButton dynamicLikeImageBtn;
    private ImageButton dynamicCommentImageBtn;

    private TextView likeCountTv;
    private View likeLine;
    private ImageView likeImageIv;

    private ImageButton editImageBtn;
    /**
     * The adapter gets this same list instance, so it must be changed in place with clear and
     * addAll; assigning a new list would leave the adapter showing the old one.
     */
    private List<DynamicComment>       dynamicCommentList;
    private DynamicCommentListViewAdapter adapter;
    private Dynamic dynamic;

    private EditText    txtInput;
    private ImageButton btnComment;

    /**
     * Wraps the reply mark in a font tag so that Html.fromHtml renders it in colour; {0} is a
     * MessageFormat placeholder.
     */
    private final String REPLY_MARK_COLOR_FORMAT = "<font color=\"#21C064\">{0}</font>";
    /**
     * &#160; is a non-breaking space. After Html.fromHtml the mark ends in U+00A0, not an ordinary
     * space.
     */
    private final String REPLY_FORMAT            = "@{0}&#160;";

    private ListView listView;

    /**
     * Launches without expecting a result; isComment makes the input take focus once the dynamic
     * has loaded.
     */
    public static void startActivity(boolean isMyself, Activity currentActivity, int dynamicId, boolean isComment) {
        Intent data = new Intent(currentActivity, DynamicDetailActivity.class);
        data.putExtra(IS_MYSELF, isMyself);
        data.putExtra(DYNAMIC_ID, dynamicId);
        data.putExtra(IS_COMMENT, isComment);
        currentActivity.startActivity(data);
        currentActivity.overridePendingTransition(R.anim.in_rightleft, R.anim.out_rightleft);
    }

    /**
     * The result goes to the given fragment with request code 5, and data comes back only if
     * isNeedBackCommentList is true and a comment was posted.
     */
    public static void startActivityForResult(boolean isMyself, Activity currentActivity, int dynamicId, boolean isComment, boolean isNeedBackCommentList,
                                              Fragment fragment) {
        Intent data = new Intent(currentActivity, DynamicDetailActivity.class);
        data.putExtra(IS_MYSELF, isMyself);
        data.putExtra(DYNAMIC_ID, dynamicId);
        data.putExtra(IS_COMMENT, isComment);
        data.putExtra(IS_NEED_BACK_COMMENT_LIST, isNeedBackCommentList);
        fragment.startActivityForResult(data, 5);
        currentActivity.overridePendingTransition(R.anim.in_rightleft, R.anim.out_rightleft);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dynamic_detail);
        // Cached once here; reply and likeOrUnLike send this user's id.
        ownUser = ThingsApplication.getInstance().getCurrentUser();

        isMyself = getIntent().getBooleanExtra(IS_MYSELF, false);
        isComment = getIntent().getBooleanExtra(IS_COMMENT, false);
        isNeedBackCommentList =  getIntent().getBooleanExtra(IS_NEED_BACK_COMMENT_LIST, false);
        dynamicId = getIntent().getIntExtra(DYNAMIC_ID, -1);

        dynamicCommentList = new ArrayList<DynamicComment>();

        txtInput = (EditText) findViewById(R.id.txtInput);
        btnComment = (ImageButton) findViewById(R.id.btnComment);
        txtInput.addTextChangedListener(this);
        // Stays disabled until afterTextChanged sees content beyond any reply mark.
        btnComment.setEnabled(false);
        btnComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Object replyTo = txtInput.getTag(R.id.reply_to_id);
                // A missing tag means a plain comment rather than a reply, and 0 is then sent as
                // the reply target.
                int id = replyTo == null ? 0 : (Integer) replyTo;
                replyTo = txtInput.getTag(R.id.reply_to_mark);
                String mark = replyTo == null ? null : replyTo.toString();

                reply(id, mark);
            }
        });

        // Only used for its window token when reply hides the keyboard.
        contentView = (ViewGroup) TenYearsUtil.getContentView(this);
        imManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        initLsitView();

    }

    /**
     * Inflates the header with no parent and adds it to the list before setAdapter, which ListView
     * requires on releases before KitKat. Header views are cached in fields for fillValue to fill
     * on each load.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void initLsitView() {
        btnBack = (ImageButton) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        pullView = (SwipeRefreshListView) findViewById(R.id.pullView);
        View headerView = getLayoutInflater().inflate(R.layout.dynamic_detail_header, null);
        thingAllNameTv = (TextView) headerView.findViewById(R.id.thingAllNameTv);
        headerNameTv = (TextView) headerView.findViewById(R.id.headerNameTv);
        headerTimeTv = (TextView) headerView.findViewById(R.id.headerTimeTv);
        headerImage = (RoundImageView) headerView.findViewById(R.id.headerImage);
        descTextTv = (TextView) headerView.findViewById(R.id.descTextTv);
        descPicIv = (RoundImageView) headerView.findViewById(R.id.descPicIv);

        dynamicMoreImageBtn = (ImageButton) headerView.findViewById(R.id.dynamicMoreImageBtn);
        dynamicLikeImageBtn = (ImageButton) headerView.findViewById(R.id.dynamicLikeImageBtn);
        dynamicCommentImageBtn = (ImageButton) headerView.findViewById(R.id.dynamicCommentImageBtn);

        editImageBtn = (ImageButton) headerView.findViewById(R.id.editImageBtn);

        likeCountTv = (TextView) headerView.findViewById(R.id.likeCountTv);

        likeLine = headerView.findViewById(R.id.likeLine);
        likeImageIv = (ImageView) headerView.findViewById(R.id.likeImageIv);

        listView = pullView.getListView();
        listView.addHeaderView(headerView);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        listView.setAdapter(adapter = new DynamicCommentListViewAdapter(this, dynamicCommentList));
        pullView.setOnRefreshListener(this);
        adapter.setOnDYItemClikeListen(this);
    }

    private void reply(int replyto, String mark) {
        String content = txtInput.getText().toString();
        if (mark != null) {
            content = content.replaceFirst(Pattern.quote(mark), "");
        }

        imManager.hideSoftInputFromWindow(contentView.getWindowToken(), 0);
        DynamicCommentAction commentAction = new DynamicCommentAction(this, new AbstractAction.OnSuccessListener<CommentResult>() {
            @Override
            public void onSuccess(AbstractAction<CommentResult> action, BaseResponse<CommentResult> resp) {
                isCommented = true;
                // Setting null text fires afterTextChanged. Empty text does not start with a
                // non-empty mark, so the reply tags are cleared there before getDetail reloads the
                // comments.
                txtInput.setText(null);
                getDetail(dynamicId);
            }
        }, null);
        StringRequest commentRequest = commentAction.execute(dynamicId, ownUser.getUserid(), content, replyto);
        TenYearsUtil.addRequest(this, commentRequest);
    }

    /**
     * Loads the dynamic and its comments for the given id; a call with an id of zero or less does
     * nothing. It reads the current user from the application rather than from ownUser.
     */
    private void getDetail(int dynamicId) {

        if (dynamicId > 0) {
            DynamicDetailAction dda = new DynamicDetailAction(this, new AbstractAction.OnSuccessListener<Dynamic>() {
                @Override
                public void onSuccess(AbstractAction<Dynamic> action, BaseResponse<Dynamic> result) {
                    // Clearing before addAll keeps the repeated loads from onResume, refresh, like
                    // and comment from duplicating comments.
                    dynamicCommentList.clear();
                    pullView.onRefreshComplete();
                    dynamic = result.getData();
                    dynamicCommentList.addAll(dynamic.getCommentlist());
                    // Must come after dynamic is assigned, because fillValue reads it throughout.
                    fillValue();
                    adapter.notifyDataSetChanged();

                }
            }, new AbstractAction.OnFailListener<Dynamic>() {
                @Override
                public void onFail(AbstractAction<Dynamic> action, int errorCode) {
                    pullView.onRefreshComplete();
                }
            });

            StringRequest request = dda.execute(ThingsApplication.getInstance().getCurrentUser().getUserid(), dynamicId);
            TenYearsUtil.addRequest(this, request);
        }
    }

    /**
     * The tags hold the plain text of the rendered mark, ending in U+00A0, which is what
     * afterTextChanged and reply compare against. They are set before setText, so the
     * afterTextChanged that setText fires already sees the mark and finds text equal to it, which
     * leaves the send button disabled.
     */
    private void markReplyTo(String name, int id) {
        String mark = createReplyToMark(name);
        if (txtInput != null) {
            Spanned content = Html.fromHtml(mark);
            txtInput.setTag(R.id.reply_to_id, id);
            txtInput.setTag(R.id.reply_to_mark, content.toString());

            txtInput.setText(content);
            // Puts the cursor after the mark so that typing follows it.
            txtInput.setSelection(txtInput.getText().length());
            txtInput.requestFocus();
            imManager.showSoftInput(txtInput, InputMethodManager.SHOW_FORCED);
        }
    }


    public String createReplyToMark(String replyTo) {
        String text = MessageFormat.format(REPLY_FORMAT, replyTo);

        return MessageFormat.format(REPLY_MARK_COLOR_FORMAT, text);
    }

    /**
     * Redraws the whole header from dynamic on every load and attaches new click listeners each
     * time, replacing the earlier ones.
     */
    private void fillValue() {
        headerImage.setRadius(0.f);
        headerImage.setCircle(true);

        ResourceUtil.loadImage(headerImage,dynamic.getUserlogo(),R.drawable.user_default,R.drawable.user_default,true);

        if(!TextUtils.isEmpty(dynamic.getContent())){
            descTextTv.setVisibility(View.VISIBLE);
            descTextTv.setText(dynamic.getContent());
        }else{
            descTextTv.setVisibility(View.GONE);
        }

        // Ignores the source attribute and returns the same 20dp square drawable for every img tag
        // in the string.
        Html.ImageGetter imgGetter = new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                Drawable drawable = ResourceUtil.getDrawable(DynamicDetailActivity.this, R.drawable.account_icon_done);
                drawable.setBounds(0, 0, TenYearsUtil.dp2pxInt(DynamicDetailActivity.this, 20), TenYearsUtil.dp2pxInt(DynamicDetailActivity.this, 20));
                return drawable;
            }
        };


        // The string resource is filled with a drawable id and the project name; any image tag it
        // yields is drawn by imgGetter above.
        String fomatStr = MessageFormat.format(ResourceUtil.getString(this, R.string.dynamic_things_name), R.drawable.account_icon_do, dynamic.getProjectname());
        thingAllNameTv.setText(Html.fromHtml(fomatStr, imgGetter, null));

        headerNameTv.setText(dynamic.getUsername());
        headerTimeTv.setText(TenYearsUtil.getTimeDesc(this, dynamic.getTime()));

        if(!TextUtils.isEmpty(dynamic.getImg())){
            descPicIv.setVisibility(View.VISIBLE);
            descPicIv.setRadius(0.f);

            // Makes the picture square: its height is the screen width minus 13.3dp on each side,
            // about 80px less on a 1080px-wide screen at density 3.
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            int width = wm.getDefaultDisplay().getWidth();
            width -= TenYearsUtil.dp2pxInt(this, 13.3f+13.3f);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)descPicIv.getLayoutParams();
            lp.height = width;
            ResourceUtil.loadImage(descPicIv, dynamic.getImg(),R.drawable.img_placeholder, R.drawable.img_placeholder,true);
        }else{
            descPicIv.setVisibility(View.GONE);
        }

        // The edit button appears only for the viewer's own dynamic with status "0".
        if("0".equals(dynamic.getStatus()) && isMyself){
            editImageBtn.setVisibility(View.VISIBLE);
        }else{
            editImageBtn.setVisibility(View.GONE);
        }

        editImageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecordActivity.startActivity(DynamicDetailActivity.this, dynamic.getProjectid(), true);
            }
        });

        dynamicMoreImageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isMyself) {
                    ShareCancelDynamicDialog dialog = new ShareCancelDynamicDialog(DynamicDetailActivity.this, R.layout.cancel_share_dynamic_menu, dynamic.getProjectid());
                    dialog.show();
                } else {
                    // For someone else's dynamic, the project id string must parse as an int, or
                    // parseInt throws when the button is tapped.
                    ExposeMenuDialog dialog = new ExposeMenuDialog(DynamicDetailActivity.this, R.layout.expose_thing_menu, Integer.parseInt(dynamic
                            .getProjectid()), 0);
                    dialog.show();
                }
            }
        });

        // This only settles the divider; the like icon's visibility is set again below, and that
        // later check on the like count alone wins.
        if(dynamic.getLikecount()==0 && dynamic.getCommentcount()==0){
            likeLine.setVisibility(View.GONE);
            likeImageIv.setVisibility(View.GONE);
        }else{
            likeLine.setVisibility(View.VISIBLE);
            likeImageIv.setVisibility(View.VISIBLE);
        }

        if(dynamic.getIslike()){
            dynamicLikeImageBtn.setImageDrawable(ResourceUtil.getDrawable(this, R.drawable.icon_like_active));
        }else{
            dynamicLikeImageBtn.setImageDrawable(ResourceUtil.getDrawable(this, R.drawable.icon_like_normal));
        }

        // Reads islike from the last load; the success callback reloads the detail to pick up the
        // new state.
        dynamicLikeImageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dynamic.getIslike()){
                    likeOrUnLike(false, dynamic.getId());
                }else{
                    likeOrUnLike(true, dynamic.getId());
                }
            }
        });

        dynamicCommentImageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtInput.requestFocus();
                imManager.showSoftInput(txtInput, InputMethodManager.SHOW_FORCED);
            }
        });

        // String.valueOf of an int is never empty, so only a zero like count hides the count and
        // icon, even when comments exist.
        if(dynamic.getLikecount()==0 || TextUtils.isEmpty(String.valueOf(dynamic.getLikecount()))){
            likeCountTv.setVisibility(View.GONE);
            likeImageIv.setVisibility(View.GONE);
        }else{
            likeCountTv.setVisibility(View.VISIBLE);
            likeImageIv.setVisibility(View.VISIBLE);
            likeCountTv.setText(MessageFormat.format(ResourceUtil.getString(this, R.string.dynamic_like_num), dynamic.getLikecount()));
        }

        if (isComment){
            txtInput.requestFocus();
            imManager.showSoftInput(txtInput, InputMethodManager.SHOW_FORCED);
            // Cleared so that later reloads from onResume or refresh do not reopen the keyboard.
            isComment=false;
        }

    }

    /**
     * Sends 0 to like and 1 to unlike; success reloads the detail, and failure is ignored, so the
     * button keeps its old image.
     */
    private void likeOrUnLike(boolean islike, final int dynamicId) {

        DynamicLikeAction action = new DynamicLikeAction(this, new AbstractAction
                .OnSuccessListener() {
            @Override
            public void onSuccess(AbstractAction action, BaseResponse response) {
                getDetail(dynamicId);
            }
        }, new AbstractAction.OnFailListener() {
            @Override
            public void onFail(AbstractAction action, int errorCode) {

            }
        });

        StringRequest requst;
        if(islike){
            requst = action.execute(dynamicId, ownUser.getUserid(), 0);
        }else{
            requst = action.execute(dynamicId, ownUser.getUserid(), 1);
        }

        TenYearsUtil.addRequest(this, requst);
    }

    /**
     * setResult must come before super.finish to reach the caller; in any other case the caller
     * gets the default cancelled result.
     */
    @Override
    public void finish(){
        if(isNeedBackCommentList && isCommented){
            Intent data = new Intent();
            Bundle b = new Bundle();
            b.putSerializable(DYNAMIC, dynamic);
            data.putExtras(b);
            setResult(Activity.RESULT_OK, data);
        }

        super.finish();
        overridePendingTransition(R.anim.in_leftright, R.anim.out_leftright);
    }
    @Override
    public void onDYItemClike(DynamicComment dynamicComment) {
        // A tapped comment becomes the reply target, addressed by its author's name and its id.
        markReplyTo(dynamicComment.getUsername(), dynamicComment.getId());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        Object markObject = txtInput.getTag(R.id.reply_to_mark);
        if (markObject == null) {
            btnComment.setEnabled(s.length() > 0);
        } else {
            String mark = markObject.toString();
            String content = s.toString();
            // Editing into the reply prefix drops the reply target and clears the input
            if (!content.startsWith(mark)) {
                txtInput.setTag(R.id.reply_to_id, null);
                txtInput.setTag(R.id.reply_to_mark, null);
                txtInput.setText(null);
            } else {
                // Enabled only when something follows the mark.
                btnComment.setEnabled(content.length() != mark.length());
            }
        }
    }

    /**
     * Also runs right after onCreate, so the first load happens here, and the dynamic reloads
     * whenever the screen returns, for example from RecordActivity.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getDetail(dynamicId);
    }

    /**
     * Both getDetail callbacks call onRefreshComplete, so the pull spinner stops whether the load
     * succeeds or fails.
     */
    @Override
    public void onRefresh() {
        getDetail(dynamicId);
    }
}

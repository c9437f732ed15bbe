/*
 * Binds each post in a shared list to a recycled row that shows the author, a project line, time,
 * text, a square picture, like and comment counts, and up to five comment previews. getView fills
 * a cached ViewHolder and sets the row's click listeners again on every bind, so a recycled row
 * acts on its current post and position. Clicks open detail, profile, edit or menu screens, record
 * the row position for getToNextListPosition, or send a like request through likeOrUnLike. On
 * success, that request's handler edits the shared list in place and calls notifyDataSetChanged to
 * redraw. Comment previews come from HTML string resources, and setCommentTextView swaps their
 * links for TextViewURLSpan handlers keyed by each link's URL text.
 */
package me.tenyears.things.adapter;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.StringRequest;

import java.text.MessageFormat;
import java.util.List;

import me.tenyears.things.R;
import me.tenyears.things.ThingsApplication;
import me.tenyears.things.actions.AbstractAction;
import me.tenyears.things.actions.DynamicLikeAction;
import me.tenyears.things.activity.DynamicDetailActivity;
import me.tenyears.things.activity.OtherHomeActivity;
import me.tenyears.things.activity.RecordActivity;
import me.tenyears.things.beans.Dynamic;
import me.tenyears.things.beans.DynamicComment;
import me.tenyears.things.beans.User;
import me.tenyears.things.beans.responses.BaseResponse;
import me.tenyears.things.dialogs.ExposeMenuDialog;
import me.tenyears.things.dialogs.ShareCancelDynamicDialog;
import me.tenyears.things.utils.ResourceUtil;
import me.tenyears.things.utils.TenYearsUtil;
import me.tenyears.things.views.RoundImageView;

/**
 * Backed directly by the list reference passed in, so later changes to that list, by the caller or
 * by the like handler, show after notifyDataSetChanged.
 */
public class DynamicFriendListViewAdapter extends BaseAdapter {
    /**
     * Passed through to every detail-screen launch so the result is delivered for the supplied
     * fragment.
     */
    private Fragment fragment;
    /**
     * Every click handler casts this to Activity, so the adapter must be built with an Activity
     * context or taps throw ClassCastException.
     */
    private Context context;
    private List<Dynamic> dynamicList;
    private LayoutInflater layoutInflater;
    /**
     * Read once at construction; likeOrUnLike sends this user's id with every like or unlike
     * request.
     */
    private User ownUser;
    /**
     * Row position of the last tap that opened the detail screen; 0 until such a tap, then
     * overwritten by each one.
     */
    private int toNextListPosition;
    /**
     * When true the rows are the current user's own posts: the edit button shows, the author
     * header does nothing, and the more button opens the share/cancel dialog instead of the expose
     * menu.
     */
    private boolean isMyself = false;

    public DynamicFriendListViewAdapter(Context context, List<Dynamic> list,
                                        boolean isMyself, Fragment fragment) {
        this.layoutInflater = LayoutInflater.from(context);
        this.context = context;
        this.fragment = fragment;
        this.isMyself = isMyself;
        dynamicList = list;
        this.ownUser = ThingsApplication.getInstance().getCurrentUser();

    }

    @Override
    public int getCount() {
        // Reads the list size live, so the list must not be null.
        return dynamicList.size();
    }

    @Override
    public Object getItem(int position) {
        return dynamicList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are row positions, not post ids, so they change whenever rows shift.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        // A null convertView means there is no recycled row, so the layout is inflated once and
        // every child is looked up and cached in a ViewHolder stored as the view's tag; later
        // binds reuse those references.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.dynamic_friend_item,
                    parent, false);
            viewHolder = new ViewHolder();

            viewHolder.headerImage = (RoundImageView) convertView
                    .findViewById(R.id.headerImage);
            viewHolder.headerNameTv = (TextView) convertView
                    .findViewById(R.id.headerNameTv);
            viewHolder.dynamicContentLayout = (RelativeLayout) convertView
                    .findViewById(R.id.dynamicContentLayout);
            viewHolder.headerLayout = (RelativeLayout) convertView
                    .findViewById(R.id.headerLayout);
            viewHolder.thingAllNameTv = (TextView) convertView
                    .findViewById(R.id.thingAllNameTv);
            viewHolder.headerTimeTv = (TextView) convertView
                    .findViewById(R.id.headerTimeTv);
            viewHolder.descTextTv = (TextView) convertView
                    .findViewById(R.id.descTextTv);
            viewHolder.descPicIv = (RoundImageView) convertView
                    .findViewById(R.id.descPicIv);
            viewHolder.dynamicMoreImageBtn = (ImageButton) convertView
                    .findViewById(R.id.dynamicMoreImageBtn);
            viewHolder.dynamicLikeImageBtn = (ImageButton) convertView
                    .findViewById(R.id.dynamicLikeImageBtn);
            viewHolder.dynamicCommentImageBtn = (ImageButton) convertView
                    .findViewById(R.id.dynamicCommentImageBtn);
            viewHolder.editImageBtn = (ImageButton) convertView
                    .findViewById(R.id.editImageBtn);
            viewHolder.dynamicCommentLayout = (LinearLayout) convertView
                    .findViewById(R.id.dynamicCommentLayout);
            viewHolder.likeCountTv = (TextView) convertView
                    .findViewById(R.id.likeCountTv);
            viewHolder.likeLine = convertView
                    .findViewById(R.id.likeLine);
            viewHolder.likeImageIv = (ImageView) convertView
                    .findViewById(R.id.likeImageIv);
            viewHolder.commentCountTv = (TextView) convertView
                    .findViewById(R.id.commentCountTv);
            viewHolder.commentA = (TextView) convertView
                    .findViewById(R.id.commentA);
            viewHolder.commentB = (TextView) convertView
                    .findViewById(R.id.commentB);
            viewHolder.commentC = (TextView) convertView
                    .findViewById(R.id.commentC);
            viewHolder.commentD = (TextView) convertView
                    .findViewById(R.id.commentD);
            viewHolder.commentE = (TextView) convertView
                    .findViewById(R.id.commentE);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Final copies let the anonymous listeners reach this row's holder and post; because the
        // listeners are set again on each bind, a recycled row does not keep handlers for the post
        // it showed before.
        final ViewHolder holder = viewHolder;
        final Dynamic dynamic = dynamicList.get(position);
        viewHolder.dynamicCommentImageBtn
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Opens the detail screen for a result with true as the fourth argument;
                        // the picture handler below differs only in passing false there. The
                        // position is recorded after the launch for getToNextListPosition.
                        DynamicDetailActivity.startActivityForResult(
                                isMyself, (Activity) context,
                                dynamic.getId(), true, true, fragment);
                        toNextListPosition = position;
                    }
                });
        viewHolder.descPicIv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DynamicDetailActivity.startActivityForResult(
                        isMyself, (Activity) context, dynamic.getId(), false,
                        true, fragment);
                toNextListPosition = position;
            }
        });
        // Text, like count, like icon and project line all forward to the picture's handler;
        // performClick runs that listener even while the picture is GONE, so posts without an
        // image still open the detail screen this way.
        viewHolder.descTextTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                holder.descPicIv.performClick();
            }
        });
        viewHolder.likeCountTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                holder.descPicIv.performClick();
            }
        });
        viewHolder.likeImageIv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                holder.descPicIv.performClick();
            }
        });
        viewHolder.thingAllNameTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                holder.descPicIv.performClick();
            }
        });
        viewHolder.headerLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // On one's own list a header tap does nothing. Otherwise the author id string goes
                // through Integer.parseInt, which throws NumberFormatException for a non-numeric
                // id.
                if (!isMyself) {
                    OtherHomeActivity.startActivity((Activity) context,
                            Integer.parseInt(dynamic.getUserid()));
                }
            }
        });
        viewHolder.headerImage.setRadius(0);
        viewHolder.headerImage.setCircle(true);
        // The user_default drawable is passed for both fallback images used while the logo loads
        // or when it fails.
        ResourceUtil.loadImage(viewHolder.headerImage,
                dynamic.getUserlogo(), R.drawable.user_default,
                R.drawable.user_default, true);
        // Set visible on every bind so a recycled row shows both layouts whatever state it carried
        // before.
        viewHolder.dynamicContentLayout.setVisibility(View.VISIBLE);
        viewHolder.headerLayout.setVisibility(View.VISIBLE);
        viewHolder.headerNameTv.setText(dynamic.getUsername());
        // Null or empty content hides the text view entirely rather than leaving a blank line.
        if (!TextUtils.isEmpty(dynamic.getContent())) {
            viewHolder.descTextTv.setVisibility(View.VISIBLE);
            viewHolder.descTextTv.setText(dynamic.getContent());
        } else {
            viewHolder.descTextTv.setVisibility(View.GONE);
        }

        // Returns the same account_icon_done drawable for every img tag and ignores the source
        // attribute, sized to 20 by 21.25 dp in pixels; setBounds is needed because a drawable
        // without bounds renders at zero size.
        Html.ImageGetter icon = new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                Drawable drawable = ResourceUtil.getDrawable(context,
                        R.drawable.account_icon_done);
                drawable.setBounds(
                        0,
                        0,
                        TenYearsUtil.dp2pxInt(context, 20),
                        TenYearsUtil.dp2pxInt(context,
                                21.25f));
                return drawable;
            }
        };

        // Argument 0 is the account_icon_do resource id and argument 1 the HTML-escaped project
        // name. MessageFormat prints the int with locale grouping, so an id like 2130837504
        // becomes 2,130,837,504, but if that text lands in an img source the getter above ignores
        // it.
        String fomatStr = MessageFormat.format(
                ResourceUtil.getString(context,
                        R.string.dynamic_things_name),
                R.drawable.account_icon_do, htmlText(dynamic.getProjectname()));

        // The null tag handler makes Html skip any tag it does not know.
        viewHolder.thingAllNameTv.setText(Html.fromHtml(fomatStr, icon,
                null));

        viewHolder.headerTimeTv.setText(TenYearsUtil.getTimeDesc(context,
                dynamic.getTime()));

        // The picture is made square: the screen width minus 13.3 dp twice becomes the height. For
        // a 1080 px screen at density 3, about 80 px is removed, giving a height near 1000 px; the
        // value is recomputed on every bind.
        if (!TextUtils.isEmpty(dynamic.getImg())) {
            viewHolder.descPicIv.setVisibility(View.VISIBLE);
            viewHolder.descPicIv.setRadius(0);
            WindowManager wm = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            int width = wm.getDefaultDisplay().getWidth();
            width = width
                    - TenYearsUtil
                    .dp2pxInt(context, 13.3f * 2);
            RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) viewHolder.descPicIv
                    .getLayoutParams();
            params.height = width;
            ResourceUtil.loadImage(viewHolder.descPicIv,
                    dynamic.getImg(), R.drawable.img_placeholder,
                    R.drawable.img_placeholder, true);
        } else {
            viewHolder.descPicIv.setVisibility(View.GONE);
        }

        // Edit opens RecordActivity for this post's project with false as the last argument and is
        // shown only on one's own list.
        if (isMyself) {
            viewHolder.editImageBtn.setVisibility(View.VISIBLE);
            viewHolder.editImageBtn
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            RecordActivity.startActivity(
                                    (Activity) context,
                                    dynamic.getProjectid(),
                                    false);
                        }
                    });
        } else {
            viewHolder.editImageBtn.setVisibility(View.GONE);
        }
        viewHolder.dynamicMoreImageBtn
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Own posts get the share/cancel dialog with the project id as a string;
                        // others get the expose menu with the id parsed to an int and 0 as the
                        // last argument, where a non-numeric id throws NumberFormatException.
                        if (isMyself) {
                            new ShareCancelDynamicDialog(
                                    (Activity) context,
                                    R.layout.cancel_share_dynamic_menu,
                                    dynamic.getProjectid(
                                            )).show();
                        } else {
                            new ExposeMenuDialog((Activity) context,
                                    R.layout.expose_thing_menu,
                                    Integer.parseInt(dynamic
                                            .getProjectid()), 0)
                                    .show();
                        }
                    }
                });

        // The divider shows when there are likes or comments. The like icon visibility set here is
        // overridden by the like-count check below, so in the end the icon depends only on the
        // like count.
        if (dynamic.getLikecount() == 0 && dynamic.getCommentcount() == 0) {// 没有点赞&&没有评论
            viewHolder.likeLine.setVisibility(View.GONE);
            viewHolder.likeImageIv.setVisibility(View.GONE);
        } else {
            viewHolder.likeLine.setVisibility(View.VISIBLE);
            viewHolder.likeImageIv.setVisibility(View.VISIBLE);
        }

        // Set on every bind so a recycled row switches between the active and normal icon to match
        // this post.
        if (dynamic.getIslike()) {// 已经点赞
            viewHolder.dynamicLikeImageBtn.setImageDrawable(ResourceUtil
                    .getDrawable(context, R.drawable.icon_like_active));
        } else {// 未赞
            viewHolder.dynamicLikeImageBtn.setImageDrawable(ResourceUtil
                    .getDrawable(context, R.drawable.icon_like_normal));
        }
        viewHolder.dynamicLikeImageBtn
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // A tap toggles the like: a liked post sends an unlike and vice versa. The
                        // post id and row position are captured at bind time, and the list entry
                        // changes only after the server reports success.
                        if (dynamic.getIslike()) {// 已赞，取消赞
                            likeOrUnLike(false, dynamic.getId(), position);
                        } else {// 赞
                            likeOrUnLike(true, dynamic.getId(), position);
                        }
                    }
                });

        // A nonzero like count shows the count text, formatted through the dynamic_like_num
        // resource, and the like icon; zero hides both.
        if (dynamic.getLikecount() != 0
                && !TextUtils.isEmpty(String.valueOf(dynamic.getLikecount()))) {
            viewHolder.likeCountTv.setVisibility(View.VISIBLE);
            viewHolder.likeImageIv.setVisibility(View.VISIBLE);
            viewHolder.likeCountTv.setText(MessageFormat.format(
                    ResourceUtil.getString(
                            context,
                            R.string.dynamic_like_num),
                    dynamic.getLikecount()));
        } else {
            viewHolder.likeCountTv.setVisibility(View.GONE);
            viewHolder.likeImageIv.setVisibility(View.GONE);
        }

        // A nonzero comment count shows the comment block, makes its count text forward taps to
        // the comment button, and fills preview rows from getCommentlist, which must not be null.
        // The count and the list size are independent, so a nonzero count with an empty list shows
        // the block with every row hidden.
        if (dynamic.getCommentcount() != 0
                && !TextUtils
                .isEmpty(String.valueOf(dynamic.getCommentcount()))) {
            viewHolder.dynamicCommentLayout.setVisibility(View.VISIBLE);
            viewHolder.commentCountTv.setVisibility(View.VISIBLE);
            viewHolder.commentCountTv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    holder.dynamicCommentImageBtn.performClick();
                }
            });
            viewHolder.commentCountTv.setText(MessageFormat.format(
                    ResourceUtil.getString(
                            context,
                            R.string.dynamic_comment_num),
                    dynamic.getCommentcount()));
            List<DynamicComment> commentList = dynamic.getCommentlist();
            // Every size sets the five comment rows: 0 hides them all, and above 5 shows all five.
            switch (commentList.size()) {
                case 0:
                    viewHolder.commentA.setVisibility(View.GONE);
                    viewHolder.commentB.setVisibility(View.GONE);
                    viewHolder.commentC.setVisibility(View.GONE);
                    viewHolder.commentD.setVisibility(View.GONE);
                    viewHolder.commentE.setVisibility(View.GONE);
                    break;
                case 1:
                    viewHolder.commentA.setVisibility(View.VISIBLE);
                    viewHolder.commentB.setVisibility(View.GONE);
                    viewHolder.commentC.setVisibility(View.GONE);
                    viewHolder.commentD.setVisibility(View.GONE);
                    viewHolder.commentE.setVisibility(View.GONE);
                    break;
                case 2:
                    viewHolder.commentB.setVisibility(View.VISIBLE);
                    viewHolder.commentA.setVisibility(View.VISIBLE);
                    viewHolder.commentC.setVisibility(View.GONE);
                    viewHolder.commentD.setVisibility(View.GONE);
                    viewHolder.commentE.setVisibility(View.GONE);
                    break;
                case 3:
                    viewHolder.commentC.setVisibility(View.VISIBLE);
                    viewHolder.commentB.setVisibility(View.VISIBLE);
                    viewHolder.commentA.setVisibility(View.VISIBLE);
                    viewHolder.commentD.setVisibility(View.GONE);
                    viewHolder.commentE.setVisibility(View.GONE);
                    break;
                case 4:
                    viewHolder.commentD.setVisibility(View.VISIBLE);
                    viewHolder.commentB.setVisibility(View.VISIBLE);
                    viewHolder.commentC.setVisibility(View.VISIBLE);
                    viewHolder.commentA.setVisibility(View.VISIBLE);
                    viewHolder.commentE.setVisibility(View.GONE);
                    break;
                case 5:
                default:
                    viewHolder.commentE.setVisibility(View.VISIBLE);
                    viewHolder.commentB.setVisibility(View.VISIBLE);
                    viewHolder.commentC.setVisibility(View.VISIBLE);
                    viewHolder.commentD.setVisibility(View.VISIBLE);
                    viewHolder.commentA.setVisibility(View.VISIBLE);
                    break;
            }
            // Only the first five comments are rendered, in order into rows A to E; indices from 5
            // up fall to the default branch and are skipped.
            for (int i = 0; i < commentList.size(); i++) {
                DynamicComment dynamicComment = commentList.get(i);
                switch (i) {
                    case 0:
                        setCommentTextView(dynamicComment,
                                viewHolder.commentA,
                                viewHolder.dynamicCommentImageBtn);
                        break;
                    case 1:
                        setCommentTextView(dynamicComment,
                                viewHolder.commentB,
                                viewHolder.dynamicCommentImageBtn);
                        break;
                    case 2:
                        setCommentTextView(dynamicComment,
                                viewHolder.commentC,
                                viewHolder.dynamicCommentImageBtn);
                        break;
                    case 3:
                        setCommentTextView(dynamicComment,
                                viewHolder.commentD,
                                viewHolder.dynamicCommentImageBtn);
                        break;
                    case 4:
                        setCommentTextView(dynamicComment,
                                viewHolder.commentE,
                                viewHolder.dynamicCommentImageBtn);
                        break;
                    default:
                        break;
                }
            }
        } else {
            viewHolder.dynamicCommentLayout.setVisibility(View.GONE);
            viewHolder.commentCountTv.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Uses the reply format when the comment names a replied-to user, else the plain format, with
     * every value HTML-escaped first. It then turns the parsed links into this adapter's own
     * clickable spans, and the comment button is handed to them for content taps.
     */
    private void setCommentTextView(DynamicComment dynamicComment,
                                    TextView tv, ImageButton imageButton) {
        if (!TextUtils.isEmpty(dynamicComment.getCommentusername())) {
            String fomatStr = MessageFormat.format(ResourceUtil.getString(
                    context, R.string.dynamic_comment_user_mode),
                    htmlText(dynamicComment.getUsername()), htmlText(dynamicComment
                            .getCommentusername()),
                    htmlText(dynamicComment.getContent()));
            tv.setText(Html.fromHtml(fomatStr));
        } else {
            String fomatStr = MessageFormat.format(ResourceUtil.getString(
                    context, R.string.dynamic_comment_mode),
                    htmlText(dynamicComment.getUsername()),
                    htmlText(dynamicComment.getContent()));
            tv.setText(Html.fromHtml(fomatStr));
        }
        // 获取span
        tv.setMovementMethod(LinkMovementMethod.getInstance());

        // setMovementMethod must run before this read: once a movement method is set, TextView
        // keeps its text as a Spannable, which the cast below relies on.
        CharSequence text = tv.getText();
        int ends = text.length();
        Spannable spannable = (Spannable) tv.getText();
        // 返回包含规定类型的span数
        URLSpan[] urlspan = spannable.getSpans(0, ends, URLSpan.class);
        // The text is copied, all spans cleared, and a TextViewURLSpan is set over the exact range
        // of each original URLSpan. Links keep their place, but taps come to this adapter instead
        // of opening a URL. For example, an anchor with URL user on characters 0 to 4 becomes a
        // TextViewURLSpan for user on 0 to 4. Other styling from the HTML is lost with clearSpans.
        SpannableStringBuilder stylesBuilder = new SpannableStringBuilder(
                text);
        stylesBuilder.clearSpans();// should clear old spans
        for (URLSpan url : urlspan) {
            TextViewURLSpan myURLSpan = new TextViewURLSpan(url.getURL(),
                    dynamicComment, imageButton);// add new
            stylesBuilder.setSpan(myURLSpan, spannable.getSpanStart(url),
                    spannable.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tv.setText(stylesBuilder);
    }

    /**
     * Escapes ampersands, angle brackets and quotes so names and comment text cannot add tags or
     * links when passed through Html.fromHtml. A null value stays null, which MessageFormat prints
     * as the text null.
     */
    private static String htmlText(Object value) {
        return value == null ? null : TextUtils.htmlEncode(String.valueOf(value));
    }

    /**
     * Sends the like request, with 0 as the last execute argument to like and 1 to unlike. On
     * success the entry at the captured position gets islike "1" and its count plus one, or "0"
     * and its count minus one, then notifyDataSetChanged redraws; a post with 3 likes that is not
     * yet liked becomes liked with 4. The failure handler does nothing, so the row stays as it
     * was.
     */
    private void likeOrUnLike(final boolean islike, int dynamicId,
                              final int position) {
        // 调用赞接口
        DynamicLikeAction action = new DynamicLikeAction((Activity) context,
                new AbstractAction.OnSuccessListener() {

                    @Override
                    public void onSuccess(AbstractAction action,
                                          BaseResponse response) {
                        if (islike) {// 赞
                            dynamicList.get(position).setIslike("1");
                            dynamicList.get(position).setLikecount(
                                    dynamicList.get(position).getLikecount() + 1);// 赞数目++
                        } else {// 取消赞
                            dynamicList.get(position).setIslike("0");
                            dynamicList.get(position).setLikecount(
                                    dynamicList.get(position).getLikecount() - 1);// 赞数目--
                        }
                        notifyDataSetChanged();
                    }
                }, new AbstractAction.OnFailListener() {
            @Override
            public void onFail(AbstractAction action, int errorCode) {

            }
        });
        StringRequest request = null;
        // 赞
        if (islike) {
            request = action.execute(dynamicId, ownUser
                    .getUserid(), 0);
        }
        // 取消赞
        else {
            request = action.execute(dynamicId, ownUser
                    .getUserid(), 1);
        }

        // execute returns the request, and this call puts it on the queue through
        // TenYearsUtil.addRequest.
        TenYearsUtil.addRequest(context, request);
    }

    /**
     * Caches one row's child views and is stored as that row's tag; since rows are recycled,
     * getView resets the visibility and listeners of these views on each bind, apart from the
     * comment rows and count listener, which are set only while comments show.
     */
    public class ViewHolder {
        private RoundImageView headerImage;
        private TextView headerNameTv;
        private RelativeLayout dynamicContentLayout;
        private RelativeLayout headerLayout;
        private TextView thingAllNameTv;// 项目名
        private TextView headerTimeTv;
        private TextView descTextTv;
        private RoundImageView descPicIv;
        private ImageButton dynamicMoreImageBtn;
        private ImageButton dynamicLikeImageBtn;
        private ImageButton dynamicCommentImageBtn;
        private ImageButton editImageBtn;
        private LinearLayout dynamicCommentLayout;
        private TextView likeCountTv;
        private View likeLine;
        private ImageView likeImageIv;
        private TextView commentCountTv;
        private TextView commentA;
        private TextView commentB;
        private TextView commentC;
        private TextView commentD;
        private TextView commentE;
    }

    /**
     * Takes the place of a URLSpan and uses its URL text as a tag: user opens the comment author's
     * profile, commentuser opens the replied-to user's profile, and content clicks the row's
     * comment button. Any other tag is colored green but does nothing on tap.
     */
    private class TextViewURLSpan extends ClickableSpan {

        private String clickString;
        private DynamicComment dynamicComment;
        private ImageButton imageButton;

        public TextViewURLSpan(String clickString,
                               DynamicComment dynamicComment, ImageButton imageButton) {
            this.clickString = clickString;
            this.dynamicComment = dynamicComment;
            this.imageButton = imageButton;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // The content tag is drawn black and every other tag green, all without underline, so
            // names stand apart from the comment body.
            if (!clickString.equals("content")) {
                ds.setColor(ResourceUtil.getColor(context,
                        R.color.main_green));
            } else {
                ds.setColor(ResourceUtil.getColor(context,
                        R.color.black));
            }
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            if (clickString.equals("user")) {
                // Both profile branches parse an id string with Integer.parseInt, which throws
                // NumberFormatException for a non-numeric id.
                OtherHomeActivity.startActivity((Activity) context,
                        Integer.parseInt(dynamicComment.getUserid()));

            } else if (clickString.equals("commentuser")) {
                OtherHomeActivity.startActivity((Activity) context,
                        Integer.parseInt(dynamicComment.getCommentuserid()));
            } else if (clickString.equals("content")) {
                // Reuses the comment button's listener, so tapping comment text opens the same
                // detail screen and records the same row position.
                imageButton.performClick();
            }
        }
    }

    /**
     * Returns the row recorded by the last detail-opening tap, or 0 if none has happened since
     * construction.
     */
    public int getToNextListPosition() {
        return toNextListPosition;
    }

}

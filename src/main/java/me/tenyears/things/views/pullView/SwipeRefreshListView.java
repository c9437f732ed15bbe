/*
 * A pull-to-refresh list: the swipe layout handles the pull-down refresh at the top, and a footer
 * row inside the list shows a loading text and a spinning icon while more items load. init reads
 * XML attributes, then builds the list and its footer. When loadMoreIfNeeded is called and the
 * last row shows, it starts a load and turns off the top gesture. loadMoreFinished or
 * onRefreshComplete ends the load and restores that gesture. The footer views are stored on the
 * list itself, so the setters change them in place once they exist and otherwise only keep the
 * value for when the footer is built.
 */
package me.tenyears.things.views.pullView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import me.tenyears.things.R;
import me.tenyears.things.utils.ResourceUtil;

public class SwipeRefreshListView extends LimitedSwipeRefreshLayout implements Refreshable {

    /**
     * The only child view; it holds the footer views and the bottomRefreshEnabled flag that the
     * methods below read and write.
     */
    private RefreshableListView listView;

    /**
     * Set only from XML and false when no attributes are given; init copies it into the list once,
     * and after that the list's own flag is the one that counts.
     */
    protected boolean enableBottomRefresh;

    protected Drawable footerIcon;
    protected int footerIconSize;
    protected String footerLoadingInfo;
    protected int footerPaddingTop;
    protected int footerPaddingBottom;
    /**
     * Kept so that loadMoreFinished can restore the swipe gesture to this setting, because a
     * load-more turns the gesture off.
     */
    protected boolean topRefreshEnabled = true;

    public SwipeRefreshListView(Context context) {
        super(context, null);
        init(null);
    }

    public SwipeRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs, null);
        init(attrs);
    }

    /**
     * Attributes are parsed before the list is built because the bottom-refresh flag is copied
     * into the list here and footer creation reads the parsed values. With null attrs nothing is
     * parsed, so bottom refresh stays false and no footer is created.
     */
    protected void init(AttributeSet attrs) {
        setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_red_light,
                android.R.color.holo_purple);

        Context context = getContext();

        if (attrs != null) {
            parseAttributes(context, attrs);
        }

        listView = createListView();
        if (listView != null) {
            listView.bottomRefreshEnabled = enableBottomRefresh;
            listView.setLayoutParams(new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                    )
            );
            addView(listView);
            resetFooterView(listView);
        }
    }

    /**
     * Each attribute has a fallback: bottom and top refresh default to true, the loading text to a
     * string resource, the icon to the gray loading drawable, a size of 0 to 18 dp, and both
     * paddings to 10 dp.
     */
    protected void parseAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SwipeRefreshListView);

        try {
            enableBottomRefresh = ta.getBoolean(R.styleable.SwipeRefreshListView_srl_g_bottomRefreshEnabled, true);
            setTopRefreshEnabled(ta.getBoolean(R.styleable.SwipeRefreshListView_srl_f_topRefreshEnabled, true));

            // This runs before the list exists, so these setters only store their values; the
            // footer picks them up when it is built.
            setFooterLoadingInfo(ta.getString(R.styleable.SwipeRefreshListView_srl_c_footerLoadingInfo));

            footerIcon = ta.getDrawable(R.styleable.SwipeRefreshListView_srl_a_footerIcon);
            if (footerIcon == null) {
                footerIcon = ResourceUtil.getDrawable(context, R.drawable.loading_gray);
            }
            setFooterIconSize(ta.getDimensionPixelSize(R.styleable.SwipeRefreshListView_srl_b_footerIconSize, 0));

            int defaultTopBottomPadding = CommonUtil.dp2pxInt(context, 10.0f);
            footerPaddingTop = ta.getDimensionPixelSize(R.styleable.SwipeRefreshListView_srl_e_footerPaddingTop, defaultTopBottomPadding);
            footerPaddingBottom = ta.getDimensionPixelSize(R.styleable.SwipeRefreshListView_srl_d_footerPaddingBottom, defaultTopBottomPadding);
        } catch (Throwable e) {
            /* ignore */
        } finally {
            // The TypedArray is recycled whether parsing finishes or throws.
            ta.recycle();
        }
    }

    /**
     * Subclasses may override this. If it returns null, init skips adding the list and setting up
     * the footer.
     */
    protected RefreshableListView createListView() {
        return new RefreshableListView(getContext(), this, false);
    }

    /**
     * Builds a centered horizontal row with the icon first and the text after it. All three views
     * are written into the list's fields so that the setters and the load-more code can reach them
     * later. The icon gets a square of footerIconSize with a 15 dp gap before the text; with no
     * drawable it is GONE, so the text is centered alone.
     */
    protected ViewGroup createFooterView(RefreshableListView listView) {
        Context context = getContext();

        LinearLayout footerView = new LinearLayout(context);
        footerView.setLayoutParams(new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        footerView.setOrientation(LinearLayout.HORIZONTAL);
        footerView.setGravity(Gravity.CENTER);
        footerView.setPadding(0, footerPaddingTop, 0, footerPaddingBottom);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(footerIconSize, footerIconSize);

        listView.footerIconView = new ImageView(context);
        lp.rightMargin = CommonUtil.dp2pxInt(context, 15.0f);
        listView.footerIconView.setLayoutParams(lp);
        listView.footerIconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        footerView.addView(listView.footerIconView);

        if (footerIcon != null) {
            listView.footerIconView.setImageDrawable(footerIcon);
        } else {
            listView.footerIconView.setVisibility(View.GONE);
        }

        listView.footerTextView = new TextView(context);
        listView.footerTextView.setGravity(Gravity.CENTER);
        listView.footerTextView.setTextColor(Color.BLACK);
        listView.footerTextView.setTextSize(13);
        listView.footerTextView.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));

        footerView.addView(listView.footerTextView);

        listView.footerView = footerView;
        return footerView;
    }

    /**
     * The footer is created at most once, only while bottom refresh is on, and it is never
     * removed. When bottom refresh is enabled the footer is INVISIBLE and keeps its space in the
     * list. When it is disabled the footer is GONE and takes no space.
     */
    protected void resetFooterView(RefreshableListView listView) {
        if (listView.footerView == null
                && listView.bottomRefreshEnabled) {
            listView.addFooterView(createFooterView(listView));
        }

        if (listView.bottomRefreshEnabled) {
            listView.footerTextView.setText(footerLoadingInfo);
            listView.footerView.setVisibility(View.INVISIBLE);
        } else if (listView.footerView != null) {
            listView.footerView.setVisibility(View.GONE);
        }
    }

    /**
     * 下拉刷新的处理不包含在这部分,此处只有一个上拉加载更多方法
     * 如果底部刷新开启and 没有在加载更多and 下拉刷新列表是没有刷新and 滑到底部
     * 在这里采取了禁用“下拉刷新”
     *
     * @param listView 有footer的listView
     */
    @Override
    public void loadMoreIfNeeded(RefreshableListView listView) {
        // The last visible position must equal the adapter's last index. Once a footer is added,
        // the adapter that ListView returns counts the footer row too. For 20 items plus a footer
        // the count is 21, so the check needs position 20, meaning the footer itself is in view.
        // The loadingMore and isRefreshing checks prevent a second load, or a load during a top
        // refresh.
        if (listView.bottomRefreshEnabled
                && !loadingMore
                && !isRefreshing()
                && listView.getLastVisiblePosition() == listView.getAdapter().getCount() - 1) {
            // Turns off the pull-down gesture for the whole load; loadMoreFinished turns it back
            // on.
            setEnabled(false);
            loadMoreStart();
        }
    }

    //加载更多开始
    private void loadMoreStart() {
        // Set first, so calls to loadMoreIfNeeded made while this load runs are ignored.
        loadingMore = true;

        RefreshableListView listView = (RefreshableListView) getListView();
        if (listView != null) {
            listView.footerView.setVisibility(View.VISIBLE);
            if (footerIcon != null) {
                // The rotation is loaded once and reused for every later load.
                if (rotateAnimation == null) {
                    rotateAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.refresh_footer_rotate);
                }
                listView.footerIconView.startAnimation(rotateAnimation);
            }
        }

        //回调加载
        if (onLoadMoreListener != null) {
            // The load ends only when loadMoreFinished or onRefreshComplete is called. Until then,
            // loadingMore blocks any new load and the pull-down gesture stays off.
            onLoadMoreListener.onLoadMore();
        }
    }

    public void loadMoreFinished() {
        loadingMore = false;

        RefreshableListView listView = (RefreshableListView) getListView();
        if (listView != null && listView.footerView != null) {
            // A footer whose bottom refresh was turned off stays collapsed.
            listView.footerView.setVisibility(listView.bottomRefreshEnabled ? View.INVISIBLE : View.GONE);
            if (footerIcon != null) {
                listView.footerIconView.clearAnimation();
            }
        }
        // Restores the saved top setting rather than plain true, so a disabled top refresh stays
        // disabled.
        setEnabled(topRefreshEnabled);
    }

    /**
     * Ends both kinds of load, so it can follow either a top refresh or a load-more.
     */
    public void onRefreshComplete() {
        setRefreshing(false);
        loadMoreFinished();
    }

    /**
     * No header movement is tracked here, so this hook does nothing and the maximum translation
     * below is zero.
     */
    @Override
    public void onHeaderMoved(float translationY) {
    }

    @Override
    public int getMaxTranslationY() {
        return 0;
    }

    public String getFooterLoadingInfo() {
        return footerLoadingInfo;
    }

    public void setFooterLoadingInfo(String footerLoadingInfo) {
        // Null brings back the default string resource. The text view is updated only once the
        // footer exists.
        this.footerLoadingInfo = (footerLoadingInfo == null) ? ResourceUtil.getString(getContext(), R.string.common_loading_more) : footerLoadingInfo;

        if (listView != null && listView.footerTextView != null) {
            listView.footerTextView.setText(this.footerLoadingInfo);
        }
    }

    public Drawable getFooterIcon() {
        return footerIcon;
    }

    public void setFooterIcon(Drawable footerIcon) {
        this.footerIcon = footerIcon;

        if (listView != null && listView.footerIconView != null) {
            listView.footerIconView.setImageDrawable(footerIcon);
            // A null icon hides the view so the text is centered alone.
            listView.footerIconView.setVisibility(footerIcon == null ? View.GONE : View.VISIBLE);
        }
    }

    public int getFooterIconSize() {
        return footerIconSize;
    }

    public void setFooterIconSize(int footerIconSize) {
        // Zero or negative sizes fall back to 18 dp. The existing icon view's layout params are
        // resized in place and set again so that the new size is laid out.
        this.footerIconSize = footerIconSize > 0 ? footerIconSize : CommonUtil.dp2pxInt(getContext(), 18.0f);
        if (listView != null && listView.footerIconView != null) {
            ViewGroup.LayoutParams lp = listView.footerIconView.getLayoutParams();
            lp.width = this.footerIconSize;
            lp.height = this.footerIconSize;
            listView.footerIconView.setLayoutParams(lp);
        }
    }

    public int getFooterPaddingTop() {
        return footerPaddingTop;
    }

    public int getFooterPaddingBottom() {
        return footerPaddingBottom;
    }

    /**
     * Before the footer exists, these values are only stored and are applied when the footer is
     * built.
     */
    public void setFooterVerticalPadding(int footerPaddingTop, int footerPaddingBottom) {
        this.footerPaddingTop = footerPaddingTop;
        this.footerPaddingBottom = footerPaddingBottom;
        if (listView != null && listView.footerView != null) {
            listView.footerView.setPadding(0, footerPaddingTop, 0, footerPaddingBottom);
        }
    }

    public boolean isBottomRefreshEnabled() {
        // Reads the list's flag, so this needs createListView to have returned a list.
        return listView.bottomRefreshEnabled;
    }

    public void setBottomRefreshEnabled(boolean bottomRefreshEnabled) {
        // Turning this on builds the footer if there is none yet; turning it off hides the footer.
        listView.bottomRefreshEnabled = bottomRefreshEnabled;
        resetFooterView(listView);
    }

    public boolean isTopRefreshEnabled() {
        return topRefreshEnabled;
    }

    public void setTopRefreshEnabled(boolean topRefreshEnabled) {
        this.topRefreshEnabled = topRefreshEnabled;
        setEnabled(topRefreshEnabled);
    }

    private boolean loadingMore;
    private Animation rotateAnimation;
    /**
     * Called when a load-more starts. It may be null, in which case only the footer changes.
     */
    private OnLoadMoreListener onLoadMoreListener;

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;

    }

    @Override
    public SwipeRefreshLayout getRefreshView() {
        // The layout is its own refresh view, because it extends the swipe layout directly.
        return this;
    }

    public TextView getFooterTextView() {
        // Returns null before a list exists, and also while no footer has been built.
        return listView == null ? null : listView.footerTextView;
    }

    public ImageView getFooterIconView() {
        return listView == null ? null : listView.footerIconView;
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public ListView getListView() {
        return listView;
    }
}

/*
 * Builds a pull-to-refresh list whose header scrolls away before the rows do, plus a bottom footer
 * for loading more. A SwipeRefreshLayout holds one vertical column, the header container above a
 * RefreshableListView. Dragging the list upward translates the whole SwipeRefreshLayout up by as
 * much as maxTranslationY, the header height minus minTopHeight, and the layout is made that much
 * taller so the list still reaches the bottom edge. When the header is fully hidden and the last
 * row shows, load-more begins: the footer appears and its icon spins, pull-to-refresh is disabled
 * and the listener is called. loadMoreFinished or onRefreshComplete must be called to undo this.
 */
package me.tenyears.things.views.pullView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import me.tenyears.things.R;
import me.tenyears.things.utils.ResourceUtil;

/**
 * Serves as the Refreshable for its own list, which calls back into loadMoreIfNeeded,
 * onHeaderMoved, getRefreshView and getMaxTranslationY.
 */
public class SplitRefreshListView extends FrameLayout implements Refreshable{
    public interface OnHeaderMovedListener {
        /**
         * Receives the distance in pixels the header has slid up, from zero to getMaxTranslationY.
         */
        void onHeaderMoved(float headerTranslationY);
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    /**
     * Translated upward by the header slide; its enabled state gates the pull-to-refresh gesture.
     */
    private SwipeRefreshLayout refreshView;
    protected LinearLayout contentView;
    private LinearLayout headerParent;
    private RefreshableListView listView;

    /**
     * Part of the header that stays visible after a full slide; kept at zero or above by
     * setMinTopHeight.
     */
    private int minTopHeight;
    protected boolean enableAllBottomRefresh;
    protected boolean topRefreshEnabled = true;

    protected String footerLoadingInfo;
    protected Drawable footerIcon;
    protected int footerIconSize;
    protected int footerPaddingTop;
    protected int footerPaddingBottom;

    private OnHeaderMovedListener onHeaderMovedListener;
    private OnLoadMoreListener onLoadMoreListener;
    private int maxTranslationY;
    /**
     * True from load-more start until loadMoreFinished, so a second load cannot start in between.
     */
    private boolean loadingMore;
    private Animation rotateAnimation;

    public SplitRefreshListView(Context context) {
        super(context);
        init(null);
    }

    public SplitRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public SplitRefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    /**
     * Attributes are parsed before any view exists, so the setters called there only store values
     * and the views below pick them up. Built without attributes, the fields keep Java defaults,
     * so bottom refresh starts off and no footer is made.
     */
    protected void init(AttributeSet attrs) {
        Context context = getContext();

        //允许子视图绘制到自身边界之外
        setClipChildren(false);

        if (attrs != null) {
            parseAttributes(context, attrs);
        }

        //Add the SwipeRefreshLayout with only one direct child: contentView
        refreshView = createSwipeRefreshLayout();
        refreshView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The pull-to-refresh gesture follows the flag parsed above.
        refreshView.setEnabled(topRefreshEnabled);
        addView(refreshView);

        //Add the contentView.
        contentView = new LinearLayout(context);
        contentView.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        contentView.setOrientation(LinearLayout.VERTICAL);

        refreshView.addView(contentView);

        //Add headerParent.
        headerParent = new LinearLayout(context);
        headerParent.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        headerParent.setOrientation(LinearLayout.VERTICAL);

        // Header height is known only after layout, so maxTranslationY and the refresh view height
        // are recomputed each time the header's vertical bounds change.
        headerParent.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                //only handle the layout change when the vertical bounds have changed.
                if (v.getHeight() > 0 && (top != oldTop || bottom != oldBottom)) {
                    resetRefreshViewHeight();
                }
            }
        });
        // Returning true marks every touch reaching the header container as consumed, so it is not
        // passed back up to the parents' onTouchEvent.
        headerParent.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        contentView.addView(headerParent);

        listView = createListView();
        if (listView != null) {
            listView.bottomRefreshEnabled = enableAllBottomRefresh;
            listView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            contentView.addView(listView);

            // Builds the footer only if bottom refresh was enabled by the attributes.
            resetFooterView(listView);
        }
    }

    /**
     * Unset attributes fall back to defaults: both refresh flags on, minTopHeight 0, the loading
     * string and gray loading drawable, an 18dp icon and 10dp footer padding.
     */
    protected void parseAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SplitRefreshListView);

        try {
            enableAllBottomRefresh = a.getBoolean(R.styleable.SplitRefreshListView_spl_h_allBottomRefreshEnabled, true);
            setTopRefreshEnabled(a.getBoolean(R.styleable.SplitRefreshListView_spl_f_topRefreshEnabled, true));
            setMinTopHeight(a.getDimensionPixelSize(R.styleable.SplitRefreshListView_spl_g_minTopHeight, 0));

            setFooterLoadingInfo(a.getString(R.styleable.SplitRefreshListView_spl_c_footerLoadingInfo));

            footerIcon = a.getDrawable(R.styleable.SplitRefreshListView_spl_a_footerIcon);
            footerIcon = footerIcon == null ? ResourceUtil.getDrawable(context, R.drawable.loading_gray) : footerIcon;
            setFooterIconSize(a.getDimensionPixelSize(R.styleable.SplitRefreshListView_spl_b_footerIconSize, 0));

            int defaultPadding = CommonUtil.dp2pxInt(context, 10f);
            footerPaddingTop = a.getDimensionPixelSize(R.styleable.SplitRefreshListView_spl_e_footerPaddingTop, defaultPadding);

            footerPaddingBottom = a.getDimensionPixelSize(R.styleable.SplitRefreshListView_spl_d_footerPaddingBottom, defaultPadding);
        } catch (Throwable ex) {

        } finally {
            a.recycle();
        }
    }

    /**
     * Example: host 800 tall, header 300, minTopHeight 60 gives maxTranslationY 240 and a refresh
     * view 1040 tall, which after sliding 240 up spans -240 to 800. Skipped while the header has
     * no height yet.
     */
    private void resetRefreshViewHeight() {
        int parentHeight = headerParent.getHeight();
        if (parentHeight > 0) {
            maxTranslationY = parentHeight - minTopHeight;
            refreshView.getLayoutParams().height = getHeight() + parentHeight - minTopHeight;

            requestLayout();
        }
    }

    public void addHeaderView(View header) {
        headerParent.addView(header);
    }

    public View addHeaderView(int headerResId) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        return inflater.inflate(headerResId, headerParent, true);
    }

    /**
     * Passes true for hasHeader, so the list slides the header on drags.
     */
    protected RefreshableListView createListView() {
        return new RefreshableListView(getContext(), this, true);
    }

    protected SwipeRefreshLayout createSwipeRefreshLayout() {
        return new LimitedSwipeRefreshLayout(getContext(), this);
    }

    /**
     * Builds a centered row of a loading icon and a 13sp black text, and stores both views and the
     * row in the list's footer fields for later updates. Without an icon the image view is GONE,
     * so only the text shows.
     */
    protected ViewGroup createFooterView(RefreshableListView listView) {
        Context context = getContext();

        LinearLayout footerView = new LinearLayout(context);
        footerView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        footerView.setOrientation(LinearLayout.HORIZONTAL);
        footerView.setGravity(Gravity.CENTER);
        footerView.setPadding(0, footerPaddingTop, 0, footerPaddingBottom);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(footerIconSize, footerIconSize);
        listView.footerIconView = new ImageView(context);
        lp.rightMargin = CommonUtil.dp2pxInt(context, 15f);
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
        listView.footerTextView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        footerView.addView(listView.footerTextView);
        listView.footerView = footerView;

        return footerView;
    }

    /**
     * The footer is built once, on the first call with bottom refresh on; after that only its
     * visibility changes. INVISIBLE keeps its space at the list's end while idle, GONE removes it
     * when bottom refresh is off.
     */
    protected void resetFooterView(RefreshableListView listView) {
        if (listView.footerView == null && listView.bottomRefreshEnabled) {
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
     * Starts loading more only when bottom refresh is on, nothing is loading or refreshing, the
     * header is fully slid away and the last adapter row shows. With a footer added, the adapter
     * count includes the footer row, e.g. 20 rows plus footer needs last visible position 20.
     */
    @Override
    public void loadMoreIfNeeded(RefreshableListView listView) {
        float translationY = Math.abs(refreshView.getTranslationY());
        if (listView.bottomRefreshEnabled &&
                !loadingMore &&
                !isRefreshing() &&
                translationY == maxTranslationY &&
                listView.getLastVisiblePosition() == (listView.getAdapter().getCount() - 1)) {
            // Pull-to-refresh stays off during load-more; loadMoreFinished restores it from
            // topRefreshEnabled.
            refreshView.setEnabled(false);
            loadMoreStart();
        }
    }

    private void loadMoreStart() {
        loadingMore = true;

        RefreshableListView currentListView = (RefreshableListView) getCurrentListView();
        if (currentListView != null) {
            currentListView.footerView.setVisibility(View.VISIBLE);
            if (footerIcon != null) {
                if (rotateAnimation == null) {
                    // Loaded once and reused for every later load-more.
                    rotateAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.refresh_footer_rotate);
                }
                currentListView.footerIconView.startAnimation(rotateAnimation);
            }
        }

        if (onLoadMoreListener != null) {
            onLoadMoreListener.onLoadMore();
        }
    }

    /**
     * Hides the footer but keeps its space, stops the spin and turns pull-to-refresh back on only
     * if top refresh is enabled.
     */
    public void loadMoreFinished() {
        loadingMore = false;

        RefreshableListView currentListView = (RefreshableListView) getCurrentListView();
        if (currentListView != null && currentListView.footerView != null) {
            currentListView.footerView.setVisibility(View.INVISIBLE);
            if (footerIcon != null) {
                currentListView.footerIconView.clearAnimation();
            }
        }

        refreshView.setEnabled(topRefreshEnabled);
    }

    /**
     * Ends both kinds of loading, so it suits either a pull refresh or a load-more.
     */
    public void onRefreshComplete() {
        setRefreshing(false);
        loadMoreFinished();
    }

    @Override
    public void onHeaderMoved(float headerTranslationY) {
        // Negative because the view moves up; the listener below gets the positive distance.
        refreshView.setTranslationY(-headerTranslationY);

        if (onHeaderMovedListener != null) {
            onHeaderMovedListener.onHeaderMoved(headerTranslationY);
        }
    }

    public int getMinTopHeight() {
        return minTopHeight;
    }

    /**
     * Negative sizes become zero. During attribute parsing headerParent is still null, so the size
     * is applied later by the header's layout listener.
     */
    public void setMinTopHeight(int minTopHeight) {
        this.minTopHeight = Math.max(0, minTopHeight);
        if (headerParent != null) {
            resetRefreshViewHeight();
        }
    }

    public String getFooterLoadingInfo() {
        return footerLoadingInfo;
    }

    /**
     * A null text falls back to the common loading string, so the footer text is never set from
     * null here.
     */
    public void setFooterLoadingInfo(String footerLoadingInfo) {
        this.footerLoadingInfo = footerLoadingInfo == null ? ResourceUtil.getString(getContext(), R.string.common_loading_more) : footerLoadingInfo;
        if (listView != null && listView.footerTextView != null) {
            listView.footerTextView.setText(this.footerLoadingInfo);
        }
    }

    public Drawable getFooterIcon() {
        return footerIcon;
    }

    /**
     * A null icon hides the image view; a non-null one shows it again.
     */
    public void setFooterIcon(Drawable footerIcon) {
        this.footerIcon = footerIcon;
        if (listView != null && listView.footerIconView != null) {
            listView.footerIconView.setImageDrawable(footerIcon);
            listView.footerIconView.setVisibility(footerIcon == null ? View.GONE : View.VISIBLE);
        }
    }

    public int getFooterIconSize() {
        return footerIconSize;
    }

    /**
     * Zero or negative sizes become 18dp, which is also the value parsing yields when the
     * attribute is missing.
     */
    public void setFooterIconSize(int footerIconSize) {
        this.footerIconSize = footerIconSize <= 0 ? CommonUtil.dp2pxInt(getContext(), 18f) : footerIconSize;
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
     * Stored values are used by footers built later; an existing footer is updated at once.
     */
    public void setFooterVerticalPadding(int paddingTop, int paddingBottom) {
        this.footerPaddingTop = paddingTop;
        this.footerPaddingBottom = paddingBottom;

        if (listView != null && listView.footerView != null) {
            listView.footerView.setPadding(0, paddingTop, 0, paddingBottom);
        }
    }

    public boolean isBottomRefreshEnabled() {
        return listView.bottomRefreshEnabled;
    }

    /**
     * Rebuilds or hides the footer through resetFooterView right away.
     */
    public void setBottomRefreshEnabled(boolean bottomRefreshEnabled) {
        listView.bottomRefreshEnabled = bottomRefreshEnabled;
        resetFooterView(listView);
    }

    public boolean isTopRefreshEnabled() {
        return topRefreshEnabled;
    }

    /**
     * Disables this layout as well as the swipe gesture; refreshView is still null while
     * attributes are parsed, so init applies the flag then.
     */
    public void setTopRefreshEnabled(boolean topRefreshEnabled) {
        this.topRefreshEnabled = topRefreshEnabled;
        setEnabled(topRefreshEnabled);
        // refreshView is still null while the attributes are parsed; init applies the flag then.
        if (refreshView != null) {
            refreshView.setEnabled(topRefreshEnabled);
        }
    }

    public void setRefreshing(boolean refreshing) {
        refreshView.setRefreshing(refreshing);
    }

    public boolean isRefreshing() {
        return refreshView.isRefreshing();
    }

    public void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener onRefreshListener) {
        refreshView.setOnRefreshListener(onRefreshListener);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public OnHeaderMovedListener getOnHeaderMovedListener() {
        return onHeaderMovedListener;
    }

    public void setOnHeaderMovedListener(OnHeaderMovedListener onHeaderMovedListener) {
        this.onHeaderMovedListener = onHeaderMovedListener;
    }

    @Override
    public SwipeRefreshLayout getRefreshView() {
        return refreshView;
    }

    public LinearLayout getHeaderParent() {
        return headerParent;
    }

    public TextView getFooterTextView() {
        return listView == null ? null : listView.footerTextView;
    }

    public ImageView getFooterIconView() {
        return listView == null ? null : listView.footerIconView;
    }

    public ListView getListView() {
        return listView;
    }

    /**
     * Load-more start and finish reach the list through this method rather than the field.
     */
    public ListView getCurrentListView() {
        return listView;
    }

    @Override
    public int getMaxTranslationY() {
        return maxTranslationY;
    }

    /**
     * Ranges from zero, header fully shown, up to getMaxTranslationY, header slid away.
     */
    public float getCurrentTranslationY() {
        return Math.abs(refreshView.getTranslationY());
    }
}

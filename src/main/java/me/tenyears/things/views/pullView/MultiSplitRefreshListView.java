/*
 * Shows several refreshable lists as pages of a LimitedViewPager inside the split view's content,
 * and they share the header refresh and footer settings. Attributes set the page count and whether
 * swiping between pages is allowed. Once the pager exists, each count change rebuilds every list
 * and installs a new adapter. Footer setters store the value and then apply it to each list. The
 * base single-list accessors return null or false, and index-based variants replace them.
 * Selecting a page ends any refresh and load-more in progress.
 */
package me.tenyears.things.views.pullView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.tenyears.things.R;
import me.tenyears.things.utils.ResourceUtil;
import me.tenyears.things.views.PagerSlidingTabStrip;

public class MultiSplitRefreshListView extends SplitRefreshListView {

    private LimitedViewPager listParent;
    private int listViewCount;
    private boolean pullSwitchable;
    private List<RefreshableListView> listViews;

    public MultiSplitRefreshListView(Context context) {
        super(context);
    }

    public MultiSplitRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiSplitRefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init(AttributeSet attrs) {
        // The footer setters overridden here iterate listViews, so the list must exist before any
        // of them runs.
        listViews = new ArrayList<>();

        super.init(attrs);

        listParent = new LimitedViewPager(getContext(), null);
        listParent.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));


        // remove overscroll shadow on ViewPager
        listParent.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // contentView comes from the base init; resetListViews needs listParent, so it runs after
        // the pager is created.
        contentView.addView(listParent);
        resetListViews();
        // Applies the attribute value now that the pager exists; setPullSwitchable writes only to
        // the pager, not back to this field.
        setPullSwitchable(pullSwitchable);

        // Refresh and load-more state from the previous page is ended when another page is
        // selected.
        listParent.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setRefreshing(false);
                loadMoreFinished();
            }
        });

    }

    @Override
    protected void parseAttributes(Context context, AttributeSet attrs) {
        super.parseAttributes(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MultiSplitRefreshListView);
        try {
            // A missing count reads as 0, which setListViewCount turns into 1. Any throwable
            // leaves the earlier values in place, and the array is recycled in every case.
            setListViewCount(a.getInteger(R.styleable.MultiSplitRefreshListView_msl_a_listViewCount, 0));
            pullSwitchable = a.getBoolean(R.styleable.MultiSplitRefreshListView_msl_b_pullSwitchable, true);
        } catch (Throwable t) {
            // do nothing
        } finally {
            a.recycle();
        }
    }

    @Deprecated
    @Override
    protected RefreshableListView createListView() {
        // Returns null; the pages come from createListViews instead.
        return null;
    }

    protected List<RefreshableListView> createListViews() {
        List<RefreshableListView> listViews = new ArrayList<>();
        for (int i = 0; i < listViewCount; i++) {
            // Each list starts with bottom refresh set from enableAllBottomRefresh, and its footer
            // is reset to match.
            RefreshableListView listView = new RefreshableListView(getContext(), this, true);
            listView.bottomRefreshEnabled = enableAllBottomRefresh;
            resetFooterView(listView);
            listViews.add(listView);
        }
        return listViews;
    }

    /**
     * Clears and refills the same list object the adapter reads; installing a new adapter makes
     * the pager drop the old pages.
     */
    private void resetListViews() {
        listViews.clear();
        listViews.addAll(createListViews());
        listParent.setAdapter(new ListPagerAdapter());
    }

    public void showListView(int index, boolean smoothScroll) {
        int currentIndex = getCurrentListViewIndex();
        // Requests for the current page or an out-of-range index are ignored.
        if (currentIndex != index && index >= 0 && index < listViews.size()) {
            listParent.setCurrentItem(index, smoothScroll);
        }
    }

    @Override
    public void setFooterLoadingInfo(String footerLoadingInfo) {
        // Null falls back to the default loading-more text.
        this.footerLoadingInfo = footerLoadingInfo == null ? ResourceUtil.getString(getContext(), R.string.common_loading_more) : footerLoadingInfo;
        for (RefreshableListView listView : listViews) {
            if (listView.footerTextView != null) {
                listView.footerTextView.setText(this.footerLoadingInfo);
            }
        }
    }

    @Override
    public void setFooterIcon(Drawable footerIcon) {
        this.footerIcon = footerIcon;
        for (RefreshableListView listView : listViews) {
            if (listView.footerIconView != null) {
                listView.footerIconView.setImageDrawable(footerIcon);
                // A null icon hides the icon view in every list.
                listView.footerIconView.setVisibility(footerIcon == null ? View.GONE : View.VISIBLE);
            }
        }
    }

    @Override
    public void setFooterIconSize(int footerIconSize) {
        // A non-positive size falls back to 18 dp.
        this.footerIconSize = footerIconSize <= 0 ? CommonUtil.dp2pxInt(getContext(), 18) : footerIconSize;
        for (RefreshableListView listView : listViews) {
            if (listView.footerIconView != null) {
                ViewGroup.LayoutParams lp = listView.footerIconView.getLayoutParams();
                lp.width = this.footerIconSize;
                lp.height = this.footerIconSize;
                listView.footerIconView.setLayoutParams(lp);
            }
        }
    }

    @Override
    public void setFooterVerticalPadding(int footerPaddingTop, int footerPaddingBottom) {
        this.footerPaddingTop = footerPaddingTop;
        this.footerPaddingBottom = footerPaddingBottom;
        for (RefreshableListView listView : listViews) {
            if (listView.footerView != null) {
                listView.footerView.setPadding(0, footerPaddingTop, 0, footerPaddingBottom);
            }
        }
    }

    @Deprecated
    @Override
    public boolean isBottomRefreshEnabled() {
        // Always false here; use the per-list variants.
        return false;
    }

    @Deprecated
    @Override
    public void setBottomRefreshEnabled(boolean bottomRefreshEnabled) {
        // do nothing
    }

    /**
     * Out-of-range indexes give false.
     */
    public boolean isBottomRefreshEnabledAt(int listIndex) {
        return listIndex >= 0 && listIndex < listViews.size() && listViews.get(listIndex).bottomRefreshEnabled;
    }

    public void setBottomRefreshEnabledAt(int listIndex, boolean bottomRefreshEnabled) {
        if (listIndex >= 0 && listIndex < listViews.size()) {
            listViews.get(listIndex).bottomRefreshEnabled = bottomRefreshEnabled;
            resetFooterView(listViews.get(listIndex));
        }
    }

    public boolean isPullSwitchable() {
        return listParent.isSwitchable();
    }

    public void setPullSwitchable(boolean pullSwitchable) {
        listParent.setSwitchable(pullSwitchable);
    }

    public int getListViewCount() {
        return listViewCount;
    }

    public void setListViewCount(int listViewCount) {
        // 0 or -3 becomes 1. During parsing the pager does not exist yet, so only the count is
        // stored.
        this.listViewCount = listViewCount <= 0 ? 1 : listViewCount;
        if (listParent != null) {
            resetListViews();
        }
    }

    public LimitedViewPager getListParent() {
        return listParent;
    }

    @Deprecated
    @Override
    public TextView getFooterTextView() {
        return null;
    }

    public TextView getFooterTextViewAt(int listIndex) {
        return listIndex >= 0 && listIndex < listViews.size() ? listViews.get(listIndex).footerTextView : null;
    }

    @Deprecated
    @Override
    public ImageView getFooterIconView() {
        return null;
    }

    public ImageView getFooterIconViewAt(int listIndex) {
        return listIndex >= 0 && listIndex < listViews.size() ? listViews.get(listIndex).footerIconView : null;
    }

    @Deprecated
    @Override
    public ListView getListView() {
        return null;
    }

    public ListView getListViewAt(int listIndex) {
        return listIndex >= 0 && listIndex < listViews.size() ? listViews.get(listIndex) : null;
    }

    @Override
    public ListView getCurrentListView() {
        // Uses the pager's current item as the index; no lists gives null.
        return listViews.isEmpty() ? null : listViews.get(getCurrentListViewIndex());
    }

    public int getCurrentListViewIndex() {
        return listParent.getCurrentItem();
    }

    /**
     * Each page object is the list view itself, so isViewFromObject compares by identity and
     * destroyItem removes that object, which may be a list that resetListViews has replaced. New
     * pages are looked up by position in listViews, which changes only through resetListViews,
     * which also installs a new adapter.
     */
    private class ListPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return listViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public Object instantiateItem(View container, int position) {
            View listView = listViews.get(position);
            ((ViewPager) container).addView(listView);
            return listView;
        }
    }

    public void setPagerSlidingTabStrip(PagerSlidingTabStrip tabStrip) {
        // Lets the tab strip drive and follow the pager.
        tabStrip.setViewPager(listParent);
    }
}

/*
 * Horizontally scrolling row of TextView tabs linked to a ViewPager. setTabsTitles rebuilds the
 * tabs, setViewPager hooks an internal PageListener into the pager, and that listener copies
 * scroll position and selection into fields read by onDraw and updateTabStyles before forwarding
 * each event to the optional delegate. onDraw paints an indicator between the current and next tab
 * by scroll offset, a full-width underline and dividers; the styling setters change a field, then
 * restyle the tabs or just redraw.
 */
package me.tenyears.things.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Tab strip over a ViewPager: titles come from setTabsTitles, the indicator follows the pager and
 * tapping a tab selects its page.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
	private final LinearLayout tabsContainer;
	private final Paint paint = new Paint();
	private ViewPager pager;
	private ViewPager.OnPageChangeListener delegatePageListener;
	private int currentPosition;
	private float currentPositionOffset;
	private int selectedPosition;
	private boolean shouldExpand;
	private int indicatorColor = 0xFF666666;
	private int underlineColor = 0x1A000000;
	private int dividerColor = 0x1A000000;
	private int textColor = 0xFF666666;
	private int selectedTextColor = 0xFF666666;
	private int indicatorHeight, underlineHeight, dividerPadding, dividerWidth, tabPadding, textSize;
	private int tabBackgroundResId;

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFillViewport(true);
		// Needed because the indicator, underline and dividers are painted in onDraw, which a
		// ViewGroup skips by default.
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		tabsContainer = new LinearLayout(context);
		// All tabs live in this one LinearLayout, and child index equals page position, which
		// onDraw, scrollToChild and the click handlers rely on.
		addView(tabsContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		indicatorHeight = dp(8);
		underlineHeight = dp(2);
		dividerPadding = dp(12);
		dividerWidth = dp(1);
		tabPadding = dp(24);
		// Converted from sp to pixels once here; updateTabStyles applies it with COMPLEX_UNIT_PX
		// so it is not scaled twice.
		textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());
	}

	/**
	 * The cast rounds toward zero, so at density 1.5 dp(1) gives 1 and dp(8) gives 12.
	 */
	private int dp(float value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	public void setTabsTitles(List<String> titles) {
		// Old tabs are removed first, so calling this again replaces the titles instead of
		// appending to them.
		tabsContainer.removeAllViews();
		for (int i = 0; i < titles.size(); i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(titles.get(i));
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine();
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Taps made before setViewPager do nothing, since pager is still null.
					if (pager != null) {
						pager.setCurrentItem(position);
					}
				}
			});
			tabsContainer.addView(tab);
		}
		updateTabStyles();
	}

	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		// Adds a listener instead of replacing existing ones, so calling setViewPager twice on the
		// same pager adds a second PageListener.
		pager.addOnPageChangeListener(new PageListener());
		// Starting both positions from the pager's current item keeps the first indicator and
		// highlighted tab in step with a pager that is not on page 0.
		selectedPosition = currentPosition = pager.getCurrentItem();
		updateTabStyles();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.delegatePageListener = listener;
	}

	private void updateTabStyles() {
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			TextView tab = (TextView) tabsContainer.getChildAt(i);
			// With shouldExpand, width 0 and weight 1 split the strip equally among tabs;
			// otherwise each tab is as wide as its text plus padding.
			tab.setLayoutParams(shouldExpand
					? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f)
					: new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
			tab.setPadding(tabPadding, 0, tabPadding, 0);
			if (tabBackgroundResId != 0) {
				tab.setBackgroundResource(tabBackgroundResId);
			}
			tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			tab.setTextColor(i == selectedPosition ? selectedTextColor : textColor);
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int tabCount = tabsContainer.getChildCount();
		// Skips drawing when there are no tabs or the pager position is beyond the tab list.
		if (tabCount == 0 || currentPosition >= tabCount) {
			return;
		}
		int height = getHeight();
		View currentTab = tabsContainer.getChildAt(currentPosition);
		float left = currentTab.getLeft();
		float right = currentTab.getRight();
		// Interpolates toward the next tab: with offset 0.25, current tab edges 0 to 100 and next
		// tab 100 to 300, the indicator spans 25 to 150.
		if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
			View nextTab = tabsContainer.getChildAt(currentPosition + 1);
			left += currentPositionOffset * (nextTab.getLeft() - left);
			right += currentPositionOffset * (nextTab.getRight() - right);
		}
		paint.setColor(indicatorColor);
		canvas.drawRect(left, height - indicatorHeight, right, height, paint);
		paint.setColor(underlineColor);
		canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, paint);
		paint.setColor(dividerColor);
		for (int i = 0; i < tabCount - 1; i++) {
			int x = tabsContainer.getChildAt(i).getRight();
			canvas.drawRect(x, dividerPadding, x + dividerWidth, height - dividerPadding, paint);
		}
	}

	private void scrollToChild(int position, int offset) {
		if (position < tabsContainer.getChildCount()) {
			// Subtracting tabPadding leaves room before the tab; HorizontalScrollView.scrollTo
			// clamps values outside the scroll range.
			scrollTo(tabsContainer.getChildAt(position).getLeft() + offset - tabPadding, 0);
		}
	}

	private class PageListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			currentPosition = position;
			currentPositionOffset = positionOffset;
			if (position < tabsContainer.getChildCount()) {
				// The pixel offset is that fraction of the current tab's width, so the strip
				// scrolls in step with the page swipe.
				scrollToChild(position, (int) (positionOffset * tabsContainer.getChildAt(position).getWidth()));
			}
			invalidate();
			if (delegatePageListener != null) {
				delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageSelected(int position) {
			selectedPosition = position;
			updateTabStyles();
			if (delegatePageListener != null) {
				delegatePageListener.onPageSelected(position);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				// Once scrolling stops, snaps to the current page's tab with no leftover offset.
				scrollToChild(pager.getCurrentItem(), 0);
			}
			if (delegatePageListener != null) {
				delegatePageListener.onPageScrollStateChanged(state);
			}
		}
	}

	public void setShouldExpand(boolean shouldExpand) {
		this.shouldExpand = shouldExpand;
		updateTabStyles();
	}

	public void setDividerColor(int dividerColor) {
		this.dividerColor = dividerColor;
		invalidate();
	}

	public void setUnderlineHeight(int underlineHeightPx) {
		this.underlineHeight = underlineHeightPx;
		invalidate();
	}

	public void setTextSize(int textSizePx) {
		this.textSize = textSizePx;
		updateTabStyles();
	}

	public void setIndicatorColor(int indicatorColor) {
		this.indicatorColor = indicatorColor;
		invalidate();
	}

	public void setSelectedTextColor(int selectedTextColor) {
		this.selectedTextColor = selectedTextColor;
		updateTabStyles();
	}

	public void setTabBackground(int resId) {
		this.tabBackgroundResId = resId;
		updateTabStyles();
	}
}

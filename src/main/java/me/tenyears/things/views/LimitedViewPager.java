/*
 * Adds a paging lock and error guard to the ViewPager in this package. When switchable is false,
 * touches are neither intercepted nor handled by the pager. Any Throwable from the superclass
 * touch code is logged, and the event then counts as not intercepted or as consumed.
 * onTouchCallback sees each event that reaches onTouchEvent, whether paging is locked or not.
 */
package me.tenyears.things.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

/**
 * 用于控制由于ViewPager方法引起的异常。
 * 
 */
public class LimitedViewPager extends ViewPager {
	private boolean switchable = true;
	private OnTouchCallback onTouchCallback;

	public LimitedViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// false is also returned when locked or on failure, so child views keep receiving the
		// gesture.
		boolean result = false;
		if (switchable) {
			try {
				result = super.onInterceptTouchEvent(ev);
			} catch (Throwable t) {
				Log.e("LimitedViewPager.onInterceptTouchEvent",
						t.getMessage(), t);
			}
		}
		return result;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Stays true when locked or on failure, so the event is still consumed here instead of
		// going up to the parent.
		boolean result = true;
		if (switchable) {
			try {
				result = super.onTouchEvent(event);
			} catch (Throwable t) {
				Log.e("LimitedViewPager.onTouchEvent(MotionEvent)",
						t.getMessage(), t);
			}
		}
		// Runs after the pager has handled the event, even when paging is locked.
		if (onTouchCallback != null) {
			onTouchCallback.onTouch(event);
		}
		return result;
	}

	/**
	 * 该控件是否可切换。
	 * 
	 * @return the switchable
	 */
	public boolean isSwitchable() {
		return switchable;
	}

	/**
	 * 设置控件是否可以滑动。
	 * 
	 * @param switchable
	 *            the switchable to set
	 */
	public void setSwitchable(boolean switchable) {
		this.switchable = switchable;
	}

	/**
	 * 该控件的touch事件处理器。
	 * 
	 * @return the onTouchCallback
	 */
	public OnTouchCallback getOnTouchCallback() {
		return onTouchCallback;
	}

	/**
	 * @param onTouchCallback
	 *            the onTouchCallback to set
	 */
	public void setOnTouchCallback(OnTouchCallback onTouchCallback) {
		this.onTouchCallback = onTouchCallback;
	}

	/**
	 * 自定义的touch事件回调。
	 * 
	 */
	public static interface OnTouchCallback {
		/**
		 * View touch事件处理接口。
		 * 
		 * @param event
		 *            原事件封装
		 */
		void onTouch(MotionEvent event);
	}
}

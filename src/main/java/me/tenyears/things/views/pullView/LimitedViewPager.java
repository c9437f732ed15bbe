/*
 * A ViewPager whose paging can be switched off. When it is not switchable, it never intercepts
 * touches, and onTouchEvent reports the event consumed without paging. Throwables from the pager's
 * touch handling are logged and dropped; intercept then reports false and onTouchEvent reports
 * true. A set callback sees every event that reaches onTouchEvent, whether or not paging is on.
 */
package me.tenyears.things.views.pullView;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

public class LimitedViewPager extends ViewPager {
    private static final String TAG = LimitedViewPager.class.getSimpleName();
    private boolean switchable = true;
    private LimitedViewPager.OnTouchCallback onTouchCallback;

    public LimitedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean consumed = false;
        if (switchable) {
            try {
                consumed = super.onInterceptTouchEvent(ev);
            } catch (Throwable t) {
                Log.e(TAG, t.getMessage(), t);
            }
        }
        return consumed;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean consumed = true;
        if (switchable) {
            try {
                consumed = super.onTouchEvent(ev);
            } catch (Throwable t) {
                Log.e(TAG, t.getMessage(), t);
            }
        }
        // Called after the pager's handling, whatever it returned.
        if (onTouchCallback != null) {
            onTouchCallback.onTouch(ev);
        }
        return consumed;
    }

    public boolean isSwitchable() {
        return switchable;
    }

    public void setSwitchable(boolean switchable) {
        this.switchable = switchable;
    }

    public OnTouchCallback getOnTouchCallback() {
        return onTouchCallback;
    }

    public void setOnTouchCallback(OnTouchCallback onTouchCallback) {
        this.onTouchCallback = onTouchCallback;
    }

    /**
     * the touch event callback
     */
    public interface OnTouchCallback {
        void onTouch(MotionEvent ev);
    }
}

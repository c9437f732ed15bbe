/*
 * Blocks pull-to-refresh in chosen cases by reporting that the child can still scroll up. This
 * happens while the layout is translated, while the split view's current list is not at its top,
 * or when the gesture began as a downward but mostly horizontal move. dispatchTouchEvent
 * classifies each gesture once, from its first move with vertical travel, and onTouchEvent clears
 * that result when the gesture ends.
 */
package me.tenyears.things.views.pullView;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class LimitedSwipeRefreshLayout extends SwipeRefreshLayout {

    private float downX;
    private float downY;
    /**
     * Tri-state: null until the first move with vertical travel, then true for a downward, mostly
     * horizontal move and false otherwise; reset on DOWN, UP and CANCEL.
     */
    private Boolean consumedMove;
    private SplitRefreshListView splitView;


    public LimitedSwipeRefreshLayout(Context context, SplitRefreshListView splitView) {
        super(context);
        init(splitView);
    }

    public LimitedSwipeRefreshLayout(Context context, AttributeSet attrs, SplitRefreshListView splitView) {
        super(context, attrs);
        init(splitView);
    }

    private void init(SplitRefreshListView splitView) {
        // The refresh spinner cycles through these five colors.
        setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark, android.R.color.holo_red_light, android.R.color.holo_purple);

        this.splitView = splitView;
    }

    @Override
    public boolean canChildScrollUp() {
        // A list counts as at its top when it is null, empty, or its first child's top is 0; a
        // first child at top -12 means scrolled, which blocks the refresh.
        ListView listView = splitView == null ? null : splitView.getCurrentListView();
        return getTranslationY() != 0
                || !(listView == null || listView.getChildCount() == 0 || listView.getChildAt(0).getTop() == 0)
                || (consumedMove != null && consumedMove)
                || super.canChildScrollUp();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean consumed = super.onTouchEvent(ev);
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            consumedMove = null;
        }
        return consumed;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                consumedMove = null;
                downX = ev.getRawX();
                downY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Set only once per gesture, so later moves keep the result even if the direction
                // changes.
                if (consumedMove == null) {
                    float dY = ev.getRawY() - downY;
                    // A move with no vertical travel leaves it null, so the next move is tried. dX
                    // 30, dY 10 gives true; dX 5, dY 20 gives false; dY -20 gives false.
                    if (dY != 0) {
                        float dX = ev.getRawX() - downX;
                        if (dY > 0 && Math.abs(dX) > Math.abs(dY)) {
                            consumedMove = true;
                        } else {
                            consumedMove = false;
                        }
                    }
                }
                break;
        }
        // The classification consumes nothing itself; it only changes what canChildScrollUp
        // reports.
        return super.dispatchTouchEvent(ev);
    }
}

/*
 * Wraps a list so that, when the owner has a header, vertical drags first slide the owner's
 * refresh view by between zero and the owner's maximum translation, and reach normal list
 * scrolling only when no slide is possible. dispatchTouchEvent keeps the raw Y of the previous
 * event and turns each move into a new slide distance. It reports that distance through
 * onHeaderMoved, clears pressed state and holds back item clicks for that gesture. Moves that are
 * not consumed, and scrolling coming to rest, ask the owner whether loading more rows should
 * start.
 */
package me.tenyears.things.views.pullView;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 包含footer的ListView，以及处理滚动逻辑
 */
public class RefreshableListView extends ListView {
    protected Refreshable refreshable;
    /**
     * Read by the owner to decide whether a footer is built and whether loading more may start;
     * the owner also fills in the three footer fields.
     */
    protected boolean bottomRefreshEnabled;
    private boolean hasHeader;
    /**
     * Raw screen Y of the previous event; raw coordinates keep the delta steady while the list
     * itself is being translated with the refresh view.
     */
    private float lastY;
    /**
     * Row under the initial press, whose pressed highlight is cleared once the header starts
     * moving.
     */
    private View touchedChild;
    private OnItemClickListener heldItemClickListener;
    protected ViewGroup footerView;
    protected TextView footerTextView;
    protected ImageView footerIconView;

    public RefreshableListView(Context context, final Refreshable refreshable, boolean hasHeader) {
        super(context);
        this.refreshable = refreshable;
        this.hasHeader = hasHeader;

        setOverScrollMode(OVER_SCROLL_NEVER);

        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Each time scrolling comes to rest, the owner checks whether the end of the list
                // is showing and loading more may start.
                if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                    refreshable.loadMoreIfNeeded(RefreshableListView.this);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    /**
     * Consumes the moves that slide the header only when hasHeader is set; every other event goes
     * to the normal list handling.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean handled = false;
        if (hasHeader) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    this.lastY = event.getRawY();
                    // The item click listener held back during the last header move comes back.
                    if (heldItemClickListener != null) {
                        super.setOnItemClickListener(heldItemClickListener);
                        heldItemClickListener = null;
                    }
                    // pointToPosition gives an adapter position, and subtracting the first visible
                    // position turns it into a child index, e.g. position 12 with 10 first visible
                    // is child 2.
                    int pos = pointToPosition((int) event.getX(), (int) event.getY());
                    if (pos >= 0) {
                        this.touchedChild = getChildAt(pos - getFirstVisiblePosition());
                    }
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    this.touchedChild = null;
                    this.lastY = 0;
                    break;

                case MotionEvent.ACTION_MOVE:
                    float currentY = event.getRawY();
                    // Negative when the finger goes up, which slides the header away; positive
                    // when it goes down, which brings it back.
                    float deltaY = currentY - lastY;
                    float height = Math.abs(refreshable.getRefreshView().getTranslationY());
                    int refreshHeight = refreshable.getMaxTranslationY();
                    if (deltaY > 0 && height > 0) {
                        int itemCount = getChildCount();
                        // The header comes back only while the list is empty or scrolled exactly
                        // to its top, so a downward drag in mid-list scrolls the list instead;
                        // e.g. slide 50 and finger down 30 gives 20, while down 100 clamps to 0.
                        if (itemCount == 0 || getFirstVisiblePosition() == 0 && getChildAt(0).getTop() == 0) {
                            handled = true;
                            height = Math.max(0, height - Math.abs(deltaY));
                        }

                    } else if (deltaY < 0 && height < refreshHeight) {
                        // An upward drag grows the slide up to the maximum, e.g. 50 plus 30 with a
                        // maximum of 200 gives 80; once at the maximum, the list scrolls normally.
                        handled = true;
                        height = Math.min(height + Math.abs(deltaY), refreshHeight);
                    }

                    if (handled) {
                        refreshable.onHeaderMoved(height);
                        //解决长按时滑动头部后默认触发onItemLongClick的问题
                        try {
                            // onCancelPendingInputEvents exists only from KITKAT on; the catch
                            // lets older platforms still go on to clear the pressed state below.
                            onCancelPendingInputEvents();
                        } catch (Throwable e) {
                            //ignore it
                        }
                        setPressed(false);
                        if (touchedChild != null) {
                            touchedChild.setPressed(false);
                        }
                        // The list got the press but not these moves, so the lift would click the
                        // pressed row: item clicks are held back until the next press.
                        if (getOnItemClickListener() != null) {
                            heldItemClickListener = getOnItemClickListener();
                            super.setOnItemClickListener(null);
                        }

                    } else {
                        // A move the header did not take still checks for load-more before the
                        // list scrolls.
                        refreshable.loadMoreIfNeeded(RefreshableListView.this);
                    }

                    // Updated on every move, consumed or not, so the next delta starts from this
                    // event.
                    lastY = currentY;
                    break;
            }
        }

        if (!handled) {
            handled = super.dispatchTouchEvent(event);
            // Without a header, load-more is checked whenever the list itself does not handle the
            // event.
            if (!hasHeader && !handled) {
                refreshable.loadMoreIfNeeded(RefreshableListView.this);
            }
        }
        return handled;
    }
}

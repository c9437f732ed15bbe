/*
 * Swipe listener that closes a SwipeLayout row after the user lets go, but only when the row was
 * dragged from an edge enabled in the constructor or in setAutoClose.
 */
package me.tenyears.things.views;

import android.view.View;

import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;

/**
 * Closes the row after the hand is released on the given edges instead of leaving it open.
 */
public class AutoCloseSwipeListener extends SimpleSwipeListener {
	/** Set instead of SwipeLayout's default long-click, which would long-press the list item. */
	public static final View.OnLongClickListener NO_DEFAULT_LONG_CLICK = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			// Returning false leaves the long click unconsumed.
			return false;
		}
	};

	private boolean[] edges;

	public AutoCloseSwipeListener(boolean left, boolean right, boolean top, boolean bottom) {
		setAutoClose(left, right, top, bottom);
	}

	public void setAutoClose(boolean left, boolean right, boolean top, boolean bottom) {
		// Indexed by DragEdge order: Left, Top, Right, Bottom.
		edges = new boolean[] { left, top, right, bottom };
	}

	/**
	 * getDragEdge().ordinal() indexes edges, so a row dragged from the Right edge reads edges[2],
	 * which holds the right argument.
	 */
	@Override
	public void onHandRelease(final SwipeLayout layout, float xvel, float yvel) {
		// Posted so it runs after SwipeLayout settles the release, which may open the row.
		if (edges[layout.getDragEdge().ordinal()]) {
			layout.post(new Runnable() {
				@Override
				public void run() {
					layout.close();
				}
			});
		}
	}
}

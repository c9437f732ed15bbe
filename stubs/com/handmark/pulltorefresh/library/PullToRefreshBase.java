// Stand-in for handmark's PullToRefreshBase: pulling the header down past a threshold while the view is at its top refreshes.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
	/**
	 * The real Mode also has PULL_FROM_END, BOTH and MANUAL_REFRESH_ONLY.
	 */
	public enum Mode {
		DISABLED, PULL_FROM_START
	}

	/**
	 * The real State also has MANUAL_REFRESHING and OVERSCROLLING.
	 */
	public enum State {
		RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnPullEventListener<V extends View> {
		void onPullEvent(PullToRefreshBase<V> refreshView, State state, Mode direction);
	}

	private final Header header;
	private final T refreshableView;
	private final int touchSlop, threshold;
	private Mode mode = Mode.PULL_FROM_START;
	private State state = State.RESET;
	private OnRefreshListener<T> onRefreshListener;
	private OnPullEventListener<T> onPullEventListener;
	private float downY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		header = new Header(context);
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		refreshableView = createRefreshableView(context, attrs);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		threshold = (int) (64 * getResources().getDisplayMetrics().density);
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public T getRefreshableView() {
		return refreshableView;
	}

	/**
	 * Both flags are ignored and the one header is returned; the real proxy spans whichever start
	 * or end layouts are chosen.
	 */
	public ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
		return header;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		onRefreshListener = listener;
	}

	public void setOnPullEventListener(OnPullEventListener<T> listener) {
		onPullEventListener = listener;
	}

	public void setRefreshing() {
		setHeaderHeight(threshold);
		setState(State.REFRESHING);
		if (onRefreshListener != null) onRefreshListener.onRefresh(this);
	}

	/**
	 * The header collapses at once, while the real view scrolls it back with an animation.
	 */
	public void onRefreshComplete() {
		setHeaderHeight(0);
		setState(State.RESET);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mode == Mode.DISABLED || state == State.REFRESHING) return false;
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) downY = ev.getY();
		return ev.getActionMasked() == MotionEvent.ACTION_MOVE && ev.getY() - downY > touchSlop
				&& !refreshableView.canScrollVertically(-1);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mode == Mode.DISABLED || state == State.REFRESHING) return false;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			return !refreshableView.canScrollVertically(-1);
		case MotionEvent.ACTION_MOVE:
			int h = (int) Math.max(0, (ev.getY() - downY) / 2);
			setHeaderHeight(h);
			setState(h >= threshold ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (state == State.RELEASE_TO_REFRESH) setRefreshing();
			else onRefreshComplete();
			return true;
		}
		return false;
	}

	private void setHeaderHeight(int height) {
		header.getLayoutParams().height = height;
		header.requestLayout();
	}

	private void setState(State newState) {
		if (state == newState) return;
		state = newState;
		header.show(newState);
		if (onPullEventListener != null) onPullEventListener.onPullEvent(this, newState, Mode.PULL_FROM_START);
	}

	private static class Header extends TextView implements ILoadingLayout {
		private CharSequence pull, release, refreshing;

		Header(Context context) {
			super(context);
			setGravity(Gravity.CENTER);
		}

		void show(State state) {
			setText(state == State.RELEASE_TO_REFRESH ? release : state == State.REFRESHING ? refreshing : pull);
		}

		@Override
		public void setPullLabel(CharSequence label) {
			pull = label;
		}

		@Override
		public void setReleaseLabel(CharSequence label) {
			release = label;
		}

		@Override
		public void setRefreshingLabel(CharSequence label) {
			refreshing = label;
		}
	}
}

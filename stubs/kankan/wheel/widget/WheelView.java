// Stand-in for kankan wheel's WheelView: a vertical picker showing five adapter items around the current one.
package kankan.wheel.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.WheelViewAdapter;

public class WheelView extends LinearLayout {
	/**
	 * Fixed at five; the library's setVisibleItems can change this count.
	 */
	private static final int VISIBLE_ITEMS = 5;
	private final List<OnWheelChangedListener> listeners = new ArrayList<OnWheelChangedListener>();
	private final View[] slots = new View[VISIBLE_ITEMS];
	private WheelViewAdapter adapter;
	private int current;
	private int itemHeight;
	private float lastY, offset;
	private VelocityTracker velocity;
	private ValueAnimator animator;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		this.adapter = adapter;
		rebind();
	}

	public WheelViewAdapter getViewAdapter() {
		return adapter;
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		listeners.add(listener);
	}

	public int getCurrentItem() {
		return current;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	public void setCurrentItem(int index, boolean animated) {
		if (adapter == null || index < 0 || index >= adapter.getItemsCount() || index == current) {
			return;
		}
		int old = current;
		current = index;
		rebind();
		if (animated) {
			// Animates at most two rows of travel; the library scrolls the whole distance between
			// the items.
			int from = Math.max(-2, Math.min(2, index - old)) * itemHeight;
			animator = ValueAnimator.ofInt(from, 0).setDuration(200);
			animator.addUpdateListener(a -> scrollTo(0, (Integer) a.getAnimatedValue()));
			animator.start();
		}
		for (OnWheelChangedListener l : new ArrayList<OnWheelChangedListener>(listeners)) {
			l.onChanged(this, old, index);
		}
	}

	private void rebind() {
		if (animator != null) animator.cancel();
		removeAllViews();
		scrollTo(0, 0);
		int count = adapter == null ? 0 : adapter.getItemsCount();
		if (count == 0) return;
		current = Math.min(current, count - 1);
		for (int s = 0; s < VISIBLE_ITEMS; s++) {
			int index = current - VISIBLE_ITEMS / 2 + s;
			if (index >= 0 && index < count) {
				slots[s] = adapter.getItem(index, slots[s], this);
			}
		}
		View centre = slots[VISIBLE_ITEMS / 2];
		centre.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		itemHeight = centre.getMeasuredHeight();
		for (int s = 0; s < VISIBLE_ITEMS; s++) {
			int index = current - VISIBLE_ITEMS / 2 + s;
			View v = index >= 0 && index < count ? slots[s] : new View(getContext());
			// Items are plain child views with no centre highlight or shading, which the library
			// draws over its wheel.
			addView(v, new LayoutParams(LayoutParams.MATCH_PARENT, itemHeight));
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (adapter == null || itemHeight == 0) return false;
		int count = adapter.getItemsCount();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			getParent().requestDisallowInterceptTouchEvent(true);
			lastY = ev.getY();
			offset = 0;
			velocity = VelocityTracker.obtain();
			velocity.addMovement(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			velocity.addMovement(ev);
			offset += ev.getY() - lastY;
			lastY = ev.getY();
			while (offset >= itemHeight && current > 0) {
				offset -= itemHeight;
				setCurrentItem(current - 1);
			}
			while (offset <= -itemHeight && current < count - 1) {
				offset += itemHeight;
				setCurrentItem(current + 1);
			}
			// Stops at the first and last item; the library can also wrap round when set cyclic.
			if ((current == 0 && offset > 0) || (current == count - 1 && offset < 0)) offset = 0;
			scrollTo(0, (int) -offset);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocity.addMovement(ev);
			velocity.computeCurrentVelocity(1000);
			float travel = offset + velocity.getYVelocity() * 0.15f;
			velocity.recycle();
			int target = Math.max(0, Math.min(count - 1, current - Math.round(travel / itemHeight)));
			scrollTo(0, 0);
			setCurrentItem(target, true);
			break;
		}
		return true;
	}
}

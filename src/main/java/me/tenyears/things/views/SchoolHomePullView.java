/*
 * A pull-to-refresh list that also lets the user pull up from the bottom. When the last row is
 * fully shown and the user drags up, the inner SchoolHomeListView consumes the move events and
 * moves the parent view up with damping, while a BottomFlipTextView, read from this view's tag,
 * flips into view. The prompt switches between a "pull up" state and a "release" state at a
 * critical height; the state is stored as the text view's tag. Releasing in the release state
 * passes the pull distance to OnNewThingListener. Both pull directions work only while showAll is
 * true.
 */
package me.tenyears.things.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import me.tenyears.things.R;
import me.tenyears.things.utils.CompatibilityUtil;
import me.tenyears.things.utils.ResourceUtil;

/**
 * 带下拉刷新和上拉发布新Thing的ListView
 */
public class SchoolHomePullView extends PullToRefreshListView {
	private boolean showAll = true;
	
	private static enum InfoType {
		PullUpToNew,ReleaseToNew
	}
	
	/** 只有显示全部时才允许下拉刷新和上拉 */
	public void setShowAll(boolean showAll) {
		this.showAll = showAll;
		// setMode controls only pull-down refresh; pull-up is gated separately by the showAll
		// check in dispatchTouchEvent.
		setMode(showAll ? PullToRefreshBase.Mode.PULL_FROM_START : PullToRefreshBase.Mode.DISABLED);
	}

	public boolean isShowAll() {
		return showAll;
	}
	
	private View parentView;
	private BottomFlipTextView textView;
	private int textCriticalHeight; // 触发提示切换的位移距离
	private int maxTranslationY;
	private OnNewThingListener onNewThingListener;

	public static interface OnNewThingListener {
		/** @param distance 从底部拉起的距离 */
		public void onNewThing(float distance);
	}

	public SchoolHomePullView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Deferred with post, so the parent, the tag set by the owner and the text view's height
		// are read after construction rather than inside it.
		post(new Runnable() {
			@Override
			public void run() {
				parentView = (View) getParent();
				textView = (BottomFlipTextView) getTag();
				// Example: a text view 100 px high gives a critical height of 99 px and a maximum
				// pull of 500 px.
				textCriticalHeight = (int) (textView.getHeight() * 0.99f);
				maxTranslationY = textView.getHeight() * 5;
				textView.setTag(InfoType.PullUpToNew);
			}
		});
	}

	@Override
	protected ListView createListView(Context context, AttributeSet attrs) {
		return new SchoolHomeListView(context, attrs);
	}

	protected class SchoolHomeListView extends InternalListView {
		private float lastX, lastY;
		private boolean pullUpStarted;
		private AdapterView.OnItemClickListener onItemClickListener;

		public SchoolHomeListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}
		
		/**
		 * Footer views are discarded, so no footer rows sit below the last item.
		 */
		@Override
		public void addFooterView(View v, Object data, boolean isSelectable) {
		}
		
		@Override
		public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
			// Kept so the listener can be restored on the next touch-down after a pull-up has
			// cleared it.
			onItemClickListener = listener;
			super.setOnItemClickListener(listener);
		}

		@Override
		public boolean dispatchTouchEvent(MotionEvent ev) {
			boolean result = false;
			if (!showAll) {
				return super.dispatchTouchEvent(ev); 
			}

			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Restored on every touch-down because a pull-up clears it to stop the release
				// from counting as an item click.
				super.setOnItemClickListener(onItemClickListener);
				lastX = ev.getRawX();
				lastY = ev.getRawY();
				break;
			case MotionEvent.ACTION_MOVE: {
				float deltaX = ev.getRawX() - lastX;
				float deltaY = ev.getRawY() - lastY;
				lastX = ev.getRawX();
				lastY = ev.getRawY();

				if (getChildCount() > 0 && getLastVisiblePosition() == getAdapter().getCount()-1) {
					View lastView = getChildAt(getChildCount() - 1);
					final float translationY = parentView.getTranslationY();
					// A pull starts only when the last row's bottom is flush with the list's
					// bottom and the finger moves up more vertically than horizontally.
					if (!pullUpStarted && lastView.getBottom() == getBottom() && deltaY < 0
							&& Math.abs(deltaY) > Math.abs(deltaX)) {
						pullUpStarted = true;
						super.setOnItemClickListener(null);
						setBackgroundColor(ResourceUtil.getColor(getContext(), R.color.main_green));
						MarginLayoutParams marginParams = (MarginLayoutParams) textView.getLayoutParams();
						marginParams.topMargin = -1;
						textView.getParent().requestLayout();
					}
					if (pullUpStarted) {
						// 最大拉起高度限制为5倍view自身高度
						float percent = Math.abs(translationY) / maxTranslationY;
						deltaY *= (1 - percent) / 2.5f;
						float newTranslationY = translationY + deltaY;
						// Dragging down while already at rest is ignored; otherwise the offset is
						// clamped so the list never moves below its origin.
						if (newTranslationY > 0 && translationY == 0) {
						} else {
							resetLocationAndShape(Math.min(newTranslationY, 0));
						}
						// Consuming the event skips the list's own handling, so the list does not
						// scroll during the pull.
						result = true;
					}
				}
				break;
			}
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL: {
				pullUpStarted = false;
				final float translationY = parentView.getTranslationY();
				if (translationY != 0) {
					Object info = textView.getTag();
					// Releasing past the critical height notifies the listener, then slides the
					// list back 200 ms later. A cancel, or a release with no listener, only slides back.
					if (info == InfoType.ReleaseToNew && onNewThingListener != null
							&& ev.getAction() == MotionEvent.ACTION_UP) {
						float distanceToTop = Math.abs(translationY);
						onNewThingListener.onNewThing(distanceToTop);
						postDelayed(new Runnable() {
							@Override
							public void run() {
								hideBottom(translationY);
							}
						}, 200);
					} else
						hideBottom(translationY);
				}
				// Runs after every release or cancel, pulled or not, restoring the white
				// background and the text view's margin.
				postDelayed(new Runnable() {
					@Override
					public void run() {
						setBackgroundColor(ResourceUtil.getColor(getContext(), R.color.white));
						MarginLayoutParams marginParams = (MarginLayoutParams) textView.getLayoutParams();
						marginParams.topMargin = 0;
						textView.getParent().requestLayout();
					}
				}, 200);
				break;
			}
			}
			if (!result)
				result = super.dispatchTouchEvent(ev);
			return result;
		}

		/** 以动画方式将列表移回原位 */
		private void hideBottom(final float translationY) {
			TranslateAnimation ta = new TranslateAnimation(0, 0, translationY, 0);
			// Duration equals the pixel distance, capped at 100 ms, so a -40 px offset slides back
			// in 40 ms.
			ta.setDuration(Math.min(100, (int) Math.abs(translationY)));
			// The view jumps to 0 first, and the animation then draws it from the old offset back
			// to 0.
			resetLocationAndShape(0);
			parentView.startAnimation(ta);
		}

		/**
		 * 移动列表并翻转底部提示, 超过临界高度时切换为"释放发布"提示
		 */
		private void resetLocationAndShape(float translationY) {
			parentView.setTranslationY(translationY);
			int textDisplayHeight = (int) Math.abs(translationY);
			// At zero offset the prompt is neither flipped nor switched.
			if (textDisplayHeight > 0) {
				Object info = textView.getTag();
				textView.flip(textDisplayHeight);
				((View) textView.getParent().getParent()).postInvalidate();
				// Text and background change only when the stored state differs, so they are set
				// once per crossing of the critical height.
				if (textDisplayHeight < textCriticalHeight && info == InfoType.ReleaseToNew) {
					textView.setTag(InfoType.PullUpToNew);
					textView.setText(ResourceUtil.getString(getContext(), R.string.pull_up_new_thing));
					textView.setBackgroundColor(ResourceUtil.getColor(getContext(), R.color.pull_up_green));
				} else if (textDisplayHeight >= textCriticalHeight && info == InfoType.PullUpToNew) {
					textView.setTag(InfoType.ReleaseToNew);
					textView.setText(ResourceUtil.getString(getContext(), R.string.release_to_new_thing));
					CompatibilityUtil.setViewBackgroundDrawable(textView,
							ResourceUtil.getDrawable(getContext(), R.drawable.finished_thing_bg));
				}
			}
		}
	}

	public OnNewThingListener getOnNewThingListener() {
		return onNewThingListener;
	}

	public void setOnNewThingListener(OnNewThingListener onNewThingListener) {
		this.onNewThingListener = onNewThingListener;
	}
}

/*
 * Binds a list of Thing items to swipeable rows. generateView inflates each row once and keeps its
 * child views in a ViewHolder stored as the view's tag, and fillValues sets the text and rebinds
 * the listeners for the current position. Swiping is turned on only when isMyself is true. Reveal
 * listeners record in the shared actionType field whether a drag passed three quarters of the
 * revealed side, and HandReleaseCallback reads that field on release to open the photo screen
 * (left side) or the expose menu dialog (right side).
 */
package me.tenyears.things.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.SwipeLayout.DragEdge;
import com.daimajia.swipe.SwipeLayout.OnRevealListener;
import com.daimajia.swipe.SwipeLayout.SwipeListener;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;

import java.util.List;

import me.tenyears.things.PhotoActivity;
import me.tenyears.things.R;
import me.tenyears.things.UserHomeActivity;
import me.tenyears.things.beans.Thing;
import me.tenyears.things.dialogs.ExposeMenuDialog;
import me.tenyears.things.views.AutoCloseSwipeListener;

public class UserhomeListViewAdapter extends BaseSwipeAdapter {
	private boolean isMyself;
	private Vibrator vibrator;
	/**
	 * Shared by every row and written only by the reveal listeners, so the latest reveal event
	 * decides it; null means the drag stayed at or below the 0.75 threshold.
	 */
	private ActionType actionType;
	private List<Thing> displayedThings;
	private Context context;
	
	private enum ActionType {Share, Expose}

	public UserhomeListViewAdapter(Context context, List<Thing> displayedThings, boolean isMyself) {
		super();
		this.context = context;
		this.isMyself = isMyself;
		this.displayedThings = displayedThings;
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
	}

	/**
	 * Cached on the row view through setTag, so fillValues can reach the children of a recycled
	 * row without calling findViewById again.
	 */
	private class ViewHolder {
		private SwipeLayout swipeView;
		private ImageView imgLeft, imgRight;
		private TextView txtContent;
		private HandReleaseCallback handReleaseCallback;
	}

	@Override
	public int getSwipeLayoutResourceId(int position) {
		return R.id.swipe;
	}

	@SuppressLint("InflateParams")
	@Override
	public View generateView(int position, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.user_home_things_item, null);

		ViewHolder holder = new ViewHolder();
		holder.swipeView = (SwipeLayout) view.findViewById(getSwipeLayoutResourceId(position));
		// Each drag edge is tied to its own hidden child view; the reveal listeners later look
		// these up by the same ids.
		holder.swipeView.addDrag(DragEdge.Left, view.findViewById(R.id.leftView));
		holder.swipeView.addDrag(DragEdge.Right, view.findViewById(R.id.rightView));
		holder.imgLeft = (ImageView) view.findViewById(R.id.imgLeft);
		holder.imgRight = (ImageView) view.findViewById(R.id.imgRight);

		// Rows on another user's home cannot be swiped in either direction, so neither action can
		// be triggered.
		if (!isMyself) {
			holder.swipeView.setRightSwipeEnabled(false);
			holder.swipeView.setLeftSwipeEnabled(false);
		}

		holder.txtContent = (TextView) view.findViewById(R.id.txtContent);

		// Added once per generated view, unlike the per-position listeners that resetListeners
		// swaps on every fill.
		holder.swipeView.addSwipeListener(new AutoCloseSwipeListener(true, true, true, true));
		holder.swipeView.setOnLongClickListener(AutoCloseSwipeListener.NO_DEFAULT_LONG_CLICK);

		view.setTag(holder);
		return view;
	}

	@Override
	public void fillValues(int position, View convertView) {
		ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.txtContent.setText(displayedThings.get(position).getProjectname());
		// Listeners capture the position, so they must be rebound each time a recycled row is
		// filled for a new item.
		resetListeners(holder, position);
	}
	
	private void resetListeners(final ViewHolder holder, final int position) {
		// Removing the previous callback keeps a recycled row from also firing for its old
		// position.
		holder.swipeView.removeSwipeListener(holder.handReleaseCallback);
		holder.swipeView.removeAllRevealListeners(R.id.leftView);
		holder.swipeView.removeAllRevealListeners(R.id.rightView);

		holder.swipeView.addSwipeListener(holder.handReleaseCallback = new HandReleaseCallback(position));
		holder.swipeView.addRevealListener(R.id.leftView, new OnRevealListener() {
			@Override
			public void onReveal(View child, DragEdge edge, float fraction, int distance) {
				if (edge == DragEdge.Left) {
					// For example, a reveal fraction of 0.8 selects Share, while 0.5 clears the
					// action so a release does nothing.
					actionType = (fraction > 0.75f ? ActionType.Share : null);
					resetSwipeChildX(holder.imgLeft, distance, true);
				}
			}
		});
		holder.swipeView.addRevealListener(R.id.rightView, new OnRevealListener() {
			@Override
			public void onReveal(View child, DragEdge edge, float fraction, int distance) {
				if (edge == DragEdge.Right) {
					actionType = (fraction > 0.75f ? ActionType.Expose : null);
					resetSwipeChildX(holder.imgRight, distance, false);
				}
			}
		});
	}

	/**
	 * 拖动过程中重设图标位置, 拖动距离不超过图标宽度时恢复原位
	 */
	private void resetSwipeChildX(View child, int distance, boolean minus) {
		int imgWidth = child.getWidth();
		distance = Math.abs(distance);
		if (distance > imgWidth) {
			// Example: an icon 60 px wide dragged -100 px gives (100 - 60) / 2 = 20, negated to
			// -20 for the left icon; integer division drops odd halves.
			int translationX = (distance - imgWidth) / 2 * (minus ? -1 : 1); // 向左拖动时需要改为负值
			child.setTranslationX(translationX);
		} else 
			child.setTranslationX(0);
	}

	/**
	 * The position is fixed at construction; a new instance replaces this one whenever the row is
	 * refilled.
	 */
	private class HandReleaseCallback implements SwipeListener {
		private int position;

		private HandReleaseCallback(int position) {
			this.position = position;
		}

		@Override
		public void onStartOpen(SwipeLayout layout) {
		}

		@Override
		public void onOpen(SwipeLayout layout) {
			vibrator.vibrate(400);
		}

		@Override
		public void onStartClose(SwipeLayout layout) {
		}

		@Override
		public void onClose(SwipeLayout layout) {
		}

		@Override
		public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {
		}

		@Override
		public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {
			if (actionType == ActionType.Share) {
				// Requires the adapter's context to be a UserHomeActivity, or the cast throws.
				PhotoActivity.startActivity((UserHomeActivity) context, displayedThings.get(position));
			} else if (actionType == ActionType.Expose) {
				expose();
			}
		}
		
		private void expose() {
			int thingId = displayedThings.get(position).getId();
			ExposeMenuDialog dialog = new ExposeMenuDialog((Activity) context, R.layout.expose_comment_menu, thingId, 0);
			dialog.show();
		}
	}

	@Override
	public int getCount() {
		return displayedThings.size();
	}

	@Override
	public Object getItem(int position) {
		return displayedThings.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the list index as the id, so ids are not stable when the list changes.
		return position;
	}

}

/*
 * Shows users as a horizontal row of circular avatars. updateUsers copies the given users into the
 * view's own list, then the inner adapter builds one RoundImageView per user from that list. Thin
 * spacer views are added as header and footer so the row has a gap at both ends. Tapping an avatar
 * calls toUserHome for that user when the view sits in a ThingDetailActivity.
 */
package me.tenyears.things.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import it.sephiroth.android.library.widget.AbsHListView;
import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.List;

import me.tenyears.things.R;
import me.tenyears.things.activity.ThingDetailActivity;
import me.tenyears.things.beans.User;
import me.tenyears.things.utils.ResourceUtil;
import me.tenyears.things.utils.TenYearsUtil;

public class FinisherHListView extends HListView {
	private List<User> userList = new ArrayList<User>();
	private FinisherAdapter adapter = new FinisherAdapter();

	public FinisherHListView(Context context, AttributeSet attrs) {
		super(context, attrs);

		addHeaderView(createSpaceView());
		addFooterView(createSpaceView());

		setAdapter(adapter);
	}
	
	private View createSpaceView() {
		Context ctx = getContext();
		View result = new View(ctx);
		// The spacer is 2dp wide and 1px tall.
		result.setLayoutParams(new AbsHListView.LayoutParams(TenYearsUtil.dp2pxInt(ctx, 2), 1));
		
		return result;
	}

	/**
	 * 刷新显示列表。
	 * 
	 * @param users
	 */
	public void updateUsers(List<User> users) {
		// The caller's list is copied, so later changes to it show only after another updateUsers
		// call; a null argument throws from addAll.
		userList.clear();
		userList.addAll(users);
		adapter.notifyDataSetChanged();
	}

	private class FinisherAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return userList.size();
		}

		@Override
		public Object getItem(int position) {
			return userList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final User user = userList.get(position);

			RoundImageView imageView;
			if (convertView == null) {
				imageView = new RoundImageView(getContext());
				// The avatar side is the list's height when the item is first created, so avatars
				// are square; before layout this height is 0.
				int size = FinisherHListView.this.getHeight();
				AbsHListView.LayoutParams layoutParams = new AbsHListView.LayoutParams(size,
						size);
				imageView.setLayoutParams(layoutParams);
				imageView.setCircle(true);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			} else {
				// A recycled view keeps the size it was given when it was first made.
				imageView = (RoundImageView) convertView;
			}

			int defaultImageId = R.drawable.user_default;
			// user_default is passed for both fallback image arguments.
			ResourceUtil.loadImage(imageView, user.getImg(), defaultImageId,
					defaultImageId, true);

			// A new listener is set on each bind, so a recycled view always opens the user it
			// currently shows.
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Context context = getContext();
					if (context instanceof ThingDetailActivity) {
						((ThingDetailActivity) context).toUserHome(user);
					}
				}
			});

			return imageView;
		}
	}
}

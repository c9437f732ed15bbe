/*
 * Wrappers that show short Toasts at the top, center or bottom from a text or a string resource
 * id. Every public overload funnels into showToast(Context, CharSequence, int, int), which
 * resolves nothing itself and only sets gravity and offset. Top toasts are shifted down by 15dp,
 * converted through TenYearsUtil.dp2pxInt; the other positions get no offset. ToastProperty
 * bundles a duration and a gravity for callers that pass both as one value.
 */
package me.tenyears.things.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import me.tenyears.things.R;

/**
 * 吐司工具类
 */
public class ToastUtil {

	public static void showCenterToast(Context context, CharSequence info) {
		showToast(context, info, Toast.LENGTH_SHORT, Gravity.CENTER);
	}
	
	public static void showTopToast(Context context, CharSequence info) {
		showToast(context, info, Toast.LENGTH_SHORT, Gravity.TOP);
	}
	
	public static void showBottomToast(Context context, CharSequence info) {
		showToast(context, info, Toast.LENGTH_SHORT, Gravity.BOTTOM);
	}

	public static void showCenterToast(Context context, int infoId) {
		showToast(context, infoId, Toast.LENGTH_SHORT, Gravity.CENTER);
	}
	
	public static void showTopToast(Context context, int infoId) {
		showToast(context, infoId, Toast.LENGTH_SHORT, Gravity.TOP);
	}
	
	public static void showBottomToast(Context context, int infoId) {
		showToast(context, infoId, Toast.LENGTH_SHORT, Gravity.BOTTOM);
	}

	public static void showToast(Context context, int infoId, int duration,
			int position) {
		// The resource id is turned into text here, so an unknown id fails before any Toast is
		// made.
		CharSequence info = context.getResources().getString(infoId);
		showToast(context, info, duration, position);
	}

	public static void showToast(Context context, CharSequence info,
			int duration, int position) {
		int yOffset = 0;
		// Only exactly Gravity.TOP gets the offset. Combined flags such as TOP | LEFT do not.
		if (position == Gravity.TOP) {
			yOffset = TenYearsUtil.dp2pxInt(context, 15);
		}
		Toast t = Toast.makeText(context, info, duration);
		// The x offset is always 0.
		t.setGravity(position, 0, yOffset);
		t.show();
	}

	public static void showToast(Context context, int infoId, ToastProperty tp) {
		showToast(context, infoId, tp.getDuration(), tp.getGravity());
	}
	
	public static void showToast(Context context, CharSequence info, ToastProperty tp) {
		showToast(context, info, tp.getDuration(), tp.getGravity());
	}

	/**
	 * Both variants use a short duration and the same resource string; inTop only chooses the
	 * position.
	 */
	public static void showNoMoreDatasInfo(Context context, boolean inTop) {
		if (inTop) {
			showTopToast(context, R.string.no_more_datas);
		} else {
			showBottomToast(context, R.string.no_more_datas);
		}
	}
	
	public static void showNoMoreDatasInfo(Context context) {
		showNoMoreDatasInfo(context, false);
	}
	
	public static void showBadNetworkInfo(Context context, boolean inTop) {
		if (inTop) {
			showTopToast(context, R.string.network_ungelivable);
		} else {
			showBottomToast(context, R.string.network_ungelivable);
		}
	}
	
	/**
	 * A plain mutable holder. Its values are read only when a showToast overload receives it.
	 */
	public static class ToastProperty {
		private int duration;
		private int gravity;
		
		public ToastProperty(int duration,int gravity) {
			this.duration = duration;
			this.gravity = gravity;
		}
		
		public int getDuration() {
			return duration;
		}
		
		public void setDuration(int duration) {
			this.duration = duration;
		}
		
		public int getGravity() {
			return gravity;
		}
		
		public void setGravity(int gravity) {
			this.gravity = gravity;
		}
	}
}

/*
 * Lets the user pick a gallery photo, zoom it in a square preview and send back a capture of it.
 * onCreate puts the square preview above an album panel, which starts pushed down by
 * maxTranslationY. Once layout is done, it measures the panel, fills the grid with MediaStore
 * images and sets the header text. AlbumMotionListener on the drag button slides the panel and the
 * preview together, then snaps them open or shut on release. onCropClick stores the capture in
 * ThingsApplication under this class's name and returns that key as the DataKey extra.
 */
package me.tenyears.things.activity;

import android.app.Activity;
import android.content.CursorLoader;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import me.tenyears.things.R;
import me.tenyears.things.ThingsApplication;
import me.tenyears.things.adapter.AlbumAdapter;
import me.tenyears.things.beans.Thing;
import me.tenyears.things.beans.User;
import me.tenyears.things.utils.ResourceUtil;
import me.tenyears.things.utils.TenYearsUtil;

/**
 * 设置背景滑动相片选择
 */
public class AlbumActivity extends BaseThingsActivity {

	/**
	 * 启动本activity
	 */
	public static void startActivity(final Activity currentActivity,Thing thing) {
		// The Thing travels as a Serializable extra and is read back with getSerializableExtra in
		// onCreate.
		Intent intent = new Intent(currentActivity,AlbumActivity.class);
		intent.putExtra("Thing",thing);
		// Request code 2 is what the caller's onActivityResult must match to pick up the DataKey
		// result.
		currentActivity.startActivityForResult(intent, 2);
		currentActivity.overridePendingTransition(R.anim.in_bottomtop, R.anim.no_translate);
	}

	private ImageViewTouch imageView;
	private GridView gridView;
	private View previewView, albumView;
	private ImageButton btnClose;

	private TextView txtThingCount,txtThingName;

	private Thing thing;
	/**
	 * Time in milliseconds for a snap across the full maxTranslationY; shorter snaps get a
	 * proportional share of it.
	 */
	private int attributeAnimationDuration = 300;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album);

		thing = (Thing) getIntent().getSerializableExtra("Thing");


		txtThingCount = (TextView) findViewById(R.id.txtThingCount);
		txtThingName = (TextView) findViewById(R.id.txtThingName);
		imageView = (ImageViewTouch) findViewById(R.id.imageView);
		btnClose = (ImageButton) findViewById(R.id.btnClose);
		gridView = (GridView) findViewById(R.id.gridView);
		previewView = findViewById(R.id.previewView);
		albumView = findViewById(R.id.albumView);
		ImageButton btnDrag = (ImageButton) findViewById(R.id.btnDrag);
		View photoView = findViewById(R.id.photoView);

		int statusBarHeight = TenYearsUtil.getStatusBarHeight();
		topButtonHeight = btnClose.getLayoutParams().height;
		// The collapse distance is the preview's height (the screen width) plus the close button's
		// height, minus the status bar. For example, width 1080, button 144 and status bar 72 give
		// 1152.
		maxTranslationY = TenYearsUtil.getScreenWidth(this) + topButtonHeight - statusBarHeight;
		((ViewGroup.MarginLayoutParams) albumView.getLayoutParams()).topMargin = statusBarHeight;
		// The panel starts collapsed, moved down out of the way so the preview is visible.
		albumView.setTranslationY(maxTranslationY);
		// Making the photo area as tall as the screen is wide keeps the preview square.
		photoView.getLayoutParams().height = TenYearsUtil.getScreenWidth(this);
		btnDrag.setOnTouchListener(new AlbumMotionListener());
		imageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
		// getHeight() is still 0 inside onCreate, so the measurement and the work that depends on
		// it wait until after the first layout pass.
		albumView.post(new Runnable() {
			@Override
			public void run() {
				albumHeight = albumView.getHeight();
				// Shortens the panel to match its collapsed position before the grid is filled.
				resetAlbumHeight(false);
				gridView.setAdapter(new AlbumAdapter(imageView, getDCIMDatas()));
				fillValues();
			}
		});
	}

	/**
	 * getCurrentUser() must not be null here. MessageFormat receives school name, days in school
	 * and project count as arguments 0, 1 and 2.
	 */
	private void fillValues(){
		User me = ThingsApplication.getInstance().getCurrentUser();
		String thingNameFormatter = ResourceUtil.getString(this,R.string.thing_name_quote_format);

		String thingCountNameFormatter = ResourceUtil.getString(this,R.string.school_days_thing_count_format);
		String thingCount = MessageFormat.format(thingCountNameFormatter,me.getSchoolname(),me.getDaysInSchool(),me.getProjectSet().size());

		// The formatted text is parsed as HTML, so markup in the string resource is rendered
		// rather than shown literally.
		txtThingCount.setText(Html.fromHtml(thingCount));
		txtThingName.setText(MessageFormat.format(thingNameFormatter,thing.getProjectname()));
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.no_translate, R.anim.out_topbottom);
	}

	public void close(View view) {
		finish();
	}

	public void onCropClick(View view) {
		Bitmap bitmap = ResourceUtil.createScreenCapture(imageView);
		String key = this.getClass().getName();
		Intent data = new Intent();
		// The bitmap goes through the application object rather than the Intent, because Intent
		// extras are size-limited. The receiver looks it up with the key from DataKey.
		ThingsApplication.getInstance().addData(key, bitmap);
		data.putExtra("DataKey", key);
		setResult(Activity.RESULT_OK, data);
		finish();
	}

	/**
	 * Full measured panel height, set once in the posted runnable.
	 */
	private int albumHeight; // 相册高度
	/**
	 * How far down the panel is moved when collapsed. A translation of 0 means it is fully open.
	 */
	private int maxTranslationY; // 可折叠的距离
	private int topButtonHeight;

	/**
	 *
	 * @param isMax true 显示完整高度，false 显示折叠后的高度
	 */
	private void resetAlbumHeight(boolean isMax) {
		// When collapsed, the panel loses the distance it is moved down, so its bottom stays at
		// the bottom of the screen. For example, 1800 - 1152 gives 648 px.
		albumView.getLayoutParams().height = isMax ? albumHeight : albumHeight - maxTranslationY;
		// The parent must lay out again before the changed height param takes effect.
		albumView.getParent().requestLayout();
	}

	private List<AlbumAdapter.AlbumItem> getDCIMDatas() {
		List<AlbumAdapter.AlbumItem> DCIMThumbnailsList = new ArrayList<AlbumAdapter.AlbumItem>();
		try {
			// Selects id, file path and bucket name, skips any bucket whose name contains
			// "drawable", and orders newest first by id.
			CursorLoader cl = new CursorLoader(this, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME },
					MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " not like ?", new String[] { "%drawable%" },
					MediaStore.Images.Media._ID + " desc");
			// Calling loadInBackground directly runs the query on the calling thread, here the UI
			// thread. Any failure from here on is caught below and gives an empty or partial list.
			Cursor cursor = cl.loadInBackground();
			if (cursor.getCount() > 0) {
				AlbumAdapter.AlbumItem firstItem = null;
				while (cursor.moveToNext()) {
					String filename = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
					AlbumAdapter.AlbumItem item = new AlbumAdapter.AlbumItem(filename);
					DCIMThumbnailsList.add(item);
					if(firstItem == null){
						firstItem = item;
					}
				}
				if (firstItem != null) {
					// Checks the newest image, so the grid opens with an item already selected.
					firstItem.setChecked(true);
				}
			}
			cursor.close();
		} catch (Throwable t) {
			Log.e("AlbumActivity.getDCIMThumbnailsList", t.getMessage(), t);
		}
		return DCIMThumbnailsList;
	}

	/**
	 * 滑动监听器
     */
	private class AlbumMotionListener implements View.OnTouchListener {
		private Interpolator interpolator = new LinearInterpolator();
		private boolean fromTop; // true，表示选中顶部
		private float startX; // 起始X坐标
		private float startY; // 起始Y坐标

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			switch (event.getAction()){
				case MotionEvent.ACTION_DOWN:
					// Whether the drag began from open or from collapsed is fixed at touch-down by
					// the halfway point; with 1152 the split is at 576.
					fromTop = albumView.getTranslationY() < maxTranslationY / 2;  // true表示在顶部，false表示在底部
					startX = event.getRawX(); // 开始x 坐标
					startY = event.getRawY(); // 开始y 坐标
					break;
				case MotionEvent.ACTION_MOVE:
					float curX = event.getRawX(); // 当前X坐标
					float curY = event.getRawY(); // 当前Y坐标
					float offsetX = curX - startX; // 前后x轴移动距离
					float offsetY = curY - startY; // 前后y轴移动距离

					// Resetting the start point on every move makes each offset a delta since the
					// last event, not since touch-down.
					startX = event.getRawX(); // 开始x 坐标
					startY = event.getRawY(); // 开始y 坐标
					// 上下移动超过左右移动
					if (Math.abs(offsetY) > Math.abs(offsetX)) {
						float translationY = albumView.getTranslationY(); // 相册组件上半部分不可见高度
						float toTranslationY = translationY + offsetY; // 相册偏移量Y
						toTranslationY = Math.max(0, toTranslationY); // 不小于0
						toTranslationY = Math.min(maxTranslationY, toTranslationY); // 不超过可移动的距离
						if(translationY != toTranslationY){
							albumView.setTranslationY(toTranslationY);
							// The preview moves by the same delta but offset by -maxTranslationY:
							// it sits at 0 when the panel is collapsed and is pushed fully up when
							// the panel is open.
							previewView.setTranslationY(toTranslationY - maxTranslationY);
							// The panel grows as it moves up, so its bottom stays on the screen
							// bottom.
							albumView.getLayoutParams().height = (int) (albumHeight - toTranslationY);
							albumView.getParent().requestLayout();
						}
					}
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					float validateDistance = 0; // 判断展开或收起的分界位置
					// From open, dragging more than a quarter of the way down collapses the panel.
					// From collapsed, it must come up past three quarters of the way (a quarter of
					// the distance) to open. With 1152 the limits are 288 and 864, which uses
					// integer division.
					if (fromTop) {
						validateDistance = maxTranslationY / 4;
					} else {
						validateDistance = maxTranslationY * 3/4;
					}
					float oldTranslationY = albumView.getTranslationY();
					float translationY = 0;
					if (fromTop) {
						translationY = oldTranslationY > validateDistance ? maxTranslationY : 0;
					} else {
						translationY = oldTranslationY < validateDistance ? 0 : maxTranslationY;
					}
					final float tranY = translationY;
					// The duration matches the distance still to cover. For example, a release at
					// 1000 from collapsed snaps back 152 px in 300 × 152 / 1152, about 39 ms.
					int duration = (int) (attributeAnimationDuration * (Math.abs(oldTranslationY - tranY) / maxTranslationY));
					// The final translation is set at once, and this view animation only shows the
					// slide from the old offset back to 0.
					TranslateAnimation albumAnim = new TranslateAnimation(0, 0, oldTranslationY - tranY, 0);
					albumAnim.setDuration(duration);
					albumAnim.setInterpolator(interpolator);
					albumView.setTranslationY(tranY);
					albumView.startAnimation(albumAnim);
					albumAnim.setAnimationListener(new Animation.AnimationListener(){
						@Override
						public void onAnimationStart(Animation animation) {}
						@Override
						public void onAnimationRepeat(Animation animation) {}
						@Override
						public void onAnimationEnd(Animation animation) {
							// The height is fixed only after the slide ends: full height when open
							// (0), short height when collapsed.
							resetAlbumHeight(tranY == 0);
						}
					});
					float oldPreviewTranslationY = previewView.getTranslationY();
					// The preview's target mirrors the panel's: -maxTranslationY when the panel
					// opens, 0 when it collapses.
					float toPreviewTranslationY = translationY == 0 ? -maxTranslationY : 0;
					TranslateAnimation previewAnim = new TranslateAnimation(0, 0, oldPreviewTranslationY - toPreviewTranslationY, 0);
					previewAnim.setDuration(duration);
					previewAnim.setInterpolator(interpolator);
					previewView.setTranslationY(toPreviewTranslationY);
					previewView.startAnimation(previewAnim);
			}
			// Returning true for every action, including DOWN, keeps the MOVE and UP events coming
			// to this listener.
			return true;
		}

	}
}

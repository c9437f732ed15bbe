/*
 * Lets the user pick a gallery image or take a square photo, then returns a capture of the
 * zoomable preview to the caller. A drag handle slides the album panel between covering the square
 * preview and sitting below it, and moves the preview view the opposite way. Tapping the grid's
 * camera entry switches the step to Camera. There the shutter button toggles between shooting and
 * retaking, and the decoded photo is scaled, rotated, cropped square and shown in the image view.
 * The step field decides what close, back and the pause/resume hooks do, and previewBitmap holds
 * the bitmap on show, recycled when replaced or after finish.
 */
package me.tenyears.things.activity;

import android.app.Activity;
import android.content.CursorLoader;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.util.ArrayList;
import java.util.List;

import me.tenyears.things.R;
import me.tenyears.things.ThingsApplication;
import me.tenyears.things.adapter.RecordAlbumAdapter;
import me.tenyears.things.utils.FadeBitmapDrawable;
import me.tenyears.things.utils.ResourceUtil;
import me.tenyears.things.utils.TenYearsUtil;
import me.tenyears.things.views.CameraTextureView;

public class RecordAlbumActivity extends BaseThingsActivity implements Camera.PictureCallback,
		RecordAlbumAdapter.OnCameraItemClickListen {

	private CameraTextureView cameraView;
	private ImageViewTouch imageView;

	private View previewView, albumView;
	private FrameLayout cameraParent;
	private Button btnCrop, takePhotoBtn;
	private GridView gridView;
	private ImageButton btnClose;
	private LinearLayout cameraBtnGroupLayout;
	private RecordAlbumAdapter adapter;
	private Animation fadeIn;

	/**
	 * albumHeight is read after the first layout; maxTranslationY is the album's fully lowered
	 * offset, e.g. a 1080 wide screen, 144 close button and 72 status bar give 1080 + 144 - 72 =
	 * 1152.
	 */
	private int albumHeight, topButtonHeight, maxTranslationY;

	/**
	 * Values kept in the shutter button's tag to choose what its next click does.
	 */
	private static final int CAMERA_BTN_TAKE_PHOTO = 0;
	private static final int CAMERA_BTN_AGAIN_PHOTO = 1;
	/**
	 * 显示大图片
	 * */
	private Bitmap previewBitmap;

	private enum Step {
		Camera, Album
	}

	/**
	 * Album on start; close and back finish the activity only in Album, and onPause releases the
	 * camera only in Camera.
	 */
	private Step step;

	public static void startActivity(Activity currentActivity) {
		Intent intent = new Intent(currentActivity, RecordAlbumActivity.class);
		// Request code 2; the result comes back from onCropClick with a "DataKey" extra.
		currentActivity.startActivityForResult(intent, 2);
		currentActivity.overridePendingTransition(R.anim.in_bottomtop,
				R.anim.no_translate);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_album);

		step = Step.Album;
		fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
		fadeIn.setDuration(200);

		imageView = (ImageViewTouch) findViewById(R.id.imageView);
		btnCrop = (Button) findViewById(R.id.btnCrop);
		takePhotoBtn = (Button) findViewById(R.id.takePhotoBtn);
		cameraParent = (FrameLayout) findViewById(R.id.cameraParent);
		cameraBtnGroupLayout = (LinearLayout) findViewById(R.id.cameraBtnGroupLayout);
		cameraView = (CameraTextureView) findViewById(R.id.cameraView);
		btnClose = (ImageButton) findViewById(R.id.btnClose);
		gridView = (GridView) findViewById(R.id.gridView);

		previewView = findViewById(R.id.previewView);
		albumView = findViewById(R.id.albumView);
		ImageButton btnDrag = (ImageButton) findViewById(R.id.btnDrag);
		View photoView = findViewById(R.id.photoView);

		int statusBarHeight = TenYearsUtil.getStatusBarHeight();
		topButtonHeight = btnClose.getLayoutParams().height;
		maxTranslationY = TenYearsUtil.getScreenWidth(this) + topButtonHeight
				- statusBarHeight;

		((ViewGroup.MarginLayoutParams) albumView.getLayoutParams()).topMargin = statusBarHeight;
		// Starts lowered, so the album sits below the square preview area, which is as tall as the
		// screen is wide.
		albumView.setTranslationY(maxTranslationY);
		photoView.getLayoutParams().height = TenYearsUtil
				.getScreenWidth(RecordAlbumActivity.this);

		btnDrag.setOnTouchListener(new AlbumMotionListener());
		imageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);

		// Posted so it runs after layout, when getHeight gives the album's real height; the
		// adapter and its image query are set up only then.
		this.albumView.post(new Runnable() {

			@Override
			public void run() {
				RecordAlbumActivity.this.albumHeight = RecordAlbumActivity.this.albumView
						.getHeight();
				// False shrinks the panel by maxTranslationY to match its lowered start.
				resetAlbumHeight(false);

				gridView.setAdapter(adapter = new RecordAlbumAdapter(imageView,
						getDCIMDatas()));
				adapter.setOnCameraItemClickListen(RecordAlbumActivity.this);
				fillValues();
			}
		});

		int screenWidth = TenYearsUtil.getScreenWidth(this);
		// A 16:9 preview as tall as a portrait screen, e.g. 1080 wide gives 1920.
		int height = screenWidth * 16 / 9;
		photoView.getLayoutParams().height = screenWidth;
		cameraView.getLayoutParams().height = height;
		cameraView.init(false, height, screenWidth);

		takePhotoBtn.setTag(CAMERA_BTN_TAKE_PHOTO);
		takePhotoBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tag carries state across clicks: a first click shoots and shows the crop
				// button for retake mode, the next reopens the live preview and hides the taken
				// photo.
				if ((Integer) takePhotoBtn.getTag() == CAMERA_BTN_TAKE_PHOTO) {
					cameraView.takePhoto(RecordAlbumActivity.this);

					takePhotoBtn.setTag(CAMERA_BTN_AGAIN_PHOTO);
					btnCrop.setVisibility(View.VISIBLE);
					takePhotoBtn.setText(ResourceUtil.getString(
							RecordAlbumActivity.this,
							R.string.take_photo_again));
				} else {
					openCamera();

					cameraParent.setVisibility(View.VISIBLE);
					imageView.setVisibility(View.GONE);

					takePhotoBtn.setTag(CAMERA_BTN_TAKE_PHOTO);
					btnCrop.setVisibility(View.GONE);
					takePhotoBtn.setText(null);
				}
			}
		});
	}

	private void fillValues() {
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.no_translate, R.anim.out_topbottom);

		// Recycling waits a second so the image view can still draw the bitmap while the exit
		// transition plays.
		TenYearsUtil.postDelayedInHandler(new Runnable() {

			@Override
			public void run() {
				if (previewBitmap != null && !previewBitmap.isRecycled()) {
					previewBitmap.recycle();
				}
			}
		}, 1000);
	}

	public void close(View view) {
		if (step == Step.Album) {
			finish();
		} else {
			switchCameraView(false);
		}
	}

	public void onCropClick(View view) {
		Bitmap bitmap = ResourceUtil.createScreenCapture(this.imageView);
		String key = getClass().getName();
		Intent intent = new Intent();

		// The bitmap goes through the application's data store under the class name, and the
		// caller finds it through the "DataKey" extra rather than in the intent itself.
		ThingsApplication.getInstance().addData(key, bitmap);
		intent.putExtra("DataKey", key);
		setResult(RESULT_OK, intent);

		finish();
	}

	/**
	 * Drags the album panel vertically with the finger and, on release, snaps it fully up (0) or
	 * fully down (maxTranslationY) with a linear slide.
	 */
	private class AlbumMotionListener implements View.OnTouchListener {
		private Interpolator interpolator = new LinearInterpolator();
		private float startX, startY;
		private boolean fromTop;

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Records which end the drag started nearer to; the release thresholds depend on
				// it.
				fromTop = albumView.getTranslationY() < (maxTranslationY / 2);
				startX = event.getRawX();
				startY = event.getRawY();
				break;

			case MotionEvent.ACTION_MOVE:
				float deltaX = event.getRawX() - startX;
				float deltaY = event.getRawY() - startY;
				// The start point is reset on each move, so deltas are incremental.
				startX = event.getRawX();
				startY = event.getRawY();

				// Only mostly vertical moves drag, and the offset is clamped to
				// 0..maxTranslationY.
				if (Math.abs(deltaY) > Math.abs(deltaX)) {
					float translationY = albumView.getTranslationY();
					float tranY = Math.min(Math.max(0, translationY + deltaY),
							maxTranslationY);

					if (translationY != tranY) {
						albumView.setTranslationY(tranY);
						previewView.setTranslationY(tranY
								- RecordAlbumActivity.this.maxTranslationY);
						// Height shrinks by the offset so the panel's bottom edge stays put while
						// its top moves; the preview moves along, offset by -maxTranslationY, so
						// at 0 it is pushed fully up.
						albumView.getLayoutParams().height = (int) (RecordAlbumActivity.this.albumHeight - tranY);
						albumView.getParent().requestLayout();
					}
				}
				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				float maxLimit;

				// A quarter of the range in either direction commits the move: with
				// maxTranslationY 1152, a drag from the top snaps down past 288, a drag from the
				// bottom snaps up below 864.
				if (fromTop) {
					// Open or Close Albums
					maxLimit = maxTranslationY / 4;
				} else {
					maxLimit = maxTranslationY * 3 / 4;
				}

				float translationY = albumView.getTranslationY();
				float tranY;

				if (fromTop) {
					tranY = translationY > maxLimit ? maxTranslationY : 0;
				} else {
					tranY = translationY < maxLimit ? 0 : maxTranslationY;
				}

				// Duration scales with the remaining distance: going from 400 to 1152 over a 1152
				// range takes 752 / 1152 * 300 ≈ 195 ms.
				long duration = (long) ((Math.abs(translationY - tranY)
						/ maxTranslationY) * 300f);
				TranslateAnimation animation = new TranslateAnimation(0, 0,
						translationY - tranY, 0);
				animation.setDuration(duration);
				animation.setInterpolator(interpolator);

				// The final translation is set at once and the animation runs from the old
				// position as a delta to 0, so the view is drawn sliding into place.
				albumView.setTranslationY(tranY);
				albumView.startAnimation(animation);

				final float finalTranslationY = tranY;
				animation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// Height is restored only after the slide: full when open at 0, reduced
						// when lowered.
						resetAlbumHeight(finalTranslationY == 0);
					}
				});

				// The preview slides to -maxTranslationY when the album opens and back to 0 when
				// it is lowered, over the same duration.
				animation = new TranslateAnimation(0, 0, previewView
						.getTranslationY()
						- (tranY == 0 ? -maxTranslationY : 0), 0);
				animation.setDuration(duration);
				animation.setInterpolator(interpolator);

				previewView.setTranslationY((tranY == 0 ? -maxTranslationY : 0));
				previewView.startAnimation(animation);
				break;
			default:
				break;
			}

			// Consumes every event so the whole gesture stays with the handle.
			return true;
		}
	}

	private void resetAlbumHeight(boolean fullView) {
		albumView.getLayoutParams().height = fullView ? albumHeight
				: albumHeight - maxTranslationY;
		albumView.getParent().requestLayout();
	}

	/**
	 * 获取相册中所有图片的列表，首项为拍照入口
	 */
	private List<RecordAlbumAdapter.AlbumItem> getDCIMDatas() {
		// Camera entry first, then each image path, newest first by _ID, with the first image
		// pre-checked. On any error it is logged and the list built so far is returned, holding at
		// least the camera entry.
		List<RecordAlbumAdapter.AlbumItem> list = new ArrayList<RecordAlbumAdapter.AlbumItem>();

		RecordAlbumAdapter.AlbumItem cameraItem = new RecordAlbumAdapter.AlbumItem("camera");
		list.add(cameraItem);
		try {
			Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			String[] projection = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
					MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME };
			String selection = MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME
					+ " not like ?";
			// Drops images whose bucket name contains "drawable".
			String[] selectionArgs = { "%drawable%" };
			String sortOrder = MediaStore.Images.Media._ID + " desc";
			CursorLoader cursorLoader = new CursorLoader(this, uri, projection,
					selection, selectionArgs, sortOrder);

			// Called directly, this runs the query synchronously on the calling thread.
			Cursor c = cursorLoader.loadInBackground();
			if (c.getCount() > 0) {
				RecordAlbumAdapter.AlbumItem firstItem = null;
				int index = 0;
				while (c.moveToNext()) {
					int dataIndex = c.getColumnIndex(MediaStore.Images.Media.DATA);
					String path = c.getString(dataIndex);

					RecordAlbumAdapter.AlbumItem item = new RecordAlbumAdapter.AlbumItem(path);
					list.add(item);
					index++;

					// index equals 1 only on the first image row.
					if (1 == index) {
						if (firstItem == null) {
							firstItem = item;
						}
					}
				}
				// 缺省选中第一个
				if (firstItem != null) {
					firstItem.setChecked(true);
				}
			}
			c.close();
		} catch (Throwable e) {
			Log.e("AlbumActivity.getDCIMThumbnailsList", e.getMessage(), e);
		}

		return list;
	}

	@Override
	public void onCameraItemClick() {
		switchCameraView(true);
	}

	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		// Example for a 1080 wide screen and a 3000×4000 shot: scale 1080 / 3000 = 0.36 gives
		// 1080×1440, then it is rotated by the camera orientation, then the top-left 1080×1080
		// square is kept.
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);

		if (bitmap != null) {
			int expectedLength = TenYearsUtil.getScreenWidth(this);
			int bitmapWidth = bitmap.getWidth();
			int bitmapHeight = bitmap.getHeight();
			int width = Math.min(bitmapWidth, bitmapHeight);
			float scale = expectedLength / (float) width;

			// Only scales down; a shot whose shorter side is already at most the screen width
			// keeps its size.
			if (scale < 1) {
				Matrix m = new Matrix();
				m.setScale(scale, scale);
				Bitmap resizeBitmap = Bitmap.createBitmap(bitmap, 0, 0,
						bitmapWidth, bitmapHeight, m, true);
				bitmap.recycle();
				bitmap = resizeBitmap;
				bitmapWidth = bitmap.getWidth();
				bitmapHeight = bitmap.getHeight();
				width = Math.min(bitmapWidth, bitmapHeight);
			}

			Matrix matrix = new Matrix();
			matrix.setRotate(cameraView.getOrientation(), bitmapWidth / 2f,
					bitmapHeight / 2f);
			Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth,
					bitmapHeight, matrix, true);
			// createBitmap may hand back the source itself when nothing changes
			if (rotatedBitmap != bitmap) {
				bitmap.recycle();
			}

			// The square uses the shorter side, which rotation keeps as the shorter side.
			bitmap = Bitmap.createBitmap(rotatedBitmap, 0, 0, width, width);
			if (bitmap != rotatedBitmap) {
				rotatedBitmap.recycle();
			}
			changeBitmap(bitmap, false);

			cameraParent.setVisibility(View.GONE);
			imageView.setVisibility(View.VISIBLE);

			// The preview is hidden from here, so the camera stays released until a retake or a
			// new Camera step reopens it.
			cameraView.onPause();
		}
	}

	/**
	 * Switches between the live camera (true) and the album grid with the preview image (false),
	 * keeping step in sync.
	 */
	private void switchCameraView(boolean showCameraView) {
		if (showCameraView) {
			step = Step.Camera;

			imageView.setVisibility(View.GONE);

			cameraParent.setVisibility(View.VISIBLE);
			cameraBtnGroupLayout.setVisibility(View.VISIBLE);
			openCamera();
			cameraView.startAnimation(fadeIn);
			gridView.setVisibility(View.GONE);
			btnCrop.setVisibility(View.GONE);
			// A photo taken on an earlier visit left the shutter as "again"; the live camera shoots.
			takePhotoBtn.setTag(CAMERA_BTN_TAKE_PHOTO);
			takePhotoBtn.setText(null);
		} else {
			step = Step.Album;
			// The camera is released before the album shows.
			cameraView.onPause();

			imageView.setVisibility(View.VISIBLE);
			imageView.startAnimation(fadeIn);

			cameraParent.setVisibility(View.GONE);
			cameraBtnGroupLayout.setVisibility(View.GONE);
			gridView.setVisibility(View.VISIBLE);
			btnCrop.setVisibility(View.VISIBLE);
			adapter.showSelectItem();
		}
	}

	private void openCamera() {
		cameraView.onResume();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Not behind a photo just taken: the preview stays hidden until the user taps to retake.
		if (step == Step.Camera && cameraParent.getVisibility() == View.VISIBLE) {
			openCamera();
		}
	}

	@Override
	protected void onPause() {
		// The camera is held only in the Camera step. onResume reopens it in that step while its
		// preview shows.
		if (step == Step.Camera) {
			cameraView.onPause();
		}
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		if (step == Step.Album) {
			super.onBackPressed();
		} else {
			close(null);
		}
	}

	private void changeBitmap(Bitmap bitmap, boolean fade) {
		changeBitmap(bitmap, null, fade);
	}

	/**
	 * Takes the new bitmap as previewBitmap and recycles the previous one only after the view
	 * holds the new drawable; with a null bitmap the image is loaded from url and previewBitmap
	 * becomes null.
	 */
	private void changeBitmap(Bitmap bitmap, String url, boolean fade) {
		Bitmap oldPreviewBitmap = previewBitmap;
		previewBitmap = bitmap;

		if (bitmap == null) {
			// 原始图片
			ResourceUtil.loadImage(imageView, url, 0, 0, true);
		} else if (fade) {
			imageView.setImageDrawable(new FadeBitmapDrawable(this,
					previewBitmap));
		} else {
			imageView.setImageDrawable(new BitmapDrawable(getResources(),
					bitmap));
		}

		if (oldPreviewBitmap != null && !oldPreviewBitmap.isRecycled()) {
			oldPreviewBitmap.recycle();
		}
	}
}

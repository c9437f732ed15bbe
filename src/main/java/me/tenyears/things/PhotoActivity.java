/*
 * Shows a square photo panel for one Thing, with the user's school, days and project count, and
 * lets the user fill it with a photo from the camera or from AlbumActivity and share a capture of
 * it. A Step field drives the screen: onBottomButtonClick, close and onBackPressed branch on it,
 * the switchTo methods change it and call switchButtons to match the controls, and
 * onResume/onPause run the camera preview only while it is Camera. lastStep records where the
 * current photo came from, so removing it returns to that source. Every shown bitmap passes
 * through changeBitmap, which keeps it in previewBitmap and recycles the one it replaces.
 */
package me.tenyears.things;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.MessageFormat;

import me.tenyears.things.activity.BaseThingsActivity;
import me.tenyears.things.activity.AlbumActivity;
import me.tenyears.things.beans.Thing;
import me.tenyears.things.beans.User;
import me.tenyears.things.dialogs.MenuDialog;
import me.tenyears.things.dialogs.ShareMenuDialog;
import me.tenyears.things.utils.CameraControler;
import me.tenyears.things.utils.FadeBitmapDrawable;
import me.tenyears.things.utils.ResourceUtil;
import me.tenyears.things.utils.StorageUtil;
import me.tenyears.things.utils.TenYearsUtil;
import me.tenyears.things.views.CameraTextureView;

/**
 * The captured picture arrives in onPictureTaken after cameraView.takePhoto(this), and share
 * outcomes arrive through onShareStarted and onShareFinished.
 */
public class PhotoActivity extends BaseThingsActivity implements Camera.PictureCallback, ShareMenuDialog.OnSharedListener {

	/*
	 * The step details:
	 * 
	 * 1. Start; bottom button: Add photo
	 * 2. from 1, click "Add photo", with camera: bottom button: take photo
	 * 3. from 2, click "Take photo": bottom button: delete photo
	 * 4. from 1, choose "Album": Album Step; after a photo is returned: bottom
	 * button: delete photo
	 * 5. Click the "Share" button, goto "Share"
	 */
	private enum Step {
		/** No photo, show the default background bitmap */
		NoPhoto,
		/** Take photo with camera */
		Camera,
		/** AlbumActivity */
		Album,
		/** Show the single photo, from camera or album */
		PhotoAdded;
	}

	/**
	 * Read from the "Thing" extra set by startActivity; it supplies the displayed name and the
	 * project id handed to the share dialog.
	 */
	private Thing thing;
	private Step step;
	/**
	 * Set to Camera by switchToCamera and to Album by switchToAlbum; switchToHome never resets it,
	 * so it keeps naming the last source after a return to NoPhoto.
	 */
	private Step lastStep;
	private View contentView;
	private View guideView;
	private CameraTextureView cameraView;
	private ImageView cameraImageView;
	private Animation fadeIn;
	private ImageButton btnFlip;
	private ImageButton btnFlash;
	private Button btnShare;
	private View photoView;
	private TextView txtThingCount;
	private TextView txtThingName;
	private ImageView imageView;
	/**
	 * Desired flash state; it survives pause and resume and is re-read from cameraView after each
	 * change, so the icon follows the camera's reported state.
	 */
	private boolean flashOn;
	private Button btnBottom;

	/**
	 * The "Thing" key must match the one read in onCreate, and finish plays the reverse of this
	 * entering transition.
	 */
	public static void startActivity(Activity currentActivity, Thing thing) {
		Intent intent = new Intent(currentActivity, PhotoActivity.class);
		intent.putExtra("Thing", thing);
		currentActivity.startActivity(intent);
		currentActivity.overridePendingTransition(R.anim.in_leftright,
				R.anim.out_leftright);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo);

		step = Step.NoPhoto;
		thing = (Thing) getIntent().getSerializableExtra("Thing");

		btnShare = (Button) findViewById(R.id.btnShare);
		btnBottom = (Button) findViewById(R.id.btnBottom);
		btnFlip = (ImageButton) findViewById(R.id.btnFlip);
		btnFlash = (ImageButton) findViewById(R.id.btnFlash);

		photoView = findViewById(R.id.photoView);
		imageView = (ImageView) findViewById(R.id.imageView);
		cameraView = (CameraTextureView) findViewById(R.id.cameraView);
		cameraImageView = (ImageView) findViewById(R.id.cameraImageView);

		txtThingCount = (TextView) findViewById(R.id.txtThingCount);
		txtThingName = (TextView) findViewById(R.id.txtThingName);

		// Set the controls' size
		contentView = TenYearsUtil.getContentView(this);
		fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
		int width = TenYearsUtil.getScreenWidth(this);
		// Gives a 16:9 portrait preview for the screen width: a width of 1080 gives 1080 * 16 / 9
		// = 1920, and integer division drops any fraction.
		int height = width * 16 / 9;
		// The photo panel is square, with each side equal to the screen width.
		photoView.getLayoutParams().height = width;
		cameraView.getLayoutParams().height = height;
		cameraImageView.getLayoutParams().height = height;
		cameraView.init(false, height, width);
		fadeIn.setDuration(200);

		// Posting the task delays it until after the first layout pass, when btnBottom has a real
		// window position for showGuideIfNeed to read.
		contentView.post(new Runnable() {
			@Override
			public void run() {
				// Fill text values
				fillValues();
				showGuideIfNeed();
			}
		});
	}

	/**
	 * Fill the TextView texts
	 */
	private void fillValues() {
		User user = ThingsApplication.getInstance().getCurrentUser();
		String nameText = ResourceUtil.getString(this,
				R.string.thing_name_quote_format);
		String countText = ResourceUtil.getString(this,
				R.string.school_days_thing_count_format);

		// Arguments 0, 1 and 2 of the format are the school name, the days in school and the
		// number of projects; the result is parsed as HTML, so the format may contain markup.
		String countFormatted = MessageFormat.format(countText,
				user.getSchoolname(), user.getDaysInSchool(), user
						.getProjectSet().size());
		txtThingCount.setText(Html.fromHtml(countFormatted));
		txtThingName.setText(MessageFormat.format(nameText,
				thing.getProjectname()));

		// Until a photo is chosen, the panel shows the user's background image.
		ResourceUtil.loadImage(imageView, user.getBgimg(), 0, 0, true);
	}

	/**
	 * Show the guide view, when first open the activity
	 */
	private void showGuideIfNeed() {
		String keyNow = getClass().getName() + "_Guide";
		SharedPreferences preferences = getSharedPreferences("ThingPerference",
				Context.MODE_PRIVATE);
		// A missing key reads as true, so the guide appears on the first visit and the false
		// written next hides it on later visits; apply saves asynchronously.
		boolean firstOpen = preferences.getBoolean(keyNow, true);

		if (firstOpen) {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean(keyNow, false);
			editor.apply();

			// Place the guide image 136dp above the bottom button
			View imgGuide = findViewById(R.id.imgGuide);
			int[] location = new int[2];
			btnBottom.getLocationInWindow(location);
			// Takes the button's window y and subtracts 136dp in pixels: a button top at 1700 px
			// on a 3x screen gives 1700 - 408 = 1292.
			int translationY = location[1]
					- TenYearsUtil.dp2pxInt(this, 100 + 36);
			imgGuide.setTranslationY(translationY);

			// Move the "Know" button by the same offset
			findViewById(R.id.btnIKnown).setTranslationY(translationY);

			guideView = findViewById(R.id.guideView);
			guideView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Click to hide the guide
	 */
	public void onGuideClick(View view) {
		guideView.setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only the camera step has a preview to reopen after the activity returns to the
		// foreground.
		if (step == Step.Camera) {
			openCamera();
		}
	}

	@Override
	protected void onPause() {
		if (step == Step.Camera) {
			cameraView.onPause();
		}
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		// From any other step, Back returns the screen to NoPhoto instead of leaving it.
		if (step == Step.NoPhoto) {
			super.onBackPressed();
		} else {
			// Goto the step "No Photo"
			close(null);
		}
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.in_rightleft, R.anim.out_rightleft);

		// Recycling is deferred so the bitmap is not freed while the closing transition set above
		// may still draw it.
		TenYearsUtil.postDelayedInHandler(new Runnable() {
			@Override
			public void run() {
				if (previewBitmap != null && !previewBitmap.isRecycled()) {
					previewBitmap.recycle();
				}
			}
		}, 1000);
	}

	private void openCamera() {
		cameraView.onResume();
		cameraView.switchFlash(flashOn);
	}

	/**
	 * Turn on/off the camera flash and refresh the flash button icon
	 * 
	 * @param fromStep
	 *            true: only refresh the flash button icon
	 */
	private void switchFlash(boolean fromStep) {
		// When called from a step change, only the icon is refreshed; otherwise the requested
		// state is flipped and sent to the camera.
		if (!fromStep) {
			flashOn = !flashOn;
			cameraView.switchFlash(flashOn);
		}
		// Change the flash icon
		flashOn = cameraView.isFlashOn();
		btnFlash.setImageResource(flashOn ? R.drawable.flash_button_on_bg
				: R.drawable.flash_button_off_bg);
	}

	private void switchButtons() {
		// NoPhoto and PhotoAdded share one layout with the camera controls hidden and Share shown;
		// the bottom button switches between the add and delete looks.
		if (step == Step.NoPhoto || step == Step.PhotoAdded) {
			btnFlip.setVisibility(View.GONE);
			btnFlash.setVisibility(View.GONE);
			btnShare.setVisibility(View.VISIBLE);

			int background = step == Step.NoPhoto ? R.drawable.add_photo_button_bg
					: R.drawable.delete_photo_button_bg;
			int content = step == Step.NoPhoto ? R.string.add_photo
					: R.string.delete_photo;
			btnBottom.setBackgroundResource(background);
			btnBottom.setText(content);
		} else if (step == Step.Camera) {
			// The flip button is only shown when a front camera exists; only the branch above
			// hides it again.
			if (CameraControler.getInstance().hasFrontCamera()) {
				btnFlip.setVisibility(View.VISIBLE);
			}
			btnFlash.setVisibility(View.VISIBLE);
			btnShare.setVisibility(View.GONE);
			switchFlash(true);

			btnBottom.setBackgroundResource(R.drawable.take_photo_button_bg);
			btnBottom.setText(null);
		}
	}

	/**
	 * Return to the step of {@link Step#NoPhoto}
	 */
	private void switchToHome() {
		// A null bitmap makes changeBitmap load the URL and recycle the current photo.
		changeBitmap(null, ThingsApplication.getInstance().getCurrentUser()
				.getBgimg(), true);
		imageView.setVisibility(View.VISIBLE);
		imageView.startAnimation(fadeIn);

		// Stopping the preview here also covers a return from PhotoAdded, when the camera view is
		// already hidden.
		cameraView.onPause();
		cameraView.setVisibility(View.GONE);

		step = Step.NoPhoto;
		switchButtons();
	}

	private void switchToCamera() {
		step = Step.Camera;
		cameraView.setVisibility(View.VISIBLE);
		imageView.setVisibility(View.GONE);
		openCamera();
		cameraView.startAnimation(fadeIn);
		switchButtons();
		lastStep = step;
	}

	private void switchToAlbum() {
		AlbumActivity.startActivity(this, thing);
		lastStep = Step.Album;
	}

	private void removePhoto() {
		// The user goes back to the photo's source, either the camera or the album.
		if (lastStep == Step.Camera) {
			switchToCamera();
		} else if (lastStep == Step.Album) {
			switchToAlbum();

			// Use two animations
			TenYearsUtil.postDelayedInHandler(new Runnable() {
				@Override
				public void run() {
					switchToHome();
				}
			}, 300);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 2 with RESULT_OK is handled; a cancelled album leaves the current step
		// unchanged.
		if (resultCode == Activity.RESULT_OK && requestCode == 2) {
			// The photo data returned from AlbumActivity
			String tag = data.getStringExtra("DataKey");
			// The cropped bitmap is not carried in the Intent but passed through the application
			// object, under the key held in the "DataKey" extra.
			Bitmap cropBitmap = (Bitmap) ThingsApplication.getInstance()
					.removeData(tag);
			changeBitmap(cropBitmap, true);
			step = Step.PhotoAdded;
			switchButtons();
		}
	}

	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		// Create a bitmap object from bytes
		Bitmap cameraBitmap = BitmapFactory
				.decodeByteArray(data, 0, data.length);

		// decodeByteArray returns null for bytes it cannot decode, and then the displayed image is
		// left unchanged.
		if (cameraBitmap != null) {
			// The shorter side is scaled down to the screen width
			int viewWidth = TenYearsUtil.getScreenWidth(this);
			int cameraWidth = cameraBitmap.getWidth();
			int cameraHeight = cameraBitmap.getHeight();
			int cropWidth = Math.min(cameraWidth, cameraHeight);

			// The factor brings the shorter side down to the screen width. For a 3264x2448 picture
			// on a 1080-wide screen it is 1080 / 2448 ≈ 0.44, so the picture scales to about
			// 1440x1080 and cropWidth becomes 1080.
			float scale = (float) viewWidth / cropWidth;
			Bitmap scaleBitmap;

			// If too larger, scale first
			if (scale < 1) {
				Matrix matrix = new Matrix();
				matrix.setScale(scale, scale);
				scaleBitmap = Bitmap.createBitmap(cameraBitmap, 0, 0,
						cameraWidth, cameraHeight, matrix, true);
				cameraBitmap.recycle();
				cameraWidth = scaleBitmap.getWidth();
				cameraHeight = scaleBitmap.getHeight();
				// Recomputed from the scaled copy, because filtered scaling rounds its dimensions.
				cropWidth = Math.min(cameraWidth, cameraHeight);
			} else {
				scaleBitmap = cameraBitmap;
			}

			// Rotate if needed
			int orientation = cameraView.getOrientation();
			// Pass true to create a rotated copy using bilinear filtering
			// Important: set the rotation center
			Matrix rMatrix = new Matrix();
			rMatrix.setRotate(orientation, cameraWidth / 2f, cameraHeight / 2f);
			Bitmap rBitmap = Bitmap.createBitmap(scaleBitmap, 0, 0,
					cameraWidth, cameraHeight, rMatrix, true);
			// With no scaling and no rotation, createBitmap may return scaleBitmap itself.
			if (rBitmap != scaleBitmap) {
				scaleBitmap.recycle();
			}

			// The rotated picture is shown for a moment so the panel can be captured as laid out
			// on screen.
			cameraImageView.setImageBitmap(rBitmap);
			cameraImageView.setVisibility(View.VISIBLE);
			cameraView.setVisibility(View.GONE);

			// Capture the shown photo and crop a square from its top-left
			Bitmap captureBitmap = ResourceUtil.createScreenCapture(cameraImageView);
			Bitmap cropBitmap = Bitmap.createBitmap(captureBitmap, 0, 0,
					cropWidth, cropWidth);
			// The view is detached from rBitmap before that bitmap is recycled, so it never draws
			// freed memory.
			cameraImageView.setImageDrawable(null);
			rBitmap.recycle();
			captureBitmap.recycle();

			// previewBitmap now owns cropBitmap and recycles it when it is replaced or at finish;
			// it is still written to the photo directory below.
			changeBitmap(cropBitmap, false);
			imageView.setVisibility(View.VISIBLE);
			cameraImageView.setVisibility(View.INVISIBLE);

			// Save the bitmap
			StorageUtil.writeBitmapToPhotoDir(this, cropBitmap);
		}

		step = Step.PhotoAdded;
		switchButtons();
	}

	/**
	 * Holds the camera or album bitmap shown in imageView, and is null while the URL image is
	 * shown.
	 */
	private Bitmap previewBitmap;

	/**
	 * Change the photo bitmap
	 * 
	 * @param newBitmap
	 * @param fade
	 *            true: show the new bitmap with fade-in effect
	 */
	private void changeBitmap(Bitmap newBitmap, boolean fade) {
		changeBitmap(newBitmap, null, fade);
	}

	/**
	 * previewBitmap is swapped first, then the view is updated, and the old bitmap is recycled
	 * last, when the view no longer references it.
	 */
	private void changeBitmap(Bitmap newBitmap, String url,
			boolean fade) {
		Bitmap oldbitmap = previewBitmap;
		previewBitmap = newBitmap;

		if (newBitmap == null) {
			ResourceUtil.loadImage(imageView, url, 0, 0, true);
		} else if (fade) {
			imageView.setImageDrawable(new FadeBitmapDrawable(this, previewBitmap));
		} else {
			BitmapDrawable drawable = new BitmapDrawable(getResources(),
					newBitmap);
			imageView.setImageDrawable(drawable);
		}

		// Skips a bitmap that has already been recycled, for example by the delayed task in
		// finish.
		if (oldbitmap != null && !oldbitmap.isRecycled()) {
			oldbitmap.recycle();
		}
	}

	/**
	 * Built on first use with the photo chooser layout and reused on later taps.
	 */
	private MenuDialog shareMenu;

	@Override
	public void onShareStarted() {

	}

	@Override
	public void onShareFinished(boolean success) {
		// A successful share closes the screen, and a failed one leaves it open.
		if (success) {
			finish();
		}
	}

	public void onShareClick(View view) {
		// Shares an image of the whole square panel, texts included, not just the photo.
		Bitmap bitmap = ResourceUtil.createScreenCapture(photoView);
		new ShareMenuDialog(this, true, thing.getProjectid(), bitmap, this).show();
	}

	public void onFlipClick(View view) {
		cameraView.switchCamera();
	}

	public void onFlashClick(View view) {
		switchFlash(false);
	}

	public void onBottomButtonClick(View view) {
		if (step == Step.NoPhoto) {
			if (shareMenu == null) {
				shareMenu = new MenuDialog(this,
						R.layout.photo_chooser_menu, false, new MenuCallback());
			}
			shareMenu.show();
		} else if (step == Step.Camera) {
			cameraView.takePhoto(this);
		} else if (step == Step.PhotoAdded) {
			removePhoto();
		}
	}

	private class MenuCallback implements MenuDialog.DialogCallback, View.OnClickListener {

		@Override
		public void initChildren(DialogFragment dialog, Dialog dialogObj) {
			// Every direct child of the dialog content gets this listener, and onClick tells them
			// apart by id.
			ViewGroup content = (ViewGroup) dialogObj
					.findViewById(R.id.dialogContent);
			int count = content.getChildCount();
			for (int i = 0; i < count; i++) {
				content.getChildAt(i).setOnClickListener(this);
			}
		}

		@Override
		public void afterCreated(DialogFragment dialog, Dialog dialogObj) {

		}

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.btnTakePhoto:
				switchToCamera();
				break;
			case R.id.btnAlbum:
				switchToAlbum();
				break;
			default:
				break;
			}
			// The menu is dismissed after any child tap, including taps that match neither id.
			shareMenu.dismiss();
		}

	}

	public void close(View view) {
		// Back reaches here only outside NoPhoto; in those steps it returns to the start screen
		// instead of leaving.
		if (step == Step.NoPhoto) {
			finish();
		} else {
			// For Camera and PhotoAdded step
			switchToHome();
		}
	}

}

/*
 * Lets the user put a photo next to a thing's name and share a capture of that area. A step value
 * drives the screen: NoPhoto shows the user's background image, Camera shows a live preview, and
 * PhotoAdded shows the taken or album-merged photo. The bottom button, back and the lifecycle
 * callbacks all branch on step, and switchButtons redraws the controls from it. lastStep records
 * where the current photo came from, so deleting it returns to the camera or the album.
 * previewBitmap is the bitmap on screen: changeBitmap recycles the previous one on each swap, and
 * finish recycles the last one after a delay.
 */
package me.tenyears.things.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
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

import me.tenyears.things.R;
import me.tenyears.things.ThingsApplication;
import me.tenyears.things.beans.Thing;
import me.tenyears.things.beans.User;
import me.tenyears.things.dialogs.MenuDialog;
import me.tenyears.things.dialogs.ShareMenuDialog;
import me.tenyears.things.utils.CameraControler;
import me.tenyears.things.utils.FadeBitmapDrawable;
import me.tenyears.things.utils.ResourceUtil;
import me.tenyears.things.utils.StorageUtil;
import me.tenyears.things.utils.TenYearsUtil;
import me.tenyears.things.utils.ToastUtil;
import me.tenyears.things.views.CameraTextureView;

public class PhotoActivity extends BaseThingsActivity implements Camera.PictureCallback, ShareMenuDialog.OnSharedListener {
    /**
     * step is only ever set to NoPhoto, Camera or PhotoAdded; Album appears only in lastStep, to
     * mark a photo that came from the album.
     */
    private enum Step {
        NoPhoto,
        Camera,
        Album,
        PhotoAdded
    }

    /**
     * step is the screen's current state; lastStep is set on entering the camera or album and read
     * by removePhoto.
     */
    private Step step, lastStep;
    private Thing thing;

    private Button btnShare, btnBottom;
    private ImageButton btnFlip, btnFlash;
    private View contentView, photoView, cameraParent;
    private CameraTextureView cameraView;
    private ImageView imageView;

    /**
     * The bitmap shown in imageView and recycled by this activity; it is null while the image
     * comes from a URL.
     */
    private Bitmap previewBitmap;

    /**
     * Flash state shown on btnFlash; after each change it is read back from the camera view, so it
     * follows what the camera accepted.
     */
    private boolean flashOn;

    private Animation fadeIn;
    private MenuDialog shareMenu;
    private TextView txtThingCount, txtThingName;
    private View guideView;

    public static void startActivity(Activity currentActivity, Thing thing) {
        Intent data = new Intent(currentActivity, PhotoActivity.class);
        data.putExtra("Thing", thing);
        currentActivity.startActivity(data);
        currentActivity.overridePendingTransition(R.anim.in_leftright, R.anim.out_leftright);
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
        txtThingCount = (TextView) findViewById(R.id.txtThingCount);
        txtThingName = (TextView) findViewById(R.id.txtThingName);
        cameraParent = findViewById(R.id.cameraParent);
        contentView = TenYearsUtil.getContentView(this);

        fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);

        int width = TenYearsUtil.getScreenWidth(this);
        // A 16:9 preview height from the screen width: 1080 wide gives 1920.
        int height = width * 16 / 9;

        // The photo area is square, as tall as the screen is wide.
        photoView.getLayoutParams().height = width;
        cameraView.getLayoutParams().height = height;

        cameraView.init(false, height, width);
        fadeIn.setDuration(200);

        // Posted so that both run after layout. showGuideIfNeed reads btnBottom's position in the
        // window, which is only set once views are laid out.
        contentView.post(new Runnable() {
            @Override
            public void run() {
                fillValues();
                showGuideIfNeed();
            }
        });
    }

    private void fillValues() {
        User user = ThingsApplication.getInstance().getCurrentUser();
        String thingNameFormat = ResourceUtil.getString(this, R.string.thing_name_quote_format);
        String thingCountFormat = ResourceUtil.getString(this, R.string.school_days_thing_count_format);
        // The format gets the school name, days in school and project count as arguments 0, 1 and
        // 2, and the result is parsed as HTML.
        String thingCount = MessageFormat.format(thingCountFormat, user.getSchoolname(), user.getDaysInSchool(), user.getProjectSet().size());

        txtThingCount.setText(Html.fromHtml(thingCount));
        txtThingName.setText(MessageFormat.format(thingNameFormat, thing.getProjectname()));

        ResourceUtil.loadImage(imageView, user.getBgimg(), 0, 0, true);
    }

    private void showGuideIfNeed() {
        // The flag is written false before the guide appears, so the guide shows only the first
        // time this screen opens.
        String key = getClass().getName() + "_Guide";
        SharedPreferences shared = getSharedPreferences("ThingPerference", Activity.MODE_PRIVATE);
        boolean showGuid = shared.getBoolean(key, true);
        if (showGuid) {
            SharedPreferences.Editor editor = shared.edit();
            editor.putBoolean(key, false);
            editor.apply();

            View imgGuide = findViewById(R.id.imgGuide);

            int[] location = new int[2];
            btnBottom.getLocationInWindow(location);
            // Places the guide 136 dp above the bottom button's top; with the button at y 1600 and
            // a density of 3, the guide sits at 1600 - 408 = 1192.
            int imgTop = location[1] - TenYearsUtil.dp2pxInt(this, 136);
            imgGuide.setTranslationY(imgTop);
            findViewById(R.id.btnIKnown).setTranslationY(imgTop);

            guideView = findViewById(R.id.guideView);
            guideView.setVisibility(View.VISIBLE);
        }
    }

    public void onGuideClick(View view) {
        guideView.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPause released the preview, so it is reopened only while still in the Camera step.
        if (step == Step.Camera) {
            openCamera();
        }
    }

    @Override
    protected void onPause() {
        // The preview is paused before super.onPause.
        if (step == Step.Camera) {
            cameraView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // From any other step, back returns to NoPhoto through close instead of leaving the
        // screen.
        if (step == Step.NoPhoto) {
            super.onBackPressed();
        } else {
            close(null);
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.in_rightleft, R.anim.out_rightleft);

        // Recycling waits 1000 ms so the bitmap can still be drawn during the exit transition;
        // drawing a recycled bitmap throws.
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
        // Reapplies the remembered flash state after the camera reopens.
        cameraView.switchFlash(flashOn);
    }

    /**
     * With onlyDisplay true, it only syncs the icon with the camera. Otherwise it asks the camera
     * to toggle and flips flashOn if the camera accepts. Either way flashOn is then overwritten by
     * isFlashOn, so the camera's answer decides the icon.
     */
    private void switchFlash(boolean onlyDisplay) {
        if (!onlyDisplay && cameraView.switchFlash(!flashOn)) {
            flashOn = !flashOn;
        }

        flashOn = cameraView.isFlashOn();
        btnFlash.setImageResource(flashOn ? R.drawable.flash_button_on_bg : R.drawable.flash_button_off_bg);
    }

    private void switchButtons() {
        if (step == Step.NoPhoto || step == Step.PhotoAdded) {
            btnFlip.setVisibility(View.GONE);
            btnFlash.setVisibility(View.GONE);
            btnShare.setVisibility(View.VISIBLE);
            // The bottom button adds a photo in NoPhoto and deletes it in PhotoAdded.
            btnBottom.setBackgroundResource(step == Step.NoPhoto ? R.drawable.add_photo_button_bg : R.drawable.delete_photo_button_bg);
            btnBottom.setText(step == Step.NoPhoto ? R.string.add_photo : R.string.delete_photo);
        } else if (step == Step.Camera) {
            // In the other branch flip is hidden, so it stays hidden here on devices without a
            // front camera.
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

    private void switchToHome() {
        // A null bitmap makes changeBitmap load the user's background URL and recycle the current
        // photo.
        changeBitmap(null, ThingsApplication.getInstance().getCurrentUser().getBgimg(), true);
        imageView.setVisibility(View.VISIBLE);
        imageView.startAnimation(fadeIn);

        // The preview is released when leaving the camera.
        cameraView.onPause();
        cameraParent.setVisibility(View.GONE);
        step = Step.NoPhoto;
        switchButtons();
    }

    private void switchToCamera() {
        step = Step.Camera;
        cameraParent.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.GONE);
        openCamera();

        cameraView.startAnimation(fadeIn);
        switchButtons();

        // Set after step, so lastStep is Camera and a later delete comes back to the preview.
        lastStep = step;
    }

    private void switchToAlbum() {
        // step is left as it is; only lastStep records that the album was used.
        AlbumActivity.startActivity(this, thing);
        lastStep = Step.Album;
    }

    /**
     * Deleting goes back to the photo's source. For the album, the album is reopened and, 300 ms
     * later, this screen is reset to NoPhoto behind it, so leaving the album without a pick shows
     * the background.
     */
    private void removePhoto() {
        if (lastStep == Step.Camera) {
            switchToCamera();
        } else if (lastStep == Step.Album) {
            switchToAlbum();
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
        // Only an OK result with request code 2 is handled. The merged bitmap is not in the
        // intent; it is taken out of the application's store under the key the intent carries.
        if (resultCode == Activity.RESULT_OK && requestCode == 2) {
            String key = data.getStringExtra("DataKey");
            Bitmap mergedBitmap = (Bitmap) ThingsApplication.getInstance().removeData(key);

            if (mergedBitmap != null) {
                // Album results fade in, unlike camera shots.
                changeBitmap(mergedBitmap, true);
                step = Step.PhotoAdded;
                switchButtons();
            } else {
                ToastUtil.showTopToast(this, R.string.mix_photo_error);
            }
        }
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        // Decoding can fail and return null. In that case nothing is shown, but the step still
        // moves to PhotoAdded and the camera is let go either way.
        Bitmap src = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (src != null) {
            // Scales only when shrinking, so the shorter side matches the screen width. A
            // 3000x4000 shot on a 1080-wide screen gets scale 0.36, becomes 1080x1440, and size
            // becomes 1080.
            int width = TenYearsUtil.getScreenWidth(this);
            int rw = src.getWidth();
            int rh = src.getHeight();
            int size = Math.min(rw, rh);
            float scale = (float) width / size;

            if (scale < 1) {
                Matrix matrix = new Matrix();
                matrix.setScale(scale, scale);
                Bitmap scaled = Bitmap.createBitmap(src, 0, 0, rw, rh, matrix, true);
                src.recycle();
                src = scaled;

                rw = src.getWidth();
                rh = src.getHeight();
                size = Math.min(rw, rh);
            }

            Matrix matrix = new Matrix();
            // Rotates about the centre by the orientation the camera view reports.
            matrix.setRotate(cameraView.getOrientation(), rw / 2f, rh / 2f);
            Bitmap rotated = Bitmap.createBitmap(src, 0, 0, rw, rh, matrix, true);
            // createBitmap may hand back the source itself when nothing changes, e.g. at 0 degrees
            if (rotated != src) {
                src.recycle();
            }
            src = rotated;

            // Crops the top-left square. size is the shorter side, found before rotation; turning
            // by 90 degrees swaps width and height but keeps the shorter side, so the square
            // always fits.
            Bitmap cropped = Bitmap.createBitmap(src, 0, 0, size, size);
            if (cropped != src) {
                src.recycle();
            }
            src = cropped;
            changeBitmap(src, false);
            cameraParent.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);

            // The square photo is also saved to the photo directory.
            StorageUtil.writeBitmapToPhotoDir(this, src);
        }
        cameraView.onPause();
        step = Step.PhotoAdded;
        switchButtons();
    }

    private void changeBitmap(Bitmap bitmap, boolean animation) {
        changeBitmap(bitmap, null, animation);
    }

    /**
     * Recycles the old bitmap only after imageView has its new drawable, so the view is not left
     * holding a recycled bitmap. A null bitmap means the image is loaded from url.
     */
    private void changeBitmap(Bitmap bitmap, String url, boolean animation) {
        Bitmap lastBitmap = previewBitmap;
        previewBitmap = bitmap;

        if (bitmap == null) {
            ResourceUtil.loadImage(imageView, url, 0, 0, true);
        } else if (animation) {
            imageView.setImageDrawable(new FadeBitmapDrawable(this, previewBitmap));
        } else {
            imageView.setImageDrawable(new BitmapDrawable(getResources(), bitmap));
        }

        if (lastBitmap != null && !lastBitmap.isRecycled()) {
            lastBitmap.recycle();
        }
    }

    @Override
    public void onShareStarted() {

    }

    @Override
    public void onShareFinished(boolean success) {
        // A successful share closes the screen; a failed one keeps it open.
        if (success) {
            finish();
        }
    }

    public void onShareClick(View view) {
        // Captures the square photo area with its text, not the whole screen, and shares that
        // capture with the thing's project id.
        Bitmap bitmap = ResourceUtil.createScreenCapture(photoView);

        if (bitmap != null) {
            new ShareMenuDialog(this, true, thing.getProjectid(), bitmap, this).show();
        } else {
            ToastUtil.showTopToast(this, R.string.mix_photo_error);
        }
    }

    public void onFlipClick(View view) {
        cameraView.switchCamera();
        switchFlash(true);
    }

    public void onFlashClick(View view) {
        switchFlash(false);
    }

    public void onBottomButtonClick(View view) {
        if (step == Step.NoPhoto) {
            // Created on first use and reused after that.
            if (shareMenu == null) {
                shareMenu = new MenuDialog(this, R.layout.photo_chooser_menu, false, new MenuCallback());
            }
            shareMenu.show();
        } else if (step == Step.Camera) {
            // The shot arrives asynchronously in onPictureTaken, which moves the step on.
            cameraView.takePhoto(this);
        } else if (step == Step.PhotoAdded) {
            removePhoto();
        }
    }

    public void close(View view) {
        // Close leaves the screen only from NoPhoto; from any other step it resets to the
        // background.
        if (step == Step.NoPhoto) {
            finish();
        } else {
            switchToHome();
        }
    }

    /**
     * Puts one click listener on every child of the menu content. Only btnTakePhoto and btnAlbum
     * act, but any click dismisses the menu.
     */
    private class MenuCallback implements MenuDialog.DialogCallback, View.OnClickListener {
        @Override
        public void initChildren(DialogFragment fragment, Dialog dialog) {
            ViewGroup dialogContent = (ViewGroup) dialog.findViewById(R.id.dialogContent);
            int count = dialogContent.getChildCount();
            for (int i = 0; i < count; i++) {
                dialogContent.getChildAt(i).setOnClickListener(this);
            }

        }

        @Override
        public void afterCreated(DialogFragment fragment, Dialog dialog) {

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
            }
            shareMenu.dismiss();
        }
    }
}

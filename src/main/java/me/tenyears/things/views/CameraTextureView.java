/*
 * Shows a camera preview on a TextureView and offers camera switching, flash control and photo
 * capture. init() must run first: it stores the camera side and target display size, gets the
 * CameraControler and registers the view as its own texture listener, and without it onResume does
 * nothing. onResume opens and configures the camera only while the view is visible and its texture
 * exists. If the texture is not ready yet, it sets needResume so onSurfaceTextureAvailable can
 * finish the job. onPause, loss of visibility and texture destruction release the camera through
 * the controller.
 */
package me.tenyears.things.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.Size;
import android.util.AttributeSet;
import android.util.Log;
import android.view.TextureView;
import android.view.TextureView.SurfaceTextureListener;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import me.tenyears.things.beans.properties.IntegerProperty;
import me.tenyears.things.utils.CameraControler;
import me.tenyears.things.utils.TenYearsUtil;

public class CameraTextureView extends TextureView implements
		SurfaceTextureListener {
	private Camera camera;

	private boolean useFrontCamera;
	private Context context;
	private CameraControler cameraControler;
	private boolean textureAvailable;
	private boolean needResume;
	private int displayMaxSide;
	private int displayMinSide;

	public CameraTextureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public void init(boolean useFrontCamera, int displayMaxSide,
			int displayMinSide) {
		this.useFrontCamera = useFrontCamera;
		this.displayMaxSide = displayMaxSide;
		this.displayMinSide = displayMinSide;

		cameraControler = CameraControler.getInstance();
		setSurfaceTextureListener(this);
	}

	public void switchCamera() {
		if (camera != null) {
			// Releases the camera before useFrontCamera flips, because onPause releases by the
			// current side.
			onPause();
			useFrontCamera = !useFrontCamera;
			onResume();
		}
	}

	/**
	 * Returns true only if the device lists the requested mode; when the supported list is null,
	 * the parameters are left as they are.
	 */
	public boolean switchFlash(boolean isFlashOn) {
		boolean result = false;
		if (camera != null) {
			Parameters parameters = camera.getParameters();
			String flashMode = isFlashOn ? Parameters.FLASH_MODE_ON
					: Parameters.FLASH_MODE_OFF;
			List<String> supportedFlashModes = parameters
					.getSupportedFlashModes();
			if (supportedFlashModes != null
					&& supportedFlashModes.contains(flashMode)) {
				parameters.setFlashMode(flashMode);
				camera.setParameters(parameters);
				result = true;
			}
		}
		return result;
	}

	public boolean isFlashOn() {
		if (camera != null) {
			Parameters parameters = camera.getParameters();
			String flashMode = parameters.getFlashMode();
			return flashMode != null && flashMode.equals(Parameters.FLASH_MODE_ON);
		} else {
			return false;
		}
	}

	public void takePhoto(PictureCallback callback) {
		if (camera != null) {
			try {
				// Errors from takePicture are logged, not rethrown.
				camera.takePicture(null, null, callback);
			} catch (Throwable t) {
				Log.e("CameraTextureView.takePhoto", t.getMessage(), t);
			}
		}
	}

	public synchronized void onResume() {
		// Because camera must be null, repeated calls while a camera is open do nothing.
		if (cameraControler != null && camera == null
				&& getVisibility() == View.VISIBLE) {
			if (textureAvailable) {
				// Opens the camera inside the condition; if that fails, camera stays null and a
				// later onResume can try again.
				if (TenYearsUtil.supportsOpenGLES2(context)
						&& (camera = cameraControler
								.openCamera(useFrontCamera)) != null) {
					// The context is cast to Activity, so the view must be created with an
					// Activity context.
					int degrees = cameraControler.getCameraDisplayOrientation(
							(Activity) context, useFrontCamera);

					// 镜像显示时，顺时针旋转180度
					if (useFrontCamera) {
						// For example, 90 becomes 270 and 270 becomes 90.
						degrees = (degrees + 180) % 360;
					}

					Parameters parameters = camera.getParameters();
					// Flash is reset to off on every resume, whatever it was before the pause.
					parameters.setFlashMode(Parameters.FLASH_MODE_OFF);
					parameters.setFocusMode(getAutoFocusMode(parameters));

					// Either size may be null when the supported list is empty, and then the
					// device default is kept.
					Size previewSize = calculateOptimalSize(parameters
							.getSupportedPreviewSizes());
					Size pictureSize = calculateOptimalSize(parameters
							.getSupportedPictureSizes());

					if (previewSize != null) {
						parameters.setPreviewSize(previewSize.width,
								previewSize.height);
					}

					if (pictureSize != null) {
						parameters.setPictureSize(pictureSize.width,
								pictureSize.height);
					}

					try {
						camera.setParameters(parameters);
						camera.setDisplayOrientation(degrees);
						// getSurfaceTexture is set at this point because textureAvailable was
						// checked above.
						camera.setPreviewTexture(getSurfaceTexture());
						camera.startPreview();
					} catch (Throwable e) {
						Log.e("CameraTextureView.onResume", e.getMessage(), e);
					}
				}
			} else {
				needResume = true;
			}
		}
	}

	public synchronized void onPause() {
		if (camera != null) {
			try {
				// camera is cleared only after the release succeeds; if release throws, camera
				// stays set and a later onResume will not reopen.
				cameraControler.releaseCamera(useFrontCamera);
				camera = null;
			} catch (Throwable e) {
				Log.e("CameraTextureView.onPause", e.getMessage(), e);
			}
		}
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);

		// Only hiding the view pauses it; becoming visible again needs an explicit onResume.
		if (cameraControler != null && visibility != View.VISIBLE) {
			onPause();
		}
	}

	/**
	 * Picks the first supported mode in the order continuous picture, continuous video, auto, and
	 * otherwise keeps the current mode.
	 */
	private String getAutoFocusMode(Parameters parameters) {
		String result = parameters.getFocusMode();

		Set<String> supportedFocusModes = new HashSet<String>(
				parameters.getSupportedFocusModes());

		String[] standbyFocusModes = new String[] {
				Parameters.FOCUS_MODE_CONTINUOUS_PICTURE,
				Parameters.FOCUS_MODE_CONTINUOUS_VIDEO,
				Parameters.FOCUS_MODE_AUTO };

		for (String focusMode : standbyFocusModes) {
			if (supportedFocusModes.contains(focusMode)) {
				result = focusMode;
				break;
			}
		}

		return result;
	}

	/**
	 * Candidates are the sizes at least displayMaxSide by displayMinSide. When there are none, or
	 * no supported size is within 0.01 of the target ratio, all sizes are added and sorted largest
	 * first instead of smallest first. Example: display 1920x1080 with 1280x720, 1920x1080 and
	 * 2560x1440 gives candidates 1920x1080 and 2560x1440, and the smaller one wins.
	 */
	private Size calculateOptimalSize(List<Size> supportedSizes) {
		Size result = null;

		List<Size> sortedSizes = new ArrayList<Size>();
		double targetRatio = (double) displayMaxSide / displayMinSide;
		double bestRatio = targetRatio;
		final IntegerProperty sortFactor = new IntegerProperty(1);
		boolean existSuitedRatio = false;
		for (Size size : supportedSizes) {
			if (Math.abs(targetRatio - (double) size.width / size.height) < 0.01) {
				existSuitedRatio = true;
			}

			if (size.width >= displayMaxSide && size.height >= displayMinSide) {
				sortedSizes.add(size);
			}
		}

		if (!existSuitedRatio || sortedSizes.isEmpty()) {
			sortFactor.setValue(-1);
			sortedSizes.addAll(supportedSizes);
		}

		Collections.sort(sortedSizes, new Comparator<Size>() {

			@Override
			public int compare(Size object1, Size object2) {
				// sortFactor 1 sorts by ascending area and -1 by descending; it is a mutable
				// holder so the anonymous comparator can read the value set above.
				return (object1.width * object1.height - object2.width
						* object2.height)
						* sortFactor.getValue();
			}
		});

		// The first size in sort order wins unless a later one is strictly closer to the target
		// ratio, so ties go to the earlier size.
		for (Size size : sortedSizes) {
			if (result == null) {
				result = size;
				// From here bestRatio holds the ratio of the best size so far.
				bestRatio = (double) size.width / size.height;
			} else {
				double ratio = (double) size.width / size.height;
				double diff = Math.abs(ratio - targetRatio);
				if (diff < Math.abs(bestRatio - targetRatio)) {
					result = size;
					bestRatio = ratio;
				}
			}
		}

		return result;
	}

	public int getOrientation() {
		// Needs init() to have run, and reports the sensor orientation for the current side.
		CameraInfo info = cameraControler.getCameraInfo(useFrontCamera);
		return info.orientation;
	}

	public Camera getCamera() {
		return camera;
	}


	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width,
			int height) {
		textureAvailable = true;
		if (needResume) {
			onResume();
			// Cleared after resuming so that later texture recreations do not reopen the camera
			// unless another onResume was deferred.
			needResume = false;
		}
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		// Releases the camera before the texture it previews into goes away; textureAvailable then
		// makes onResume defer.
		onPause();
		textureAvailable = false;
		// Returning true lets TextureView release the SurfaceTexture; a new one comes with the next
		// onSurfaceTextureAvailable.
		return true;
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width,
			int height) {
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
	}
}

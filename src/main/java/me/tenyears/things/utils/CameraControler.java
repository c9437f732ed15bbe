/*
 * Caches the ids of the first front- and back-facing cameras and keeps at most one open Camera per
 * facing, shared through a lazily created singleton. openCamera returns the already open instance
 * when one exists, so a fresh camera needs releaseCamera for that facing first.
 * getCameraDisplayOrientation turns the current display rotation into the preview rotation for the
 * chosen camera.
 */
package me.tenyears.things.utils;

import android.app.Activity;
import android.hardware.Camera;
import android.util.Log;
import android.view.Surface;

public class CameraControler {
	public static CameraControler instance;
	private int frontCameraId;
	private int backCameraId;
	private Camera frontCamera;
	private Camera backCamera;
	
	public static synchronized CameraControler getInstance(){
		if(instance == null){
			instance = new CameraControler();
			// -1 marks an id not yet found; getCameraId searches again while it stays negative, so
			// a device lacking that facing is rescanned on every call.
			instance.frontCameraId = -1;
			instance.backCameraId = -1;
		}
		return instance;
	}
	
	private CameraControler(){
	}
	
	public Camera openCamera(boolean front){
		int cameraId = getCameraId(front);
		if(front && frontCamera == null){
			// If no such camera exists or opening fails, the field stays null and the next call
			// tries again.
			frontCamera = openCamera(cameraId);
		}else if(!front && backCamera == null){
			backCamera = openCamera(cameraId);
		}
		return front ? frontCamera : backCamera;
	}
	
	public void releaseCamera(boolean front){
		if(front && frontCamera != null) {
			// Both preview callbacks are cleared and preview stopped before release, and the field
			// is nulled so the next openCamera opens anew.
			frontCamera.setPreviewCallback(null); 
			frontCamera.setPreviewCallbackWithBuffer(null);
			frontCamera.stopPreview();
			frontCamera.release();
			frontCamera = null;
		}else if(!front && backCamera != null){
			backCamera.setPreviewCallback(null); 
			backCamera.setPreviewCallbackWithBuffer(null);
			backCamera.stopPreview();
			backCamera.release();
			backCamera = null;
		}
	}
	
	private Camera openCamera(int cameraId){
		Camera camera = null;
		// A negative id means no matching camera, so null is returned without calling Camera.open;
		// open failures are logged and also give null.
		if(cameraId >=0){
			try{
				camera = Camera.open(cameraId);
			}catch(Throwable e){
				Log.e("CameraControler.openCamera(int)", e.getMessage(), e);
			}
		}
		return camera;
	}
	
	public boolean hasFrontCamera(){
		int frontCameraId = getCameraId(true);
		return frontCameraId >= 0;
	}
	
	public int getCameraId(boolean front){
		if((front && frontCameraId < 0) || (!front && backCameraId < 0)){
			int cameraCount = Camera.getNumberOfCameras();
			for(int i=0; i < cameraCount; i++){
				Camera.CameraInfo info = new Camera.CameraInfo();
				Camera.getCameraInfo(i, info);
				if(front){
					if(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT){
						frontCameraId = i;
						break;
					}
				}else{
					if(info.facing == Camera.CameraInfo.CAMERA_FACING_BACK){
						backCameraId = i;
						break;
					}
				}
			}
		}
		return front ? frontCameraId : backCameraId;
	}
	
	public Camera.CameraInfo getCameraInfo(boolean front){
		Camera.CameraInfo info = null;
		int cameraId = getCameraId(front);
		if(cameraId >= 0){
			info = new Camera.CameraInfo();
			Camera.getCameraInfo(cameraId, info);
		}
		return info;
	}
	
	public int getCameraDisplayOrientation(Activity activity, boolean front){
		// Stays 0 when no camera of that facing exists.
		int result = 0;
		int cameraId = getCameraId(front);
		if(cameraId >= 0){
			int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
			int degrees = 0;
			Camera.CameraInfo info = getCameraInfo(front);
			switch (rotation) {
			case Surface.ROTATION_0: degrees = 0; break;
			case Surface.ROTATION_90: degrees = 90; break;
			case Surface.ROTATION_180: degrees = 180; break;
			case Surface.ROTATION_270: degrees = 270; break;
			}
			if(front){
			    // Example: front camera with orientation 270 and display at 90 gives (270+90)%360
			    // = 0; back camera with orientation 90 and display at 180 gives (90-180+360)%360 =
			    // 270, where adding 360 keeps the result non-negative.
			    result = (info.orientation + degrees) % 360;
			}else{
			    result = (info.orientation - degrees + 360) % 360;
			}
		}
		return result;
	}
}

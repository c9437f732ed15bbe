/*
 * Uploads one bitmap in the background and reports the stored file path to a listener.
 * doInBackground compresses the first bitmap to JPEG, sets its MD5 on the shared UpYun instance,
 * then writes the bytes under a newly created path; onPostExecute or onCancelled then calls the
 * listener on the UI thread.
 */
package me.tenyears.things.tasks;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;

import me.tenyears.things.utils.Digest;
import me.tenyears.things.utils.TenYearsUtil;
import me.tenyears.things.utils.UpYun;

public class UploadImageTask extends AsyncTask<Bitmap, Void, String> {
	private OnUploadFinishedListener onUploadFinishedListener;
	private boolean canceled;
	
	public UploadImageTask(OnUploadFinishedListener onUploadFinishedListener){
		this.onUploadFinishedListener = onUploadFinishedListener;
	}

	@Override
	protected String doInBackground(Bitmap... params) {
		boolean result = false;
		String filePath = TenYearsUtil.createUpYunFilePath();
		try{
			UpYun upYun = UpYun.getInstance();
			byte[] bytes = getBitmapBytes(params[0]);
			String md5 = Digest.computeMD5(bytes);
			// The MD5 is set on the shared instance before the write of these bytes.
			upYun.setContentMD5(md5);
			result = upYun.writeFile(filePath, bytes);
		}catch(Throwable e){
		}
		// A thrown error or a false write result both leave result false, so the listener receives
		// null instead of a path.
		if(!result)filePath = null;
		return filePath;
	}
	
	@Override
	protected void onPostExecute(String result) {
		if(!canceled && onUploadFinishedListener != null){
			onUploadFinishedListener.onUploadFinished(result, canceled);
		}
	};
	
	@Override
	protected void onCancelled() {
		canceled = true;
		if(onUploadFinishedListener != null){
			onUploadFinishedListener.onUploadFinished(null, true);
		}
	}
	
	private byte[] getBitmapBytes(Bitmap bitmap){
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		return baos.toByteArray();
	}
	
	public static interface OnUploadFinishedListener{
		void onUploadFinished(String filePath, boolean cancelled);
	}
}

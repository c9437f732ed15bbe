/*
 * Limits an edit field to maxBytes measured in GBK encoding, where Chinese characters take two
 * bytes and ASCII one. For each edit, filter measures the text that would remain, then rejects the
 * input, trims it from the end until it fits, or accepts it unchanged by returning null, and shows
 * a toast whenever input was cut.
 */
package me.tenyears.things.utils;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;

import me.tenyears.things.R;

public class ByteLengthFilter implements InputFilter {
	private Context context;
	private ToastUtil.ToastProperty toastProperty;
	private int maxBytes;
	private CharSequence outOfSizeInfo;
	private static final String CHARSET = "GBK";
	
	public ByteLengthFilter(Context context, int maxBytes){
		this.context = context;
		this.maxBytes = maxBytes;
	}
	
	@Override
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {
		CharSequence ret = null;
		if(source != null && source.length() > 0){
			try {
				// The existing text is measured without the range being replaced.
				int byteLengthD = (dest.subSequence(0, dstart).toString()
						+ dest.subSequence(dend, dest.length())).getBytes(CHARSET).length;
				int byteLengthS = source.toString().getBytes(CHARSET).length;
				boolean outOfSize = false;
				// If the field stays exactly full without the replaced range, all new input is dropped.
				if(byteLengthD == maxBytes){
					// An empty result drops the typed characters.
					ret = "";
					outOfSize = true;
				}else {
					// Example: maxBytes 10, remaining text 7 bytes, source "ab中文" (6 bytes):
					// remainCount is 3, trailing characters are removed until "ab" (2 bytes) fits.
					if((byteLengthD + byteLengthS) > maxBytes){
						int remainCount = maxBytes - byteLengthD;
						StringBuilder text = new StringBuilder(source);
						while(text.toString().getBytes(CHARSET).length > remainCount){
							text.deleteCharAt(text.length() - 1);
							outOfSize = true;
						}
						ret = text;
					}
				}
				if(outOfSize){
					if(outOfSizeInfo == null){
						// Without a custom message, a default string resource is shown.
						showToast(ResourceUtil.getString(context, R.string.can_not_input_more));
					}else{
						showToast(outOfSizeInfo);
					}
				}
			} catch (Throwable e) {
				// An exception before ret is set leaves it null, so the input is accepted
				// unchanged.
				Log.e("ByteLengthFilter.filter", e.getMessage(), e);
			}
		}
		return ret;
	}
	
	private void showToast(CharSequence info){
		// Without a ToastProperty the message appears as a top toast.
		if(toastProperty == null){
			ToastUtil.showTopToast(context, info);
		}else{
			ToastUtil.showToast(context, info, toastProperty);
		}
	}

	public CharSequence getOutOfSizeInfo() {
		return outOfSizeInfo;
	}

	public void setOutOfSizeInfo(CharSequence outOfSizeInfo) {
		this.outOfSizeInfo = outOfSizeInfo;
	}

	public ToastUtil.ToastProperty getToastProperty() {
		return toastProperty;
	}

	public void setToastProperty(ToastUtil.ToastProperty toastProperty) {
		this.toastProperty = toastProperty;
	}
}

/*
 * Calls newer View and RelativeLayout methods and falls back to older equivalents whenever the
 * newer call throws, such as where the method does not exist.
 */
package me.tenyears.things.utils;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.RelativeLayout;

public class CompatibilityUtil {
	//view兼容方法
	public static void setViewBackgroundDrawable(View view, Drawable drawable){
		try{
			view.setBackground(drawable);
		}catch(Throwable e){
			view.setBackgroundDrawable(drawable);
		}
	}
	//RelativeLayout兼容方法
	public static void removeRelativeLayoutRule(RelativeLayout.LayoutParams layoutParams, int verb){
		try{
			layoutParams.removeRule(verb);
		}catch(Throwable e){
			layoutParams.addRule(verb, 0);
		}
	}
}

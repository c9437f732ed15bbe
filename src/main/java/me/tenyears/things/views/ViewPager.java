/*
 * Subclass of the support ViewPager that only passes both constructors through and adds no
 * behavior.
 */
package me.tenyears.things.views;

import android.content.Context;
import android.util.AttributeSet;

public class ViewPager extends android.support.v4.view.ViewPager {

	public ViewPager(Context context) {
		super(context);
	}

	public ViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

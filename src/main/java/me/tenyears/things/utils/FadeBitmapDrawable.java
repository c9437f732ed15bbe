/*
 * Draws a bitmap whose alpha rises from 0 to 255 over the first 300 milliseconds after its first
 * draw and then stays fully opaque.
 */
package me.tenyears.things.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;

/**
 * Fades the bitmap in on first draw; the bitmap is never recycled here.
 */
public class FadeBitmapDrawable extends BitmapDrawable {
	private static final float FADE_DURATION = 300f;
	private long startTime = -1;

	public FadeBitmapDrawable(Context context, Bitmap bitmap) {
		super(context.getResources(), bitmap);
	}

	@Override
	public void draw(Canvas canvas) {
		if (startTime < 0) {
			startTime = SystemClock.uptimeMillis();
		}
		float progress = (SystemClock.uptimeMillis() - startTime) / FADE_DURATION;
		// At 150 ms progress is 0.5 and alpha is 127; invalidateSelf below keeps redrawing until
		// progress reaches 1.
		getPaint().setAlpha(progress >= 1f ? 255 : (int) (255 * progress));
		super.draw(canvas);
		if (progress < 1f) {
			invalidateSelf();
		}
	}
}

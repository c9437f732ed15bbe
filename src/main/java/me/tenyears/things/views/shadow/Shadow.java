/*
 * Draws a shadow onto a canvas once its depth, picture size and offsets are set.
 */
package me.tenyears.things.views.shadow;

import android.graphics.Canvas;

public interface Shadow {
	public void onDraw(Canvas canvas);

	public void setParameter(ZDepthParam param,
							 int pic_w, int pic_h, int offsetX, int offsetY);
}

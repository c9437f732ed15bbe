/*
 * Draws the text tilted back about its top edge, so the caller can fold it in and out of view by
 * height. flip() clamps the requested height, turns it into an X-axis angle, and builds a Camera
 * rotation matrix pivoting on the top edge's horizontal centre. It then schedules a redraw. draw()
 * renders the normal TextView into an offscreen bitmap and paints that bitmap through the matrix.
 * Until flip() is first called the matrix is identity, so the text draws flat.
 */
package me.tenyears.things.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 底部翻转TextView。
 * 
 */
public class BottomFlipTextView extends TextView {
	private Camera camera;
	private Matrix matrix;
	private int displayHeight;
	private Paint paint;
	private Canvas emptyCanvas;

	public BottomFlipTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		setWillNotDraw(false);

		camera = new Camera();
		matrix = new Matrix();
		paint = new Paint();
		paint.setAntiAlias(true);
	}

	public void flip(int displayHeight) {
		int totalHeight = getHeight();
		// Before layout the height is 0, so the call changes nothing.
		if (totalHeight > 0) {
			// Clamped to 0..height: with height 100, a request of 150 becomes 100 and -5 becomes
			// 0.
			this.displayHeight = displayHeight = Math.max(0,
					Math.min(displayHeight, totalHeight));

			int totalWidth = getWidth();
			int halfWidth = totalWidth / 2;

			// Full height gives 0 degrees (flat) and zero gives 90 (edge-on); for example, 25 of
			// 100 gives 90 * 0.75 = 67.5 degrees.
			float degree = 90 * (1 - (float) displayHeight / totalHeight);

			// The save/restore pair stops rotations from accumulating in the shared Camera across
			// calls.
			camera.save();
			camera.rotateX(-degree);
			camera.getMatrix(matrix);
			camera.restore();

			// Moves the pivot from the left corner to the middle of the top edge, so both sides
			// tilt evenly.
			matrix.preTranslate(-halfWidth, 0);
			matrix.postTranslate(halfWidth, 0);

			postInvalidate();
		}
	}

	@Override
	public void draw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();

		if (width > 0 && height > 0) {
			// A new bitmap is made each frame and recycled right after it is drawn.
			Bitmap bitmap = Bitmap.createBitmap(width, height,
					Bitmap.Config.ARGB_8888);

			Canvas emptyCanvas = getEmptyCanvas(bitmap);

			super.draw(emptyCanvas);

			canvas.drawBitmap(bitmap, matrix, paint);

			bitmap.recycle();
		} else {
			super.draw(canvas);
		}
	}

	private Canvas getEmptyCanvas(Bitmap bitmap) {
		if (emptyCanvas == null) {
			emptyCanvas = new Canvas();
		}
		emptyCanvas.setBitmap(bitmap);
		return emptyCanvas;
	}

	public int getDisplayHeight() {
		return displayHeight;
	}
}

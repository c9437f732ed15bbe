/*
 * Draws a red diagonal line under the text, and draws neither line nor text when the text is
 * empty. A 17dp horizontal padding is set each time the view is attached.
 */
package me.tenyears.things.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import me.tenyears.things.utils.TenYearsUtil;

public class MidLineTextView extends TextView {
	private int lineWidth;
	private int lineHeight;
	private Paint paint;
	private Context context;

	public MidLineTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		lineWidth = TenYearsUtil.dp2pxInt(context, 15);
		lineHeight = TenYearsUtil.dp2pxInt(context, 10);
		this.context = context;
		
		paint.setColor(Color.RED);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		String text = getText().toString();

		if (text.length() > 0) {
			int textWidth = getWidth();
			int textHeight = getHeight();

			// The stroke thickness is lineHeight, which is 10dp.
			paint.setStrokeWidth(lineHeight);
			
			// The line runs from the top-left corner to the bottom-right corner of the whole view,
			// so the text drawn next lies on top.
			canvas.drawLine(0, 0, textWidth, textHeight, paint);

			super.onDraw(canvas);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		// Set on each attach, so it replaces any left and right padding from XML; top and bottom
		// become 0.
		setPadding(TenYearsUtil.dp2pxInt(context, 17), 0, TenYearsUtil.dp2pxInt(context, 17), 0);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}
}

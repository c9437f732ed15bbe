/*
 * Draws the CheckBox's button drawable itself, at a size from the rcb drawable width and height
 * attributes, placed at the top-left padding corner. The constructor passes null straight to the
 * superclass setter, so the framework draws no button. Drawables given through the overridden
 * setter are kept in buttonDrawable instead. The overrides of drawableStateChanged, verifyDrawable
 * and jumpDrawablesToCurrentState keep that drawable's state, invalidation and transitions in step
 * with the box.
 */
package me.tenyears.things.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CheckBox;

import me.tenyears.things.R;

public class ResizeableCheckBox extends CheckBox {
	private Drawable buttonDrawable;
	private int drawableWidth;
	private int drawableHeight;

	public ResizeableCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(attrs);
		// Calling the superclass setter skips the override, so buttonDrawable keeps any drawable
		// that the override has already received.
		super.setButtonDrawable(null);
	}

	private void init(AttributeSet attrs) {
		if (attrs != null) {
			TypedArray ta = getContext().obtainStyledAttributes(attrs,
					R.styleable.ResizeableCheckBox);
			try {
				// 0 means unset, so the intrinsic size is used.
				drawableWidth = ta.getDimensionPixelSize(R.styleable.ResizeableCheckBox_rcb_a_drawableWidth, 0);
				drawableHeight = ta.getDimensionPixelSize(R.styleable.ResizeableCheckBox_rcb_b_drawableHeight, 0);
			} catch (Throwable e) {
			} finally {
				ta.recycle();
			}
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * android.widget.CompoundButton#setButtonDrawable(android.graphics.drawable
	 * .Drawable)
	 */
	@Override
	public void setButtonDrawable(Drawable d) {
		buttonDrawable = d;
		if (buttonDrawable != null) {
			// The minimum height follows the intrinsic height, even when drawableHeight is set.
			setMinHeight(buttonDrawable.getIntrinsicHeight());
		}
		// This leads to drawableStateChanged, which copies the current checked and pressed state
		// onto the new drawable.
		refreshDrawableState();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.widget.CompoundButton#drawableStateChanged()
	 */
	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		if (buttonDrawable != null) {
			int[] myDrawableState = getDrawableState();
			// Without this, the drawable would not show the checked state, since the framework no
			// longer owns it.
			buttonDrawable.setState(myDrawableState);
			invalidate();
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.widget.TextView#verifyDrawable(android.graphics.drawable.
	 * Drawable)
	 */
	@Override
	protected boolean verifyDrawable(Drawable who) {
		// Lets the drawable's own invalidation requests, such as state transitions, redraw this
		// view.
		return super.verifyDrawable(who) || (who == buttonDrawable);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.widget.TextView#jumpDrawablesToCurrentState()
	 */
	@Override
	public void jumpDrawablesToCurrentState() {
		super.jumpDrawablesToCurrentState();
		if (buttonDrawable != null) {
			buttonDrawable.jumpToCurrentState();
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.widget.CompoundButton#onDraw(android.graphics.Canvas)
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (buttonDrawable != null) {
			int left = getPaddingLeft();
			// For example, left padding 8 with drawableWidth 0 and intrinsic width 48 gives a
			// right edge of 56.
			int right = left
					+ (drawableWidth > 0 ? drawableWidth : buttonDrawable
							.getIntrinsicWidth());
			int top = getPaddingTop();
			int bottom = top
					+ (drawableHeight > 0 ? drawableHeight : buttonDrawable
							.getIntrinsicHeight());

			buttonDrawable.setBounds(left, top, right, bottom);
			buttonDrawable.draw(canvas);
		}
	}
}

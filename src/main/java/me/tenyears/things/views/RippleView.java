/*
 * Horizontal layout that draws a fading circle where a finger is lifted, and can swallow every
 * touch. On a touch-up, dispatchTouchEvent records the point and starts an animator that moves
 * rippleProgress from 0 to 1 and redraws. dispatchDraw paints the circle over the children while
 * progress is below 1, with its largest radius set to one tab width of the RadioGroup given to
 * setRadioGroup.
 */
package me.tenyears.things.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

/**
 * Bottom tab bar: draws a ripple where a tab is tapped; setHideTouch(true) blocks the tabs.
 */
public class RippleView extends LinearLayout {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RadioGroup radioGroup;
	private boolean hideTouch;
	/**
	 * A rippleProgress of 1 means idle, so nothing is drawn before the first tap.
	 */
	private float rippleX, rippleY, rippleProgress = 1f;

	public RippleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(0xFF000000);
	}

	public void setRadioGroup(RadioGroup radioGroup) {
		this.radioGroup = radioGroup;
	}

	public void setHideTouch(boolean hideTouch) {
		this.hideTouch = hideTouch;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (hideTouch) {
			// The event is consumed here and never reaches the children, so the tabs get no
			// touches while hideTouch is set.
			return true;
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
			rippleX = ev.getX();
			rippleY = ev.getY();
			// Every touch-up starts its own 400 ms animator, and the touch is still dispatched to
			// the children below.
			ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(400);
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					rippleProgress = (Float) animation.getAnimatedValue();
					invalidate();
				}
			});
			animator.start();
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (rippleProgress < 1f) {
			int tabs = radioGroup == null ? 0 : radioGroup.getChildCount();
			// This is integer division: a 1080 px group with 4 tabs gives 270. With no group, or a
			// group with no tabs, the view's own height is used.
			float maxRadius = tabs > 0 ? radioGroup.getWidth() / tabs : getHeight();
			// Alpha fades from 48 to 0. At progress 0.5 it is 24 and the radius is half of
			// maxRadius.
			paint.setAlpha((int) (0x30 * (1f - rippleProgress)));
			canvas.drawCircle(rippleX, rippleY, maxRadius * rippleProgress, paint);
		}
	}
}

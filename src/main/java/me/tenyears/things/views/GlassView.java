/*
 * Acts as a translucent busy overlay with a spinning icon and a message. The children come from
 * the glass_view layout, and the overlay starts hidden. start() sets the text, shows the overlay
 * and starts the rotation; stop() clears the rotation and hides it; busying follows these two
 * calls. While shown, the overlay takes every touch, so the views beneath cannot be used.
 */
package me.tenyears.things.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.tenyears.things.R;
import me.tenyears.things.utils.TenYearsUtil;

/**
 * 一个包含动态资源的加载窗口。
 * 
 */
public class GlassView extends LinearLayout implements View.OnTouchListener {
	private View iconView;
	private TextView infoView;
	private Animation animation;
	private boolean busying;

	public GlassView(Context context) {
		super(context);

		init(context);
	}
	
	public GlassView(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(context);
	}

	private void init(Context context) {
		animation = AnimationUtils.loadAnimation(context, R.anim.rotate_always);
		int sideMargin = TenYearsUtil.dp2pxInt(context, 10);
		int bottomMargin = TenYearsUtil.dp2pxInt(context, 50);

		// The high byte 0xcc makes the black partly see-through.
		setBackgroundColor(0xcc000000);
		setGravity(Gravity.CENTER);
		setOrientation(LinearLayout.HORIZONTAL);
		// The bottom padding lifts the centred content above the middle of the view.
		setPadding(sideMargin, 0, sideMargin, bottomMargin);
		setOnTouchListener(this);

		animation.setDuration(1000000);

		// 初始化子组件
		View viewTree = LayoutInflater.from(context).inflate(
				R.layout.glass_view, this);

		iconView = viewTree.findViewById(R.id.glassImage);
		infoView = (TextView) viewTree.findViewById(R.id.glassText);
		
		setVisibility(View.GONE);
	}

	/**
	 * 开启一个活动等待框。
	 */
	public void start(String info) {
		busying = true;
		
		infoView.setText(info);

		setVisibility(View.VISIBLE);
		iconView.startAnimation(animation);
	}

	/**
	 * 停止一个活动等待框。
	 */
	public void stop() {
		iconView.clearAnimation();
		setVisibility(GONE);
		
		busying = false;
	}

	/**
	 * 设置提示信息。
	 * 
	 * @param info
	 */
	public void setInfo(String info) {
		infoView.setText(info);
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		// Returning true takes every touch, including those over the icon and text.
		return true;
	}

	/**
	 * @return the busying
	 */
	public boolean isBusying() {
		return busying;
	}
}

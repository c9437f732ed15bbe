/*
 * Shows the about screen. onCreate puts a half-transparent right arrow on the learn-more button,
 * onBackClick closes the screen with a left-right slide, and onLearnMoreClick opens
 * AboutUsMoreActivity. Both click handlers are public void methods taking a View, the shape an
 * android:onClick attribute requires.
 */
package me.tenyears.things.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import me.tenyears.things.R;
import me.tenyears.things.utils.ResourceUtil;
import me.tenyears.things.utils.TenYearsUtil;

public class AboutActivity extends BaseThingsActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_about);
		Button btnLearnMore = (Button) findViewById(R.id.btnLearnMore);
		Drawable rightArrow = ResourceUtil.getDrawable(this,R.drawable.step_rightarrow_normal);
		// setCompoundDrawables draws a drawable only if its bounds are set, so the arrow is sized
		// here to 6 by 12 dp.
		rightArrow.setBounds(0,0, TenYearsUtil.dp2pxInt(this, 6.0F),TenYearsUtil.dp2pxInt(this, 12.0F));
		// 128 of 255 makes the arrow about half opaque.
		rightArrow.setAlpha(128);
		btnLearnMore.setCompoundDrawables(null,null, rightArrow,null);
	}

	@Override
	public void finish() {
		super.finish();
		// This runs after super.finish() so the closing uses these animations in place of the
		// default ones.
		overridePendingTransition(R.anim.in_leftright, R.anim.out_leftright);
	}

	public void onBackClick(View view) {
		finish();
	}

	public void onLearnMoreClick(View view) {
		AboutUsMoreActivity.startActivity(this);
	}
}

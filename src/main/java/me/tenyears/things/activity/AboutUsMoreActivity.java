/*
 * Displays a fixed layout screen that slides in from the right when opened through startActivity
 * and slides back out when it finishes.
 */
package me.tenyears.things.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import me.tenyears.things.R;

public class AboutUsMoreActivity extends BaseThingsActivity {

	public static void startActivity(Activity currentActivity) {
		currentActivity.startActivity(new Intent(currentActivity, AboutUsMoreActivity.class));
		currentActivity.overridePendingTransition(R.anim.in_rightleft, R.anim.out_rightleft);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us_more);
	}

	@Override
	public void finish() {
		super.finish();
		// Called after super.finish so these animations replace the default exit transition, also
		// when onBackClick closes the screen.
		overridePendingTransition(R.anim.in_leftright, R.anim.out_leftright);
	}

	public void onBackClick(View view) {
		finish();
	}
}

/*
 * Shows the first-run introduction: a pager of nine image pages plus a final page holding the
 * start button, with radio buttons as page dots. Reaching the last page hides the dots and locks
 * paging. The start button records that the intro was seen, slides itself off the bottom and then
 * opens the WeChat login screen.
 */
package me.tenyears.things.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.RadioGroup;

import me.tenyears.things.R;
import me.tenyears.things.adapter.WelcomePagerAdapter;
import me.tenyears.things.utils.TenYearsUtil;
import me.tenyears.things.views.LimitedViewPager;
import me.tenyears.things.views.ViewPager;

public class WelcomeActivity extends BaseThingsActivity {
	private LimitedViewPager viewPager;
	private RadioGroup radioGroup;
	private Button btnStart;

	private WelcomePagerAdapter adapter;
	/**
	 * Guards doStart so repeated taps start the animation and login only once.
	 */
	private boolean startCalled;

	public static void startActivity(Activity currentActivity) {
		currentActivity.startActivity(new Intent(currentActivity, WelcomeActivity.class));
		currentActivity.finish();
		currentActivity.overridePendingTransition(R.anim.fade_in_short, R.anim.no_translate);
	}

	@SuppressLint("InflateParams")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		int[] imageResIds = { R.drawable.intro01, R.drawable.intro02, R.drawable.intro03, R.drawable.intro04,
				R.drawable.intro05, R.drawable.intro06, R.drawable.intro07, R.drawable.intro08, R.drawable.intro09};

		View lastView = getLayoutInflater().inflate(R.layout.welcome_intro_last_view, null);

		viewPager = (LimitedViewPager) this.findViewById(R.id.welcome_viewpager);
		radioGroup = (RadioGroup) this.findViewById(R.id.radio_group);
		btnStart = (Button) lastView.findViewById(R.id.welcome_start_btn);
		adapter = new WelcomePagerAdapter(imageResIds, lastView, this);
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new WelcomeOnPageChangeListener());
		// Assumes the group has a child for each page before the last, since each selection checks
		// the child at that index.
		radioGroup.check(radioGroup.getChildAt(0).getId());
	}

	private class WelcomeOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(int position) {
			if (position == adapter.getCount() - 1) {// 是最后一页，要设置成不可见
				radioGroup.setVisibility(View.GONE);
				// Nothing in this class turns switching back on, so the last page cannot be swiped
				// away.
				viewPager.setSwitchable(false);
			} else {
				radioGroup.check(radioGroup.getChildAt(position).getId());
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {}

		@Override
		public void onPageScrollStateChanged(int arg0) {}
	}

	private void doStart() {
		if (startCalled)
			return;
		else
			startCalled = true;

		// Moves the button by its bottom margin plus its height, enough to carry it past its
		// parent's bottom edge; a 40 px margin and a 120 px button give 160 px.
		float distance = ((ViewGroup.MarginLayoutParams) btnStart.getLayoutParams()).bottomMargin + btnStart.getHeight();
		Animation animation = new TranslateAnimation(0, 0, 0, distance);
		animation.setDuration(200);
		// Keeps the button at its moved position when the 200 ms animation ends.
		animation.setFillAfter(true);

		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {
				WechatLoginActivity.startActivity(WelcomeActivity.this);
			}
		});

		btnStart.startAnimation(animation);

		TenYearsUtil.postDelayedInHandler(new Runnable() {
			@Override
			public void run() {
				// Runs 600 ms after start, well after the 200 ms animation has finished.
				adapter.recycle();
			}
		}, 600);
	}

	public void onStartClick(View view) {
		SharedPreferences prefence = getSharedPreferences("ThingPerference", MODE_PRIVATE);
		// Written before the animation starts; commit saves synchronously, so the flag is stored
		// even if the screen closes right after.
		prefence.edit().putBoolean("First", false).commit();
		doStart();
	}
}

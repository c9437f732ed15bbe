/*
 * Base for the app's screens: each instance registers in ActivityMap under its class name on
 * create, reports resume and pause to the MobclickAgent analytics library, and unregisters on
 * destroy.
 */
package me.tenyears.things.activity;

import android.app.Activity;
import android.os.Bundle;

import com.umeng.analytics.MobclickAgent;

import me.tenyears.things.utils.ActivityMap;
import me.tenyears.things.utils.TenYearsUtil;

public class BaseThingsActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityMap.getInstance().addActivity(getClass().getName(), this);
		TenYearsUtil.initStatusBarHeight(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Removes the entry only if it still points at this instance, so an entry registered later
		// by another instance of the same class is left in place.
		if (ActivityMap.getInstance().getActivity(getClass().getName()) == this) {
			ActivityMap.getInstance().removeActivity(getClass().getName());
		}
		super.onDestroy();
	}
}

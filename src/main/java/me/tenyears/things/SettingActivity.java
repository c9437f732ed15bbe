/*
 * Settings screen that shows the app version and the current user's name and connects the rows to
 * their actions. The back button and finish close the screen with a left-to-right transition, the
 * logout button calls the application's logout, the new-version row runs an update check, and the
 * About row opens AboutActivity.
 */
package me.tenyears.things;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.tenyears.things.activity.BaseThingsActivity;
import me.tenyears.things.activity.AboutActivity;
import me.tenyears.things.beans.User;
import me.tenyears.things.utils.ResourceUtil;
import me.tenyears.things.utils.TenYearsUtil;

public class SettingActivity extends BaseThingsActivity {

	private ImageButton btnBack;
	private RelativeLayout relayoutNikeName;
	private RelativeLayout relayoutGoScore;
	private RelativeLayout relayoutNewVersion;
	private RelativeLayout relayoutAbout;
	private Button btnOut;
	private TextView tvVersion;
	private TextView tvNikeName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);

		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		tvVersion = (TextView) findViewById(R.id.tvVersion);
		// The version name is shown with a "V" prefix, so a version name of 1.2 appears as V1.2.
		tvVersion.setText("V" + TenYearsUtil.getVersionName(this));

		relayoutNikeName = (RelativeLayout) findViewById(R.id.relayoutNikeName);
		relayoutGoScore = (RelativeLayout) findViewById(R.id.relayoutGoScore);
		relayoutNewVersion = (RelativeLayout) findViewById(R.id.relayoutNewVersion);
		relayoutAbout = (RelativeLayout) findViewById(R.id.relayoutAbout);
		btnOut = (Button) findViewById(R.id.btnOut);
		tvNikeName=(TextView)findViewById(R.id.tvNikeName);
		
		User user=ThingsApplication.getInstance().getCurrentUser();
		// The name is set once in onCreate and is not refreshed when the user comes back to this
		// screen.
		tvNikeName.setText(user.getName());

		btnOut.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Logout is left entirely to the application object; this listener does not finish
				// the activity.
				ThingsApplication.getInstance().logout();
			}
		});

		relayoutNikeName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
			}
		});

		relayoutGoScore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
			}
		});

		relayoutNewVersion.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 检查更新
				TenYearsUtil.checkUpdate(SettingActivity.this, ResourceUtil.getString(SettingActivity.this, R.string.current_is_latest_version));
			}
		});

		relayoutAbout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// About opens with the right-to-left pair; finish below uses the left-to-right
				// pair for leaving.
				startActivity(new Intent(SettingActivity.this,
						AboutActivity.class));
				overridePendingTransition(R.anim.in_rightleft, R.anim.out_rightleft);
			}
		});
	}

	@Override
	public void finish() {
		// The transition is overridden right after super.finish, so it applies to this closing.
		super.finish();
		overridePendingTransition(R.anim.in_leftright, R.anim.out_leftright);
	}
}

/*
 * Settings screen that shows the app version and the current user's name, and wires each row to
 * its action. Logging out goes through one confirmation dialog. Changing school goes through two
 * dialogs in a row before changeSchool sends a request built from the user id and a derived token;
 * success logs the user out and restarts the app. Other rows either open the about screen or check
 * for updates. The user is read once in onCreate and reused for the request.
 */
package me.tenyears.things.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.StringRequest;

import me.tenyears.things.R;
import me.tenyears.things.ThingsApplication;
import me.tenyears.things.actions.AbstractAction;
import me.tenyears.things.actions.ChangeSchoolAction;
import me.tenyears.things.beans.Result;
import me.tenyears.things.beans.User;
import me.tenyears.things.beans.responses.BaseResponse;
import me.tenyears.things.dialogs.CancelAndOkDialog;
import me.tenyears.things.utils.ResourceUtil;
import me.tenyears.things.utils.TenYearsUtil;

/**
 * 设置界面
 *
 */
public class SettingActivity extends BaseThingsActivity {

    private ImageButton btnBack;
    private RelativeLayout relayoutNikeName;
    private RelativeLayout relayoutGoScore;
    private RelativeLayout relayoutNewVersion;
    private RelativeLayout relayoutChangeSchool;
    private RelativeLayout relayoutAbout;
    private Button btnOut;

    private TextView tvNikeName;
    /**
     * Captured once in onCreate; changeSchool and getTokenMd5 both read its user id.
     */
    private User user;
    private TextView tvVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        user = ThingsApplication.getInstance().getCurrentUser();

        btnBack = (ImageButton) findViewById(R.id.btnBack);

        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        tvVersion = (TextView) findViewById(R.id.tvVersion);
        // The version name is shown with a "V" prefix.
        tvVersion.setText("V" + TenYearsUtil.getVersionName(this));

        relayoutNikeName = (RelativeLayout) findViewById(R.id.relayoutNikeName);

        relayoutGoScore = (RelativeLayout) findViewById(R.id.relayoutGoScore);

        relayoutNewVersion = (RelativeLayout) findViewById(R.id.relayoutNewVersion);

        relayoutChangeSchool = (RelativeLayout) findViewById(R.id.relayoutChangeSchool);

        relayoutAbout = (RelativeLayout) findViewById(R.id.relayoutAbout);

        btnOut = (Button) findViewById(R.id.btnOut);

        // 设置显示昵称
        tvNikeName = (TextView) findViewById(R.id.tvNikeName);
        // Reads the current user from the application again rather than through the user field.
        tvNikeName.setText(ThingsApplication.getInstance().getCurrentUser()
                .getName());


        // Logout only happens inside the Runnable given to the confirmation dialog, never directly
        // on tap.
        btnOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {                         //此处要进行注销操作。。

                new CancelAndOkDialog(SettingActivity.this,
                        ResourceUtil.getString(SettingActivity.this, R.string.login_out_dialog_title),
                        new Runnable() {
                            @Override
                            public void run() {
                                ThingsApplication.getInstance().logout();
                            }
                        }).show();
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

                // checkUpdate is given the message for the case where the installed version is
                // already the latest.
                TenYearsUtil.checkUpdate(SettingActivity.this, ResourceUtil.getString(SettingActivity.this, R.string.current_is_latest_version));
            }

        });

        relayoutChangeSchool.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Two dialogs are chained: the second is only built inside the first one's
                // Runnable, and changeSchool only runs from the second's.
                new CancelAndOkDialog(SettingActivity.this,
                        ResourceUtil.getString(SettingActivity.this, R.string.change_school_dialog_title),
                        new Runnable() {
                            @Override
                            public void run() {
                                new CancelAndOkDialog(SettingActivity.this,
                                        ResourceUtil.getString(SettingActivity.this, R.string.change_school_dialog_title_second),
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                changeSchool();
                                            }
                                        }).show();
                            }
                        }).show();
            }

        });

        relayoutAbout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The slide animation matches the one used to open this screen, and finish
                // reverses it.
                startActivity(new Intent(SettingActivity.this, AboutActivity.class));
                overridePendingTransition(R.anim.in_rightleft, R.anim.out_rightleft);
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.in_leftright, R.anim.out_leftright);
    }

    /**
     * Token sent with the change-school request: the MD5 of the user id followed by "_things", for
     * example user id 42 hashes "42_things".
     */
    private String getTokenMd5() {
        return TenYearsUtil.getMD5(user.getUserid()+"_things");
    }

    /**
     * Builds the action with its result listeners, lets it create the Volley request from the user
     * id and token, and passes that request to TenYearsUtil.addRequest together with this
     * activity.
     */
    private void changeSchool(){
        ChangeSchoolAction action = new ChangeSchoolAction(this, new AbstractAction.OnSuccessListener<Result>() {

            @Override
            public void onSuccess(AbstractAction<Result> action,
                                  BaseResponse<Result> response) {
                // A successful change logs out and restarts the app rather than only refreshing
                // this screen.
                ThingsApplication.getInstance().logoutAndRestartApp();
            }
        }, new AbstractAction.OnFailListener<Result>() {

            @Override
            public void onFail(AbstractAction<Result> action, int errorCode) {

            }
        });
        StringRequest request = action.execute(user.getUserid(), getTokenMd5());
        TenYearsUtil.addRequest(this, request);
    }
}

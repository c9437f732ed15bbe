/*
 * Drives the settings screens end to end under Robolectric and checks what a user would see: the
 * invitation code screen, the version check, changing school, logging out, the about pages and the
 * FAQ dialogs. Each test signs in a user through the shared base, launches activities and clicks
 * views. It then asserts on dialogs, toasts, the clipboard, shared preferences, the in-memory
 * server state and the next started intent. The dialog and faq helpers hold the checks for a
 * confirm dialog and a FAQ dialog, so each test only names the title it expects.
 */
package me.tenyears.things.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import me.tenyears.things.R;
import me.tenyears.things.ThingsApplication;
import me.tenyears.things.ThingsTestBase;
import me.tenyears.things.beans.User;
import me.tenyears.things.beans.WeChatUser;
import me.tenyears.things.fragment.ThingsFragment;

public class SettingsJobsTest extends ThingsTestBase {

    /**
     * Takes the most recently created dialog and asserts it is showing and its content view reads
     * the given text. It returns the dialog so callers can click its buttons in one expression.
     */
    private static Dialog dialog(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull(d);
        assertTrue(d.isShowing());
        assertEquals(text, ((TextView) d.findViewById(R.id.content)).getText().toString());
        return d;
    }

    /**
     * True when the named preferences file holds no keys; used to prove that both stored files are
     * wiped.
     */
    private static boolean prefsEmpty(String name) {
        return app().getSharedPreferences(name, Context.MODE_PRIVATE).getAll().isEmpty();
    }

    @Test
    public void job40_showCopyInvitationCodeAndInviteFriend() {
        User me = signIn("u-inv", "Inviter", 1);
        InvitationCodeActivity a = launch(InvitationCodeActivity.class);
        TextView code = a.findViewById(R.id.tvInviteCode);
        // The shown code must equal the one the server holds for this user.
        assertEquals(server.users.get(me.getUserid()).getString("code"), code.getText().toString());
        // A long click copies the code; the clipboard's first item and the toast are checked next.
        assertTrue(code.performLongClick());
        ClipboardManager cm = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(me.getCode(), cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(app().getString(R.string.copy_code_tip), ShadowToast.getTextOfLatestToast());

        UMSocialService wx = UMServiceFactory.getUMSocialService("com.umeng.share");
        // Clearing the recorded share first means the wait below can only end on a share made by
        // this click.
        wx.sent = null;
        click(a.findViewById(R.id.relayoutInviteFriend));
        waitFor(() -> wx.sent != null);
        assertEquals(SHARE_MEDIA.WEIXIN, wx.sentTo);
        assertEquals("http://api.app.example/share/invite.html?code=" + me.getCode(), wx.sent.url);
        // The share title must contain the name of school 1, the school this user signed in with.
        assertTrue(wx.sent.title.contains(server.schools.get(1).getString("name")));
    }

    @Test
    public void job40_inviteFriendWithNoUserLoaded() {
        // No user is signed in here, so there is no code to show, and the invite click must
        // neither fail nor close the screen.
        InvitationCodeActivity a = launch(InvitationCodeActivity.class);
        click(a.findViewById(R.id.relayoutInviteFriend));
        assertFalse(a.isFinishing());
        assertEquals("", ((TextView) a.findViewById(R.id.tvInviteCode)).getText().toString());
    }

    @Test
    public void job41_checkForNewVersion() {
        signIn("u-ver", "Ver", 1);
        launch(MainActivity.class);
        // Launching the main screen and letting its work settle first shows that any version check
        // there stays silent when the app is current.
        settle();
        assertNull(ShadowToast.getTextOfLatestToast());
        SettingActivity s = launch(SettingActivity.class);
        assertEquals("V1.0", ((TextView) s.findViewById(R.id.tvVersion)).getText().toString());
        click(s.findViewById(R.id.relayoutNewVersion));
        assertEquals(app().getString(R.string.current_is_latest_version), ShadowToast.getTextOfLatestToast());

        // Reset so the next assertion sees only toasts raised by the second click.
        ShadowToast.reset();
        // With a newer version code offered, the click must not show the latest-version toast. The
        // property is cleared right after so later tests see the default.
        System.setProperty("things.update.versionCode", "2");
        click(s.findViewById(R.id.relayoutNewVersion));
        System.clearProperty("things.update.versionCode");
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void job42_changeSchool() {
        User me = signIn("u-cs", "Mover", 1);
        SettingActivity s = launch(SettingActivity.class);
        click(s.findViewById(R.id.relayoutChangeSchool));
        // Cancelling the first confirm must dismiss it and change nothing; the next pass confirms
        // both steps.
        click(dialog(app().getString(R.string.change_school_dialog_title)).findViewById(R.id.btnCancel));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        click(s.findViewById(R.id.relayoutChangeSchool));
        click(dialog(app().getString(R.string.change_school_dialog_title)).findViewById(R.id.btnOk));
        click(dialog(app().getString(R.string.change_school_dialog_title_second)).findViewById(R.id.btnOk));
        // Confirming twice must delete the user on the server, close settings, wipe both
        // preference files and restart at the splash screen.
        waitFor(() -> !server.users.containsKey(me.getUserid()));
        waitFor(s::isFinishing);
        assertTrue(prefsEmpty("ThingPerference") && prefsEmpty("UserInfoPerference"));
        Intent restart = nextStarted();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
    }

    @Test
    public void job43_logOut() {
        signIn("u-out", "Leaver", 1);
        SettingActivity s = launch(SettingActivity.class);
        click(s.findViewById(R.id.btnOut));
        click(dialog(app().getString(R.string.login_out_dialog_title)).findViewById(R.id.btnCancel));
        // After cancel the screen stays open and the signed-in user is kept.
        assertFalse(s.isFinishing());
        assertNotNull(ThingsApplication.getInstance().getCurrentUser());
        click(s.findViewById(R.id.btnOut));
        click(dialog(app().getString(R.string.login_out_dialog_title)).findViewById(R.id.btnOk));
        assertTrue(s.isFinishing());
        assertTrue(prefsEmpty("ThingPerference") && prefsEmpty("UserInfoPerference"));
        assertNull(ThingsApplication.getInstance().getCurrentUser());

        // Relaunching through the launcher intent after logout must route to the intro screen,
        // because the stored keys are all gone.
        launch(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
        waitFor(() -> shadowOf(ThingsApplication.getInstance()).peekNextStartedActivity() != null);
        assertEquals(WelcomeActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void job44_readAbout() {
        signIn("u-ab", "Reader", 1);
        SettingActivity s = launch(SettingActivity.class);
        click(s.findViewById(R.id.relayoutAbout));
        Intent about = nextStarted();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        AboutActivity a = launch(about);
        click(a.findViewById(R.id.btnLearnMore));
        AboutUsMoreActivity more = launch(nextStarted());
        assertNotNull(more.findViewById(android.R.id.content));
        // The back handlers are called directly with a null view; each must finish its own
        // activity.
        more.onBackClick(null);
        assertTrue(more.isFinishing());
        a.onBackClick(null);
        assertTrue(a.isFinishing());
    }

    /**
     * Clicks the given button and checks the FAQ dialog it opens.
     */
    private static void faq(Activity a, int button, int title) {
        click(a.findViewById(button));
        faqShown(title);
    }

    /**
     * Checks that the latest dialog shows the given title and a non-empty question, then that its
     * close button dismisses it.
     */
    private static void faqShown(int title) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals(app().getString(title), ((TextView) d.findViewById(R.id.tvTitle)).getText().toString());
        assertTrue(((TextView) d.findViewById(R.id.tvQ)).getText().length() > 0);
        click(d.findViewById(R.id.btn_close));
        assertFalse(d.isShowing());
    }

    @Test
    public void job45_readFaqDialogs() {
        signIn("u-faq", "Asker", 1);
        faq(launch(InvitationCodeActivity.class), R.id.btnNotice, R.string.code_about);
        // The code entry screen reads a WeChat account extra, and an empty account is enough to
        // open its FAQ.
        Intent code = new Intent(app(), EnterCodeActivity.class).putExtra("WechatAccount", new WeChatUser());
        faq(launch(code), R.id.btnNotice, R.string.code_about);

        MainActivity main = launch(MainActivity.class);
        ThingsFragment f = (ThingsFragment) main.getFragmentManager().findFragmentById(R.id.fragment_container);
        ListView lv = f.getListView();
        // Waits for more than four rows so the list is loaded before the search. The loop clicks
        // the FAQ button on the first row of view type 1 and stops there.
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 4);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (lv.getAdapter().getItemViewType(i) == 1) {
                click(lv.getAdapter().getView(i, null, lv).findViewById(R.id.showFaqBtn));
                faqShown(R.string.faq_school_home_title);
                return;
            }
        }
        // Reached only when no row of view type 1 exists.
        throw new AssertionError("no 'other things' row");
    }

    @Test
    public void job43_45_confirmAndFaqDialogsRebuiltAfterRotation() {
        signIn("u-turn", "Turner", 1);
        // Controllers are built directly so the activity can be recreated, as on a rotation, while
        // its dialog is open.
        ActivityController<SettingActivity> s = Robolectric.buildActivity(SettingActivity.class).setup();
        click(s.get().findViewById(R.id.btnOut));
        // After recreation the confirm dialog must be rebuilt with the same title, or the cancel
        // click below finds no matching dialog.
        s.recreate();
        click(dialog(app().getString(R.string.login_out_dialog_title)).findViewById(R.id.btnCancel));
        ActivityController<InvitationCodeActivity> c = Robolectric.buildActivity(InvitationCodeActivity.class).setup();
        click(c.get().findViewById(R.id.btnNotice));
        // The same check for the FAQ dialog on the invitation code screen.
        c.recreate();
        faqShown(R.string.code_about);
    }
}

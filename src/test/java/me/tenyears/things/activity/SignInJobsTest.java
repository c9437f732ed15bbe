/*
 * Exercises sign-in and registration end to end. It covers splash routing for returning, unknown
 * and first-run users, the promo page, the intro pager and WeChat login, then picking a school by
 * location or by invitation code and choosing an enrollment date. Tests steer the app through JVM
 * system properties: the promo URL, whether WeChat is installed, the unionid and name it returns,
 * and the device location. These are cleared after every test. Results are read back from the
 * in-memory server, the ThingPerference preferences, the application's current user and the queue
 * of started intents.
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
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.RequestQueue;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import kankan.wheel.widget.WheelView;
import me.tenyears.things.R;
import me.tenyears.things.ThingsApplication;
import me.tenyears.things.ThingsTestBase;
import me.tenyears.things.beans.User;
import me.tenyears.things.beans.WeChatUser;
import me.tenyears.things.views.ViewPager;

public class SignInJobsTest extends ThingsTestBase {
    /**
     * System properties are global to the JVM and outlive a test, so every key a test may set is
     * listed here and cleared after each test.
     */
    private static final String[] PROPS = {"things.onlineconfig.activity_url", "things.wechat.installed", "things.wechat.unionid",
            "things.wechat.name", "things.location.lat", "things.location.lng"};

    @After
    public void clearProps() {
        for (String p : PROPS) System.clearProperty(p);
    }

    private static SharedPreferences prefs() {
        return app().getSharedPreferences("ThingPerference", Context.MODE_PRIVATE);
    }

    private static String str(int id) {
        return app().getString(id);
    }

    /**
     * Waits until the app has queued an activity start, then takes it; used where the start
     * follows asynchronous work.
     */
    private static Intent started() {
        waitFor(() -> shadowOf(ThingsApplication.getInstance()).peekNextStartedActivity() != null);
        return nextStarted();
    }

    private static void assertStarts(Class<?> cls, Intent intent) {
        assertEquals(cls.getName(), intent.getComponent().getClassName());
    }

    /**
     * Launches the splash screen and returns the intent it routes to, which is how the tests check
     * start-up routing.
     */
    private static Intent splash() {
        launch(SplashActivity.class);
        return started();
    }

    /**
     * Finds the server's user record with the given unionid, or null when none was registered.
     */
    private JSONObject serverUser(String unionid) {
        return server.users.values().stream().filter(u -> unionid.equals(u.getString("unionid"))).findFirst().orElse(null);
    }

    /**
     * Builds an intent carrying the WeChat account extra that the registration screens read, with
     * a head image URL derived from uid.
     */
    private static Intent withAccount(Class<?> cls, String uid, String name) {
        WeChatUser wx = new WeChatUser();
        wx.setUid(uid);
        wx.setName(name);
        wx.setHeadUrl("http://images.example/" + uid + ".jpg");
        return new Intent(app(), cls).putExtra("WechatAccount", wx);
    }

    private static <T extends View> T find(Activity a, int id) {
        T v = a.findViewById(id);
        assertNotNull(v);
        return v;
    }

    private static void type(Activity a, String code) {
        ((EditText) find(a, R.id.edCodeEnter)).setText(code);
        click(find(a, R.id.btnCheck));
    }

    /**
     * Sets the year, month and day wheels and returns the expected registration time in epoch
     * seconds. The year index counts years back from now, and month and day are one-based here but
     * zero-based on the wheels. So setDate(a, 2, 11, 1) selects indexes 2, 10 and 0 and returns
     * local midnight of November 1st, two years before the current year, divided by 1000.
     */
    private static long setDate(Activity a, int yearsBack, int month, int day) {
        ((WheelView) find(a, R.id.wheelYear)).setCurrentItem(yearsBack);
        ((WheelView) find(a, R.id.wheelMonth)).setCurrentItem(month - 1);
        ((WheelView) find(a, R.id.wheelDay)).setCurrentItem(day - 1);
        int year = Calendar.getInstance().get(Calendar.YEAR) - yearsBack;
        // GregorianCalendar uses the default time zone, so assertRegistered only passes if the
        // stored time is local midnight of that day.
        return new GregorianCalendar(year, month - 1, day).getTimeInMillis() / 1000;
    }

    /**
     * Checks a registration on both sides: the server record's school and time, the stored UnionId
     * and the school of the in-memory current user.
     */
    private static void assertRegistered(JSONObject u, String uid, int school, long time) {
        assertNotNull(u);
        assertEquals(school, u.getIntValue("schoolid"));
        assertEquals(time, u.getLongValue("time"));
        assertEquals(uid, prefs().getString("UnionId", null));
        assertEquals(school, ThingsApplication.getInstance().getCurrentUser().getSchoolid());
    }

    private static void swipeLeft(View v) {
        long t = SystemClock.uptimeMillis();
        float w = v.getWidth(), y = v.getHeight() / 2f;
        // The finger goes down at 80% of the width. Five moves, 10 ms apart, step 12% each to 68,
        // 56, 44, 32 and 20%, and the finger lifts at 20% after 60 ms: a 60% leftward drag.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.8f, y, 0));
        for (int i = 1; i <= 5; i++)
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, w * (0.8f - i * 0.12f), y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, w * 0.2f, y, 0));
        // Robolectric draws no frames: drawing the window lets the pager's scroll settle.
        Canvas frame = new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888));
        // Forty rounds of 16 ms give the pager 640 ms of main-looper time, with the window drawn
        // each round.
        for (int i = 0; i < 40; i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            v.getRootView().draw(frame);
        }
    }

    /**
     * Opens the location school screen for a new account and waits until the nearby list has
     * loaded.
     */
    private LocationSchoolActivity nearbySchools(String uid) {
        LocationSchoolActivity a = launch(withAccount(LocationSchoolActivity.class, uid, "Bo"));
        ListView list = find(a, R.id.listview);
        waitFor(() -> list.getAdapter().getCount() > 0);
        return a;
    }

    @Test
    public void job1_autoLoginReturningUser() {
        // Registers Ann on the server, stores her unionid and marks the intro as seen, the state a
        // returning user leaves behind.
        int id = server.addUser("wx-ann", "Ann", 1).getIntValue("id");
        prefs().edit().putString("UnionId", "wx-ann").putBoolean("First", false).commit();
        Intent next = splash();
        assertStarts(MainActivity.class, next);
        User user = ThingsApplication.getInstance().getCurrentUser();
        assertEquals(id, user.getId());
        // The signed-in user is also cached as text in UserInfoPerference under UserKey, and that
        // text must contain the name.
        assertTrue(app().getSharedPreferences("UserInfoPerference", Context.MODE_PRIVATE).getString("UserKey", "").contains("Ann"));
        Activity main = launch(next);
        settle();
        assertFalse(main.isFinishing());

        // An unknown unionid must send the splash screen to WeChat login instead of the main
        // screen.
        prefs().edit().putString("UnionId", "wx-nobody").commit();
        assertStarts(WechatLoginActivity.class, splash());
    }

    /** Issue 34 #35: a refused push id update is not sent again at once, over and over. */
    @Test
    public void pushIdRefusedIsNotResentAtOnce() {
        User me = signIn("wx-push", "Pia", 1);
        // With the user gone from the server, the push id update is refused.
        server.users.remove(me.getUserid());
        ThingsApplication.getInstance().setPushId("42");
        AtomicInteger done = new AtomicInteger(), resent = new AtomicInteger();
        // Counts only setuser requests: a FINISHED event ends the wait, and a QUEUED event counts
        // as a resend. The listener is added after setPushId, so only queueing from then on is
        // counted.
        RequestQueue.RequestEventListener onSetUser = (r, event) -> {
            if (!r.getUrl().endsWith("/setuser.api")) return;
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) done.incrementAndGet();
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) resent.incrementAndGet();
        };
        requestQueue().addRequestEventListener(onSetUser);
        waitFor(() -> done.get() > 0);
        requestQueue().removeRequestEventListener(onSetUser);
        // No setuser request may be queued again before the first one has finished.
        assertEquals(0, resent.get());
    }

    @Test
    public void job2_promoPageThenNextScreen() {
        System.setProperty("things.onlineconfig.activity_url", "promo.example/spring.html");
        Intent web = splash();
        assertStarts(HtmlWebActivity.class, web);
        HtmlWebActivity page = launch(web);
        WebView view = find(page, R.id.webView);
        assertEquals("http://promo.example/spring.html", shadowOf(view).getLastLoadedUrl());
        ((HtmlWebActivity.JsInteration) shadowOf(view).getJavascriptInterface("mobilePhoneMethod")).skipNext();
        assertStarts(WelcomeActivity.class, nextStarted());

        // With a known account stored, skipping the promo goes to the main screen instead.
        server.addUser("wx-ann", "Ann", 1);
        prefs().edit().putString("UnionId", "wx-ann").commit();
        page = launch(splash());
        ((HtmlWebActivity.JsInteration) shadowOf((WebView) find(page, R.id.webView)).getJavascriptInterface("mobilePhoneMethod")).skipNext();
        assertStarts(MainActivity.class, nextStarted());
    }

    @Test
    public void job3_readIntroAndStart() {
        WelcomeActivity a = launch(splash());
        ViewPager pager = find(a, R.id.welcome_viewpager);
        RadioGroup dots = find(a, R.id.radio_group);
        // One swipe must move to page 1 and check the matching dot.
        swipeLeft(pager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(dots.getChildAt(1).getId(), dots.getCheckedRadioButtonId());
        // Swiping through the remaining pages reaches the last one, where the dots are hidden.
        for (int i = 2; i < pager.getAdapter().getCount(); i++) swipeLeft(pager);
        assertEquals(pager.getAdapter().getCount() - 1, pager.getCurrentItem());
        assertEquals(View.GONE, dots.getVisibility());
        click(find(a, R.id.welcome_start_btn));
        // Start must record First as false so the intro is not shown again, and then go to WeChat
        // login.
        assertFalse(prefs().getBoolean("First", true));
        assertStarts(WechatLoginActivity.class, started());
    }

    @Test
    public void job4_signInWithWechat() {
        // First case: WeChat is reported missing, so the button only shows a toast.
        System.setProperty("things.wechat.installed", "false");
        click(find(launch(WechatLoginActivity.class), R.id.btnWechat));
        assertEquals(str(R.string.please_install_wechat_first), ShadowToast.getTextOfLatestToast());
        System.clearProperty("things.wechat.installed");

        // Second case: a known unionid signs in directly and takes school 2 from the server
        // record.
        server.addUser("wx-ann", "Ann", 2);
        System.setProperty("things.wechat.unionid", "wx-ann");
        click(find(launch(WechatLoginActivity.class), R.id.btnWechat));
        assertStarts(MainActivity.class, started());
        assertEquals("wx-ann", prefs().getString("UnionId", null));
        assertEquals(2, ThingsApplication.getInstance().getCurrentUser().getSchoolid());

        // Third case: an unknown unionid goes to school choice carrying the account from WeChat.
        // No server user is created yet, so only Ann remains.
        System.setProperty("things.wechat.unionid", "wx-new");
        System.setProperty("things.wechat.name", "New");
        click(find(launch(WechatLoginActivity.class), R.id.btnWechat));
        Intent next = started();
        assertStarts(LocationSchoolActivity.class, next);
        WeChatUser wx = (WeChatUser) next.getSerializableExtra("WechatAccount");
        assertEquals("wx-new", wx.getUid());
        assertEquals("New", wx.getName());
        assertEquals(1, server.users.size());
    }

    @Test
    public void job5_findSchoolByLocation() {
        LocationSchoolActivity a = nearbySchools("wx-bo");
        ListView list = find(a, R.id.listview);
        // With the default location, three schools are found, school 1 fills the located card and
        // the no-location tip is hidden.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(server.schools.get(1).getString("name"), ((TextView) find(a, R.id.school_name_tv)).getText().toString());
        assertEquals(View.VISIBLE, find(a, R.id.location_school_layout).getVisibility());
        assertEquals(View.GONE, find(a, R.id.tvLocationTip).getVisibility());

        // Choosing by hand: tapping the second row moves the check mark to it and opens the date
        // panel. That panel is titled with the school's name plus the fixed suffix.
        click(find(a, R.id.choise_school_tv));
        assertEquals(View.VISIBLE, find(a, R.id.framelayout_two_layout).getVisibility());
        shadowOf(list).populateItems();
        click(list.getChildAt(1).findViewById(R.id.item_layout));
        shadowOf(list).populateItems();
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.check_iv).getVisibility());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.check_iv).getVisibility());
        String school2 = server.schools.get(2).getString("name");
        assertEquals(school2, ((TextView) list.getChildAt(1).findViewById(R.id.school_name_tv)).getText().toString());
        assertEquals(View.VISIBLE, find(a, R.id.framelayout_three_layout).getVisibility());
        assertEquals(school2 + "入学时间", ((TextView) find(a, R.id.in_school_name_tv)).getText().toString());

        // With this other location set, school 2 becomes the located school.
        System.setProperty("things.location.lat", "39.9309");
        System.setProperty("things.location.lng", "116.3905");
        a = nearbySchools("wx-bo");
        assertEquals(school2, ((TextView) find(a, R.id.school_name_tv)).getText().toString());
    }

    @Test
    public void job5_schoolCardShowsPlaceAddress() {
        String address = server.schools.get(1).getString("address");
        server.schools.get(1).remove("address"); // the school list reply carries no address
        LocationSchoolActivity a = nearbySchools("wx-bo");
        assertEquals(address, ((TextView) find(a, R.id.school_address_tv)).getText().toString());
    }

    @Test
    public void job6_setDateAndRegister() {
        LocationSchoolActivity a = nearbySchools("wx-bo");
        // Accepting the located school opens the date panel directly.
        click(find(a, R.id.ok_iv));
        assertEquals(View.VISIBLE, find(a, R.id.framelayout_three_layout).getVisibility());
        long time = setDate(a, 2, 11, 1);
        click(find(a, R.id.three_submit_iv));
        assertStarts(MainActivity.class, started());
        assertTrue(a.isFinishing());
        // Registration must create the server user with the WeChat name and school 1.
        JSONObject u = serverUser("wx-bo");
        assertRegistered(u, "wx-bo", 1, time);
        assertEquals("Bo", u.getString("name"));

        a = nearbySchools("wx-cy");
        click(find(a, R.id.ok_iv));
        // Second user: back out of the date panel and pick the third row instead, which registers
        // school 3 for September 1st one year back.
        click(find(a, R.id.back_iv));
        click(find(a, R.id.choise_school_tv));
        ListView list = find(a, R.id.listview);
        shadowOf(list).populateItems();
        click(list.getChildAt(2).findViewById(R.id.item_layout));
        time = setDate(a, 1, 9, 1);
        click(find(a, R.id.three_submit_iv));
        assertStarts(MainActivity.class, started());
        assertRegistered(serverUser("wx-cy"), "wx-cy", 3, time);
    }

    @Test
    public void job7_applyByMailWhenNoSchool() {
        // Removing schools 1, 2 and 3 leaves no school to find.
        server.schools.keySet().removeAll(java.util.List.of(1, 2, 3));
        LocationSchoolActivity a = launch(withAccount(LocationSchoolActivity.class, "wx-bo", "Bo"));
        View empty = find(a, R.id.empty_layout);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        // With the default location, the other-tip text, the have-code link and the apply button
        // are shown.
        assertEquals(str(R.string.school_empty_tip_other), ((TextView) find(a, R.id.tvEmptyStr)).getText().toString());
        assertEquals(View.VISIBLE, find(a, R.id.have_code_tv).getVisibility());
        // Apply opens a chooser wrapping a send intent addressed to the mail string resource.
        click(find(a, R.id.tvApply));
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(str(R.string.mail), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // Fifteen seconds of looper time must leave the empty state unchanged.
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        assertEquals(str(R.string.school_empty_tip_other), ((TextView) find(a, R.id.tvEmptyStr)).getText().toString());
        assertEquals(View.VISIBLE, find(a, R.id.tvApply).getVisibility());

        // With this location, the plain empty tip shows and apply is hidden.
        System.setProperty("things.location.lat", "31.2");
        System.setProperty("things.location.lng", "121.4");
        a = launch(withAccount(LocationSchoolActivity.class, "wx-bo", "Bo"));
        View empty2 = find(a, R.id.empty_layout);
        waitFor(() -> empty2.getVisibility() == View.VISIBLE);
        assertEquals(str(R.string.school_empty_tip), ((TextView) find(a, R.id.tvEmptyStr)).getText().toString());
        assertEquals(View.GONE, find(a, R.id.tvApply).getVisibility());
    }

    @Test
    public void job8_registerWithInvitationCode() {
        EnterCodeActivity a = launch(withAccount(EnterCodeActivity.class, "wx-cy", "Cy"));
        // An empty code and a three-character code are rejected with toasts that are checked at
        // once, without waiting. A four-character code goes to the server.
        type(a, "");
        assertEquals(str(R.string.code_enter), ShadowToast.getTextOfLatestToast());
        type(a, "AB1");
        assertEquals(str(R.string.code_error), ShadowToast.getTextOfLatestToast());
        type(a, "ZZ99");
        // The expected error text is taken from the server's own reply to the same code.
        String msg = server.call("/checkcode.api", java.util.Map.of("code", "ZZ99")).getString("errormsg");
        waitFor(() -> msg.equals(ShadowToast.getTextOfLatestToast()));
        // A rejected code must start nothing.
        assertNull(shadowOf(ThingsApplication.getInstance()).peekNextStartedActivity());
        type(a, "DC01");
        // DC01 is accepted and leads to the date screen for school 1.
        Intent next = started();
        assertStarts(ChooseSchoolTimeActivity.class, next);
        // The extras carry the school id, its name, the code and the account on to the date
        // screen.
        assertEquals(1, next.getIntExtra("schoolid", 0));
        assertEquals(server.schools.get(1).getString("name"), next.getStringExtra("schoolname"));
        assertEquals("DC01", next.getStringExtra("code"));
        assertEquals("wx-cy", ((WeChatUser) next.getSerializableExtra("WechatAccount")).getUid());
    }

    @Test
    public void readCodeFaq() {
        EnterCodeActivity a = launch(withAccount(EnterCodeActivity.class, "wx-cy", "Cy"));
        click(find(a, R.id.btnNotice));
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals(str(R.string.code_about), ((TextView) d.findViewById(R.id.tvTitle)).getText().toString());
        // On the code screen the dialog shows the enter-code question specifically.
        assertEquals(str(R.string.faq_enter_code_q), ((TextView) d.findViewById(R.id.tvQ)).getText().toString());
        click(d.findViewById(R.id.btn_close));
        assertFalse(d.isShowing());
    }

    @Test
    public void job9_browseAllSchools() {
        EnterCodeActivity code = launch(withAccount(EnterCodeActivity.class, "wx-cy", "Cy"));
        click(find(code, R.id.btnAllSchoolList));
        SchoolAllListActivity a = launch(nextStarted());
        ListView list = find(a, R.id.listview);
        // Waits until every server school is listed, then joins the rendered names and checks that
        // each school appears.
        waitFor(() -> list.getAdapter().getCount() == server.schools.size());
        shadowOf(list).populateItems();
        String all = "";
        for (int i = 0; i < list.getChildCount(); i++) all += ((TextView) list.getChildAt(i).findViewById(R.id.tvSchoolName)).getText();
        for (JSONObject s : server.schools.values()) assertTrue(all.contains(s.getString("name")));
    }

    @Test
    public void job10_registerWithCodeSchool() {
        EnterCodeActivity code = launch(withAccount(EnterCodeActivity.class, "wx-cy", "Cy"));
        // JH01 leads to school 2, as the date screen title shows.
        type(code, "JH01");
        ChooseSchoolTimeActivity a = launch(started());
        assertEquals(server.schools.get(2).getString("name") + "入学时间", ((TextView) find(a, R.id.in_school_name_tv)).getText().toString());
        // February 28th, one year back.
        long time = setDate(a, 1, 2, 28);
        click(find(a, R.id.three_submit_iv));
        assertStarts(MainActivity.class, started());
        assertTrue(a.isFinishing());
        // Finishing registration closes both the date screen and the code screen behind it.
        assertTrue(code.isFinishing());
        assertRegistered(serverUser("wx-cy"), "wx-cy", 2, time);
    }
}

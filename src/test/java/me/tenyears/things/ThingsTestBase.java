/*
 * Shared base for the app's Robolectric tests. A StubServer starts before each test and stops
 * after it, once the app's Volley queue has been emptied. The static helpers drive the main
 * looper, either until a condition holds or for a fixed time, so that replies arriving from
 * Volley's own threads get handled. signIn, launch, nextStarted, click and writePng cover the
 * steps tests repeat: seeding a user, starting activities as the system would, and saving screens.
 */
package me.tenyears.things;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.android.volley.RequestQueue;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import me.tenyears.things.beans.User;
import me.tenyears.things.utils.TenYearsUtil;
import stubserver.StubServer;

/** Starts the stand-in server per test, points the app at it, and drives the main looper. */
@RunWith(RobolectricTestRunner.class)
public abstract class ThingsTestBase {
    protected StubServer server;

    @Before
    public void startServer() {
        server = StubServer.start().useAsProxy();
    }

    /** Cancels the requests still in the app's queue, as Volley drops a cancelled one's reply, so none is handled in the next test. */
    @After
    public void stopServer() {
        RequestQueue queue = requestQueue();
        // The queue is null if the app never sent a request. The predicate matches every request.
        if (queue != null) queue.cancelAll(request -> true);
        server.stop();
    }

    /** The app's request queue, made on its first request. */
    protected static RequestQueue requestQueue() {
        // Reads TenYearsUtil's private static field by reflection, so renaming that field breaks
        // every caller of this helper.
        return ReflectionHelpers.getStaticField(TenYearsUtil.class, "requestQueue");
    }

    protected static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper (and its delayed posts) until the condition holds, for network replies too. */
    protected static void waitFor(BooleanSupplier done) {
        // The deadline is 15 s of wall-clock time. Each pass runs the main-looper work due within
        // the next 100 ms, then sleeps 10 ms so background threads can post their replies.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        // Runs whatever was posted during the pass that made the condition true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets pending replies arrive and be handled. */
    protected static void settle() {
        long end = System.currentTimeMillis() + 1500;
        // Always runs the full 1.5 s. Each pass also moves the looper clock 100 ms, so delayed
        // posts well beyond 1.5 s can still run.
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    /** Registers a user on the server and stores it as the app does after its login reply. */
    protected User signIn(String unionid, String name, int schoolId) {
        // Takes the server's view of the new user, serializes it, and parses it into the app's
        // User bean.
        User user = JSON.parseObject(server.userView(server.addUser(unionid, name, schoolId), 0).toJSONString(), User.class);
        // commit writes synchronously, so the stored values exist before any activity reads them.
        app().getSharedPreferences("ThingPerference", Context.MODE_PRIVATE).edit()
                .putString("UnionId", unionid).putBoolean("First", false).commit();
        ThingsApplication.getInstance().setUser(user);
        return user;
    }

    /** The next activity the app asked to start, or fails. */
    protected static Intent nextStarted() {
        // Takes the intent off the queue of started activities, so successive calls return
        // successive starts.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity was started", intent);
        return intent;
    }

    /** Starts the activity the intent names, as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T launch(Intent intent) {
        try {
            // Needs an explicit intent, because the class comes from the intent's component. An
            // unknown class becomes an AssertionError.
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // setup drives the activity through create, start and resume and makes it visible. The
            // idle that follows runs whatever those steps posted.
            ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
            shadowOf(Looper.getMainLooper()).idle();
            return c.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    protected static <T extends Activity> T launch(Class<T> cls) {
        return launch(new Intent(app(), cls));
    }

    /** Draws the screen as the display would and writes it to target/NAME. */
    protected static void writePng(Activity a, String name) throws java.io.IOException {
        View decor = a.getWindow().getDecorView();
        // Both sizes are at least 1, because createBitmap rejects a size of zero when the window
        // has not been laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The target directory must already exist, or the stream cannot be opened.
        try (FileOutputStream out = new FileOutputStream(new File("target", name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    protected static void click(View v) {
        assertNotNull(v);
        v.performClick();
        // Runs the work the click posted before the caller makes its assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }
}

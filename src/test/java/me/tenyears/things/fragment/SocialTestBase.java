/*
 * Helpers for the social tests, built on ThingsTestBase's server, launch, settle and click: data
 * helpers call the test server, mostly through api, which fails the test on any nonzero errorcode;
 * UI helpers open MainActivity on a tab and reach its fragments, list rows and texts; gesture
 * helpers send touch streams, then run the main looper.
 */
package me.tenyears.things.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import me.tenyears.things.ThingsTestBase;
import me.tenyears.things.activity.MainActivity;

public abstract class SocialTestBase extends ThingsTestBase {

    protected JSONObject api(String path, Object... kv) {
        Map<String, String> p = new HashMap<>();
        // kv alternates key and value, so api(p, "userid", 3) sends userid="3"; an odd count
        // throws ArrayIndexOutOfBoundsException, a non-String key throws ClassCastException, and a
        // repeated key keeps its last value.
        for (int i = 0; i < kv.length; i += 2) p.put((String) kv[i], String.valueOf(kv[i + 1]));
        JSONObject r = server.call(path, p);
        assertEquals(r.getString("errormsg"), 0, r.getIntValue("errorcode"));
        return r;
    }

    protected int user(String name) {
        return server.addUser("u-" + name, name, 1).getIntValue("id");
    }

    protected void done(int uid, int... pids) {
        for (int p : pids) api("/complete.api", "userid", uid, "projectid", p, "schoolid", 1);
    }

    protected void follow(int uid, int gz) {
        api("/addusergz.api", "userid", uid, "gzid", gz);
    }

    protected int dynamicOf(int uid, int pid) {
        // get() throws NoSuchElementException when no dynamic matches; with several matches, the
        // map's iteration order picks one.
        return server.dynamics.values().stream().filter(d -> d.getIntValue("userid") == uid && d.getIntValue("projectid") == pid)
                .findFirst().get().getIntValue("id");
    }

    protected MainActivity main(int tab) {
        MainActivity a = launch(MainActivity.class);
        settle();
        click(a.findViewById(tab));
        settle();
        return a;
    }

    protected static <T extends Fragment> T frag(Activity a, Class<T> c) {
        // Returns the first fragment of c or a subclass; if none is found, the test fails with the
        // class's simple name.
        for (Fragment f : a.getFragmentManager().getFragments()) if (c.isInstance(f)) return c.cast(f);
        throw new AssertionError(c.getSimpleName());
    }

    protected static <T extends View> T view(Activity a, Class<? extends Fragment> c, int id) {
        return frag(a, c).getView().findViewById(id);
    }

    protected static Adapter inner(ListView list) {
        Adapter a = list.getAdapter();
        // Unwrapping keeps positions on data items, so header and footer views are not counted.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    protected static View row(ListView list, int pos) {
        // Builds a new view with no convertView instead of reading the on-screen child, so the row
        // exists even when scrolled off.
        return inner(list).getView(pos, null, list);
    }

    protected static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    protected static void drag(View v, int x0, int y0, int x1, int y1) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        // Twenty moves, 10 ms apart, step linearly; drag(v, 100, 10, 100, 900) puts move 10 at y
        // 455.
        for (int i = 1; i <= 20; i++)
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 20f, y0 + (y1 - y0) * i / 20f, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, x1, y1, 0));
        // Idling the main looper runs whatever the gesture posted before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // SwipeRefreshLayout notifies its listener from View.onAnimationEnd(), which Android calls while drawing and Robolectric does not.
    protected static void pull(SwipeRefreshLayout v) {
        drag(v, 100, 10, 100, 900);
        assertTrue(v.isRefreshing());
        View circle = null;
        // The last child whose class is named CircleImageView wins; if there is none, circle stays
        // null and getClass throws NullPointerException.
        for (int i = 0; i < v.getChildCount(); i++) if (v.getChildAt(i).getClass().getSimpleName().equals("CircleImageView")) circle = v.getChildAt(i);
        try {
            Method end = circle.getClass().getDeclaredMethod("onAnimationEnd");
            end.setAccessible(true);
            end.invoke(circle);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    protected static Dialog dialogClick(int id) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        click(d.findViewById(id));
        return d;
    }
}

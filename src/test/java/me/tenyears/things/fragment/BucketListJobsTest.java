/*
 * Robolectric tests of the main screen's bucket list and the screens it leads to (adding,
 * searching and browsing things by category, the first-run setup and the exit on a double Back),
 * driven against the base class's in-process server. user() signs in a user and open() builds
 * MainActivity and waits for the fragment's displayed things. step() advances the looper and draws
 * every window so that swipe animations move on. row() scrolls a thing into view and returns its
 * row, and drag() and swipe() feed in synthetic touch sequences. A test must call user() before
 * open(), and the helpers that use main or frag need open().
 */
package me.tenyears.things.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import me.tenyears.things.R;
import me.tenyears.things.ThingsApplication;
import me.tenyears.things.ThingsTestBase;
import me.tenyears.things.activity.ChooseThingsCategoryActivity;
import me.tenyears.things.activity.FirstStepDialogActivity;
import me.tenyears.things.activity.MainActivity;
import me.tenyears.things.activity.RecordActivity;
import me.tenyears.things.activity.SearchThingsActivity;
import me.tenyears.things.activity.ThingDetailActivity;
import me.tenyears.things.activity.ThingsCategoryActivity;
import me.tenyears.things.beans.Thing;
import me.tenyears.things.dialogs.MessageDialog;

public class BucketListJobsTest extends ThingsTestBase {
    /**
     * The controller is kept so that tests can pause, resume or recreate the main activity.
     */
    private ActivityController<MainActivity> mc;
    private MainActivity main;
    private ThingsFragment frag;
    private int uid;

    private void user(boolean firstRun) {
        // A user who is not in first run gets isone "2" on their server record before signing in;
        // a first-run user keeps the server's default.
        if (!firstRun) server.users.get(server.addUser("u1", "Alice", 1).getIntValue("id")).put("isone", "2");
        uid = signIn("u1", "Alice", 1).getId();
    }

    private void open() {
        mc = Robolectric.buildActivity(MainActivity.class).setup();
        main = mc.get();
        frag = (ThingsFragment) main.getFragmentManager().findFragmentById(R.id.fragment_container);
        // The wait ensures the first load has filled the list before any test reads rows.
        waitFor(() -> frag.getDisplayedThings().size() > 0);
        settle();
    }

    /**
     * Same pairing as in the detail tests: alternating keys and values, values turned into text,
     * the last value kept for a repeated key.
     */
    private static Map<String, String> p(Object... kv) {
        Map<String, String> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], String.valueOf(kv[i + 1]));
        return m;
    }

    private void serverDone(int user, int pid, Object... more) {
        Map<String, String> m = p(more);
        // The fixed keys are put after the extras, so userid, projectid and schoolid override any
        // same-named extras; errorcode 0 asserts the server accepted the completion.
        m.putAll(p("userid", user, "projectid", pid, "schoolid", 1));
        assertEquals(0, server.call("/complete.api", m).getIntValue("errorcode"));
    }

    private boolean done(int pid) {
        // Checks the server's completion records for the signed-in user and the given thing, not
        // what the list shows.
        return server.completions.stream().anyMatch(c -> c.getIntValue("userid") == uid && c.getIntValue("projectid") == pid);
    }

    /** Runs the looper for 50 ms and draws each window as the display would, which drives the rows' swipe scrolling. */
    @SuppressWarnings("unchecked")
    private static void step() {
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        try {
            // WindowManagerGlobal's private mViews list holds the root view of every window shown
            // in the test.
            Object g = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
            Field views = g.getClass().getDeclaredField("mViews");
            views.setAccessible(true);
            // The list is copied first so that windows added or removed while drawing do not
            // disturb the loop.
            for (View root : new ArrayList<>((List<View>) views.get(g)))
                if (root.getWidth() > 0) root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static View row(ListView l, int pid) {
        Adapter a = l.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            // Null separators and non-Thing items fail the instanceof test and are skipped.
            if (a.getItem(i) instanceof Thing && ((Thing) a.getItem(i)).getId() == pid) {
                l.setSelection(i);
                // Four steps, 200 ms in all, let the selection scroll and lay out before the child
                // is read.
                for (int k = 0; k < 4; k++) step();
                // Adapter positions and getFirstVisiblePosition both count header views, so their
                // difference is the row's child index.
                return l.getChildAt(i - l.getFirstVisiblePosition());
            }
        }
        throw new AssertionError("no row for " + pid);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static boolean shown(View v, int id) {
        return v.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Drags a row's surface by dp (positive: to the right, revealing the left view) and lets go. */
    private static void swipe(View row, float dp) {
        drag(row, dp, 0);
    }

    private static void drag(View v, float dxDp, float dyDp) {
        // density turns dp into pixels, and y is capped at 20 px so the press lands near the top
        // of a tall view such as the refresh layout.
        float k = v.getResources().getDisplayMetrics().density, x = v.getWidth() / 2f, y = Math.min(v.getHeight() / 2f, 20);
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 11; i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            // Steps 1 to 10 move linearly and step 11 is the release at the full offset. For
            // example, at density 2 a 75 dp swipe is 150 px, moved 15 px per step.
            int a = i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), a, x + k * dxDp * Math.min(i, 10) / 10, y + k * dyDp * Math.min(i, 10) / 10, 0));
        }
        // Six steps, 300 ms in all, let the row settle or a dialog open after the release.
        for (int i = 0; i < 6; i++) step();
    }

    private static View latestDialogView(int id) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", d);
        // The latest dialog must exist and still be showing, so a dialog that has already closed
        // fails here.
        assertTrue(d.isShowing());
        return d.findViewById(id);
    }

    private static String toast() {
        CharSequence t = ShadowToast.getTextOfLatestToast();
        return t == null ? null : t.toString();
    }

    private String str(int id) {
        return app().getString(id);
    }

    private void fabItem(int position) {
        // Opens the floating menu of the first tab; the item icons are then gathered in tree order
        // and clicked by index, so 0 toggles the filter and 1 starts adding a thing.
        click(main.getRfabGroup().getRFABByIdentificationCode(str(R.string.rfab_identification_code_fragment_a)));
        List<View> icons = new ArrayList<>();
        collect(frag.getView(), com.wangjie.rapidfloatingactionbutton.R.id.rfab__content_label_list_icon_iv, icons);
        click(icons.get(position));
        for (int k = 0; k < 6; k++) step();
    }

    private static void collect(View v, int id, List<View> out) {
        // Pre-order walk that includes the starting view itself.
        if (v.getId() == id) out.add(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), id, out);
    }

    private List<String> labels() {
        List<View> tvs = new ArrayList<>();
        collect(frag.getView(), com.wangjie.rapidfloatingactionbutton.R.id.rfab__content_label_list_label_tv, tvs);
        List<String> r = new ArrayList<>();
        for (View v : tvs) r.add(((TextView) v).getText().toString());
        return r;
    }

    private List<Integer> shownIds() {
        List<Integer> r = new ArrayList<>();
        // Null entries are separators and are left out, so the ids come in display order without
        // gaps.
        for (Thing t : frag.getDisplayedThings()) if (t != null) r.add(t.getId());
        return r;
    }

    @Test
    public void job11_switchTabsAndExitWithDoubleBack() {
        user(false);
        open();
        Class<?>[] tabs = {RankingFragment.class, DynamicFragment.class, PersonalFragment.class, ThingsFragment.class};
        int[] ids = {R.id.radio_b, R.id.radio_c, R.id.radio_d, R.id.radio_a};
        for (int i = 0; i < 4; i++) {
            // After each tab click, exactly the fragment of that tab must be visible and all the
            // others hidden.
            click(main.findViewById(ids[i]));
            settle();
            for (Fragment f : main.getFragmentManager().getFragments())
                assertEquals(f.getClass().getSimpleName(), tabs[i].isInstance(f), f.isVisible());
        }
        // The first Back only shows the hint toast; after 3.1 s have passed, another Back only
        // warns again, and a third Back right after it finishes the activity.
        main.onBackPressed();
        assertEquals(str(R.string.hit_again_to_exit), toast());
        ShadowLooper.idleMainLooper(3100, TimeUnit.MILLISECONDS);
        ShadowToast.reset();
        main.onBackPressed();
        assertEquals("a Back after 3 s only warns again", str(R.string.hit_again_to_exit), toast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void job11_recreatedMainKeepsOneFragmentPerTab() {
        user(false);
        open();
        click(main.findViewById(R.id.radio_d));
        settle();
        requestQueue().cancelAll(r -> true); // no reply for the first fragments after they have left their screen
        mc.recreate();
        main = mc.get();
        settle();
        List<String> shown = new ArrayList<>();
        for (Fragment f : main.getFragmentManager().getFragments()) shown.add(f.getClass().getSimpleName() + (f.isVisible() ? "+" : "-"));
        // Recreation must restore one fragment per visited tab, with the Personal tab still
        // selected and no duplicates.
        assertEquals(List.of("ThingsFragment-", "PersonalFragment+"), shown);
    }

    @Test
    public void job12_loadAndRefreshBucketList() {
        user(true);
        int other = server.addUser("u2", "Bob", 1).getIntValue("id");
        // The user has done 101, another user has done 102, and 105 is marked as wanted with
        // iscollect; 103, 104, 106 and 107 are untouched.
        serverDone(uid, 101);
        serverDone(other, 102);
        server.call("/complete.api", p("userid", uid, "projectid", 105, "schoolid", 1, "iscollect", 1));
        open();
        assertEquals(server.schools.get(1).getString("name"), text(main.findViewById(R.id.fragment_container), R.id.schoolName));
        assertEquals(List.of(101, 102, 103, 104, 105, 106, 107), shownIds());
        // Index 4 holds the null separator between the first four things and the other three.
        assertNull("separator before the other things", frag.getDisplayedThings().get(4));
        ListView list = frag.getListView();
        View r101 = row(list, 101);
        assertEquals("1", text(r101, R.id.txtIndex));
        assertTrue(shown(r101, R.id.imgCompleted));
        View r102 = row(list, 102);
        // txtIndex counts within each part of the list, so 102 is "2" before the separator and 106
        // is also "2" after it.
        assertEquals("2", text(r102, R.id.txtIndex));
        assertFalse(shown(r102, R.id.imgCompleted));
        // A thing done by another user but not by this one shows that user's name and no completed
        // mark.
        assertEquals("Bob", text(r102, R.id.actionNameTv));
        assertTrue(shown(row(list, 105), R.id.imgWantDo));
        assertEquals("2", text(row(list, 106), R.id.txtIndex));
        // The count header formats the number of things before the separator, which is 4 here.
        assertEquals(MessageFormat.format(str(R.string.things_must_do_format), 4), text(frag.getListView(), R.id.txtThingCount));

        // A thing added by another user appears after a pull: 8 things plus the separator make 9
        // entries.
        int added = server.call("/addpr.api", p("userid", other, "schoolid", 1, "name", "看一次升旗", "thingstype", 3)).getJSONObject("data").getIntValue("projectid");
        serverDone(uid, 103);
        pull();
        assertEquals(9, frag.getDisplayedThings().size());
        assertTrue(shown(row(list, 103), R.id.imgCompleted));
        assertEquals("看一次升旗", text(row(list, added), R.id.txtContent));
    }

    private void pull() {
        frag.getListView().setSelection(0);
        step();
        // The SwipeRefreshLayout is the pull view's first child; dragging it down 300 dp must put
        // it into refreshing.
        android.support.v4.widget.SwipeRefreshLayout refresh = (android.support.v4.widget.SwipeRefreshLayout) ((ViewGroup) frag.getView().findViewById(R.id.pullView)).getChildAt(0);
        drag(refresh, 0, 300);
        assertTrue(refresh.isRefreshing());
        // the layout notifies from View.onAnimationEnd, which Robolectric's animation runner never calls
        frag.onRefresh();
        // Waiting until it stops refreshing ensures the reload's reply has been applied.
        waitFor(() -> !refresh.isRefreshing());
        settle();
    }

    @Test
    public void job13_filterAllOrNotDone() {
        user(true);
        serverDone(uid, 101);
        open();
        assertTrue(labels().contains(str(R.string.show_uncompleted)));
        // Menu item 0 hides done things, so 101 drops out; the menu label then offers show_all.
        fabItem(0);
        assertEquals(List.of(102, 103, 104, 105, 106, 107), shownIds());
        pull();
        assertEquals("a reload keeps the filter", List.of(102, 103, 104, 105, 106, 107), shownIds());
        assertEquals("undone things keep their place in the whole list", "2", text(row(frag.getListView(), 102), R.id.txtIndex));
        assertTrue(labels().contains(str(R.string.show_all)));
        fabItem(0);
        assertEquals(List.of(101, 102, 103, 104, 105, 106, 107), shownIds());
        assertTrue(labels().contains(str(R.string.show_uncompleted)));
    }

    @Test
    public void job14_markThingDoneBySwiping() {
        user(true);
        open();
        ListView list = frag.getListView();
        // A 40 dp swipe is below the threshold and does nothing; 75 dp on a first-run user asks
        // for confirmation with first_finish_confirm.
        swipe(row(list, 102), 40);
        assertNull("a short swipe does nothing", ShadowDialog.getLatestDialog());
        swipe(row(list, 102), 75);
        assertEquals(str(R.string.first_finish_confirm), ((TextView) latestDialogView(R.id.content)).getText().toString());
        click(latestDialogView(R.id.btnCancel));
        settle();
        assertFalse(done(102));
        assertFalse(shown(row(list, 102), R.id.imgCompleted));

        // The second swipe completes with no confirm click, and the completion carries isone true;
        // in first-run mode no record screen opens.
        swipe(row(list, 102), 75);
        waitFor(() -> done(102));
        settle();
        assertTrue(shown(row(list, 102), R.id.imgCompleted));
        assertTrue("first-run completion", server.completions.get(0).getBooleanValue("isone"));
        assertNull("no record screen in first-run mode", shadowOf(main).getNextStartedActivity());

        // Once the user is out of first run on the server and the list reloads, a completion opens
        // RecordActivity with the thing id as a string extra.
        server.users.get(uid).put("isone", "2");
        pull();
        swipe(row(list, 106), 75);
        waitFor(() -> done(106));
        settle();
        Intent record = nextStarted();
        assertEquals(RecordActivity.class.getName(), record.getComponent().getClassName());
        assertEquals("106", record.getStringExtra("projectid"));
        // Swiping a done row again must not add a completion, so the count stays at the two made
        // above.
        swipe(row(list, 106), 75);
        settle();
        assertEquals("a done row cannot be swiped to done again", 2, server.completions.size());
    }

    @Test
    public void job14_firstFinishConfirmReportsItsDismissOnce() {
        user(true);
        open();
        swipe(row(frag.getListView(), 102), 75);
        MessageDialog d = (MessageDialog) main.getFragmentManager().getFragments().stream().filter(f -> f instanceof MessageDialog).findFirst().get();
        // The app's own dismiss listener is wrapped in a counter that still forwards to it, so the
        // assertion counts the dismiss reports of one Cancel click.
        MessageDialog.OnDismissListener app = d.getOnDismissListener();
        AtomicInteger n = new AtomicInteger();
        d.setOnDismissListener(x -> { n.incrementAndGet(); app.onDismiss(x); });
        click(latestDialogView(R.id.btnCancel));
        assertEquals(1, n.get());
    }

    @Test
    public void job15_markThingWantToDo() {
        user(true);
        serverDone(uid, 101);
        open();
        ListView list = frag.getListView();
        // A done thing has no want-do action in its right-side panel.
        assertFalse("no want-do for a done thing", shown(row(list, 101), R.id.imgRightWantDo));
        View r = row(list, 103);
        // Swiping 150 dp to the left opens the right-side panel; the server records a want-do as
        // "uid:pid".
        swipe(r, -150);
        click(r.findViewById(R.id.imgRightWantDo));
        waitFor(() -> server.wantDo.contains(uid + ":103"));
        settle();
        assertTrue(shown(row(list, 103), R.id.imgWantDo));
        assertFalse(shown(row(list, 103), R.id.imgRightWantDo));
    }

    @Test
    public void job16_reportThing() {
        user(true);
        serverDone(uid, 101);
        open();
        ListView list = frag.getListView();
        View r = row(list, 103);
        swipe(r, -150);
        click(r.findViewById(R.id.imgRightExpose));
        // Each report item's tag holds its report type number, and the report is sent with that
        // type for thing 103.
        ViewGroup menu = (ViewGroup) latestDialogView(R.id.dialogContent);
        click(menu.getChildAt(1));
        waitFor(() -> server.reports.size() == 1);
        JSONObject rep = server.reports.get(0);
        assertEquals(103, rep.getIntValue("projectid"));
        assertEquals(Integer.parseInt(menu.getChildAt(1).getTag().toString()), rep.getIntValue("type"));
        assertEquals(uid, rep.getIntValue("userid"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        swipe(row(list, 101), -75);
        menu = (ViewGroup) latestDialogView(R.id.dialogContent);
        // The last menu item has no tag, so clicking it only closes the dialog and the report
        // count stays at 1.
        click(menu.getChildAt(menu.getChildCount() - 1));
        settle();
        assertFalse("the untagged item just closes", ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, server.reports.size());
    }

    @Test
    public void job17_addNewThing() throws Exception {
        user(true);
        open();
        fabItem(1);
        EditText input = main.getTxtInput();
        assertEquals(View.VISIBLE, input.getVisibility());
        // Typing a fragment of an existing thing's name lists one match and shows the hint;
        // clicking the match scrolls the main list to that thing, 103.
        input.setText("食堂");
        ListView matches = main.findViewById(R.id.existingThingList);
        assertEquals(1, matches.getAdapter().getCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.txtHint).getVisibility());
        shadowOf(matches).populateItems();
        matches.performItemClick(matches.getChildAt(0), 0, 0);
        settle();
        ListView list = frag.getListView();
        assertEquals(103, ((Thing) list.getAdapter().getItem(list.getFirstVisiblePosition())).getId());

        input.setText("");
        // The 34-character input is cut to 32 characters, which the assertion message counts as 64
        // bytes, and the size toast is compared with its HTML tags stripped.
        input.setText("一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二三四");
        assertEquals(str(R.string.thing_name_out_of_size_info).replaceAll("<[^>]*>", ""), toast());
        assertEquals("cut to 64 bytes", 32, input.length());
        input.setText("看一次升旗");
        assertEquals(0, matches.getAdapter().getCount());
        // Enter on a name with no match opens the category chooser; main is paused so it does not
        // react until it is resumed.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        Intent next = nextStarted();
        assertEquals(ChooseThingsCategoryActivity.class.getName(), next.getComponent().getClassName());
        mc.pause();
        // The categories are reversed so that the third row's id is not simply its position; the
        // stored thingstype must still equal that row's id, 3.
        Collections.reverse(server.categories); // ids no longer match the row positions
        ChooseThingsCategoryActivity choose = launch(next);
        ListView cats = choose.findViewById(R.id.categoryList);
        waitFor(() -> cats.getAdapter().getCount() == 6);
        // Confirming with no category chosen only shows the choose_least_one toast.
        click(choose.findViewById(R.id.btnTopRightTv));
        assertEquals(str(R.string.choose_least_one), toast());
        shadowOf(cats).populateItems();
        click(cats.getChildAt(2));
        Thread.sleep(600);
        click(choose.findViewById(R.id.btnTopRightTv));
        waitFor(choose::isFinishing);
        assertEquals(str(R.string.send_success), toast());
        JSONObject added = server.things.values().stream().filter(t -> "看一次升旗".equals(t.getString("projectname"))).findFirst().orElseThrow();
        assertEquals("the id of the third row", 3, added.getIntValue("thingstype"));
        assertEquals(uid, added.getIntValue("userid"));
        // On resume the main list must contain the newly added thing.
        mc.resume();
        assertTrue(frag.getDisplayedThings().stream().anyMatch(t -> t != null && t.getId() == added.getIntValue("id")));
    }

    @Test
    public void job17_addFirstThingToEmptyList() {
        // Removing every thing of school 1 leaves the list empty; the school name filling in shows
        // that the first load has finished.
        server.things.values().removeIf(t -> t.getIntValue("schoolid") == 1); // the school has no things yet
        user(true);
        mc = Robolectric.buildActivity(MainActivity.class).setup();
        frag = (ThingsFragment) mc.get().getFragmentManager().findFragmentById(R.id.fragment_container);
        TextView school = frag.getView().findViewById(R.id.schoolName);
        waitFor(() -> school.length() > 0);
        Thing first = new Thing();
        first.setId(900);
        first.setProjectname("看一次升旗");
        mc.pause();
        // The new thing is handed over while main is paused and must be taken in on resume,
        // numbered 1 and the only entry shown.
        ThingsApplication.getInstance().setAddNewThing(first);
        mc.resume();
        assertEquals(1, first.getIndex());
        assertEquals(List.of(900), shownIds());
    }

    @Test
    public void job18_searchListAndOpenThing() {
        user(true);
        open();
        frag.getListView().setSelection(0);
        settle();
        click(frag.getListView().findViewById(R.id.searchView));
        Intent i = nextStarted();
        assertEquals(SearchThingsActivity.class.getName(), i.getComponent().getClassName());
        SearchThingsActivity search = launch(i);
        EditText input = search.findViewById(R.id.txtInput);
        ListView found = search.findViewById(R.id.existingThingList);
        // The search for "看" finds exactly one thing, which the message reads as the hidden thing
        // being left out; a search with no result keeps the hint hidden, while "马拉松" shows it.
        input.setText("看");
        assertEquals("the hidden thing is not found", 1, found.getAdapter().getCount());
        input.setText("不存在");
        assertEquals(0, found.getAdapter().getCount());
        assertNotEquals(View.VISIBLE, search.findViewById(R.id.txtHint).getVisibility());
        input.setText("马拉松");
        assertEquals(View.VISIBLE, search.findViewById(R.id.txtHint).getVisibility());
        shadowOf(found).populateItems();
        // Clicking the match opens the detail screen with thing 102 as its Thing extra.
        found.performItemClick(found.getChildAt(0), 0, 0);
        Intent detail = nextStarted();
        assertEquals(ThingDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(102, ((Thing) detail.getSerializableExtra("Thing")).getId());
    }

    @Test
    public void job19_browseCategoryAndActOnIt() {
        user(false);
        open();
        View panel = main.findViewById(R.id.things_category_layout);
        click(frag.getView().findViewById(R.id.openCategoryBtn));
        assertEquals(View.VISIBLE, panel.getVisibility());
        ListView cats = panel.findViewById(R.id.categoryList);
        waitFor(() -> cats.getAdapter().getCount() == 6);
        shadowOf(cats).populateItems();
        // Clicking the first category row opens ThingsCategoryActivity, whose list holds things
        // 101 and 107 under "学习".
        click(cats.getChildAt(0).findViewById(R.id.clickBg));
        Intent i = nextStarted();
        assertEquals(ThingsCategoryActivity.class.getName(), i.getComponent().getClassName());
        ThingsCategoryActivity cat = launch(i);
        ListView list = ((me.tenyears.things.views.ThingsCategoryPullView) cat.findViewById(R.id.pullView)).getListView();
        waitFor(() -> list.getAdapter().getCount() > 0);
        settle();
        assertEquals("学习", ((TextView) cat.findViewById(R.id.categoryNameTv)).getText().toString());
        List<Integer> ids = new ArrayList<>();
        for (int k = 0; k < list.getAdapter().getCount(); k++)
            if (list.getAdapter().getItem(k) != null) ids.add(((Thing) list.getAdapter().getItem(k)).getId());
        assertEquals(List.of(101, 107), ids);

        swipe(row(list, 107), 75);
        // In this non-first-run category list a completion goes through the confirm dialog's OK
        // button and then opens RecordActivity.
        click(latestDialogView(R.id.btnOk));
        waitFor(() -> done(107));
        settle();
        assertTrue(shown(row(list, 107), R.id.imgCompleted));
        assertEquals(RecordActivity.class.getName(), nextStarted().getComponent().getClassName());

        View r = row(list, 101);
        swipe(r, -150);
        click(r.findViewById(R.id.imgRightWantDo));
        waitFor(() -> server.wantDo.contains(uid + ":101"));
        settle();
        assertTrue(shown(row(list, 101), R.id.imgWantDo));
    }

    @Test
    public void job19_failedCategoryReloadKeepsRows() {
        user(false);
        ActivityController<ThingsCategoryActivity> c = Robolectric.buildActivity(ThingsCategoryActivity.class,
                new Intent(app(), ThingsCategoryActivity.class).putExtra("categoryId", 0)).setup();
        ListView list = ((me.tenyears.things.views.ThingsCategoryPullView) c.get().findViewById(R.id.pullView)).getListView();
        waitFor(() -> list.getAdapter().getCount() > 0);
        int rows = list.getAdapter().getCount();
        // With usercollect.api failing, the reload on resume shows network_ungelivable and keeps
        // the rows already shown.
        server.failing.add("usercollect.api");
        c.pause().resume();
        waitFor(() -> str(R.string.network_ungelivable).equals(toast()));
        assertEquals(rows, list.getAdapter().getCount());
    }

    @Test
    public void job19_categoryPanelAddedOnceOverResumes() {
        user(false);
        open();
        mc.pause().resume();
        // Idling the looper runs whatever the resume queued before the panels are counted; only
        // one category panel may exist.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        List<View> panels = new ArrayList<>();
        collect(main.getRootLayout(), R.id.things_category_layout, panels);
        assertEquals(1, panels.size());
        ListView cats = panels.get(0).findViewById(R.id.categoryList);
        waitFor(() -> cats.getAdapter().getCount() == 6);
    }

    @Test
    public void job20_firstRunLeaveSetupAndShareLink() {
        user(true);
        open();
        View next = frag.getView().findViewById(R.id.nextStepBtn);
        // In first-run setup the next-step button shows and the category button is hidden.
        assertEquals(View.VISIBLE, next.getVisibility());
        View cat = frag.getView().findViewById(R.id.openCategoryBtn);
        assertEquals("no category button while in setup", View.GONE, cat.getVisibility());
        click(next);
        // With nothing done yet, next step only shows no_thing_to_share and starts no screen.
        assertEquals(str(R.string.no_thing_to_share), toast());
        assertNull(shadowOf(main).getNextStartedActivity());

        swipe(row(frag.getListView(), 101), 75);
        click(latestDialogView(R.id.btnOk));
        waitFor(() -> done(101));
        settle();
        click(next);
        Intent i = nextStarted();
        assertEquals(FirstStepDialogActivity.class.getName(), i.getComponent().getClassName());
        FirstStepDialogActivity dlg = launch(i);
        // Sending from the first-step dialog moves the server user to isone "2" and clears the
        // current user's first-run flag before the second dialog layout shows.
        click(dlg.findViewById(R.id.btnSend));
        waitFor(() -> "2".equals(server.users.get(uid).getString("isone")));
        settle();
        assertEquals(View.VISIBLE, dlg.findViewById(R.id.dialogTwoLayout).getVisibility());
        assertFalse(ThingsApplication.getInstance().getCurrentUser().isFristDo());
        click(dlg.findViewById(R.id.shareToFriendLayout));
        waitFor(dlg::isFinishing);
        // After the dialog closes, a pause and resume of main brings the category button back, and
        // it opens the category panel.
        mc.pause().resume();
        settle();
        assertEquals(View.VISIBLE, cat.getVisibility());
        click(cat);
        assertEquals(View.VISIBLE, main.findViewById(R.id.things_category_layout).getVisibility());
    }

    @Test
    public void loadFailureStopsSpinnerWithServerMessage() {
        user(true);
        open();
        // Without the school the server answers with an error, its message is shown as a toast and
        // the 8 entries already loaded stay.
        server.schools.remove(1);
        pull();
        assertEquals("学校不存在", toast());
        assertEquals(8, frag.getDisplayedThings().size());
    }

    @Test
    public void rowTapOpensDetailOnceASecondSeparatorInert() {
        user(true);
        open();
        ListView list = frag.getListView();
        // The separator's list position is the header count plus the index of the null entry;
        // clicking it starts no activity.
        int sep = list.getHeaderViewsCount() + frag.getDisplayedThings().indexOf(null);
        list.performItemClick(null, sep, sep);
        assertNull(shadowOf(main).getNextStartedActivity());
        View r = row(list, 102);
        list.performItemClick(r, list.getPositionForView(r), 0);
        Intent i = nextStarted();
        assertEquals(ThingDetailActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(102, ((Thing) i.getSerializableExtra("Thing")).getId());
        // A second tap on the same row within one second must not start another detail screen.
        list.performItemClick(r, list.getPositionForView(r), 0);
        assertNull("a second tap within 1 s", shadowOf(main).getNextStartedActivity());
    }
}

/*
 * Drives the profile screens end to end against the in-test server from SocialTestBase, covering
 * the signed-in user's own tab, other users' profiles and the follow and fan lists. Each test
 * seeds users, follows and completions on the server first, then opens a screen and waits for the
 * rows it expects. Only after that does it click, pull or swipe and check both the visible text
 * and the server's recorded state. The four private helpers reach into PersonalFragment's header,
 * its split list and FollowListActivity's list, so the tests can stay short.
 */
package me.tenyears.things.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import me.tenyears.things.R;
import me.tenyears.things.ThingsApplication;
import me.tenyears.things.activity.FollowListActivity;
import me.tenyears.things.activity.MainActivity;
import me.tenyears.things.activity.OtherHomeActivity;
import me.tenyears.things.activity.RecordActivity;
import me.tenyears.things.activity.ThingDetailActivity;
import me.tenyears.things.beans.Thing;
import me.tenyears.things.views.pullView.MultiSplitRefreshListView;
import me.tenyears.things.views.pullView.SplitRefreshListView;
import me.tenyears.things.views.pullView.SwipeRefreshListView;

public class ProfileJobsTest extends SocialTestBase {

    /**
     * Reads header text by id from the PersonalFragment attached to the given activity, whether
     * that is MainActivity or OtherHomeActivity.
     */
    private static String head(Activity a, int id) {
        return text(frag(a, PersonalFragment.class).getView(), id);
    }

    private static ListView list(Activity a) {
        return ((SplitRefreshListView) view(a, PersonalFragment.class, R.id.pullView)).getListView();
    }

    private static ListView follows(FollowListActivity f) {
        return ((SwipeRefreshListView) f.findViewById(R.id.pullView)).getListView();
    }

    /**
     * getChildAt counts only the rows on screen, so the adapter position is shifted by the first
     * visible one. A swipe to the right goes from 10 px inside the left edge to 10 px inside the
     * right edge, at half height. For a 300 px wide row that is a drag from x=10 to x=290.
     */
    private static void swipe(ListView list, int pos, boolean toRight) {
        View swipe = list.getChildAt(pos - list.getFirstVisiblePosition()).findViewById(R.id.swipe);
        int w = swipe.getWidth(), y = swipe.getHeight() / 2;
        drag(swipe, toRight ? 10 : w - 10, y, toRight ? w - 10 : 10, y);
    }

    @Test
    public void job34_viewMyProfile() {
        int me = signIn("u-me", "Me", 1).getId();
        int alice = user("Alice"), bob = user("Bob");
        follow(alice, me);
        follow(bob, me);
        follow(me, alice);
        done(me, 101, 102, 107);
        MainActivity a = main(R.id.radio_d);
        ListView list = list(a);
        waitFor(() -> inner(list).getCount() == 3);
        assertEquals("Me", head(a, R.id.tvName));
        assertEquals("2分", head(a, R.id.txtScore));
        assertEquals("在东城理工大学 Dongcheng University of Technology的第365天", head(a, R.id.tvEverDays));
        assertEquals("被关注 2", head(a, R.id.beFollowedBtn));
        assertEquals("关注 1", head(a, R.id.followedBtn));
        assertEquals("已完成 3", head(a, R.id.completeTabTv));
        assertEquals("拿一次奖学金", text(row(list, 0), R.id.thingNameTv));
        // The new completions only show after a pull, and the test waits for the row count and the
        // score to change together.
        done(me, 103, 104);
        pull(((SplitRefreshListView) view(a, PersonalFragment.class, R.id.pullView)).getRefreshView());
        waitFor(() -> inner(list).getCount() == 5 && "满分".equals(head(a, R.id.txtScore)));
    }

    @Test
    public void job34_firstDoneTipLeavesWithItsEntry() {
        int me = signIn("u-me", "Me", 1).getId();
        // Sending isone=1 for project 101 marks it as a first completion, which adds one tip row
        // to the three done entries, giving the four rows awaited below.
        api("/complete.api", "userid", me, "projectid", 101, "schoolid", 1, "isone", 1);
        done(me, 102, 107);
        MainActivity a = main(R.id.radio_d);
        ListView list = list(a);
        waitFor(() -> inner(list).getCount() == 4);
        assertEquals("tip row before the first done", 1, inner(list).getItemViewType(2));
        // Clearing the flag on every stored dynamic and then reloading must drop the tip row,
        // which brings the count back to three.
        server.dynamics.values().forEach(d -> d.put("isone", false));
        pull(((SplitRefreshListView) view(a, PersonalFragment.class, R.id.pullView)).getRefreshView());
        waitFor(() -> inner(list).getCount() == 3);
        assertEquals("no tip row after the reload", 0, inner(list).getItemViewType(2));
        click(row(list, 0).findViewById(R.id.itemSimpleContentView));
        assertEquals("expanding a row keeps every entry", 3, inner(list).getCount());
    }

    @Test
    public void job35_wantDoListCompleteOrReport() {
        int me = signIn("u-me", "Me", 1).getId();
        // iscollect=1 stores the project as a want-do entry instead of a completion.
        api("/complete.api", "userid", me, "projectid", 103, "schoolid", 1, "iscollect", 1);
        api("/complete.api", "userid", me, "projectid", 105, "schoolid", 1, "iscollect", 1);
        MainActivity a = main(R.id.radio_d);
        click(view(a, PersonalFragment.class, R.id.wantDoLayout));
        ListView list = list(a);
        // The wait also needs two laid-out children, because getChildAt and the swipes below need
        // rows that exist on screen.
        waitFor(() -> inner(list).getCount() == 2 && list.getChildCount() >= 2);
        assertEquals("想做 2", head(a, R.id.wantDoTabTv));
        assertEquals("吃遍食堂所有窗口", text(list.getChildAt(0), R.id.txtContent));
        // Row 1 holds project 105, as the Thing extra confirms, so the left swipe below reports
        // 105 and row 0 is project 103.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent detail = nextStarted();
        assertEquals(ThingDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(105, ((Thing) detail.getSerializableExtra("Thing")).getId());
        swipe(list, 1, false);
        settle();
        // The option tagged "2" in the report dialog sends a report, and the server records its
        // projectid.
        click(((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.dialogContent)).findViewWithTag("2"));
        waitFor(() -> server.reports.size() == 1);
        assertEquals(105, server.reports.get(0).getIntValue("projectid"));
        swipe(list, 0, true);
        settle();
        // Cancelling the dialog from a right swipe must leave the completions empty.
        dialogClick(R.id.btnCancel);
        settle();
        assertTrue(server.completions.isEmpty());
        // No dialog button is clicked after this second right swipe. The test only waits for the
        // record screen, then checks that 103 moved from want-do to completions.
        swipe(list, 0, true);
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent record = nextStarted();
        assertEquals(RecordActivity.class.getName(), record.getComponent().getClassName());
        assertEquals("103", record.getStringExtra("projectid"));
        assertEquals(103, server.completions.get(0).getIntValue("projectid"));
        assertFalse(server.wantDo.contains(me + ":103"));
    }

    @Test
    public void job36_shareMyWholeList() {
        int me = signIn("u-me", "Me", 1).getId();
        MainActivity a = main(R.id.radio_d);
        // The share button stays hidden while nothing is done. A new MainActivity is built after
        // the completion, because activity a was set up before it existed.
        assertEquals(View.GONE, view(a, PersonalFragment.class, R.id.btnShare).getVisibility());
        done(me, 101);
        MainActivity b = main(R.id.radio_d);
        View share = view(b, PersonalFragment.class, R.id.btnShare);
        assertEquals(View.VISIBLE, share.getVisibility());
        click(share);
        assertEquals("我的积分：1", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.txtScore));
        dialogClick(R.id.btnFriend);
        // The share result comes back as a "ShareAll" broadcast on the application, whose
        // ShareResult extra must be true.
        waitFor(() -> shadowOf(ThingsApplication.getInstance()).getBroadcastIntents().stream().anyMatch(i -> "ShareAll".equals(i.getAction()) && i.getBooleanExtra("ShareResult", false)));
    }

    @Test
    public void job37_otherUsersProfileFollowAndUnfollow() {
        int me = signIn("u-me", "Me", 1).getId();
        int alice = user("Alice"), bob = user("Bob");
        // Alice's one completion puts her on the weekly ranking, which is the list at index 0. Bob
        // following her gives her starting follower count of 1.
        done(alice, 101);
        follow(bob, alice);
        MainActivity a = main(R.id.radio_b);
        ListView week = ((MultiSplitRefreshListView) view(a, RankingFragment.class, R.id.splitView)).getListViewAt(0);
        waitFor(() -> inner(week).getCount() == 1);
        click(row(week, 0).findViewById(R.id.item_layout));
        OtherHomeActivity o = launch(nextStarted());
        waitFor(() -> "Alice".equals(head(o, R.id.tvName)) && inner(list(o)).getCount() == 1);
        assertEquals("被关注 1", head(o, R.id.beFollowedBtn));
        assertEquals(View.GONE, view(o, PersonalFragment.class, R.id.btnShare).getVisibility());
        View btn = view(o, PersonalFragment.class, R.id.btnSetting);
        assertEquals("关注", head(o, R.id.btnSetting));
        click(btn);
        waitFor(() -> server.isFollowing(me, alice) && "取消关注".equals(head(o, R.id.btnSetting)));
        assertEquals("被关注 2", head(o, R.id.beFollowedBtn));
        // Unfollowing needs a confirm dialog, so Cancel keeps the follow and only Ok removes it.
        click(btn);
        dialogClick(R.id.btnCancel);
        settle();
        assertTrue(server.isFollowing(me, alice));
        click(btn);
        dialogClick(R.id.btnOk);
        waitFor(() -> !server.isFollowing(me, alice) && "关注".equals(head(o, R.id.btnSetting)));
        click(view(o, PersonalFragment.class, R.id.btnBack));
        assertTrue(o.isFinishing());
    }

    @Test
    public void job37_recreatedProfileShowsOnce() {
        signIn("u-me", "Me", 1);
        Intent i = new Intent(app(), OtherHomeActivity.class).putExtra("userid", user("Alice"));
        ActivityController<OtherHomeActivity> c = Robolectric.buildActivity(OtherHomeActivity.class, i).setup();
        // The pending requests are dropped so the first instance never gets a reply. After
        // recreate, exactly one fragment must be attached.
        requestQueue().cancelAll(r -> true); // no reply for the first profile after it has left its screen
        c.recreate();
        waitFor(() -> "Alice".equals(head(c.get(), R.id.tvName)));
        assertEquals(1, c.get().getFragmentManager().getFragments().size());
    }

    @Test
    public void job37_otherUserNotLoadedButtonsResumeAndRefresh() {
        int me = signIn("u-me", "Me", 1).getId();
        int gone = user("Gone");
        // The user is removed from the server before the profile opens, so it never loads. Its
        // follow and follower buttons must then open nothing.
        server.users.remove(gone);
        ActivityController<OtherHomeActivity> c = Robolectric.buildActivity(OtherHomeActivity.class,
                new Intent(app(), OtherHomeActivity.class).putExtra("userid", gone)).setup();
        OtherHomeActivity o = c.get();
        click(view(o, PersonalFragment.class, R.id.btnSetting));
        assertNull("no unfollow dialog for a user not loaded", ShadowDialog.getLatestDialog());
        click(view(o, PersonalFragment.class, R.id.followedBtn));
        click(view(o, PersonalFragment.class, R.id.beFollowedBtn));
        assertNull(shadowOf(ThingsApplication.getInstance()).getNextStartedActivity());
        server.users.get(me).put("name", "Me2");
        // Pausing and resuming reloads the current user, which is why the renamed name shows up.
        c.pause().resume();
        waitFor(() -> "Me2".equals(ThingsApplication.getInstance().getCurrentUser().getName()));
        SwipeRefreshLayout refresh = ((SplitRefreshListView) view(o, PersonalFragment.class, R.id.pullView)).getRefreshView();
        pull(refresh);
        waitFor(() -> !refresh.isRefreshing());
        // With the signed-in user gone from the server, a pull must still end, so the spinner has
        // to stop.
        server.users.remove(me);
        pull(refresh);
        waitFor(() -> !refresh.isRefreshing());
    }

    @Test
    public void job38_followListsFollowUnfollowAndOpenUser() {
        int me = signIn("u-me", "Me", 1).getId();
        int alice = user("Alice"), bob = user("Bob");
        follow(me, alice);
        follow(alice, me);
        follow(bob, me);
        int carol = user("Carol");
        follow(bob, carol);
        MainActivity a = main(R.id.radio_d);
        click(view(a, PersonalFragment.class, R.id.followedBtn));
        FollowListActivity f = launch(nextStarted());
        ListView l = follows(f);
        waitFor(() -> inner(l).getCount() == 1);
        assertEquals("关注", text(f.getWindow().getDecorView(), R.id.tvTitleName));
        assertEquals("Alice", text(row(l, 0), R.id.txtName));
        click(row(l, 0).findViewById(R.id.cancelFollowBtn));
        dialogClick(R.id.btnOk);
        // Unfollowing the only entry must empty the list and show the empty view.
        waitFor(() -> !server.isFollowing(me, alice) && f.findViewById(R.id.tvEmpty).getVisibility() == View.VISIBLE);
        settle();
        assertEquals(0, inner(l).getCount());
        assertNull(l.findViewById(R.id.txtName));

        click(view(a, PersonalFragment.class, R.id.beFollowedBtn));
        ListView fans = follows(launch(nextStarted()));
        waitFor(() -> inner(fans).getCount() == 2);
        assertEquals("Bob", text(row(fans, 0), R.id.txtName));
        // Row 1 is Alice, who follows me but lost my follow above, so she shows a follow button.
        assertEquals(View.VISIBLE, row(fans, 1).findViewById(R.id.followBtn).getVisibility());
        click(row(fans, 0).findViewById(R.id.followBtn));
        waitFor(() -> server.isFollowing(me, bob) && row(fans, 0).findViewById(R.id.cancelFollowBtn).getVisibility() == View.VISIBLE);
        click(row(fans, 0).findViewById(R.id.followLayout));
        Intent other = nextStarted();
        assertEquals(OtherHomeActivity.class.getName(), other.getComponent().getClassName());
        assertEquals(bob, other.getIntExtra("userid", 0));

        OtherHomeActivity o = launch(other);
        waitFor(() -> "Bob".equals(head(o, R.id.tvName)));
        click(view(o, PersonalFragment.class, R.id.followedBtn));
        ListView his = follows(launch(nextStarted()));
        // Bob follows Carol and me, so his list has two entries.
        waitFor(() -> inner(his).getCount() == 2);
        assertEquals("Carol", text(row(his, 0), R.id.txtName));
        assertEquals("Bob's list: I don't follow Carol", View.VISIBLE, row(his, 0).findViewById(R.id.followBtn).getVisibility());
        click(row(his, 0).findViewById(R.id.followBtn));
        waitFor(() -> server.isFollowing(me, carol) && row(his, 0).findViewById(R.id.cancelFollowBtn).getVisibility() == View.VISIBLE);
        assertEquals("Carol", text(row(his, 0), R.id.txtName));
        // Following from someone else's list only swaps the row's button. Carol stays at row 0 and
        // no entry is removed.
        assertEquals(2, inner(his).getCount());
    }
}

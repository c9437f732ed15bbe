/*
 * Covers the ranking, search and friends-feed screens and the post detail screen with the in-test
 * server from SocialTestBase. Each test seeds the server, opens a tab of MainActivity, waits for
 * the list rows, and then checks both the UI and the server's likes, comments, reports and
 * follows. Two tests hold the server's monitor so requests pile up unanswered. That checks that
 * each reply lands in the list that asked for it, even after the tab changed. The helpers pick out
 * the feed, own-profile and detail lists and scroll a list until a condition holds.
 */
package me.tenyears.things.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import me.tenyears.things.R;
import me.tenyears.things.activity.DynamicDetailActivity;
import me.tenyears.things.activity.MainActivity;
import me.tenyears.things.activity.OtherHomeActivity;
import me.tenyears.things.activity.RecordActivity;
import me.tenyears.things.views.pullView.MultiSplitRefreshListView;
import me.tenyears.things.views.pullView.SplitRefreshListView;
import me.tenyears.things.views.pullView.SwipeRefreshListView;

public class SocialJobsTest extends SocialTestBase {

    private ListView feed(MainActivity a) {
        return ((SwipeRefreshListView) view(a, DynamicFragment.class, R.id.pullView)).getListView();
    }

    private ListView own(MainActivity a) {
        return ((SplitRefreshListView) view(a, PersonalFragment.class, R.id.pullView)).getListView();
    }

    private static ListView list(DynamicDetailActivity d) {
        return ((SwipeRefreshListView) d.findViewById(R.id.pullView)).getListView();
    }

    /**
     * Drags upward at most ten times, idling the main looper one second after each, until the
     * condition holds. The final waitFor then still fails the test if ten drags were not enough.
     */
    private static void scrollToEnd(ListView list, BooleanSupplier loaded) {
        for (int i = 0; i < 10 && !loaded.getAsBoolean(); i++) {
            drag(list, 100, list.getHeight() - 10, 100, 0);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        waitFor(loaded);
    }

    /** Me with 2 things done this week, 21 users with 1, and Old with 3 done a month ago. */
    private void seedRankings() {
        int me = signIn("u-me", "Me", 1).getId();
        // Twenty-one ranking users with one completion each, plus me with two, give 22 weekly
        // entries. That is one full page of 20 and a second page of 2.
        for (int i = 0; i < 21; i++) done(user("Rk" + i), 101);
        done(me, 101, 102);
        int old = user("Old");
        done(old, 101, 102, 103);
        // Subtracting 30 * 86400 = 2,592,000, thirty days counted in seconds, moves Old's
        // completions out of this week. Old then ranks only in the all-time list.
        server.completions.stream().filter(c -> c.getIntValue("userid") == old).forEach(c -> c.put("time", c.getLongValue("time") - 30 * 86400));
    }

    @Test
    public void job28_viewWeeklyAndAllTimeRankingsWithPaging() {
        seedRankings();
        MainActivity a = main(R.id.radio_b);
        MultiSplitRefreshListView split = view(a, RankingFragment.class, R.id.splitView);
        ListView week = split.getListViewAt(0), all = split.getListViewAt(1);
        waitFor(() -> inner(week).getCount() > 0);
        assertEquals(20, inner(week).getCount());
        assertTrue(text(row(week, 0), R.id.tvSchoolName).startsWith("Me"));
        assertEquals("2", text(row(week, 0), R.id.creditNum));
        drag(week, 100, 2000, 100, 0);
        waitFor(() -> inner(week).getCount() == 22);
        // Once all 22 are in, loading at the bottom is switched off for that tab.
        assertFalse(split.isBottomRefreshEnabledAt(0));
        ViewGroup tabs = view(a, RankingFragment.class, R.id.tabs);
        // The tabs view wraps its tab buttons in a child group, and button 1 of that group
        // switches to the all-time list.
        click(((ViewGroup) tabs.getChildAt(0)).getChildAt(1));
        waitFor(() -> inner(all).getCount() > 0);
        assertTrue(text(row(all, 0), R.id.tvSchoolName).startsWith("Old"));
        assertEquals("3", text(row(all, 0), R.id.creditNum));
        // Row 1 of the weekly list is Rk0, the first user made with one completion, so the intent
        // must carry Rk0's server id.
        click(row(week, 1).findViewById(R.id.item_layout));
        Intent i = nextStarted();
        assertEquals(OtherHomeActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(server.users.values().stream().filter(u -> "Rk0".equals(u.getString("name"))).findFirst().get().getIntValue("id"), i.getIntExtra("userid", 0));
    }

    @Test
    public void rankingPagerTakesAFewerListCount() {
        signIn("u-me", "Me", 1);
        MultiSplitRefreshListView split = view(main(R.id.radio_b), RankingFragment.class, R.id.splitView);
        // Lowering the count from the ranking's two lists to one must leave a single child, and it
        // must be the same list returned for index 0.
        split.setListViewCount(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, split.getListParent().getChildCount());
        assertSame(split.getListViewAt(0), split.getListParent().getChildAt(0));
    }

    @Test
    public void swipeListMadeInCodeKeepsPullToRefreshAfterARefresh() {
        SwipeRefreshListView pull = new SwipeRefreshListView(app());
        assertTrue(pull.isTopRefreshEnabled());
        // A list built in code must still be enabled after a refresh ends, so pull-to-refresh
        // keeps working.
        pull.onRefreshComplete();
        assertTrue(pull.isEnabled());
    }

    @Test
    public void job28_replyGoesToTheTabItWasAskedForAfterASwitch() {
        seedRankings();
        MainActivity a = launch(MainActivity.class);
        settle();
        MultiSplitRefreshListView split;
        ViewGroup tabs;
        // Holding the server's monitor keeps it from answering. The weekly load and the all-time
        // load are therefore both pending when the replies arrive.
        synchronized (server) { // the server answers nothing until both tabs have asked
            click(a.findViewById(R.id.radio_b));
            split = view(a, RankingFragment.class, R.id.splitView);
            tabs = (ViewGroup) ((ViewGroup) view(a, RankingFragment.class, R.id.tabs)).getChildAt(0);
            click(tabs.getChildAt(1));
        }
        ListView week = split.getListViewAt(0), all = split.getListViewAt(1);
        waitFor(() -> inner(week).getCount() == 20 && inner(all).getCount() > 0);
        assertTrue(text(row(all, 0), R.id.tvSchoolName).startsWith("Old"));
        int older = user("Older");
        // Older, back-dated with four completions, must top the all-time list after its next load.
        done(older, 101, 102, 103, 104);
        server.completions.stream().filter(c -> c.getIntValue("userid") == older).forEach(c -> c.put("time", c.getLongValue("time") - 30 * 86400));
        click(tabs.getChildAt(0));
        // The weekly next-page request and the all-time reload are queued together. The weekly
        // page must reach 22 entries in its own list, while all-time shows Older first and keeps a
        // 20-row first page.
        synchronized (server) { // a page of the weekly list, asked for before the switch
            drag(week, 100, 2000, 100, 0);
            click(tabs.getChildAt(1));
        }
        waitFor(() -> inner(week).getCount() == 22 && text(row(all, 0), R.id.tvSchoolName).startsWith("Older"));
        assertEquals(20, inner(all).getCount());
    }

    @Test
    public void job29_searchUsersAndFollowOrUnfollow() {
        int me = signIn("u-me", "Me", 1).getId();
        int alice = user("Alice"), alina = user("Alina");
        user("Bob");
        follow(me, alina);
        MainActivity a = main(R.id.radio_b);
        // The floating button for the ranking tab opens the user search panel.
        click(a.getRfabGroup().getRFABByIdentificationCode(a.getString(R.string.rfab_identification_code_fragment_b)));
        View search = view(a, RankingFragment.class, R.id.search_layout);
        EditText input = search.findViewById(R.id.txtInput);
        ListView list = search.findViewById(R.id.existingThingList);
        // "Ali" matches Alice and Alina but not Bob. Alice is unfollowed and Alina already
        // followed, which decides the button shown on each row.
        input.setText("Ali");
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals(View.VISIBLE, search.findViewById(R.id.txtHint).getVisibility());
        View aliceRow = row(list, 0);
        assertEquals("Alice", text(aliceRow, R.id.txtName));
        assertEquals(View.VISIBLE, aliceRow.findViewById(R.id.followBtn).getVisibility());
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.cancelFollowBtn).getVisibility());
        click(aliceRow.findViewById(R.id.followBtn));
        waitFor(() -> server.isFollowing(me, alice) && row(list, 0).findViewById(R.id.cancelFollowBtn).getVisibility() == View.VISIBLE);
        click(row(list, 1).findViewById(R.id.cancelFollowBtn));
        dialogClick(R.id.btnCancel);
        settle();
        assertTrue(server.isFollowing(me, alina));
        click(row(list, 1).findViewById(R.id.cancelFollowBtn));
        dialogClick(R.id.btnOk);
        waitFor(() -> !server.isFollowing(me, alina) && row(list, 1).findViewById(R.id.followBtn).getVisibility() == View.VISIBLE);
        // Closing the search clears the input but keeps both result rows. Row 0 still opens
        // Alice's profile.
        click(search.findViewById(R.id.btnClose));
        settle();
        assertEquals("", input.getText().toString());
        assertEquals(2, list.getAdapter().getCount());
        click(row(list, 0).findViewById(R.id.followLayout));
        assertEquals(alice, nextStarted().getIntExtra("userid", 0));
    }

    @Test
    public void job30_readFriendsFeedWithRefreshAndPaging() {
        int me = signIn("u-me", "Me", 1).getId();
        int alice = user("Alice"), bob = user("Bob"), carol = user("Carol");
        follow(me, alice);
        follow(me, bob);
        done(carol, 101);
        // Carol is not followed and my own post is left out, so only Alice's six and Bob's five
        // posts, eleven in all, make up the feed. The first page shows ten, newest first, so Bob
        // is on top.
        done(alice, 101, 102, 103, 104, 105, 106);
        done(bob, 101, 102, 103, 104, 105);
        done(me, 107);
        MainActivity a = main(R.id.radio_c);
        SwipeRefreshListView pull = view(a, DynamicFragment.class, R.id.pullView);
        ListView list = pull.getListView();
        waitFor(() -> inner(list).getCount() > 0);
        assertEquals(10, inner(list).getCount());
        assertEquals("my newest post stays out of the friends feed", "Bob", text(row(list, 0), R.id.headerNameTv));
        scrollToEnd(list, () -> inner(list).getCount() == 11);
        assertEquals("Alice", text(row(list, 10), R.id.headerNameTv));
        // After the eleventh row loads, further scrolling must end with the "没有更多了" toast.
        scrollToEnd(list, () -> "没有更多了".equals(ShadowToast.getTextOfLatestToast()));
        done(alice, 107);
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        // A pull reloads from the start, going back to ten rows with Alice's new completion of
        // project 107 on top.
        pull(pull);
        waitFor(() -> inner(list).getCount() == 10 && text(row(list, 0), R.id.thingAllNameTv).contains("奖学金"));
        assertEquals("Alice", text(row(list, 0), R.id.headerNameTv));
    }

    @Test
    public void job31_likeAndUnlikePost() {
        int me = signIn("u-me", "Me", 1).getId();
        int alice = user("Alice");
        follow(me, alice);
        done(me, 102);
        done(alice, 101);
        // Like keys on the server are the dynamic id and the liker's user id joined by a colon.
        String liked = dynamicOf(alice, 101) + ":" + me, mine = dynamicOf(me, 102) + ":" + me;
        MainActivity a = main(R.id.radio_c);
        ListView feed = feed(a);
        waitFor(() -> inner(feed).getCount() == 1);
        click(row(feed, 0).findViewById(R.id.dynamicLikeImageBtn));
        waitFor(() -> server.dynamicLikes.contains(liked) && row(feed, 0).findViewById(R.id.likeCountTv).getVisibility() == View.VISIBLE);
        assertEquals("1人觉得很赞", text(row(feed, 0), R.id.likeCountTv));
        click(row(feed, 0).findViewById(R.id.dynamicLikeImageBtn));
        waitFor(() -> !server.dynamicLikes.contains(liked) && row(feed, 0).findViewById(R.id.likeCountTv).getVisibility() == View.GONE);

        click(row(feed, 0).findViewById(R.id.descPicIv));
        DynamicDetailActivity d = launch(nextStarted());
        ListView dl = list(d);
        // The detail header is taken from the adapter at position 0, and the like and unlike are
        // then checked on that view.
        View header = dl.getAdapter().getView(0, null, dl);
        waitFor(() -> "Alice".equals(text(header, R.id.headerNameTv)));
        click(header.findViewById(R.id.dynamicLikeImageBtn));
        waitFor(() -> server.dynamicLikes.contains(liked) && header.findViewById(R.id.likeCountTv).getVisibility() == View.VISIBLE);
        click(header.findViewById(R.id.dynamicLikeImageBtn));
        waitFor(() -> !server.dynamicLikes.contains(liked) && header.findViewById(R.id.likeCountTv).getVisibility() == View.GONE);

        click(a.findViewById(R.id.radio_d));
        ListView own = own(a);
        waitFor(() -> inner(own).getCount() == 1);
        // Own-profile rows start collapsed, and the like button is clicked only after the row is
        // expanded.
        click(row(own, 0).findViewById(R.id.itemSimpleContentView));
        click(row(own, 0).findViewById(R.id.dynamicLikeImageBtn));
        waitFor(() -> server.dynamicLikes.contains(mine) && row(own, 0).findViewById(R.id.likeCountTv).getVisibility() == View.VISIBLE);
        assertEquals("1人觉得很赞", text(row(own, 0), R.id.likeCountTv));
        click(row(own, 0).findViewById(R.id.dynamicLikeImageBtn));
        waitFor(() -> !server.dynamicLikes.contains(mine) && row(own, 0).findViewById(R.id.likeCountTv).getVisibility() == View.GONE);
    }

    @Test
    public void job32_openPostAndCommentOrReply() {
        int me = signIn("u-me", "Me", 1).getId();
        int alice = user("Alice"), bob = user("Bob");
        follow(me, alice);
        done(alice, 101);
        // Bob's comment is seeded before the feed loads, so the row already shows "Bob：Nice".
        api("/dycomment.api", "dynamicid", dynamicOf(alice, 101), "userid", bob, "content", "Nice");
        MainActivity a = main(R.id.radio_c);
        ListView feed = feed(a);
        waitFor(() -> inner(feed).getCount() == 1);
        assertEquals("Bob：Nice", text(row(feed, 0), R.id.commentA));
        click(row(feed, 0).findViewById(R.id.dynamicCommentImageBtn));
        Intent open = nextStarted();
        assertTrue(open.getBooleanExtra("isComment", false));
        DynamicDetailActivity d = launch(open);
        ListView dl = list(d);
        // The detail list holds the post header plus one row per comment, so one comment gives two
        // rows.
        waitFor(() -> inner(dl).getCount() == 2);
        assertEquals("Bob：Nice", text(row(dl, 1), R.id.txtContent));
        View send = d.findViewById(R.id.btnComment);
        EditText input = d.findViewById(R.id.txtInput);
        assertFalse(send.isEnabled());
        input.setText("Great");
        click(send);
        // Sending must add the comment on the server, append a row and clear the input.
        waitFor(() -> server.dyComments.size() == 2 && inner(dl).getCount() == 3 && input.length() == 0);
        assertEquals("Me：Great", text(row(dl, 2), R.id.txtContent));
        click(row(dl, 1).findViewById(R.id.item_layout));
        assertEquals("@Bob\u00a0", input.getText().toString());
        assertFalse(send.isEnabled());
        input.append("thanks");
        click(send);
        waitFor(() -> inner(dl).getCount() == 4);
        // The third comment stored is the reply, whose content leaves out the @ prefix and whose
        // replyto is Bob's id.
        JSONObject reply = new ArrayList<>(server.dyComments.values()).get(2);
        assertEquals("thanks", reply.getString("content"));
        assertEquals(bob, reply.getIntValue("replyto"));
        assertEquals("Me 回复 Bob：thanks", text(row(dl, 3), R.id.txtContent));
        click(d.findViewById(R.id.btnBack));
        assertTrue(d.isFinishing());
        // The detail result is passed back to the feed activity by hand. The feed row then shows
        // three comments and the newest reply.
        shadowOf(a).receiveResult(open, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("评论 3", text(row(feed, 0), R.id.commentCountTv));
        assertEquals("Me 回复 Bob：thanks", text(row(feed, 0), R.id.commentC));
    }

    @Test
    public void job33_editOwnRecordAndMoreMenus() {
        int me = signIn("u-me", "Me", 1).getId();
        int alice = user("Alice");
        follow(me, alice);
        done(me, 101);
        done(alice, 102);
        MainActivity a = main(R.id.radio_d);
        ListView own = own(a);
        waitFor(() -> inner(own).getCount() == 1);
        // The own row is expanded first so that the edit and more buttons can be reached.
        click(row(own, 0).findViewById(R.id.itemSimpleContentView));
        View r = row(own, 0);
        click(r.findViewById(R.id.editImageBtn));
        Intent edit = nextStarted();
        assertEquals(RecordActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("101", edit.getStringExtra("projectid"));
        click(r.findViewById(R.id.dynamicMoreImageBtn));
        // The "share" entry of the more menu opens a screen carrying project 101 as a string.
        click(((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.dialogContent)).findViewWithTag("share"));
        assertEquals("101", nextStarted().getStringExtra("projectid"));

        click(r.findViewById(R.id.dynamicCommentImageBtn));
        DynamicDetailActivity d = launch(nextStarted());
        View header = list(d).getAdapter().getView(0, null, list(d));
        waitFor(() -> "Me".equals(text(header, R.id.headerNameTv)));
        click(header.findViewById(R.id.editImageBtn));
        edit = nextStarted();
        assertEquals("101", edit.getStringExtra("projectid"));
        // Editing from the detail header also sets isFromThingsFragment on the intent.
        assertTrue(edit.getBooleanExtra("isFromThingsFragment", false));

        click(a.findViewById(R.id.radio_c));
        ListView feed = feed(a);
        waitFor(() -> inner(feed).getCount() == 1);
        View other = row(feed, 0);
        // Someone else's post hides the edit button.
        assertEquals(View.GONE, other.findViewById(R.id.editImageBtn).getVisibility());
        click(other.findViewById(R.id.dynamicMoreImageBtn));
        ViewGroup menu = ShadowDialog.getLatestDialog().findViewById(R.id.dialogContent);
        // The last entry of the more menu must send no report.
        click(menu.getChildAt(menu.getChildCount() - 1));
        settle();
        assertTrue(server.reports.isEmpty());
        click(other.findViewById(R.id.dynamicMoreImageBtn));
        // The option tagged "1" reports Alice's project 102 with type 1.
        click(((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.dialogContent)).findViewWithTag("1"));
        waitFor(() -> server.reports.size() == 1);
        assertEquals(102, server.reports.get(0).getIntValue("projectid"));
        assertEquals(1, server.reports.get(0).getIntValue("type"));
    }
}

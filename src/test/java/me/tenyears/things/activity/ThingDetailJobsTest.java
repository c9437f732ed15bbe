/*
 * Robolectric tests of the thing detail screen, run against the in-process server kept by the base
 * class. seed() uses call() to give thing 101 two finishers and a comment with one reply. open()
 * launches the detail activity with that thing and waits for the finisher cards. comments()
 * switches the list to the comment tab. shown() flattens visible text for assertions, and row()
 * finds a list row by its text. Each test must call seed() before open(), because open() waits for
 * a card that only seed() creates, and row() and shown(list) need the list field that open() sets.
 */
package me.tenyears.things.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import me.tenyears.things.R;
import me.tenyears.things.ThingsTestBase;
import me.tenyears.things.beans.Thing;
import me.tenyears.things.beans.User;
import me.tenyears.things.views.pullView.SplitRefreshListView;

public class ThingDetailJobsTest extends ThingsTestBase {
    /**
     * me is the signed-in user, ann and bob are server user ids, and first is the id of the
     * top-level comment; list is only set once open() has run.
     */
    private User me;
    private int ann, bob, first;
    private ListView list;

    private void seed() {
        ShadowChoreographer.setPaused(true); // list scrolls run frame by frame as the clock moves
        me = signIn("me", "Mia", 1);
        ann = server.addUser("ann", "Ann", 1).getIntValue("id");
        bob = server.addUser("bob", "Bob", 1).getIntValue("id");
        // Only the first completion passes isone=1; job21 expects only that card to carry the date
        // followed by "首个完成".
        call("/complete.api", "userid", ann, "projectid", 101, "schoolid", 1, "isone", 1);
        call("/complete.api", "userid", bob, "projectid", 101, "schoolid", 1);
        // The returned commentid later serves as the reply target, and job23 relies on the reply
        // created next having id first + 1.
        first = call("/addcomment.api", "userid", ann, "projectid", 101, "content", "Great fun").getJSONObject("data").getIntValue("commentid");
        call("/addcomment.api", "userid", bob, "projectid", 101, "content", "Agreed", "commentid", first);
    }

    /**
     * kv alternates keys and values, and each value is turned into text with String.valueOf, so
     * 101 becomes "101"; an odd-length kv throws on kv[i + 1], and a repeated key keeps its last
     * value.
     */
    private JSONObject call(String path, Object... kv) {
        Map<String, String> p = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) p.put((String) kv[i], String.valueOf(kv[i + 1]));
        return server.call(path, p);
    }

    private <T extends ThingDetailActivity> T open(Class<T> cls, String key, Object value) {
        // The server's view of thing 101 is round-tripped through JSON text into a Thing bean, so
        // the intent carries the same fields a real reply would fill.
        Thing thing = JSON.parseObject(server.thingView(server.things.get(101)).toJSONString(), Thing.class);
        Intent intent = new Intent(app(), cls).putExtra("Thing", thing);
        // The extra's type follows the value's runtime type: a Float is put as a float extra and
        // anything else is cast to Integer, so other types throw ClassCastException.
        if (value instanceof Float) intent.putExtra(key, (Float) value); else intent.putExtra(key, (Integer) value);
        T a = launch(intent);
        // list is taken from the pull view here, and every later helper that reads list depends on
        // it.
        list = ((SplitRefreshListView) a.findViewById(R.id.pullView)).getListView();
        return a;
    }

    private ThingDetailActivity open() {
        ThingDetailActivity a = open(ThingDetailActivity.class, "StartY", 200f);
        // "Bob" appears only after the finisher list has loaded, so this waits for data rather
        // than for layout.
        waitFor(() -> shown(list).contains("Bob"));
        return a;
    }

    private void comments(ThingDetailActivity a) {
        click(a.findViewById(R.id.txtCommentCount));
        // Both conditions must hold: the comment rows have loaded and the input bar, which is
        // hidden on the finisher tab, is showing.
        waitFor(() -> shown(list).contains("Great fun") && a.findViewById(R.id.inputView).getVisibility() == View.VISIBLE);
    }

    /**
     * Recurses depth-first. A TextView contributes its text plus a newline even if it is hidden
     * itself, a ViewGroup is walked only when VISIBLE, and any other view contributes nothing. For
     * example, a visible group holding TextViews "Bob" and "1分" yields "Bob\n1分\n".
     */
    private static String shown(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + "\n";
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(shown(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    private View row(String text) {
        // Running 50 ms of the main looper first lets pending layout and scroll frames land, since
        // seed() pauses the choreographer.
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        // The search starts after the header views and covers only attached children, so a row
        // scrolled off screen is not found and the AssertionError lists the whole visible text.
        for (int i = list.getHeaderViewsCount(); i < list.getChildCount(); i++)
            if (shown(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        throw new AssertionError("no row " + text + " in " + shown(list));
    }

    private static String text(ThingDetailActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void job21_viewFinishersAndComments() {
        seed();
        ThingDetailActivity a = open();
        String cards = shown(list);
        // The (?s) flag lets . match newlines; the pattern requires the second finisher's card to
        // come before the first finisher's, whose card carries a yyyy-MM-dd date joined to "首个完成".
        assertTrue(cards, cards.matches("(?s).*Bob\n1分钟完成\n1分\nAnn\n\\d{4}-\\d\\d-\\d\\d首个完成\n1分.*"));
        assertFalse(cards.contains("Great fun"));
        assertEquals("完成 2", text(a, R.id.txtFinisherCount));
        assertEquals("评论 2", text(a, R.id.txtCommentCount));
        assertEquals(View.GONE, a.findViewById(R.id.inputView).getVisibility());

        comments(a);
        // The trailing space separates the author's name from the rest of the row text.
        assertTrue(shown(row("Great fun")).contains("Ann "));
        // A reply is shown as "@" plus the target's name, a no-break space, then the reply text.
        assertTrue(shown(row("Agreed")).contains("@Ann\u00a0Agreed"));
        assertFalse(shown(list).contains("1分钟完成"));

        click(a.findViewById(R.id.txtFinisherCount));
        waitFor(() -> shown(list).contains("1分钟完成") && a.findViewById(R.id.inputView).getVisibility() == View.GONE);
        assertFalse(shown(list).contains("Great fun"));
    }

    @Test
    public void job22_commentAndReply() {
        seed();
        // Eight more comments make the list taller than the screen, so the scroll-to-end check
        // below means something; the count goes from 10 to 11 and then 12.
        for (int i = 0; i < 8; i++) call("/addcomment.api", "userid", bob, "projectid", 101, "content", "Line " + i); // longer than the list
        ThingDetailActivity a = open();
        comments(a);
        EditText input = a.findViewById(R.id.txtInput);
        View send = a.findViewById(R.id.btnComment);
        assertFalse(send.isEnabled());
        View target = row("Great fun");
        int pos = list.getPositionForView(target);
        // The row's list position is passed both as the position and as the id.
        list.performItemClick(target, pos, pos);
        assertEquals("@Ann\u00a0", input.getText().toString());
        assertFalse(send.isEnabled());
        // Editing into the mention leaves the field empty, so the reply target is dropped; the row
        // is clicked again to set it back.
        input.setText("@An");
        assertEquals("", input.getText().toString());
        list.performItemClick(target, pos, pos);
        input.append("Me too");
        assertTrue(send.isEnabled());
        click(send);
        waitFor(() -> text(a, R.id.txtCommentCount).equals("评论 11"));
        waitFor(() -> shown(list).contains("@Ann\u00a0Me too"));
        assertEquals("", input.getText().toString());
        assertFalse(send.isEnabled());
        // Posting a comment sends a "ThingChanged" broadcast, and it is the first broadcast of the
        // test.
        assertEquals("ThingChanged", shadowOf((Application) app()).getBroadcastIntents().get(0).getAction());

        input.setText("Count me in");
        assertTrue(send.isEnabled());
        click(send);
        waitFor(() -> text(a, R.id.txtCommentCount).equals("评论 12"));
        waitFor(() -> shown(list).contains("Count me in"));
        assertTrue(shown(row("Count me in")).contains("Mia "));
        // After a new comment is posted, the list is expected to end scrolled to its last item.
        assertEquals(list.getCount() - 1, list.getLastVisiblePosition());
        JSONObject reply = server.comments.values().stream().filter(c -> c.getString("content").equals("Me too")).findFirst().get();
        assertEquals(first, reply.getIntValue("commentid"));
        assertEquals(me.getId(), reply.getIntValue("userid"));
        // A top-level comment is stored with commentid 0, while the reply above keeps the target's
        // id.
        assertEquals(0, server.comments.values().stream().filter(c -> c.getString("content").equals("Count me in")).findFirst().get().getIntValue("commentid"));
    }

    @Test
    public void job22_failedReplyKeepsTextAndTarget() {
        seed();
        ThingDetailActivity a = open();
        comments(a);
        EditText input = a.findViewById(R.id.txtInput);
        View target = row("Great fun");
        int pos = list.getPositionForView(target);
        list.performItemClick(target, pos, pos);
        input.append("Me too");
        // While the path is in server.failing the post fails; the typed text, the mention and the
        // enabled send button must survive so that the retry still posts a reply to first.
        server.failing.add("addcomment.api");
        click(a.findViewById(R.id.btnComment));
        waitFor(() -> input.length() > 0);
        assertEquals("@Ann\u00a0Me too", input.getText().toString());
        assertTrue(a.findViewById(R.id.btnComment).isEnabled());
        server.failing.clear();
        click(a.findViewById(R.id.btnComment));
        waitFor(() -> shown(list).contains("@Ann\u00a0Me too"));
        assertEquals(first, server.comments.values().stream().filter(c -> c.getString("content").equals("Me too")).findFirst().get().getIntValue("commentid"));
    }

    @Test
    public void job23_likeAndReportComment() {
        seed();
        ThingDetailActivity a = open();
        comments(a);
        TextView like = row("Great fun").findViewById(R.id.btnLike);
        click(like);
        // commentLikes holds "commentId:userId" strings.
        waitFor(() -> server.commentLikes.contains(first + ":" + me.getId()));
        // The row is looked up again on each poll because the list may rebind its rows after the
        // like.
        waitFor(() -> ((TextView) row("Great fun").findViewById(R.id.btnLike)).getText().toString().equals("1"));
        click(row("Great fun").findViewById(R.id.btnLike));
        waitFor(() -> ((TextView) row("Great fun").findViewById(R.id.btnLike)).getText().toString().equals("0"));
        assertFalse(server.commentLikes.contains(first + ":" + me.getId()));

        // Swiping left by 0.9 of the right view's width opens a menu dialog; its child 1 files a
        // report of type 2 on the reply, id first + 1.
        swipe(row("Agreed"), -0.9f);
        Dialog menu = ShadowDialog.getLatestDialog();
        assertNotNull(menu);
        click(((ViewGroup) menu.findViewById(R.id.dialogContent)).getChildAt(1));
        waitFor(() -> !server.reports.isEmpty());
        JSONObject r = server.reports.get(0);
        assertEquals(2, r.getIntValue("type"));
        assertEquals(first + 1, r.getIntValue("commentid"));
        assertEquals(me.getId(), r.getIntValue("userid"));

        // With the reply deleted on the server, a like is answered with "评论不存在" and the checkbox
        // goes back to unchecked.
        server.comments.remove(first + 1);
        click(row("Agreed").findViewById(R.id.btnLike));
        waitFor(() -> "评论不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(((CheckBox) row("Agreed").findViewById(R.id.btnLike)).isChecked());
    }

    private void swipe(View row, float part) {
        // Drags horizontally from the row's centre by part times the right view's width, in ten
        // moves 20 ms apart, and releases at 240 ms. For example, a 200 px right view and part
        // -0.9 give dx = -180, so the finger moves 18 px to the left per step.
        long t = SystemClock.uptimeMillis();
        float x = row.getWidth() / 2f, y = row.getHeight() / 2f, dx = part * row.findViewById(R.id.rightView).getWidth();
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) row.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x + dx * i / 10, y, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 240, MotionEvent.ACTION_UP, x + dx, y, 0));
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
    }

    @Test
    public void job24_followFinisherAndOpenProfiles() {
        seed();
        // The signed-in user also completes, so three cards show and one of them is the user's
        // own.
        call("/complete.api", "userid", me.getId(), "projectid", 101, "schoolid", 1);
        ThingDetailActivity a = open();
        waitFor(() -> shown(list).contains("Mia"));
        // The signed-in user's card has no follow button; the other card's button starts as
        // icon_user_follow and switches to icon_user_followon once the server records the follow.
        assertEquals(View.GONE, row("Mia").findViewById(R.id.firstFollowIb).getVisibility());
        View bobFollow = row("Bob").findViewById(R.id.secondFollowIb);
        assertEquals(View.VISIBLE, bobFollow.getVisibility());
        assertEquals(R.drawable.icon_user_follow, shadowOf(((ImageButton) bobFollow).getDrawable()).getCreatedFromResId());
        click(bobFollow);
        waitFor(() -> server.isFollowing(me.getId(), bob));
        waitFor(() -> shadowOf(((ImageButton) row("Bob").findViewById(R.id.secondFollowIb)).getDrawable()).getCreatedFromResId() == R.drawable.icon_user_followon);
        click(row("Bob").findViewById(R.id.secondFollowIb));
        waitFor(() -> !server.isFollowing(me.getId(), bob));

        click(row("Ann").findViewById(R.id.firstCardLayout));
        Intent other = nextStarted();
        assertEquals(OtherHomeActivity.class.getName(), other.getComponent().getClassName());
        assertEquals(ann, other.getIntExtra("userid", 0));

        comments(a);
        click(row("Agreed").findViewById(R.id.userHeader));
        assertEquals(bob, nextStarted().getIntExtra("userid", 0));
    }

    /** Presses at (x, y), moves 100 px up in raw coordinates (the header takes it) and ends with the given action. */
    private static void dragUp(View v, float x, float y, int end) {
        // Ten moves of 10 px end 100 px above the press; the one-second idle lets the header
        // settle after the final event.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y - 10 * i, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 240, end, x, y - 100, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void headerDragFromACommentDoesNotReplyToIt() {
        seed();
        ThingDetailActivity a = open();
        comments(a);
        EditText input = a.findViewById(R.id.txtInput);
        View target = row("Great fun");
        SplitRefreshListView pull = a.findViewById(R.id.pullView);
        dragUp(list, target.getWidth() / 2f, target.getTop() + target.getHeight() / 2f, MotionEvent.ACTION_UP);
        // A positive translation shows that the header took the drag, and the empty input shows
        // that the comment under the finger was not chosen as a reply target.
        assertTrue(pull.getCurrentTranslationY() > 0);
        assertEquals("", input.getText().toString());
        target = row("Great fun");
        float y = target.getTop() + target.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A plain tap at x = 10 on the same row afterwards must still pick it as the reply target,
        // so the earlier drag left no touch state stuck.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, y, 0));
        waitFor(() -> input.getText().toString().equals("@Ann\u00a0"));
    }

    @Test
    public void topRefreshTurnedOffStopsThePull() {
        seed();
        ThingDetailActivity a = open();
        SplitRefreshListView pull = a.findViewById(R.id.pullView);
        pull.setTopRefreshEnabled(false);
        long t = SystemClock.uptimeMillis();
        View refresh = pull.getRefreshView();
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        // Twenty moves of 45 px drag 900 px down over the refresh view, which would start a
        // refresh if top refresh were still on.
        for (int i = 1; i <= 20; i++) refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 100, 10 + 45 * i, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 100, 910, 0));
        assertFalse(pull.isRefreshing());
    }

    @Test
    public void thingNameQuotesKeepTheirImageAcrossDetach() {
        seed();
        ThingDetailActivity a = open();
        View name = a.findViewById(R.id.txtThingNameA);
        ViewGroup parent = (ViewGroup) name.getParent();
        int at = parent.indexOfChild(name);
        parent.removeView(name);
        parent.addView(name, at); // back within 300 ms, as a list row would be
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // leftQuote is a private field read by reflection; after a quick detach and reattach the
        // same bitmap must still be live.
        Bitmap left = org.robolectric.util.ReflectionHelpers.getField(name, "leftQuote");
        assertFalse(left == null || left.isRecycled());
        assertEquals(R.drawable.left_quote_gray, shadowOf(left).getCreatedFromResId());
        // After a full second detached, reattaching must load the quote image from left_quote_gray
        // again.
        parent.removeView(name);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        parent.addView(name, at);
        left = org.robolectric.util.ReflectionHelpers.getField(name, "leftQuote");
        assertEquals(R.drawable.left_quote_gray, shadowOf(left).getCreatedFromResId());
    }

    @Test
    public void messageDetailOpensWithoutAnimation() {
        seed();
        // The CommentId extra is the reply's id, and the data view must be visible at once rather
        // than after an entry animation.
        MessageThingDetailActivity a = open(MessageThingDetailActivity.class, "CommentId", first + 1);
        assertEquals(View.VISIBLE, a.findViewById(R.id.dataView).getVisibility());
        waitFor(() -> shown(list).contains("Bob"));
        comments(a);
        click(a.findViewById(R.id.btnClose));
        assertTrue(a.isFinishing());
    }
}

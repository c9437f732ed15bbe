/*
 * End-to-end tests of notifications against the StubServer. job39 signs in and checks the empty
 * message list. Another user then replies to the signed-in user's comment and a push broadcast is
 * delivered. The test follows the badge, the message row and the detail screen that opens at the
 * reply, until the badge clears. The second test checks that the push channel id stored by the
 * push library reaches the server once a user signs in.
 */
package me.tenyears.things.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.RequestQueue;
import com.baidu.android.pushservice.PushManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import me.tenyears.things.R;
import me.tenyears.things.ThingsApplication;
import me.tenyears.things.ThingsTestBase;
import me.tenyears.things.beans.Comment;
import me.tenyears.things.beans.User;
import me.tenyears.things.views.pullView.SplitRefreshListView;
import me.tenyears.things.views.pullView.SwipeRefreshListView;

public class MessageJobsTest extends ThingsTestBase {

    @Test
    public void job39_readNotificationsAndOpenThingAtComment() throws InterruptedException {
        User me = signIn("u-me", "Me", 1);
        int other = server.addUser("u-other", "Other", 1).getIntValue("id");
        // Creates a comment by the signed-in user on thing 102. The later reply points at it
        // through commentid.
        int mine = server.call("/addcomment.api", Map.of("projectid", "102", "userid", "" + me.getUserid(), "content", "mine"))
                .getJSONObject("data").getIntValue("commentid");
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = c.get();
        // Waits until the app has loaded thing 102 before the test uses any of its screens.
        waitFor(() -> ThingsApplication.getInstance().getThingById(102) != null);
        click(main.findViewById(R.id.radio_d));
        click(main.findViewById(R.id.imaHeard));
        MessageActivity none = launch(nextStarted());
        settle();
        // With no replies yet, the list shows its empty view.
        assertEquals(View.VISIBLE, none.findViewById(R.id.tvEmpty).getVisibility());

        for (int i = 0; i < 10; i++) server.call("/addcomment.api", Map.of("projectid", "102", "userid", "" + other, "content", "c" + i)); // longer than the list
        int reply = server.call("/addcomment.api", Map.of("projectid", "102", "userid", "" + other, "content", "a reply",
                "commentid", "" + mine)).getJSONObject("data").getIntValue("commentid");
        // msg is the first message the server holds. After its row is opened, the test waits for
        // its status to become 1.
        JSONObject msg = server.messages.values().iterator().next();
        View badge = main.findViewById(R.id.imaNotice);
        // Delivered like a push message and addressed to the app's own package.
        app().sendBroadcast(new Intent(PushManager.ACTION_MESSAGE).setPackage(app().getPackageName())
                .putExtra("message", "Other回复了你的评论"));
        shadowOf(Looper.getMainLooper()).idle();
        // Pausing and resuming lets MainActivity's resume path refresh the badge.
        c.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, badge.getVisibility());

        click(main.findViewById(R.id.imaHeard));
        MessageActivity list = launch(nextStarted());
        ListView lv = ((SwipeRefreshListView) list.findViewById(R.id.pullView)).getListView();
        // Any row beyond the header and footer views means messages have arrived.
        waitFor(() -> lv.getAdapter().getCount() > lv.getHeaderViewsCount() + lv.getFooterViewsCount());
        assertEquals(View.GONE, list.findViewById(R.id.tvEmpty).getVisibility());
        // Adapter positions count the header views, so the first message sits right after them.
        int pos = lv.getHeaderViewsCount();
        // A null convertView makes the adapter build a fresh row, which the test then reads.
        View row = lv.getAdapter().getView(pos, null, lv);
        assertEquals("Other回复了你的评论", ((TextView) row.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals("a reply", ((TextView) row.findViewById(R.id.txtContent)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.ivNotice).getVisibility());
        lv.performItemClick(row, pos, 0);
        waitFor(() -> msg.getIntValue("status") == 1);

        Intent open = nextStarted();
        assertEquals(MessageThingDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(reply, open.getIntExtra("CommentId", 0));
        // Frames wait for the test: the first attaches the screen, which sends its two requests,
        // and the next comes once both replies are queued, so they are handled before the 100 ms
        // switch to the comments tab.
        RequestQueue queue = requestQueue();
        AtomicInteger replied = new AtomicInteger();
        RequestQueue.RequestEventListener onReply = (r, event) -> {
            // Counts finished network dispatches whose URL ends in /pr.api or /prinfo.api. For
            // example, .../prinfo.api matches but .../prlist.api does not.
            if (event == RequestQueue.RequestEvent.REQUEST_NETWORK_DISPATCH_FINISHED && r.getUrl().matches(".*/pr(info)?\\.api")) replied.incrementAndGet();
        };
        queue.addRequestEventListener(onReply);
        // While the choreographer is paused, its frames run only when the looper is idled by a
        // frame delay below.
        ShadowChoreographer.setPaused(true);
        MessageThingDetailActivity detail = launch(open);
        long frame = ShadowChoreographer.getFrameDelay().toMillis();
        ShadowLooper.idleMainLooper(frame, TimeUnit.MILLISECONDS);
        // Waits up to 15 s of real time for both replies to come back from Volley's threads.
        for (long end = System.currentTimeMillis() + 15000; replied.get() < 2 && System.currentTimeMillis() < end; ) Thread.sleep(10);
        ShadowLooper.idleMainLooper(frame, TimeUnit.MILLISECONDS);
        ShadowChoreographer.setPaused(false);
        // The listener is removed so the counter sees no later requests.
        queue.removeRequestEventListener(onReply);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.dataView).getVisibility());
        ListView comments = ((SplitRefreshListView) detail.findViewById(R.id.pullView)).getListView();
        waitFor(() -> showsComment(comments, reply));
        // Again with the comments after the switch: the server holds its replies meanwhile.
        MessageThingDetailActivity again;
        // The launch and one second of looper time run while this thread holds the server's
        // monitor.
        synchronized (server) {
            again = launch(open);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        ListView later = ((SplitRefreshListView) again.findViewById(R.id.pullView)).getListView();
        waitFor(() -> showsComment(later, reply));

        c.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // Once the message has been read, resuming hides the badge.
        assertEquals(View.GONE, badge.getVisibility());
    }

    /**
     * Checks only the rows now on screen and skips any item that is not a Comment.
     */
    private static boolean showsComment(ListView lv, int id) {
        for (int i = lv.getFirstVisiblePosition(); i <= lv.getLastVisiblePosition(); i++) {
            Object o = lv.getAdapter().getItem(i);
            if (o instanceof Comment && ((Comment) o).getId() == id) return true;
        }
        return false;
    }

    @Test
    public void pushChannelIdReachesServerOnceSignedIn() {
        // The push library stores a channel id in the baidu_push preferences, and the app must
        // report that same id as its push id.
        PushManager.startWork(app(), 0, "key");
        shadowOf(Looper.getMainLooper()).idle();
        String channel = app().getSharedPreferences("baidu_push", Context.MODE_PRIVATE).getString("channel_id", null);
        assertEquals(channel, ThingsApplication.getInstance().getPushId());
        User me = signIn("u-push", "Push", 1);
        // The server's record for the user must end up holding that id in pushid.
        waitFor(() -> channel.equals(server.users.get(me.getUserid()).getString("pushid")));
    }
}

/*
 * Tests how LoginAction's onResponse sorts raw reply bodies. An errorcode of zero hands the parsed
 * data to the success listener. A nonzero code toasts errormsg and passes the code to the failure
 * listener. Text that is not JSON fails with Integer.MIN_VALUE and a parse-error toast, and an
 * empty body fails with -2.
 */
package me.tenyears.things.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import me.tenyears.things.R;
import me.tenyears.things.beans.User;

@RunWith(RobolectricTestRunner.class)
public class AbstractActionTest {
    private User user;
    /**
     * Boxed, so that null shows the failure listener was never called.
     */
    private Integer failCode;

    private LoginAction reply(String body) {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // Each listener stores what it receives in a field, which the test then checks.
        LoginAction action = new LoginAction(activity, (a, r) -> user = r.getData(), (a, code) -> failCode = code);
        action.onResponse(body);
        return action;
    }

    @Test
    public void successReachesSuccessListener() {
        reply("{\"errorcode\":0,\"errormsg\":\"\",\"data\":{\"userid\":7,\"name\":\"Li\"}}");
        assertEquals(7, user.getUserid());
        assertNull(failCode);
    }

    @Test
    public void serverErrorCodeToastsMessageAndFails() {
        reply("{\"errorcode\":404,\"errormsg\":\"no such user\",\"data\":null}");
        assertEquals(Integer.valueOf(404), failCode);
        assertEquals("no such user", ShadowToast.getTextOfLatestToast());
        assertNull(user);
    }

    @Test
    public void unparsableReplyFailsWithMinValue() {
        LoginAction action = reply("<html>oops</html>");
        assertEquals(Integer.valueOf(Integer.MIN_VALUE), failCode);
        // The expected toast text is read through the action's own context, from the same string
        // resource the action uses.
        assertEquals(action.context.getString(R.string.parse_data_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyReplyFailsWithMinusTwo() {
        reply("");
        assertEquals(Integer.valueOf(-2), failCode);
    }
}

/*
 * Serializable record of who acted on a thing and when: a username, a user logo and a long time.
 */
package me.tenyears.things.beans;

import java.io.Serializable;

import android.content.Context;

import me.tenyears.things.utils.TenYearsUtil;

public class ThingsAction implements Serializable {

    private static final long serialVersionUID = 1L;

    private String username;
    private String userlogo;
    private long time;

    /**
     * The text comes from TenYearsUtil.getTimeDesc with the given context and the stored time,
     * which is 0 if never set.
     */
    public String getTimeDesc(Context context) {
        return TenYearsUtil.getTimeDesc(context, time);
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUserlogo() {
        return userlogo;
    }

    public void setUserlogo(String userlogo) {
        this.userlogo = userlogo;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}

/*
 * Holds one ranking row: user id, name, logo, a long time, points and the isgz flag. These are
 * plain fields with getters and setters; nothing here orders rows by points, so any ordering comes
 * from elsewhere.
 */
package me.tenyears.things.beans;

public class RankingUser {

    private int userid;
    private String username;
    private String userlogo;
    private long time;
    /**
     * points is an int that reads 0 when never set.
     */
    private int points;
    private boolean isgz;

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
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

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public boolean getIsgz() {
        return isgz;
    }

    public void setIsgz(boolean isgz) {
        this.isgz = isgz;
    }
}

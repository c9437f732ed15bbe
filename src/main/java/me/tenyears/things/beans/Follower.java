/*
 * Holds one entry of a follower list: user id, name, image, a time kept as text, and isgz, a flag
 * read through getIsgz.
 */
package me.tenyears.things.beans;

public class Follower {

    private int userid;
    private String name;
    private String img;
    /**
     * time is a String here, unlike the long times in Comment and RankingUser, so no numeric
     * conversion happens in this class.
     */
    private String time;
    private boolean isgz;

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public boolean getIsgz() {
        return isgz;
    }

    public void setIsgz(boolean isgz) {
        this.isgz = isgz;
    }
}

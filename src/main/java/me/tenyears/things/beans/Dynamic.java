/*
 * Serializable holder for one feed entry: author id, name and logo, project id and name, content,
 * image, time, status, like and comment counts, a list of DynamicComment, and three display flags.
 * Only getIslike does any work, turning the stored string into a boolean. Because it implements
 * Serializable with a fixed serialVersionUID, instances can be written out whole, which also
 * requires commentlist to hold a serializable List.
 */
package me.tenyears.things.beans;

import java.io.Serializable;
import java.util.List;

public class Dynamic implements Serializable {

    /**
     * Fixed at 1 so serialized copies stay readable after compatible field changes; changing it
     * makes previously serialized data fail to load.
     */
    private static final long serialVersionUID = 1L;

    private int id;
    private String userid;
    private String username;
    private String userlogo;
    private String projectid;
    private String projectname;
    private String content;
    private String img;
    private long time;
    private String status;
    /**
     * Stored as text; only the exact string "1" counts as liked, so null, "0", "true" or " 1" all
     * read as false.
     */
    private String islike;
    private int likecount;
    private int commentcount;
    /**
     * May be null until set; getCommentlist returns this same list, so edits made through the
     * getter change this entry.
     */
    private List<DynamicComment> commentlist;
    /**
     * isone, oneTime and isAll are set only through their setters and are never derived from the
     * other fields here.
     */
    private boolean isone;
    private String oneTime;
    private boolean isAll;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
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

    public String getProjectid() {
        return projectid;
    }

    public void setProjectid(String projectid) {
        this.projectid = projectid;
    }

    public String getProjectname() {
        return projectname;
    }

    public void setProjectname(String projectname) {
        this.projectname = projectname;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean getIslike() {
        return "1".equals(islike);
    }

    public void setIslike(String islike) {
        this.islike = islike;
    }

    public int getLikecount() {
        return likecount;
    }

    public void setLikecount(int likecount) {
        this.likecount = likecount;
    }

    public int getCommentcount() {
        return commentcount;
    }

    public void setCommentcount(int commentcount) {
        this.commentcount = commentcount;
    }

    public List<DynamicComment> getCommentlist() {
        return commentlist;
    }

    public void setCommentlist(List<DynamicComment> commentlist) {
        this.commentlist = commentlist;
    }

    public boolean getIsone() {
        return isone;
    }

    public void setIsone(boolean isone) {
        this.isone = isone;
    }

    public String getOneTime() {
        return oneTime;
    }

    public void setOneTime(String oneTime) {
        this.oneTime = oneTime;
    }

    public boolean isAll() {
        return isAll;
    }

    public void setIsAll(boolean isAll) {
        this.isAll = isAll;
    }
}

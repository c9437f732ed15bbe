/*
 * Plain holder for one comment: its own id, the project id and commentid it belongs to, the
 * content text, a time, the author User, a like count and whether it is liked. No method does more
 * than read or write one field.
 */
package me.tenyears.things.beans;

public class Comment {

    private int id;
    private int projectid;
    private int commentid;
    private String content;
    private long time;
    private User user;
    /**
     * likecount and like are independent fields; setting one never updates the other, so callers
     * change both together.
     */
    private int likecount;
    private boolean like;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getProjectid() {
        return projectid;
    }

    public void setProjectid(int projectid) {
        this.projectid = projectid;
    }

    public int getCommentid() {
        return commentid;
    }

    public void setCommentid(int commentid) {
        this.commentid = commentid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public int getLikecount() {
        return likecount;
    }

    public void setLikecount(int likecount) {
        this.likecount = likecount;
    }

    public boolean isLike() {
        return like;
    }

    public void setLike(boolean like) {
        this.like = like;
    }
}

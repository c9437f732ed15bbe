/*
 * Wraps a single comment id with a getter and setter; it reads 0 until set.
 */
package me.tenyears.things.beans;

public class CommentResult {

    private int commentid;

    public int getCommentid() {
        return commentid;
    }

    public void setCommentid(int commentid) {
        this.commentid = commentid;
    }
}

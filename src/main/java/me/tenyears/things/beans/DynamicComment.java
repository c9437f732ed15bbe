/*
 * Serializable holder for one comment inside a Dynamic's comment list: its id, the writer's id and
 * name, the id and name of the user it answers, and the text. It is Serializable so that a Dynamic
 * holding a list of these can be serialized as a whole.
 */
package me.tenyears.things.beans;

import java.io.Serializable;

public class DynamicComment implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private String userid;
    private String username;
    /**
     * commentuserid and commentusername are independent of userid and username; nothing here
     * checks that they differ.
     */
    private String commentuserid;
    private String commentusername;
    private String content;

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

    public String getCommentuserid() {
        return commentuserid;
    }

    public void setCommentuserid(String commentuserid) {
        this.commentuserid = commentuserid;
    }

    public String getCommentusername() {
        return commentusername;
    }

    public void setCommentusername(String commentusername) {
        this.commentusername = commentusername;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}

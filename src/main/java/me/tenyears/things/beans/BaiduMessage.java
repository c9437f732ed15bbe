/*
 * Holds one push message record: an id, a status flag, a timestamp and a nested Msg that carries a
 * description and a CustomContent with type, project id, comment id and text. Msg and
 * CustomContent are static nested classes, so they can be created without an enclosing
 * BaiduMessage.
 */
package me.tenyears.things.beans;

public class BaiduMessage {

    private int id;
    private int status;
    private long time;
    private Msg msg;

    /**
     * Any nonzero status counts as viewed; zero, which is also the default for an unset int field,
     * reads as not viewed.
     */
    public boolean isViewed() {
        return status != 0;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public Msg getMsg() {
        return msg;
    }

    public void setMsg(Msg msg) {
        this.msg = msg;
    }

    /**
     * Msg pairs the description text with its CustomContent; custom_content stays null until set.
     */
    public static class Msg {

        private String description;
        private CustomContent custom_content;

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public CustomContent getCustom_content() {
            return custom_content;
        }

        public void setCustom_content(CustomContent custom_content) {
            this.custom_content = custom_content;
        }
    }

    /**
     * The int ids default to 0 when never set, so a 0 cannot be told apart from an absent value
     * here.
     */
    public static class CustomContent {

        private int type;
        private int projectid;
        private int commentid;
        private String content;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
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
    }
}

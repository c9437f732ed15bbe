/*
 * Holds one thing entry with its project id and name, counts, display flags, a ThingsAction, the
 * users in userlist and a list position. It is Serializable and Cloneable; clone makes a shallow
 * copy, so the copy shares its action and userlist with the original while primitive fields such
 * as top or complete change independently. upToTop only sets top, leaving hidden and index as they
 * are.
 */
package me.tenyears.things.beans;

import java.io.Serializable;
import java.util.List;

public class Thing implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    private int id;
    private int projectid;
    private String projectname;
    private int count;
    private int commentcount;
    private boolean top;
    private boolean hidden;
    private int thingstype;
    private ThingsAction action;
    private List<User> userlist;
    private boolean complete;
    private boolean isWantDo;
    private boolean isThisCategory;
    /**
     * index is a plain int set by callers; nothing here keeps it in step with a list position.
     */
    private int index;

    /**
     * Only ever sets top to true; clearing it goes through setTop(false).
     */
    public void upToTop() {
        top = true;
    }

    /**
     * super.clone copies every field by value, so references such as action and userlist point at
     * the same objects after cloning, and a change to the copy's userlist contents shows in the
     * original too.
     */
    @Override
    public Thing clone() {
        try {
            return (Thing) super.clone();
        } catch (CloneNotSupportedException e) {
            // Thing implements Cloneable, so Object.clone does not throw here; the AssertionError
            // marks a case that cannot happen.
            throw new AssertionError(e);
        }
    }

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

    public String getProjectname() {
        return projectname;
    }

    public void setProjectname(String projectname) {
        this.projectname = projectname;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getCommentcount() {
        return commentcount;
    }

    public void setCommentcount(int commentcount) {
        this.commentcount = commentcount;
    }

    public boolean isTop() {
        return top;
    }

    public void setTop(boolean top) {
        this.top = top;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public int getThingstype() {
        return thingstype;
    }

    public void setThingstype(int thingstype) {
        this.thingstype = thingstype;
    }

    public ThingsAction getAction() {
        return action;
    }

    public void setAction(ThingsAction action) {
        this.action = action;
    }

    public List<User> getUserlist() {
        return userlist;
    }

    public void setUserlist(List<User> userlist) {
        this.userlist = userlist;
    }

    public boolean isComplete() {
        return complete;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }

    public boolean getIsWantDo() {
        return isWantDo;
    }

    public void setIsWantDo(boolean isWantDo) {
        this.isWantDo = isWantDo;
    }

    public boolean getIsThisCategory() {
        return isThisCategory;
    }

    public void setIsThisCategory(boolean isThisCategory) {
        this.isThisCategory = isThisCategory;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}

/*
 * Holds the project id and complete flag for one thing; they read as 0 and false until set.
 */
package me.tenyears.things.beans;

public class ThingResult {

    private int projectid;
    private boolean complete;

    public int getProjectid() {
        return projectid;
    }

    public void setProjectid(int projectid) {
        this.projectid = projectid;
    }

    public boolean isComplete() {
        return complete;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }
}

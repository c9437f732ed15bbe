/*
 * Holds one category with an id, a name and an isCheck flag that reads false until
 * setIsCheck(true) is called.
 */
package me.tenyears.things.beans;

public class ThingsCategory {

    private int id;
    private String name;
    private boolean isCheck;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setIsCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }
}

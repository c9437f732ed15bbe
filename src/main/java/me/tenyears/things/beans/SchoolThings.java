/*
 * Pairs one School as info with its list of Thing entries; both are null until set, and the list
 * is returned as stored, not copied.
 */
package me.tenyears.things.beans;

import java.util.List;

public class SchoolThings {

    private School info;
    private List<Thing> list;

    public School getInfo() {
        return info;
    }

    public void setInfo(School info) {
        this.info = info;
    }

    public List<Thing> getList() {
        return list;
    }

    public void setList(List<Thing> list) {
        this.list = list;
    }
}

/*
 * Holds one school record: record id, school id, name, logo, baiduid, address and a checked flag.
 * checked is a mutable flag kept beside the data fields, so a list of schools can mark an entry.
 */
package me.tenyears.things.beans;

public class School {

    /**
     * id and schoolid are separate ints; nothing here keeps them equal, and both read 0 until set.
     */
    private int id;
    private int schoolid;
    private String schoolname;
    private String logo;
    private String baiduid;
    private String address;
    private boolean checked;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getSchoolid() {
        return schoolid;
    }

    public void setSchoolid(int schoolid) {
        this.schoolid = schoolid;
    }

    public String getSchoolname() {
        return schoolname;
    }

    public void setSchoolname(String schoolname) {
        this.schoolname = schoolname;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getBaiduid() {
        return baiduid;
    }

    public void setBaiduid(String baiduid) {
        this.baiduid = baiduid;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}

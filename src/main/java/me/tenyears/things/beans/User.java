/*
 * Serializable profile of one user: ids, name, images, school details, credit, days in school, the
 * fscount and gzcount counts, and a set of completed project ids. thingCompleted records a Thing
 * in that set and adjusts credit, copyPropertiesFrom overwrites fields from another User through
 * TenYearsUtil, and getValidBgURL and isFristDo derive values from bgimg and isone.
 */
package me.tenyears.things.beans;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import me.tenyears.things.utils.TenYearsUtil;

public class User implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private int userid;
    private String name;
    private String img;
    private String bgimg;
    private int schoolid;
    private String schoolname;
    private String schoolLogo;
    private int credit;
    private int daysInSchool;
    /**
     * Starts as an empty HashSet, but setProjectSet may store null, which thingCompleted replaces
     * with a new set before use.
     */
    private Set<Integer> projectSet = new HashSet<Integer>();
    private int fscount;
    private int gzcount;
    private boolean followed;
    private String isone;
    private String code;
    private String thingDoTime;

    /**
     * Delegates to TenYearsUtil.copyProperties with the given user, this object and User.class;
     * which fields are copied and how nulls are treated is decided there.
     */
    public void copyPropertiesFrom(User user) {
        TenYearsUtil.copyProperties(user, this, User.class);
    }

    public void thingCompleted(Thing thing) {
        if (projectSet == null) {
            projectSet = new HashSet<Integer>();
        }
        // add runs first, so the id is recorded even when no credit is given, and Set.add returns
        // false for an id already present, so credit rises at most once per id. Completing a
        // visible top thing with id 7 adds 7 and takes credit from 0 to 1; a second call with id 7
        // leaves credit at 1. A hidden or non-top thing is recorded but earns nothing.
        if (projectSet.add(thing.getId()) && thing.isTop() && !thing.isHidden()) {
            credit++;
        }
    }

    /**
     * Passes bgimg, which may be null if never set, to TenYearsUtil.checkURL.
     */
    public String getValidBgURL() {
        return TenYearsUtil.checkURL(bgimg);
    }

    /**
     * Only the exact string "1" in isone returns true; null or any other text returns false.
     */
    public boolean isFristDo() {
        return "1".equals(isone);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getBgimg() {
        return bgimg;
    }

    public void setBgimg(String bgimg) {
        this.bgimg = bgimg;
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

    public String getSchoolLogo() {
        return schoolLogo;
    }

    public void setSchoolLogo(String schoolLogo) {
        this.schoolLogo = schoolLogo;
    }

    public int getCredit() {
        return credit;
    }

    public void setCredit(int credit) {
        this.credit = credit;
    }

    public int getDaysInSchool() {
        return daysInSchool;
    }

    public void setDaysInSchool(int daysInSchool) {
        this.daysInSchool = daysInSchool;
    }

    public Set<Integer> getProjectSet() {
        return projectSet;
    }

    public void setProjectSet(Set<Integer> projectSet) {
        this.projectSet = projectSet;
    }

    public int getFscount() {
        return fscount;
    }

    public void setFscount(int fscount) {
        this.fscount = fscount;
    }

    public int getGzcount() {
        return gzcount;
    }

    public void setGzcount(int gzcount) {
        this.gzcount = gzcount;
    }

    public boolean isFollowed() {
        return followed;
    }

    public void setFollowed(boolean followed) {
        this.followed = followed;
    }

    public String getIsone() {
        return isone;
    }

    public void setIsone(String isone) {
        this.isone = isone;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getThingDoTime() {
        return thingDoTime;
    }

    public void setThingDoTime(String thingDoTime) {
        this.thingDoTime = thingDoTime;
    }
}

/*
 * Serializable holder for a user profile with uid, name, head image and profile URLs, birthday,
 * gender, platform and a map of extra arguments; every field is a String except that map.
 */
package me.tenyears.things.beans;

import java.io.Serializable;
import java.util.Map;

public class WeChatUser implements Serializable {

    /**
     * Fixed at 1 so serialized copies stay readable while the field layout stays compatible.
     */
    private static final long serialVersionUID = 1L;

    private String uid;
    private String name;
    private String headUrl;
    private String birthday;
    /**
     * Declared as Map<String, Object>, so serializing a WeChatUser succeeds only when the map and
     * every value in it are serializable; otherwise writing the object throws
     * NotSerializableException.
     */
    private Map<String, Object> extendArgs;
    private String gender;
    private String platform;
    private String profileUrl;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public Map<String, Object> getExtendArgs() {
        return extendArgs;
    }

    public void setExtendArgs(Map<String, Object> extendArgs) {
        this.extendArgs = extendArgs;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getProfileUrl() {
        return profileUrl;
    }

    public void setProfileUrl(String profileUrl) {
        this.profileUrl = profileUrl;
    }
}

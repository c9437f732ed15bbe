/*
 * Builds request-style parameter maps, one static method per call site, each returning a new
 * HashMap from lowercase string keys to string values. Integer arguments become decimal text
 * through String.valueOf. Many optional values are left out of the map rather than stored, using
 * either a null check or a greater-than-zero check depending on the method. The methods share no
 * state, so a caller may freely change the map it gets back.
 */
package me.tenyears.things.utils;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import me.tenyears.things.actions.UpdateUserInfoAction;

public class ParamsMapFactory {

    /**
     * Every argument is optional: each one is stored only when non-null, under its name in
     * lowercase (unionId becomes "unionid", bgImg becomes "bgimg"), so all-null input returns an
     * empty map.
     */
    public static Map<String,String> createLoginParams(String unionId, String schoolId, String name, String time, String sysType, String sysCode, String img, String bgImg, String pushId, String code) {
        Map<String,String> map = new HashMap<>();
        if (unionId != null) {
            map.put("unionid", unionId);
        }

        if (schoolId != null) {
            map.put("schoolid", schoolId);
        }

        if (name != null) {
            map.put("name", name);
        }
        if (time != null) {
            map.put("time", time);
        }

        if (sysType != null) {
            map.put("systype", sysType);
        }
        if (sysCode != null) {
            map.put("syscode", sysCode);
        }
        if (img != null) {
            map.put("img", img);
        }
        if (bgImg != null) {
            map.put("bgimg", bgImg);
        }

        if (pushId != null) {
            map.put("pushid", pushId);
        }
        if (code != null) {
            map.put("code", code);
        }

        return map;
    }

    /**
     * All three values are always stored with no range check, so an id of 0 is sent as "0"; the
     * projectId argument goes under the key "projectid".
     */
    public static Map<String,String> createThingIdAndSchoolIdParams(int userid, int projectId, int schoolId) {
        Map<String,String> map = new HashMap<>();
        map.put("userid", String.valueOf(userid));
        map.put("projectid", String.valueOf(projectId));
        map.put("schoolid", String.valueOf(schoolId));
        return map;
    }

    public static Map<String,String> createThingIdAndUserIdParams(int projectId, int userId) {
        Map<String,String> map = new HashMap<>();
        map.put("projectid", String.valueOf(projectId));
        map.put("userid", String.valueOf(userId));
        return map;
    }

    public static Map<String,String> createSchoolIdParams(int schoolId) {
        Map<String,String> map = new HashMap<>();
        map.put("schoolid", String.valueOf(schoolId));
        return map;
    }

    public static Map<String,String> createUserIdParams(int userId) {
        Map<String,String> map = new HashMap<>();
        map.put("userid", String.valueOf(userId));
        return map;
    }

    /**
     * ownid is added only for a positive ownId, so 0 or -1 leaves the key out while 7 stores "7";
     * userid is always present.
     */
    public static Map<String,String> getFollowListParams(int userId,int ownId) {
        Map<String,String> map = new HashMap<>();

        map.put("userid", String.valueOf(userId));
        if(ownId>0) {
            map.put("ownid", String.valueOf(ownId));
        }

        return map;
    }

    /**
     * Same shape as getFollowListParams: userid always, ownid only when positive.
     */
    public static Map<String,String> createGetUserInfoParams(int userId,int ownId) {
        Map<String,String> map = new HashMap<>();

        map.put("userid", String.valueOf(userId));
        if(ownId>0) {
            map.put("ownid", String.valueOf(ownId));
        }

        return map;
    }


    public static Map<String,String> createIdParams(int id){
        Map<String,String> map = new HashMap<>();
        map.put("id", String.valueOf(id));
        return map;
    }

    /**
     * A null schoolstr yields an empty map.
     */
    public static Map<String,String> createSchoolListParams(String schoolstr) {
        Map<String,String> map = new HashMap<>();
        if (schoolstr != null) {
            map.put("schoollist", schoolstr);
        }
        return map;
    }

    /**
     * The code is stored even when null, since HashMap accepts null values.
     */
    public static Map<String,String> createCheckCodeParams(String code) {
        Map<String,String> map = new HashMap<>();
        map.put("code", code);
        return map;
    }

    public static Map<String,String> createShareUrlParams(String userId) {
        Map<String,String> map = new HashMap<>();
        if (userId != null) {
            map.put("userid", userId);
        }
        return map;
    }

    public static Map<String,String> createShareImageParams(String projectId, String userId, String img) {
        Map<String,String> map = new HashMap<>();
        if (projectId != null) {
            map.put("projectid", projectId);
        }
        if (userId != null) {
            map.put("userid", userId);
        }
        if (img != null) {
            map.put("img", img);
        }
        return map;
    }

    /**
     * cancel is stored only when positive, so a cancel of 0 leaves the key out entirely instead of
     * sending "0".
     */
    public static Map<String,String> createLikeParams(int projectId, int commentId, int userId, int cancel){
        Map<String,String> map = new HashMap<>();

        map.put("projectid", String.valueOf(projectId));
        map.put("commentid", String.valueOf(commentId));
        map.put("userid", String.valueOf(userId));
        if(cancel>0){
            map.put("cancel", String.valueOf(cancel));
        }
        return map;
    }

    /**
     * projectid and commentid are each added only when positive, while userid and type always are;
     * for example projectId 5 and commentId 0 give the keys projectid, userid and type.
     */
    public static Map<String,String> createExposeParams(int projectId, int commentId, int userId, int type){
        Map<String,String> map = new HashMap<>();
        if(projectId>0){
            map.put("projectid", String.valueOf(projectId));
        }
        if(commentId>0){
            map.put("commentid", String.valueOf(commentId));
        }
        map.put("userid", String.valueOf(userId));
        map.put("type", String.valueOf(type));

        return map;
    }

    /**
     * wantDoType is stored under the key "iscollect", and only when positive; isone is stored only
     * when non-null.
     */
    public static Map<String,String> createCompleteParams(int schoolId, int projectId, int userId,
                                                           String isone, int wantDoType) {
        Map<String,String> map = new HashMap<>();

        map.put("projectid", String.valueOf(projectId));
        map.put("schoolid", String.valueOf(schoolId));
        map.put("userid", String.valueOf(userId));
        if(isone != null) {
            map.put("isone", isone);
        }
        if(wantDoType>0) {
            map.put("iscollect", String.valueOf(wantDoType));
        }

        return map;
    }

    /**
     * name is stored as given, including null.
     */
    public static Map<String,String> createThingAddParams(int schoolId, int userId, String name,
                                                           int thingstype) {
        Map<String,String> map = new HashMap<>();

        map.put("schoolid", String.valueOf(schoolId));
        map.put("userid", String.valueOf(userId));
        map.put("name",name);

        map.put("thingstype", String.valueOf(thingstype));

        return map;
    }

    /**
     * flag chooses the key that value goes under: ImageHeard stores "img", ImageBg "bgimg", PushId
     * "pushid" and IsOne "isone". A null value adds nothing, and a null flag makes the switch
     * throw NullPointerException.
     */
    public static Map<String,String> createUpdateUserInfoParams(String userId, String value, UpdateUserInfoAction.UpdateType flag) {
        Map<String,String> map = new HashMap<>();
        if (userId != null) {
            map.put("userid", userId);
        }

        switch (flag) {
            case ImageHeard:
                if (value != null) {
                    map.put("img", value);
                }
                break;
            case ImageBg:
                if (value != null) {
                    map.put("bgimg", value);
                }
                break;
            case PushId:
                if (value != null) {
                    map.put("pushid", value);
                }
                break;
            case IsOne:
                if (value != null) {
                    map.put("isone", value);
                }
                break;
        }

        return map;
    }

    /**
     * thingId is stored under "projectid"; commentid is added only when positive.
     */
    public static Map<String,String> createReplyParams(int thingId, int commentId, int userId, String content){
        Map<String,String> map = new HashMap<>();

        map.put("projectid", String.valueOf(thingId));
        map.put("userid", String.valueOf(userId));
        map.put("content", content);


        if (commentId > 0) {
            map.put("commentid", String.valueOf(commentId));
        }

        return map;
    }


    public static Map<String,String> createGetDynamicListParams(int schoolid, int userid, int ownId){
        Map<String,String> map = new HashMap<>();
        map.put("schoolid", String.valueOf(schoolid));
        map.put("userid", String.valueOf(userid));

        if(ownId>0){
            map.put("ownid", String.valueOf(ownId));
        }
        return map;
    }


    public static Map<String,String> createDynamicLikeParams(int dynamicid, int userId, int cancel){
        Map<String,String> map = new HashMap<>();
        map.put("dynamicid", String.valueOf(dynamicid));
        map.put("userid", String.valueOf(userId));

        if(cancel>0){
            map.put("cancel", String.valueOf(cancel));
        }
        return map;
    }


    public static Map<String,String> createDynamicDetailParams(int userId, int dynamicid){
        Map<String,String> map = new HashMap<>();
        map.put("dynamicid", String.valueOf(dynamicid));
        map.put("userid", String.valueOf(userId));

        return map;
    }


    /**
     * content goes through String.valueOf, so a null content is stored as the four-letter text
     * "null" rather than being left out; commentid is added only when positive.
     */
    public static Map<String,String> createDynamicCommentParams(int dynamicid, int userId, String content, int commentid){
        Map<String,String> map = new HashMap<>();
        map.put("dynamicid", String.valueOf(dynamicid));
        map.put("userid", String.valueOf(userId));
        map.put("content", String.valueOf(content));

        if(commentid>0){
            map.put("commentid", String.valueOf(commentid));
        }
        return map;
    }

    /**
     * projectid is a String passed through String.valueOf, so null becomes the text "null".
     */
    public static Map<String,String> createRecordDynamicDetailParams(int userId, String projectid){
        Map<String,String> map = new HashMap<>();
        map.put("projectid",String.valueOf(projectid));
        map.put("userid", String.valueOf(userId));

        return map;
    }

    public static Map<String,String> createUpdateDynamicDetailParams(int userId, String projectid, String content, String img){
        Map<String,String> map = new HashMap<>();
        map.put("projectid",String.valueOf(projectid));
        map.put("userid", String.valueOf(userId));

        // TextUtils.isEmpty is true for both null and "", so either one leaves the content key
        // out; img is handled the same way below.
        if(!TextUtils.isEmpty(content)) {
            map.put("content", content);
        }
        if(!TextUtils.isEmpty(img)) {
            map.put("img", img);
        }

        return map;
    }


    /**
     * gzid and userid are always stored; cancel only when positive.
     */
    public static Map<String,String> createFollowParams(int gzid, int userId, int cancel){
        Map<String,String> map = new HashMap<>();
        map.put("gzid", String.valueOf(gzid));
        map.put("userid", String.valueOf(userId));

        if(cancel>0){
            map.put("cancel", String.valueOf(cancel));
        }
        return map;
    }

    public static Map<String,String> createGetDynamicFriendListParams(int schoolid, int userid,int start,int count){
        Map<String,String> map = new HashMap<>();
        map.put("schoolid", String.valueOf(schoolid));
        map.put("userid", String.valueOf(userid));
        map.put("start", String.valueOf(start));//分页参数,传第一页参数为 0
        map.put("count", String.valueOf(count));//返回记录个数,一页几条记录
        return map;

    }

    /**
     * The token argument is stored under the key "code".
     */
    public static Map<String,String> createChangeSchoolParams(int userId, String token) {
        Map<String,String> map = new HashMap<>();

        map.put("userid", String.valueOf(userId));
        map.put("code", token);

        return map;
    }

    public static Map<String,String> createGetRankingUserListParams(int schoolid, int days,int start,int count){
        Map<String,String> map = new HashMap<>();
        map.put("schoolid", String.valueOf(schoolid));//学校id
        map.put("days", String.valueOf(days));//天数
        map.put("start", String.valueOf(start));//分页参数,传第一页参数为 0
        map.put("count", String.valueOf(count));//返回记录个数,一页几条记录
        return map;

    }

    /**
     * Unlike the other ownid builders, ownid is stored here even when zero or negative, and
     * keyword passes through String.valueOf, so a null keyword becomes "null".
     */
    public static Map<String,String> createGetRankingUserSearchListParams(int ownid, String keyword){
        Map<String,String> map = new HashMap<>();
         map.put("ownid", String.valueOf(ownid));
        map.put("keyword", String.valueOf(keyword));
        return map;

    }
}

/*
 * Holds process-wide app state as a singleton: the signed-in user, the push id and a cache of
 * things keyed by id, each kept as JSON in the private preferences file "UserInfoPerference".
 * Getters load lazily from preferences when the in-memory value is empty, and setters write back
 * with apply(). The push id goes to the server only once both a user and a non-empty push id are
 * known, so setUser and setPushId each try the upload and the later of the two sends it. logout
 * must clear memory and stored JSON together, or the lazy loaders would reload the old data.
 */
package me.tenyears.things;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.android.volley.toolbox.StringRequest;
import com.baidu.android.pushservice.PushManager;
import com.baidu.frontia.FrontiaApplication;
import com.baidu.mapapi.SDKInitializer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.tenyears.things.actions.AbstractAction;
import me.tenyears.things.actions.UpdateUserInfoAction;
import me.tenyears.things.actions.UserInfoGetAction;
import me.tenyears.things.beans.Result;
import me.tenyears.things.beans.Thing;
import me.tenyears.things.beans.ThingsCategory;
import me.tenyears.things.beans.User;
import me.tenyears.things.beans.responses.BaseResponse;
import me.tenyears.things.utils.ActivityMap;
import me.tenyears.things.utils.TenYearsUtil;

public class ThingsApplication extends FrontiaApplication {
    /**
     * Assigned in the constructor, which the platform runs before any component starts, so
     * getInstance returns this object from then on.
     */
    private static ThingsApplication instance;

    private String pushId;
    /**
     * True only after the server confirms the push id upload; while true, updatePushId sends
     * nothing, and logout resets it.
     */
    private boolean pushIdUpdated;
    private User user;
    private boolean isNeedNotice;

    private Thing addNewThing;

    /**
     * Hand-off store: removeData returns and drops the value, so each value put by addData is read
     * at most once through removeData.
     */
    private final Map<String, Object> dataMap = new HashMap<String, Object>();

    /**
     * Count of top things: rebuilt in updateThings (hidden ones skipped), raised by one in
     * updateThing when a thing turns top, zeroed by logout.
     */
    private int totalScore;
    /**
     * LinkedHashMap keeps things in the order they arrived; an empty map means not loaded yet and
     * makes getThingMap read preferences.
     */
    private final Map<Integer, Thing> thingMap = new LinkedHashMap<Integer, Thing>();

    private int wantDoThingsCount;


    public synchronized static ThingsApplication getInstance() {
        return instance;
    }

    public ThingsApplication() {
        super();
        instance = this;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install must run here, before onCreate touches classes held in secondary dex
        // files.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        System.setProperty("max_image_size", "720");
        SDKInitializer.initialize(this);
    }

    public User getCurrentUser() {
        // Lazy load after start or logout: a missing or empty string or a parse error leaves user
        // null, so callers must handle null.
        if(user == null) {
            SharedPreferences userPreferences = getSharedPreferences("UserInfoPerference", Context.MODE_PRIVATE);
            String userJson = userPreferences.getString("UserKey", null);
            if(!TextUtils.isEmpty(userJson)) {
                try {
                    user = JSON.parseObject(userJson, User.class);
                } catch (Throwable t) {
                }
            }
        }
        return user;
    }

    public void setUser(User user) {
        // For the first user, the argument object itself is kept and the pending push id upload is
        // tried. For later users, fields are copied into the existing object so references held
        // elsewhere see the new values.
        if(this.user == null) {
            this.user = user;
            updatePushId(this);
        } else {
            this.user.copyPropertiesFrom(user);
        }
        SharedPreferences userPreferences = getSharedPreferences("UserInfoPerference", Context.MODE_PRIVATE);
        // The merged object is saved, not the argument, so the stored JSON matches what
        // getCurrentUser returns.
        userPreferences.edit().putString("UserKey", JSON.toJSONString(this.user)).apply();

    }

    public String getPushId() {
        return pushId;
    }

    public void setPushId(String pushId) {
        this.pushId = pushId;
        updatePushId(this);
    }

    public boolean isNeedNotice() {
        return isNeedNotice;
    }

    public void setNeedNotice(boolean needNotice) {
        isNeedNotice = needNotice;
    }

    public void addData(String name, Object obj) {
        dataMap.put(name, obj);
    }

    public Object removeData(String name) {
        return dataMap.remove(name);
    }

    public int getTotalScore() {
        return totalScore;
    }

    public Thing getThingById(int id) {
        Thing thing = getThingMap(false).get(id);
        return thing == null ? null : thing.clone();
    }

    public Map<Integer, Thing> getThingMap(boolean copy) {
        // When the map is empty, the saved "ThingsList" JSON is parsed; a parse error or an empty
        // saved list leaves the map empty, so the read is tried again next call.
        if(thingMap.isEmpty()) {
            SharedPreferences thingsPreferences = getSharedPreferences("UserInfoPerference", Context.MODE_PRIVATE);
            String thingsJson = thingsPreferences.getString("ThingsList", null);
            if(!TextUtils.isEmpty(thingsJson)) {
                try {
                    List<Thing> things = JSON.parseArray(thingsJson, Thing.class);
                    for(Thing thing : things) {
                        thingMap.put(thing.getId(), thing);
                    }
                } catch (Throwable t) {
                }
            }
        }
        Map<Integer, Thing> newMap;
        // copy=true gives a new map of clones in the same order; copy=false gives the live cache,
        // so writes to it change app state.
        if(copy) {
            newMap = new LinkedHashMap<Integer, Thing>();
            for(Integer id : thingMap.keySet()) {
                newMap.put(id, thingMap.get(id).clone());
            }
        } else {
            newMap = thingMap;
        }
        return newMap;
    }

    public void updateThing(Thing thing) {
        Map<Integer, Thing> thingMap = getThingMap(false);
        Thing t = thingMap.get(thing.getId());
        // Only ids already cached are replaced; unknown ids are ignored. Example: cached thing 5
        // is not top and the incoming thing 5 is, so totalScore goes from 3 to 4.
        if(t != null) {
            if(!t.isTop() && thing.isTop()) {
                totalScore ++;
            }
            // A clone with complete reset to false is stored, so the caller's object and the cache
            // share no state.
            thing = thing.clone();
            thing.setComplete(false);
            thingMap.put(thing.getId(), thing);
        }
    }

    /**
     * Replaces the whole cache. Example: one top thing, one top and hidden thing and one plain
     * thing give totalScore 1.
     */
    public void updateThings(List<Thing> things) {
        thingMap.clear();
        totalScore = 0;
        List<Thing> tList = new ArrayList<Thing>();
        for(Thing thing : things) {
            thing = thing.clone();
            thing.setComplete(false);
            thingMap.put(thing.getId(), thing);
            tList.add(thing);
            if(!thing.isHidden() && thing.isTop()) {
                totalScore++;
            }
        }
        SharedPreferences userPreferences = getSharedPreferences("UserInfoPerference", Context.MODE_PRIVATE);
        // Saved under the same key getThingMap reads back, so the lazy loader restores exactly
        // this reset list.
        userPreferences.edit().putString("ThingsList", JSON.toJSONString(tList)).apply();
    }

    public void logout() {
        PushManager.stopWork(this);
        clearUserInfoValues();
        // Clears a second file, "ThingPerference", separate from the user file cleared just above.
        clearThingPerference();
        user = null;
        thingMap.clear();
        // pushId itself is kept, so the next setUser uploads it again for the new account.
        pushIdUpdated = false;
        totalScore = 0;
        ActivityMap.getInstance().finishAll();
    }

    public void logoutAndRestartApp() {
        logout();
        restartApplication();
    }

    /**
     * 重新启动应用程序
     */
    private void restartApplication() {
        // The launch intent with FLAG_ACTIVITY_CLEAR_TOP brings up the start screen again once
        // logout has finished the other activities.
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void updatePushId(final Context context) {
        final User user = getCurrentUser();
        // All three must hold: not yet confirmed, a non-empty push id and a known user; otherwise
        // a later setUser or setPushId retries.
        if(!pushIdUpdated && !TextUtils.isEmpty(pushId) && user != null) {
            UpdateUserInfoAction action = new UpdateUserInfoAction(context,
                    new AbstractAction.OnSuccessListener<Result>() {
                        @Override
                        public void onSuccess(AbstractAction<Result> action, BaseResponse<Result> response) {
                        pushIdUpdated = true;
                        }
                    }, new AbstractAction.OnFailListener<Result>() {
                @Override
                public void onFail(AbstractAction<Result> action, int errorId) {
                    // Not resent at once: pushIdUpdated stays false, so the next push bind sends it again.
                }
            });
            action.setShowErrorInfo(false);
            StringRequest request = action.execute(String.valueOf(user.getUserid()), pushId, UpdateUserInfoAction.UpdateType.PushId);
            TenYearsUtil.addRequest(context, request);
        }
    }

    public void updateSelfUserInfo(Activity context, final Runnable successBack, final Runnable failBack) {
        final User user = getCurrentUser();
        UserInfoGetAction action = new UserInfoGetAction(context,
                new AbstractAction.OnSuccessListener<User>() {
                    @Override
                    public void onSuccess(AbstractAction<User> action, BaseResponse<User> response) {
                        // Copies server data into the cached user in place, so every holder of
                        // that object sees it; preferences are not written here.
                        user.copyPropertiesFrom(response.getData());
                        if(successBack != null) {
                            successBack.run();
                        }
                    }
                }, new AbstractAction.OnFailListener<User>() {
            @Override
            public void onFail(AbstractAction<User> action, int errorId) {
                if(failBack != null) {
                    failBack.run();
                }
            }
        });
        StringRequest request = action.execute(user.getId(), 0);
        TenYearsUtil.addRequest(context, request);
    }

    public void saveThingsCategoryList(List<ThingsCategory> categoryList) {
        SharedPreferences sp = getSharedPreferences("UserInfoPerference", Context.MODE_PRIVATE);
        // Kept in the user preferences file, so clearUserInfoValues wipes the categories too.
        sp.edit().putString("ThingsCategoryList", JSON.toJSONString(categoryList)).apply();
    }

    public List<ThingsCategory> getThingsCategoryList() {
        SharedPreferences sp = getSharedPreferences("UserInfoPerference", Context.MODE_PRIVATE);
        String json = sp.getString("ThingsCategoryList", null);
        return JSON.parseArray(json, ThingsCategory.class);
    }


    public void clearUserInfoValues() {
        SharedPreferences sp = getSharedPreferences("UserInfoPerference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // commit writes synchronously, so stored data is gone before logout clears the in-memory
        // caches.
        editor.clear();
        editor.commit();
    }

    public void clearThingPerference() {
        SharedPreferences sp = getSharedPreferences("ThingPerference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        editor.commit();
    }

    public Thing getAddNewThing() {
        return addNewThing;
    }

    public void setAddNewThing(Thing addNewThing) {
        this.addNewThing = addNewThing;
    }

    public List<Thing> getWantDoThings(List<Integer> doIdList) {
        List<Thing> doThings = new ArrayList<Thing>();
        // Uses a copied map, so the returned things are clones; ids not cached are skipped, and
        // the order and any duplicates follow doIdList.
        Map<Integer, Thing> thingsMap = getThingMap(true);
        for(int i = 0; i < doIdList.size(); i++) {
            if(thingsMap.containsKey(doIdList.get(i))) {
                doThings.add(thingsMap.get(doIdList.get(i)));
            }
        }
        return doThings;
    }

    public int getWantDoThingsCount() {
        return wantDoThingsCount;
    }

    public void setWantDoThingsCount(int wantDoThingsCount) {
        this.wantDoThingsCount = wantDoThingsCount;
    }
}

/*
 * Keeps one process-wide registry of activities keyed by tag, so a screen can be finished from
 * elsewhere. Adding under an existing tag finishes the previous activity, so at most one activity
 * per tag stays registered; each finish here also cancels the transition animation.
 */
package me.tenyears.things.utils;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class ActivityMap {
	private static ActivityMap instance;
	private Map<String, Activity> map = new HashMap<String, Activity>();
	
	public static synchronized ActivityMap getInstance(){
		if(instance == null){
			instance = new ActivityMap();
		}
		return instance;
	}
	
	private ActivityMap(){
	}
	
	public Activity getActivity(String tag){
		return map.get(tag);
	}
	
	public void addActivity(String tag, Activity activity){
		Activity oldActivity = map.remove(tag);
		if(oldActivity != null){
			oldActivity.finish();
			oldActivity.overridePendingTransition(0, 0);
		}
		map.put(tag, activity);
	}
	
	public Activity removeActivity(String tag){
		return map.remove(tag);
	}
	
	public void finishActivity(String tag){
		Activity activity = map.remove(tag);
		if(activity != null){
			activity.finish();
			activity.overridePendingTransition(0, 0);
		}
	}
	
	public void clear(){
		map.clear();
	}
	
	public void finishAll(){
		finishAllExcept(null);
	}
	
	public void finishAllExcept(Class<?> exceptedActivity){
		// Iterates over a copy so entries removed while finishing do not break the loop;
		// afterwards the map is emptied, spared activities included.
		Map<String, Activity> mapTemp = new HashMap<String, Activity>(map);
		for (Activity activity : mapTemp.values()) {
			// Compares exact classes, so subclasses of the excepted class are still finished; null
			// spares none.
			if(activity.getClass() != exceptedActivity){
				activity.finish();
		    	activity.overridePendingTransition(0, 0);
			}
		}
		map.clear();
	}
	
}

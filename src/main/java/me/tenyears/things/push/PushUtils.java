/*
 * Static helpers: reading one string from the app's manifest meta-data and splitting a
 * comma-separated tag string.
 */
package me.tenyears.things.push;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class PushUtils {

	public static String getMetaValue(Context context, String metaKey) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = ai.metaData;
			// Returns null when there is no meta-data bundle, when the key is missing, or when the
			// package lookup fails.
			return metaData == null ? null : metaData.getString(metaKey);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public static List<String> getTagsList(String originalText) {
		List<String> tags = new ArrayList<String>();
		if (originalText != null) {
			// Trimming and skipping empty pieces turns " a, ,b " into [a, b]; null input gives an
			// empty list.
			for (String tag : originalText.split(",")) {
				tag = tag.trim();
				if (!tag.isEmpty()) {
					tags.add(tag);
				}
			}
		}
		return tags;
	}
}

/*
 * Reads a channel name from the installed APK and hands it to Umeng's AnalyticsConfig. The name is
 * the suffix of the first archive entry whose lowercased name starts with "meta-inf/channel_", and
 * nothing is set when no such entry exists or reading fails.
 */
package me.tenyears.things.utils;

import android.content.Context;
import android.util.Log;

import com.umeng.analytics.AnalyticsConfig;

import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class RuntimeInfo {

    private final static String META_INF_CHANNEL_PREFIX = "meta-inf/channel_";

    public static void resetChannel(Context context) {
        String channel = getChannelFromApk(context);
        if (channel != null && !channel.isEmpty()) {
            AnalyticsConfig.setChannel(channel);
        }
    }
    
    /**
     * The APK at sourceDir is opened as a zip and scanned, and the first matching entry wins. The
     * prefix is cut from the original entry name, so "META-INF/channel_abc" yields "abc" with its
     * case kept. Errors are logged and give null.
     */
    private static String getChannelFromApk(Context context) {
        String channel = null;
        ZipFile zipFile = null;

        try {
            zipFile = new ZipFile(context.getApplicationInfo().sourceDir);
            Enumeration<?> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                String entryName = entry.getName();
                if (entryName.toLowerCase().startsWith(META_INF_CHANNEL_PREFIX)) {
                    channel = entryName;
                    break;
                }
            }
        } catch (Throwable throwable) {
            Log.e("RuntimeInfo.getChannelFromApk", throwable.getMessage(), throwable);
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (Throwable throwable) {
                    Log.e("RuntimeInfo.getChannelFromApk", throwable.getMessage(), throwable);
                }
            }
        }

        return channel != null ? channel.substring(META_INF_CHANNEL_PREFIX.length()) : null;
    }
}

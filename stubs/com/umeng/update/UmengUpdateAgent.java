// Stand-in for Umeng's UmengUpdateAgent: update compares the installed versionCode with the latest in system property things.update.versionCode (unset: none newer): status 0 with an UpdateResponse when newer, else 1 (no update).
package com.umeng.update;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
	private static UmengUpdateListener listener;

	/**
	 * Ignored here; the check runs on any network.
	 */
	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void setUpdateListener(UmengUpdateListener updateListener) {
		listener = updateListener;
	}

	public static void update(final Context context) {
		final UmengUpdateListener l = listener;
		// Without a listener nothing happens; the library would show its own update dialog.
		if (l != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Integer latest = Integer.getInteger("things.update.versionCode");
					if (latest != null && latest > installedVersionCode(context)) {
						l.onUpdateReturned(0, new UpdateResponse());
					} else {
						l.onUpdateReturned(1, null);
					}
				}
			});
		}
	}

	private static int installedVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}
}

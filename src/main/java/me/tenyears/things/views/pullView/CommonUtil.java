/*
 * Forwards the dp-to-px and px-to-dp conversions, both returning int, to TenYearsUtil with the
 * arguments unchanged.
 */
package me.tenyears.things.views.pullView;

import android.content.Context;

import me.tenyears.things.utils.TenYearsUtil;

public class CommonUtil {

    public static int dp2pxInt(Context context, float dpValue) {
        return TenYearsUtil.dp2pxInt(context, dpValue);
    }

    public static int px2dpInt(Context context, float pxValue) {
        return TenYearsUtil.px2dpInt(context, pxValue);
    }
}

// Stand-in for Umeng social's WXCallbackActivity: the WeChat callback screen.
package com.umeng.socialize.weixin.view;

import android.app.Activity;

/**
 * Handles no WeChat callback, unlike the library's activity.
 */
public class WXCallbackActivity extends Activity {
}

package me.tenyears.things.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
 * weixin callback activity
 */
public class WXEntryActivity extends WXCallbackActivity {
}

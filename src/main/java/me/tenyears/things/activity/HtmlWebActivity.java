/*
 * Shows a web page in a WebView and then hands off to one of three screens. startActivity packs a
 * scheme-less address and a tag saying which screen it came from, and finishes the caller.
 * onCreate rebuilds the address as plain http and reads the tag. initView configures the WebView,
 * wires progress reporting to the bar, and exposes a script bridge whose skipNext leads to
 * switchNextActivity. finish raises isDestory so that a delayed jump queued earlier does nothing
 * once the page has been left.
 */
package me.tenyears.things.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import me.tenyears.things.R;

/**
 * Html5页面跳转集成的activity
 */
public class HtmlWebActivity extends BaseThingsActivity {
    private WebView webview;
    private ProgressBar progressBar;
    private String activity_url;
    private static final String ACTIVITY_URL = "activity_url";
    private static final String FROM_TAG = "fromTag";
    private boolean isDestory;
    /**
     * Read in onCreate, defaulting to 1 when the extra is missing, so an absent tag leads to the
     * WeChat login screen.
     */
    private int fromTag;//0=从欢迎，1=从微信，2=从MainActivity

    public static void startActivity(Activity currentActivity, String activity_url, int fromTag) {
        Intent intent = new Intent(currentActivity, HtmlWebActivity.class);
        intent.putExtra(ACTIVITY_URL, activity_url);
        intent.putExtra(FROM_TAG, fromTag);
        currentActivity.startActivity(intent);
        // The caller is finished so it leaves the back stack; the slide animation is applied after
        // both calls so it covers this switch.
        currentActivity.finish();
        currentActivity.overridePendingTransition(R.anim.in_rightleft, R.anim.out_rightleft);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_html_web);
        activity_url = "http://" + getIntent().getStringExtra(ACTIVITY_URL);
        fromTag = getIntent().getIntExtra(FROM_TAG, 1);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        webview = (WebView) findViewById(R.id.webView);
        initView();
    }

    //跳转到下一个Activity
    private void switchNextActivity() {
        // Any tag other than 0, 1 or 2 matches no case, so the page simply stays open.
        switch (fromTag) {
            case 0:
                WelcomeActivity.startActivity(this);
                break;
            case 1:
                WechatLoginActivity.startActivity(this);
                break;
            case 2:
                MainActivity.startActivity(this);
                break;
        }
    }

    @SuppressLint("AddJavascriptInterface")
    private void initView() {
        progressBar.setMax(100);
        //启用DomStorage
        webview.getSettings().setDomStorageEnabled(true);
        //设置WebChromeClient
        webview.setWebChromeClient(new ProgressWebChromeClient());
        //设置WebViewClient
        webview.setWebViewClient(new WebViewClient());
        //设置webview可以执行脚本
        webview.getSettings().setJavaScriptEnabled(true);

        webview.getSettings().setSupportZoom(true);
        webview.getSettings().setBuiltInZoomControls(true);

        // Page script reaches skipNext as window.mobilePhoneMethod.skipNext(); only methods marked
        // with @JavascriptInterface are visible to it.
        webview.addJavascriptInterface(new JsInteration(), "mobilePhoneMethod");

        webview.loadUrl(activity_url);
    }

    //延迟10秒后跳转到下个页面
    private void delayJump() {
        // Posting to the WebView runs the runnable on the UI thread 10 000 ms later.
        webview.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The flag stops a second screen switch after this activity has already finished.
                if (!isDestory) {
                    switchNextActivity();
                }
            }
        }, 10 * 1000);
    }

    @Override
    public void finish() {
        // Set before super.finish so any runnable still queued by delayJump sees it.
        isDestory = true;
        super.finish();
        overridePendingTransition(R.anim.in_leftright, R.anim.out_leftright);
    }

    private class ProgressWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            progressBar.setProgress(newProgress);
            // Hidden at 100 percent, and nothing in this class makes it visible again for later
            // loads.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            }
            super.onProgressChanged(view, newProgress);
        }
    }

    class GeoClient extends WebChromeClient {
        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            super.onGeolocationPermissionsShowPrompt(origin, callback);
            // Grants location access to the requesting origin, and false keeps the grant from
            // being remembered.
            callback.invoke(origin, true, false);
        }
    }

    private class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            // The download address is handed to whatever app handles ACTION_VIEW for it, not saved
            // here.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    public class JsInteration {

        @JavascriptInterface
        public void skipNext() {
            // This is the only path from page script to the next screen; which screen depends on
            // fromTag.
            switchNextActivity();
        }
    }

}

/*
 * Shows the page from the "url" extra in a full-screen X5 web view. The "pagestyle" extra sets
 * portrait or landscape first. Back walks the page history, and closes the activity once no
 * history is left. Activity results are forwarded to ActivityResultManager.
 */
package com.game.h5;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.game.h5.manager.ActivityResultManager;
import com.game.sdk.utils.AndroidBug5497Workaround;
import com.game.sdk.utils.Logger;

public class WebViewActivity extends Activity implements IWebUrl {

    public static final String TAG = "WebViewActivity";

    private String url = null;

    private GameX5WebView webView = null;
    private boolean isGoOutPay = false;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // -1 when the extra is missing, which leaves the current orientation unchanged.
        pagestyle = getIntent().getIntExtra("pagestyle", -1);

        // pagestyle: 1 竖屏, 0 横屏
        if (pagestyle == 1
                && getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (pagestyle == 0
                && getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        int layoutId = getResources().getIdentifier("activity_game", "layout", getPackageName());
        setContentView(layoutId);

        // Resize the layout when the soft keyboard is shown.
        try {
            // Any failure of the keyboard-resize helper is ignored, so the page still opens.
            AndroidBug5497Workaround.assistActivity(this);
        } catch (Exception e) {
        }

        url = getIntent().getStringExtra("url");

        // A null or empty URL finishes before the web view is built, which is why later methods
        // check webView for null.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }

        addWebView();
        webView.loadUrl(url);
    }

    /**
     * Sized to the display's pixel width and height, centered, and added on top of the inflated
     * activity_game layout.
     */
    private void addWebView() {
        FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        contentParams.gravity = Gravity.CENTER;

        final DisplayMetrics dm = getResources().getDisplayMetrics();
        contentParams.height = dm.heightPixels;
        contentParams.width = dm.widthPixels;

        webView = new GameX5WebView(this, null);

        webView.setLayoutParams(contentParams);
        Logger.i("mWebView added");

        addContentView(webView, contentParams);
    }

    @Override
    public void onBackPressed() {
        // Steps back through page history first; closes only when there is nothing to go back to.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            close();
        }
    }

    /**
     * Stops and destroys the web view before finishing.
     */
    private void close() {
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
        }
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Closes the screen when it resumes with isGoOutPay set.
        if (isGoOutPay) {
            close();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.i("webview onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        // Passes every result to ActivityResultManager after the default handling.
        ActivityResultManager.getInstance().process(requestCode, resultCode, data);
    }

    private int pagestyle;

}

/*
 * Opens the payment page URL from the "data" extra in a WebView, sending a Referer header.
 * Redirects to app schemes such as weixin: or alipays: are handed to other apps. Later pages on
 * the WeChat Pay host are reloaded with the same Referer. A main-frame load error, or a failed
 * hand-off to another app, closes the activity.
 */
package com.game.h5;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.game.sdk.utils.CommonUtils;
import com.game.sdk.utils.Logger;

import java.util.HashMap;
import java.util.Map;

public class PayActivity extends Activity {

    /**
     * 微信支付域名
     */
    public static final String SDK_WXPAY_URL_HOST = "wx.tenpay.com";
    /**
     * Static, set in onCreate and read again by processUrlLoading for each WeChat Pay redirect.
     */
    public static String requestReferer = "";

    WebView myWebView;
    /**
     * Read from the "isHidden" extra. onResume also runs right after onCreate, so when this is
     * true the activity finishes on its first resume.
     */
    private boolean isHidden = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getResources().getIdentifier("activity_pay", "layout", getPackageName()));
        final Bundle bundle = getIntent().getExtras();
        String strUrl = bundle.getString("data");
        isHidden = bundle.getBoolean("isHidden");
        Logger.i("strUrl:" + strUrl);
        myWebView = findViewById(getResources().getIdentifier("webview", "id", getPackageName()));
        WebSettings webSettings = myWebView.getSettings();
        webSettings.setJavaScriptEnabled(true); // 设置支持Javascript
        webSettings.setDefaultTextEncodingName("UTF-8");
        myWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // 设置wap网站referer
        requestReferer = GameConfig.getNameDefaultRefererDomain();
        if (!GameConfig.NEW_REQUEST_REFERER.isEmpty()) {
            requestReferer = GameConfig.NEW_REQUEST_REFERER;
        }
        initWebViewClientSetting();
        loadUrlWithRefer(myWebView, strUrl, requestReferer);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isHidden) {
            finish();
        }
    }

    public void initWebViewClientSetting() {
        if (myWebView == null) {
            return;
        }

        myWebView.setWebViewClient(new WebViewClient() {

            // Request-based callback; the SDK check means the URL is handled only on API 21 and
            // above, and true is returned otherwise.
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Logger.i("shouldOverrideUrlLoading2 be call!");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    String url = request.getUrl().toString();
                    Logger.i("shouldOverrideUrlLoading2 url=" + url);
                    return processUrlLoading(view, url);
                } else {
                    return true;
                }
            }

            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.i("shouldOverrideUrlLoading url=" + url);
                return processUrlLoading(view, url);
            }

            // On API 23 and above, the request-based overload below decides whether to close, so
            // this one only logs. Below API 23, any error closes the activity.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                Logger.e("onReceivedError:" + errorCode);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    return;
                }
                PayActivity.this.finish();
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                Logger.e("onReceivedError:" + error.getErrorCode() + " :" + request.getUrl());
                // Only main-frame failures close; failing images or scripts leave the page open.
                if (request.isForMainFrame()) {
                    PayActivity.this.finish();
                }
            }
        });
    }

    /**
     * 带Referer头加载请求
     *
     * @param requestURL 请求
     * @param referer    Referer值
     */
    private void loadUrlWithRefer(WebView webView, String requestURL, String referer) {
        if (webView == null) {
            return;
        }
        if (TextUtils.isEmpty(requestURL)) {
            return;
        }
        Map<String, String> header = new HashMap<String, String>();
        // On Android 4.4.3 and 4.4.4 only, the header name is sent with a trailing space.
        if ("4.4.3".equals(Build.VERSION.RELEASE)
                || "4.4.4".equals(Build.VERSION.RELEASE)) {
            header.put("Referer ", referer);
        } else {
            header.put("Referer", referer);
        }
        webView.loadUrl(requestURL, header);
    }


    /**
     * Returning true means the WebView does not load the URL itself: this method either starts
     * another app or issues the load directly.
     */
    private boolean processUrlLoading(WebView view, String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        try {
            // URLs with these schemes open through ACTION_VIEW in whatever app handles them.
            if (url.startsWith("weixin:") // 微信
                    || url.startsWith("alipays:") // 支付宝
                    || url.startsWith("alipay:") //
                    || url.startsWith("mailto:") // 邮件
                    || url.startsWith("tel:")// 电话
                    || url.startsWith("mqqopensdkapi:")) {// QQ分享
                Logger.i("alipay pay");
                final Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
                return true;
            }
        } catch (Exception e) { //防止crash (如果手机上没有安装处理某个scheme开头的url的APP, 会导致crash)
            System.out.println("--------Exception:" + e.getMessage());

            CommonUtils.showToast(getApplicationContext(), "请先安装相关应用");
            this.finish();
            return true;
        }

        // A URL containing wx.tenpay.com is reloaded with the Referer header; any other URL is
        // loaded plainly.
        if (TextUtils.isEmpty(url) || !url.contains(SDK_WXPAY_URL_HOST)) {
            view.loadUrl(url);
        } else {
            loadUrlWithRefer(view, url, requestReferer);
        }
        return true;
    }
}

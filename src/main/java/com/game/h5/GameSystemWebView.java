/*
 * Builds a game web view on the platform WebView with JavaScript and DOM storage on and the page
 * bridge registered. GameWebViewManager's dismissDlg is called whenever a page finishes, and file
 * inputs go through an ImageSelectHelper. The IWebViewImpl methods hand results and camera or
 * gallery requests straight to that helper, which answers the page's pending file callback.
 */
package com.game.h5;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The game's web view on the system core, used while the X5 core is not ready.
 */
public class GameSystemWebView extends WebView implements IWebViewImpl {

    private final ImageSelectHelper imageSelect;

    public GameSystemWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The context must be an Activity, since the helper casts it.
        imageSelect = new ImageSelectHelper(context, this);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        addJavascriptInterface(new JavaScriptBridge(context), JavaScriptBridge.TAG);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                GameWebViewManager.getInstance().dismissDlg();
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                // open always returns true, so the web view keeps the chooser pending until the
                // helper passes a Uri[] or null to filePathCallback.
                return imageSelect.open(new ImageSelectHelper.Receiver() {
                    @Override
                    public void receive(Uri[] value) {
                        filePathCallback.onReceiveValue(value);
                    }
                });
            }
        });
    }

    @Override
    public void evaluateJavascript(String js) {
        evaluateJavascript(js, null);
    }

    @Override
    public void onReceiveValue(Object value) {
        // A null value passes the cast and cancels the input; anything other than a Uri[] throws
        // ClassCastException.
        imageSelect.onReceiveValue((Uri[]) value);
    }

    @Override
    public void takePicture() {
        imageSelect.takePicture();
    }

    @Override
    public void selectImage() {
        imageSelect.selectImage();
    }
}

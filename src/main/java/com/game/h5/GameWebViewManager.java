/*
 * Keeps one shared game web view, built either on the X5 engine or on the system WebView, and
 * sends load, script, cache and image calls to it through IWebViewImpl. getWebView must run before
 * the other forwarding methods. Several of them call getWebViewImpl() without a null check. The
 * same instance also owns a spinner dialog: createDialog shows it and dismissDlg hides it. Because
 * these are separate from the web view, any screen can show the loading state.
 */
package com.game.h5;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Build;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.game.sdk.utils.Logger;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.WebView;

public class GameWebViewManager {

    private GameWebViewManager() {

    }

    /**
     * Created on the first getInstance call and kept for the life of the process, so the web view
     * and dialog fields below are shared by every caller.
     */
    private static GameWebViewManager instance = null;

    public static GameWebViewManager getInstance() {
        if (instance == null) {
            instance = new GameWebViewManager();
        }
        return instance;
    }

    /**
     * Records the engine picked by the most recent getWebView call; false until then.
     */
    private boolean isX5Init = false;

    private ViewGroup mWebView;

    public boolean isX5Init() {
        return isX5Init;
    }

    private IWebViewImpl webViewImpl;

    public IWebViewImpl getWebViewImpl() {
        return webViewImpl;
    }

    /**
     * 创建 WebView（X5 或系统内核）
     */
    public ViewGroup getWebView(Activity activity, boolean isX5) {
        // Each call replaces the previous view and impl, so forwarding methods act on the most
        // recently created view.
        this.isX5Init = isX5;
        this.mActivity = activity;
        Logger.i("start getWebView, isX5Init:" + isX5);

        if (isX5) {
            mWebView = new GameX5WebView(activity, null);
            Logger.i("getWebView => GameX5WebView");
            // Third-party cookies are turned on only on API 21 and above, and only for the X5
            // view.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                CookieManager.getInstance().setAcceptThirdPartyCookies((WebView) mWebView, true);
            }
        } else {
            mWebView = new GameSystemWebView(activity, null);
            Logger.i("getWebView => GameSystemWebView");
        }

        // The cast requires both GameX5WebView and GameSystemWebView to implement IWebViewImpl;
        // otherwise this throws ClassCastException.
        webViewImpl = (IWebViewImpl) mWebView;
        return mWebView;
    }

    /**
     * Shared between createDialog, which builds and shows it on the UI thread, and dismissDlg;
     * null until the first createDialog run.
     */
    private ProgressDialog mLoadingDLg;

    private Activity mActivity;

    /**
     * A null activity shows nothing. The dialog is built on the UI thread and reused while the
     * activity stays the same. Back cancels it, but taps outside do not.
     */
    public void createDialog(final Activity activity) {
        if (activity == null) {
            return;
        }
        Logger.i("start show progress ");
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // A dialog built for another activity is replaced, so it shows on this one's window.
                if (mLoadingDLg == null || mLoadingDLg.getOwnerActivity() != activity) {
                    mLoadingDLg = new ProgressDialog(activity, ProgressDialog.THEME_DEVICE_DEFAULT_DARK);
                    mLoadingDLg.setOwnerActivity(activity);
                    mLoadingDLg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    // Sets the dialog window to 0.9 alpha; each step is skipped when the window or
                    // its attributes are null.
                    Window window = mLoadingDLg.getWindow();
                    WindowManager.LayoutParams lp = null;
                    if (window != null) {
                        lp = window.getAttributes();
                    }
                    if (lp != null) {
                        lp.alpha = 0.9f;
                    }
                    if (window != null) {
                        window.setAttributes(lp);
                    }
                    mLoadingDLg.setMessage("加载中，请等待...");
                    mLoadingDLg.setCancelable(true);
                    mLoadingDLg.setCanceledOnTouchOutside(false);
                }
                // Repeated createDialog calls while the spinner is up do not stack a second show.
                if (!mLoadingDLg.isShowing()) {
                    mLoadingDLg.show();
                }
            }
        });
    }

    /**
     * Runs on the caller's thread, unlike createDialog; does nothing if no dialog was ever built.
     */
    public void dismissDlg() {
        if (mLoadingDLg != null) {
            mLoadingDLg.dismiss();
        }
    }

    /**
     * Logs the URL, then silently skips the load if getWebView has not yet created a view.
     */
    public void loadUrl(String gameUrl) {
        Logger.i("gameView will load url: " + gameUrl);
        if (getWebViewImpl() != null) {
            getWebViewImpl().loadUrl(gameUrl);
        }
    }

    /**
     * No null check here or in the next several forwarders, so they need getWebView to have run
     * first.
     */
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        getWebViewImpl().loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    public void clearHistory() {
        getWebViewImpl().clearHistory();
    }

    public void destroy() {
        getWebViewImpl().destroy();
    }

    public void clearCache(boolean includeDiskFiles) {
        getWebViewImpl().clearCache(includeDiskFiles);
    }

    public void stopLoading() {
        getWebViewImpl().stopLoading();
    }

    public void reload() {
        getWebViewImpl().reload();
    }

    public void evaluateJS(String js) {
        if (getWebViewImpl() != null) {
            getWebViewImpl().evaluateJavascript(js);
        }
    }

    /**
     * Hands a result value to the view. ImageSelectPopDialog passes null here when it closes with
     * no choice made.
     */
    public void onReceiveValue(Object value) {
        getWebViewImpl().onReceiveValue(value);
    }

    /**
     * Exceptions from the view's camera path are caught and printed, so a failed capture does not
     * propagate to the caller.
     */
    public void takePicture() {
        if (getWebViewImpl() != null) {
            try {
                getWebViewImpl().takePicture();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void selectImage() {
        if (getWebViewImpl() != null) {
            getWebViewImpl().selectImage();
        }
    }
}

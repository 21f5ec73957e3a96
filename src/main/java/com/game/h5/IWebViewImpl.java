package com.game.h5;

/**
 * What GameWebViewManager asks of a game web view, X5 or system.
 */
public interface IWebViewImpl {

    void loadUrl(String url);

    void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl);

    void clearHistory();

    void destroy();

    void clearCache(boolean includeDiskFiles);

    void stopLoading();

    void reload();

    void evaluateJavascript(String js);

    /** Answers the page's pending file input: a Uri[] or null. */
    void onReceiveValue(Object value);

    void takePicture();

    void selectImage();
}

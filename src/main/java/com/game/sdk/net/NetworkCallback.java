/*
 * Answer to a Network request: a response body, or a failure.
 */
package com.game.sdk.net;

/**
 * 网络请求回调
 */
public interface NetworkCallback {

    void onSuccess(String body);

    void onFailure();
}

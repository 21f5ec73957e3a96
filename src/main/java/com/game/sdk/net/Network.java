/*
 * Request methods that take a URL, headers and params, each answering through a NetworkCallback
 * with a body or a failure.
 */
package com.game.sdk.net;

import java.util.Map;

/**
 * 网络请求接口
 */
public interface Network {

    void get(String url, Map<String, String> headers, Map<String, String> params, NetworkCallback callback);

    void post(String url, Map<String, String> headers, Map<String, String> params, NetworkCallback callback);

    void put(String url, Map<String, String> headers, Map<String, String> params, NetworkCallback callback);

    void delete(String url, Map<String, String> headers, Map<String, String> params, NetworkCallback callback);
}

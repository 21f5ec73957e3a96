/*
 * Posts form requests through NetworkUtils and sorts the answer for an SDKNetworkCallback. A body
 * that parses as JSON, a body that does not, and a failed request each go to a different callback
 * method.
 */
package com.game.sdk.net;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * SDK 接口请求：表单提交，JSON 应答
 */
public class SDKNetworkApi {

    public interface SDKNetworkCallback {
        void onSDKSuccess(JSONObject callbackSuccess);

        void onServerError(String msg);

        void onNetworkError();
    }

    private final SDKNetworkCallback callback;

    public SDKNetworkApi(SDKNetworkCallback callback) {
        this.callback = callback;
    }

    /**
     * Posts the params as a form; a JSON body goes to onSDKSuccess, any other body to
     * onServerError, a failed request to onNetworkError.
     */
    public void postRequest(String url, HashMap<String, Object> params) {
        Map<String, String> form = new HashMap<>();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            // String.valueOf turns every value into text, so a null value is sent as "null".
            form.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        NetworkUtils.getInstance().post(url, form, new NetworkCallback() {
            @Override
            public void onSuccess(String body) {
                JSONObject json;
                try {
                    json = new JSONObject(body);
                } catch (JSONException e) {
                    // An empty or non-JSON body, such as an HTML error page, arrives here as the
                    // raw text.
                    callback.onServerError(body);
                    return;
                }
                callback.onSDKSuccess(json);
            }

            @Override
            public void onFailure() {
                // No body is available here, so the callback gets no detail.
                callback.onNetworkError();
            }
        });
    }
}

/*
 * Wraps one shared OkHttpClient behind GET, POST, PUT and DELETE helpers that take optional header
 * and parameter maps. Each short overload fills the missing arguments with null and delegates to
 * the four-argument form. That form builds a Request through getBuilderWithUrlAndHeader and hands
 * it to sendRequest. GET puts parameters in the query string, the other verbs send them as a form
 * body, and one POST overload sends a multipart form with an image. sendRequest runs the call
 * asynchronously and posts the outcome to mHandler, so callbacks arrive on the thread that handler
 * is bound to.
 */
package com.game.sdk.net;

import android.net.Uri;
import android.os.Handler;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 基于okHttp的网络请求框架
 */
public class NetworkUtils implements Network {
    private static final String TAG = NetworkUtils.class.getSimpleName();
    /**
     * In seconds. It is applied separately to the connect, read and write phases, so a single call
     * can take longer than this in total.
     */
    private static final int DEFAULT_TIMEOUT = 30;
    /**
     * setTimeOut replaces this client rather than changing it, and calls already enqueued keep the
     * client they were created on.
     */
    private OkHttpClient mOkHttpClient;
    private static NetworkUtils mNetworkUtils;
    /**
     * Created with no Looper argument, so it binds to the looper of the thread that first calls
     * getInstance, and every callback is posted there. That thread must have a Looper, or
     * construction throws.
     */
    private Handler mHandler = new Handler();
    /**
     * 默认超时时间
     */
    private int mTimeOut = DEFAULT_TIMEOUT;

    private NetworkUtils() {
        setTimeOut(mTimeOut);
    }

    /**
     * Creates the single instance on the first call and returns that same instance on every later
     * call, so the timeout and the handler are shared by all callers.
     */
    public final static NetworkUtils getInstance() {
        if (null == mNetworkUtils) {
            mNetworkUtils = new NetworkUtils();
        }
        return mNetworkUtils;
    }

    /**
     * 设置超时时间,单位秒
     *
     * @param timeOut
     */
    public void setTimeOut(int timeOut) {
        // Builds a fresh client instead of altering the old one, because an OkHttpClient is
        // immutable. Only requests sent after this call use the new timeout.
        mTimeOut = timeOut;
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(mTimeOut, TimeUnit.SECONDS);
        builder.readTimeout(mTimeOut, TimeUnit.SECONDS);
        builder.writeTimeout(mTimeOut, TimeUnit.SECONDS);
        mOkHttpClient = builder.build();
    }

    /**
     * get请求，无头
     *
     * @param url      请求url
     * @param callback 请求回调
     */
    public void get(String url, NetworkCallback callback) {
        get(url, null, null, callback);
    }

    /**
     * get请求，带参
     *
     * @param url      请求url
     * @param params   请求参数
     * @param callback 请求回调
     */
    public void get(String url, Map<String, String> params, NetworkCallback callback) {
        get(url, null, params, callback);
    }

    /**
     * get请求，带头,带参
     *
     * @param url      请求url
     * @param params   请求参数
     * @param callback 请求回调
     */
    @Override
    public void get(String url, Map<String, String> headers, Map<String, String> params, NetworkCallback callback) {
        String urlWithParams = getUrlWithParams(url, params);//把参数拼接到url中
        Request.Builder builder = getBuilderWithUrlAndHeader(urlWithParams, headers);//url是添加了参数之后的
        Request request = builder.build();
        sendRequest(request, callback);
    }

    /**
     * post请求，带参
     *
     * @param url      请求url
     * @param params   请求参数
     * @param callback 请求回调
     */
    public void post(String url, Map<String, String> params, NetworkCallback callback) {
        post(url, null, params, callback);
    }

    /**
     * @param url         请求地址
     * @param params      请求参数
     * @param headers     请求头参数
     * @param sourceBytes 上传的原始图片bytes[]
     * @param callback    回调函数
     */
    public void post(String url, Map<String, String> headers, Map<String, String> params, byte[] sourceBytes, NetworkCallback callback) {
        // The millisecond timestamp becomes the uploaded part's file name, so two uploads in the
        // same millisecond share a name.
        String fileName = System.currentTimeMillis() + ".png";
        //创建requestBody，封装图片数据
        RequestBody fileBody = RequestBody.create(MediaType.parse("image/png"), sourceBytes);//把byte[]封装成requestbody对象
        //创建multiBody
        MultipartBody.Builder multiBuilder = new MultipartBody.Builder();
        // FORM sets the multipart/form-data content type used by form uploads.
        multiBuilder.setType(MultipartBody.FORM);

        //封装其他请求参数
        Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
        // Unlike the other overloads, this one iterates params without a null check, so params
        // must be non-null here. An empty map yields only the picture part.
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            multiBuilder.addFormDataPart(entry.getKey(), entry.getValue());
        }
        //封装图片数据
        multiBuilder.addFormDataPart("pic", fileName, fileBody);
        //body部分数据完毕
        MultipartBody multibody = multiBuilder.build();
        Request.Builder builder = getBuilderWithUrlAndHeader(url, headers);
        builder.post(multibody);
        Request request = builder.build();
        sendRequest(request, callback);
    }


    /**
     * post请求，带参
     *
     * @param url      请求url
     * @param params   请求参数
     * @param callback 请求回调
     */
    @Override
    public void post(String url, Map<String, String> headers, Map<String, String> params, NetworkCallback callback) {
        Request.Builder builder = getBuilderWithUrlAndHeader(url, headers);
        builder.post(getFormBody(params));//post请求，参数以formbody的形式添加到请求体中
        Request request = builder.build();
        sendRequest(request, callback);
    }

    /**
     * put请求，带参
     *
     * @param url      请求url
     * @param params   请求参数
     * @param callback 请求回调
     */
    public void put(final String url, Map<String, String> params, final NetworkCallback callback) {
        put(url, null, params, callback);
    }

    /**
     * put请求，带参
     *
     * @param url      请求url
     * @param params   请求参数
     * @param callback 请求回调
     */
    @Override
    public void put(String url, Map<String, String> headers, Map<String, String> params, NetworkCallback callback) {
        Request.Builder builder = getBuilderWithUrlAndHeader(url, headers);
        builder.put(getFormBody(params));//put请求，参数以formbody的形式添加到请求体中
        Request request = builder.build();
        sendRequest(request, callback);
    }

    /**
     * delete请求，带参
     *
     * @param url      请求url
     * @param params   请求参数
     * @param callback 请求回调
     */
    public void delete(final String url, Map<String, String> params, final NetworkCallback callback) {
        delete(url, null, params, callback);
    }

    /**
     * delete请求，带参
     *
     * @param url      请求url
     * @param params   请求参数
     * @param callback 请求回调
     */
    @Override
    public void delete(String url, Map<String, String> headers, Map<String, String> params, NetworkCallback callback) {
        Request.Builder builder = getBuilderWithUrlAndHeader(url, headers);
        builder.delete(getFormBody(params));//delete请求，参数以formbody的形式添加到请求体中
        Request request = builder.build();
        sendRequest(request, callback);
    }

    /**
     * 返回设置了url和请求头的Builder
     *
     * @param url
     * @param headers
     * @return
     */
    private Request.Builder getBuilderWithUrlAndHeader(String url, Map<String, String> headers) {
        // Every verb uses this builder, which sets the URL and then copies the headers. No method
        // is chosen here, so a builder left without post, put or delete sends a GET.
        Request.Builder builder = new Request.Builder().url(url);
        addHeaders(builder, headers);
        return builder;
    }

    /**
     * 给request添加header
     *
     * @param builder
     * @param headers
     */
    private void addHeaders(Request.Builder builder, Map<String, String> headers) {
        // A null or empty map adds nothing, so callers may pass null when they have no extra
        // headers.
        if (null == headers || headers.size() <= 0) {
            return;
        }
        Iterator<Map.Entry<String, String>> iterator = headers.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            // addHeader appends instead of replacing. Since each map key occurs once, each name
            // gets one value from this loop.
            builder.addHeader(entry.getKey(), entry.getValue());
        }
    }


    private RequestBody getFormBody(Map<String, String> params) {
        FormBody.Builder builder = new FormBody.Builder();//创建表单请求体
        // Null or empty params still produce an empty form body, so POST, PUT and DELETE always
        // carry a body, which OkHttp requires for POST and PUT.
        if (null == params || params.size() <= 0) {
            return builder.build();
        }
        Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            builder.add(entry.getKey(), entry.getValue());//添加键值对
        }
        return builder.build();
    }

    /**
     * 把参数拼接到url中
     *
     * @param url    基础URL
     * @param params 要拼接的参数
     * @return
     */
    private String getUrlWithParams(String url, Map<String, String> params) {
        // Only null returns url untouched.
        if (null == params) {
            return url;
        }
        Uri baseUri = Uri.parse(url);
        Uri.Builder builder = baseUri.buildUpon();
        Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            // appendQueryParameter percent-encodes both key and value and keeps any query already
            // present, e.g. "/api/x" with {q: "a b"} becomes "/api/x?q=a%20b".
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        return builder.toString();
    }

    /**
     * 发送请求
     *
     * @param request
     * @param callback
     */
    private void sendRequest(Request request, final NetworkCallback callback) {
        //发起异步请求
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            // Runs on an OkHttp worker thread for network errors, timeouts and cancellation. The
            // stack trace is printed, and the callback receives nothing about the cause.
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                mHandler.post(new Runnable() {
                    public void run() {
                        callback.onFailure();
                    }
                });
            }

            // Every HTTP response, error status codes included, reaches onSuccess. The body is
            // read here on the worker thread, so only the finished string crosses to the handler's
            // thread.
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String result = response.body().string();
                mHandler.post(new Runnable() {
                    public void run() {
                        callback.onSuccess(result);
                    }
                });
            }
        });

    }
}

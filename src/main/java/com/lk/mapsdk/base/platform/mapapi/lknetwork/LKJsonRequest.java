/*
 * Builds one HTTP request from a URL, a method code and an ordered parameter map, and runs it
 * asynchronously on a shared OkHttp client. If doSignParameters is used, it must run after every
 * parameter is in and before doGet or doPost, since it signs the map as it then stands. doGet and
 * doPost only build the Request, and execute turns the outcome into one onSuccess or onFailed
 * call.
 */
package com.lk.mapsdk.base.platform.mapapi.lknetwork;

import com.lk.mapsdk.base.platform.mapapi.permission.PermissionManager;
import com.lk.mapsdk.base.platform.mapapi.util.LKMapSDKLog;
import com.lk.mapsdk.base.platform.mapapi.util.SignUtils;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 返回 JSON 的 HTTP 请求（OkHttp）。GET 把参数放进查询串；POST 发 JSON（contentType 1）或表单。
 * 失败映射：连接失败或没有地址 → NETWORK_ERROR，4xx → REQUEST_ERROR，5xx → SERVER_ERROR，
 * 应答不是 JSON 对象 → INNER_ERROR。回调在网络线程上。
 */
public class LKJsonRequest {

    private static final String TAG = "LKJsonRequest";

    public static final int METHOD_GET = 2;
    public static final int METHOD_POST = 4;
    public static final int CONTENT_TYPE_JSON = 1;

    /**
     * One client serves every request and shares its connection pool; connect times out after 10 s
     * and read after 20 s, both reported as NETWORK_ERROR through onFailure.
     */
    public static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS).readTimeout(20, TimeUnit.SECONDS).build();

    public final String url;
    public final int method;
    /**
     * Insertion order is kept, so query and form fields go out in the order they were put, with
     * sign last.
     */
    public final LinkedHashMap<String, Object> params;
    public int contentType;
    /**
     * True encodes each query value; false passes keys and values on as already percent-encoded.
     * Only doGet reads it.
     */
    public boolean needEncodeUrl = true;

    public LKJsonRequest(String url, int method, LinkedHashMap<String, Object> params) {
        this.url = url;
        this.method = method;
        // A null map becomes an empty one, so doSignParameters and the loops never see null.
        this.params = params == null ? new LinkedHashMap<String, Object>() : params;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public void setNeedEncodeUrl(boolean needEncodeUrl) {
        this.needEncodeUrl = needEncodeUrl;
    }

    /**
     * 加上 access_token（密钥服务给的令牌，没有则不加）和 sign（SignUtils 对全部参数的签名）。
     */
    public void doSignParameters() {
        // The token goes in before signing so the sign covers it; calling this twice would also
        // sign the earlier sign.
        String token = PermissionManager.getInstance().getPermissionToken();
        if (token != null) {
            params.put("access_token", token);
        }
        params.put("sign", SignUtils.getSign(params, LKRequestHeaderUtil.getMD5Digest()));
    }

    public void doGet(LKNetWorkCallback<JSONObject> callback) {
        // A null url, as LKNetworkEnv returns when no server is set, or one HttpUrl cannot parse
        // fails at once, before any network call.
        HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
        if (httpUrl == null) {
            fail(callback, NetWorkConstant.NetWorkResponseState.NETWORK_ERROR, "no server address: " + url);
            return;
        }
        HttpUrl.Builder builder = httpUrl.newBuilder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            // Null values are left out rather than sent as the text null.
            if (entry.getValue() == null) {
                continue;
            }
            if (needEncodeUrl) {
                builder.addQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
            } else {
                builder.addEncodedQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        execute(new Request.Builder().url(builder.build()).get().build(), callback);
    }

    public void doPost(LKNetWorkCallback<JSONObject> callback) {
        HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
        if (httpUrl == null) {
            fail(callback, NetWorkConstant.NetWorkResponseState.NETWORK_ERROR, "no server address: " + url);
            return;
        }
        RequestBody body;
        // contentType starts at 0, so without setContentType(CONTENT_TYPE_JSON) the body is a
        // form.
        if (contentType == CONTENT_TYPE_JSON) {
            body = RequestBody.create(MediaType.get("application/json; charset=utf-8"), new JSONObject(params).toString());
        } else {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (entry.getValue() != null) {
                    form.add(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
            body = form.build();
        }
        execute(new Request.Builder().url(httpUrl).post(body).build(), callback);
    }

    public void execute(Request request, final LKNetWorkCallback<JSONObject> callback) {
        // enqueue returns immediately; both callbacks below run on an OkHttp worker thread, not
        // the caller's.
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(callback, NetWorkConstant.NetWorkResponseState.NETWORK_ERROR, e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    int code = response.code();
                    // The body is read whole even for errors, so it can go into the failure
                    // message.
                    String text = response.body() == null ? "" : response.body().string();
                    // Codes map in this order: 500 and up is SERVER_ERROR, 400 to 499 is
                    // REQUEST_ERROR, and any other non-2xx, such as 304, is also REQUEST_ERROR.
                    if (code >= 500) {
                        fail(callback, NetWorkConstant.NetWorkResponseState.SERVER_ERROR, code + " " + text);
                    } else if (code >= 400 || !response.isSuccessful()) {
                        fail(callback, NetWorkConstant.NetWorkResponseState.REQUEST_ERROR, code + " " + text);
                    } else {
                        JSONObject json;
                        try {
                            // A body that is a JSON array, empty or plain text throws here and
                            // becomes INNER_ERROR.
                            json = new JSONObject(text);
                        } catch (JSONException e) {
                            fail(callback, NetWorkConstant.NetWorkResponseState.INNER_ERROR, "not a JSON object: " + e.getMessage());
                            return;
                        }
                        if (callback != null) {
                            callback.onSuccess(json);
                        }
                    }
                } catch (IOException e) {
                    fail(callback, NetWorkConstant.NetWorkResponseState.NETWORK_ERROR, e.toString());
                } finally {
                    // Closing in finally frees the connection on every path, including the early
                    // return after a parse failure.
                    response.close();
                }
            }
        });
    }

    public static void fail(LKNetWorkCallback<JSONObject> callback, NetWorkConstant.NetWorkResponseState state, String message) {
        LKMapSDKLog.dforce(TAG, state + " " + message);
        if (callback != null) {
            callback.onFailed(new LKNetWorkError(state, message));
        }
    }
}

/*
 * Sends a Request through one shared OkHttpClient for the "jdnetwork" component and delivers the
 * outcome to NetCallBack. request checks the URL, copies the headers and picks a body: JSON for a
 * POST with paramsBody, a form for other POSTs, and query parameters otherwise. The call is
 * enqueued, and okhttp's callbacks are posted to the main thread. A bad URL is the only case
 * answered on the caller's thread.
 */
package com.belneza.jdf_container_plugin.components.network.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.belneza.jdf_container_plugin.components.network.internal.NetCallBack;
import com.belneza.jdf_container_plugin.components.network.internal.Request;
import com.belneza.jdf_container_plugin.components.network.protocol.IJDFNetwork;
import com.belneza.jdf_container_plugin.container.IJDFComponent;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The "jdnetwork" component: sends the request with okhttp and answers on the main thread.
 */
public class JDFNetworkModule implements IJDFNetwork, IJDFComponent {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * One client serves all requests, so they share its connection pool and dispatcher.
     */
    private final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void init(Context context) {
    }

    @Override
    public void request(Request request, final NetCallBack callBack) {
        // A null URL, or one HttpUrl.parse rejects (for instance one without an http or https
        // scheme), fails at once and synchronously.
        HttpUrl url = request.url == null ? null : HttpUrl.parse(request.url);
        if (url == null) {
            callBack.onFailure(new IllegalArgumentException("invalid url: " + request.url));
            return;
        }
        // Any method other than POST, in any letter case, is sent as GET, the builder's default.
        boolean post = "POST".equalsIgnoreCase(request.method);
        HttpUrl.Builder urlBuilder = url.newBuilder();
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
        if (request.headers != null) {
            for (Map.Entry<String, Object> header : request.headers.entrySet()) {
                // header replaces an earlier value with the same name; values become text, so null
                // is sent as "null".
                builder.header(header.getKey(), String.valueOf(header.getValue()));
            }
        }
        // With paramsBody, params still go along as query parameters, and Gson turns paramsBody
        // into the JSON body.
        if (post && request.paramsBody != null) {
            addQuery(urlBuilder, request.params);
            builder.post(RequestBody.create(JSON, new Gson().toJson(request.paramsBody)));
        } else if (post) {
            // Without paramsBody, params become a url-encoded form; a null or empty params map
            // sends an empty form.
            FormBody.Builder form = new FormBody.Builder();
            if (request.params != null) {
                for (Map.Entry<String, Object> param : request.params.entrySet()) {
                    form.add(param.getKey(), String.valueOf(param.getValue()));
                }
            }
            builder.post(form.build());
        } else {
            addQuery(urlBuilder, request.params);
        }
        client.newCall(builder.url(urlBuilder.build()).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onFailure(e);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                final int code = response.code();
                final String message = response.message();
                final String body;
                try {
                    // The body is read here, off the main thread; a read failure goes through
                    // onFailure like a network error, and finally closes the response either way.
                    body = response.body() == null ? "" : response.body().string();
                } catch (final IOException e) {
                    onFailure(call, e);
                    return;
                } finally {
                    response.close();
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only 2xx counts as success; e.g. a 404 "Not Found" calls onError("404",
                        // "Not Found") and drops the body.
                        if (code >= 200 && code < 300) {
                            callBack.success(body);
                        } else {
                            callBack.onError(String.valueOf(code), message);
                        }
                    }
                });
            }
        });
    }

    /**
     * Each value goes in as its String.valueOf text, percent-encoded by okhttp; {"page": 2} adds
     * ?page=2, and a null value adds "null".
     */
    private static void addQuery(HttpUrl.Builder urlBuilder, Map<String, Object> params) {
        if (params != null) {
            for (Map.Entry<String, Object> param : params.entrySet()) {
                urlBuilder.addQueryParameter(param.getKey(), String.valueOf(param.getValue()));
            }
        }
    }
}

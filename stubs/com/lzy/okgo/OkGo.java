// Replacement for the OkGo HTTP library (not served by any registry), over okhttp3.
package com.lzy.okgo;

import com.lzy.okgo.request.Request;

import okhttp3.OkHttpClient;

public class OkGo {
    static final OkHttpClient CLIENT = new OkHttpClient();

    public static <T> Request<T> get(String url) {
        return new Request<>(CLIENT, url, false);
    }

    public static <T> Request<T> post(String url) {
        return new Request<>(CLIENT, url, true);
    }
}

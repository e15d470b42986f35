/*
 * Base for running HTTP requests described by a RequestConfig. execute takes a config and a
 * Callback and returns a task id, and the md5 and cacheKey helpers let subclasses derive that id
 * from the request URL. RequestConfig is filled only through its Builder, which writes straight
 * into a single config instance that build then returns.
 */
package com.selroza.http;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public abstract class RequestExecutor {

    /**
     * Execute a task.
     *
     * @return task id
     */
    public abstract int execute(RequestConfig config, Callback callback);



    /**
     * Returns the digest as lowercase hex, two characters per byte, so 32 characters in all. An
     * empty or null origin, or a missing MD5 provider, yields an empty string. The bytes come from
     * the platform default charset.
     */
    protected String md5(String origin) {
        if (TextUtils.isEmpty(origin)) {
            return "";
        } else {
            try {
                MessageDigest md = java.security.MessageDigest.getInstance("MD5");
                byte[] messageDigest = md.digest(origin.getBytes());
                String hex = "";

                for (byte b : messageDigest) {

                    // The mask keeps the byte unsigned: byte -1 alone would give ffffffff, masked
                    // it gives ff. A value below 16, such as 10, gives a, which the next step pads
                    // to 0a.
                    String h = Integer.toHexString(0xff & b);

                    if (h.length() == 1) {
                        hex += ("0" + h);
                    } else {
                        hex += h;
                    }
                }

                return hex;
            } catch (NoSuchAlgorithmException ex) {
                ex.printStackTrace();
                return "";

            }
        }
    }


    /**
     * The same URL always yields the same id, so two requests for one URL share an id.
     */
    protected int cacheKey(String origin) {
        return md5(origin).hashCode();
    }

    /**
     * Built only through Builder. Fields without a setter keep their defaults: GET, no body, no
     * headers and zero retries.
     */
    public static class RequestConfig {
        /**
         * method
         */
        private boolean post;
        /**
         * url
         */
        private String url;
        /**
         * request body, written when posting
         */
        private String body;
        /**
         * query parameters appended to the url
         */
        private Map<String, String> queryParams;
        /**
         * request headers
         */
        private Map<String, String> headers;
        /**
         * retry count
         */
        private int retryCount;
        /**
         * connect timeout
         */
        private int connectTimeout;
        /**
         * read timeout
         */
        private int readTimeout;
        /**
         * Callback mode: 17 calls back on the worker thread, 16 posts the callback to the main thread.
         */
        private int callbackMode = 17;

        private RequestConfig() {
        }

        public int getCallbackMode() {
            return callbackMode;
        }

        public String getUrl() {

            return url;

        }

        public boolean isPost() {
            return post;
        }

        public Map<String, String> getQueryParams() {
            return queryParams;
        }

        /**
         * Passed straight to HttpURLConnection in milliseconds, where the default 0 means waiting
         * without limit.
         */
        public int getConnectTimeout() {
            return connectTimeout;
        }

        /**
         * No Builder setter writes this, so every built config has read timeout 0, and reads wait
         * without limit.
         */
        public int getReadTimeout() {
            return readTimeout;
        }

        public int getRetryCount() {
            return retryCount;
        }

        public String getBody() {
            return body;
        }

        public Map<String, String> getHeaders() {
            return headers;
        }

        public static class Builder {
            private RequestConfig config;

            public Builder() {
                config = new RequestConfig();
            }

            public Builder setCallbackMode(int callbackMode) {
                config.callbackMode = callbackMode;
                return this;
            }

            public Builder setConnectTimeout(int connectTimeout) {
                config.connectTimeout = connectTimeout;
                return this;
            }

            public Builder setUrl(String url) {
                config.url = url;
                return this;
            }

            /**
             * The map is created on first use, and a repeated key replaces the earlier value.
             */
            public Builder addQueryParam(String key, String value) {
                if (config.queryParams == null) {
                    config.queryParams = new HashMap<>();
                }
                config.queryParams.put(key, value);
                return this;
            }

            /**
             * Returns the same instance each time, so setters called after build still change
             * configs already handed out.
             */
            public RequestConfig build() {
                return config;
            }
        }

    }

}

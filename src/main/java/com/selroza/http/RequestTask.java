/*
 * Runs one HTTP request on a pool thread and reports the outcome through a Callback. run calls
 * request up to retryCount plus one times and stops at the first positive result. request builds
 * the URL with its query string, opens an HttpURLConnection, writes the body for POST, reads a 200
 * response and hands it to notifySuccess. notifySuccess and notifyError either call back on the
 * worker thread or post to the main thread through a Handler, depending on the config's callback
 * mode, and both stay silent once the thread is interrupted.
 */
package com.selroza.http;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.selroza.logging.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Map;

public class RequestTask implements Runnable {

    private int taskId;
    private RequestExecutor.RequestConfig config;
    private Callback callback;
    private Handler handler;

    RequestTask(RequestExecutor.RequestConfig config, Callback callback, int taskId) {
        this.config = config;
        this.callback = callback;
        this.taskId = taskId;

        // Only mode 16 needs the Handler; binding it to the main Looper makes posted callbacks run
        // on the UI thread.
        if (config.getCallbackMode() == 16) {
            handler = new Handler(Looper.getMainLooper());
        }
    }

    private void notifyError(final int error, final String msg) {

        // Thread.interrupted also clears the flag, so an interrupted task drops its callback.
        if (callback == null || Thread.interrupted()) {
            return;
        }

        if (17 == config.getCallbackMode()) {
            callback.onError(taskId, error, msg);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(taskId, error, msg);
                }
            });
        }
    }

    private void notifySuccess(final String response) {
        if (callback == null || Thread.interrupted()) {
            return;
        }

        if (17 == config.getCallbackMode()) {
            // In both modes parse runs on the worker thread before any posting, so in mode 16 only
            // the onSuccess call moves to the main thread.
            if (callback instanceof ObjectCallback) {
                ObjectCallback<Object> objectCallback = (ObjectCallback<Object>) callback;
                Object result = objectCallback.parse(response);
                callback.onSuccess(taskId, result);
            } else {
                callback.onSuccess(taskId, response);
            }
        } else {
            if (callback instanceof ObjectCallback<?>) {
                ObjectCallback<Object> objectCallback = (ObjectCallback<Object>) callback;
                final Object result = objectCallback.parse(response);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(taskId, result);
                    }
                });
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(taskId, response);
                    }
                });
            }

        }
    }

    /**
     * Values are encoded with Uri.encode, keys are not. For example, url /p with key q and value a
     * b gives /p?q=a%20b, and the last & is cut off. A non-null but empty map leaves a trailing ?.
     */
    private String buildUrl() {
        if (config.getQueryParams() != null) {
            StringBuilder stringBuilder = new StringBuilder(config.getUrl());
            stringBuilder.append("?");
            for (Map.Entry<String, String> entry : config.getQueryParams().entrySet()) {
                stringBuilder.append(entry.getKey());
                stringBuilder.append("=");
                stringBuilder.append(Uri.encode(entry.getValue()));
                stringBuilder.append("&");
            }
            if (stringBuilder.toString().endsWith("&")) {
                return stringBuilder.substring(0, stringBuilder.length() - 1);
            } else {
                return stringBuilder.toString();
            }
        }
        return config.getUrl();
    }


    /**
     * @return 1 when the callback has already been notified, -2 on timeout, -4 on network error,
     * otherwise the HTTP response code
     */
    public int request() {
        HttpURLConnection conn = null;
        BufferedInputStream in = null;
        int result;

        try {
            String url = buildUrl();
            Logger.debug(url);
            // A malformed URL throws here and reaches the outer catch, which reports -4 and
            // returns 1, so no retry follows.
            java.net.URL u = new URL(url);

            try {
                conn = (HttpURLConnection) u.openConnection();
                if (config.isPost()) {
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                } else {
                    conn.setRequestMethod("GET");
                }
                conn.setConnectTimeout(config.getConnectTimeout());
                conn.setReadTimeout(config.getReadTimeout());
                conn.addRequestProperty("Connection",
                        "Keep-Alive");
                // Headers are sent as request properties, not in the URL.
                if (config.getHeaders() != null) {
                    for (Map.Entry<String, String> entry : config.getHeaders().entrySet()) {
                        conn.addRequestProperty(entry.getKey(), entry.getValue());
                    }
                }
                conn.setDoInput(true);
                conn.connect();

                if (config.isPost()) {
                    BufferedOutputStream os = new BufferedOutputStream(conn.getOutputStream());
                    // The body is written before getResponseCode waits for the answer; its bytes
                    // use the platform default charset.
                    os.write(config.getBody().getBytes());
                    os.close();
                }


                int reponseCode = conn.getResponseCode();
                // Only 200 counts as success. Any other status, such as 404 or even 204, becomes
                // the result; being positive, it ends the retry loop, and run reports it through
                // notifyError.
                if (HttpURLConnection.HTTP_OK == reponseCode) {
                    byte[] buffer = new byte[1024];
                    int len;
                    ByteArrayOutputStream response = new ByteArrayOutputStream();
                    in = new BufferedInputStream(conn.getInputStream());
                    while ((len = in.read(buffer)) != -1) {
                        // Thread.interrupted clears the flag, so it is set again. notifySuccess
                        // then sees it and drops the partial body, while result stays 1, so run
                        // reports nothing either.
                        if (Thread.interrupted()) {
                            Thread.currentThread().interrupt();
                            break;
                        }
                        response.write(buffer, 0, len);
                    }
                    // ByteArrayOutputStream.toString decodes with the platform default charset.
                    notifySuccess(response.toString());
                    result = 1;
                } else {
                    result = reponseCode;
                }
            } catch (SocketTimeoutException e) {
                result = -2;

            } catch (MalformedURLException e) {
                result = 1;

                e.printStackTrace();
                notifyError(-4, e.getMessage());
            } catch (IOException e) {
                result = -4;

            } catch (SecurityException e) {
                // A SecurityException is reported at once as -3; result 1 stops the retries and
                // keeps run from reporting a second time.
                result = 1;

                e.printStackTrace();
                notifyError(-3, e.getMessage());
            }
        } catch (MalformedURLException e) {
            result = 1;

            e.printStackTrace();
            notifyError(-4, e.getMessage());
        } finally {
            // Runs on every path, closing the stream and dropping the connection even after a
            // failure.
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (conn != null) {
                conn.disconnect();
            }

        }
        return result;
    }

    @Override
    public void run() {
        // Pool threads are reused, so the name stays on the thread after this task ends.
        Thread.currentThread().setName("OriginalHttpHandler");
        // Stays -1 only if the thread is interrupted before the first attempt.
        int result = -1;
        // A retryCount of 2 allows up to three attempts: results -2 and -4 repeat the request,
        // while 1 or an HTTP status stops the loop.
        for (int i = 0; i <= config.getRetryCount(); i++) {
            if (Thread.currentThread().isInterrupted()) {
                break;
            }
            result = request();
            Logger.debug("result = " + result);
            if (result > 0) {
                break;
            }
        }
        // Reports the last code: -2, -4 or an HTTP status; an interrupted task reports nothing.
        if (result != 1) {
            notifyError(result, "");
        }
    }
}

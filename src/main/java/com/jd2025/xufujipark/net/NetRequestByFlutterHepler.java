/*
 * Sends network requests to the Dart side over a method channel and routes the later answers back
 * to Java callbacks. setup must run first: it creates the channel and installs a handler for
 * "responseCallback" calls, which finds the waiting callback by path and removes it. doNetRequest
 * stores the callback under its path and then invokes "doPostRequest". A successful channel reply
 * to that call is only logged; a channel error or a missing handler on the Dart side completes the
 * callback, but only if it is still the one waiting. callBackMap is shared by the response handler
 * and both failure paths.
 */
package com.jd2025.xufujipark.net;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

/**
 * 网络请求 callFlutter 获取网络数据类
 */
public class NetRequestByFlutterHepler {
    /**
     * Pending callbacks keyed by request path. A second request with the same path replaces the
     * first, and the first is answered with an error.
     */
    Map<String, NetByFlutterCallBack> callBackMap = new HashMap<>();
    /**
     * Null until setup runs, and doNetRequest calls invokeMethod on it, so a request made before
     * setup throws a NullPointerException.
     */
    private MethodChannel mChannel;

    private static class Holder {
        /**
         * Holder idiom: the single instance is built when getInstance first touches Holder, and
         * class initialization makes that happen only once.
         */
        static NetRequestByFlutterHepler INSTANCE = new NetRequestByFlutterHepler();
    }

    private NetRequestByFlutterHepler() {
    }

    public static NetRequestByFlutterHepler getInstance() {
        return NetRequestByFlutterHepler.Holder.INSTANCE;
    }

    public synchronized void setup(@NonNull FlutterEngine flutterEngine) {
        Log.e("NetRequestByFlutter", "==== setup  ====");
        mChannel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(),
                "lomir:doRequest.request");
        mChannel.setMethodCallHandler((call, result) -> {
            if ("responseCallback".equals(call.method)) {
                // Removing the entry here means Dart answers each pending callback at most once. A
                // response whose path has no entry is only logged.
                NetByFlutterCallBack callback = callBackMap.remove(call.argument("path"));
                Log.d("NetRequestByFlutter", "接收到flutter 消息   path：" + call.argument("path")
                        + "   successResult：" + call.argument("successResult")
                        + " ,errorMsg:" + call.argument("errorMsg"));
                if (callback != null) {
                    // successResult wins when both keys are present, and an empty successResult
                    // falls through to the errorMsg branch. If neither branch applies, the
                    // callback has already been removed and is never called.
                    if (call.hasArgument("successResult") && !TextUtils.isEmpty(call.argument("successResult"))) {
                        callback.success(call.argument("successResult"));
                    } else if (call.hasArgument("errorMsg")) {
                        if (!TextUtils.isEmpty(call.argument("errorMsg"))) {
                            callback.error(call.argument("errorMsg"));
                        } else {
                            callback.error("request Response success and error " +
                                    " not callback ");
                        }
                    }
                }
            }
        });
    }

    public synchronized void doNetRequest(final String path, final Object parameters,
                                          final boolean hasLoading,
                                          final NetByFlutterCallBack callBack) {
        Log.e("NetRequestByFlutter", "==== doNetRequest path  ====" + path);
        // The callback is stored before invokeMethod, so it is already waiting when the
        // "responseCallback" for this path arrives.
        NetByFlutterCallBack replaced = callBackMap.put(path, callBack);
        if (replaced != null) {
            replaced.error("request replaced by a newer one on the same path");
        }
        Map<String, Object> map = new HashMap<>();
        map.put("hasLoading", hasLoading);
        map.put("path", path);
        map.put("parameters", parameters);
        mChannel.invokeMethod("doPostRequest", map, new MethodChannel.Result() {
            @Override
            public void success(@Nullable Object result) {
                Log.d("NetRequestByFlutter", "success doPostRequest:"+result);
            }

            @Override
            public void error(@NonNull String errorCode, @Nullable String errorMessage, @Nullable Object errorDetails) {
                Log.e("NetRequestByFlutter", "error doPostRequest:" + errorMessage);
                // A channel failure goes to the callback if it is still waiting, and takes it out of
                // callBackMap so that no later response calls it again.
                if (callBack!=null && callBackMap.get(path) == callBack){
                    callBackMap.remove(path);
                    callBack.error(errorMessage);
                }
            }

            @Override
            public void notImplemented() {
                Log.e("NetRequestByFlutter", "notImplemented");
                // The identity check keeps this failure from reaching a newer callback that has
                // since taken over the same path.
                if (callBack!=null && callBackMap.get(path) == callBack){
                    callBackMap.remove(path);
                    callBack.error("plugin notImplemented");
                }
            }
        });
    }

}

/*
 * Sends requests through OkGo, tagged with the caller's tag, and passes the caller's string as one
 * parameter named params. get blocks and returns the raw body: null when the response or its body
 * is missing, and an empty string when the call throws. syncGet and syncPost queue the request and
 * report through a CommonCallBack. The body is parsed with Gson into a BaseResponse, which reaches
 * onSuccess only when isSuccess is true. A business failure or an HTTP error body goes to onError
 * as the server's response. A missing body or a parse exception goes to onError as a NETWORK_ERROR
 * response.
 */
package com.jd.loginSdk.common;

import android.util.Log;

import com.google.gson.Gson;
import com.jd.loginSdk.model.BaseResponse;
import com.jd.loginsdkmodule.sdk.callback.CommonCallBack;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import okhttp3.Response;

public class Https {
    public static String get(String url, Object tag, String params) throws Exception {
        // Starts empty, so a swallowed exception yields an empty string, unlike the null returned
        // for a missing response or body.
        String body = "";
        try {
            // execute() without a callback runs the request on the calling thread, so this cannot
            // run on Android's main thread.
            Response response = OkGo.<String>get(url)
                    .tag(tag)
                    .params("params", params)
                    .execute();
            if (response == null) {
                return null;
            }
            if (response.body() == null) {
                return null;
            }
            body = response.body().string();
        } catch (Exception e) {
        }
        return body;
    }

    public static void syncGet(String url, Object tag, String params, final CommonCallBack callBack) throws Exception {
        // Logs with the URL as the log tag.
        Log.i(url, "params=" + params);
        // Passing a callback makes OkGo run the request asynchronously, so this method returns
        // before either callback fires.
        OkGo.<String>get(url)
                .tag(tag)
                .params("params", params)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<String> response) {
                        if (response == null) {
                            callBack.onError(BaseResponse.fail(CodeEnum.NETWORK_ERROR.getCode(), CodeEnum.NETWORK_ERROR.getMessage()));
                            return;
                        }
                        if (response.body() == null) {
                            callBack.onError(BaseResponse.fail(CodeEnum.NETWORK_ERROR.getCode(), CodeEnum.NETWORK_ERROR.getMessage()));
                            return;
                        }
                        try {
                            String json = response.body();
                            BaseResponse baseResp = new Gson().fromJson(json, BaseResponse.class);
                            // An HTTP success can still be a business failure; it goes to onError
                            // carrying the server's own response.
                            if (baseResp.isSuccess()) {
                                callBack.onSuccess(baseResp);
                            } else {
                                callBack.onError(baseResp);
                            }
                        } catch (Exception e) {
                            // Catches JSON that does not fit BaseResponse and a null parse result,
                            // whose isSuccess call throws.
                            callBack.onError(BaseResponse.fail(CodeEnum.NETWORK_ERROR.getCode(), CodeEnum.NETWORK_ERROR.getMessage()));
                        }
                    }

                    @Override
                    public void onError(com.lzy.okgo.model.Response<String> response) {
                        if (response == null) {
                            callBack.onError(BaseResponse.fail(CodeEnum.NETWORK_ERROR.getCode(), CodeEnum.NETWORK_ERROR.getMessage()));
                        } else if (response.body() == null) {
                            callBack.onError(BaseResponse.fail(CodeEnum.NETWORK_ERROR.getCode(), CodeEnum.NETWORK_ERROR.getMessage()));
                        } else {
                            try {
                                String json = response.body();
                                BaseResponse baseResp = new Gson().fromJson(json, BaseResponse.class);
                                // Error responses that have a body are still parsed, so the caller
                                // gets the server's code and message.
                                callBack.onError(baseResp);
                            } catch (Exception e) {
                                callBack.onError(BaseResponse.fail(CodeEnum.NETWORK_ERROR.getCode(), CodeEnum.NETWORK_ERROR.getMessage()));
                            }
                        }
                        // Runs the library's default error handling after the caller has been
                        // notified.
                        super.onError(response);
                    }
                });
    }


    /**
     * Same flow as syncGet, but sends params as a POST form field and does not log.
     */
    public static void syncPost(String url, Object tag, String params, final CommonCallBack callBack) throws Exception {
        OkGo.<String>post(url)
                .tag(tag)
                .params("params", params)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<String> response) {
                        if (response == null) {
                            callBack.onError(BaseResponse.fail(CodeEnum.NETWORK_ERROR.getCode(), CodeEnum.NETWORK_ERROR.getMessage()));
                            return;
                        }
                        if (response.body() == null) {
                            callBack.onError(BaseResponse.fail(CodeEnum.NETWORK_ERROR.getCode(), CodeEnum.NETWORK_ERROR.getMessage()));
                            return;
                        }
                        try {
                            String json = response.body();
                            BaseResponse baseResp = new Gson().fromJson(json, BaseResponse.class);
                            if (baseResp.isSuccess()) {
                                callBack.onSuccess(baseResp);
                            } else {
                                callBack.onError(baseResp);
                            }
                        } catch (Exception e) {
                            callBack.onError(BaseResponse.fail(CodeEnum.NETWORK_ERROR.getCode(), CodeEnum.NETWORK_ERROR.getMessage()));
                        }
                    }

                    @Override
                    public void onError(com.lzy.okgo.model.Response<String> response) {
                        if (response == null) {
                            callBack.onError(BaseResponse.fail(CodeEnum.NETWORK_ERROR.getCode(), CodeEnum.NETWORK_ERROR.getMessage()));
                        } else if (response.body() == null) {
                            callBack.onError(BaseResponse.fail(CodeEnum.NETWORK_ERROR.getCode(), CodeEnum.NETWORK_ERROR.getMessage()));
                        } else {
                            try {
                                String json = response.body();
                                BaseResponse baseResp = new Gson().fromJson(json, BaseResponse.class);
                                callBack.onError(baseResp);
                            } catch (Exception e) {
                                callBack.onError(BaseResponse.fail(CodeEnum.NETWORK_ERROR.getCode(), CodeEnum.NETWORK_ERROR.getMessage()));
                            }
                        }
                        super.onError(response);
                    }
                });
    }
}

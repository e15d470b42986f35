/*
 * Bridges Flutter method calls to IdaasLoginUtil's sign-in operations. Each public method reads
 * its named arguments from the MethodCall, passes the optional ext map along, and wraps the
 * channel Result in a LoginCallback or SendSmsCallback. Those callbacks answer through a
 * main-looper Handler, because a channel Result is answered on the main thread. Success sends the
 * callback's string; failure sends the numeric code, as a string error code, together with the
 * message. init is where IdaasLoginUtil receives its configuration and the stored activity.
 */
package com.jd2025.xufujipark.idaas;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.jd.lomir.idaas.sdk.LoginCallback;
import com.jd.lomir.idaas.sdk.LoginEnum;
import com.jd.lomir.idaas.sdk.LoginParamConfig;
import com.jd.lomir.idaas.sdk.SendSmsCallback;
import com.jd.lomir.idaas.sdk.util.IdaasLoginUtil;

import java.util.Map;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * The IDaaS calls of the wwauth channel: reads each call's arguments, calls IdaasLoginUtil and
 * answers Dart with the outcome (the callback's JSON or message on success, its code and message
 * as the error), on the main thread.
 */
public class IdaasLoginPluginUtil {
    private static IdaasLoginPluginUtil instance;
    /**
     * Every answer is posted through this handler, whatever thread the SDK calls back on.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Replaced on each getInstance call; only init reads it.
     */
    private Activity mActivity;

    private IdaasLoginPluginUtil() {
    }

    /** One instance; it works with the latest activity given. */
    public static synchronized IdaasLoginPluginUtil getInstance(Activity activity) {
        if (instance == null) {
            instance = new IdaasLoginPluginUtil();
        }
        instance.mActivity = activity;
        return instance;
    }

    /**
     * Builds the LoginParamConfig from the call (developType PRO/UAT/TEST, appId, appSecret, host,
     * scene, tenantCode, slideId, language, source) and initialises IdaasLoginUtil with it.
     */
    public void init(MethodCall call, MethodChannel.Result result) {
        LoginParamConfig.Builder builder = new LoginParamConfig.Builder()
                .setAppId(call.argument("appId"))
                .setAppSecret(call.argument("appSecret"))
                .setHost(call.argument("host"))
                .setScene(call.argument("scene"))
                .setTenantCode(call.argument("tenantCode"))
                .setSlideId(call.argument("slideId"))
                .setLanguage(call.argument("language"))
                .setSource(call.argument("source"));
        // Only the names PRO, UAT and TEST are accepted. An empty or missing value leaves the
        // builder's default. Any other name makes valueOf throw IllegalArgumentException before
        // either init or result.success runs.
        String developType = call.argument("developType");
        if (!TextUtils.isEmpty(developType)) {
            builder.setDevelopType(LoginEnum.valueOf(developType));
        }
        IdaasLoginUtil.getInstance().init(mActivity, builder.build());
        // Answers true as soon as init returns; nothing about the outcome of init is reported.
        result.success(true);
    }

    public void loginWithAccountPassword(MethodCall call, MethodChannel.Result result) {
        IdaasLoginUtil.getInstance().loginByPwd(call.argument("account"), call.argument("password"),
                ext(call), loginCallback(result));
    }

    /**
     * Uses the activity passed in by the caller, not mActivity.
     */
    public void sendVerifyCode(Activity activity, MethodCall call, MethodChannel.Result result) {
        IdaasLoginUtil.getInstance().sendLoginSMS(activity, call.argument("account"), ext(call),
                smsCallback(result));
    }

    public void loginWithVerifyCode(MethodCall call, MethodChannel.Result result) {
        IdaasLoginUtil.getInstance().loginBySMS(call.argument("account"), call.argument("authCode"),
                ext(call), loginCallback(result));
    }

    public void cancelAccount(MethodCall call, MethodChannel.Result result) {
        IdaasLoginUtil.getInstance().cancelAccount(call.argument("traceId"), call.argument("account"),
                ext(call), loginCallback(result));
    }

    public void sendMsgFor2FA(Activity activity, MethodCall call, MethodChannel.Result result) {
        IdaasLoginUtil.getInstance().sendLoginMsgFor2FA(activity, call.argument("account"),
                call.argument("password"), ext(call), smsCallback(result));
    }

    /** Submits the second factor with the regKey and validateType kept from the 177 answer. */
    public void loginSubmitFor2FA(MethodCall call, MethodChannel.Result result) {
        // regKey and validateType come from IdaasLoginUtil's static fields rather than from the
        // call, so Dart cannot supply them.
        IdaasLoginUtil.getInstance().loginFor2FA(call.argument("account"), call.argument("password"),
                call.argument("authCode"), IdaasLoginUtil.regKey, IdaasLoginUtil.validateType, ext(call),
                loginCallback(result));
    }

    private static Map<String, Object> ext(MethodCall call) {
        // call.argument casts without checking, so whatever Dart sent as ext is passed on, or null
        // when it is absent.
        return call.argument("ext");
    }

    private LoginCallback loginCallback(MethodChannel.Result result) {
        return new LoginCallback() {
            @Override
            public void onSuccess(String jsonString) {
                mainHandler.post(() -> result.success(jsonString));
            }

            @Override
            public void onError(int code, String errmsg) {
                // String.valueOf turns the int code into the string error code the channel
                // expects; for example, code -1 becomes "-1".
                mainHandler.post(() -> result.error(String.valueOf(code), errmsg, null));
            }
        };
    }

    private SendSmsCallback smsCallback(MethodChannel.Result result) {
        return new SendSmsCallback() {
            @Override
            public void onSmsSuccess(String msg) {
                mainHandler.post(() -> result.success(msg));
            }

            @Override
            public void onSmsError(int code, String errmsg) {
                mainHandler.post(() -> result.error(String.valueOf(code), errmsg, null));
            }
        };
    }
}

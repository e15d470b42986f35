/*
 * Handles authorization and login calls from Dart on one method channel and passes them to
 * WWAuthUtil and IdaasLoginPluginUtil. registerWith creates a plugin bound to an activity. setup
 * installs the plugin as the channel's handler and fetches the shared instances of both utilities.
 * onMethodCall dispatches on the method name and hands over the call's result. detach unregisters
 * the shared IWWAPI client and clears WWAuthUtil's singleton.
 */
package com.jd2025.xufujipark.qiyewx;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;

import com.jd2025.xufujipark.idaas.IdaasLoginPluginUtil;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class WWAuthPlugin implements MethodChannel.MethodCallHandler {


    public final static String CHANNEL_WWAUTH="plugins.flutter.jd.2025/wwauth";
    /**
     * Static, so it is set by the most recent registration and read by every plugin instance.
     * detach clears WWAuthUtil.wwAuthUtil, but this field keeps its object.
     */
    private static WWAuthUtil mWWAuthUtil;
    private Activity mActivity;
    private IdaasLoginPluginUtil mIdaasLoginPluginUtil;
    
    public static void registerWith(FlutterEngine flutterEngine,Activity topActivity) {
        WWAuthPlugin wwAuthPlugin =new WWAuthPlugin();
        wwAuthPlugin.mActivity =topActivity;
        // The new plugin installs itself as the channel's handler.
        wwAuthPlugin.setup(flutterEngine,wwAuthPlugin);
    }

    private void setup(@NonNull FlutterEngine flutterEngine,WWAuthPlugin wwAuthPlugin) {
        MethodChannel channel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(),
                CHANNEL_WWAUTH);
        channel.setMethodCallHandler(wwAuthPlugin);
        // getInstance reuses an existing WWAuthUtil, so this activity is used as its context only
        // when none exists yet, such as at first start or after detach.
        mWWAuthUtil=WWAuthUtil.getInstance(mActivity);
        mIdaasLoginPluginUtil=IdaasLoginPluginUtil.getInstance(mActivity);
    }

    /**
     * Exceptions here are swallowed. The shared WWAuthUtil is cleared even when unregisterApp
     * throws, so the next getInstance creates a fresh API object.
     */
    public static void detach(Activity activity) {
        Log.d("WWAuthPlugin","===detach==");
        if (mWWAuthUtil != null&&mWWAuthUtil.iwwapi != null){
            try {
                mWWAuthUtil.iwwapi.unregisterApp();
                mWWAuthUtil.iwwapi.detach();
            }catch (Exception e){
                Log.d("WWAuthPlugin","忽略 detach error java.lang.IllegalArgumentException: Receiver not registered: com.tencent.wework.api.WWAPIImpl$1@9a6eaca");
            } finally {
                WWAuthUtil.wwAuthUtil = null;
            }
        }
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        // Returns without answering result, so the Dart call gets no reply.
        if (mWWAuthUtil ==null){
            return;
        }
        switch (call.method) {
            case "onWWAuth":
                mWWAuthUtil.WWAuthLogin(result);
                break;
            case "init":
                // The same result object goes to both utilities. WWAuthUtil.init replies on it
                // only when an Error is thrown.
                mWWAuthUtil.init(call,result);
                mIdaasLoginPluginUtil.init(call,result);
                break;
            case "loginWithAccountPassword":
                mIdaasLoginPluginUtil.loginWithAccountPassword(call,result);
                break;
            case "sendVerifyCode":
                mIdaasLoginPluginUtil.sendVerifyCode(mActivity,call,result);
                break;
            case "loginWithVerifyCode":
                mIdaasLoginPluginUtil.loginWithVerifyCode(call,result);
                break;
            case "cancelAccount":
                mIdaasLoginPluginUtil.cancelAccount(call,result);
                break;
            case "sendMsgFor2FA":
                mIdaasLoginPluginUtil.sendMsgFor2FA(mActivity,call,result);
                break;
            case "loginSubmitFor2FA":
                mIdaasLoginPluginUtil.loginSubmitFor2FA(call,result);
                break;
            // Unknown method names get no reply at all, not even notImplemented.
            default:
                break;
        }
    }
}

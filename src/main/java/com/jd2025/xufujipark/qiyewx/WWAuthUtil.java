/*
 * Keeps one shared IWWAPI client and uses it for an app-authorization login. getInstance creates
 * the client once. init stores the schema, app id and agent id from the Dart call and registers
 * the schema. WWAuthLogin builds a request from those stored values and turns the SDK's response
 * into a channel reply, so init must run first or the request fields are null.
 */
package com.jd2025.xufujipark.qiyewx;

import android.content.Context;
import android.util.Log;

import com.tencent.wework.api.IWWAPI;
import com.tencent.wework.api.WWAPIFactory;
import com.tencent.wework.api.model.WWAuthMessage;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * 企业微信登录工具
 */
public class WWAuthUtil {
    /**
     * Public so that WWAuthPlugin.detach can reset it; the next getInstance then creates a fresh
     * client.
     */
    public static WWAuthUtil wwAuthUtil;
    IWWAPI iwwapi;
    private Context mContext;
    private String mWxSchema;
    private String mAppId;
    private String mAgentId;

    /**
     * Not synchronized, and the context is used only when the instance is first created.
     */
    public static WWAuthUtil getInstance(Context context) {
        if (wwAuthUtil == null) {
            wwAuthUtil = new WWAuthUtil();
            wwAuthUtil.mContext = context;
            wwAuthUtil.iwwapi = WWAPIFactory.createWWAPI(context);
        }
        return wwAuthUtil;
    }

    /**
     * Only Error is caught here. On success nothing is sent on result.
     */
    public void init(MethodCall call, MethodChannel.Result result) {
        try {
            String wxSchema = call.argument("wxSchema");
            String wxAppId = call.argument("wxAppId");
            String wxAgentId = call.argument("wxAgentId");
            mWxSchema = wxSchema;
            mAppId = wxAppId;
            mAgentId = wxAgentId;
            iwwapi.registerApp(mWxSchema);
            Log.d("WWAuthUtil", "==" + "WWAuthUtil" + ",init=" + "wxSchema:" + wxSchema + " wxAppId:" + wxAppId + "  wxAgentId:" + wxAgentId);
        } catch (Error error) {
            result.error("-112", "WWAuthPlugin init 初始化失败", error.getMessage());
            Log.e("WWAuthPlugin", error.toString());
        }
    }


    public void WWAuthLogin(MethodChannel.Result result) {
        Log.d("WWAuthUtil", "WWAuthLogin==>start");
        // Replies "-11" and stops before building a request when the app is not installed.
        if (!iwwapi.isWWAppInstalled()) {
            result.error("-11", "未安装企业微信app", null);
            return;
        }
        WWAuthMessage.Req req = new WWAuthMessage.Req();
        req.sch = mWxSchema;
        req.appId = mAppId;
        req.agentId = mAgentId;
        req.state = "dd";
        iwwapi.sendMessage(req, baseResp -> {
            if (baseResp instanceof WWAuthMessage.Resp) {
                WWAuthMessage.Resp response = (WWAuthMessage.Resp) baseResp;
                // Maps errCode to a reply: -1 gives "-1" (cancelled), 1 gives "-2" (failed), and 0
                // gives success with response.code. Any other code, or a response that is not a
                // WWAuthMessage.Resp, leaves result unanswered.
                if (response.errCode == -1) {
                    //errCode为-1表示取消登录
                    result.error("-1", "登录取消", null);
                } else if (response.errCode == 1) {
                    result.error("-2", "登录失败", null);
                } else if (response.errCode == 0) {
                    //errCode为0表示登录成功
                    result.success(response.code);
                }
            }
        });
    }

}

/*
 * Connects the "jdlogin" calls to the login SDK and reports each outcome on the message callback.
 * Password, SMS and second-factor sign-ins share loginCallback, which stores the SDK's JSON answer
 * through SPUtils and tracks whether a second factor is awaited. The read calls only consult
 * LoginSDKImpl.getToken. The module keeps the last username and password, so login must come
 * before sendVerifyCode and before a second-factor loginByVerifyCode.
 */
package com.belneza.jdf_container_plugin.components.login.impl;

import android.content.Context;

import com.belneza.jdf_container_plugin.assistant.JDFActivityFrameManager;
import com.belneza.jdf_container_plugin.assistant.JDFLogger;
import com.belneza.jdf_container_plugin.components.channel.protocol.IJDFMessageResult;
import com.belneza.jdf_container_plugin.components.login.protocol.IJDFLogin;
import com.belneza.jdf_container_plugin.container.IJDFComponent;
import com.jd.loginSdk.common.SPUtils;
import com.jd.loginSdk.service.LoginSDKImpl;
import com.jd.lomir.idaas.sdk.LoginCallback;
import com.jd.lomir.idaas.sdk.LoginParamConfig;
import com.jd.lomir.idaas.sdk.RequestCallBack;
import com.jd.lomir.idaas.sdk.SendSmsCallback;
import com.jd.lomir.idaas.sdk.util.IdaasLoginUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * The "jdlogin" component over the login SDK (IdaasLoginUtil, LoginSDKImpl). A successful login
 * keeps the user's pin and token where LoginSDKImpl.getToken reads them. sendVerifyCode sends the
 * second-factor code of the last password login; while that login waits on it (a 177 answer),
 * loginByVerifyCode submits the code as its second factor, otherwise it signs in by SMS code.
 * Answers {result: …}, or error(code, message) with the SDK's code.
 */
public class JDFLoginModule implements IJDFLogin, IJDFComponent {
    /** Setting: the sign-in service's address (http://127.0.0.1:PORT); unset, the SDK's own host. */
    public static final String HOST_PROPERTY = "jdf.login.host";
    private final JDFLogger logger = JDFLogger.getLogger("JDFLoginModule");
    private Context context;
    /**
     * These hold the credentials of the last login call, so the second-factor SMS and its
     * submission can send them again; both are empty until then.
     */
    private String lastUsername = "";
    private String lastPassword = "";
    /**
     * A 177 error sets this flag, and a successful login or a new login call clears it; it chooses
     * the branch in loginByVerifyCode.
     */
    private boolean secondFactorPending;

    @Override
    public void init(Context context) {
        this.context = context;
    }

    @Override
    public void initLoginSdk(int appId, String appName, int clientType, IJDFMessageResult result) {
        logger.i("initLoginSdk appId=" + appId + " appName=" + appName + " clientType=" + clientType);
        // appId and clientType are passed as text and appName fills the slide id; when the
        // property is unset, the host is null.
        LoginParamConfig config = new LoginParamConfig.Builder().setAppId(String.valueOf(appId))
                .setSource(String.valueOf(clientType)).setSlideId(appName)
                .setHost(System.getProperty(HOST_PROPERTY)).build();
        IdaasLoginUtil.getInstance().init(JDFActivityFrameManager.getCurrentFlutterActivity(), config);
        // The answer is true as soon as init returns.
        answer(result, true);
    }

    @Override
    public void login(String username, String password, final IJDFMessageResult result) {
        lastUsername = username;
        lastPassword = password;
        secondFactorPending = false;
        IdaasLoginUtil.getInstance().loginByPwd(username, password, null, loginCallback(result));
    }

    @Override
    public void isLogin(IJDFMessageResult result) {
        // The user counts as logged in when the stored token map has a non-null "token" entry.
        answer(result, getToken().get("token") != null);
    }

    @Override
    public void logout(final IJDFMessageResult result) {
        // The stored token is cleared only when the SDK reports success; on error it stays, and
        // the SDK's code is sent as text.
        IdaasLoginUtil.getInstance().logout(getToken().get("token"), new RequestCallBack() {
            @Override
            public void onSuccess(int code, String msg) {
                new LoginSDKImpl().clearToken();
                answer(result, true);
            }

            @Override
            public void onError(int errCode, String errMsg) {
                result.error(String.valueOf(errCode), errMsg, null);
            }
        });
    }

    @Override
    public void getUserInfo(IJDFMessageResult result) {
        // The user info is only the stored "pin" value, which is null when none is kept.
        answer(result, getToken().get("pin"));
    }

    @Override
    public void sendVerifyCode(final IJDFMessageResult result) {
        // This uses the last login's credentials; before any login it sends empty strings.
        IdaasLoginUtil.getInstance().sendLoginMsgFor2FA(JDFActivityFrameManager.getCurrentFlutterActivity(),
                lastUsername, lastPassword, null, new SendSmsCallback() {
                    @Override
                    public void onSmsSuccess(String msg) {
                        answer(result, msg);
                    }

                    @Override
                    public void onSmsError(int code, String errmsg) {
                        result.error(String.valueOf(code), errmsg, null);
                    }
                });
    }

    @Override
    public void loginByVerifyCode(String phoneNumber, String code, IJDFMessageResult result) {
        // Example: after login answers 177 and sets the flag, the code goes to loginFor2FA with
        // the kept credentials and phoneNumber is ignored. Otherwise phoneNumber and code sign in
        // by SMS.
        if (secondFactorPending) {
            IdaasLoginUtil.getInstance().loginFor2FA(lastUsername, lastPassword, code,
                    IdaasLoginUtil.regKey, IdaasLoginUtil.validateType, null, loginCallback(result));
        } else {
            IdaasLoginUtil.getInstance().loginBySMS(phoneNumber, code, null, loginCallback(result));
        }
    }

    @Override
    public void getUserToken(IJDFMessageResult result) {
        answer(result, getToken());
    }

    private LoginCallback loginCallback(final IJDFMessageResult result) {
        return new LoginCallback() {
            @Override
            public void onSuccess(String jsonString) {
                secondFactorPending = false;
                // The JSON is stored before the answer goes out, so a following isLogin or
                // getUserToken already sees the new session.
                SPUtils.putUserData(context, jsonString);
                answer(result, jsonString);
            }

            @Override
            public void onError(int code, String errmsg) {
                // A 177 answer puts the login on hold for a second factor; the error still reaches
                // the caller, who then calls sendVerifyCode.
                if (code == 177) {
                    secondFactorPending = true;
                }
                result.error(String.valueOf(code), errmsg, null);
            }
        };
    }

    private static Map<String, String> getToken() {
        return new LoginSDKImpl().getToken();
    }

    private static void answer(IJDFMessageResult result, Object value) {
        Map<String, Object> answer = new HashMap<>();
        answer.put("result", value);
        result.success(answer);
    }
}

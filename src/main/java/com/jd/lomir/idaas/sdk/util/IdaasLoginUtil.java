/*
 * Wraps a login SDK object to offer SMS login, password login, a two-factor (2FA) SMS flow, quick
 * login-and-register, logout and account cancellation, with every result passed to caller
 * callbacks. One shared instance must get init before any request method, because init builds the
 * SDK object, points it at a host and keeps the config that each request reads its tenant code,
 * app id, source and language from. Each SMS send first shows a captcha dialog, and only a passed
 * captcha sends the request, with the captcha's validate string as the auth code. For 2FA,
 * loginByPwd stores regKey and validateType in static fields when the server answers with the
 * sms_verify code. The caller then sends the code with sendLoginMsgFor2FA and finishes with
 * loginFor2FA, passing those stored values.
 */
package com.jd.lomir.idaas.sdk.util;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.jd.loginSdk.common.CodeEnum;
import com.jd.loginSdk.common.ProfileEnum;
import com.jd.loginSdk.common.SceneEnum;
import com.jd.loginSdk.common.UserToken;
import com.jd.loginSdk.model.BaseResponse;
import com.jd.loginSdk.model.LoginRequest;
import com.jd.loginSdk.model.SessionRequest;
import com.jd.loginSdk.service.LoginSDKImpl;
import com.jd.loginsdkmodule.sdk.callback.CommonCallBack;
import com.jd.lomir.idaas.sdk.LoginCallback;
import com.jd.lomir.idaas.sdk.LoginParamConfig;
import com.jd.lomir.idaas.sdk.RequestCallBack;
import com.jd.lomir.idaas.sdk.SendSmsCallback;
import com.jd.sec.LogoManager;
import com.selroza.captcha.IJdjrCaptchaCallback;
import com.selroza.captcha.dialog.JdjrCaptchaDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IdaasLoginUtil {
    /**
     * Set only by init. loginByPwd uses it to read the device logo, while both captcha methods use
     * the activity passed to them and only log this one.
     */
    private Activity mActivity;
    /**
     * Replaced with a new SDK object on each init call. Every request method calls it directly, so
     * calling one before init throws a NullPointerException.
     */
    private LoginSDKImpl login;
    /**
     * Never null after init, because init puts a default LoginParamConfig in place of a null
     * argument.
     */
    private LoginParamConfig loginParamConfig;
    private static volatile IdaasLoginUtil mInstance;
    /**
     * Starts empty. loginByPwd overwrites it only on an sms_verify error whose result is non-null,
     * and the value stays until the next such error.
     */
    public static String regKey="";
    public static String validateType="";

    private IdaasLoginUtil() {
    }

    /**
     * Lazily creates the single instance. The synchronized keyword means concurrent first calls
     * still get one object, and the volatile field then only adds cross-thread visibility.
     */
    public static synchronized IdaasLoginUtil getInstance() {
        if (mInstance == null) {
            mInstance = new IdaasLoginUtil();
        }
        return mInstance;
    }

    /**
     * The order matters: the config must be stored and the SDK object created before initLogin,
     * which reads both.
     */
    public void init(Activity activity, LoginParamConfig loginParamConfig) {
        this.mActivity = activity;
        if (loginParamConfig == null) {
            this.loginParamConfig = new LoginParamConfig();
        } else {
            this.loginParamConfig = loginParamConfig;
        }
        login = new LoginSDKImpl();
        initLogin();
        DeviceFingerUtils.initAsync(activity);
    }


    /**
     * A non-empty configured host is used as it is, and then this method sets no profile. Only an
     * empty host picks a host and profile by develop type. For example, an empty host with develop
     * type UAT gives the UAT host and ProfileEnum.UAT before login.init runs with the app secret.
     */
    private void initLogin() {
        String host = loginParamConfig.getHost();
        if (TextUtils.isEmpty(host)) {
            switch (loginParamConfig.getDevelopType()) {
                case PRO:
                    host = "sso-prod.example";
                    login.setProfile(ProfileEnum.PRO);
                    break;
                case UAT:
                    host = "sso-uat.example";
                    login.setProfile(ProfileEnum.UAT);
                    break;
                case TEST:
                    host = "sso-prod.example";
                    login.setProfile(ProfileEnum.TEST);
                    break;
                default:
                    host = "sso-prod.example";
                    break;
            }
        }
        Log.d("initLogin", "host = " + host);
        login.init(host, loginParamConfig.getAppSecret());
    }



    /**
     * 1.发送验证码 (短信或者语音)
     *
     * @param account
     * @param ext
     */
    public void sendLoginSMS(Activity activity, final String account, final Map<String, Object> ext, final SendSmsCallback sendSmsCallback) {
        // The SMS is not sent here. verifyComplete runs after the user finishes the captcha: a
        // pass forwards validate as the auth code to realSendLoginSMS, and a fail reports the
        // captcha's code through onSmsError.
        JdjrCaptchaDialog tempDialog =
                createJdjrCaptchaDialog(activity,new IJdjrCaptchaCallback() {

            @Override
            public void verifyComplete(boolean verifyResult, String validate, int code) {
                Log.d("sendLoginSMS", "verifyResult = " + verifyResult + "         code = " + code + "validate" + validate);
                if (verifyResult) {
                    realSendLoginSMS(account, validate, ext, sendSmsCallback);
                } else {
                    if (sendSmsCallback != null) {
                        sendSmsCallback.onSmsError(code, "校验失败");
                    }
                }

            }
        });
        Log.d("IdaasLoginUtil", "sendLoginSMS,loginParamConfig.getScene():" + loginParamConfig.getScene() + " loginParamConfig.getSlideId():" + loginParamConfig.getSlideId() + " mActivity:" + this.mActivity);
        // If the activity is null or finishing, or no dialog was built, nothing is shown and
        // sendSmsCallback is never called.
        if (activity != null && !activity.isFinishing() && tempDialog != null) {
            tempDialog.show();
        }
    }

    /**
     * Kept so that free can clear the callback later. Each createJdjrCaptchaDialog call replaces
     * it, so only the latest builder is kept here.
     */
    private JdjrCaptchaDialog.Builder builder;

    /**
     * Builds the dialog with the configured scene and slide id as app id, product 3, and the
     * Android id as user identity. The callback passed in is the only path from the captcha result
     * to a network request.
     */
    private JdjrCaptchaDialog createJdjrCaptchaDialog(Activity activity, IJdjrCaptchaCallback callback) {
         builder = new JdjrCaptchaDialog.Builder();
        return builder.setSence(loginParamConfig.getScene())
                .setAppid(loginParamConfig.getSlideId())
                .setProduct(3)
                .setUserIdentity(DeviceUtil.getAndroidId())
                .setAutoValidateSuccessTitle("验证通过，等待短信发送")
                .setCallback(callback)
                .build(activity);
    }

    /**
     * 1.发送验证码 (短信或者语音)
     *
     * @param account
     * @param ext
     */
    public void sendLoginMsgFor2FA(Activity activity, final String account, final String psw, final Map<String, Object> ext, final SendSmsCallback sendSmsCallback) {

        // Same captcha gate as sendLoginSMS, but a pass goes to the 2FA send with the password as
        // well. The guard on the next show call means nothing happens for a null or finishing
        // activity.
        JdjrCaptchaDialog tempDialog =
                createJdjrCaptchaDialog(activity,new IJdjrCaptchaCallback() {

            @Override
            public void verifyComplete(boolean verifyResult, String validate, int code) {
                Log.d("sendLoginMsgFor2FA", "verifyResult = " + verifyResult + "         code = " + code + "validate" + validate);
                if (verifyResult) {
                    realSendLoginSMSFor2FA(account, psw, validate, ext, sendSmsCallback);
                } else {
                    if (sendSmsCallback != null) {
                        sendSmsCallback.onSmsError(code, "校验失败");
                    }
                }

            }
        });

        Log.d("IdaasLoginUtil", "sendLoginMsgFor2FA,loginParamConfig.getScene():" + loginParamConfig.getScene() + " loginParamConfig.getSlideId():" + loginParamConfig.getSlideId() + " mActivity:" + this.mActivity);
        if (activity != null && !activity.isFinishing() && tempDialog != null) {
            tempDialog.show();
        }

    }

    /**
     * 2.登录（短信或者语音）
     *
     * @param account
     * @param authCode
     * @param ext
     */
    public void loginBySMS(String account, String authCode, Map<String, Object> ext, final LoginCallback loginCallback) {

        // A null ext is replaced by getDeviceInfo, so the request always carries a device map. A
        // caller's map is passed through unchanged.
        if (ext == null) {
            ext = getDeviceInfo();
        }

        final LoginRequest loginRequest = new LoginRequest(account, loginParamConfig.getTenantCode(), loginParamConfig.getAppId(), ext);
        loginRequest.setAuthCode(authCode);

        login.smsLogin(loginRequest, new CommonCallBack<UserToken>() {
            @Override
            public void onSuccess(BaseResponse<UserToken> resp) {
                // The result is reduced to a JSON string with pin and token. If a put throws
                // JSONException, the object holding whatever was added so far is still delivered
                // to onSuccess.
                if (loginCallback != null && resp != null) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("pin", resp.getResult().getPin());
                        jsonObject.put("token", resp.getResult().getToken());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    loginCallback.onSuccess(jsonObject.toString());
                }
            }

            @Override
            public void onError(BaseResponse<UserToken> resp) {
                // Unlike onSuccess, resp is not null-checked here before its code and message are
                // read.
                if (loginCallback != null) {
                    loginCallback.onError(resp.getCode(), resp.getMessage());
                }
            }
        });
    }

    /**
     * 1.发送验证码 (短信或者语音)
     *
     * @param account
     * @param ext
     */
    private void realSendLoginSMS(final String account, String authCode, Map<String, Object> ext, final SendSmsCallback sendSmsCallback) {

        if (ext == null) {
            ext = getDeviceInfo();
        }

        LoginRequest loginRequest = new LoginRequest(account, loginParamConfig.getTenantCode(), loginParamConfig.getAppId(), ext);
        loginRequest.setAuthCode(authCode);
        loginRequest.setSource(loginParamConfig.getSource());
        // This send is tagged with the register SMS scene, while the 2FA send below sets no scene
        // enum but adds the language.
        loginRequest.setSceneEnum(SceneEnum.REGISTER_SMS_SCENE);

        // onSmsSuccess gets a fixed message instead of the response body. The body is printed to
        // stderr after the callback returns.
        login.sendLoginSMS(loginRequest, new CommonCallBack<Map<String, Object>>() {
            @Override
            public void onSuccess(BaseResponse<Map<String, Object>> resp) {
                if (sendSmsCallback != null) {
                    sendSmsCallback.onSmsSuccess("成功");
                }
                System.err.println("**********************************************************************************");
                System.err.println("success resp2:" + resp.toString());
                System.err.println("**********************************************************************************");
            }

            @Override
            public void onError(BaseResponse<Map<String, Object>> resp) {
                if (sendSmsCallback != null) {
                    sendSmsCallback.onSmsError(resp.getCode(), resp.getMessage());
                }
                System.err.println("**********************************************************************************");
                System.err.println("error resp2:" + resp.toString());
                System.err.println("**********************************************************************************");
            }
        });
    }

    /**
     * 发送验证码 (短信或者语音)  - 2FA接口
     *
     * @param account
     * @param ext
     */
    private void realSendLoginSMSFor2FA(final String account, final String psw, String authCode, Map<String, Object> ext, final SendSmsCallback sendSmsCallback) {

        if (ext == null) {
            ext = getDeviceInfo();
        }

        System.err.println("realSendLoginSMSFor2FA，loginParamConfig :" + loginParamConfig.toString());
        // This constructor also takes the password, so the server can check the credentials before
        // sending the second-factor code.
        LoginRequest loginRequest = new LoginRequest(account, psw, loginParamConfig.getTenantCode(), loginParamConfig.getAppId(), ext);
        loginRequest.setAuthCode(authCode);

        loginRequest.setLanguage(loginParamConfig.getLanguage());
        loginRequest.setSource(loginParamConfig.getSource());

        Log.e("TAGTAG", "realSendLoginSMSFor2FA request");
        login.sendMsgFor2FA(loginRequest, new CommonCallBack<Map<String, Object>>() {
            @Override
            public void onSuccess(BaseResponse<Map<String, Object>> resp) {
                if (sendSmsCallback != null) {
                    sendSmsCallback.onSmsSuccess("成功");
                }
                System.err.println("**********************************************************************************");
                System.err.println("success resp2:" + resp.toString());
                System.err.println("**********************************************************************************");
            }

            @Override
            public void onError(BaseResponse<Map<String, Object>> resp) {
                if (sendSmsCallback != null) {
                    sendSmsCallback.onSmsError(resp.getCode(), resp.getMessage());
                }
                System.err.println("**********************************************************************************");
                System.err.println("error resp2:" + resp.toString());
                System.err.println("**********************************************************************************");
            }
        });
    }



    /**
     * 3.登录 （账号密码）- 准入登录
     *
     * @param account
     * @param psw
     * @param ext
     * @param loginCallback
     */
    public void loginByPwd(final String account, final String psw, Map<String, Object> ext, final LoginCallback loginCallback) {
        // Copied into a separate final local instead of reassigning the parameter, as the other
        // methods do. A null ext gets device info in the same way.
        final Map<String, Object> mExt;
        if (null == ext) {
            mExt = getDeviceInfo();
        } else {
            mExt = ext;
        }

        final LoginRequest loginRequest = new LoginRequest(account, psw, loginParamConfig.getTenantCode(), loginParamConfig.getAppId(), mExt);

        //账号密码登入传
        loginRequest.setEid(LogoManager.getInstance(mActivity).getLogo());
        // The eid comes from LogoManager using mActivity, so init must have been given a usable
        // activity before this runs.
        loginRequest.setSource(loginParamConfig.getSource());

        Log.e("TAGTAG", "loginByPwd LoginRequest");


        login.pwdLogin(loginRequest, new CommonCallBack<UserToken>() {
            @Override
            public void onSuccess(BaseResponse<UserToken> resp) {
                if (loginCallback != null) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("pin", resp.getResult().getPin());
                        jsonObject.put("token", resp.getResult().getToken());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    loginCallback.onSuccess(jsonObject.toString());
                }
                System.err.println("**********************************************************************************");
                System.err.println("success resp2:" + resp.toString());
                System.err.println("**********************************************************************************");
            }

            @Override
            public void onError(BaseResponse<UserToken> resp) {
                try {
                    if (loginCallback != null) {
                        // The whole response is serialised with Gson as the error message, so the
                        // caller can read fields such as the result. The other methods pass only
                        // getMessage.
                        loginCallback.onError(resp.getCode(), new Gson().toJson(resp));
                    }
                    System.err.println("**********************************************************************************");
                    System.err.println("error resp2:" + new Gson().toJson(resp));
                    System.err.println("**********************************************************************************");

                    // The statics are updated only after loginCallback.onError returns, so reading
                    // them inside that callback gives the values from an earlier run. Any
                    // exception thrown by the callback is caught below, which skips this update.
                    if (resp.getCode() == CodeEnum.sms_verify.getCode()) {
                        if (null != resp.getResult()) {
                            regKey = resp.getResult().getRegKey();
                            validateType = resp.getResult().getValidateType();
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * 4.2FA登录（短信或者语音）
     *
     * @param account
     * @param authCode
     * @param ext
     */
    public void loginFor2FA(String account, String password, String authCode,String regKey,String validateType, Map<String, Object> ext, final LoginCallback loginCallback) {

        // Unlike loginBySMS, this request carries the password, language, regKey and validateType
        // on top of the auth code.
        if (ext == null) {
            ext = getDeviceInfo();
        }

        System.err.println("loginParamConfig :" + loginParamConfig.toString());
        LoginRequest loginRequest = new LoginRequest(account, password, loginParamConfig.getTenantCode(), loginParamConfig.getAppId(), ext);
        loginRequest.setAuthCode(authCode);

        loginRequest.setLanguage(loginParamConfig.getLanguage());
        loginRequest.setSource(loginParamConfig.getSource());
        // The regKey and validateType parameters shadow the static fields of the same names, so
        // the caller must pass IdaasLoginUtil.regKey and validateType explicitly.
        loginRequest.setRegKey(regKey);
        loginRequest.setValidateType(validateType);

        Log.e("TAGTAG", "loginSubmitFor2FA request");
        login.loginSubmitFor2FA(loginRequest, new CommonCallBack<UserToken>() {
            @Override
            public void onSuccess(BaseResponse<UserToken> resp) {
                if (loginCallback != null && resp != null) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("pin", resp.getResult().getPin());
                        jsonObject.put("token", resp.getResult().getToken());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    loginCallback.onSuccess(jsonObject.toString());
                }
                System.err.println("**********************************************************************************");
                System.err.println("success resp2:" + resp.toString());
                System.err.println("**********************************************************************************");
            }

            @Override
            public void onError(BaseResponse<UserToken> resp) {
                if (loginCallback != null) {
                    loginCallback.onError(resp.getCode(), resp.getMessage());
                }
                System.err.println("**********************************************************************************");
                System.err.println("error resp2:" + resp.toString());
                System.err.println("**********************************************************************************");
            }
        });
    }


    /**
     * 7.登出当前账号
     *
     * @param token
     * @param requestCallBack
     */
    public void logout(String token, final RequestCallBack requestCallBack) {
        // Logout takes no ext argument and always sends getDeviceInfo, along with the configured
        // app id and tenant code.
        SessionRequest sessionRequest = new SessionRequest();
        sessionRequest.setToken(token);
        sessionRequest.setAppId(loginParamConfig.getAppId());
        sessionRequest.setTenantCode(loginParamConfig.getTenantCode());
        sessionRequest.setExt(getDeviceInfo());
        login.logout(sessionRequest, new CommonCallBack<Map<String, Object>>() {
            @Override
            public void onSuccess(BaseResponse<Map<String, Object>> resp) {
                if (requestCallBack != null) {
                    // Both branches pass the response's code and message, so the caller can tell
                    // the outcome from the method called and from the code.
                    requestCallBack.onSuccess(resp.getCode(), resp.getMessage());
                }
                System.err.println("**********************************************************************************");
                System.err.println("success resp2:" + resp.toString());
                System.err.println("**********************************************************************************");
            }

            @Override
            public void onError(BaseResponse<Map<String, Object>> resp) {
                if (requestCallBack != null) {
                    requestCallBack.onError(resp.getCode(), resp.getMessage());
                }
                System.err.println("**********************************************************************************");
                System.err.println("error resp2:" + resp.toString());
                System.err.println("**********************************************************************************");
            }
        });
    }

    /**
     * 6.注销登录
     *
     * @param traceId
     * @param account
     * @param ext
     * @param loginCallback
     */
    public void cancelAccount(String traceId, final String account, Map<String, Object> ext, final LoginCallback loginCallback) {

        if (ext == null) {
            ext = getDeviceInfo();
        }

        System.err.println("loginParamConfig :" + loginParamConfig.toString());
        // Built with setters instead of a constructor and holds no password or auth code.
        LoginRequest loginRequest = new LoginRequest();
        loginRequest.setLanguage(loginParamConfig.getLanguage());
        loginRequest.setAccount(account);
        loginRequest.setTenantCode(loginParamConfig.getTenantCode());
        loginRequest.setAppId(loginParamConfig.getAppId());
        // A null or empty traceId is replaced by the current time in milliseconds as a decimal
        // string. For example, a time of 12345 ms gives the trace id "12345".
        loginRequest.setTraceId(TextUtils.isEmpty(traceId) ? System.currentTimeMillis() + "" : traceId);
        loginRequest.setExt(ext);
        loginRequest.setSource(loginParamConfig.getSource());

        login.cancelAccount(loginRequest, new CommonCallBack<Map<String, Object>>() {
            @Override
            public void onSuccess(BaseResponse<Map<String, Object>> resp) {
                // onSuccess is forwarded only when resp.isSuccess() is true. A success callback
                // with a false flag reaches neither onSuccess nor onError, and is only printed to
                // stderr.
                if (loginCallback != null && resp.isSuccess()) {
                    loginCallback.onSuccess(resp.getMessage());
                }
                System.err.println("**********************************************************************************");
                System.err.println("success resp2:" + resp.toString());
                System.err.println("**********************************************************************************");
            }

            @Override
            public void onError(BaseResponse<Map<String, Object>> resp) {
                if (loginCallback != null) {
                    loginCallback.onError(resp.getCode(), resp.getMessage());
                }
                System.err.println("**********************************************************************************");
                System.err.println("error resp2:" + resp.toString());
                System.err.println("**********************************************************************************");
            }
        });
    }

    /**
     * 5.一键登录并注册（手机号+验证码）
     *
     * @param account
     * @param authCode
     * @param ext
     * @param loginCallback
     */
    public void loginAndRegisterBySms(String account, String authCode, Map<String, Object> ext, final LoginCallback loginCallback) {

        if (ext == null) {
            ext = getDeviceInfo();
        }

        // Fields are set one by one, the same as cancelAccount, but with the auth code and without
        // a trace id.
        LoginRequest loginRequest = new LoginRequest();
        loginRequest.setAccount(account);
        loginRequest.setAuthCode(authCode);
        loginRequest.setSource(loginParamConfig.getSource());
        loginRequest.setAppId(loginParamConfig.getAppId());
        loginRequest.setLanguage(loginParamConfig.getLanguage());
        loginRequest.setTenantCode(loginParamConfig.getTenantCode());
        loginRequest.setExt(ext);

        login.quickLoginSubmit(loginRequest, new CommonCallBack<UserToken>() {
            @Override
            public void onSuccess(BaseResponse<UserToken> resp) {
                // On success, the result is converted to the same pin and token JSON string as the
                // other login methods produce.
                if (loginCallback != null && resp != null) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("pin", resp.getResult().getPin());
                        jsonObject.put("token", resp.getResult().getToken());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    loginCallback.onSuccess(jsonObject.toString());
                }
                System.err.println("**********************************************************************************");
                System.err.println("success resp2:" + resp.toString());
                System.err.println("**********************************************************************************");
            }

            @Override
            public void onError(BaseResponse<UserToken> resp) {
                if (loginCallback != null) {
                    loginCallback.onError(resp.getCode(), resp.getMessage());
                }
                System.err.println("**********************************************************************************");
                System.err.println("error resp2:" + resp.toString());
                System.err.println("**********************************************************************************");
            }
        });
    }


    /**
     * Only the fingerprint comes from the device, through DeviceUtil. Every other key gets a
     * constant value, and a new map is built on each call, so callers can change it freely.
     */
    private Map getDeviceInfo() {
        Map<String, Object> ext = new HashMap<>();
        ext.put("fingerprint", DeviceUtil.getUniquePhoneId());
        ext.put("macAddress", "02:00:00:00:00:00");
        ext.put("imei", "0B3F521AE19F03E4FBD0E35E19344B8D");
        ext.put("ip", "192.168.1.1");
        ext.put("model", "iphone 11");
        ext.put("version", "13.6");
        return ext;
    }

    /**
     * builder is set only by createJdjrCaptchaDialog; without an earlier dialog there is nothing to
     * free. It detaches the captcha callback from the latest builder only.
     */
    public void free(){
        if (builder != null) {
            builder.setCallback(null);
        }
    }
}

/*
 * Implements LoginSDK as a set of calls that build signed, encoded requests for a login service
 * and pass its replies to caller callbacks. The configuration methods store logging, debug,
 * environment, domain and secret in BaseApplication, and configBizID stores the appId through
 * SPUtils. Each credential operation first validates its LoginRequest. It then calls initPublicKey
 * to fetch a key from /app/init, and only in that callback's success branch builds the real
 * request, with fields encrypted by RsaUtils, a timestamp and a SignUtils signature. The session
 * operations (logout, swapToken, refreshToken) skip the key step and share buildSessionParams.
 * Parameter errors and exceptions caught in these methods are reported through onError instead of
 * being thrown.
 */
package com.jd.loginSdk.service;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.gson.Gson;
import com.jd.loginSdk.common.Base64Util;
import com.jd.loginSdk.common.CodeEnum;
import com.jd.loginSdk.common.Https;
import com.jd.loginSdk.common.ProfileEnum;
import com.jd.loginSdk.common.RsaUtils;
import com.jd.loginSdk.common.SPUtils;
import com.jd.loginSdk.common.SignUtils;
import com.jd.loginSdk.common.StringUtils;
import com.jd.loginSdk.common.UserToken;
import com.jd.loginSdk.model.BaseResponse;
import com.jd.loginSdk.model.LoginRequest;
import com.jd.loginSdk.model.SessionRequest;
import com.jd.loginSdk.webview.BaseApplication;
import com.jd.loginSdk.webview.LoginActivity;
import com.jd.loginsdkmodule.sdk.LoginSDK;
import com.jd.loginsdkmodule.sdk.callback.CommonCallBack;
import com.jd.loginsdkmodule.sdk.callback.LoginCallBack;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * SDK实现
 */

public class LoginSDKImpl implements LoginSDK {
    /**
     * 登录结果回调
     */
    private LoginCallBack loginCallBack;

    /**
     * 是否打开日志输出
     *
     * @param isLogEnable 是否打印日志
     */
    @Override
    public void logEnable(boolean isLogEnable) {
        // The flag is kept in BaseApplication, not in this object; no method in this class reads
        // it back.
        BaseApplication.getInstance().setIslogEnable(isLogEnable);
    }

    /**
     * 是否打开调试模式
     *
     * @param debug 是否为调试模式
     */
    @Override
    public void setDebug(boolean debug) {
        // Like the logging flag, debug mode lives in BaseApplication, and nothing in this class
        // consults it.
        BaseApplication.getInstance().setDebug(debug);
    }

    /**
     * 设置运行环境
     *
     * @param profileEnum 环境
     */
    @Override
    public void setProfile(ProfileEnum profileEnum) {
        // The chosen ProfileEnum is handed to BaseApplication as the environment; this class never
        // reads it back itself.
        BaseApplication.getInstance().setEnv(profileEnum);
    }

    /**
     * 配置业务id
     *
     * @param bizMap 业务配置，取其中的 appId
     */
    @Override
    public void configBizID(Map<String, String> bizMap) {
        // A null map is ignored without error, which leaves any appId stored earlier in place.
        if (bizMap != null) {
            // Only the appId key is read and every other entry is dropped; a map without appId
            // passes null on to SPUtils.put.
            String appId = bizMap.get("appId");
            //appId 存储
            SPUtils.put(BaseApplication.getContext(), "data_appId", "sp_appId", appId);
        }


    }

    /**
     * @param url       服务地址
     * @param appSecret appSecret
     */
    @Override
    public void init(String url, String appSecret) {
        // Both values go to BaseApplication. None of the request methods below take a server
        // address or secret as arguments; they pass only a path such as /app/init to
        // SPUtils.getRequestUrl.
        BaseApplication.getInstance().setDomain(url);
        BaseApplication.getInstance().setAppSecret(appSecret);
    }

    /**
     * 打开登录页面
     *
     * @param loginCallBack 登录结果回调接口
     */
    @Override
    public void show(LoginCallBack loginCallBack) {
        // The field is overwritten on each call, so only the callback from the latest show call is
        // kept and handed on.
        this.loginCallBack = loginCallBack;
        // The context comes from BaseApplication rather than from the caller, so show does not
        // need an Activity to be passed in.
        final Context context = BaseApplication.getContext();
        Intent intent = new Intent(context, LoginActivity.class);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an Activity is started from an Application
        // context, because there is no current task to join. An Activity context needs no flag.
        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        // The callback is registered with BaseApplication after startActivity is called; the field
        // and BaseApplication end up holding the same object.
        BaseApplication.getInstance().setLoginCallBack(this.loginCallBack);
    }

    /**
     * 获取本地保存的用户信息
     *
     * @return {"token":"tokenValue","pin":"pinValue"};
     */
    @Override
    public Map<String, String> getToken() {
        // A new map is built on each call. With no stored user it comes back empty rather than
        // null, so callers must handle missing keys.
        Map<String, String> token = new HashMap<>();
        final Context context = BaseApplication.getContext();
        // Reads the saved user record through SPUtils; a null result means there is nothing to
        // copy.
        UserToken userToken = SPUtils.getUserData(context);
        if (userToken != null) {
            // The values are copied exactly as UserToken returns them, under the keys pin and
            // token.
            token.put("pin", userToken.getPin());
            token.put("token", userToken.getToken());
        }
        return token;
    }

    /**
     * 清除本地用户信息
     */
    @Override
    public void clearToken() {
        final Context context = BaseApplication.getContext();
        // Local only: no request is made here. Of the methods in this class, logout is the one
        // that sends the token to the server.
        SPUtils.clear(context);
    }


    /**
     * 获取公钥
     *
     * @param appId    应用id
     * @param ext      扩展字段（未使用）
     * @param callBack CommonCallBack 公共返回体
     */
    private void initPublicKey(String appId, Map<String, Object> ext, final CommonCallBack<String> callBack) {
        // Resolves the /app/init path through SPUtils. The key this call returns is used by every
        // method here that encrypts fields.
        String lURL = SPUtils.getRequestUrl("/app/init");
        try {
            // The request JSON carries appId alone, e.g. {"appId":"a1"}, which is then encoded as
            // UTF-8 bytes by Base64Util.
            Map params = new HashMap<>();
            params.put("appId", appId);
            //请求参数
            String requestJson = new Gson().toJson(params);
            //Base64 编码的请求报文，外层的body
            String body = Base64Util.encode(requestJson.getBytes("UTF-8"));
            // The key arrives as the result string given to callBack.onSuccess. This method does
            // not inspect it, which is why each caller checks it for emptiness.
            Https.syncGet(lURL, this, body, callBack);
        } catch (Exception e) {
            // Exceptions raised here, including the checked one from getBytes, become
            // SERVER_EXCEPTION on the same callback instead of propagating.
            callBack.onError(BaseResponse.fail(CodeEnum.SERVER_EXCEPTION.getCode(),
                    CodeEnum.SERVER_EXCEPTION.getMessage()));
            Log.e("initPublicKey", "initPublicKey Exception", e);
        }
    }


    /**
     * 发送登录短信
     *
     * @param params   参数
     * @param callBack CommonCallBack 公共返回体
     */
    @Override
    public void sendLoginSMS(final LoginRequest params, final CommonCallBack<Map<String, Object>> callBack) {
        // Validation runs before any network call: a null request, or an empty appId or mobile,
        // fails at once with INVALID_PARAMETER.
        if (params == null
                || StringUtils.isEmpty(params.getAppId())
                || StringUtils.isEmpty(params.getMobile())
        ) {
            callBack.onError(BaseResponse.fail(CodeEnum.INVALID_PARAMETER.getCode(),
                    CodeEnum.INVALID_PARAMETER.getMessage()));
            return;
        }

        try {
            // Two calls run in sequence: the SMS request is built only inside the success branch
            // of the key fetch, so it never runs without a key.
            initPublicKey(params.getAppId(), params.getExt(), new CommonCallBack<String>() {
                @Override
                public void onSuccess(BaseResponse<String> response) {
                    String publicKey = response.getResult();
                    // An empty key is reported as INVALID_PARAMETER rather than as a server error,
                    // and it stops the flow before anything is encrypted.
                    if (StringUtils.isEmpty(publicKey)) {
                        callBack.onError(BaseResponse.fail(CodeEnum.INVALID_PARAMETER.getCode(),
                                CodeEnum.INVALID_PARAMETER.getMessage()));
                        return;
                    }
                    onSuccessSendLoginSMS(publicKey, params, callBack);
                }

                @Override
                public void onError(BaseResponse<String> response) {
                    // Failures of the key fetch reach the caller with the original code and
                    // message; no result object is passed on.
                    callBack.onError(BaseResponse.fail(response.getCode(), response.getMessage()));
                }
            });
        } catch (Exception e) {
            // Covers exceptions that escape initPublicKey; the exceptions it catches itself have
            // already been sent to the callback.
            callBack.onError(BaseResponse.fail(CodeEnum.SERVER_EXCEPTION.getCode(),
                    CodeEnum.SERVER_EXCEPTION.getMessage()));
            Log.e("sendLoginSMS", "sendLoginSMS Exception", e);
        }

    }

    /**
     * Runs only after a non-empty key is known. Only the mobile is encrypted; authCode,
     * tenantCode, uuid and captcha are sent as the caller gave them.
     */
    private void onSuccessSendLoginSMS(String publicKey, final LoginRequest params,
                                       final CommonCallBack<Map<String, Object>> callBack) {
        try {

            String mobile = params.getMobile();
            // Encrypted with the key just fetched; the plain number is not placed in the request
            // body.
            String mobileEnc = RsaUtils.encrypt(mobile, publicKey);
            Map pramaMap = new HashMap<>();
            pramaMap.put("appId", params.getAppId());
            pramaMap.put("mobile", mobileEnc);
            pramaMap.put("authCode", params.getAuthCode());
            pramaMap.put("tenantCode", params.getTenantCode());
            // getSceneEnum() is dereferenced directly. If it returns null, a NullPointerException
            // is thrown here, and the catch below turns it into SERVER_EXCEPTION.
            pramaMap.put("scene", params.getSceneEnum().getScene());
            pramaMap.put("ext", params.getExt());
            pramaMap.put("uuid", params.getUuid());
            pramaMap.put("captcha", params.getCaptcha());
            // A single timestamp is used for both the signature and the body field, so the two
            // values match.
            Long timestamp = System.currentTimeMillis();

            //验签数据
            TreeMap<String, Object> signPramaMap = new TreeMap<>();
            // The signature covers the mobile as passed in, not mobileEnc, together with authCode
            // and tenantCode. The TreeMap keeps the keys in ascending order: authCode, mobile,
            // tenantCode.
            signPramaMap.put("mobile", params.getMobile());
            signPramaMap.put("authCode", params.getAuthCode());
            signPramaMap.put("tenantCode", params.getTenantCode());
            // appId and the timestamp are passed to SignUtils along with the sorted map. Changing
            // any signed value here changes the sign that is sent.
            String sign = SignUtils.createSign(params.getAppId(), timestamp, signPramaMap);
            pramaMap.put("timestamp", timestamp);
            pramaMap.put("sign", sign);
            // The fetched public key is sent back in the body next to the fields it encrypted.
            pramaMap.put("publicKey", publicKey);
            // 请求报文
            String requestBody = new Gson().toJson(pramaMap);
            //Base64 编码的请求报文，外层的body
            String body = Base64Util.encode(requestBody.getBytes("UTF-8"));
            // The path is resolved only after the body is complete. A failure in any step above
            // skips the request and goes to the catch.
            String lURL = SPUtils.getRequestUrl("/app/sendLoginSMS");
            Https.syncGet(lURL, this, body, new CommonCallBack<Map<String, Object>>() {
                @Override
                public void onSuccess(BaseResponse<Map<String, Object>> response) {
                    // A new success response is built with an empty message, and the server's
                    // result map is passed through unchanged.
                    callBack.onSuccess(BaseResponse.succ("", response.getResult()));
                }

                @Override
                public void onError(BaseResponse<Map<String, Object>> response) {
                    // Failures keep the server's code and message but drop any result payload.
                    callBack.onError(BaseResponse.fail(response.getCode(), response.getMessage()));
                }
            });
        } catch (Exception e) {
            // Covers errors from encryption, signing or encoding, none of which can be raised once
            // the request has gone out.
            callBack.onError(BaseResponse.fail(CodeEnum.SERVER_EXCEPTION.getCode(),
                    CodeEnum.SERVER_EXCEPTION.getMessage()));
            Log.e("sendLoginSMS", "sendLoginSMS Exception", e);
        }
    }

    /**
     * 账号密码登录
     *
     * @param params   参数
     * @param callBack CommonCallBack 公共返回体
     */
    @Override
    public void pwdLogin(final LoginRequest params, final CommonCallBack<UserToken> callBack) {
        // Password login needs account, pwd and appId; tenantCode, source and eid may be empty at
        // this point.
        if (params == null
                || StringUtils.isEmpty(params.getAccount())
                || StringUtils.isEmpty(params.getPwd())
                || StringUtils.isEmpty(params.getAppId())
        ) {
            callBack.onError(BaseResponse.fail(CodeEnum.INVALID_PARAMETER.getCode(),
                    CodeEnum.INVALID_PARAMETER.getMessage()));
            return;
        }

        try {
            // As in the SMS flow, the login request is assembled only after the key fetch
            // succeeds.
            initPublicKey(params.getAppId(), params.getExt(), new CommonCallBack<String>() {
                @Override
                public void onSuccess(BaseResponse<String> response) {
                    String publicKey = response.getResult();
                    // An empty key ends the flow with INVALID_PARAMETER, and no credentials are
                    // encrypted.
                    if (StringUtils.isEmpty(publicKey)) {
                        callBack.onError(BaseResponse.fail(CodeEnum.INVALID_PARAMETER.getCode(),
                                CodeEnum.INVALID_PARAMETER.getMessage()));
                        return;
                    }
                    onSuccessPwdLogin(publicKey, params, callBack);
                }

                @Override
                public void onError(BaseResponse<String> response) {
                    // Key-fetch errors are passed on with their code and message.
                    callBack.onError(BaseResponse.fail(response.getCode(), response.getMessage()));
                }
            });
        } catch (Exception e) {
            // Reached only by exceptions that initPublicKey does not handle itself.
            callBack.onError(BaseResponse.fail(CodeEnum.SERVER_EXCEPTION.getCode(),
                    CodeEnum.SERVER_EXCEPTION.getMessage()));
            Log.e("pwdLogin", "pwdLogin Exception", e);
        }

    }

    /**
     * Encrypts account and pwd with the fetched key, signs them, sends them to /app/pwdLogin, and
     * turns the reply into a UserToken or an error.
     */
    private void onSuccessPwdLogin(String publicKey, final LoginRequest params, final CommonCallBack<UserToken> callBack) {
        try {
            String account = params.getAccount();
            // Account and password are each encrypted on their own, with the same key.
            String accountEnc = RsaUtils.encrypt(account, publicKey);
            String pwd = params.getPwd();
            String pwdEnc = RsaUtils.encrypt(pwd, publicKey);
            Map pramaMap = new HashMap<>();
            pramaMap.put("appId", params.getAppId());
            pramaMap.put("account", accountEnc);
            pramaMap.put("pwd", pwdEnc);
            pramaMap.put("tenantCode", params.getTenantCode());
            pramaMap.put("ext", params.getExt());
            // source and eid are added as given; no other request built in this class carries eid.
            pramaMap.put("source", params.getSource());
            pramaMap.put("eid", params.getEid());
            Long timestamp = System.currentTimeMillis();

            //验签数据
            TreeMap<String, Object> signPramaMap = new TreeMap<>();
            // Here the signature covers the encrypted account and pwd, so the sign depends on the
            // ciphertext produced for this call. The sorted key order is account, pwd, tenantCode.
            signPramaMap.put("account", accountEnc);
            signPramaMap.put("pwd", pwdEnc);
            signPramaMap.put("tenantCode", params.getTenantCode());
            String sign = SignUtils.createSign(params.getAppId(), timestamp, signPramaMap);
            pramaMap.put("timestamp", timestamp);
            pramaMap.put("sign", sign);
            // The public key is included so the body identifies which key encrypted account and
            // pwd.
            pramaMap.put("publicKey", publicKey);

            String requestBody = new Gson().toJson(pramaMap);
            //Base64 编码的请求报文，外层的body
            String body = Base64Util.encode(requestBody.getBytes("UTF-8"));
            String lURL = SPUtils.getRequestUrl("/app/pwdLogin");
            // The success branch turns the result map into a UserToken, and the failure branch has
            // a special case for sms_verify.
            Https.syncGet(lURL, this, body, new CommonCallBack<Map<String, Object>>() {
                @Override
                public void onSuccess(BaseResponse<Map<String, Object>> response) {
                    Map<String, Object> resultMap = response.getResult();
                    String token = "";
                    String pin = "";
                    // Both keys must be present. If either is missing, both values stay empty
                    // strings; e.g. the result {"token":"t"} leaves token as "" and fails the
                    // check below.
                    if (resultMap != null && resultMap.get("token") != null
                            && resultMap.get("pin") != null) {
                        token = resultMap.get("token").toString();
                        pin = resultMap.get("pin").toString();
                    }
                    // A success reply that lacks a token or pin is turned into SERVER_EXCEPTION,
                    // so onSuccess here is called only when both are set.
                    if (StringUtils.isEmpty(token) || StringUtils.isEmpty(pin)) {
                        callBack.onError(BaseResponse.fail(CodeEnum.SERVER_EXCEPTION.getCode(),
                                CodeEnum.SERVER_EXCEPTION.getMessage()));
                        return;
                    }
                    UserToken userToken = new UserToken();
                    userToken.setToken(token);
                    userToken.setPin(pin);
                    // The message is empty, and only token and pin are copied; any other keys in
                    // the result are discarded.
                    callBack.onSuccess(BaseResponse.succ("", userToken));
                }

                @Override
                public void onError(BaseResponse<Map<String, Object>> response) {
                    int code = response.getCode();
                    Map<String, Object> resultMap = response.getResult();
                    // On sms_verify the result map is unpacked into regKey, validateType, mobile
                    // and email; regKey and validateType are also the names of fields that
                    // loginSubmitFor2FA sends.
                    if (CodeEnum.sms_verify.getCode() == code) {
                        String regKey = (String) resultMap.get("regKey");
                        // validateType is cast to double, truncated to int and turned into text,
                        // e.g. 2.0 becomes 2 and then "2".
                        double validateTypeDouble = (double) resultMap.get("validateType");
                        int vInt = (int) validateTypeDouble;
                        String validateType = "" + vInt;
                        String mobile = (String) resultMap.get("mobile");
                        String email = (String) resultMap.get("email");
                        // The error keeps the sms_verify code and message, and it also carries a
                        // UserToken built from the four extracted values as its result.
                        callBack.onError(BaseResponse
                                .fail(CodeEnum.sms_verify.getCode(), CodeEnum.sms_verify.getMessage()
                                        , new UserToken(regKey, validateType, mobile, email)));
                        return;
                    }

                    // Any other error code passes through with its code and message only; the
                    // result map is not forwarded.
                    callBack.onError(BaseResponse.fail(response.getCode(), response.getMessage()));
                }
            });
        } catch (Exception e) {
            // Covers failures in encryption, signing or encoding before the login request is sent.
            callBack.onError(BaseResponse.fail(CodeEnum.SERVER_EXCEPTION.getCode(),
                    CodeEnum.SERVER_EXCEPTION.getMessage()));
            Log.e("pwdLogin", "pwdLogin Exception", e);
        }
    }

    /**
     * 短信登录
     *
     * @param params   参数
     * @param callBack CommonCallBack 公共返回体
     */
    @Override
    public void smsLogin(final LoginRequest params, final CommonCallBack<UserToken> callBack) {
        // SMS login needs mobile, authCode and appId; a null params object fails the same way as
        // an empty field.
        if (params == null
                || StringUtils.isEmpty(params.getMobile())
                || StringUtils.isEmpty(params.getAuthCode())
                || StringUtils.isEmpty(params.getAppId())
        ) {
            callBack.onError(BaseResponse.fail(CodeEnum.INVALID_PARAMETER.getCode(),
                    CodeEnum.INVALID_PARAMETER.getMessage()));
            return;
        }

        try {
            // The key fetch comes first here too, and the SMS login is built only inside its
            // success branch.
            initPublicKey(params.getAppId(), params.getExt(), new CommonCallBack<String>() {
                @Override
                public void onSuccess(BaseResponse<String> response) {
                    String publicKey = response.getResult();
                    // An empty key gives INVALID_PARAMETER, the same code used for missing caller
                    // fields.
                    if (StringUtils.isEmpty(publicKey)) {
                        callBack.onError(BaseResponse.fail(CodeEnum.INVALID_PARAMETER.getCode(),
                                CodeEnum.INVALID_PARAMETER.getMessage()));
                        return;
                    }
                    onSuccessSmsLogin(publicKey, params, callBack);
                }

                @Override
                public void onError(BaseResponse<String> response) {
                    // Key-fetch errors are forwarded without a result payload.
                    callBack.onError(BaseResponse.fail(response.getCode(), response.getMessage()));
                }
            });
        } catch (Exception e) {
            // Covers exceptions thrown out of initPublicKey before any callback runs.
            callBack.onError(BaseResponse.fail(CodeEnum.SERVER_EXCEPTION.getCode(),
                    CodeEnum.SERVER_EXCEPTION.getMessage()));
            Log.e("smsLogin", "smsLogin Exception", e);
        }

    }

    /**
     * Unlike sendLoginSMS, this request leaves out scene, uuid and captcha, and its signature
     * covers the encrypted mobile.
     */
    private void onSuccessSmsLogin(String publicKey, final LoginRequest params, final CommonCallBack<UserToken> callBack) {
        try {
            String mobile = params.getMobile();
            // The mobile is encrypted with the fetched key; authCode is sent as the caller gave
            // it.
            String mobileEnc = RsaUtils.encrypt(mobile, publicKey);
            Map pramaMap = new HashMap<>();
            pramaMap.put("appId", params.getAppId());
            pramaMap.put("mobile", mobileEnc);
            pramaMap.put("authCode", params.getAuthCode());
            pramaMap.put("tenantCode", params.getTenantCode());
            pramaMap.put("ext", params.getExt());
            Long timestamp = System.currentTimeMillis();

            //验签数据
            TreeMap<String, Object> signPramaMap = new TreeMap<>();
            // The signed fields are mobileEnc, authCode and tenantCode, held by the TreeMap in the
            // order authCode, mobile, tenantCode.
            signPramaMap.put("mobile", mobileEnc);
            signPramaMap.put("authCode", params.getAuthCode());
            signPramaMap.put("tenantCode", params.getTenantCode());
            String sign = SignUtils.createSign(params.getAppId(), timestamp, signPramaMap);
            pramaMap.put("timestamp", timestamp);
            pramaMap.put("sign", sign);
            // The key that encrypted the mobile is sent back in the body.
            pramaMap.put("publicKey", publicKey);

            String requestBody = new Gson().toJson(pramaMap);
            //Base64 编码的请求报文，外层的body
            String body = Base64Util.encode(requestBody.getBytes("UTF-8"));
            String lURL = SPUtils.getRequestUrl("/app/smsLogin");
            Https.syncGet(lURL, this, body, new CommonCallBack<Map<String, Object>>() {
                @Override
                public void onSuccess(BaseResponse<Map<String, Object>> response) {
                    // The reply is read the same way as in password login: token and pin must both
                    // be present and non-empty.
                    Map<String, Object> resultMap = response.getResult();
                    String token = "";
                    String pin = "";
                    if (resultMap != null && resultMap.get("token") != null
                            && resultMap.get("pin") != null) {
                        token = resultMap.get("token").toString();
                        pin = resultMap.get("pin").toString();
                    }
                    // If either value is missing the result is SERVER_EXCEPTION, even though the
                    // server reported success.
                    if (StringUtils.isEmpty(token) || StringUtils.isEmpty(pin)) {
                        callBack.onError(BaseResponse.fail(CodeEnum.SERVER_EXCEPTION.getCode(),
                                CodeEnum.SERVER_EXCEPTION.getMessage()));
                        return;
                    }
                    UserToken userToken = new UserToken();
                    userToken.setToken(token);
                    userToken.setPin(pin);
                    // The caller receives a fresh UserToken with only token and pin set.
                    callBack.onSuccess(BaseResponse.succ("", userToken));
                }

                @Override
                public void onError(BaseResponse<Map<String, Object>> response) {
                    // Server errors pass through with their code and message; unlike password
                    // login, there is no special handling for sms_verify.
                    callBack.onError(BaseResponse.fail(response.getCode(), response.getMessage()));
                }
            });
        } catch (Exception e) {
            // Covers encryption, signing and encoding failures in this method.
            callBack.onError(BaseResponse.fail(CodeEnum.SERVER_EXCEPTION.getCode(),
                    CodeEnum.SERVER_EXCEPTION.getMessage()));
            Log.e("smsLogin", "smsLogin Exception", e);
        }
    }


    /**
     * 注销token
     *
     * @param params   参数
     * @param callBack CommonCallBack 公共返回体
     */
    @Override
    public void logout(final SessionRequest params, final CommonCallBack<Map<String, Object>> callBack) {
        // Session calls need only a token and an appId; tenantCode and ext may be empty.
        if (params == null
                || StringUtils.isEmpty(params.getToken())
                || StringUtils.isEmpty(params.getAppId())
        ) {
            callBack.onError(BaseResponse.fail(CodeEnum.INVALID_PARAMETER.getCode(),
                    CodeEnum.INVALID_PARAMETER.getMessage()));
            return;
        }

        try {
            // There is no key step here: buildSessionParams signs the plain token, and the token
            // is sent without encryption, only encoded.
            String body = buildSessionParams(params);
            String lURL = SPUtils.getRequestUrl("/app/logout");
            Https.syncGet(lURL, this, body, new CommonCallBack<Map<String, Object>>() {
                @Override
                public void onSuccess(BaseResponse<Map<String, Object>> response) {
                    // The server response is passed through as-is, unlike the login paths, which
                    // rebuild it with an empty message.
                    callBack.onSuccess(response);
                }

                @Override
                public void onError(BaseResponse<Map<String, Object>> response) {
                    // Errors are rewrapped with the server's code and message.
                    callBack.onError(BaseResponse.fail(response.getCode(), response.getMessage()));
                }
            });

        } catch (Exception e) {
            // Covers exceptions from buildSessionParams or from starting the request.
            callBack.onError(BaseResponse.fail(CodeEnum.SERVER_EXCEPTION.getCode(),
                    CodeEnum.SERVER_EXCEPTION.getMessage()));
            Log.e("logout", "logout Exception", e);
        }

    }

    /**
     * Shared by logout, swapToken and refreshToken. It throws instead of reporting, so each
     * caller's catch block turns its failures into SERVER_EXCEPTION.
     */
    private String buildSessionParams(final SessionRequest params) throws Exception {
        Map pramaMap = new HashMap<>();
        pramaMap.put("appId", params.getAppId());
        pramaMap.put("token", params.getToken());
        pramaMap.put("tenantCode", params.getTenantCode());
        pramaMap.put("ext", params.getExt());
        // A primitive long here, boxed when it is put in the map; the same value is both signed
        // and sent.
        long timestamp = System.currentTimeMillis();
        //验签数据
        TreeMap<String, Object> signPramaMap = new TreeMap<>();
        // Only token and tenantCode are signed, in that ascending key order. appId reaches
        // SignUtils as its own argument.
        signPramaMap.put("token", params.getToken());
        signPramaMap.put("tenantCode", params.getTenantCode());
        String sign = SignUtils.createSign(params.getAppId(), timestamp, signPramaMap);
        pramaMap.put("timestamp", timestamp);
        // Unlike the key-based requests, no publicKey field is added to this body.
        pramaMap.put("sign", sign);

        // The JSON is encoded as UTF-8 bytes by Base64Util, the same outer wrapping used for every
        // request in this class.
        String requestBody = new Gson().toJson(pramaMap);
        //Base64 编码的请求报文，外层的body
        return Base64Util.encode(requestBody.getBytes("UTF-8"));
    }

    /**
     * 交换token，返回的pin为空
     *
     * @param params   参数
     * @param callBack CommonCallBack 公共返回体
     */
    @Override
    public void swapToken(final SessionRequest params, final CommonCallBack<UserToken> callBack) {
        // Same checks as logout: a token and an appId are both required.
        if (params == null
                || StringUtils.isEmpty(params.getToken())
                || StringUtils.isEmpty(params.getAppId())
        ) {
            callBack.onError(BaseResponse.fail(CodeEnum.INVALID_PARAMETER.getCode(),
                    CodeEnum.INVALID_PARAMETER.getMessage()));
            return;
        }

        try {
            // The body is identical to the one logout sends; only the path differs.
            String body = buildSessionParams(params);
            String lURL = SPUtils.getRequestUrl("/app/swapSessionInfo");
            Https.syncGet(lURL, this, body, new CommonCallBack<Map<String, Object>>() {
                @Override
                public void onSuccess(BaseResponse<Map<String, Object>> response) {
                    Map<String, Object> resultMap = response.getResult();
                    String token = "";
                    // Only the token is required in the reply; a pin in the result is ignored.
                    if (resultMap != null && resultMap.get("token") != null) {
                        token = resultMap.get("token").toString();
                    }
                    // A missing or empty token is reported as SERVER_EXCEPTION, even on a success
                    // reply.
                    if (StringUtils.isEmpty(token)) {
                        callBack.onError(BaseResponse.fail(CodeEnum.SERVER_EXCEPTION.getCode(),
                                CodeEnum.SERVER_EXCEPTION.getMessage()));
                        return;
                    }
                    UserToken userToken = new UserToken();
                    userToken.setToken(token);
                    // The pin is set to an empty string, not null, so callers get a non-null but
                    // blank value.
                    userToken.setPin("");
                    callBack.onSuccess(BaseResponse.succ("", userToken));
                }

                @Override
                public void onError(BaseResponse<Map<String, Object>> response) {
                    // Server errors are forwarded with their code and message.
                    callBack.onError(BaseResponse.fail(response.getCode(), response.getMessage()));
                }
            });
        } catch (Exception e) {
            // Covers failures while the session body is being built or the request is being
            // started.
            callBack.onError(BaseResponse.fail(CodeEnum.SERVER_EXCEPTION.getCode(),
                    CodeEnum.SERVER_EXCEPTION.getMessage()));
            Log.e("swapToken", "swapToken Exception", e);
        }

    }

    /**
     * 刷新token
     *
     * @param params   参数
     * @param callBack CommonCallBack 公共返回体
     */
    @Override
    public void refreshToken(final SessionRequest params, final CommonCallBack<UserToken> callBack) {
        // Same validation as the other session calls.
        if (params == null
                || StringUtils.isEmpty(params.getToken())
                || StringUtils.isEmpty(params.getAppId())
        ) {
            callBack.onError(BaseResponse.fail(CodeEnum.INVALID_PARAMETER.getCode(),
                    CodeEnum.INVALID_PARAMETER.getMessage()));
            return;
        }

        try {
            // The signed body is built the same way as for logout and swapToken.
            String body = buildSessionParams(params);
            String lURL = SPUtils.getRequestUrl("/app/refreshSessionInfo");
            Https.syncGet(lURL, this, body, new CommonCallBack<Map<String, Object>>() {
                @Override
                public void onSuccess(BaseResponse<Map<String, Object>> response) {
                    // Unlike swapToken, refreshToken requires both token and pin in the reply
                    // before it reports success.
                    UserToken userToken = new UserToken();
                    Map<String, Object> resultMap = response.getResult();
                    String token = "";
                    String pin = "";
                    if (resultMap != null && resultMap.get("token") != null
                            && resultMap.get("pin") != null) {
                        token = resultMap.get("token").toString();
                        pin = resultMap.get("pin").toString();
                    }
                    // If either value is missing, SERVER_EXCEPTION is reported and the UserToken
                    // created above is discarded.
                    if (StringUtils.isEmpty(token) || StringUtils.isEmpty(pin)) {
                        callBack.onError(BaseResponse.fail(CodeEnum.SERVER_EXCEPTION.getCode(),
                                CodeEnum.SERVER_EXCEPTION.getMessage()));
                        return;
                    }
                    userToken.setToken(token);
                    userToken.setPin(pin);
                    callBack.onSuccess(BaseResponse.succ("", userToken));
                }

                @Override
                public void onError(BaseResponse<Map<String, Object>> response) {
                    // Errors carry the server's code and message, with no result.
                    callBack.onError(BaseResponse.fail(response.getCode(), response.getMessage()));
                }
            });

        } catch (Exception e) {
            // Covers exceptions from buildSessionParams or from starting the request.
            callBack.onError(BaseResponse.fail(CodeEnum.SERVER_EXCEPTION.getCode(),
                    CodeEnum.SERVER_EXCEPTION.getMessage()));
            Log.e("refreshToken", "refreshToken Exception", e);
        }
    }

    /**
     * 发送二次验证短信。
     * 参数 @see LoginRequest
     * source     账号请求端编号(必须字段)
     * appId      机构id
     * account
     * pwd
     * language
     * authCode
     * tenantCode
     *
     * @param params   参数
     * @param callBack CommonCallBack 公共返回体
     */
    @Override
    public void sendMsgFor2FA(final LoginRequest params, final CommonCallBack<Map<String, Object>> callBack) {
        // Logs only the appId, or null when params is null, and does so before validation, so even
        // rejected calls leave a log line.
        Log.i("sendMsgFor2FA", "appId=" + (params == null ? null : params.getAppId()));
        // On top of account, pwd and appId, the 2FA SMS call also requires a non-empty source.
        if (params == null
                ||
                StringUtils.isEmpty(params.getAccount())
                || StringUtils.isEmpty(params.getPwd())
                || StringUtils.isEmpty(params.getAppId())
                || StringUtils.isEmpty(params.getSource())
        ) {
            callBack.onError(BaseResponse.fail(CodeEnum.INVALID_PARAMETER.getCode(),
                    CodeEnum.INVALID_PARAMETER.getMessage()));
            return;
        }
        try {
            // The SMS request for the second factor is built only after the key fetch succeeds.
            initPublicKey(params.getAppId(), params.getExt(), new CommonCallBack<String>() {
                @Override
                public void onSuccess(BaseResponse<String> response) {
                    String publicKey = response.getResult();
                    // An empty key stops the flow with INVALID_PARAMETER before any credentials
                    // are encrypted.
                    if (StringUtils.isEmpty(publicKey)) {
                        callBack.onError(BaseResponse.fail(CodeEnum.INVALID_PARAMETER.getCode(),
                                CodeEnum.INVALID_PARAMETER.getMessage()));
                        return;
                    }
                    onSuccessSendMsgFor2FA(publicKey, params, callBack);
                }

                @Override
                public void onError(BaseResponse<String> response) {
                    // Key-fetch errors are passed on with their code and message.
                    callBack.onError(BaseResponse.fail(response.getCode(), response.getMessage()));
                }
            });
        } catch (Exception e) {
            // Covers exceptions that escape initPublicKey.
            callBack.onError(BaseResponse.fail(CodeEnum.SERVER_EXCEPTION.getCode(),
                    CodeEnum.SERVER_EXCEPTION.getMessage()));
            Log.e("sendMsgFor2FA", "sendMsgFor2FA Exception", e);
        }
    }

    /**
     * Encrypts account and pwd as pwdLogin does, and adds language, authCode, uuid and captcha to
     * the body.
     */
    private void onSuccessSendMsgFor2FA(String publicKey, final LoginRequest params, final CommonCallBack<Map<String, Object>> callBack) {
        try {
            String account = params.getAccount();
            String accountEnc = RsaUtils.encrypt(account, publicKey);
            String pwd = params.getPwd();
            String pwdEnc = RsaUtils.encrypt(pwd, publicKey);

            Map pramaMap = new HashMap();
            pramaMap.put("source", params.getSource());
            pramaMap.put("appId", params.getAppId());
            pramaMap.put("language", params.getLanguage());
            pramaMap.put("account", accountEnc);
            pramaMap.put("pwd", pwdEnc);
            pramaMap.put("tenantCode", params.getTenantCode());
            pramaMap.put("authCode", params.getAuthCode());
            pramaMap.put("ext", params.getExt());
            pramaMap.put("uuid", params.getUuid());
            pramaMap.put("captcha", params.getCaptcha());
            Long timestamp = System.currentTimeMillis();

            //验签数据
            TreeMap<String, Object> signPramaMap = new TreeMap<>();
            // The signature covers the plain account and pwd plus tenantCode and authCode, in the
            // sorted order account, authCode, pwd, tenantCode.
            signPramaMap.put("account", params.getAccount());
            signPramaMap.put("pwd", params.getPwd());
            signPramaMap.put("tenantCode", params.getTenantCode());
            signPramaMap.put("authCode", params.getAuthCode());
            String sign = SignUtils.createSign(params.getAppId(), timestamp, signPramaMap);
            pramaMap.put("timestamp", timestamp);
            pramaMap.put("sign", sign);
            // The key used for both encrypted fields is sent along in the body.
            pramaMap.put("publicKey", publicKey);

            String requestBody = new Gson().toJson(pramaMap);
            //Base64 编码的请求报文，外层的body
            String body = Base64Util.encode(requestBody.getBytes("UTF-8"));
            String lURL = SPUtils.getRequestUrl("/app/sendMsgFor2FA");
            Https.syncGet(lURL, this, body, new CommonCallBack<Map<String, Object>>() {
                @Override
                public void onSuccess(BaseResponse<Map<String, Object>> response) {
                    // The server's result map is returned unchanged, with an empty success
                    // message.
                    callBack.onSuccess(BaseResponse.succ("", response.getResult()));
                }

                @Override
                public void onError(BaseResponse<Map<String, Object>> response) {
                    // Failures keep their code and message; any result payload is dropped.
                    callBack.onError(BaseResponse.fail(response.getCode(), response.getMessage()));
                }
            });
        } catch (Exception e) {
            // Covers encryption, signing and encoding failures before the request is sent.
            callBack.onError(BaseResponse.fail(CodeEnum.SERVER_EXCEPTION.getCode(),
                    CodeEnum.SERVER_EXCEPTION.getMessage()));
            Log.e("sendMsgFor2FA", "sendMsgFor2FA Exception", e);
        }
    }

    /**
     * loginSubmitFor2FA 提交登录信息。
     * 参数 @see LoginRequest
     * source     账号请求端编号(必须字段)
     * appId      机构id
     * account
     * pwd
     * language
     * authCode
     * tenantCode
     * regKey
     * validateType
     *
     * @param params   参数
     * @param callBack CommonCallBack 公共返回体
     */
    @Override
    public void loginSubmitFor2FA(final LoginRequest params, final CommonCallBack<UserToken> callBack) {
        // Same required fields as sendMsgFor2FA: account, pwd, appId and source.
        if (params == null
                || StringUtils.isEmpty(params.getAccount())
                || StringUtils.isEmpty(params.getPwd())
                || StringUtils.isEmpty(params.getAppId())
                || StringUtils.isEmpty(params.getSource())
        ) {
            callBack.onError(BaseResponse.fail(CodeEnum.INVALID_PARAMETER.getCode(),
                    CodeEnum.INVALID_PARAMETER.getMessage()));
            return;
        }
        try {
            // The key fetch comes first again, and the submit request is built only after it
            // succeeds.
            initPublicKey(params.getAppId(), params.getExt(), new CommonCallBack<String>() {
                @Override
                public void onSuccess(BaseResponse<String> response) {
                    String publicKey = response.getResult();
                    // An empty key is reported as INVALID_PARAMETER.
                    if (StringUtils.isEmpty(publicKey)) {
                        callBack.onError(BaseResponse.fail(CodeEnum.INVALID_PARAMETER.getCode(),
                                CodeEnum.INVALID_PARAMETER.getMessage()));
                        return;
                    }
                    onSuccessLoginSubmitFor2FA(publicKey, params, callBack);
                }

                @Override
                public void onError(BaseResponse<String> response) {
                    // Key-fetch failures reach the caller with their code and message.
                    callBack.onError(BaseResponse.fail(response.getCode(), response.getMessage()));
                }
            });
        } catch (Exception e) {
            // Covers exceptions that escape initPublicKey.
            callBack.onError(BaseResponse.fail(CodeEnum.SERVER_EXCEPTION.getCode(),
                    CodeEnum.SERVER_EXCEPTION.getMessage()));
            Log.e("loginSubmitFor2FA", "loginSubmitFor2FA Exception", e);
        }
    }

    /**
     * Builds the same body as onSuccessSendMsgFor2FA without uuid and captcha, and adds the
     * caller-supplied regKey and validateType.
     */
    private void onSuccessLoginSubmitFor2FA(String publicKey, final LoginRequest params, final CommonCallBack<UserToken> callBack) {
        try {
            String account = params.getAccount();
            String accountEnc = RsaUtils.encrypt(account, publicKey);
            String pwd = params.getPwd();
            String pwdEnc = RsaUtils.encrypt(pwd, publicKey);

            Map pramaMap = new HashMap();
            pramaMap.put("source", params.getSource());
            pramaMap.put("appId", params.getAppId());
            pramaMap.put("language", params.getLanguage());
            pramaMap.put("account", accountEnc);
            pramaMap.put("pwd", pwdEnc);
            pramaMap.put("tenantCode", params.getTenantCode());
            pramaMap.put("authCode", params.getAuthCode());
            pramaMap.put("ext", params.getExt());
            pramaMap.put("regKey", params.getRegKey());
            // validateType is sent in whatever form the caller stored it, e.g. the text "2" that
            // pwdLogin derives from 2.0.
            pramaMap.put("validateType", params.getValidateType());
            Long timestamp = System.currentTimeMillis();

            //验签数据
            TreeMap<String, Object> signPramaMap = new TreeMap<>();
            // The signed fields are exactly the ones onSuccessSendMsgFor2FA signs, so regKey and
            // validateType are sent in the body but are not part of the sign.
            signPramaMap.put("account", params.getAccount());
            signPramaMap.put("pwd", params.getPwd());
            signPramaMap.put("tenantCode", params.getTenantCode());
            signPramaMap.put("authCode", params.getAuthCode());
            String sign = SignUtils.createSign(params.getAppId(), timestamp, signPramaMap);
            pramaMap.put("timestamp", timestamp);
            pramaMap.put("sign", sign);
            pramaMap.put("publicKey", publicKey);

            String requestBody = new Gson().toJson(pramaMap);
            //Base64 编码的请求报文，外层的body
            String body = Base64Util.encode(requestBody.getBytes("UTF-8"));
            String lURL = SPUtils.getRequestUrl("/app/loginSubmitFor2FA");
            Https.syncGet(lURL, this, body, new CommonCallBack<Map<String, Object>>() {
                @Override
                public void onSuccess(BaseResponse<Map<String, Object>> response) {
                    // token and pin must both be present and non-empty, otherwise the reply
                    // becomes SERVER_EXCEPTION.
                    Map<String, Object> resultMap = response.getResult();
                    String token = "";
                    String pin = "";
                    if (resultMap != null && resultMap.get("token") != null
                            && resultMap.get("pin") != null) {
                        token = resultMap.get("token").toString();
                        pin = resultMap.get("pin").toString();
                    }
                    if (StringUtils.isEmpty(token) || StringUtils.isEmpty(pin)) {
                        callBack.onError(BaseResponse.fail(CodeEnum.SERVER_EXCEPTION.getCode(),
                                CodeEnum.SERVER_EXCEPTION.getMessage()));
                        return;
                    }
                    UserToken userToken = new UserToken();
                    userToken.setToken(token);
                    userToken.setPin(pin);
                    // Only token and pin are copied to the caller's UserToken.
                    callBack.onSuccess(BaseResponse.succ("", userToken));
                }

                @Override
                public void onError(BaseResponse<Map<String, Object>> response) {
                    // Server errors are forwarded with their code and message only.
                    callBack.onError(BaseResponse.fail(response.getCode(), response.getMessage()));
                }
            });
        } catch (Exception e) {
            // Covers failures in encryption, signing or encoding.
            callBack.onError(BaseResponse.fail(CodeEnum.SERVER_EXCEPTION.getCode(),
                    CodeEnum.SERVER_EXCEPTION.getMessage()));
            Log.e("loginSubmitFor2FA", "loginSubmitFor2FA Exception", e);

        }
    }

    /**
     * cancelAccount  注销账号。
     * 参数 @see LoginRequest
     * source      账号请求端编号(必须字段)
     * appId       机构id
     * account     账号
     * tenantCode  业务方定义的字段
     * traceId     唯一标识ID
     * ext         透传字段
     *
     * @param params   参数
     * @param callBack CommonCallBack 公共返回体
     */
    @Override
    public void cancelAccount(final LoginRequest params, final CommonCallBack<Map<String, Object>> callBack) {
        // Cancellation also requires a non-empty tenantCode, which the login methods do not check;
        // pwd is not needed.
        if (params == null
                || StringUtils.isEmpty(params.getAccount())
                || StringUtils.isEmpty(params.getAppId())
                || StringUtils.isEmpty(params.getSource())
                || StringUtils.isEmpty(params.getTenantCode())
        ) {
            callBack.onError(BaseResponse.fail(CodeEnum.INVALID_PARAMETER.getCode(),
                    CodeEnum.INVALID_PARAMETER.getMessage()));
            return;
        }
        try {
            // The key fetch runs first, because the account is encrypted before it is sent.
            initPublicKey(params.getAppId(), params.getExt(), new CommonCallBack<String>() {
                @Override
                public void onSuccess(BaseResponse<String> response) {
                    String publicKey = response.getResult();
                    // An empty key gives INVALID_PARAMETER and nothing is sent.
                    if (StringUtils.isEmpty(publicKey)) {
                        callBack.onError(BaseResponse.fail(CodeEnum.INVALID_PARAMETER.getCode(),
                                CodeEnum.INVALID_PARAMETER.getMessage()));
                        return;
                    }
                    onSuccessCancelAccount(publicKey, params, callBack);
                }

                @Override
                public void onError(BaseResponse<String> response) {
                    // Key-fetch errors pass through with their code and message.
                    callBack.onError(BaseResponse.fail(response.getCode(), response.getMessage()));
                }
            });
        } catch (Exception e) {
            callBack.onError(BaseResponse.fail(CodeEnum.SERVER_EXCEPTION.getCode(),
                    CodeEnum.SERVER_EXCEPTION.getMessage()));
            Log.e("cancelAccount", "cancelAccount Exception", e);
        }
    }

    /**
     * Only the account is encrypted. traceId goes into both the body and the signature.
     */
    private void onSuccessCancelAccount(String publicKey, final LoginRequest params, final CommonCallBack<Map<String, Object>> callBack) {
        try {
            String account = params.getAccount();
            String accountEnc = RsaUtils.encrypt(account, publicKey);
            Map pramaMap = new HashMap<>();
            pramaMap.put("source", params.getSource());
            pramaMap.put("appId", params.getAppId());
            pramaMap.put("traceId", params.getTraceId());
            pramaMap.put("language", params.getLanguage());
            pramaMap.put("account", accountEnc);
            pramaMap.put("tenantCode", params.getTenantCode());
            pramaMap.put("ext", params.getExt());
            Long timestamp = System.currentTimeMillis();
            //验签数据
            TreeMap<String, Object> signPramaMap = new TreeMap<>();
            // The signed fields are the plain account, tenantCode and traceId, kept in that
            // ascending key order.
            signPramaMap.put("account", params.getAccount());
            signPramaMap.put("tenantCode", params.getTenantCode());
            signPramaMap.put("traceId", params.getTraceId());
            String sign = SignUtils.createSign(params.getAppId(), timestamp, signPramaMap);
            pramaMap.put("timestamp", timestamp);
            pramaMap.put("sign", sign);
            // The key that encrypted the account is included in the body.
            pramaMap.put("publicKey", publicKey);
            // 请求报文
            String requestBody = new Gson().toJson(pramaMap);
            //Base64 编码的请求报文，外层的body
            String body = Base64Util.encode(requestBody.getBytes("UTF-8"));
            String lURL = SPUtils.getRequestUrl("/app/cancelAccount");
            Https.syncGet(lURL, this, body, new CommonCallBack<Map<String, Object>>() {
                @Override
                public void onSuccess(BaseResponse<Map<String, Object>> response) {
                    // The result map from the server is passed through with an empty success
                    // message.
                    callBack.onSuccess(BaseResponse.succ("", response.getResult()));
                }

                @Override
                public void onError(BaseResponse<Map<String, Object>> response) {
                    // Errors are forwarded without their result.
                    callBack.onError(BaseResponse.fail(response.getCode(), response.getMessage()));
                }
            });
        } catch (Exception e) {
            // Covers failures while the request is being built.
            callBack.onError(BaseResponse.fail(CodeEnum.SERVER_EXCEPTION.getCode(),
                    CodeEnum.SERVER_EXCEPTION.getMessage()));
            Log.e("cancelAccount", "cancelAccount Exception", e);
        }
    }

    /**
     * quickLoginSubmit  快捷登录请求。
     * 参数 @see LoginRequest
     * source      账号请求端编号
     * appId       机构id
     * account     账号
     * authCode
     * tenantCode  业务方定义的字段
     * ext         透传字段
     *
     * @param params   参数
     * @param callBack CommonCallBack 公共返回体
     */
    @Override
    public void quickLoginSubmit(final LoginRequest params, final CommonCallBack<UserToken> callBack) {
        // Quick login checks account, authCode, tenantCode and appId; source is sent but is not
        // required.
        if (params == null
                || StringUtils.isEmpty(params.getAccount())
                || StringUtils.isEmpty(params.getAuthCode())
                || StringUtils.isEmpty(params.getTenantCode())
                || StringUtils.isEmpty(params.getAppId())
        ) {
            callBack.onError(BaseResponse.fail(CodeEnum.INVALID_PARAMETER.getCode(),
                    CodeEnum.INVALID_PARAMETER.getMessage()));
            return;
        }
        try {
            // The login request is built only in the success branch of the key fetch.
            initPublicKey(params.getAppId(), params.getExt(), new CommonCallBack<String>() {
                @Override
                public void onSuccess(BaseResponse<String> response) {
                    String publicKey = response.getResult();
                    // An empty key is reported as INVALID_PARAMETER.
                    if (StringUtils.isEmpty(publicKey)) {
                        callBack.onError(BaseResponse.fail(CodeEnum.INVALID_PARAMETER.getCode(),
                                CodeEnum.INVALID_PARAMETER.getMessage()));
                        return;
                    }
                    onSuccessQuickLoginSubmit(publicKey, params, callBack);
                }

                @Override
                public void onError(BaseResponse<String> response) {
                    // Key-fetch failures keep their code and message.
                    callBack.onError(BaseResponse.fail(response.getCode(), response.getMessage()));
                }
            });
        } catch (Exception e) {
            callBack.onError(BaseResponse.fail(CodeEnum.SERVER_EXCEPTION.getCode(),
                    CodeEnum.SERVER_EXCEPTION.getMessage()));
            Log.e("loginSubmitFor2FA", "loginSubmitFor2FA Exception", e);
        }
    }


    /**
     * Encrypts only the account. authCode travels as given, and no password is involved.
     */
    private void onSuccessQuickLoginSubmit(String publicKey, final LoginRequest params, final CommonCallBack<UserToken> callBack) {
        try {
            String account = params.getAccount();
            String accountEnc = RsaUtils.encrypt(account, publicKey);
            Map pramaMap = new HashMap();
            pramaMap.put("source", params.getSource());
            pramaMap.put("appId", params.getAppId());
            pramaMap.put("language", params.getLanguage());
            pramaMap.put("account", accountEnc);
            pramaMap.put("tenantCode", params.getTenantCode());
            pramaMap.put("authCode", params.getAuthCode());
            pramaMap.put("ext", params.getExt());

            Long timestamp = System.currentTimeMillis();
            //验签数据
            TreeMap<String, Object> signPramaMap = new TreeMap<>();
            // The signed fields are the plain account, tenantCode and authCode, sorted as account,
            // authCode, tenantCode.
            signPramaMap.put("account", params.getAccount());
            signPramaMap.put("tenantCode", params.getTenantCode());
            signPramaMap.put("authCode", params.getAuthCode());
            String sign = SignUtils.createSign(params.getAppId(), timestamp, signPramaMap);
            pramaMap.put("timestamp", timestamp);
            pramaMap.put("sign", sign);
            // The fetched key is sent along with the encrypted account.
            pramaMap.put("publicKey", publicKey);

            String requestBody = new Gson().toJson(pramaMap);
            //Base64 编码的请求报文，外层的body
            String body = Base64Util.encode(requestBody.getBytes("UTF-8"));
            String lURL = SPUtils.getRequestUrl("/app/quickLoginSubmit");
            Https.syncGet(lURL, this, body, new CommonCallBack<Map<String, Object>>() {
                @Override
                public void onSuccess(BaseResponse<Map<String, Object>> response) {
                    // The reply is read the same way as in the other login paths: both token and
                    // pin are required.
                    Map<String, Object> resultMap = response.getResult();
                    String token = "";
                    String pin = "";
                    if (resultMap != null && resultMap.get("token") != null
                            && resultMap.get("pin") != null) {
                        token = resultMap.get("token").toString();
                        pin = resultMap.get("pin").toString();
                    }
                    // A missing or empty value becomes SERVER_EXCEPTION, even on a success reply.
                    if (StringUtils.isEmpty(token) || StringUtils.isEmpty(pin)) {
                        callBack.onError(BaseResponse.fail(CodeEnum.SERVER_EXCEPTION.getCode(),
                                CodeEnum.SERVER_EXCEPTION.getMessage()));
                        return;
                    }
                    UserToken userToken = new UserToken();
                    userToken.setToken(token);
                    userToken.setPin(pin);
                    // The caller gets a new UserToken that holds only token and pin.
                    callBack.onSuccess(BaseResponse.succ("", userToken));
                }

                @Override
                public void onError(BaseResponse<Map<String, Object>> response) {
                    // Server errors pass through with their code and message.
                    callBack.onError(BaseResponse.fail(response.getCode(), response.getMessage()));
                }
            });
        } catch (Exception e) {
            // Covers encryption, signing and encoding failures in this method.
            callBack.onError(BaseResponse.fail(CodeEnum.SERVER_EXCEPTION.getCode(),
                    CodeEnum.SERVER_EXCEPTION.getMessage()));
            Log.e("QuickLoginSubmit", "QuickLoginSubmit Exception", e);
        }

    }
}

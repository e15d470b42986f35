package com.jd.loginsdkmodule.sdk;

import com.jd.loginSdk.common.ProfileEnum;
import com.jd.loginSdk.common.UserToken;
import com.jd.loginSdk.model.LoginRequest;
import com.jd.loginSdk.model.SessionRequest;
import com.jd.loginsdkmodule.sdk.callback.CommonCallBack;
import com.jd.loginsdkmodule.sdk.callback.LoginCallBack;

import java.util.Map;

/**
 * Login entry points. Results arrive through the callbacks, and only getToken returns a value
 * directly.
 */
public interface LoginSDK {
    /**
     * 设置日志是否打开
     *
     * @param isEnable 是否打开
     */
    void logEnable(boolean isEnable);

    /**
     * init
     *
     * @param appId     appId
     * @param appSecret appSecret
     */
    void init(String appId, String appSecret);

    /**
     * 配置版本环境
     */
    void setProfile(ProfileEnum profile);

    /**
     * 业务ID
     *
     * @param bbizId 业务ID
     */
    void configBizID(Map<String, String> bbizId);

    /**
     * 展示登录框
     */
    void show(LoginCallBack callBack);

    /**
     * 是否开启debug模式
     *
     * @param isDebug true开启, false关闭
     */
    void setDebug(boolean isDebug);

    /**
     * 登录场景，短信验证/密码登录/扫码登录...
     *
     * @param loginRequest  req
     * @param loginCallBack cb
     */
    void smsLogin(LoginRequest loginRequest, CommonCallBack<UserToken> loginCallBack);

    /**
     * 发送短信验证码
     *
     * @return void
     */
    void sendLoginSMS(LoginRequest loginRequest, CommonCallBack<Map<String,Object>> callBack);

    /**
     * 密码登录
     *
     * @param loginRequest  LoginRequest
     * @param loginCallBack CommonCallBack<UserToken>
     */
    void pwdLogin(LoginRequest loginRequest, CommonCallBack<UserToken> loginCallBack);

    /**
     * 发送短信验证码
     */
    void sendMsgFor2FA(LoginRequest loginRequest, CommonCallBack<Map<String,Object>> callBack);

    /**
     * 提交登录验证
     *
     * @return void
     */
    void loginSubmitFor2FA(LoginRequest loginRequest, CommonCallBack<UserToken> loginCallBack);

    /**
     * 刷新token，延长session
     *
     * @return void
     */
    void refreshToken(SessionRequest loginRequest
            , CommonCallBack<UserToken> loginCallBack);

    /**
     * 交换token
     *
     * @return void
     */
    void swapToken(SessionRequest loginRequest
            , CommonCallBack<UserToken> loginCallBack);

    /**
     * 退出登录
     *
     * @return void
     */
    void logout(SessionRequest loginRequest
            , CommonCallBack<Map<String,Object>> loginCallBack);

    /**
     * 注销，下线，删除账号
     *
     * @return void
     */
    void cancelAccount(LoginRequest loginRequest
            , CommonCallBack<Map<String, Object>> loginCallBack);

    /**
     * Submits a quick login. The resulting token comes back through loginCallBack, like the other
     * login methods.
     */
    void quickLoginSubmit(LoginRequest loginRequest, CommonCallBack<UserToken> loginCallBack);

    void clearToken();

    /**
     * Returns the token as string pairs rather than as a UserToken.
     */
    Map<String,String> getToken();

}

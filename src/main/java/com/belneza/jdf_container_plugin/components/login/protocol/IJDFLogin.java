/*
 * Declares the eight calls of the "jdlogin" component; each reports through the given
 * IJDFMessageResult instead of a return value.
 */
package com.belneza.jdf_container_plugin.components.login.protocol;

import com.belneza.jdf_container_plugin.components.channel.protocol.IJDFMessageResult;

/**
 * Contract for the "jdlogin" component.
 */
public interface IJDFLogin {
    void initLoginSdk(int appId, String appName, int clientType, IJDFMessageResult result);

    void login(String username, String password, IJDFMessageResult result);

    void isLogin(IJDFMessageResult result);

    void logout(IJDFMessageResult result);

    void getUserInfo(IJDFMessageResult result);

    void sendVerifyCode(IJDFMessageResult result);

    /**
     * In JDFLoginModule, phoneNumber is used only for SMS sign-in; a pending second factor ignores
     * it.
     */
    void loginByVerifyCode(String phoneNumber, String code, IJDFMessageResult result);

    void getUserToken(IJDFMessageResult result);
}

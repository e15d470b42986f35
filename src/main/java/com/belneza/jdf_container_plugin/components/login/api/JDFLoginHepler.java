/*
 * Offers static login calls that find the "jdlogin" component in JDFContainer on every call and
 * forward their arguments unchanged. Without a registered component, each call returns silently
 * and its result is never answered.
 */
package com.belneza.jdf_container_plugin.components.login.api;

import com.belneza.jdf_container_plugin.components.channel.protocol.IJDFMessageResult;
import com.belneza.jdf_container_plugin.components.login.protocol.IJDFLogin;
import com.belneza.jdf_container_plugin.container.JDFContainer;

/**
 * Static facade over the "jdlogin" component; every call does nothing without one.
 */
public class JDFLoginHepler {
    /**
     * A registered object that does not implement IJDFLogin fails this cast with
     * ClassCastException.
     */
    private static IJDFLogin getLoginComponent() {
        return (IJDFLogin) JDFContainer.getComponent("jdlogin");
    }

    public static void initLoginSdk(int appId, String appName, int clientType, IJDFMessageResult result) {
        if (null != getLoginComponent()) {
            getLoginComponent().initLoginSdk(appId, appName, clientType, result);
        }
    }

    public static void login(String username, String password, IJDFMessageResult result) {
        if (null != getLoginComponent()) {
            getLoginComponent().login(username, password, result);
        }
    }

    public static void isLogin(IJDFMessageResult result) {
        // isLogin and the other calls look the component up twice, once to check it and once to
        // call it.
        if (null != getLoginComponent()) {
            getLoginComponent().isLogin(result);
        }
    }

    public static void logout(IJDFMessageResult result) {
        if (null != getLoginComponent()) {
            getLoginComponent().logout(result);
        }
    }

    public static void getUserInfo(IJDFMessageResult result) {
        if (null != getLoginComponent()) {
            getLoginComponent().getUserInfo(result);
        }
    }

    public static void sendVerifyCode(IJDFMessageResult result) {
        if (null != getLoginComponent()) {
            getLoginComponent().sendVerifyCode(result);
        }
    }

    /**
     * In JDFLoginModule this either completes a password login that is waiting on a second factor
     * or signs in by SMS, depending on that module's state.
     */
    public static void loginByVerifyCode(String phoneNumber, String code, IJDFMessageResult result) {
        if (null != getLoginComponent()) {
            getLoginComponent().loginByVerifyCode(phoneNumber, code, result);
        }
    }

    /**
     * JDFLoginModule answers with the map that LoginSDKImpl.getToken returns.
     */
    public static void getUserToken(IJDFMessageResult result) {
        if (null != getLoginComponent()) {
            getLoginComponent().getUserToken(result);
        }
    }
}

/*
 * An Application subclass that stores itself in a static field in onCreate. It keeps the login
 * SDK's settings as plain fields: domain, app secret, environment profile, debug and log flags,
 * and the callback the login page reports to. Other classes reach it through getInstance, which
 * returns null until onCreate has run. Nothing here is persisted, so the settings must be set
 * again in each new process.
 */
package com.jd.loginSdk.webview;

import android.app.Application;
import android.content.Context;

import com.jd.loginSdk.common.ProfileEnum;
import com.jd.loginsdkmodule.sdk.callback.LoginCallBack;

/**
 * The app's Application: holds the login SDK's settings (domain, app secret, profile, debug and log
 * flags) and the login page's callback.
 */
public class BaseApplication extends Application {
    private static BaseApplication instance;

    private String domain;
    private String appSecret;
    /**
     * Defaults to PRO, so LoginActivity opens the production URL unless setEnv is called.
     */
    private ProfileEnum env = ProfileEnum.PRO;
    private boolean debug;
    private boolean islogEnable;
    private LoginCallBack loginCallBack;

    @Override
    public void onCreate() {
        super.onCreate();
        // Activities are created after this runs, so they see the instance; code that runs earlier
        // gets null.
        instance = this;
    }

    public static BaseApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    public ProfileEnum getEnv() {
        return env;
    }

    public void setEnv(ProfileEnum env) {
        this.env = env;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setIslogEnable(boolean islogEnable) {
        this.islogEnable = islogEnable;
    }

    public LoginCallBack getLoginCallBack() {
        return loginCallBack;
    }

    public void setLoginCallBack(LoginCallBack loginCallBack) {
        this.loginCallBack = loginCallBack;
    }
}

/*
 * Names the session that a refresh, swap, logout or cancel acts on: the token, plus the app and
 * tenant it belongs to, with extra values in ext.
 */
package com.jd.loginSdk.model;

import java.util.Map;

/**
 * A request on an existing session: refresh, swap, logout, cancel.
 */
public class SessionRequest {
    private String token;
    private String appId;
    private String tenantCode;
    /**
     * A raw Map, so any key and value types are accepted; it is kept as given.
     */
    private Map ext;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getTenantCode() {
        return tenantCode;
    }

    public void setTenantCode(String tenantCode) {
        this.tenantCode = tenantCode;
    }

    public Map getExt() {
        return ext;
    }

    public void setExt(Map ext) {
        this.ext = ext;
    }
}

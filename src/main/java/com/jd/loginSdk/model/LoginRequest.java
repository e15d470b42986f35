/*
 * Holds every field that a login, SMS or second-factor request may carry: account and password,
 * SMS code, tenant and app ids, captcha, device and language details, the second factor's regKey
 * and validateType, a trace id, the SMS scene and free-form ext values. The two constructors cover
 * account-only and account-with-password requests, and setters fill in the rest.
 */
package com.jd.loginSdk.model;

import com.jd.loginSdk.common.SceneEnum;

import java.util.Map;

/**
 * What a login, SMS or second-factor request carries.
 */
public class LoginRequest {
    private String appId;
    private String mobile;
    private String authCode;
    private String tenantCode;
    private String uuid;
    private String captcha;
    private String account;
    private String pwd;
    private String source;
    private String eid;
    private String language;
    /**
     * regKey and validateType match the UserToken fields of the same names that describe a pending
     * second factor.
     */
    private String regKey;
    private String validateType;
    private String traceId;
    /**
     * REGISTER_SMS_SCENE is the only scene SceneEnum defines.
     */
    private SceneEnum sceneEnum;
    /**
     * Kept by reference as given, not copied.
     */
    private Map<String, Object> ext;

    public LoginRequest() {
    }

    /**
     * The account is also stored as mobile, so an SMS request gets its number from the account.
     * mobile has no setter, so with the no-argument constructor it stays null.
     */
    public LoginRequest(String account, String tenantCode, String appId, Map<String, Object> ext) {
        this.account = account;
        this.mobile = account;
        this.tenantCode = tenantCode;
        this.appId = appId;
        this.ext = ext;
    }

    /**
     * pwd has no setter, so this constructor is the only way to set it.
     */
    public LoginRequest(String account, String pwd, String tenantCode, String appId, Map<String, Object> ext) {
        this(account, tenantCode, appId, ext);
        this.pwd = pwd;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getMobile() {
        return mobile;
    }

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public String getTenantCode() {
        return tenantCode;
    }

    public void setTenantCode(String tenantCode) {
        this.tenantCode = tenantCode;
    }

    public String getUuid() {
        return uuid;
    }

    public String getCaptcha() {
        return captcha;
    }

    public void setCaptcha(String captcha) {
        this.captcha = captcha;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPwd() {
        return pwd;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getEid() {
        return eid;
    }

    public void setEid(String eid) {
        this.eid = eid;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getRegKey() {
        return regKey;
    }

    public void setRegKey(String regKey) {
        this.regKey = regKey;
    }

    public String getValidateType() {
        return validateType;
    }

    public void setValidateType(String validateType) {
        this.validateType = validateType;
    }

    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public SceneEnum getSceneEnum() {
        return sceneEnum;
    }

    public void setSceneEnum(SceneEnum sceneEnum) {
        this.sceneEnum = sceneEnum;
    }

    public Map<String, Object> getExt() {
        return ext;
    }

    public void setExt(Map<String, Object> ext) {
        this.ext = ext;
    }
}

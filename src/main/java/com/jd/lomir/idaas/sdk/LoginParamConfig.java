/*
 * Holds login settings such as app credentials, host, scene, tenant and language, filled through
 * the nested Builder and read only through getters. Builder setters each return the builder for
 * chaining, and build() copies the builder's current values into a new config, so later setter
 * calls do not change configs already built. The environment type defaults to LoginEnum.TEST both
 * in the builder and in the no-argument constructor, which leaves every other field null.
 */
package com.jd.lomir.idaas.sdk;

import android.text.TextUtils;

public class LoginParamConfig {
    private LoginEnum developType;
    private String appId;
    private String appSecret;
    private String host;
    private String scene;
    private String tenantCode;
    private String slideId;
    private String language;
    private String source;

    /**
     * Takes a snapshot of each builder field; being public, it can be given a builder directly
     * instead of going through build().
     */
    public LoginParamConfig(Builder builder) {
        this.developType = builder.developType;
        this.appId = builder.appId;
        this.scene = builder.scene;
        this.tenantCode = builder.tenantCode;
        this.slideId = builder.slideId;
        this.appSecret = builder.appSecret;
        this.host = builder.host;
        this.language = builder.language;
        this.source = builder.source;
    }

    public LoginParamConfig() {
        developType = LoginEnum.TEST;
    }

    public LoginEnum getDevelopType() {
        return developType;
    }

    public String getAppId() {
        return appId;
    }

    public String getScene() {
        return scene;
    }

    public String getSlideId() {
        return slideId;
    }

    public String getTenantCode() {
        return tenantCode;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public String getHost() {
        return host;
    }

    /**
     * A null or empty language falls back to "zh-cn", so callers get a non-empty value, while
     * toString still shows the raw field.
     */
    public String getLanguage() {
        if (TextUtils.isEmpty(language)){
            return "zh-cn";
        }
        return language;
    }

    public String getSource() {
        return source;
    }

    @Override
    public String toString() {
        return "LoginParamConfig{" +
                "developType=" + developType +
                ", appId='" + appId + '\'' +
                ", appSecret='" + appSecret + '\'' +
                ", host='" + host + '\'' +
                ", scene='" + scene + '\'' +
                ", tenantCode='" + tenantCode + '\'' +
                ", slideId='" + slideId + '\'' +
                ", language='" + language + '\'' +
                ", source='" + source + '\'' +
                '}';
    }

    public static class Builder {
        /**
         * Starts at TEST so a builder without a setDevelopType call matches the no-argument
         * constructor.
         */
        private LoginEnum developType = LoginEnum.TEST;
        private String appId, slideId, tenantCode, scene, appSecret, host,language,source;

        public Builder setDevelopType(LoginEnum developType) {
            this.developType = developType;
            return this;
        }

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setSlideId(String slideId) {
            this.slideId = slideId;
            return this;
        }

        public Builder setTenantCode(String tenantCode) {
            this.tenantCode = tenantCode;
            return this;
        }

        public Builder setScene(String scene) {
            this.scene = scene;
            return this;
        }

        public Builder setAppSecret(String appSecret) {
            this.appSecret = appSecret;
            return this;
        }

        public Builder setHost(String host) {
            this.host = host;
            return this;
        }

        public Builder setLanguage(String language) {
            this.language = language;
            return this;
        }

        public Builder setSource(String source) {
            this.source = source;
            return this;
        }

        /**
         * Can be called again after further setters to produce another, separate config.
         */
        public LoginParamConfig build() {
            return new LoginParamConfig(this);
        }
    }
}

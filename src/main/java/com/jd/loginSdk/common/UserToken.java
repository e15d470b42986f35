package com.jd.loginSdk.common;

/**
 * The signed-in user: pin and token, or, when a second factor is needed, the regKey and
 * validateType to submit it with.
 */
public class UserToken {
    private String token;
    private String pin;
    private String regKey;
    private String validateType;
    private String mobile;
    private String email;

    public UserToken() {
    }

    public UserToken(String regKey, String validateType, String mobile, String email) {
        this.regKey = regKey;
        this.validateType = validateType;
        this.mobile = mobile;
        this.email = email;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public String getRegKey() {
        return regKey;
    }

    public String getValidateType() {
        return validateType;
    }
}

package com.jd.loginSdk.common;

/**
 * The SDK's own result codes. sms_verify is the server's answer to a password login that needs a
 * second factor.
 */
public enum CodeEnum {
    NETWORK_ERROR(-1, "网络异常"),
    SERVER_EXCEPTION(-2, "服务异常"),
    INVALID_PARAMETER(-3, "参数错误"),
    sms_verify(177, "需要短信验证");

    private final int code;
    private final String message;

    CodeEnum(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}

package com.jd.lomir.idaas.sdk;

/**
 * Result of one-click login: the token JSON on success, or an error code and message.
 */
public interface LoginCallback {
    /**
     * 获取一键登录认证成功后的数据
     *
     * @param jsonString 认证成功的token信息
     */
    void onSuccess(String jsonString);

    /**
     * 获取一键登录认证失败后的 失败信息
     *
     * @param code   错误码
     * @param errmsg 错误信息
     */
    void onError(int code, String errmsg);
}

package com.jd.lomir.idaas.sdk;

/**
 * Result of an SMS code request: a prompt text, or an error code and message.
 */
public interface SendSmsCallback {
    /**
     *获取短信验证码逻辑完成后的返回提示
     * @param msg 响应提示文本
     */
    void onSmsSuccess(String msg);

    /***
     * 短信请求错误
     *
     * @param code   错误码
     * @param errmsg 错误信息
     */
    void onSmsError(int code, String errmsg);

}

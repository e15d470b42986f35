package com.jd.lomir.idaas.sdk;

/**
 * Result of a request: a code and message on success, or an error code and message on failure.
 */
public interface RequestCallBack {
    /**
     * 获取请求成功后的 信息 json
     *
     * @param code return code
     * @param msg  return msg
     */
    void onSuccess(int code, String msg);

    /**
     * 获取请求失败后的 信息 json
     *
     * @param errCode return code
     * @param errMsg  return msg
     */
    void onError(int errCode, String errMsg);
}

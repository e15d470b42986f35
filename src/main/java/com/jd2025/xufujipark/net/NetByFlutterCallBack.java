package com.jd2025.xufujipark.net;

/**
 * Receives the Dart side's answer to one doNetRequest call, matched by its path.
 */
public interface NetByFlutterCallBack {

    /**
     * 成功 回调
     *
     * @param successResult
     */
    void success(final String successResult);

    /**
     * 失败 回调
     *
     * @param errorMsg
     */
    void error(final String errorMsg);
}

package com.belneza.jdf_container_plugin.components.channel.protocol;

/**
 * The answer to one channel call; exactly one of the methods is called once.
 */
public interface IJDFMessageResult<T> {
    void success(T result);

    void error(String errorCode, String errorMessage, Object errorDetails);

    void notImplemented();
}

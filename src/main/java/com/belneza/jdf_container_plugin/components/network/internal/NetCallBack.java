package com.belneza.jdf_container_plugin.components.network.internal;

/**
 * The outcome of a request: the body text, an HTTP error status, or no answer at all.
 */
public interface NetCallBack {
    void success(Object result);

    void onError(String code, String msg);

    void onFailure(Exception e);
}

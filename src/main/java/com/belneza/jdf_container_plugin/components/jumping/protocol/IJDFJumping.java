/*
 * Declares the six navigation calls of the "jdjumping" component. Each reports on an
 * IJDFMessageResult, and the calls that take an Activity let the caller choose which screen starts
 * or finishes.
 */
package com.belneza.jdf_container_plugin.components.jumping.protocol;

import android.app.Activity;

import com.belneza.jdf_container_plugin.components.channel.protocol.IJDFMessageResult;

import java.util.HashMap;

/**
 * Contract for the "jdjumping" component: moves between screens and apps.
 */
public interface IJDFJumping {
    /**
     * In JDFJumpingModule, params holds the target under "className" and its extras under
     * "params".
     */
    void jumpToAndroid(HashMap<String, Object> params, IJDFMessageResult result);

    void jumpToDeepLinkAndroid(HashMap<String, Object> params, IJDFMessageResult result);

    void jumpToOpenApp(Activity activity, HashMap<String, Object> params, IJDFMessageResult result);

    void jumpToWeb(Activity activity, String url, HashMap<String, Object> params, IJDFMessageResult result);

    void jumpJDRouterWithCallback(String url, HashMap<String, Object> params, IJDFMessageResult result);

    void jumpBack(Activity activity, IJDFMessageResult result);
}

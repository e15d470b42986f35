/*
 * Gives callers static entry points for navigation. Each call looks up the "jdjumping" component
 * in JDFContainer and passes its arguments straight through. When no component is registered, the
 * call returns without touching result, so the caller never gets an answer.
 */
package com.belneza.jdf_container_plugin.components.jumping.api;

import android.app.Activity;

import com.belneza.jdf_container_plugin.components.channel.protocol.IJDFMessageResult;
import com.belneza.jdf_container_plugin.components.jumping.protocol.IJDFJumping;
import com.belneza.jdf_container_plugin.container.JDFContainer;

import java.util.HashMap;

/**
 * Static facade over the "jdjumping" component; every call does nothing without one.
 */
public class JDFJumpingHelper {
    /**
     * The component is looked up by name on every call, so one registered later is picked up; a
     * registered object that is not an IJDFJumping fails this cast with ClassCastException.
     */
    private static IJDFJumping getJumpingComponent() {
        return (IJDFJumping) JDFContainer.getComponent("jdjumping");
    }

    public static void jumpToAndroid(HashMap<String, Object> params, IJDFMessageResult result) {
        // getJumpingComponent runs twice, once for the check and once for the call, and both see
        // the container's registration at that moment.
        if (null != getJumpingComponent()) {
            getJumpingComponent().jumpToAndroid(params, result);
        }
    }

    public static void jumpToDeepLinkAndroid(HashMap<String, Object> params, IJDFMessageResult result) {
        if (null != getJumpingComponent()) {
            getJumpingComponent().jumpToDeepLinkAndroid(params, result);
        }
    }

    public static void jumpToOpenApp(Activity activity, HashMap<String, Object> params, IJDFMessageResult result) {
        if (null != getJumpingComponent()) {
            getJumpingComponent().jumpToOpenApp(activity, params, result);
        }
    }

    public static void jumpToWeb(Activity activity, String url, HashMap<String, Object> params, IJDFMessageResult result) {
        if (null != getJumpingComponent()) {
            getJumpingComponent().jumpToWeb(activity, url, params, result);
        }
    }

    public static void jumpJDRouterWithCallback(String url, HashMap<String, Object> params, IJDFMessageResult result) {
        if (null != getJumpingComponent()) {
            getJumpingComponent().jumpJDRouterWithCallback(url, params, result);
        }
    }

    public static void jumpBack(Activity activity, IJDFMessageResult result) {
        if (null != getJumpingComponent()) {
            getJumpingComponent().jumpBack(activity, result);
        }
    }
}

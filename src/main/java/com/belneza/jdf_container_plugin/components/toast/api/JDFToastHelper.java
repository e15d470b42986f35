/*
 * Forwards plain and custom toast requests to the component registered as "jdtoast", looking it up
 * on each call and showing nothing when none is registered; msg, duration and type pass through
 * unchanged.
 */
package com.belneza.jdf_container_plugin.components.toast.api;

import com.belneza.jdf_container_plugin.components.toast.protocol.IJDFToast;
import com.belneza.jdf_container_plugin.container.JDFContainer;

/**
 * Static facade over the "jdtoast" component; nothing shows without one.
 */
public class JDFToastHelper {
    private static IJDFToast getToastComponent() {
        return (IJDFToast) JDFContainer.getComponent("jdtoast");
    }

    public static void showToast(String msg, int duration, int type) {
        if (null != getToastComponent()) {
            getToastComponent().showToast(msg, duration, type);
        }
    }

    public static void showCustomToast(String msg, int duration, int type) {
        if (null != getToastComponent()) {
            getToastComponent().showCustomToast(msg, duration, type);
        }
    }
}

/*
 * Exposes static analytics calls that fetch the "jdmta" component from JDFContainer on each call
 * and forward to it. With no component registered, each call is silently dropped.
 */
package com.belneza.jdf_container_plugin.components.mta.api;

import com.belneza.jdf_container_plugin.components.mta.protocol.IJDFMta;
import com.belneza.jdf_container_plugin.container.JDFContainer;

import java.util.Map;

/**
 * Static facade over the "jdmta" component; every call does nothing without one.
 */
public class JDFMtaHelper {
    /**
     * A registered object that is not an IJDFMta fails this cast with ClassCastException.
     */
    private static IJDFMta getMtaComponent() {
        return (IJDFMta) JDFContainer.getComponent("jdmta");
    }

    /**
     * In JDFMtaModule this turns that module's log lines on or off.
     */
    public static void showLog(boolean isDebug) {
        if (null != getMtaComponent()) {
            getMtaComponent().showLog(isDebug);
        }
    }

    /**
     * JDFMtaModule keeps these four values and prints them with every later event.
     */
    public static void initMtaSdk(String siteId, String channel, String deviceId, String deviceType) {
        if (null != getMtaComponent()) {
            getMtaComponent().initMtaSdk(siteId, channel, deviceId, deviceType);
        }
    }

    /**
     * The event map is passed on as given; JDFMtaModule only logs it.
     */
    public static void trackClickEvent(Map<String, Object> event) {
        if (null != getMtaComponent()) {
            getMtaComponent().trackClickEvent(event);
        }
    }

    public static void trackPageEvent(Map<String, Object> event) {
        if (null != getMtaComponent()) {
            getMtaComponent().trackPageEvent(event);
        }
    }

    public static void trackExposureEvent(Map<String, Object> event) {
        if (null != getMtaComponent()) {
            getMtaComponent().trackExposureEvent(event);
        }
    }

    public static void trackCustomEvent(Map<String, Object> event) {
        if (null != getMtaComponent()) {
            getMtaComponent().trackCustomEvent(event);
        }
    }

    /**
     * pageActive and pageUnActive carry no event data.
     */
    public static void pageActive() {
        if (null != getMtaComponent()) {
            getMtaComponent().pageActive();
        }
    }

    public static void pageUnActive() {
        if (null != getMtaComponent()) {
            getMtaComponent().pageUnActive();
        }
    }
}

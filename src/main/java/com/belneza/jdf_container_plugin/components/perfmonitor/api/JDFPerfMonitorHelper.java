/*
 * Static wrapper around the performance-monitor component stored under "jdperfmonitor". Each
 * method fetches the component from JDFContainer and, if it is present, passes the arguments
 * through unchanged. Otherwise the call is silently dropped, with no error and no return value.
 * The methods form start/finish pairs tied by strings: a trace name, a network url then name, and
 * a request url then uuid. Matching the two ends is left to the component.
 */
package com.belneza.jdf_container_plugin.components.perfmonitor.api;

import com.belneza.jdf_container_plugin.components.perfmonitor.protocol.IJDFPerfMonitor;
import com.belneza.jdf_container_plugin.container.JDFContainer;

public class JDFPerfMonitorHelper {

    private static IJDFPerfMonitor getPerfMonitorComponent() {
        return (IJDFPerfMonitor) JDFContainer.getComponent("jdperfmonitor");
    }

    public static void startTraceTime(String name) {
        if (null != getPerfMonitorComponent()) {
            getPerfMonitorComponent().startTraceTime(name);
        }
    }

    public static void finishTraceTime(String name) {
        if (null != getPerfMonitorComponent()) {
            getPerfMonitorComponent().finishTraceTime(name);
        }
    }

    public static void beginNetwork(String url) {
        if (null != getPerfMonitorComponent()) {
            getPerfMonitorComponent().beginNetwork(url);
        }
    }

    /**
     * Takes a name, not the url that beginNetwork received.
     */
    public static void endNetwork(String name, String errCode, String errMsg) {
        if (null != getPerfMonitorComponent()) {
            getPerfMonitorComponent().endNetwork(name, errCode, errMsg);
        }
    }

    public static void onFirstRender() {
        if (null != getPerfMonitorComponent()) {
            getPerfMonitorComponent().onFirstRender();
        }
    }

    public static void onRequestBegin(String url) {
        if (null != getPerfMonitorComponent()) {
            getPerfMonitorComponent().onRequestBegin(url);
        }
    }

    /**
     * Failures are reported by uuid, while onRequestBegin took a url.
     */
    public static void onResponseError(String uuid, String errCode, String errMsg) {
        if (null != getPerfMonitorComponent()) {
            getPerfMonitorComponent().onResponseError(uuid, errCode, errMsg);
        }
    }

    public static void onResponceSuccess(String uuid) {
        if (null != getPerfMonitorComponent()) {
            getPerfMonitorComponent().onResponceSuccess(uuid);
        }
    }
}

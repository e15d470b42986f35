/*
 * Records analytics calls as log lines. initMtaSdk stores four identifiers, and every track and
 * page call goes through write, which puts those identifiers and the event map on one line.
 * Whether the lines appear depends on the JDFLogger switch that showLog sets for this module's
 * tag.
 */
package com.belneza.jdf_container_plugin.components.mta.impl;

import android.content.Context;

import com.belneza.jdf_container_plugin.assistant.JDFLogger;
import com.belneza.jdf_container_plugin.components.mta.protocol.IJDFMta;
import com.belneza.jdf_container_plugin.container.IJDFComponent;

import java.util.Collections;
import java.util.Map;

/**
 * The "jdmta" component. The analytics SDK is not part of the app: the module keeps the init
 * values and writes each event and page change to the "JDFMtaModule" logger, whose lines showLog
 * switches.
 */
public class JDFMtaModule implements IJDFMta, IJDFComponent {
    private static final String TAG = "JDFMtaModule";
    private final JDFLogger logger = JDFLogger.getLogger(TAG);
    /**
     * These start as empty strings, so events logged before initMtaSdk show empty identifier
     * values instead of "null".
     */
    private String siteId = "";
    private String channel = "";
    private String deviceId = "";
    private String deviceType = "";

    @Override
    public void init(Context context) {
    }

    @Override
    public void showLog(boolean isDebug) {
        // Only this module's tag is passed, so the switch affects only the "JDFMtaModule" logger.
        JDFLogger.initBaseModuleLogger(Collections.singletonList(TAG), isDebug);
    }

    @Override
    public void initMtaSdk(String siteId, String channel, String deviceId, String deviceType) {
        this.siteId = siteId;
        this.channel = channel;
        this.deviceId = deviceId;
        this.deviceType = deviceType;
        logger.i("init site_id=" + siteId + " channel=" + channel + " deviceId=" + deviceId + " deviceType=" + deviceType);
    }

    @Override
    public void trackClickEvent(Map<String, Object> event) {
        write("click", event);
    }

    @Override
    public void trackPageEvent(Map<String, Object> event) {
        write("page", event);
    }

    @Override
    public void trackExposureEvent(Map<String, Object> event) {
        write("exposure", event);
    }

    @Override
    public void trackCustomEvent(Map<String, Object> event) {
        write("custom", event);
    }

    @Override
    public void pageActive() {
        write("pageActive", null);
    }

    @Override
    public void pageUnActive() {
        write("pageUnActive", null);
    }

    private void write(String type, Map<String, Object> event) {
        // Example: after initMtaSdk("s1", "c1", "d1", "phone"), trackClickEvent({k=v}) logs "click
        // site_id=s1 channel=c1 deviceId=d1 deviceType=phone event={k=v}"; a null map leaves out
        // the event part.
        logger.i(type + " site_id=" + siteId + " channel=" + channel + " deviceId=" + deviceId
                + " deviceType=" + deviceType + (event == null ? "" : " event=" + event));
    }
}

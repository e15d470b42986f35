/*
 * Declares the analytics calls of the "jdmta" component: log switching, identifiers, four event
 * kinds and page activity changes. None of them returns a result.
 */
package com.belneza.jdf_container_plugin.components.mta.protocol;

import java.util.Map;

/**
 * Contract for the "jdmta" component: analytics events.
 */
public interface IJDFMta {
    void showLog(boolean isDebug);

    void initMtaSdk(String siteId, String channel, String deviceId, String deviceType);

    void trackClickEvent(Map<String, Object> event);

    void trackPageEvent(Map<String, Object> event);

    void trackExposureEvent(Map<String, Object> event);

    void trackCustomEvent(Map<String, Object> event);

    void pageActive();

    void pageUnActive();
}

package com.belneza.jdf_container_plugin.components.router.internal;

import java.util.Map;

/**
 * Opens pages from one activity and hands that activity's result back to its opener.
 */
public interface IJDFActivityManager {
    boolean openPage(String route, Map<String, Object> params, int requestCode);

    void finishWithResult(Map<String, Object> result);
}

package com.belneza.jdf_container_plugin.components.router.internal;

import java.util.Map;

/**
 * Opens pages from one fragment (results come back to the fragment) and gives the params it was
 * made with.
 */
public interface IJDFFragmentManager {
    boolean openPage(String route, Map<String, Object> params, int requestCode);

    Map<String, Object> getParams();
}

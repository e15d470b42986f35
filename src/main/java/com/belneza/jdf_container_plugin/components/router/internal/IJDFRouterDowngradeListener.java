package com.belneza.jdf_container_plugin.components.router.internal;

import java.util.Map;

/**
 * Told of every route the router cannot open.
 */
public interface IJDFRouterDowngradeListener {
    void onDowngrade(String route, Map<String, Object> params);
}

package com.belneza.jdf_container_plugin.components.router.internal;

import android.content.Context;

import java.util.Map;

/**
 * Asked before every page the router opens; true stops the open.
 */
public interface IJDFRouterOpenIntercept {
    boolean onIntercept(Context context, String route, Map<String, Object> params);
}

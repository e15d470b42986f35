package com.belneza.jdf_container_plugin.components.router.internal;

import android.content.Context;

import java.util.Map;

/**
 * Opens the page of one native route in place of the router; requestCode is -1 when no result is
 * asked for. Returns whether the page was opened.
 */
public interface IJDFRouterPageIntercept {
    boolean onOpenPage(Context context, String route, Map<String, Object> params, int requestCode);
}

package com.belneza.jdf_container_plugin.components.router.internal;

/**
 * Told once the router is initialised and can open pages.
 */
public interface IJDFRouterReadyListener {
    void onReady();
}

package com.belneza.jdf_container_plugin.container;

/**
 * Called by the container once it holds its context, so that the host registers its components.
 */
public interface IJDFContainerLifeCycle {
    void onRegister();
}

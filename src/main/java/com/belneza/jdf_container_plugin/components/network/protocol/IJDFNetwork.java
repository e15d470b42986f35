/*
 * Declares the network component's single operation: it takes a Request and reports the outcome to
 * the given NetCallBack.
 */
package com.belneza.jdf_container_plugin.components.network.protocol;

import com.belneza.jdf_container_plugin.components.network.internal.NetCallBack;
import com.belneza.jdf_container_plugin.components.network.internal.Request;

/**
 * Contract for the "jdnetwork" component.
 */
public interface IJDFNetwork {
    void request(Request request, NetCallBack callBack);
}

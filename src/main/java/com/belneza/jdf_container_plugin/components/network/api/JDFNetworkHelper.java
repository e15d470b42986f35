/*
 * Forwards network requests to the "jdnetwork" component, which is found in JDFContainer on each
 * call.
 */
package com.belneza.jdf_container_plugin.components.network.api;

import com.belneza.jdf_container_plugin.components.network.internal.NetCallBack;
import com.belneza.jdf_container_plugin.components.network.internal.Request;
import com.belneza.jdf_container_plugin.components.network.protocol.IJDFNetwork;
import com.belneza.jdf_container_plugin.container.JDFContainer;

/**
 * Static facade over the "jdnetwork" component; without one the request is not sent.
 */
public class JDFNetworkHelper {
    private static IJDFNetwork getNetworkComponent() {
        return (IJDFNetwork) JDFContainer.getComponent("jdnetwork");
    }

    /**
     * When no component is registered, callBack is never called, so nothing reports that the
     * request was dropped.
     */
    public static void request(Request request, NetCallBack callBack) {
        if (null != getNetworkComponent()) {
            getNetworkComponent().request(request, callBack);
        }
    }
}

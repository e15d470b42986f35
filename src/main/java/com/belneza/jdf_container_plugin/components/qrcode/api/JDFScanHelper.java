/*
 * Looks the scan component up in JDFContainer under "jdscancode" on each call and forwards
 * scanCode to it; with no component registered, the callback is never called.
 */
package com.belneza.jdf_container_plugin.components.qrcode.api;

import com.belneza.jdf_container_plugin.components.qrcode.internal.ScanCodeCallback;
import com.belneza.jdf_container_plugin.components.qrcode.protocol.IJDFScan;
import com.belneza.jdf_container_plugin.container.JDFContainer;

/**
 * Static facade over the "jdscancode" component; without one no scan starts.
 */
public class JDFScanHelper {
    private static IJDFScan getScanComponent() {
        return (IJDFScan) JDFContainer.getComponent("jdscancode");
    }

    public static void scanCode(ScanCodeCallback callback) {
        if (null != getScanComponent()) {
            getScanComponent().scanCode(callback);
        }
    }
}

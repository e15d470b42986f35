/*
 * Declares the scan operation JDFScanHelper forwards to; its result arrives through
 * ScanCodeCallback.
 */
package com.belneza.jdf_container_plugin.components.qrcode.protocol;

import com.belneza.jdf_container_plugin.components.qrcode.internal.ScanCodeCallback;

/**
 * Contract for the "jdscancode" component.
 */
public interface IJDFScan {
    void scanCode(ScanCodeCallback callback);
}

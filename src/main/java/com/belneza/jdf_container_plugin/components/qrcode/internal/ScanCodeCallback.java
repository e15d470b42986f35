package com.belneza.jdf_container_plugin.components.qrcode.internal;

/**
 * Receives the text of a scanned code.
 */
public interface ScanCodeCallback {
    void scanResult(String scanContent);
}

/*
 * Starts ScanQrActivity with a MethodChannel.Result that relays the outcome to the
 * ScanCodeCallback. The context given to init is kept as a fallback for when no Flutter activity
 * is current, so init must run before scanCode.
 */
package com.belneza.jdf_container_plugin.components.qrcode.impl;

import android.app.Activity;
import android.content.Context;

import com.belneza.jdf_container_plugin.assistant.JDFActivityFrameManager;
import com.belneza.jdf_container_plugin.assistant.JDFLogger;
import com.belneza.jdf_container_plugin.components.qrcode.internal.ScanCodeCallback;
import com.belneza.jdf_container_plugin.components.qrcode.protocol.IJDFScan;
import com.belneza.jdf_container_plugin.container.IJDFComponent;
import com.jd2025.xufujipark.scan.ScanQrActivity;

import io.flutter.plugin.common.MethodChannel;

/**
 * The "jdscancode" component: opens the app's scan screen and hands the scanned text to the
 * callback. A failed or cancelled scan is logged and hands on no text (null).
 */
public class JDFQrCodeModule implements IJDFScan, IJDFComponent {
    private Context context;

    @Override
    public void init(Context context) {
        this.context = context;
    }

    @Override
    public void scanCode(final ScanCodeCallback callback) {
        Activity activity = JDFActivityFrameManager.getCurrentFlutterActivity();
        // Prefers the current Flutter activity, so the scan screen opens on top of it; the context
        // stored by init is used only when there is none.
        ScanQrActivity.startScanQrActivity(activity != null ? activity : context, new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                // String.valueOf turns a null result into the text "null", so the callback never
                // gets a null argument on this path.
                callback.scanResult(String.valueOf(result));
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                JDFLogger.getLogger("JDFScan").e("scan failed: " + errorCode + " " + errorMessage);
                callback.scanResult(null);
            }

            @Override
            public void notImplemented() {
            }
        });
    }
}

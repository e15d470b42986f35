/*
 * Exposes QR scanning on a method channel: "startScanQr" opens ScanQrActivity and hands it the
 * pending result, which the activity answers later. Other method names get no reply.
 */
package com.jd2025.xufujipark.scan;

import android.content.Context;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class ScanPlugin implements MethodChannel.MethodCallHandler {
    public final static String CHANNEL_SCAN="plugins.flutter.jd.2025/scan";
    private Context mContext;

    public static void registerWith(FlutterEngine flutterEngine, Context context) {
        ScanPlugin scanPlugin =new ScanPlugin();
        scanPlugin.mContext=context;
        scanPlugin.setup(flutterEngine, scanPlugin);
    }

    private void setup(FlutterEngine flutterEngine, ScanPlugin scanPlugin) {
        MethodChannel channel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(),
                CHANNEL_SCAN);
        channel.setMethodCallHandler(scanPlugin);
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        if ("startScanQr".equals(call.method)) {
            // Uses the context stored at registration. If it is null, startScanQrActivity returns
            // and the result is never answered.
            ScanQrActivity.startScanQrActivity(mContext,result);
        }
    }
}

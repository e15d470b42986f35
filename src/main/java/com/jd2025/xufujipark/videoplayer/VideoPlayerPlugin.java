/*
 * Bridges Flutter to the platform detail screen. registerWith builds one handler that holds the
 * given Context and binds it to the lomir:jdf_video_player channel on the engine's Dart executor.
 * Each onLaunch call from Dart then opens PlatformDetailActivity.
 */
package com.jd2025.xufujipark.videoplayer;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class VideoPlayerPlugin implements MethodChannel.MethodCallHandler {

    private Context mContext;

    public static void registerWith(FlutterEngine flutterEngine, Context context) {
        VideoPlayerPlugin plugin = new VideoPlayerPlugin();
        // The context must be set before setup, because calls can arrive as soon as the handler is
        // bound, and onMethodCall needs it to start the activity.
        plugin.mContext = context;
        plugin.setup(flutterEngine, plugin);
    }

    //设置Android 和 Flutter之间的通道类
    private void setup(FlutterEngine flutterEngine, VideoPlayerPlugin plugin) {
        // The Dart side must use this exact channel name, or its calls reach no handler.
        final MethodChannel methodChannel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(),
                "lomir:jdf_video_player");
        methodChannel.setMethodCallHandler(plugin);
    }


    @Override
    public void onMethodCall(MethodCall methodCall, MethodChannel.Result result) {
        // Only onLaunch is acted on. Its JSON string goes to PlatformDetailActivity under extra
        // key JsonStr, and a null or empty payload starts nothing and answers an error.
        if ("onLaunch".equals(methodCall.method)) {
            String jsonStr = methodCall.arguments();
            if (TextUtils.isEmpty(jsonStr)) {
                result.error("-1", "JsonStr is empty", null);
                return;
            }
            Intent intent = new Intent(mContext, PlatformDetailActivity.class);
            intent.putExtra("JsonStr", jsonStr);
            mContext.startActivity(intent);
            result.success(null);
        } else {
            result.notImplemented();
        }
    }
}

/*
 * Flutter plugin entry point that answers a version query on the "jdf_crash_plugin" channel and
 * hooks the crash module into the container. On engine attach it wires the channel, then
 * initializes the container with the application context. In the lifecycle's onRegister callback
 * it registers one JDFCrashModule under "jdcrash". registerWith wires only the channel, not the
 * crash module.
 */
package com.belneza.jdf_crash_plugin;

import android.os.Build;

import com.belneza.jdf_container_plugin.container.IJDFContainerLifeCycle;
import com.belneza.jdf_container_plugin.container.JDFContainer;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

public class JdfCrashPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {


    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        final MethodChannel channel =
                new MethodChannel(flutterPluginBinding.getFlutterEngine().getDartExecutor(), "jdf_crash_plugin");
        // A new plugin object handles calls, not the instance being attached.
        channel.setMethodCallHandler(
                new JdfCrashPlugin());


        // Created once per attach and captured by the callback, so this exact object is the one
        // the container registers.
        final JDFCrashModule crashModule = new JDFCrashModule();
        JDFContainer.initFlutterComponent(flutterPluginBinding.getApplicationContext(), new IJDFContainerLifeCycle() {
            @Override
            public void onRegister() {
                JDFContainer.registerComponent("jdcrash", crashModule);
            }
        });
    }

    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {

    }

    public static void registerWith(PluginRegistry.Registrar registrar) {
        final MethodChannel channel = new MethodChannel(registrar.messenger(), "jdf_crash_plugin");
        channel.setMethodCallHandler(new JdfCrashPlugin());
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Only getPlatformVersion is answered, for example "Android 13"; every other method gets
        // notImplemented.
        if (call.method.equals("getPlatformVersion")) {
            result.success("Android " + Build.VERSION.RELEASE);
        } else {
            result.notImplemented();
        }
    }
}

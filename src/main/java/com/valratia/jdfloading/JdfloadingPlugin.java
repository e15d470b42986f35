/*
 * Connects a Flutter method channel to the shared CommonLoadingDialog, which it shows or hides on
 * the current activity. Under the embedding API the activity comes from the ActivityAware
 * callbacks; under the legacy API it comes from the registrar. The activity is cleared on final
 * detach. Both calls answer with null right away, whatever the overlay did.
 */
package com.valratia.jdfloading;

import android.app.Activity;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

/**
 * JdfloadingPlugin
 */
public class JdfloadingPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {
    /// The MethodChannel used for the communication between Flutter and native Android
    private MethodChannel channel;
    private static String CHANNEL_NAME = "plugins.flutter.jd.mrd/loading";
    private Activity mActivity;

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        // Only the channel is set up here; mActivity stays null until onAttachedToActivity runs.
        channel = new MethodChannel(flutterPluginBinding.getFlutterEngine().getDartExecutor(), CHANNEL_NAME);
        channel.setMethodCallHandler(this);
    }

    // Registration through the legacy Registrar API
    public static void registerWith(PluginRegistry.Registrar registrar) {
        JdfloadingPlugin plugin = new JdfloadingPlugin();
        plugin.mActivity = registrar.activity();
        plugin.channel = new MethodChannel(registrar.messenger(), CHANNEL_NAME);
        plugin.channel.setMethodCallHandler(plugin);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method){
            case "startLoading":
                String msg = call.argument("loadMsg");
                // A missing or empty loadMsg is replaced with the built-in default text.
                if(msg == null || "".equals(msg)){
                    msg = "加载中...";
                }
                // With no attached activity, showDialog and dismissDialog return without doing
                // anything, yet the call still reports success.
                CommonLoadingDialog.getInstanceDialog().showDialog(mActivity,msg);
                result.success(null);
                break;
            case "stopLoading":
                CommonLoadingDialog.getInstanceDialog().dismissDialog(mActivity);
                result.success(null);
                break;
            default:
                result.notImplemented();
        }
    }

    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
    }

    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        mActivity = binding.getActivity();
    }

    /**
     * The config-change detach leaves mActivity until the new activity reattaches.
     */
    @Override
    public void onDetachedFromActivityForConfigChanges() {

    }

    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
        mActivity = binding.getActivity();
    }

    @Override
    public void onDetachedFromActivity() {
        // Later startLoading and stopLoading calls have no effect until an activity attaches
        // again.
        mActivity = null;
    }
}

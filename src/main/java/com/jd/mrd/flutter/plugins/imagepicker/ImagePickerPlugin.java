/*
 * Flutter plugin entry exposing a method channel with two methods: pickImage, handed to an
 * ImagePickerDelegate, and compressImages, handed to a new ImageCompressDelegate. The channel and
 * delegate are created only in setup, reached from registerWith under the V1 embedding or from
 * onAttachedToActivity under V2, and the delegate is registered as the activity-result listener so
 * picks can be answered. Calls are refused while no activity is known or while it is finishing.
 */
package com.jd.mrd.flutter.plugins.imagepicker;

import android.app.Activity;
import android.os.Environment;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.io.File;

public class ImagePickerPlugin implements MethodChannel.MethodCallHandler, FlutterPlugin, ActivityAware  {

    private static final String CHANNEL = "plugins.flutter.jd.mrd/image_picker";

    /**
     * Values of the "source" argument of pickImage; any other value throws
     * IllegalArgumentException.
     */
    private static final int SOURCE_CAMERA = 0;
    private static final int SOURCE_GALLERY = 1;

    private MethodChannel channel;
    private ImagePickerDelegate delegate;
    private Activity activity;
    private FlutterPlugin.FlutterPluginBinding flutterPluginBinding;
    private ActivityPluginBinding activityPluginBinding;

    /**
     * Only stores the binding; the channel waits for an activity to attach, because setup needs
     * the activity.
     */
    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        this.flutterPluginBinding = binding;
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
    }

    @SuppressWarnings("deprecation")
    public static void registerWith(PluginRegistry.Registrar registrar) {
        final ImagePickerPlugin instance = new ImagePickerPlugin();
        instance.setup(
                registrar.messenger(), registrar.activity(), registrar, null);
    }

    /**
     * Each call replaces the channel and the delegate, so picker state starts empty after every
     * attach. With a null registrar the activityBinding is used unconditionally, so one of the two
     * must be non-null.
     */
    public void setup(
            final BinaryMessenger messenger,
            final Activity activity,
            final PluginRegistry.Registrar registrar,
            final ActivityPluginBinding activityBinding) {
        this.activity = activity;
        channel = new MethodChannel(messenger, CHANNEL);
        channel.setMethodCallHandler(this);
        File externalFilesDirectory =
                activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);

        delegate = new ImagePickerDelegate(activity, externalFilesDirectory);

        if (registrar != null) {
            // V1 embedding setup for activity listeners.
            registrar.addActivityResultListener(delegate);
        } else {
            // V2 embedding setup for activity listeners.
            activityBinding.addActivityResultListener(delegate);
        }

    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // activity stays null until setup runs, so calls before attachment get no_activity.
        if (activity == null || activity.isFinishing()) {
            result.error("no_activity", "image_picker plugin requires a foreground activity.", null);
            return;
        }
        if (call.method.equals("pickImage")) {
                // The source argument must be present, since it is unboxed to int.
                int imageSource = call.argument("source");

                switch (imageSource) {
                    case SOURCE_GALLERY:
                        delegate.chooseImageFromGallery(call, result);
                        break;
                    case SOURCE_CAMERA:
                        delegate.takeImageWithCamera(call,result);
                        break;
                    default:
                        throw new IllegalArgumentException("Invalid image source: " + imageSource);
                }} else if(call.method.equals("compressImages")){
                // A fresh compressor is made for each call.
                final ImageCompressDelegate compressDelegate = new ImageCompressDelegate(activity);
                compressDelegate.compress(call, result);
            }
        else {
            result.notImplemented();
        }
    }

    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        activityPluginBinding = binding;
        setup(
                flutterPluginBinding.getBinaryMessenger(),
                activityPluginBinding.getActivity(),
                null,
                activityPluginBinding);
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        // A config-change detach is handled as a full detach, and reattach runs setup again with
        // the new binding.
        onDetachedFromActivity();
    }

    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
        onAttachedToActivity(binding);
    }

    @Override
    public void onDetachedFromActivity() {
        // Only the V2 path sets activityPluginBinding, so these callbacks rely on the V2
        // embedding; clearing the handler means this channel delivers no calls until setup
        // registers a new one.
        activityPluginBinding.removeActivityResultListener(delegate);
        channel.setMethodCallHandler(null);
    }
}

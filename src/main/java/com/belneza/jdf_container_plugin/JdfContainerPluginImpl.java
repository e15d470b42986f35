/*
 * Makes the container work as a Flutter plugin. On engine attach, or through the legacy registrar
 * entry, it stores a static context, binds method channels, gives the Dart messenger to
 * JDFChannelHelper and runs initContainer. initContainer registers native modules under string
 * keys inside the container's lifecycle callback. It then registers one channel handler per
 * feature, turns on module logging and initializes PlatformHelper. The plugin's own channels
 * answer only the two methods in onMethodCall, and attaching or reattaching to an activity passes
 * that activity to JDFActivityFrameManager.
 */
package com.belneza.jdf_container_plugin;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.belneza.jdf_container_plugin.assistant.JDFActivityFrameManager;
import com.belneza.jdf_container_plugin.assistant.JDFLogger;
import com.belneza.jdf_container_plugin.components.channel.api.JDFChannelHelper;
import com.belneza.jdf_container_plugin.components.devices.impl.JDFDevicesModule;
import com.belneza.jdf_container_plugin.components.encdec.impl.JDFEncDecModule;
import com.belneza.jdf_container_plugin.components.login.impl.JDFLoginModule;
import com.belneza.jdf_container_plugin.components.jumping.impl.JDFJumpingModule;
import com.belneza.jdf_container_plugin.components.mta.impl.JDFMtaModule;
import com.belneza.jdf_container_plugin.components.network.impl.JDFNetworkModule;
import com.belneza.jdf_container_plugin.components.perfmonitor.impl.JDFPerfMonitorModule;
import com.belneza.jdf_container_plugin.components.platform.PlatformHelper;
import com.belneza.jdf_container_plugin.components.qrcode.impl.JDFQrCodeModule;
import com.belneza.jdf_container_plugin.components.router.impl.JDFRouterModule;
import com.belneza.jdf_container_plugin.components.share.impl.JDFShareModule;
import com.belneza.jdf_container_plugin.components.sharedpreferences.impl.JDFSpModule;
import com.belneza.jdf_container_plugin.components.toast.impl.JDFToastModule;
import com.belneza.jdf_container_plugin.container.IJDFContainerLifeCycle;
import com.belneza.jdf_container_plugin.container.JDFContainer;
import com.belneza.jdf_container_plugin.handler.JDFCrashChannelHandler;
import com.belneza.jdf_container_plugin.handler.JDFDeviceChannelHandler;
import com.belneza.jdf_container_plugin.handler.JDFEncDecChannelHandler;
import com.belneza.jdf_container_plugin.handler.JDFJumpingChannelHandler;
import com.belneza.jdf_container_plugin.handler.JDFLoginChannelHandler;
import com.belneza.jdf_container_plugin.handler.JDFMtaChannelHandler;
import com.belneza.jdf_container_plugin.handler.JDFNetworkChannelHandler;
import com.belneza.jdf_container_plugin.handler.JDFPerfMonitorChannelHandler;
import com.belneza.jdf_container_plugin.handler.JDFQrCodeChannelHandler;
import com.belneza.jdf_container_plugin.handler.JDFShareChannelHandler;
import com.belneza.jdf_container_plugin.handler.JDFSpChannelHandler;
import com.belneza.jdf_container_plugin.handler.JDFToastChannelHandler;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

/**
 * JdfContainerPlugin
 */
public class JdfContainerPluginImpl implements FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {
  /**
   * Tag for every Log call in this class, taken from the class's simple name.
   */
  private static final String logTag = JdfContainerPluginImpl.class.getSimpleName();
  /**
   * Static, so every instance and getApplicationContext share it. It is null until
   * onAttachedToEngine or registerWith runs, and each run of either overwrites it.
   */
  private static Context appContext = null;
  /**
   * Only the activity attach and reattach callbacks set this. The instances built in
   * onAttachedToEngine and registerWith serve only as call handlers, so nothing here ever sets
   * their copy.
   */
  private Activity activity;

  /**
   * Returns whatever the latest engine attach or legacy registration stored, or null if neither
   * has run yet.
   */
  public static Context getApplicationContext(){
    return appContext;
  }

  /**
   * Both entry points set the messenger on JDFChannelHelper before calling this. Every call
   * repeats all registrations with new module and handler instances.
   */
  public static void initContainer(Context context) {
    Log.i(logTag, "do initContainer base");

    // Created outside the callback and captured by the anonymous class, which is why it must be
    // final.
    final JDFSpModule spModule = new JDFSpModule();
    // Components are registered in onRegister, whenever initFlutterComponent calls it. The channel
    // handlers below are registered directly during this method.
    JDFContainer.initFlutterComponent(context, new IJDFContainerLifeCycle() {
      @Override
      public void onRegister() {
        //注册平台侧实现能力
        JDFContainer.registerComponent("jdfsp", spModule);
        JDFContainer.registerComponent("jdnetwork", new JDFNetworkModule());
        JDFContainer.registerComponent("jdmta", new JDFMtaModule());
        // The share module is stored under "belneza", not a key starting with "jd" like the
        // others, so lookups must use that exact string.
        JDFContainer.registerComponent("belneza", new JDFShareModule());
        JDFContainer.registerComponent("jdscancode", new JDFQrCodeModule());
        JDFContainer.registerComponent("jddevices", new JDFDevicesModule());
        JDFContainer.registerComponent("jdperfmonitor", new JDFPerfMonitorModule());
        JDFContainer.registerComponent("jdjumping", new JDFJumpingModule());
        JDFContainer.registerComponent("jdtoast", new JDFToastModule());
        // JDFEncDecHelper looks up this key and JDFPerfMonitorHelper looks up "jdperfmonitor". If
        // either key changes, those helpers get nothing back and just return false or do nothing.
        JDFContainer.registerComponent("jdencryptdecrypt", new JDFEncDecModule());
        JDFContainer.registerComponent("jdlogin", new JDFLoginModule());
        JDFContainer.registerComponent("jdrouter", new JDFRouterModule());
      }
    });

    // Handlers are registered in this order. Only the Mta and Device handlers receive the context;
    // the rest are built without arguments.
    JDFChannelHelper.registerMethodChannel(new JDFSpChannelHandler());
    JDFChannelHelper.registerMethodChannel(new JDFNetworkChannelHandler());
    JDFChannelHelper.registerMethodChannel(new JDFMtaChannelHandler(context));
    JDFChannelHelper.registerMethodChannel(new JDFCrashChannelHandler());
    JDFChannelHelper.registerMethodChannel(new JDFShareChannelHandler());
    JDFChannelHelper.registerMethodChannel(new JDFQrCodeChannelHandler());
    JDFChannelHelper.registerMethodChannel(new JDFDeviceChannelHandler(context));
    JDFChannelHelper.registerMethodChannel(new JDFPerfMonitorChannelHandler());
    JDFChannelHelper.registerMethodChannel(new JDFJumpingChannelHandler());
    JDFChannelHelper.registerMethodChannel(new JDFLoginChannelHandler());
    JDFChannelHelper.registerMethodChannel(new JDFToastChannelHandler());
    JDFChannelHelper.registerMethodChannel(new JDFEncDecChannelHandler());

    // flutter module 日志开关
    JDFLogger.initBaseModuleLogger(JDFLogger.moduellist, true);

    //一些基础信息获取初始化
    PlatformHelper.init(context);

  }

  // 旧式插件注册入口（deprecated）
  public static void registerWith(PluginRegistry.Registrar registrar) {
    Log.e(logTag, "registerWith()");
    // The legacy path binds only the container channel, not the second channel that
    // onAttachedToEngine adds.
    final MethodChannel channel = new MethodChannel(registrar.messenger(), "jdf_container_plugin");
    channel.setMethodCallHandler(new JdfContainerPluginImpl());
    JDFChannelHelper.setBinaryMessenger(registrar.messenger());

    // activeContext gives the activity when the registrar has one, so on this path appContext may
    // hold an activity rather than the application context.
    appContext = registrar.activeContext();

    initContainer(appContext);
  }

  @Override
  public void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding) {

    // Both channels use the engine's Dart executor as messenger, and each is handled by its own
    // new instance, so both answer the same two methods.
    final MethodChannel containerChannel = new MethodChannel(flutterPluginBinding.getFlutterEngine().getDartExecutor(), "jdf_container_plugin");
    final MethodChannel netPluginChannel = new MethodChannel(flutterPluginBinding.getFlutterEngine().getDartExecutor(), "com.jd.jdflutter_net_plugin");
    containerChannel.setMethodCallHandler(new JdfContainerPluginImpl());
    netPluginChannel.setMethodCallHandler(new JdfContainerPluginImpl());
    // This is set before initContainer, so the handler registrations there happen with the
    // messenger already in place.
    JDFChannelHelper.setBinaryMessenger(flutterPluginBinding.getFlutterEngine().getDartExecutor());

    // On this path appContext is the application context, unlike the active context used by
    // registerWith.
    appContext = flutterPluginBinding.getApplicationContext();
    Log.i(logTag, "onAttachedToEngine()");
    initContainer(appContext);
  }

  @Override
  public void onMethodCall(MethodCall call, MethodChannel.Result result) {
    // Calls are routed by method name. Any other name gets notImplemented, which the Dart side
    // sees as a MissingPluginException.
    if (call.method.equals("getPlatformVersion")) {
      result.success("Android " + Build.VERSION.RELEASE);
    }else if(call.method.equals("getPlatformInfoMap")) {
      // Returns the map PlatformHelper holds. PlatformHelper.init(context) runs as the last step
      // of initContainer.
      result.success(PlatformHelper.getPlatformInfoMap());
    }else {
      result.notImplemented();
    }
  }

  /**
   * Leaves appContext, the messenger in JDFChannelHelper and all registrations as they are.
   */
  @Override
  public void onDetachedFromEngine(FlutterPluginBinding binding) {
  }

  @Override
  public void onAttachedToActivity(ActivityPluginBinding binding) {
    Log.i(logTag, "onAttachedToActivity");
    // The activity is replaced on the next attach or reattach. The detach callbacks leave it and the
    // frame manager's reference unchanged.
    activity = binding.getActivity();
    JDFActivityFrameManager.setCurrentFlutterActivity(activity);
  }

  @Override
  public void onDetachedFromActivityForConfigChanges() {

  }

  /**
   * Does the same as onAttachedToActivity, so after a configuration change the frame manager holds
   * the recreated activity.
   */
  @Override
  public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
    activity = binding.getActivity();
    JDFActivityFrameManager.setCurrentFlutterActivity(activity);
  }

  @Override
  public void onDetachedFromActivity() {

  }
}

/*
 * Declares the router component's operations. They cover setting up from an IJDFRouterSettings,
 * registering native routes as activities or page intercepts, reading and removing Flutter routes,
 * and opening pages by route with optional params and request code. They also pass params through
 * intents and fragments, hold one FlutterEngine and take window snapshots.
 */
package com.belneza.jdf_container_plugin.components.router.protocol;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.belneza.jdf_container_plugin.components.router.internal.IJDFActivityManager;
import com.belneza.jdf_container_plugin.components.router.internal.IJDFFragmentManager;
import com.belneza.jdf_container_plugin.components.router.internal.IJDFRouterDowngradeListener;
import com.belneza.jdf_container_plugin.components.router.internal.IJDFRouterPageIntercept;
import com.belneza.jdf_container_plugin.components.router.internal.IJDFRouterReadyListener;
import com.belneza.jdf_container_plugin.components.router.internal.IJDFRouterSettings;

import io.flutter.embedding.engine.FlutterEngine;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 导航组件 jdrouter 的能力，JDFRouterHelper 调用。
 */
public interface IJDFRouter {
    void addNativeRoute(String route, IJDFRouterPageIntercept pageIntercept);
    void addNativeRoute(String route, Class<? extends Activity> activityClass);
    void disableSnapshot();
    void enableSnapshot();
    IJDFActivityManager getActivityManager(Activity activity);
    String getFlutterDefaultRoute();
    FlutterEngine getFlutterEngine();
    String getFlutterHomeRoute();
    List<String> getFlutterNormalRoutes();
    String getFlutterWebRoute();
    Object getFragment(String route, Map params);
    IJDFFragmentManager getFragmentManager(Object fragment);
    List<String> getNativeRoutes();
    Map<String, Object> getParams(Intent intent);
    IJDFRouterSettings getSettings();
    void initFlutterEngine();
    /**
     * Same as the three-argument form, without a ready listener.
     */
    void initRouter(IJDFRouterSettings settings, HashMap<String, String> customConfig);
    void initRouter(IJDFRouterSettings settings, HashMap<String, String> customConfig, IJDFRouterReadyListener routerReadyListener);
    IJDFRouterSettings initSettings(Application application);
    boolean isFlutterEngineInited();
    boolean isInited();
    boolean isReady();
    /**
     * With no route given, JDFRouterModule opens the default Flutter route.
     */
    boolean openPage(Context context);
    boolean openPage(Context context, String route);
    /**
     * In JDFRouterModule, a negative requestCode asks for no result.
     */
    boolean openPage(Context context, String route, int requestCode);
    boolean openPage(Context context, String route, Map params);
    boolean openPage(Context context, String route, Map params, int requestCode);
    boolean openPage(Context context, Map routeMap);
    boolean openPage(Context context, Map routeMap, int requestCode);
    void removeFlutterRoute();
    void removeFlutterRoute(String flutterRoute);
    void setBackgroundMode(int mode);
    /**
     * The listener is told of routes that no handler could open.
     */
    void setDowngrdeListener(IJDFRouterDowngradeListener listener);
    /**
     * Returns null in JDFRouterModule when snapshots are off or nothing can be drawn.
     */
    Drawable snapshot();
}

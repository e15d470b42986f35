/*
 * Describes the router's configuration: Flutter routes and activity or fragment classes, native
 * route-to-class mappings, page and open intercepts, and splash and snapshot timing. Every setter
 * returns an IJDFRouterSettings, so calls can be chained, for example
 * setFlutterHomeRoute(r).setSnapshotEnable(false). An instance comes from
 * JDFRouterHelper.initSettings and is handed to initRouter.
 */
package com.belneza.jdf_container_plugin.components.router.internal;

import android.app.Activity;
import android.app.Application;

import java.util.List;
import java.util.Map;

public interface IJDFRouterSettings {
    List<IJDFRouterOpenIntercept> getAllInterceptList();
    Application getApplication();
    Class<? extends Activity> getCustomFlutterActivity();
    Class getCustomFlutterFragment();
    String getFlutterDefaultRoute();
    String getFlutterHomeRoute();
    List<String> getFlutterNormalRoutes();
    String getFlutterWebviewRoute();
    /**
     * Maps a native route string to the Activity class to open for it.
     * getNativeDefaultActivityClass supplies the default class.
     */
    Map<String,Class> getNativeActivityClassMap();
    Class getNativeDefaultActivityClass();
    /**
     * Keyed by route string, matching the intercepts given to JDFRouterHelper.addNativeRoute.
     */
    Map<String, IJDFRouterPageIntercept> getPageInterceptMap();
    long getSnapshotShowTime();
    long getSplashShowTime();
    boolean isSnapshotEnable();
    boolean isSnapshotShowOnce();
    boolean splashShowOnce();

    /**
     * Setters return the settings object, so each call can be chained onto the last one.
     */
    IJDFRouterSettings setAllInterceptList(List<IJDFRouterOpenIntercept> list);
    IJDFRouterSettings setCustomFlutterActivity(Class<? extends Activity> activityClass);
    IJDFRouterSettings setCustomFlutterFragment(Class fragmentClass);
    IJDFRouterSettings setFlutterDefaultRoute(String defaultRoute);
    IJDFRouterSettings setFlutterHomeRoute(String homeRoute);
    IJDFRouterSettings setFlutterNormalRoutes(List<String> list);
    IJDFRouterSettings setFlutterWebviewRoute(String route);
    IJDFRouterSettings setNativeActivityClassMap(Map<String, Class> nativeActivityClassMap);
    IJDFRouterSettings setNativeDefaultActivityClass(Class clazz);
    IJDFRouterSettings setPageInterceptMap(Map<String,IJDFRouterPageIntercept> map);
    IJDFRouterSettings setSnapshotEnable(boolean enable);
    IJDFRouterSettings setSnapshotShowOnce(boolean showOnce);
    IJDFRouterSettings setSnapshotShowTime(long time);
    IJDFRouterSettings setSplashShowOnce(boolean once);
    IJDFRouterSettings setSplashShowTime(long time);
}

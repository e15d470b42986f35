/*
 * Holds every router option as a mutable field with a chained setter and a getter, with no
 * validation and no copying. Getters return the stored collections themselves.
 * JDFRouterModule.initRouter copies the native activity and page intercept maps once, but keeps
 * reading the intercept list and the Flutter routes live from this object. Setting a collection to
 * null is accepted; the module's null checks then treat it as absent.
 */
package com.belneza.jdf_container_plugin.components.router.impl;

import android.app.Activity;
import android.app.Application;

import com.belneza.jdf_container_plugin.components.router.internal.IJDFRouterOpenIntercept;
import com.belneza.jdf_container_plugin.components.router.internal.IJDFRouterPageIntercept;
import com.belneza.jdf_container_plugin.components.router.internal.IJDFRouterSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The router's settings as JDFRouterHelper.initSettings makes them: plain values, empty lists and
 * maps, no Flutter routes and no custom Flutter activity (the app's launcher activity then hosts
 * Flutter pages).
 */
public class JDFRouterSettings implements IJDFRouterSettings {
    private final Application application;
    /**
     * Open intercepts are asked in list order before each routed open; the first one returning
     * true stops it.
     */
    private List<IJDFRouterOpenIntercept> allInterceptList = new ArrayList<>();
    private Class<? extends Activity> customFlutterActivity;
    /**
     * Raw Class: the router instantiates it reflectively and casts the result to an androidx
     * Fragment, so it needs a no-argument constructor and must extend that Fragment.
     */
    private Class customFlutterFragment;
    private String flutterDefaultRoute;
    private String flutterHomeRoute;
    /**
     * Empty by default rather than null, so the router's contains checks work without setup;
     * removeFlutterRoute sets a new list instead of editing this one.
     */
    private List<String> flutterNormalRoutes = new ArrayList<>();
    private String flutterWebviewRoute;
    /**
     * Copied into the router's own map once by initRouter, so later changes here do not reach it;
     * addNativeRoute adds routes after that.
     */
    private Map<String, Class> nativeActivityClassMap = new HashMap<>();
    private Class nativeDefaultActivityClass;
    /**
     * Also copied once by initRouter; a route present both here and in the activity map opens
     * through its intercept.
     */
    private Map<String, IJDFRouterPageIntercept> pageInterceptMap = new HashMap<>();
    private long snapshotShowTime;
    private long splashShowTime;
    /**
     * Read once by initRouter; enableSnapshot and disableSnapshot write both this field and the
     * router's own flag.
     */
    private boolean snapshotEnable;
    private boolean snapshotShowOnce;
    private boolean splashShowOnce;

    /**
     * Only the application is fixed; every other option keeps its default until a setter runs.
     */
    public JDFRouterSettings(Application application) {
        this.application = application;
    }

    @Override
    public List<IJDFRouterOpenIntercept> getAllInterceptList() {
        return allInterceptList;
    }

    @Override
    public Application getApplication() {
        return application;
    }

    @Override
    public Class<? extends Activity> getCustomFlutterActivity() {
        return customFlutterActivity;
    }

    @Override
    public Class getCustomFlutterFragment() {
        return customFlutterFragment;
    }

    @Override
    public String getFlutterDefaultRoute() {
        return flutterDefaultRoute;
    }

    @Override
    public String getFlutterHomeRoute() {
        return flutterHomeRoute;
    }

    @Override
    public List<String> getFlutterNormalRoutes() {
        return flutterNormalRoutes;
    }

    @Override
    public String getFlutterWebviewRoute() {
        return flutterWebviewRoute;
    }

    @Override
    public Map<String, Class> getNativeActivityClassMap() {
        return nativeActivityClassMap;
    }

    @Override
    public Class getNativeDefaultActivityClass() {
        return nativeDefaultActivityClass;
    }

    @Override
    public Map<String, IJDFRouterPageIntercept> getPageInterceptMap() {
        return pageInterceptMap;
    }

    @Override
    public long getSnapshotShowTime() {
        return snapshotShowTime;
    }

    @Override
    public long getSplashShowTime() {
        return splashShowTime;
    }

    @Override
    public boolean isSnapshotEnable() {
        return snapshotEnable;
    }

    @Override
    public boolean isSnapshotShowOnce() {
        return snapshotShowOnce;
    }

    @Override
    public boolean splashShowOnce() {
        return splashShowOnce;
    }

    /**
     * With a null list, the router skips open intercepts entirely.
     */
    @Override
    public IJDFRouterSettings setAllInterceptList(List<IJDFRouterOpenIntercept> list) {
        allInterceptList = list;
        return this;
    }

    @Override
    public IJDFRouterSettings setCustomFlutterActivity(Class<? extends Activity> activityClass) {
        customFlutterActivity = activityClass;
        return this;
    }

    @Override
    public IJDFRouterSettings setCustomFlutterFragment(Class fragmentClass) {
        customFlutterFragment = fragmentClass;
        return this;
    }

    @Override
    public IJDFRouterSettings setFlutterDefaultRoute(String defaultRoute) {
        flutterDefaultRoute = defaultRoute;
        return this;
    }

    @Override
    public IJDFRouterSettings setFlutterHomeRoute(String homeRoute) {
        flutterHomeRoute = homeRoute;
        return this;
    }

    @Override
    public IJDFRouterSettings setFlutterNormalRoutes(List<String> list) {
        // Stores the given list itself; removeFlutterRoute(String) passes a fresh copy, so the
        // list held before is not edited.
        flutterNormalRoutes = list;
        return this;
    }

    @Override
    public IJDFRouterSettings setFlutterWebviewRoute(String route) {
        flutterWebviewRoute = route;
        return this;
    }

    @Override
    public IJDFRouterSettings setNativeActivityClassMap(Map<String, Class> nativeActivityClassMap) {
        this.nativeActivityClassMap = nativeActivityClassMap;
        return this;
    }

    @Override
    public IJDFRouterSettings setNativeDefaultActivityClass(Class clazz) {
        nativeDefaultActivityClass = clazz;
        return this;
    }

    @Override
    public IJDFRouterSettings setPageInterceptMap(Map<String, IJDFRouterPageIntercept> map) {
        pageInterceptMap = map;
        return this;
    }

    @Override
    public IJDFRouterSettings setSnapshotEnable(boolean enable) {
        snapshotEnable = enable;
        return this;
    }

    @Override
    public IJDFRouterSettings setSnapshotShowOnce(boolean showOnce) {
        snapshotShowOnce = showOnce;
        return this;
    }

    @Override
    public IJDFRouterSettings setSnapshotShowTime(long time) {
        snapshotShowTime = time;
        return this;
    }

    @Override
    public IJDFRouterSettings setSplashShowOnce(boolean once) {
        splashShowOnce = once;
        return this;
    }

    @Override
    public IJDFRouterSettings setSplashShowTime(long time) {
        splashShowTime = time;
        return this;
    }
}

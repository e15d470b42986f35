/*
 * Routes pages by string name. initRouter copies the native activity and page intercept maps from
 * the settings, registers a tracker for the resumed activity and marks the router ready. Every
 * route-taking openPage overload funnels into open, which tries the open intercepts, then the
 * route's page intercept, its activity class and finally the Flutter routes read live from the
 * settings. Activity and Flutter pages go through startPage, which puts a copy of the params into
 * the EXTRA_PARAMS extra; getParams, the fragment manager and finishWithResult read or write that
 * same extra, so params and results travel the same way. The class also holds one FlutterEngine
 * and draws snapshots of the resumed activity.
 */
package com.belneza.jdf_container_plugin.components.router.impl;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.belneza.jdf_container_plugin.components.router.api.JDFRouterHelper;
import com.belneza.jdf_container_plugin.components.router.internal.IJDFActivityManager;
import com.belneza.jdf_container_plugin.components.router.internal.IJDFFragmentManager;
import com.belneza.jdf_container_plugin.components.router.internal.IJDFRouterDowngradeListener;
import com.belneza.jdf_container_plugin.components.router.internal.IJDFRouterOpenIntercept;
import com.belneza.jdf_container_plugin.components.router.internal.IJDFRouterPageIntercept;
import com.belneza.jdf_container_plugin.components.router.internal.IJDFRouterReadyListener;
import com.belneza.jdf_container_plugin.components.router.internal.IJDFRouterSettings;
import com.belneza.jdf_container_plugin.components.router.protocol.IJDFRouter;
import com.belneza.jdf_container_plugin.container.IJDFComponent;

import io.flutter.embedding.engine.FlutterEngine;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 导航组件 jdrouter：原生路由（Activity 或页面拦截）、Flutter 路由（Flutter 承载页）、传值与回传、截图。
 * Params travel in the extra {@link #EXTRA_PARAMS} as a JDFRouterHelper.SerializableMap; a Flutter
 * page gets its route in the extra {@link #EXTRA_ROUTE}.
 */
public class JDFRouterModule implements IJDFRouter, IJDFComponent {
    public static final String EXTRA_PARAMS = "jdf_router_params";
    public static final String EXTRA_ROUTE = "route";
    /** openPage(Context, Map): the route and its params under these keys, as the jumping channel sends them. */
    public static final String KEY_URL = "url";
    public static final String KEY_PARAMS = "params";

    private Context context;
    private IJDFRouterSettings settings;
    private HashMap<String, String> customConfig;
    private boolean inited;
    private boolean ready;
    private boolean snapshotEnabled;
    private int backgroundMode;
    private FlutterEngine flutterEngine;
    private IJDFRouterDowngradeListener downgradeListener;
    /**
     * Starts empty, so snapshot() can call get() before any activity resumes. It is updated only
     * by CurrentActivityTracker, which exists only after initRouter ran with an application.
     */
    private WeakReference<Activity> currentActivity = new WeakReference<>(null);
    /**
     * Insertion-ordered, so getNativeRoutes lists routes in the order they were added; a later put
     * for the same route replaces the earlier class.
     */
    private final Map<String, Class> nativeRoutes = new LinkedHashMap<>();
    /**
     * Checked before nativeRoutes in open, so a route that has both a page intercept and an
     * activity opens through the intercept.
     */
    private final Map<String, IJDFRouterPageIntercept> pageIntercepts = new LinkedHashMap<>();

    @Override
    public void init(Context context) {
        this.context = context;
    }

    @Override
    public IJDFRouterSettings initSettings(Application application) {
        return new JDFRouterSettings(application);
    }

    @Override
    public void initRouter(IJDFRouterSettings settings, HashMap<String, String> customConfig) {
        initRouter(settings, customConfig, null);
    }

    @Override
    public void initRouter(IJDFRouterSettings settings, HashMap<String, String> customConfig, IJDFRouterReadyListener routerReadyListener) {
        this.settings = settings;
        this.customConfig = customConfig;
        // Null maps in the settings are skipped. putAll adds to routes registered earlier by
        // addNativeRoute, and the settings' entries win on duplicate keys.
        if (settings.getNativeActivityClassMap() != null) {
            nativeRoutes.putAll(settings.getNativeActivityClassMap());
        }
        if (settings.getPageInterceptMap() != null) {
            pageIntercepts.putAll(settings.getPageInterceptMap());
        }
        snapshotEnabled = settings.isSnapshotEnable();
        Application application = settings.getApplication();
        if (application != null) {
            // Without an application no tracker is registered, currentActivity stays empty and
            // snapshot() returns null.
            application.registerActivityLifecycleCallbacks(new CurrentActivityTracker());
        }
        inited = true;
        // The listener is called synchronously at the end of this method, after both flags are
        // set.
        ready = true;
        if (routerReadyListener != null) {
            routerReadyListener.onReady();
        }
    }

    @Override
    public boolean isInited() {
        return inited;
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public IJDFRouterSettings getSettings() {
        return settings;
    }

    @Override
    public void addNativeRoute(String route, IJDFRouterPageIntercept pageIntercept) {
        pageIntercepts.put(route, pageIntercept);
    }

    @Override
    public void addNativeRoute(String route, Class<? extends Activity> activityClass) {
        nativeRoutes.put(route, activityClass);
    }

    @Override
    public List<String> getNativeRoutes() {
        // Activity routes come first in insertion order, then intercept-only routes, and a route
        // in both maps appears once. Example: activities {a, b} and intercepts {b, c} give [a, b,
        // c].
        List<String> routes = new ArrayList<>(nativeRoutes.keySet());
        for (String route : pageIntercepts.keySet()) {
            if (!routes.contains(route)) {
                routes.add(route);
            }
        }
        return routes;
    }

    @Override
    public String getFlutterHomeRoute() {
        return settings == null ? null : settings.getFlutterHomeRoute();
    }

    @Override
    public String getFlutterDefaultRoute() {
        return settings == null ? null : settings.getFlutterDefaultRoute();
    }

    @Override
    public List<String> getFlutterNormalRoutes() {
        return settings == null ? null : settings.getFlutterNormalRoutes();
    }

    @Override
    public String getFlutterWebRoute() {
        return settings == null ? null : settings.getFlutterWebviewRoute();
    }

    @Override
    public void removeFlutterRoute() {
        if (settings == null) return;
        // Clears all four kinds of Flutter route. The normal list becomes a new empty list rather
        // than null, so isFlutterRoute's contains check still runs.
        settings.setFlutterHomeRoute(null)
                .setFlutterDefaultRoute(null)
                .setFlutterWebviewRoute(null)
                .setFlutterNormalRoutes(new ArrayList<String>());
    }

    @Override
    public void removeFlutterRoute(String flutterRoute) {
        if (settings == null || flutterRoute == null) return;
        if (flutterRoute.equals(settings.getFlutterHomeRoute())) settings.setFlutterHomeRoute(null);
        if (flutterRoute.equals(settings.getFlutterDefaultRoute())) settings.setFlutterDefaultRoute(null);
        if (flutterRoute.equals(settings.getFlutterWebviewRoute())) settings.setFlutterWebviewRoute(null);
        if (settings.getFlutterNormalRoutes() != null) {
            // Works on a copy, so the list object the settings held is left unchanged.
            // remove(Object) drops only the first equal entry, so a route listed twice stays once.
            List<String> normalRoutes = new ArrayList<>(settings.getFlutterNormalRoutes());
            normalRoutes.remove(flutterRoute);
            settings.setFlutterNormalRoutes(normalRoutes);
        }
    }

    @Override
    public void setDowngrdeListener(IJDFRouterDowngradeListener listener) {
        downgradeListener = listener;
    }

    /** Opens the Flutter page of the default route. */
    @Override
    public boolean openPage(Context context) {
        // Skips open(), so no open intercept is asked and no downgrade listener is told. A null
        // default route still starts the Flutter host, with a null route extra.
        return startPage(context, null, flutterIntent(context, getFlutterDefaultRoute()), new HashMap<String, Object>(), -1);
    }

    @Override
    public boolean openPage(Context context, String route) {
        return open(context, null, route, null, -1);
    }

    @Override
    public boolean openPage(Context context, String route, int requestCode) {
        return open(context, null, route, null, requestCode);
    }

    @Override
    public boolean openPage(Context context, String route, Map params) {
        return open(context, null, route, params, -1);
    }

    @Override
    public boolean openPage(Context context, String route, Map params, int requestCode) {
        return open(context, null, route, params, requestCode);
    }

    @Override
    public boolean openPage(Context context, Map routeMap) {
        return openPage(context, routeMap, -1);
    }

    @Override
    public boolean openPage(Context context, Map routeMap, int requestCode) {
        // A null map still goes through open, so the intercepts and the downgrade listener see a
        // null route.
        if (routeMap == null) return open(context, null, null, null, requestCode);
        // Casts directly: a url value that is not a String, or params that are not a Map, throw
        // ClassCastException.
        return open(context, null, (String) routeMap.get(KEY_URL), (Map) routeMap.get(KEY_PARAMS), requestCode);
    }

    /**
     * Opens a route from a context, or from a fragment when one is given (the result then comes back
     * to the fragment). Order: the settings' open intercepts, the route's page intercept, its
     * activity, the Flutter routes; a route none of them opens is told to the downgrade listener.
     */
    private boolean open(Context context, Fragment fragment, String route, Map params, int requestCode) {
        // Intercepts and handlers receive the caller's own map, or a new empty one; startPage
        // copies it later.
        Map<String, Object> pageParams = params == null ? new HashMap<String, Object>() : params;
        if (settings != null && settings.getAllInterceptList() != null) {
            for (IJDFRouterOpenIntercept intercept : settings.getAllInterceptList()) {
                // An intercepted open returns false without calling the downgrade listener.
                if (intercept.onIntercept(context, route, pageParams)) {
                    return false;
                }
            }
        }
        boolean opened = false;
        // A route found in a map is handled there only: if that handler fails, the later branches
        // are not tried, but the downgrade listener still is.
        if (route != null && pageIntercepts.containsKey(route)) {
            opened = pageIntercepts.get(route).onOpenPage(context, route, pageParams, requestCode);
        } else if (route != null && nativeRoutes.containsKey(route)) {
            opened = startPage(context, fragment, new Intent(context, nativeRoutes.get(route)), pageParams, requestCode);
        } else if (isFlutterRoute(route)) {
            opened = startPage(context, fragment, flutterIntent(context, route), pageParams, requestCode);
        }
        // Reached for an unknown or null route and for a handler that returned false, such as a
        // page intercept declining or no activity matching the intent.
        if (!opened && downgradeListener != null) {
            downgradeListener.onDowngrade(route, pageParams);
        }
        return opened;
    }

    private boolean isFlutterRoute(String route) {
        // Example: with home route "/home" and normal routes ["/a"], both "/a" and "/home" match
        // and "/b" does not; while settings is null, no route matches.
        if (route == null || settings == null) return false;
        return route.equals(settings.getFlutterHomeRoute())
                || route.equals(settings.getFlutterDefaultRoute())
                || route.equals(settings.getFlutterWebviewRoute())
                || (settings.getFlutterNormalRoutes() != null && settings.getFlutterNormalRoutes().contains(route));
    }

    /** The settings' Flutter activity, else the app's launcher activity (the Flutter host), on the route. */
    private Intent flutterIntent(Context context, String route) {
        Intent intent;
        if (settings != null && settings.getCustomFlutterActivity() != null) {
            intent = new Intent(context, settings.getCustomFlutterActivity());
        } else {
            // Without a custom activity, the package's launcher activity hosts Flutter. Only its
            // component is kept, which drops the launch action and categories.
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // With no launcher activity, the null intent makes startPage return false.
            if (launch == null) return null;
            intent = new Intent().setComponent(launch.getComponent());
        }
        return intent.putExtra(EXTRA_ROUTE, route);
    }

    private boolean startPage(Context context, Fragment fragment, Intent intent, Map<String, Object> params, int requestCode) {
        // A null intent (no Flutter host) fails the open without throwing.
        if (intent == null) return false;
        // Params are copied into a new HashMap inside a SerializableMap, so later changes to the
        // caller's map do not reach the opened page.
        intent.putExtra(EXTRA_PARAMS, toSerializable(params));
        try {
            if (fragment != null) {
                // With a fragment as caller, results go back to the fragment; a negative
                // requestCode means no result is wanted.
                if (requestCode >= 0) {
                    fragment.startActivityForResult(intent, requestCode);
                } else {
                    fragment.startActivity(intent);
                }
            } else if (context instanceof Activity && requestCode >= 0) {
                ((Activity) context).startActivityForResult(intent, requestCode);
            } else {
                // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK. A
                // non-activity context with requestCode >= 0 also lands here and gets no result.
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            }
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    private static JDFRouterHelper.SerializableMap toSerializable(Map<String, Object> params) {
        JDFRouterHelper.SerializableMap map = new JDFRouterHelper.SerializableMap();
        // Null params become an empty map, so the receiving side always finds one.
        map.setMap(params == null ? new HashMap<String, Object>() : new HashMap<>(params));
        return map;
    }

    private static Map<String, Object> fromSerializable(Serializable value) {
        // Anything else in the extra, including a missing one or a SerializableMap holding null,
        // yields a new empty map, so callers never get null.
        if (value instanceof JDFRouterHelper.SerializableMap && ((JDFRouterHelper.SerializableMap) value).getMap() != null) {
            return ((JDFRouterHelper.SerializableMap) value).getMap();
        }
        return new HashMap<>();
    }

    @Override
    public Map<String, Object> getParams(Intent intent) {
        return intent == null ? new HashMap<String, Object>() : fromSerializable(intent.getSerializableExtra(EXTRA_PARAMS));
    }

    @Override
    public IJDFActivityManager getActivityManager(final Activity activity) {
        return new IJDFActivityManager() {
            @Override
            public boolean openPage(String route, Map<String, Object> params, int requestCode) {
                // Uses the given activity as the context, so a requestCode >= 0 delivers the
                // result to that activity's onActivityResult.
                return open(activity, null, route, params, requestCode);
            }

            @Override
            public void finishWithResult(Map<String, Object> result) {
                // The result travels in the same EXTRA_PARAMS extra, so the opener can read it
                // with getParams(data).
                activity.setResult(Activity.RESULT_OK, new Intent().putExtra(EXTRA_PARAMS, toSerializable(result)));
                activity.finish();
            }
        };
    }

    /** A new instance of the settings' Flutter fragment class on the route, or null when none is named. */
    @Override
    public Object getFragment(String route, Map params) {
        if (settings == null || settings.getCustomFlutterFragment() == null) return null;
        try {
            // Built reflectively, which needs an accessible no-argument constructor. The route and
            // copied params go into the arguments that the fragment manager's getParams reads.
            Fragment fragment = (Fragment) settings.getCustomFlutterFragment().newInstance();
            Bundle arguments = new Bundle();
            arguments.putString(EXTRA_ROUTE, route);
            arguments.putSerializable(EXTRA_PARAMS, toSerializable(params));
            fragment.setArguments(arguments);
            return fragment;
        } catch (IllegalAccessException | InstantiationException e) {
            return null;
        }
    }

    @Override
    public IJDFFragmentManager getFragmentManager(Object fragment) {
        // Any object that is not a Fragment, including null, yields no manager.
        if (!(fragment instanceof Fragment)) return null;
        final Fragment page = (Fragment) fragment;
        return new IJDFFragmentManager() {
            @Override
            public boolean openPage(String route, Map<String, Object> params, int requestCode) {
                // The fragment's activity is the context and the fragment starts the activity, so
                // results return to the fragment's onActivityResult.
                return open(page.getActivity(), page, route, params, requestCode);
            }

            @Override
            public Map<String, Object> getParams() {
                return page.getArguments() == null ? new HashMap<String, Object>()
                        : fromSerializable(page.getArguments().getSerializable(EXTRA_PARAMS));
            }
        };
    }

    @Override
    public void initFlutterEngine() {
        // Prefers the application from the settings and falls back to the init context. Each call
        // builds a new engine and replaces the previous reference.
        Context engineContext = settings != null && settings.getApplication() != null ? settings.getApplication() : context;
        flutterEngine = new FlutterEngine(engineContext);
    }

    @Override
    public boolean isFlutterEngineInited() {
        return flutterEngine != null;
    }

    @Override
    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }

    @Override
    public void setBackgroundMode(int mode) {
        backgroundMode = mode;
    }

    @Override
    public void enableSnapshot() {
        snapshotEnabled = true;
        // Writes the settings too, because initRouter reads the flag from there and would
        // otherwise overwrite this change.
        if (settings != null) settings.setSnapshotEnable(true);
    }

    @Override
    public void disableSnapshot() {
        snapshotEnabled = false;
        if (settings != null) settings.setSnapshotEnable(false);
    }

    /** The current activity's window as a Drawable, when snapshots are enabled. */
    @Override
    public Drawable snapshot() {
        Activity activity = currentActivity.get();
        if (!snapshotEnabled || activity == null) return null;
        View view = activity.getWindow().getDecorView();
        // A view not yet laid out has zero size, and Bitmap.createBitmap throws on a zero width or
        // height, so no snapshot is taken.
        if (view.getWidth() <= 0 || view.getHeight() <= 0) return null;
        // ARGB_8888 uses 4 bytes per pixel, so a 1080x2340 window takes about 10 MB.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return new BitmapDrawable(activity.getResources(), bitmap);
    }

    /** Keeps the resumed activity, the one snapshot() draws. */
    private class CurrentActivityTracker implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityResumed(Activity activity) {
            // Each resume replaces the reference, so it names the most recently resumed activity
            // until that activity is destroyed. Being weak, the reference does not keep the
            // activity from being collected.
            currentActivity = new WeakReference<>(activity);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Clears only when the destroyed activity is the one held; destroying a background
            // activity leaves the current one in place.
            if (currentActivity.get() == activity) {
                currentActivity = new WeakReference<>(null);
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
    }
}

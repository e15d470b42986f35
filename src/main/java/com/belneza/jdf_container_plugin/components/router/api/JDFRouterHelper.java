/*
 * Gives static access to the router component registered in JDFContainer under "jdrouter". Each
 * method looks the component up, then forwards the call to it. If the component is absent, getters
 * return null, boolean queries and openPage return false, and actions do nothing. Set-up runs in
 * order: initSettings(application) builds the settings, initRouter passes them on once, and
 * initFlutterEngine then starts the engine. Both initFlutterEngine and isFlutterEngineInited are
 * blocked until isInited reports true.
 */
package com.belneza.jdf_container_plugin.components.router.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.belneza.jdf_container_plugin.assistant.JDFLogger;
import com.belneza.jdf_container_plugin.components.router.internal.IJDFActivityManager;
import com.belneza.jdf_container_plugin.components.router.internal.IJDFFragmentManager;
import com.belneza.jdf_container_plugin.components.router.internal.IJDFRouterDowngradeListener;
import com.belneza.jdf_container_plugin.components.router.internal.IJDFRouterPageIntercept;
import com.belneza.jdf_container_plugin.components.router.internal.IJDFRouterReadyListener;
import com.belneza.jdf_container_plugin.components.router.internal.IJDFRouterSettings;
import com.belneza.jdf_container_plugin.components.router.protocol.IJDFRouter;
import com.belneza.jdf_container_plugin.container.JDFContainer;

import io.flutter.embedding.engine.FlutterEngine;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 导航组件，对外接口。
 * 内置静态接口 JDFRouterHelper
 *
 */
public class JDFRouterHelper {

    /**
     * 如果内置组件jdrouter不存在，返回空
     * @return
     */
    private static IJDFRouter getRouter(){
        // Performs a fresh container lookup on every call. The cast throws ClassCastException if a
        // component of a different type is registered under this key.
        return (IJDFRouter) JDFContainer.getComponent("jdrouter");
    }

    /**
     * 添加原生页面 路由映射
     * @param route 路由字符串
     * @param pageIntercept 路由拦截，可以在路由跳转前在此方法中做逻辑扩展。如不需要，可以为空。
     */
    public static void addNativeRoute(final String route, final IJDFRouterPageIntercept pageIntercept){
        // The wrappers call getRouter twice, once to test and once to forward, so each call makes
        // two container lookups.
        if(getRouter() != null){
            getRouter().addNativeRoute(route, pageIntercept);
        }
    }

    /**
     * 添加原生页面 路由映射
     * @param route 路由字符串
     * @param activityClass 对应class
     */
    public static void addNativeRoute(final String route,  final Class<? extends Activity> activityClass){
        if(getRouter() != null){
            getRouter().addNativeRoute(route, activityClass);
        }
    }

    /**
     * 禁用闪屏
     */
    public static void disableSnapshot(){
        if(getRouter() != null){
            getRouter().disableSnapshot();
        }
    }

    /**
     * 启用闪屏
     */
    public static void enableSnapshot(){
        if(getRouter() != null){
            getRouter().enableSnapshot();
        }
    }

    /**
     * 获取页面管理类，负责跳转和回传。
     * @param activity
     * @return
     */
    public static IJDFActivityManager getActivityManager(Activity activity){
        // A null result cannot tell a missing router apart from a router that itself returned
        // null.
        if(getRouter() == null) return null;
        return getRouter().getActivityManager(activity);
    }

    /**
     * 获取Flutter页面默认路由
     * @return
     */
    public static String getFlutterDefaultRoute(){
        if(getRouter() == null) return null;
        return getRouter().getFlutterDefaultRoute();
    }

    /**
     * 获取Flutter引擎
     * @return
     */
    public static FlutterEngine getFlutterEngine(){
        if(getRouter() == null) return null;
        return getRouter().getFlutterEngine();
    }

    /**
     * 获取Flutter页面首页路由
     * @return
     */
    public static String getFlutterHomeRoute(){
        if(getRouter() == null) return null;
        return getRouter().getFlutterHomeRoute();
    }

    /**
     * 获取Flutter页面 普通页面。
     * @return
     */
    public static List<String> getFlutterNormalRoutes(){
        if(getRouter() == null) return null;
        return getRouter().getFlutterNormalRoutes();
    }

    /**
     * 获取Flutter页面Webview承载页面路由。
     * @return
     */
    public static String getFlutterWebRoute(){
        if(getRouter() == null) return null;
        return getRouter().getFlutterWebRoute();
    }

    public static Object getFragment(String route, Map params){
        if(getRouter() == null) return null;
        return getRouter().getFragment(route, params);
    }

    public static IJDFFragmentManager getFragmentManager(Object fragment){
        if(getRouter() == null) return null;
        return getRouter().getFragmentManager(fragment);
    }

    /**
     * 获取原生跳转目标路由字符串
     * @return
     */
    public static List<String> getNativeRoutes(){
        if(getRouter() == null) return null;
        return getRouter().getNativeRoutes();
    }

    /**
     * 获取本地路由传值集合
     * @param intent
     * @return
     */
    public static Map<String, Object> getParams(Intent intent){
        if(getRouter() == null) return null;
        return getRouter().getParams(intent);
    }

    /**
     * 获取jdroutersettings，如果为空，开发者需要实现initSettings()
     * @return
     */
    public static IJDFRouterSettings getSettings(){
        if(getRouter() == null) return null;
        return getRouter().getSettings();
    }


    /**
     * 在 jdrouter 初始化后调用此方法初始化Flutter 引擎。
     */
    public static void initFlutterEngine(){
        // Does nothing silently until initRouter has taken effect, so call it after initRouter and
        // not before.
        if(getRouter() == null || !isInited()) return;
        getRouter().initFlutterEngine();
    }

    /**
     * 初始化内置组件jdrouter。
     * @param settings 组件初始化参数，
     * @param customConfig
     */
    public static void initRouter(IJDFRouterSettings settings, HashMap<String, String> customConfig){
        // The isInited guard turns repeated calls into no-ops, so the settings and config of the
        // first successful call stay in force.
        if(getRouter() == null || isInited()) return;
        getRouter().initRouter(settings, customConfig);
    }

    /**
     * 初始化内置组件jdrouter。
     * @param settings 组件初始化参数，
     * @param customConfig
     * @param routerReadyListener
     */
    public static void initRouter(IJDFRouterSettings settings, HashMap<String, String> customConfig, IJDFRouterReadyListener routerReadyListener){
        // If the router is already initialised, the method returns early and routerReadyListener
        // is never handed to the router.
        if(getRouter() == null || isInited()) return;
        getRouter().initRouter(settings, customConfig, routerReadyListener);
    }

    /**
     * Unlike the other wrappers, a missing router is logged as an error before null is returned.
     * The settings returned here are the ones to pass to initRouter.
     */
    public static IJDFRouterSettings initSettings(Application application){
        if(getRouter() == null) {
            JDFLogger.getJDFLogger().e("please register JDRouter");
            return null;
        }
        return getRouter().initSettings(application);
    }

    /**
     * Flutter 引擎是否已经初始化
     * @return
     */
    public static boolean isFlutterEngineInited(){
        // Checks isInited first, so this reports false before initRouter even if the router would
        // answer otherwise.
        if(getRouter() == null || !isInited()) return false;
        return getRouter().isFlutterEngineInited();
    }

    /**
     * 内置组件jdrouter是否已经初始化.
     * @return
     */
    public static boolean isInited(){
        if(getRouter() == null) return false;
        return getRouter().isInited();
    }

    /**
     * 内置组件jdrouter是否准备好了，可以进行页面跳转和业务通道通讯。
     * @return
     */
    public static boolean isReady(){
        if(getRouter() == null) return false;
        return getRouter().isReady();
    }

    /**
     * For every openPage overload, false means either that no router is registered or that the
     * router refused or failed the navigation. The caller cannot tell these apart.
     */
    public static boolean openPage(Context context){
        if(getRouter() == null) return false;
        return getRouter().openPage(context);
    }

    /**
     * 跳转页面
     * @param context 上下文
     * @param route 路由字符串
     * @return 是否跳转成功
     */
    public static boolean openPage(final Context context, final String route){
        if(getRouter() == null) return false;
        return getRouter().openPage(context, route);
    }

    /**
     * The requestCode is forwarded unchanged for result-returning navigation; how it is used
     * depends on the router.
     */
    public static boolean openPage(final Context context, final String route, int requestCode){
        if(getRouter() == null) return false;
        return getRouter().openPage(context, route, requestCode);
    }

    public static boolean openPage(Context context, String route, Map params){
        if(getRouter() == null) return false;
        return getRouter().openPage(context, route, params);
    }

    public static boolean openPage(Context context, String route, Map params, int requestCode){
        if(getRouter() == null) return false;
        return getRouter().openPage(context, route, params, requestCode);
    }

    /**
     * Takes the route and its parameters packed into one map instead of separate arguments; the
     * key layout is set by the router implementation.
     */
    public static boolean openPage(Context context, Map routeMap){
        if(getRouter() == null) return false;
        return getRouter().openPage(context, routeMap);
    }

    public static boolean openPage(Context context, Map routeMap, int requestCode){
        if(getRouter() == null) return false;
        return getRouter().openPage(context, routeMap, requestCode);
    }

    /**
     * 移出所有Flutter 路由设置。
     */
    public static void removeFlutterRoute(){
        if(getRouter() == null) return;
        getRouter().removeFlutterRoute();
    }

    /**
     * 移出 Flutter 路由设置
     * @param flutterRoute
     */
    public static void removeFlutterRoute( String flutterRoute){
        if(getRouter() == null) return;
        getRouter().removeFlutterRoute(flutterRoute);
    }

    /**
     * 设置前后台模式
     * @param mode
     */
    public static void setBackgroundMode(int mode){
        // The meaning of the mode values is defined by the router implementation.
        if(getRouter() == null) return;
        getRouter().setBackgroundMode(mode);
    }

    /**
     * 设置降级监听
     * @param listener
     */
    public static void setDowngrdeListener(IJDFRouterDowngradeListener listener){
        if(getRouter() == null) return;
        getRouter().setDowngrdeListener(listener);
    }


    /**
     * 当前界面截图
     * @return 截图
     */
    public static Drawable snapshot() {
        if(getRouter() == null) return null;
        return getRouter().snapshot();
    }

    /**
     * 传值实体
     */
    public static class SerializableMap implements Serializable {

        /**
         * Stays null until setMap is called, so getMap can return null.
         */
        private Map<String, Object> map;
        public SerializableMap() {

        }
        public Map<String, Object> getMap() {
            return map;
        }
        public void setMap(Map<String, Object> map) {
            this.map = map;
        }
    }

}

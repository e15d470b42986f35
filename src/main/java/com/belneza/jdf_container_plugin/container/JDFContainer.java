package com.belneza.jdf_container_plugin.container;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The component registry. Components are kept by the names of JDFComponentConfig and looked up by
 * the static helpers of each component.
 */
public class JDFContainer {
    private static final Map<String, IJDFComponent> components = new ConcurrentHashMap<>();
    private static Context appContext;

    /**
     * Keeps the application context and lets the caller register its components.
     */
    public static void initFlutterComponent(Context context, IJDFContainerLifeCycle lifeCycle) {
        if (context != null) {
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
        if (lifeCycle != null) {
            lifeCycle.onRegister();
        }
    }

    /**
     * Initialises the component with the container's context and keeps it under name, replacing
     * any earlier one.
     */
    public static void registerComponent(String name, IJDFComponent component) {
        component.init(appContext);
        components.put(name, component);
    }

    /**
     * The component registered under name, or null.
     */
    public static Object getComponent(String name) {
        return name == null ? null : components.get(name);
    }
}

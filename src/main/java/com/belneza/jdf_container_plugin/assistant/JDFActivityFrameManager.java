package com.belneza.jdf_container_plugin.assistant;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * The activity that hosts Flutter, as the container plugin last saw it attach.
 */
public class JDFActivityFrameManager {
    private static WeakReference<Activity> currentFlutterActivity = new WeakReference<>(null);

    public static Activity getCurrentFlutterActivity() {
        return currentFlutterActivity.get();
    }

    public static void setCurrentFlutterActivity(Activity activity) {
        currentFlutterActivity = new WeakReference<>(activity);
    }
}

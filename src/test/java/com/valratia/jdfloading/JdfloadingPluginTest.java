/*
 * Exercises the loading plugin through a MainActivity's Flutter engine, sending method calls on
 * the loading channel with DartExecutor.callFromDart and checking the overlay on that activity.
 * shown() returns the overlay text, or null when the overlay is missing or not visible. Tests
 * cover showing and hiding, the default text, unknown methods, separate overlays on separate
 * activities, and reattaching the plugin after a configuration change.
 */
package com.valratia.jdfloading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.jd2025.xufujipark.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;

@RunWith(RobolectricTestRunner.class)
public class JdfloadingPluginTest {
    private static final String CHANNEL = "plugins.flutter.jd.mrd/loading";

    /**
     * Sends an empty map when msg is null and otherwise a map holding only loadMsg; callFromDart
     * must return true, and the Reply records whether the call was answered, its value and any
     * notImplemented.
     */
    private static DartExecutor.Reply call(MainActivity activity, String method, String msg) {
        DartExecutor.Reply reply = new DartExecutor.Reply();
        assertTrue(activity.getFlutterEngine().getDartExecutor().callFromDart(CHANNEL, method,
                msg == null ? Collections.emptyMap() : Collections.singletonMap("loadMsg", msg), reply));
        return reply;
    }

    private static String shown(MainActivity activity) {
        View overlay = activity.findViewById(R.id.loading_rlayout);
        return overlay == null || overlay.getVisibility() != View.VISIBLE ? null
                : ((TextView) overlay.findViewById(R.id.loading_txt)).getText().toString();
    }

    @Test
    public void startLoadingShowsTheOverlayWithItsTextAndStopLoadingHidesIt() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        DartExecutor.Reply reply = call(activity, "startLoading", "Loading data");
        assertEquals("Loading data", shown(activity));
        // startLoading answers with a null result.
        assertTrue(reply.answered);
        assertNull(reply.value);

        assertTrue(call(activity, "stopLoading", null).answered);
        assertNull(shown(activity));

        // Without loadMsg the overlay comes back with the default text.
        call(activity, "startLoading", null);
        assertEquals("加载中...", shown(activity));
        // Any other method name is answered as not implemented.
        assertTrue(call(activity, "other", null).notImplemented);
    }

    @Test
    public void eachActivityShowsItsOwnOverlayAndText() {
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        call(first, "startLoading", "one");
        call(first, "stopLoading", null);
        call(second, "startLoading", "two");

        // first was started and stopped before second was started, yet restarting first changes
        // only first's text; each activity keeps its own overlay.
        call(first, "startLoading", "three");
        assertEquals("three", shown(first));
        assertEquals("two", shown(second));

        // After a configuration change the plugin shows the overlay on the new activity.
        MainActivity rotated = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The new plugin is added to first's engine, but after detaching and reattaching with
        // rotated's binding, calls on first's engine show their text on rotated.
        JdfloadingPlugin plugin = new JdfloadingPlugin();
        first.getFlutterEngine().getPlugins().add(plugin);
        plugin.onDetachedFromActivityForConfigChanges();
        plugin.onReattachedToActivityForConfigChanges(new ActivityPluginBinding(rotated));
        call(first, "startLoading", "four");
        assertEquals("four", shown(rotated));
    }
}

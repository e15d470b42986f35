/*
 * Exercises the router helper: native and Flutter routes, opening pages from Dart's jumping
 * channel or directly, page and open intercepts, results handed back from a page, downgrade on
 * unknown routes, and snapshots. setUp builds the app's main activity and keeps the application,
 * and each test then calls initRouter, which passes an empty map and a ready listener. The told
 * list records ready, downgrade and intercept events in the order they happen, and tests compare
 * it whole. Started intents are read from the shadow application, or from an activity's shadow
 * when the page was opened from that activity, so a null there means nothing was launched.
 */
package com.belneza.jdf_container_plugin.components.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.belneza.jdf_container_plugin.components.router.api.JDFRouterHelper;
import com.belneza.jdf_container_plugin.components.router.internal.IJDFRouterOpenIntercept;
import com.belneza.jdf_container_plugin.components.router.internal.IJDFRouterPageIntercept;
import com.belneza.jdf_container_plugin.components.router.internal.IJDFRouterSettings;
import com.jd2025.xufujipark.MainActivity;

import io.flutter.embedding.engine.dart.DartExecutor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class JDFRouterTest {

    /** A native page that reads the params it was opened with. */
    public static class ParamsActivity extends Activity {
        Map<String, Object> params;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            params = JDFRouterHelper.getParams(getIntent());
        }
    }

    private MainActivity main;
    private Application app;
    /**
     * Shared by the ready listener, the downgrade listener and the page intercept, so its order
     * shows which ran first.
     */
    private final List<String> told = new ArrayList<>();

    @Before
    public void setUp() {
        // The app's start registers the container's components, jdrouter among them.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Returns the settings so a test can add Flutter routes or open intercepts after init.
     */
    private IJDFRouterSettings initRouter() {
        IJDFRouterSettings settings = JDFRouterHelper.initSettings(app);
        JDFRouterHelper.initRouter(settings, new HashMap<String, String>(), () -> told.add("ready"));
        return settings;
    }

    /**
     * Pops one intent from the application's started queue; it is null when nothing was started on
     * the application context.
     */
    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void dartJumpOpensNativeRouteAndPageReadsParams() {
        initRouter();
        JDFRouterHelper.addNativeRoute("native/detail", ParamsActivity.class);
        HashMap<String, Object> params = new HashMap<>();
        params.put("orderId", "A-17");
        params.put("count", 3);
        Map<String, Object> args = new HashMap<>();
        args.put("url", "native/detail");
        args.put("params", params);

        // The jump goes through the channel just as a Dart call would; after the looper idles, the
        // reply's map carries result true.
        DartExecutor.Reply reply = new DartExecutor.Reply();
        assertTrue(main.getFlutterEngine().getDartExecutor()
                .callFromDart("jdf_jumping_plugin_channel", "jumpJDRouterWithCallback", args, reply));
        ShadowLooper.idleMainLooper();
        assertEquals(true, ((Map) reply.value).get("result"));

        Intent started = nextStarted();
        assertNotNull(started);
        assertEquals(ParamsActivity.class.getName(), started.getComponent().getClassName());
        // Building the page from the started intent runs its onCreate, which reads the params
        // back; both the string "A-17" and the integer 3 must survive the trip.
        ParamsActivity page = Robolectric.buildActivity(ParamsActivity.class, started).setup().get();
        assertEquals(params, page.params);
    }

    @Test
    public void initTellsReadyListenerOnceAndIgnoresSecondInit() {
        // Before init the helper reports not inited. The first init calls the ready listener once
        // and makes the helper both inited and ready.
        assertFalse(JDFRouterHelper.isInited());
        IJDFRouterSettings first = initRouter();
        assertEquals(Collections.singletonList("ready"), told);
        assertTrue(JDFRouterHelper.isInited());
        assertTrue(JDFRouterHelper.isReady());

        // A second init keeps the first settings object and does not call the listener again, so
        // told still has one entry.
        initRouter();
        assertSame(first, JDFRouterHelper.getSettings());
        assertEquals(1, told.size());
    }

    @Test
    public void unknownRouteFailsAndIsToldToDowngradeListener() {
        initRouter();
        // For an unregistered route, openPage returns false, the downgrade listener receives the
        // route, and no intent is started.
        JDFRouterHelper.setDowngrdeListener((route, params) -> told.add("downgrade " + route));
        assertFalse(JDFRouterHelper.openPage(app, "native/missing"));
        assertEquals(Arrays.asList("ready", "downgrade native/missing"), told);
        assertNull(nextStarted());
    }

    @Test
    public void flutterRouteOpensFlutterActivityOnRouteUntilRemoved() {
        // A route in the Flutter list opens MainActivity with the route in the "route" extra and
        // the params readable through getParams. Removing "/orders" leaves only "/me", and opening
        // "/orders" then returns false.
        initRouter().setFlutterNormalRoutes(new ArrayList<>(Arrays.asList("/orders", "/me")));
        Map<String, Object> params = new HashMap<>();
        params.put("tab", "open");
        assertTrue(JDFRouterHelper.openPage(app, "/orders", params));

        Intent started = nextStarted();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("/orders", started.getStringExtra("route"));
        assertEquals(params, JDFRouterHelper.getParams(started));

        JDFRouterHelper.removeFlutterRoute("/orders");
        assertEquals(Collections.singletonList("/me"), JDFRouterHelper.getFlutterNormalRoutes());
        assertFalse(JDFRouterHelper.openPage(app, "/orders"));
    }

    @Test
    public void interceptsDecide() {
        IJDFRouterSettings settings = initRouter();
        // Registered in place of an activity, this intercept handles the open itself, and its
        // boolean becomes openPage's result. The request code arrives as given (5) or as -1 when
        // openPage is called without one; since the intercept starts nothing, no intent is queued.
        IJDFRouterPageIntercept intercept = (context, route, params, requestCode) -> {
            told.add(route + " " + params.get("id") + " " + requestCode);
            return !"no".equals(params.get("id"));
        };
        JDFRouterHelper.addNativeRoute("native/scan", intercept);
        Map<String, Object> params = new HashMap<>();
        params.put("id", "yes");
        assertTrue(JDFRouterHelper.openPage(main, "native/scan", params, 5));
        params.put("id", "no");
        assertFalse(JDFRouterHelper.openPage(main, "native/scan", params));
        assertEquals(Arrays.asList("ready", "native/scan yes 5", "native/scan no -1"), told);
        assertNull(nextStarted());

        // An open intercept that says true stops every open before the page's own handling.
        JDFRouterHelper.addNativeRoute("native/detail", ParamsActivity.class);
        // The open intercept returns true for "native/detail" because it starts with "native/d",
        // so the open stops before the route's activity starts and openPage returns false.
        settings.setAllInterceptList(Collections.<IJDFRouterOpenIntercept>singletonList(
                (context, route, p) -> route.startsWith("native/d")));
        assertFalse(JDFRouterHelper.openPage(main, "native/detail"));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void activityManagerOpensForResultAndHandsResultBack() {
        initRouter();
        JDFRouterHelper.addNativeRoute("native/detail", ParamsActivity.class);
        Map<String, Object> params = new HashMap<>();
        params.put("id", 9);
        // Through main's activity manager, the page is started for result with request code 7, so
        // it lands in main's for-result queue, not the application's queue.
        assertTrue(JDFRouterHelper.getActivityManager(main).openPage("native/detail", params, 7));
        ShadowActivity.IntentForResult forResult = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(7, forResult.requestCode);

        ParamsActivity page = Robolectric.buildActivity(ParamsActivity.class, forResult.intent).setup().get();
        Map<String, Object> result = new HashMap<>();
        result.put("picked", "B");
        // finishWithResult finishes the page with RESULT_OK and puts the map into the result
        // intent in the form getParams reads back.
        JDFRouterHelper.getActivityManager(page).finishWithResult(result);
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertEquals(result, JDFRouterHelper.getParams(shadowOf(page).getResultIntent()));
    }

    @Test
    public void snapshotOnlyWhenEnabled() {
        initRouter();
        // With an activity running, snapshot stays null until enableSnapshot, and returns to null
        // after disableSnapshot.
        Robolectric.buildActivity(ParamsActivity.class).setup();
        assertNull(JDFRouterHelper.snapshot());
        JDFRouterHelper.enableSnapshot();
        assertNotNull(JDFRouterHelper.snapshot());
        JDFRouterHelper.disableSnapshot();
        assertNull(JDFRouterHelper.snapshot());
    }
}

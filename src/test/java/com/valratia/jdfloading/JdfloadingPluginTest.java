package com.valratia.jdfloading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

@RunWith(RobolectricTestRunner.class)
public class JdfloadingPluginTest {
    private static final String CHANNEL = "plugins.flutter.jd.mrd/loading";

    @Test
    public void startLoadingShowsTheOverlayWithItsTextAndStopLoadingHidesIt() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DartExecutor dart = activity.getFlutterEngine().getDartExecutor();
        DartExecutor.Reply reply = new DartExecutor.Reply();

        assertTrue(dart.callFromDart(CHANNEL, "startLoading", Collections.singletonMap("loadMsg", "Loading data"), reply));
        View overlay = activity.findViewById(R.id.loading_rlayout);
        TextView text = activity.findViewById(R.id.loading_txt);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals("Loading data", text.getText().toString());

        dart.callFromDart(CHANNEL, "stopLoading", null, reply);
        assertEquals(View.GONE, overlay.getVisibility());

        // Without loadMsg the overlay comes back with the default text.
        dart.callFromDart(CHANNEL, "startLoading", Collections.emptyMap(), reply);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals("加载中...", text.getText().toString());
        dart.callFromDart(CHANNEL, "stopLoading", null, reply);

        // Neither method answers Dart.
        assertFalse(reply.answered);
    }
}

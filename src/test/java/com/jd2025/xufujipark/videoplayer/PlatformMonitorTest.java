/*
 * Drives PlatformDetailActivity with the test playing the server. launch installs a Dart-side
 * handler that records each doPostRequest path and parameters and acknowledges it with null.
 * onLaunch, given two platforms, then makes MainActivity start the detail screen. answer feeds
 * results back through responseCallback on the same channel, keyed by path. Tests cover the task
 * list, the live stream, work-info polling, moving the player to full screen and back, and
 * switching to a platform without a channel.
 */
package com.jd2025.xufujipark.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jd2025.xufujipark.MainActivity;
import com.jd2025.xufujipark.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;

@RunWith(RobolectricTestRunner.class)
public class PlatformMonitorTest {
    /**
     * Requests go out and results come back on this one channel, both keyed by path.
     */
    private static final String NET = "lomir:doRequest.request";
    /**
     * Two platforms on station S1. The second has an empty channelCode, and selectedIndex 0 opens
     * the screen on A01.
     */
    private static final String PLATFORMS = "{\"platformStr\":["
            + "{\"platformName\":\"A01\",\"platformCode\":\"P1\",\"stationCode\":\"S1\",\"channelCode\":\"C1\"},"
            + "{\"platformName\":\"A02\",\"platformCode\":\"P2\",\"stationCode\":\"S1\",\"channelCode\":\"\"}],"
            + "\"selectedIndex\":0}";
    /**
     * asked keeps request paths in call order. params keeps the latest parameters per path, so a
     * repeat request overwrites the earlier entry.
     */
    private final List<String> asked = new ArrayList<>();
    private final Map<String, Object> params = new HashMap<>();
    private DartExecutor dart;
    private ActivityController<PlatformDetailActivity> controller;
    private PlatformDetailActivity screen;

    @Before
    public void launch() {
        // Registers the first platform's rtmp URL with the shadow player so that setting it as a
        // data source succeeds.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("rtmp://127.0.0.1/live/C1"),
                new ShadowMediaPlayer.MediaInfo(0, 0));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        dart = main.getFlutterEngine().getDartExecutor();
        dart.setDartHandler((channel, call, callback) -> {
            // Only doPostRequest calls on the network channel are recorded and acknowledged. Other
            // calls get no callback.
            if (NET.equals(channel) && "doPostRequest".equals(call.method)) {
                String path = call.argument("path");
                asked.add(path);
                params.put(path, call.argument("parameters"));
                callback.success(null);
            }
        });
        dart.callFromDart("lomir:jdf_video_player", "onLaunch", PLATFORMS, new DartExecutor.Reply());
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The controller is kept for the pause/resume and configuration changes later on.
        controller = Robolectric.buildActivity(PlatformDetailActivity.class, intent).setup();
        screen = controller.get();
    }

    private void answer(String path, String json) {
        Map<String, Object> args = new HashMap<>();
        args.put("path", path);
        args.put("successResult", json);
        dart.callFromDart(NET, "responseCallback", args, new DartExecutor.Reply());
        // Idling applies the UI updates that the result triggers before the test reads views.
        ShadowLooper.idleMainLooper();
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void launchFillsTasksPlaysStreamAndPollsWorkInfo() {
        assertEquals("月台：A01", text(screen.getWindow().getDecorView(), R.id.tv_platform_name));
        assertTrue(asked.contains("/icenter/getPlatformMonitorDetail"));
        assertTrue(asked.contains("/icenter/getLiveUrl"));
        // One task in each list, in the order working, exception, stocking.
        answer("/icenter/getPlatformMonitorDetail", "{\"platformCode\":\"P1\","
                + "\"workingTaskList\":[{\"carLicense\":\"京A1\",\"loadType\":0}],"
                + "\"expTaskList\":[{\"carLicense\":\"京E3\",\"useTimeStr\":\"超时 12分\"}],"
                + "\"stockingTaskList\":[{\"carLicense\":\"京S2\",\"hangCarLicense\":\"京S88挂\",\"progress\":40}]}");
        RecyclerView tasks = screen.findViewById(R.id.platform_state_recycle_view);
        // A RecyclerView creates child views only after measure and layout, so without these calls
        // getChildCount stays 0.
        tasks.measure(0, 0);
        tasks.layout(0, 0, 480, 2000);
        assertEquals(3, tasks.getChildCount());
        // Rows come out in a fixed order, stocking then working then exception, not in the
        // response's list order.
        String[][] rows = {{"预占", "京S2"}, {"停靠", "京A1"}, {"异常", "京E3"}};
        for (int i = 0; i < 3; i++) {
            assertEquals(rows[i][0], text(tasks.getChildAt(i), R.id.tv_dock));
            assertEquals(rows[i][1], text(tasks.getChildAt(i), R.id.tv_truck));
        }
        // The stocking row shows its progress, 40, as a percentage.
        assertEquals("备货进度：40%", text(tasks.getChildAt(0), R.id.tv_progress));
        assertEquals(R.mipmap.ic_unload, shadowOf(((android.widget.ImageView) tasks.getChildAt(0)
                .findViewById(R.id.iv_dock)).getDrawable()).getCreatedFromResId());
        // a resume refetches: a row without a trailer shows 无, not its recycled view's plate
        controller.pause().resume();
        answer("/icenter/getPlatformMonitorDetail",
                "{\"platformCode\":\"P1\",\"expTaskList\":[{\"carLicense\":\"京E3\"}]}");
        tasks.measure(0, 0);
        tasks.layout(0, 0, 480, 2000);
        assertEquals("无", text(tasks.getChildAt(0), R.id.tv_trailer));

        // Clearing the list means that the last-entry check further down sees only requests made
        // after this point.
        asked.clear();
        String live = "{\"rtmp\":\"rtmp://127.0.0.1/live/C1\",\"snapUrl\":\"\"}";
        answer("/icenter/getLiveUrl", live);
        // off Wi-Fi the stream waits for the play button
        View play = screen.findViewById(R.id.iv_pause);
        assertEquals(View.VISIBLE, play.getVisibility());
        // Clicking play requests the live URL again, and once that is answered the play button
        // hides and work-info polling starts.
        play.performClick();
        answer("/icenter/getLiveUrl", live);
        assertEquals(View.GONE, play.getVisibility());
        assertEquals("/DigitalPlatformApsApi/getPlatformWorkInfo", asked.get(asked.size() - 1));
        // This request's parameters are the bare platform code rather than a map.
        assertEquals("P1", params.get("/DigitalPlatformApsApi/getPlatformWorkInfo"));
        answer("/DigitalPlatformApsApi/getPlatformWorkInfo",
                "{\"platformCode\":\"P1\",\"manNums\":3,\"carLicense\":\"京A1\"}");
        // Absent fields fall back: trailer plate shows 无 and load rate shows 0%, while plate and
        // head count come from the response.
        assertEquals("车    牌：京A1\n挂车牌：无\n装载率：0%\n人    数：3",
                text(screen.getWindow().getDecorView(), R.id.tv_workinfo));
    }

    private void turn(String qualifier) {
        // Changing qualifiers and then delivering a configuration change is what makes the screen
        // see the new orientation. Requesting an orientation does not turn the simulated device.
        RuntimeEnvironment.setQualifiers(qualifier);
        controller.configurationChange(new Configuration(screen.getResources().getConfiguration()));
    }

    @Test
    public void fullScreenMovesPlayerAndCloseReturnsIt() {
        View player = screen.findViewById(R.id.videoPlayer);
        View portraitParent = (View) player.getParent();
        screen.findViewById(R.id.iv_to_full_screen).performClick();
        // The full-screen button only requests landscape; the player moves once the landscape
        // configuration arrives.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.getRequestedOrientation());
        turn("+land");
        assertEquals(screen.findViewById(R.id.fl_full_video_container), player.getParent());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_close).getVisibility());
        screen.findViewById(R.id.tv_close).performClick();
        // Close requests portrait, and the portrait configuration moves the player back to its
        // first parent and hides the full-screen container.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, screen.getRequestedOrientation());
        turn("+port");
        assertEquals(portraitParent, player.getParent());
        assertEquals(View.GONE, screen.findViewById(R.id.fl_full_video_container).getVisibility());
    }

    @Test
    public void switchingToPlatformWithoutChannelShowsNoVideoAndEmptyTasks() {
        RecyclerView switcher = screen.findViewById(R.id.change_platform_recycle_view);
        switcher.measure(0, 0);
        // Laying out the switcher creates both platform items so child 1 can be clicked.
        switcher.layout(0, 0, 480, 100);
        asked.clear();
        switcher.getChildAt(1).performClick();
        assertEquals("月台：A02", text(screen.getWindow().getDecorView(), R.id.tv_platform_name));
        assertEquals("P2", ((Map<?, ?>) params.get("/icenter/getPlatformMonitorDetail")).get("platformCode"));
        // Only the task fetch, with platformCode P2, goes out, because A02 has no channel to fetch
        // a live URL for.
        assertEquals(1, asked.size());
        ShadowLooper.idleMainLooper();
        // Selection moves to the tapped item once posted updates run.
        assertTrue(switcher.getChildAt(1).isSelected() && !switcher.getChildAt(0).isSelected());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_video_empty).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.iv_to_full_screen).getVisibility());
        // A response with no task lists shows the empty layout.
        answer("/icenter/getPlatformMonitorDetail", "{\"platformCode\":\"P2\"}");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.item_layout_empty).getVisibility());
    }
}

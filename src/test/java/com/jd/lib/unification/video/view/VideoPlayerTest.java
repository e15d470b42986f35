/*
 * Tests the video player view with Robolectric's media player shadow. A URI registered with media
 * info can be prepared, played and run to its end, and one the shadow does not know is reported
 * with a toast. setUp places a new player in a plain activity, and idleFor advances the main
 * looper's clock so scheduled media events and the player's delayed tasks run.
 */
package com.jd.lib.unification.video.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.jd.unalbumwidget.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {
    private Activity activity;
    private VideoPlayer player;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        player = new VideoPlayer(activity);
        activity.setContentView(player);
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void playsARegisteredUriAndShowsTheCoverUntilRenderingStarts() {
        Uri uri = Uri.parse("file:///sdcard/clip.mp4");
        // Registers the clip as 5000 ms long with a 200 ms preparation delay; the rendering-start
        // event is scheduled 30 ms into playback.
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(5000, 200);
        info.scheduleInfoAtOffset(30, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, uri), info);
        View cover = player.findViewById(R.id.loadingCover);

        player.setVideoUri(uri);
        idleFor(300);
        // After 300 ms the clip is prepared but not started, so the cover is still showing.
        assertFalse(player.isPlaying());
        assertEquals(View.VISIBLE, cover.getVisibility());

        player.start();
        assertTrue(player.isPlaying());
        assertEquals(View.VISIBLE, cover.getVisibility());
        // Rendering starts 30 ms in, before the player's own 100 ms fallback hides the cover.
        idleFor(50);
        assertEquals(View.GONE, cover.getVisibility());
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Starting playback asks for transient audio focus.
        assertEquals(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT, shadowOf(audio).getLastAudioFocusRequest().durationHint);

        idleFor(2000);
        assertEquals(5000, player.getDuration());
        // By now 6050 ms have passed since start, past the 5000 ms length, so playback has stopped
        // and the cover is shown again.
        idleFor(4000);
        assertFalse(player.isPlaying());
        assertEquals(View.VISIBLE, cover.getVisibility());
    }

    @Test
    public void aUriThePlayerCannotOpenIsReported() {
        // No media info is registered for this URI, so opening it fails; the player shows its
        // error toast and is not playing.
        player.setVideoUri(Uri.parse("file:///sdcard/missing.mp4"));
        idleFor(300);
        assertEquals("视频君走失了我们正在寻找...", ShadowToast.getTextOfLatestToast());
        assertFalse(player.isPlaying());
    }
}

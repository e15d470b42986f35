/*
 * Drives the image picker plugin end to end through MainActivity's Flutter engine under
 * Robolectric. Each test sends a channel call, then plays the device's part: it starts the
 * activity the plugin asked for, taps its views and hands the activity's result back. setUp
 * registers a media content provider and grants image-reading permission so the album has rows to
 * list. Helpers seed images into external storage and the media store. awaitReply pumps the main
 * looper for answers that arrive only after compression off the main thread.
 */
package com.jd.mrd.flutter.plugins.imagepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;

import com.jd.lib.unification.album.activity.PhotoAlbumActivity;
import com.jd.lib.unification.video.recorder.VideoRecorderActivity;
import com.jd.unalbumwidget.R;
import com.jd2025.xufujipark.MainActivity;

import example.MediaStoreProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.embedding.engine.dart.DartExecutor;

@RunWith(RobolectricTestRunner.class)
public class ImagePickerPluginTest {
    /**
     * callFromDart routes by this exact string, so it has to equal the channel name the plugin
     * registers.
     */
    private static final String CHANNEL = "plugins.flutter.jd.mrd/image_picker";
    private MainActivity main;

    @Before
    public void setUp() {
        // Backs the "media" authority with MediaStoreProvider, so that inserts into the external
        // images table and the album's queries reach one provider.
        Robolectric.buildContentProvider(MediaStoreProvider.class).create("media");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Robolectric reports this permission as granted from here on, so a permission check in
        // the picker passes without a prompt.
        shadowOf(main.getApplication()).grantPermissions("android.permission.READ_MEDIA_IMAGES");
    }

    /**
     * Builds the argument map from alternating keys and values: call("pickImage", "source", 1,
     * "maxPickSize", 2) yields {source=1, maxPickSize=2}. An odd count throws on the missing
     * value, and a non-String key fails the cast. The reply comes back at once and may still be
     * unanswered.
     */
    private DartExecutor.Reply call(String method, Object... keyValues) {
        Map<String, Object> args = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            args.put((String) keyValues[i], keyValues[i + 1]);
        }
        DartExecutor.Reply reply = new DartExecutor.Reply();
        main.getFlutterEngine().getDartExecutor().callFromDart(CHANNEL, method, args, reply);
        return reply;
    }

    private static void writeImage(File file, int width, int height) throws Exception {
        // A fresh sandbox may lack the Pictures folder, and FileOutputStream will not create it.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(40, 120, 200));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /**
     * Writes a 64x48 image into public Pictures and registers its absolute path, which is the
     * value the plugin is expected to hand back. Every row gets the same DATE_ADDED.
     */
    private String addToMediaStore(String name) throws Exception {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), name);
        writeImage(file, 64, 48);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.DATE_ADDED, 1000);
        main.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return file.getAbsolutePath();
    }

    /** Starts the activity that {@code from} asked for, as the device does. */
    private static <T extends Activity> T startRequested(Activity from, Class<T> type) {
        ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
        // Fails early if the plugin launched some other screen. Building the activity from the
        // same intent delivers the plugin's extras, such as the pick limit.
        assertEquals(type.getName(), next.intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, next.intent).setup().get();
    }

    /** Hands the finished activity's result back to the activity that asked for it. */
    private static void returnResult(Activity to, Activity finished) {
        // receiveResult finds the pending request by matching the intent. finished.getIntent() is
        // the request intent that startRequested reused, so the result reaches the right request.
        assertTrue(finished.isFinishing());
        ShadowActivity done = shadowOf(finished);
        shadowOf(to).receiveResult(finished.getIntent(), done.getResultCode(), done.getResultIntent());
    }

    private static void awaitReply(DartExecutor.Reply reply) throws InterruptedException {
        // Runs up to 200 rounds of a 20 ms sleep plus 20 ms of looper time, about 4 s in all. The
        // sleep lets worker threads progress, and idling delivers what they post to the main
        // thread. A timeout does not fail here; the caller's assertions catch it.
        for (int i = 0; i < 200 && !reply.answered; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    @Test
    public void galleryPickReturnsTheTappedImagesInTappedOrder() throws Exception {
        String older = addToMediaStore("older.jpg");
        String newer = addToMediaStore("newer.jpg");
        DartExecutor.Reply reply = call("pickImage", "source", 1, "maxPickSize", 2);
        PhotoAlbumActivity album = startRequested(main, PhotoAlbumActivity.class);
        GridView grid = album.findViewById(R.id.unalbum_grid);
        // Exactly the two inserted rows are listed.
        assertEquals(2, grid.getCount());
        // Taps child 1 and then child 0. The reply lists older before newer, so the newer image
        // sits first in the grid and the reply keeps tap order.
        grid.getChildAt(1).performClick();
        grid.getChildAt(0).performClick();
        album.findViewById(R.id.unalbum_confirm).performClick();
        returnResult(main, album);
        assertEquals(Arrays.asList(older, newer), reply.value);
    }

    @Test
    public void galleryKeepsPreselectedPathsAndLimitsTheCount() throws Exception {
        addToMediaStore("one.jpg");
        String two = addToMediaStore("two.jpg");
        DartExecutor.Reply reply = call("pickImage", "source", 1, "maxPickSize", 2,
                "paths", Collections.singletonList("/sdcard/earlier.jpg"));
        PhotoAlbumActivity album = startRequested(main, PhotoAlbumActivity.class);
        GridView grid = album.findViewById(R.id.unalbum_grid);
        grid.getChildAt(0).performClick();
        // The limit of two is reached: this tap is refused.
        grid.getChildAt(1).performClick();
        // Lets posted view updates land before the checkmarks are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(grid.getChildAt(0).findViewById(R.id.unalbum_check).isSelected());
        assertFalse(grid.getChildAt(1).findViewById(R.id.unalbum_check).isSelected());
        album.findViewById(R.id.unalbum_confirm).performClick();
        returnResult(main, album);
        // Preselected paths come first, followed by the tapped image (child 0, the newer one).
        assertEquals(Arrays.asList("/sdcard/earlier.jpg", two), reply.value);
    }

    @Test
    public void backInTheAlbumAnswersNullAndFreesThePicker() throws Exception {
        DartExecutor.Reply reply = call("pickImage", "source", 1, "maxPickSize", 1);
        // While the first pick is pending, a second call is refused with the error code instead of
        // being queued.
        DartExecutor.Reply second = call("pickImage", "source", 0);
        assertEquals("already_active", second.errorCode);
        PhotoAlbumActivity album = startRequested(main, PhotoAlbumActivity.class);
        album.findViewById(R.id.unalbum_back).performClick();
        returnResult(main, album);
        assertTrue(reply.answered);
        // Backing out answers with a null value rather than an error.
        assertNull(reply.value);
        // A new call is accepted and opens the album again, which shows the pending request was
        // cleared.
        call("pickImage", "source", 1, "maxPickSize", 1);
        startRequested(main, PhotoAlbumActivity.class);
    }

    /** One test: FileProvider keeps its roots in a static cache, which outlives a test's folders. */
    @Test
    public void cameraPickReturnsOneCompressedPathAndCancelReturnsNull() throws Exception {
        // Source 0 opens VideoRecorderActivity, which starts the capture intent itself. Cancelling
        // that capture makes the recorder finish, and the plugin answers null.
        DartExecutor.Reply cancelled = call("pickImage", "source", 0);
        VideoRecorderActivity recorder = startRequested(main, VideoRecorderActivity.class);
        Intent capture = shadowOf(recorder).getNextStartedActivityForResult().intent;
        shadowOf(recorder).receiveResult(capture, Activity.RESULT_CANCELED, null);
        returnResult(main, recorder);
        assertTrue(cancelled.answered);
        assertNull(cancelled.value);

        DartExecutor.Reply reply = call("pickImage", "source", 0);
        recorder = startRequested(main, VideoRecorderActivity.class);
        // The device's camera writes its shot to the requested output.
        capture = shadowOf(recorder).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Stands in for the camera output: a 2400x3200 JPEG is copied through the content resolver
        // into the Uri the capture intent asked for.
        File shot = File.createTempFile("shot", ".jpg");
        writeImage(shot, 2400, 3200);
        try (OutputStream out = recorder.getContentResolver().openOutputStream(output)) {
            out.write(java.nio.file.Files.readAllBytes(shot.toPath()));
        }
        shadowOf(recorder).receiveResult(capture, Activity.RESULT_OK, null);
        returnResult(main, recorder);
        // The reply arrives only after compression, so the looper must be pumped.
        awaitReply(reply);
        List<?> paths = (List<?>) reply.value;
        assertEquals(1, paths.size());
        String path = (String) paths.get(0);
        assertTrue(path, path.contains("/JDCompress/IMG_"));
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // Each side is halved, 2400x3200 to 1200x1600, and the aspect ratio is kept.
        assertEquals(1200, options.outWidth);
        assertEquals(1600, options.outHeight);
    }

    @Test
    public void compressImagesReturnsTheCompressedPaths() throws Exception {
        File dir = main.getExternalFilesDir(null);
        File big = new File(dir, "big.jpg");
        // A 3000x2000 source is expected back as JDCompress/big.jpg under the external storage
        // root, keeping its name and reduced to a width of 1000, one third.
        writeImage(big, 3000, 2000);
        DartExecutor.Reply reply = call("compressImages", "imageList",
                new java.util.ArrayList<>(Collections.singletonList(big.getAbsolutePath())));
        awaitReply(reply);
        String path = (String) ((List<?>) reply.value).get(0);
        assertEquals(new File(Environment.getExternalStorageDirectory(), "JDCompress/big.jpg").getAbsolutePath(), path);
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        assertEquals(1000, bitmap.getWidth());
        // An empty list is answered during the call itself, without pumping the looper, since
        // .value is read right after call returns.
        assertEquals(Collections.emptyList(), call("compressImages", "imageList", new java.util.ArrayList<String>()).value);
    }
}

/*
 * Checks the compressImages channel method, which takes a list of file paths and answers with a
 * list of output paths. Inputs are random-pixel bitmaps, which compress poorly, so they stay above
 * the 80 KB that the helper comments give as the size the plugin leaves alone; garbage files are
 * random bytes of that size with no image data. call posts a batch without waiting, await pumps
 * the main looper until the batch is answered, and compress chains the two for batches expected to
 * succeed.
 */
package com.galvevo.image_compress_plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.Looper;

import com.jd2025.xufujipark.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import io.flutter.embedding.engine.dart.DartExecutor;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImageCompressPluginTest {
    private static final String CHANNEL = "image_compress_plugin";

    /**
     * Each output must sit in the JDCompress folder under the app's external files directory, be
     * non-empty, and be smaller than the smaller of the two inputs.
     */
    @Test
    public void compressImagesAnswersSmallerFilesInJDCompress() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        File jpg = noise(activity.getCacheDir(), "a.jpg", Bitmap.CompressFormat.JPEG);
        File png = noise(activity.getCacheDir(), "b.png", Bitmap.CompressFormat.PNG);

        List<String> paths = compress(activity, jpg.getPath(), png.getPath());

        assertEquals(2, paths.size());
        File outDir = new File(activity.getExternalFilesDir(null), "JDCompress");
        for (String path : paths) {
            File out = new File(path);
            assertEquals(outDir, out.getParentFile());
            assertTrue(out.length() > 0 && out.length() < Math.min(jpg.length(), png.length()));
        }
    }

    @Test
    public void gifsAreHandedBackUncompressed() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The file holds PNG data under an upper-case .GIF name; the answer is a list holding its
        // own path, unchanged.
        File gif = noise(activity.getCacheDir(), "c.GIF", Bitmap.CompressFormat.PNG);

        assertEquals(Arrays.asList(gif.getPath()), compress(activity, gif.getPath()));
    }

    @Test
    public void emptyFailingAndOverlappingBatchesAreEachAnsweredOnce() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Counts error calls, so the test can show that a batch of two unreadable files gets one
        // error in total, not one per file.
        final int[] errors = {0};
        DartExecutor.Reply failing = call(activity, new DartExecutor.Reply() {
            @Override
            public void error(String code, String message, Object details) {
                errors[0]++;
                super.error(code, message, details);
            }
        }, garbage(activity.getCacheDir(), "x.jpg"), garbage(activity.getCacheDir(), "y.jpg"));
        await(failing);
        // Keeps the looper running about 300 ms past the first answer, so a late second error
        // would still be counted.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, errors[0]);
        // An empty batch is answered with an empty list.
        assertEquals(Collections.emptyList(), compress(activity));

        File jpg = noise(activity.getCacheDir(), "a.jpg", Bitmap.CompressFormat.JPEG);
        File png = noise(activity.getCacheDir(), "b.png", Bitmap.CompressFormat.PNG);
        DartExecutor.Reply first = call(activity, new DartExecutor.Reply(), jpg.getPath(), png.getPath());
        // This batch is sent while the first is still running and is refused at once with
        // "already_active", before any waiting; the first batch still ends with both outputs.
        DartExecutor.Reply second = call(activity, new DartExecutor.Reply(), jpg.getPath());
        assertEquals("already_active", second.errorCode);
        await(first);
        assertEquals(2, ((List<?>) first.value).size());
    }

    /**
     * Wraps the paths in a mutable ArrayList and returns without pumping the looper, so the answer
     * may still be pending.
     */
    private static DartExecutor.Reply call(MainActivity activity, DartExecutor.Reply reply, String... paths) {
        activity.getFlutterEngine().getDartExecutor()
                .callFromDart(CHANNEL, "compressImages", new ArrayList<>(Arrays.asList(paths)), reply);
        return reply;
    }

    /**
     * Up to 500 rounds of a 10 ms sleep plus a looper idle, then fails if the reply is still
     * unanswered.
     */
    private static void await(DartExecutor.Reply reply) throws InterruptedException {
        for (int i = 0; i < 500 && !reply.answered; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(reply.answered);
    }

    @SuppressWarnings("unchecked")
    private static List<String> compress(MainActivity activity, String... paths) throws InterruptedException {
        DartExecutor.Reply reply = call(activity, new DartExecutor.Reply(), paths);
        await(reply);
        return (List<String>) reply.value;
    }

    /** A file over 80 KB that is no image. */
    private static String garbage(File dir, String name) throws IOException {
        File file = new File(dir, name);
        byte[] bytes = new byte[100 * 1024];
        new Random(2).nextBytes(bytes);
        Files.write(file.toPath(), bytes);
        return file.getPath();
    }

    /** An image of random pixels, well over the 80 KB that the plugin leaves alone. */
    private static File noise(File dir, String name, Bitmap.CompressFormat format) throws IOException {
        // The fixed seed keeps the pixels, and so the file sizes, the same on every run. OR-ing
        // 0xff000000 makes each pixel fully opaque, and 600 by 400 random colours at quality 100
        // give a large file.
        Random random = new Random(1);
        Bitmap bitmap = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 400; y++) {
            for (int x = 0; x < 600; x++) {
                bitmap.setPixel(x, y, 0xff000000 | random.nextInt(0x1000000));
            }
        }
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, 100, out);
        }
        // Guards the premise that the input is over the 80 KB threshold; a smaller file would test
        // nothing.
        assertTrue(file.length() > 80 * 1024);
        return file;
    }
}

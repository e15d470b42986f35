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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import io.flutter.embedding.engine.dart.DartExecutor;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImageCompressPluginTest {
    private static final String CHANNEL = "image_compress_plugin";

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
        File gif = noise(activity.getCacheDir(), "c.GIF", Bitmap.CompressFormat.PNG);

        assertEquals(Arrays.asList(gif.getPath()), compress(activity, gif.getPath()));
    }

    @SuppressWarnings("unchecked")
    private static List<String> compress(MainActivity activity, String... paths) throws InterruptedException {
        DartExecutor.Reply reply = new DartExecutor.Reply();
        activity.getFlutterEngine().getDartExecutor()
                .callFromDart(CHANNEL, "compressImages", new ArrayList<>(Arrays.asList(paths)), reply);
        for (int i = 0; i < 500 && !reply.answered; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(reply.answered);
        return (List<String>) reply.value;
    }

    /** An image of random pixels, well over the 80 KB that the plugin leaves alone. */
    private static File noise(File dir, String name, Bitmap.CompressFormat format) throws IOException {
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
        assertTrue(file.length() > 80 * 1024);
        return file;
    }
}

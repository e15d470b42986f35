/*
 * Unit tests for ImageUtil's static helpers: the sample-size choice against a 1080x1920 target,
 * reading EXIF orientation and turning compressImage's output upright, the file-size bound that
 * compressImage reaches, and null for sources it cannot decode. TemporaryFolder gives each test
 * fresh files and deletes them afterwards.
 */
package com.jd.mrd.flutter.plugins.imagepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class ImageUtilTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Only the bounds are filled in, as a bounds-only decode would leave them, so no bitmap is
     * needed. Width is measured against 1080 and height against 1920.
     */
    private static int sampleSize(int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = width;
        options.outHeight = height;
        return ImageUtil.calculateInSampleSize(options, 1080, 1920);
    }

    /**
     * Writes a blank JPEG, then sets the EXIF orientation tag. saveAttributes rewrites the file in
     * place.
     */
    private File jpeg(String name, int width, int height, int orientation) throws Exception {
        File file = folder.newFile(name);
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.saveAttributes();
        return file;
    }

    @Test
    public void sampleSizeIsOneWhenTheImageFitsElseTheLargerRoundedRatio() {
        // 1080x1920 fits, giving 1. For 4000x3000 the ratios are 4000/1080≈3.7 and 3000/1920≈1.56,
        // and the larger rounds to 4. For 1000x3000 only height exceeds the target: 1.56 rounds to
        // 2.
        assertEquals(1, sampleSize(1080, 1920));
        assertEquals(4, sampleSize(4000, 3000));
        assertEquals(2, sampleSize(1000, 3000));
    }

    @Test
    public void exifOrientationGivesTheRotationAndTheOutputIsTurnedUpright() throws Exception {
        // EXIF orientation 3 maps to 180 and 8 to 270. Value 2 is a mirror with no rotation, so it
        // gives 0.
        assertEquals(180, ImageUtil.readPictureDegree(jpeg("a.jpg", 20, 10, 3).getPath()));
        assertEquals(270, ImageUtil.readPictureDegree(jpeg("b.jpg", 20, 10, 8).getPath()));
        assertEquals(0, ImageUtil.readPictureDegree(jpeg("c.jpg", 20, 10, 2).getPath()));
        // Orientation 6 is a quarter turn, so the 200x100 source must come out 100x200.
        File src = jpeg("d.jpg", 200, 100, 6);
        String out = ImageUtil.compressImage(src.getPath(), folder.newFolder("out").getPath(), 0, 0);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(out, options);
        assertEquals(100, options.outWidth);
        assertEquals(200, options.outHeight);
    }

    @Test
    public void savedFileKeepsTheQualityThatMeetsTheTarget() throws Exception {
        int[] pixels = new int[800 * 600];
        Random random = new Random(1);
        // Seeded random opaque noise barely compresses, so the quality-100 source is far above the
        // bound, and the seed makes every run see the same image.
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = 0xff000000 | random.nextInt(0x1000000);
        }
        File src = folder.newFile("noise.jpg");
        try (OutputStream out = new FileOutputStream(src)) {
            Bitmap.createBitmap(pixels, 800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        String out = ImageUtil.compressImage(src.getPath(), folder.newFolder("small").getPath(), 0, 0);
        assertTrue(new File(out).length() < 150 * 1024);
    }

    @Test
    public void undecodableOrEmptySourceGivesNull() throws Exception {
        // Both an empty path and a zero-byte file give null, not an exception.
        assertNull(ImageUtil.compressImage("", folder.getRoot().getPath(), 0, 0));
        assertNull(ImageUtil.compressImage(folder.newFile("x.jpg").getPath(), folder.getRoot().getPath(), 0, 0));
    }
}

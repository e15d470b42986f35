/*
 * Shrinks an image file to a JPEG near 100 KB and saves it under a target folder with the source's
 * file name. compressImage first reads only the bounds to pick a sample size with
 * calculateInSampleSize, decodes at that size, steps the JPEG quality down, and decodes the
 * compressed bytes again. It then turns them by the EXIF angle that readPictureDegree reads from
 * the source, using rotateBitmapByDegree, and writes the file. It returns the output path, null
 * for an empty source path or an undecodable file, and an empty string when writing fails.
 */
package com.jd.mrd.flutter.plugins.imagepicker;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {
    public ImageUtil() {
    }

    public static String compressImage(String srcPath, String dstDirPath, int maxWidth, int maxHeight) {
        if (TextUtils.isEmpty(srcPath)) {
            return null;
        } else {
            // Zero or negative bounds select defaults of 1080 by 1920; both callers in this plugin
            // pass 0, 0.
            if (maxWidth <= 0) {
                maxWidth = 1080;
            }

            if (maxHeight <= 0) {
                maxHeight = 1920;
            }

            BitmapFactory.Options options = new BitmapFactory.Options();
            // A bounds-only decode fills outWidth and outHeight without allocating pixels, which
            // calculateInSampleSize needs.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(srcPath, options);
            options.inSampleSize = calculateInSampleSize(options, maxWidth, maxHeight);
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
            if (bitmap == null) {
                return null;
            } else {
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);

                // Lower the JPEG quality step by step until the image is at most 100 KB
                int savedQuality = 100;
                // Quality runs 95, 85, ... 5, and the test uses whole kilobytes, so 102,400 bytes
                // (100) passes while 103,424 bytes (101) does not. If quality 5 is still above 100
                // KB the loop ends there anyway. When the first encoding already fits, the body
                // never runs and savedQuality stays 100.
                for(int quality = 95; os.toByteArray().length / 1024 > 100 && quality >= 0; quality -= 10) {
                    os.reset();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, os);
                    savedQuality = quality;
                }

                bitmap.recycle();
                // The file is written further down at the quality that met the 100 KB target.
                ByteArrayInputStream is = new ByteArrayInputStream(os.toByteArray());
                // Rotation and the saved file both work from these decoded pixels, so the written
                // JPEG is a second encoding at savedQuality.
                bitmap = BitmapFactory.decodeStream(is, null, null);

                try {
                    // The angle must come from the source file, since the in-memory JPEG carries
                    // no EXIF orientation.
                    int degree = readPictureDegree(srcPath);
                    if (degree != 0) {
                        bitmap = rotateBitmapByDegree(bitmap, degree);
                    }
                } catch (Throwable ignored) {
                }

                // Only the part after the last slash is kept, so sources with the same name in
                // different folders map to one output file and the later write replaces the
                // earlier.
                String dstFilePath = dstDirPath + "/" + srcPath.substring(srcPath.lastIndexOf("/") + 1);
                File dstDir = new File(dstDirPath);
                if (!dstDir.exists()) {
                    dstDir.mkdir();
                }

                File file = new File(dstDirPath, srcPath.substring(srcPath.lastIndexOf("/") + 1));

                try {
                    FileOutputStream fos = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, savedQuality, fos);
                    fos.close();
                    bitmap.recycle();
                    System.gc();
                    return dstFilePath;
                } catch (Exception e) {
                    Log.d("FileUtils", "保存压缩文件失败");
                    return "";
                }
            }
        }
    }

    public static Bitmap rotateBitmapByDegree(Bitmap bm, int degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        Bitmap returnBm = null;

        try {
            // On OutOfMemoryError the unrotated bitmap is returned; the input is recycled only
            // when a new bitmap was made, so callers must use the returned bitmap, not the one
            // passed in.
            returnBm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
        }

        if (returnBm == null) {
            returnBm = bm;
        }

        if (bm != returnBm) {
            bm.recycle();
        }

        return returnBm;
    }

    public static int readPictureDegree(String path) {
        int degree = 0;

        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Only the three rotation tags map to angles; normal, mirrored and unknown values give
            // 0, as does an IOException.
            switch(orientation) {
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return degree;
    }

    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        // Example: 4000 by 3000 against 1080 by 1920 gives widthRatio round(3.70) = 4 and
        // heightRatio round(1.56) = 2, so 4 is used and the decode is about 1000 by 750. Ratios
        // are rounded, so 1200 by 1000 gives 1 and decodes at full size, above the bounds;
        // BitmapFactory also rounds other non-powers of two down.
        if (height <= reqHeight && width <= reqWidth) {
            return inSampleSize;
        } else {
            int heightRatio = Math.round((float)height / (float)reqHeight);
            int widthRatio = Math.round((float)width / (float)reqWidth);
            inSampleSize = heightRatio >= widthRatio ? heightRatio : widthRatio;
            return inSampleSize;
        }
    }
}

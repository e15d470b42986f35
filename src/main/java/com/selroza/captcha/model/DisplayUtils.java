/*
 * Turns a challenge image string into a Bitmap in two steps, decode then toBitmap, each mapping
 * its failure to an IOException so callers handle one exception type; also gives the
 * view-to-source width ratio and converts dp to pixels.
 */
package com.selroza.captcha.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Image and size helpers of the captcha views.
 */
public final class DisplayUtils {

    private DisplayUtils() {
    }

    /**
     * Image bytes of a challenge's bg/patch value: Base64.
     */
    public static byte[] decode(String value) throws IOException {
        if (value == null || value.isEmpty()) {
            throw new IOException("no image");
        }
        try {
            return Base64.decode(value, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new IOException("bad image data", e);
        }
    }

    public static Bitmap toBitmap(byte[] data) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap == null) {
            throw new IOException("not an image");
        }
        return bitmap;
    }

    /**
     * viewWidth / sourceWidth rounded half-up to scale decimal places.
     */
    public static double getScale(int viewWidth, int sourceWidth, int scale) {
        // For viewWidth 300, sourceWidth 280 and scale 2, 300 / 280 = 1.0714… rounds to 1.07; a
        // sourceWidth of 0 makes BigDecimal.divide throw ArithmeticException.
        return BigDecimal.valueOf(viewWidth)
                .divide(BigDecimal.valueOf(sourceWidth), scale, RoundingMode.HALF_UP)
                .doubleValue();
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the int cast rounds positive values to nearest: 10 dp at density 2.625
        // gives 26.25 + 0.5 = 26.75, cast to 26.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}

/*
 * Tests ScanPlugin's scanning screen without a camera. startScan calls startScanQr, checks that
 * MainActivity launched ScanQrActivity and builds that activity from the same intent. Tests then
 * feed bitmaps straight to the CaptureFragment's decodeFrame, or click its views. All answers land
 * in the one reply field, where tests check success, failure and cancel replies and whether the
 * activity finishes.
 */
package com.jd2025.xufujipark.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.jd2025.xufujipark.MainActivity;
import com.jd2025.xufujipark.R;
import com.uuzuche.lib_zxing.activity.CaptureFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import io.flutter.embedding.engine.dart.DartExecutor;

@RunWith(RobolectricTestRunner.class)
public class ScanPluginTest {
    /**
     * JUnit builds a new instance per test, so each test starts with an unanswered reply. Within
     * one test it is shared by every startScan call.
     */
    private final DartExecutor.Reply reply = new DartExecutor.Reply();

    private ScanQrActivity startScan() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(main.getFlutterEngine().getDartExecutor()
                .callFromDart(ScanPlugin.CHANNEL_SCAN, "startScanQr", null, reply));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ScanQrActivity.class.getName(), intent.getComponent().getClassName());
        ScanQrActivity scan = Robolectric.buildActivity(ScanQrActivity.class, intent).setup().get();
        // Lets work posted during setup finish before the test looks up the fragment and views.
        ShadowLooper.idleMainLooper();
        return scan;
    }

    private static CaptureFragment fragment(ScanQrActivity scan) {
        return (CaptureFragment) scan.getSupportFragmentManager().findFragmentById(R.id.fl_my_container);
    }

    private static Bitmap qrFrame(String text) throws Exception {
        // Encodes the text as a 240x240 QR matrix and paints each module black or white, giving a
        // frame the decoder can read.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        Bitmap bitmap = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 240; x++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        return bitmap;
    }

    @Test
    public void frameWithQrCodeSendsItsTextAndCloses() throws Exception {
        ScanQrActivity scan = startScan();
        fragment(scan).decodeFrame(qrFrame("park:dock-07"));
        // The decoded text is the reply value, and the screen closes itself.
        assertEquals("park:dock-07", reply.value);
        assertTrue(scan.isFinishing());
        // Backing out after a success adds no error to the reply.
        scan.onBackPressed();
        assertEquals(null, reply.errorCode);
    }

    @Test
    public void unreadableFrameRepliesErrorAndCloses() {
        ScanQrActivity scan = startScan();
        // A plain white frame holds no code, so the failure reply "-1" comes back with its
        // message.
        Bitmap blank = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        fragment(scan).decodeFrame(blank);
        assertEquals("-1", reply.errorCode);
        assertEquals("识别失败", reply.errorMessage);
        assertTrue(scan.isFinishing());
    }

    @Test
    public void torchTogglesIconAndBackClosesWithCancelReply() {
        ScanQrActivity scan = startScan();
        ImageView light = scan.findViewById(R.id.iv_light);
        // The torch icon starts closed and flips on each click. Toggling it does not close the
        // screen.
        assertEquals(R.mipmap.ic_light_close, shadowOf(light.getDrawable()).getCreatedFromResId());
        light.performClick();
        assertEquals(R.mipmap.ic_light_open, shadowOf(light.getDrawable()).getCreatedFromResId());
        light.performClick();
        assertEquals(R.mipmap.ic_light_close, shadowOf(light.getDrawable()).getCreatedFromResId());
        assertFalse(scan.isFinishing());
        // The back icon closes the screen with the cancel message.
        scan.findViewById(R.id.iv_back).performClick();
        assertTrue(scan.isFinishing());
        assertEquals("取消扫描", reply.errorMessage);
        // Clearing the message proves that the next check sees a new reply from the second
        // screen's system back, not the leftover one.
        reply.errorMessage = null;
        startScan().onBackPressed();
        assertEquals("取消扫描", reply.errorMessage);
    }
}

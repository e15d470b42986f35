/*
 * Drives the captcha dialog end to end on a Robolectric-built MainActivity, pointing it through a
 * system property at a local CaptchaServer started on a free port. Each test shows a dialog with
 * show(), then pumps the main looper with pumpUntil until the server has issued a challenge and
 * the views are ready. It then drags or taps at points scaled from the challenge's coordinates
 * into view pixels. Every dialog callback is appended to results as "ok,validate,code", and the
 * assertions read that list. The failure tests swap the endpoint for a throwaway HttpServer with
 * fixed bodies to reach each error code.
 */
package com.selroza.captcha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.jd2025.xufujipark.MainActivity;
import com.selroza.captcha.dialog.JdjrCaptchaDialog;
import com.selroza.captcha.service.CaptchaServer;
import com.selroza.captcha.views.JdjrCaptcha;
import com.selroza.slidecaptcha.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

/** The captcha dialog over the app's activity, against the captcha service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CaptchaDialogTest {
    /**
     * Product codes passed to Builder.setProduct; show(null, ...) skips the call, so the builder's
     * own default product is used.
     */
    private static final int SLIDE = 1;
    private static final int SEMANTIC = 2;
    private CaptchaServer server;
    private Activity activity;
    /**
     * Each callback appends one entry, e.g. a failure with an empty validate and code -1 becomes
     * "false,,-1"; tests wait on its size to know a round has finished.
     */
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server choose a free port; the property is set before any dialog is
        // built or shown, so every dialog in the test fetches from this server.
        server = new CaptchaServer(0);
        System.setProperty(JdjrCaptchaDialog.URL_PROPERTY, server.url());
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Cleared so the URL, including overrides made inside tests, does not carry into the next
        // test.
        System.clearProperty(JdjrCaptchaDialog.URL_PROPERTY);
        server.stop();
    }

    /**
     * Fixed scene, user identity and success title for every test; showing the dialog starts its
     * first fetch.
     */
    private JdjrCaptchaDialog show(Integer product, String appId) {
        JdjrCaptchaDialog.Builder builder = new JdjrCaptchaDialog.Builder().setSence("login").setAppid(appId)
                .setUserIdentity("device-1").setAutoValidateSuccessTitle("Passed, sending SMS")
                .setCallback((ok, validate, code) -> results.add(ok + "," + validate + "," + code));
        if (product != null) {
            builder.setProduct(product);
        }
        JdjrCaptchaDialog dialog = builder.build(activity);
        dialog.show();
        return dialog;
    }

    /**
     * Network work runs on other threads, while main-thread work only runs when the looper is
     * idled. Each pass advances the looper 10 ms and sleeps 10 ms of real time so replies can
     * arrive; the test fails after 10 s of wall-clock time.
     */
    private void pumpUntil(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle(10);
            Thread.sleep(10);
        }
    }

    /**
     * idleFor advances the main looper's clock and runs everything due in that span, so delayed
     * posts such as timed closes fire.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Waits for a new slide challenge to be shown and ready for input; returns it. */
    private CaptchaServer.Challenge nextSlide(JdjrCaptchaDialog dialog, CaptchaServer.Challenge before) throws Exception {
        // The challenge is compared by identity, so a refetch counts even if its values match. The
        // picture must also be enabled and the slide view visible before input is sent; render
        // then draws the screen once before the challenge is returned.
        View picture = dialog.findViewById(R.id.picture);
        pumpUntil(() -> server.lastChallenge() != before && picture.isEnabled()
                && dialog.findViewById(R.id.slide_captcha).getVisibility() == View.VISIBLE);
        render(dialog);
        return server.lastChallenge();
    }

    /**
     * Draws the activity, dims it with black at alpha 120, then centres the dialog's window over
     * it. Example: root 480x800 and box 400x300 give a translate of (40, 250).
     */
    private Bitmap render(JdjrCaptchaDialog dialog) {
        View root = activity.getWindow().getDecorView();
        View box = dialog.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        canvas.drawColor(Color.argb(120, 0, 0, 0));
        canvas.translate((root.getWidth() - box.getWidth()) / 2f, (root.getHeight() - box.getHeight()) / 2f);
        box.draw(canvas);
        return bitmap;
    }

    /**
     * The view must already be laid out: a zero width or height makes Bitmap.createBitmap throw.
     */
    private static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** An immutable one-colour bitmap, as decoded pictures are. */
    private static Bitmap solid(int w, int h, int color) {
        // Needs w and h both positive; the pixel array holds exactly w*h entries, row by row.
        int[] pixels = new int[w * h];
        Arrays.fill(pixels, color);
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }

    /** Calls a method of a view class of the captcha's own package. */
    private static void call(Object view, String name, Class<?>[] types, Object... args) throws Exception {
        // getDeclaredMethod finds only methods declared on the exact runtime class, not inherited
        // ones; setAccessible lets private methods be called.
        Method method = view.getClass().getDeclaredMethod(name, types);
        method.setAccessible(true);
        method.invoke(view, args);
    }

    /**
     * Down and event time are both now, with meta state 0; the event comes from a pool, so it is
     * recycled after dispatch.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Two moves, at the half and full distance, all at the same y, so a view that tracks moves
     * sees an intermediate position before the release.
     */
    private static void drag(View view, float x, float y, float dx) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_MOVE, x + dx / 2, y);
        touch(view, MotionEvent.ACTION_MOVE, x + dx, y);
        touch(view, MotionEvent.ACTION_UP, x + dx, y);
    }

    /** Drags the puzzle piece itself by dx view pixels. */
    private static void dragPiece(JdjrCaptchaDialog dialog, CaptchaServer.Challenge challenge, float dx) {
        // scale maps picture coordinates (SLIDE_W wide) to view pixels, and the press lands on the
        // centre of a piece that starts at the left edge. Example: a view twice SLIDE_W wide with
        // PIECE 40 presses at x=40, y=2*challenge.y+40.
        View picture = dialog.findViewById(R.id.picture);
        double scale = picture.getWidth() / (double) CaptchaServer.SLIDE_W;
        float half = (float) (CaptchaServer.PIECE * scale / 2);
        drag(picture, half, (float) (challenge.y * scale) + half, dx);
    }

    private static float pieceTarget(JdjrCaptchaDialog dialog, CaptchaServer.Challenge challenge) {
        // The gap's x in view pixels, e.g. challenge.x 120 in a view twice SLIDE_W wide gives 240.
        return (float) (challenge.x * dialog.findViewById(R.id.picture).getWidth() / (double) CaptchaServer.SLIDE_W);
    }

    @Test
    public void slideBarDragToTheGapPassesAndCloses() throws Exception {
        JdjrCaptchaDialog dialog = show(SLIDE, "app-1");
        CaptchaServer.Challenge challenge = nextSlide(dialog, null);
        // Writes a screenshot; the target directory must already exist, or FileOutputStream
        // throws.
        try (FileOutputStream out = new FileOutputStream("target/captcha-dialog.png")) {
            render(dialog).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        View seekbar = dialog.findViewById(R.id.seekbar);
        View picture = dialog.findViewById(R.id.picture);
        Drawable thumb = activity.getResources().getDrawable(R.drawable.slider_normal);
        int padding = Math.round(activity.getResources().getDisplayMetrics().density);
        // The thumb is scaled to the bar height minus one density-pixel of padding, keeping its
        // aspect ratio. maxOffset is the thumb's travel and maxPatchX the piece's travel inside
        // the picture.
        int thumbWidth = thumb.getIntrinsicWidth() * (seekbar.getHeight() - padding) / thumb.getIntrinsicHeight();
        int maxOffset = seekbar.getWidth() - thumbWidth - 2 * padding;
        int maxPatchX = picture.getWidth() - (int) (CaptchaServer.PIECE * picture.getWidth() / (double) CaptchaServer.SLIDE_W);
        touch(seekbar, MotionEvent.ACTION_DOWN, padding + 5, seekbar.getHeight() / 2f);
        // Right after ACTION_DOWN, the pixel under the finger must differ from this colour.
        assertNotEquals(Color.rgb(0xE6, 0xE8, 0xEB), draw(seekbar).getPixel(padding + 5, seekbar.getHeight() / 2));

        // Maps the gap onto the thumb's travel proportionally. Example: target 240, maxOffset 500
        // and maxPatchX 520 give a drag of about 230.8 px.
        drag(seekbar, padding + 5, seekbar.getHeight() / 2f, pieceTarget(dialog, challenge) * maxOffset / maxPatchX);
        pumpUntil(() -> !results.isEmpty());

        // A pass carries a hex validate token of at least 8 characters and code 0, and closes the
        // dialog.
        assertTrue(results.get(0), results.get(0).matches("true,[0-9a-f]{8,},0"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void picturesAsWideAsTheViewAreDrawn() throws Exception {
        JdjrCaptchaDialog dialog = show(SLIDE, "app-1");
        nextSlide(dialog, null);
        View picture = dialog.findViewById(R.id.picture);
        int w = picture.getWidth();
        int h = picture.getHeight();
        // The background has exactly the view's size, and the 10x10 piece is placed at offset 0,
        // so (5,5) must show the piece and the far corner the background.
        call(picture, "setImages", new Class<?>[] {Bitmap.class, Bitmap.class, int.class},
                solid(w, h, Color.RED), solid(10, 10, Color.BLUE), 0);
        Bitmap shot = draw(picture);
        assertEquals(Color.BLUE, shot.getPixel(5, 5));
        assertEquals(Color.RED, shot.getPixel(w - 5, h - 5));
    }

    @Test
    public void viewsMadeInCodeHaveTheirLayout() throws Exception {
        assertNotNull(new JdjrCaptcha(activity).setAppId("app-1").findViewById(R.id.slide_captcha));
        // SemanticCaptcha is loaded by name and built with its Context constructor; the assertion
        // checks that its layout is inflated.
        Constructor<?> semantic = Class.forName("com.selroza.captcha.views.SemanticCaptcha").getConstructor(Context.class);
        semantic.setAccessible(true);
        assertNotNull(((View) semantic.newInstance(activity)).findViewById(R.id.picture));
    }

    @Test
    public void wrongDragStartsANewRoundAndTheNextRightOnePasses() throws Exception {
        JdjrCaptchaDialog dialog = show(SLIDE, "app-1");
        CaptchaServer.Challenge first = nextSlide(dialog, null);
        float target = pieceTarget(dialog, first);
        // Misses by 60 px toward whichever side has room, e.g. a target of 240 drags to 180 and a
        // target of 80 drags to 140.
        dragPiece(dialog, first, target > 100 ? target - 60 : target + 60);
        pumpUntil(() -> !results.isEmpty());
        assertEquals(Arrays.asList("false,,-1"), results);

        CaptchaServer.Challenge second = nextSlide(dialog, first);
        dragPiece(dialog, second, pieceTarget(dialog, second));
        pumpUntil(() -> results.size() == 2);
        assertTrue(results.get(1), results.get(1).startsWith("true,"));
    }

    @Test
    public void retryLimitShowsTheFailStateUntilTheBarIsTapped() throws Exception {
        JdjrCaptchaDialog dialog = show(SLIDE, "app-1");
        CaptchaServer.Challenge challenge = null;
        // Three misses of 50 px past the gap, each waiting for its own callback before the next
        // round.
        for (int i = 1; i <= 3; i++) {
            challenge = nextSlide(dialog, challenge);
            dragPiece(dialog, challenge, pieceTarget(dialog, challenge) + 50);
            int count = i;
            pumpUntil(() -> results.size() == count);
        }
        // Even after 1.5 s of idle time no new challenge is fetched, so the retry limit holds the
        // same challenge.
        idle(1500);
        assertSame(challenge, server.lastChallenge());
        assertEquals(Arrays.asList("false,,-1", "false,,-1", "false,,-1"), results);
        View seekbar = dialog.findViewById(R.id.seekbar);
        Bitmap bar = Bitmap.createBitmap(seekbar.getWidth(), seekbar.getHeight(), Bitmap.Config.ARGB_8888);
        seekbar.draw(new Canvas(bar));
        // The bar's right end must be drawn in this colour while the fail state lasts.
        assertEquals(Color.rgb(0xF8, 0xC6, 0xC4), bar.getPixel(seekbar.getWidth() - 8, seekbar.getHeight() / 2));

        // A tap on the bar leaves the fail state and a new challenge follows.
        touch(seekbar, MotionEvent.ACTION_DOWN, 5, 5);
        assertNotSame(challenge, nextSlide(dialog, challenge));
    }

    @Test
    public void semanticTapMissRetriesThenTheSpotPasses() throws Exception {
        JdjrCaptchaDialog dialog = show(SEMANTIC, "app-1");
        View semantic = dialog.findViewById(R.id.semantic_captcha);
        View picture = semantic.findViewById(R.id.picture);
        pumpUntil(() -> server.lastChallenge() != null && semantic.getVisibility() == View.VISIBLE);
        CaptchaServer.Challenge first = server.lastChallenge();
        // Checks only the tip's prefix text as the code compares it.
        assertTrue(((TextView) dialog.findViewById(R.id.tip_tv)).getText().toString().startsWith("请点击"));
        double scale = picture.getWidth() / (double) CaptchaServer.TAP_W;
        // Shifts the tap 200 units in TAP_W coordinates toward the side with room, e.g. x=100 taps
        // at 300 and x=500 at 300, before scaling to view pixels.
        float missX = (float) ((first.x + (first.x < 320 ? 200 : -200)) * scale);
        touch(picture, MotionEvent.ACTION_DOWN, missX, (float) (first.y * scale));
        touch(picture, MotionEvent.ACTION_UP, missX, (float) (first.y * scale));
        pumpUntil(() -> !results.isEmpty());
        assertEquals("false,,-1", results.get(0));

        // After a miss a new challenge must arrive and the picture be enabled again before the
        // next tap.
        pumpUntil(() -> server.lastChallenge() != first && picture.isEnabled());
        CaptchaServer.Challenge second = server.lastChallenge();
        touch(picture, MotionEvent.ACTION_DOWN, (float) (second.x * scale), (float) (second.y * scale));
        touch(picture, MotionEvent.ACTION_UP, (float) (second.x * scale), (float) (second.y * scale));
        pumpUntil(() -> results.size() == 2);
        assertTrue(results.get(1), results.get(1).startsWith("true,"));
        assertFalse(dialog.isShowing());
        // the right (green) mark where the finger lifted; showError puts the wrong (red) one there
        int mark = draw(picture).getPixel((int) (second.x * scale), (int) (second.y * scale));
        assertTrue(Color.green(mark) > Color.red(mark) + 50);
        call(semantic, "showError", new Class<?>[0]);
        // showError must invalidate the picture so the red mark gets drawn.
        assertTrue(picture.isDirty());
        mark = draw(picture).getPixel((int) (second.x * scale), (int) (second.y * scale));
        assertTrue(Color.red(mark) > Color.green(mark) + 50);

        // setBackground replaces the picture's image; the corner pixel then shows the new colour.
        call(picture, "setBackground", new Class<?>[] {Bitmap.class},
                solid(picture.getWidth(), picture.getHeight(), Color.BLUE));
        assertEquals(Color.BLUE, draw(picture).getPixel(2, 2));
    }

    @Test
    public void defaultProductValidatesOnItsOwnAndShowsThePassMark() throws Exception {
        JdjrCaptchaDialog dialog = show(null, "app-1");
        // The pass view is looked up by id until it exists, i.e. until the pass mark has been
        // inflated.
        pumpUntil(() -> dialog.findViewById(R.id.inflate_pass) != null);
        assertEquals("Passed, sending SMS", ((TextView) dialog.findViewById(R.id.pass_tv)).getText().toString());
        // The callback is delayed: it has not fired when the pass mark appears, but has fired
        // after 2.1 s of looper time.
        assertTrue(results.isEmpty());
        idle(2100);
        assertEquals(1, results.size());
        assertTrue(results.get(0), results.get(0).startsWith("true,"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void refreshRowFetchesANewChallenge() throws Exception {
        JdjrCaptchaDialog dialog = show(SLIDE, "app-1");
        CaptchaServer.Challenge first = nextSlide(dialog, null);
        // performClick returns true only when a click listener is attached; the row must fetch a
        // new challenge without reporting any result.
        assertTrue(dialog.findViewById(R.id.refresh_ll).performClick());
        assertNotSame(first, nextSlide(dialog, first));
        assertTrue(results.isEmpty());
    }

    @Test
    public void fetchFailuresAreReported() throws Exception {
        // The socket is bound and closed again, so nothing listens on that port and the connection
        // is refused; the test expects -3 for that.
        int closed;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closed = socket.getLocalPort();
        }
        System.setProperty(JdjrCaptchaDialog.URL_PROPERTY, "http://127.0.0.1:" + closed);
        show(SLIDE, "app-1");
        pumpUntil(() -> results.size() == 1);

        System.setProperty(JdjrCaptchaDialog.URL_PROPERTY, server.url());
        // An empty appId against the working server is expected to give -4.
        show(SLIDE, "");
        pumpUntil(() -> results.size() == 2);

        // A body that is not JSON is expected to give -4 as well.
        HttpServer peer = peer("<html>busy</html>", "");
        show(SLIDE, "app-1");
        pumpUntil(() -> results.size() == 3);
        peer.stop(0);

        // Valid JSON whose pictures cannot be decoded is expected to give -3. Each show opens
        // another dialog, and results keep the order of the four cases.
        peer = peer("{\"success\":\"1\",\"challenge\":\"k\",\"bg\":\"not an image\",\"patch\":\"%%\",\"y\":3}", "");
        show(SLIDE, "app-1");
        pumpUntil(() -> results.size() == 4);
        peer.stop(0);
        assertEquals(Arrays.asList("false,,-3", "false,,-4", "false,,-4", "false,,-3"), results);
    }

    @Test
    public void submitFailuresAreReported() throws Exception {
        // Takes a real challenge body from the server and replays it, so fetching succeeds and
        // only the submit step fails: an empty submit body gives -5 and truncated JSON gives -6.
        String challenge = read(server.url() + "/slide/g.html?appId=app-1&product=click-bind");
        HttpServer peer = peer(challenge, "");
        show(null, "app-1");
        pumpUntil(() -> results.size() == 1);
        peer.stop(0);
        peer = peer(challenge, "{success:");
        show(null, "app-1");
        pumpUntil(() -> results.size() == 2);
        peer.stop(0);
        assertEquals(Arrays.asList("false,,-5", "false,,-6"), results);
    }

    /** A captcha peer answering g.html and se.html with fixed bodies; the captcha is pointed at it. */
    private static HttpServer peer(String fetchBody, String submitBody) throws Exception {
        HttpServer peer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        peer.createContext("/slide/", exchange -> {
            // Paths ending in g.html get the fetch body; every other path under /slide/ gets the
            // submit body.
            String body = exchange.getRequestURI().getPath().endsWith("g.html") ? fetchBody : submitBody;
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // For HttpServer, a length of -1 means the response has no body; the write of zero
            // bytes that follows is then harmless.
            exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        peer.start();
        System.setProperty(JdjrCaptchaDialog.URL_PROPERTY, "http://127.0.0.1:" + peer.getAddress().getPort());
        return peer;
    }

    private static String read(String url) throws Exception {
        try (Scanner scanner = new Scanner(new URL(url).openStream(), "UTF-8")) {
            // The \A delimiter makes the whole stream a single token; on an empty stream next()
            // throws NoSuchElementException.
            return scanner.useDelimiter("\\A").next();
        }
    }
}

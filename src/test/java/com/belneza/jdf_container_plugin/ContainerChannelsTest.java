/*
 * Exercises the platform channels of MainActivity's Flutter engine by calling them as Dart would:
 * call() sends a method call through the DartExecutor and drains the main looper so the reply gets
 * filled, callAndWait() also polls for replies coming from worker threads, and each test checks
 * the reply maps along with the log, files, toasts, dialogs or started intents. The network tests
 * start a loopback HttpServer that answers their requests and is stopped after each test.
 */
package com.belneza.jdf_container_plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.TextView;

import com.belneza.jdf_container_plugin.helper.common.IJDFCommonChannelListener;
import com.belneza.jdf_container_plugin.helper.common.JDFCommonChannel;
import com.jd2025.xufujipark.MainActivity;
import com.jd2025.xufujipark.R;
import com.jd2025.xufujipark.scan.ScanQrActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.uuzuche.lib_zxing.activity.CaptureFragment;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;

/**
 * Robolectric supplies the Android framework, so activities, toasts, dialogs and the main looper
 * run inside the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class ContainerChannelsTest {
    private MainActivity activity;
    /**
     * Set only by tests that call startServer; tearDown stops it with no delay so its port is
     * released between tests.
     */
    private HttpServer server;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, which the tests rely on for
        // a Flutter engine with its channel handlers in place.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop(0);
        }
    }

    private DartExecutor.Reply call(String channel, String method, Object args) {
        DartExecutor.Reply reply = new DartExecutor.Reply();
        // A false answer is taken as no handler on the channel and fails the test with that
        // channel's name.
        assertTrue("no handler on " + channel, activity.getFlutterEngine().getDartExecutor().callFromDart(channel, method, args, reply));
        // Replies posted to the main looper are in place once it is idle; replies from other
        // threads may still be pending when this returns.
        ShadowLooper.idleMainLooper();
        return reply;
    }

    /** Waits for a reply that comes from a worker thread. */
    private DartExecutor.Reply callAndWait(String channel, String method, Object args) throws InterruptedException {
        DartExecutor.Reply reply = call(channel, method, args);
        // Polls up to 100 times at 50 ms, about five seconds, idling the looper each round so a
        // reply posted back to the main thread is delivered; after that the reply is returned even
        // if unanswered and the assertions fail.
        for (int i = 0; i < 100 && !reply.answered; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return reply;
    }

    /**
     * Pairs arguments as key, value, key, value; an odd count throws
     * ArrayIndexOutOfBoundsException and a non-String key throws ClassCastException.
     */
    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /**
     * Several channels wrap their answer in a map under "result"; this unwraps it and fails with
     * ClassCastException if the value is not a map.
     */
    private static Object result(DartExecutor.Reply reply) {
        return ((Map<?, ?>) reply.value).get("result");
    }

    @Test
    public void platformChannels() {
        // Two channels must report the Android version, the net plugin the app's package name, and
        // an unknown method must come back as not implemented.
        assertTrue(((String) call("jdf_container_plugin", "getPlatformVersion", null).value).startsWith("Android "));
        Map<?, ?> info = (Map<?, ?>) call("com.jd.jdflutter_net_plugin", "getPlatformInfoMap", null).value;
        assertEquals("com.jd2025.xufujipark", info.get("packagePkgName"));
        assertTrue(call("jdf_container_plugin", "other", null).notImplemented);
        assertTrue(((String) call("jdf_crash_plugin", "getPlatformVersion", null).value).startsWith("Android "));
    }

    @Test
    public void spPutAndGet() {
        String sp = "jdf_sp_plugin_channel";
        assertEquals(true, result(call(sp, "putString", map("key", "name", "value", "park"))));
        assertEquals("park", result(call(sp, "getString", map("key", "name"))));
        call(sp, "putStringList", map("key", "list", "value", Arrays.asList("b", "a")));
        // The list comes back in the order given, not sorted.
        assertEquals(Arrays.asList("b", "a"), result(call(sp, "getStringList", map("key", "list"))));
        call(sp, "putInt", map("key", "n", "value", 7));
        assertEquals(7, result(call(sp, "getInt", map("key", "n"))));
        call(sp, "remove", map("key", "n"));
        // Removed int keys read back as 0 and, after clear, string keys as null, so the test also
        // fixes the defaults for missing keys.
        assertEquals(0, result(call(sp, "getInt", map("key", "n"))));
        assertEquals("park", ((Map<?, ?>) result(call(sp, "getAll", map()))).get("name"));
        call(sp, "clear", map());
        assertNull(result(call(sp, "getString", map("key", "name"))));
    }

    @Test
    public void spPutOfWrongTypeStoresNothing() {
        String sp = "jdf_sp_plugin_channel";
        // A String where putInt expects a number gets an empty reply map with no result key, and
        // nothing is stored.
        DartExecutor.Reply reply = call(sp, "putInt", map("key", "n", "value", "seven"));
        assertTrue(((Map<?, ?>) reply.value).isEmpty());
        assertEquals(0, result(call(sp, "getInt", map("key", "n"))));
    }

    private int startServer() throws Exception {
        // Port 0 lets the OS pick a free port, which startServer reads back from the bound address
        // and returns.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The server echoes method, URI, the X-Park header (null when absent) and the request
            // body, so a test sees exactly what the channel sent.
            String body = exchange.getRequestMethod() + " " + exchange.getRequestURI() + " h=" + exchange.getRequestHeaders().getFirst("X-Park")
                    + " " + new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            // Only the path /missing answers 404; every other path answers 200.
            int status = exchange.getRequestURI().getPath().equals("/missing") ? 404 : 200;
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        return server.getAddress().getPort();
    }

    private static byte[] readAll(java.io.InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        // Stops at end of stream, when read returns -1, so the whole request body is copied.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    @Test
    public void networkGetAndPost() throws Exception {
        String base = "http://127.0.0.1:" + startServer();
        // Clearing the log first means the check below sees only entries from this request.
        ShadowLog.clear();
        DartExecutor.Reply reply = callAndWait("jdf_net_plugin_channel", "request", map("url", base + "/list", "method", "GET",
                "header", map("X-Park", "a1"), "params", map("page", 2), "configMap", map("size", 10)));
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // No log line may carry the header as X-Park=a1 or the parameter as page=2 followed by
            // a comma or closing brace, the way a Java map prints, so the request must not log its
            // headers or params.
            assertFalse(item.msg, item.msg.contains("X-Park=a1") || item.msg.matches("(?s).*page=2[,}].*"));
        }
        Map<?, ?> value = (Map<?, ?>) reply.value;
        assertEquals(200, value.get("httpCode"));
        String body = (String) value.get("success");
        // For GET, both params and configMap end up in the query string and the header map is sent
        // as request headers.
        assertTrue(body, body.startsWith("GET /list?") && body.contains("page=2") && body.contains("size=10") && body.contains("h=a1"));

        // A paramsBody map is sent as a JSON body, while params on a POST are sent form-encoded
        // with a space written as %20.
        value = (Map<?, ?>) callAndWait("jdf_net_plugin_channel", "request", map("url", base + "/save", "method", "POST",
                "paramsBody", map("plate", "A123"))).value;
        assertEquals("POST /save h=null {\"plate\":\"A123\"}", value.get("success"));
        value = (Map<?, ?>) callAndWait("jdf_net_plugin_channel", "request", map("url", base + "/form", "method", "POST",
                "params", map("plate", "A 1"))).value;
        assertEquals("POST /form h=null plate=A%201", value.get("success"));
    }

    @Test
    public void networkErrorStatusAndUnreachableHost() throws Exception {
        String base = "http://127.0.0.1:" + startServer();
        Map<?, ?> value = (Map<?, ?>) callAndWait("jdf_net_plugin_channel", "request", map("url", base + "/missing", "method", "GET")).value;
        // An error status comes back as the string "404" in both httpCode and fail.code, while a
        // 200 came back as an Integer, and no success key is set.
        assertEquals("404", value.get("httpCode"));
        assertEquals("404", ((Map<?, ?>) value.get("fail")).get("code"));
        assertFalse(value.containsKey("success"));

        int closedPort;
        // Binding and at once closing a socket gives a local port nothing listens on, so the next
        // request fails to connect.
        try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            closedPort = socket.getLocalPort();
        }
        // No method is passed here; a connection failure answers with fail and a complete message
        // but no httpCode.
        value = (Map<?, ?>) callAndWait("jdf_net_plugin_channel", "request", map("url", "http://127.0.0.1:" + closedPort + "/x")).value;
        assertTrue(value.containsKey("fail"));
        assertFalse(value.containsKey("httpCode"));
        assertTrue(((String) value.get("complete")).startsWith("request onFailure"));
    }

    @Test
    public void encryptDecryptRoundTripInBothModes() {
        String enc = "jdf_encrypt_plugin_channel";
        // 24 characters, the byte length of a three-key Triple DES key.
        String key = "0123456789abcdefghijklmn";
        // The text mixes non-ASCII characters with ASCII, so the round trip also checks the
        // character encoding.
        String cipher = (String) result(call(enc, "encryptThreeDESECB", map("data", "停车场 A1", "key", key)));
        assertEquals("停车场 A1", result(call(enc, "decryptThreeDESECB", map("data", cipher, "key", key))));

        // encryptType "1" and "2" pick the two modes the method name refers to, with no key
        // passed; the same text must give different ciphertexts in the two modes.
        String ecb = (String) result(call(enc, "encryptThreeDesEcbOrBcb", map("data", "plate A123", "encryptType", "1")));
        String cbc = (String) result(call(enc, "encryptThreeDesEcbOrBcb", map("data", "plate A123", "encryptType", "2")));
        assertNotEquals(ecb, cbc);
        assertEquals("plate A123", result(call(enc, "decryptThreeDesEcbOrBcb", map("data", ecb, "encryptType", "1"))));
        assertEquals("plate A123", result(call(enc, "decryptThreeDesEcbOrBcb", map("data", cbc, "encryptType", "2"))));

        // The five-character key "short" makes decryption fail with error code encdec instead of a
        // result.
        assertEquals("encdec", call(enc, "decryptThreeDESECB", map("data", cipher, "key", "short")).errorCode);
    }

    @Test
    public void deviceAndAppInfo() {
        Map<?, ?> device = (Map<?, ?>) call("jdf_deviceinfo_plugin_channel", "getAndroidDeviceInfo", map()).value;
        // 35 is the Android SDK level this Robolectric run simulates; the app values must match
        // the build settings.
        assertEquals(35, device.get("versionSdkInt"));
        assertTrue((Integer) device.get("screenWidth") > 0);
        Map<?, ?> app = (Map<?, ?>) call("jdf_deviceinfo_plugin_channel", "getAppInfo", map()).value;
        assertEquals("com.jd2025.xufujipark", app.get("packageName"));
        assertEquals("1.0.0", app.get("versionName"));
        assertEquals(1, app.get("versionCode"));
    }

    @Test
    public void crashReportIsKept() throws Exception {
        String crash = "jdf_crash_plugin_channel";
        // The filters list holds "ignored", which the second report's message contains.
        Map<String, Object> setup = map("appId", "park-app", "userId", "u1", "versionName", "1.0.0", "versionCode", 1,
                "deviceId", "d1", "partner", "p", "enableANR", false, "enableNative", false,
                "filters", Arrays.asList("ignored"), "reportDelay", 0, "isDevelop", true);
        assertEquals("init crash successful", result(call(crash, "setupCrashSDK", setup)));
        call(crash, "reportException", map("crashMessage", "StateError", "crashStack",
                "#0 Page.build (package:park/page.dart:12)\n", "crashModuleName", "park", "crashModuleVersion", "3",
                "exInfo", map("page", "home")));
        // This report matches a filter, so the file must end up with one line, from the first
        // report only.
        call(crash, "reportException", map("crashMessage", "ignored error", "crashStack", ""));
        // Kept reports are written as JSON lines to jdcrashreport/<appId>.log under the app's
        // files directory.
        File file = new File(activity.getFilesDir(), "jdcrashreport/park-app.log");
        List<String> lines = Files.readAllLines(file.toPath());
        assertEquals(1, lines.size());
        // crashModuleName is expected under the buildId key of the stored line.
        assertTrue(lines.get(0), lines.get(0).contains("\"message\":\"StateError\"") && lines.get(0).contains("page.dart:12")
                && lines.get(0).contains("\"buildId\":\"park\""));
    }

    @Test
    public void crashSetupNeedsAppIdAlone() {
        // Without appId, setup fails with error code JDFCrashChannelHandler and message Init
        // Failed; the next call shows appId alone is enough.
        DartExecutor.Reply reply = call("jdf_crash_plugin_channel", "setupCrashSDK", map("userId", "u1"));
        assertEquals("JDFCrashChannelHandler", reply.errorCode);
        assertEquals("Init Failed", reply.errorMessage);
        assertEquals("init crash successful", result(call("jdf_crash_plugin_channel", "setupCrashSDK", map("appId", "park-app"))));
    }

    @Test
    public void mtaAndPerfMonitorWriteToLog() {
        ShadowLog.clear();
        // Init answers a plain map with success true; the later events log site_id s9, so the site
        // given at init is kept for each event.
        assertEquals(true, ((Map<?, ?>) call("jdf_mta_plugin_channel", "initJdMtaSdk", map("site_id", "s9", "channel", "c")).value).get("success"));
        call("jdf_mta_plugin_channel", "trackClickEvent", map("cls", "btn_pay"));
        call("jdf_mta_plugin_channel", "trackCustomEvent", map("eid", "paid"));
        call("jdf_perfmonitor_plugin_channel", "newTrace", map("data", "home"));
        call("jdf_perfmonitor_plugin_channel", "getTrace", map("data", "home"));
        StringBuilder log = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            log.append(item.tag).append(": ").append(item.msg).append('\n');
        }
        assertTrue(log.toString(), log.toString().contains("JDFMtaModule: click site_id=s9") && log.toString().contains("cls=btn_pay")
                && log.toString().contains("JDFMtaModule: custom site_id=s9"));
        // getTrace for a name started by newTrace logs that name and a whole number of
        // milliseconds.
        assertTrue(log.toString(), log.toString().matches("(?s).*JDFPerfMonitor: trace home \\d+ms.*"));
    }

    @Test
    public void toastsShow() {
        call("jdf_toast_plugin_channel", "show", map("msg", "saved"));
        assertEquals("saved", ShadowToast.getTextOfLatestToast());
        // showCustomToast uses a custom view whose jdf_toast_text field shows the message.
        call("jdf_toast_plugin_channel", "showCustomToast", map("msg", "custom", "duration", 1));
        TextView text = ShadowToast.getLatestToast().getView().findViewById(R.id.jdf_toast_text);
        assertEquals("custom", text.getText().toString());
    }

    @Test
    public void shareSheetAndDialog() {
        call("jdf_share_plugin_channel", "share", map("title", "Park", "summary", "free lots", "url", "https://example.org/p"));
        Intent chooser = Shadows.shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // share starts a chooser whose EXTRA_INTENT is a send intent with title, summary and url
        // on separate lines.
        assertEquals("Park\nfree lots\nhttps://example.org/p", send.getStringExtra(Intent.EXTRA_TEXT));

        DartExecutor.Reply reply = call("jdf_share_plugin_channel", "showShareDialog", map("channels", Arrays.asList("wechat", "qq")));
        // Picking item 1 answers the earlier showShareDialog call with the second channel given,
        // qq.
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowLooper.idleMainLooper();
        assertEquals(map("result", "success", "channel", "qq"), reply.value);
    }

    @Test
    public void scanCodeAnswersScannedText() throws Exception {
        DartExecutor.Reply reply = call("jdf_qr_code_plugin_channel", "scanCode", map());
        Intent intent = Shadows.shadowOf(activity).getNextStartedActivity();
        ScanQrActivity scan = Robolectric.buildActivity(ScanQrActivity.class, intent).setup().get();
        // A 200 by 200 QR code for LOT-A1 is painted into a bitmap, one pixel per matrix cell, and
        // handed straight to the scanner's decoder, so no camera is needed.
        BitMatrix matrix = new QRCodeWriter().encode("LOT-A1", BarcodeFormat.QR_CODE, 200, 200);
        Bitmap frame = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                frame.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        ((CaptureFragment) scan.getSupportFragmentManager().findFragmentById(R.id.fl_my_container)).decodeFrame(frame);
        // The reply from the scanCode call made before the scan receives the decoded text.
        assertEquals(map("success", "LOT-A1"), reply.value);

        // Leaving the scan screen without a code answers with no text.
        reply = call("jdf_qr_code_plugin_channel", "scanCode", map());
        Robolectric.buildActivity(ScanQrActivity.class, Shadows.shadowOf(activity).getNextStartedActivity()).setup().get().onBackPressed();
        assertEquals(map("success", null), reply.value);
    }

    @Test
    public void jumpingStartsActivitiesAndGoesBack() {
        String jumping = "jdf_jumping_plugin_channel";
        // Params are copied into the started intent as extras with their types kept: String lot
        // and int n.
        DartExecutor.Reply reply = call(jumping, "jump", map("className", ScanQrActivity.class.getName(), "params", map("lot", "A1", "n", 2)));
        assertEquals(map("result", true), reply.value);
        Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(ScanQrActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("A1", started.getStringExtra("lot"));
        assertEquals(2, started.getIntExtra("n", 0));

        call(jumping, "jumpToWebPage", map("web_url", "https://example.org/lots"));
        started = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://example.org/lots", started.getDataString());

        // After a configuration change the jump goes back from the new activity.
        Activity rotated = Robolectric.buildActivity(Activity.class).setup().get();
        // A separate plugin instance is reattached, yet jumpback on the channel finishes the
        // rotated activity, so the reattachment reaches the handler the engine already uses.
        new JdfContainerPluginImpl().onReattachedToActivityForConfigChanges(new ActivityPluginBinding(rotated));
        assertEquals(map("result", true), call(jumping, "jumpback", map()).value);
        assertTrue(rotated.isFinishing());
    }

    @Test
    public void commonChannelListeners() {
        IJDFCommonChannelListener listener = listener("parking");
        assertTrue(JDFCommonChannel.getInstance().addListener(listener));
        // A second listener with an already registered name is refused.
        assertFalse(JDFCommonChannel.getInstance().addListener(listener("parking")));
        try {
            // A call on the native common channel goes to the listener that lists the method, and
            // its answer comes back keyed by that listener's name.
            DartExecutor.Reply reply = call("jdf_common_channel_module_name_native", "count", map("lot", "A"));
            assertEquals(map("parking", "count A"), reply.value);

            final Object[] seen = new Object[1];
            // The Dart side is replaced by a handler that records channel and method and answers
            // ok, so callFlutterMethod can be checked without Dart.
            activity.getFlutterEngine().getDartExecutor().setDartHandler((channel, c, callback) -> {
                seen[0] = channel + " " + c.method;
                callback.success("ok");
            });
            DartExecutor.Reply fromDart = new DartExecutor.Reply();
            JDFCommonChannel.getInstance().callFlutterMethod("refresh", map(), new com.belneza.jdf_container_plugin.components.channel.protocol.IJDFMessageResult() {
                public void success(Object result) { fromDart.success(result); }
                public void error(String code, String message, Object details) { fromDart.error(code, message, details); }
                public void notImplemented() { fromDart.notImplemented(); }
            });
            assertEquals("jdf_common_channel_module_name_flutter refresh", seen[0]);
            assertEquals("ok", fromDart.value);
        } finally {
            // Removed in finally because JDFCommonChannel is a shared instance that would
            // otherwise carry this listener into other tests.
            JDFCommonChannel.getInstance().removeListener(listener);
        }
    }

    /**
     * Every listener built here handles only count and answers with the method name and the lot
     * argument, for example "count A".
     */
    private static IJDFCommonChannelListener listener(final String name) {
        return new IJDFCommonChannelListener() {
            public String getName() { return name; }
            public List<String> getMethodNames() { return Arrays.asList("count"); }
            public Object onMethodCalled(String function, Map<String, Object> args) { return function + " " + args.get("lot"); }
        };
    }
}

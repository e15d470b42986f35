package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.belneza.jdf_container_plugin.components.login.impl.JDFLoginModule;
import com.jd.loginSdk.server.SignInServer;
import com.jd2025.xufujipark.MainActivity;
import com.selroza.captcha.dialog.JdjrCaptchaDialog;
import com.selroza.captcha.service.CaptchaServer;
import com.uuzuche.lib_zxing.activity.CaptureFragment;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodChannel;

/**
 * The README's start: boots MainActivity under Robolectric and plays Dart from the script file
 * named by -Dscript. Lines:
 * <pre>
 * call &lt;channel&gt; &lt;method&gt; [json-args]   Dart calls native code; the reply is printed when it comes
 * tap &lt;view-id-name&gt; [n]                 clicks the n-th (from 0) view of that id in the top activity,
 *                                        or in the dialog showing over it
 * shot &lt;file.png&gt;                        saves the top activity's window (and the dialog over it) as a PNG
 * wait &lt;ms&gt;                              runs the main looper (and the clock) for that long
 * back                                   presses the back key (down and up) in the top activity
 * frame &lt;file.png&gt;                       hands the image to the scanner as a camera frame
 * stream &lt;url&gt;                           makes the media player able to play that stream
 * respond &lt;path&gt; &lt;json&gt;                  Dart answers the app's doPostRequest for path with json
 * media &lt;image-file&gt;                    copies the image into the device's Pictures and media store
 * serve signin|captcha                   starts that stand-in service on 127.0.0.1 and points the app
 *                                        at it; later lines may name $signin (its address) and $code
 *                                        (the last code it sent)
 * # ...                                  a comment
 * </pre>
 * Every call that native code makes to Dart, and every activity that the app starts, is printed.
 * Activities of this app are started, and their results handed back to the activity that asked; a
 * camera-capture intent is answered as the device's camera would, with a plain image written to
 * its output. The device has a media store (MediaStoreProvider), and the app's permissions are
 * granted.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    private static final Gson GSON = new Gson();

    private final List<Started> stack = new ArrayList<>();
    private DartExecutor dart;
    private int callCount;
    private SignInServer signIn;

    public static void main(String[] args) {
        org.junit.runner.Result result = JUnitCore.runClasses(Example.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("FAILED: " + failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void play() throws Exception {
        File script = new File(System.getProperty("script"));
        Robolectric.buildContentProvider(MediaStoreProvider.class).create(MediaStore.AUTHORITY);
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        stack.add(new Started(main, null));
        dart = main.get().getFlutterEngine().getDartExecutor();
        dart.setDartHandler((channel, call, callback) ->
                System.out.println("native -> dart: " + channel + " " + call.method + " " + GSON.toJson(call.arguments)));
        for (String raw : Files.readAllLines(script.toPath(), StandardCharsets.UTF_8)) {
            String line = raw.trim();
            if (signIn != null) {
                line = line.replace("$signin", signIn.url()).replace("$code", String.valueOf(signIn.lastCode()));
            }
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            String[] parts = line.split("\\s+", 4);
            switch (parts[0]) {
                case "call":
                    call(parts[1], parts[2], parts.length > 3 ? parts[3] : null);
                    break;
                case "tap":
                    tap(parts[1], parts.length > 2 ? Integer.parseInt(parts[2]) : 0);
                    break;
                case "shot":
                    shot(new File(parts[1]));
                    break;
                case "wait":
                    run(Long.parseLong(parts[1]));
                    break;
                case "media":
                    media(new File(parts[1]));
                    break;
                case "back":
                    top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                    run(100);
                    break;
                case "frame":
                    frame(new File(parts[1]));
                    break;
                case "stream":
                    stream(parts[1]);
                    break;
                case "respond":
                    respond(line.split("\\s+", 3));
                    break;
                case "serve":
                    serve(parts[1]);
                    break;
                default:
                    System.out.println("unknown command: " + parts[0]);
            }
        }
        System.out.println("script done");
    }

    private void serve(String service) throws Exception {
        if ("signin".equals(service)) {
            signIn = new SignInServer(0, new File("stubs/com/jd/loginSdk/server/accounts.txt"));
            System.setProperty(JDFLoginModule.HOST_PROPERTY, signIn.url());
            System.out.println("sign-in stand-in at " + signIn.url());
        } else {
            CaptchaServer captcha = new CaptchaServer(0);
            System.setProperty(JdjrCaptchaDialog.URL_PROPERTY, captcha.url());
            System.out.println("captcha stand-in at " + captcha.url());
        }
    }

    private void call(String channel, String method, String json) {
        final int n = ++callCount;
        final String name = "#" + n + " " + channel + " " + method;
        Object args = json == null ? null : toJava(JsonParser.parseString(json));
        boolean handled = dart.callFromDart(channel, method, args, new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                System.out.println("reply " + name + ": success " + GSON.toJson(result));
            }

            @Override
            public void error(String code, String message, Object details) {
                System.out.println("reply " + name + ": error " + code + " " + message);
            }

            @Override
            public void notImplemented() {
                System.out.println("reply " + name + ": not implemented");
            }
        });
        if (!handled) {
            System.out.println("reply " + name + ": no handler on the channel");
        }
        run(300);
    }

    private void tap(String idName, int index) {
        Activity activity = top();
        Dialog dialog = dialog();
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        if (id == 0) {
            id = activity.getResources().getIdentifier(idName, "id", "android");
        }
        List<View> found = new ArrayList<>();
        if (id != 0) {
            collect((dialog != null ? dialog.getWindow() : activity.getWindow()).getDecorView(), id, found);
        }
        if (index >= found.size()) {
            System.out.println("no view " + idName + " [" + index + "]");
            return;
        }
        View view = found.get(index);
        if (!view.hasOnClickListeners() && view.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
        run(300);
    }

    /** The dialog showing over the top activity, or null. */
    private static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private static void collect(View view, int id, List<View> found) {
        if (view.getId() == id) {
            found.add(view);
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), id, found);
            }
        }
    }

    private void shot(File file) throws Exception {
        View view = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        Dialog dialog = dialog();
        if (dialog != null) {
            View window = dialog.getWindow().getDecorView();
            canvas.drawColor(0x99000000);
            canvas.translate((bitmap.getWidth() - window.getWidth()) / 2f, (bitmap.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file.getAbsolutePath() + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
    }

    /** Runs the main looper, the clock and the app's worker threads for ms milliseconds. */
    private void run(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            startActivities();
            finishActivities();
            applyOrientation();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Activity top() {
        return stack.get(stack.size() - 1).controller.get();
    }

    /** Starts the activities of this app that the app asked for; prints every start. */
    private void startActivities() {
        ShadowActivity.IntentForResult next;
        while ((next = shadowOf(top()).getNextStartedActivityForResult()) != null) {
            Intent intent = next.intent;
            System.out.println("activity started: " + describe(intent)
                    + (next.requestCode >= 0 ? " for result " + next.requestCode : ""));
            ComponentName component = intent.getComponent();
            if (MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction())) {
                capture(intent);
                continue;
            }
            if (component == null) {
                continue;
            }
            try {
                Class<? extends Activity> type = Class.forName(component.getClassName()).asSubclass(Activity.class);
                stack.add(new Started(Robolectric.buildActivity(type, intent).setup(), intent));
            } catch (ClassNotFoundException e) {
                System.out.println("  not part of this app");
            }
        }
    }

    /** Hands the results of finished activities back to the activity below them. */
    private void finishActivities() {
        while (stack.size() > 1 && top().isFinishing()) {
            Started done = stack.remove(stack.size() - 1);
            ShadowActivity shadow = shadowOf(done.controller.get());
            System.out.println("activity finished: " + done.controller.get().getClass().getName()
                    + " result " + shadow.getResultCode() + " " + describe(shadow.getResultIntent()));
            done.controller.pause().stop().destroy();
            shadowOf(top()).receiveResult(done.intent, shadow.getResultCode(), shadow.getResultIntent());
            stack.get(stack.size() - 1).controller.resume();
        }
    }

    /** The camera of the scanner in the top activity delivers this image as a frame. */
    private void frame(File file) {
        Bitmap image = BitmapFactory.decodeFile(file.getPath());
        for (Fragment fragment : ((FragmentActivity) top()).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CaptureFragment) {
                ((CaptureFragment) fragment).decodeFrame(image);
            }
        }
        run(300);
    }

    /** Registers a live stream URL with Robolectric's media player (prepared after 100 ms, never ends). */
    private void stream(String url) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(Integer.MAX_VALUE, 100));
    }

    /** Dart's answer to doPostRequest: responseCallback with the path and the result's JSON text. */
    private void respond(String[] parts) {
        Map<String, Object> args = new HashMap<>();
        args.put("path", parts[1]);
        args.put("successResult", parts[2]);
        call("lomir:doRequest.request", "responseCallback", GSON.toJson(args));
    }

    /** Turns the device as the top activity asks (portrait or landscape). */
    private void applyOrientation() {
        Started started = stack.get(stack.size() - 1);
        int requested = started.controller.get().getRequestedOrientation();
        boolean land = started.controller.get().getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
        boolean wantLand = requested == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || requested == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
        boolean wantPort = requested == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                || requested == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
        if (wantLand != land && (wantLand || wantPort)) {
            RuntimeEnvironment.setQualifiers(wantLand ? "+land" : "+port");
            started.controller.configurationChange(
                    new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration()));
            System.out.println("orientation: " + (wantLand ? "landscape" : "portrait"));
        }
    }

    /** The device's camera: writes a plain 2400x3200 JPEG to the requested output, answers OK. */
    private void capture(Intent intent) {
        Uri output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        int result = Activity.RESULT_CANCELED;
        Bitmap photo = Bitmap.createBitmap(2400, 3200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(70, 130, 180));
        try (OutputStream out = top().getContentResolver().openOutputStream(output)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
            result = Activity.RESULT_OK;
            System.out.println("camera: wrote a 2400x3200 photo to " + output);
        } catch (Exception e) {
            System.out.println("camera: cannot write to " + output + ": " + e);
        }
        shadowOf(top()).receiveResult(intent, result, null);
    }

    /** Copies the image into the device's Pictures folder and adds it to the media store. */
    private void media(File image) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File copy = new File(dir, image.getName());
        Files.copy(image.toPath(), copy.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        String name = image.getName().toLowerCase();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, copy.getAbsolutePath());
        values.put(MediaStore.Images.Media.DISPLAY_NAME, image.getName());
        values.put(MediaStore.Images.Media.MIME_TYPE, name.endsWith(".png") ? "image/png" : "image/jpeg");
        Uri uri = top().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        System.out.println("media store: " + uri + " " + copy.getAbsolutePath());
    }

    private static String describe(Intent intent) {
        if (intent == null) {
            return "(no data)";
        }
        StringBuilder text = new StringBuilder(intent.toString());
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                text.append(' ').append(key).append('=').append(extras.get(key));
            }
        }
        return text.toString();
    }

    /** JSON as the Flutter codec hands it over: maps, lists, strings, ints, doubles, booleans. */
    static Object toJava(JsonElement element) {
        if (element.isJsonNull()) {
            return null;
        }
        if (element.isJsonObject()) {
            HashMap<String, Object> map = new HashMap<>();
            for (Map.Entry<String, JsonElement> entry : ((JsonObject) element).entrySet()) {
                map.put(entry.getKey(), toJava(entry.getValue()));
            }
            return map;
        }
        if (element.isJsonArray()) {
            ArrayList<Object> list = new ArrayList<>();
            for (JsonElement item : (JsonArray) element) {
                list.add(toJava(item));
            }
            return list;
        }
        JsonPrimitive primitive = (JsonPrimitive) element;
        if (primitive.isBoolean()) {
            return primitive.getAsBoolean();
        }
        if (primitive.isNumber()) {
            BigDecimal number = primitive.getAsBigDecimal();
            if (number.scale() <= 0) {
                long value = number.longValueExact();
                return value == (int) value ? (Object) (int) value : (Object) value;
            }
            return number.doubleValue();
        }
        return primitive.getAsString();
    }

    private static final class Started {
        final ActivityController<? extends Activity> controller;
        final Intent intent;

        Started(ActivityController<? extends Activity> controller, Intent intent) {
            this.controller = controller;
            this.intent = intent;
        }
    }
}

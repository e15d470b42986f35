/*
 * Tests WWAuthPlugin through its Flutter channel on MainActivity's engine. call sends a method and
 * idles the main looper, so any synchronous reply is already in place, and init supplies the
 * schema, ids and host. An auth request stays open until a broadcast arrives whose action is the
 * configured schema, carrying errCode and code, and the test sends that broadcast itself. The
 * sign-in test starts a local SignInServer and polls until its asynchronous reply arrives.
 */
package com.jd2025.xufujipark.qiyewx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.jd.loginSdk.server.SignInServer;
import com.jd2025.xufujipark.MainActivity;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import io.flutter.embedding.engine.dart.DartExecutor;

@RunWith(RobolectricTestRunner.class)
public class WWAuthPluginTest {
    /**
     * Used both as the schema sent to init and as the broadcast action, so the plugin's receiver
     * hears the test's answer.
     */
    private static final String SCHEMA = "wwauth0123";
    private MainActivity main;
    private DartExecutor dart;

    @Before
    public void start() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        dart = main.getFlutterEngine().getDartExecutor();
    }

    private DartExecutor.Reply call(String method, Object args) {
        DartExecutor.Reply reply = new DartExecutor.Reply();
        // callFromDart returns false when no handler serves the channel, so this catches a plugin
        // that was never registered.
        assertTrue(dart.callFromDart(WWAuthPlugin.CHANNEL_WWAUTH, method, args, reply));
        ShadowLooper.idleMainLooper();
        return reply;
    }

    private void init() {
        Map<String, Object> args = new HashMap<>();
        args.put("wxSchema", SCHEMA);
        args.put("wxAppId", "ww01");
        args.put("wxAgentId", "1000");
        args.put("host", "127.0.0.1:1");
        call("init", args);
    }

    @Test
    public void weWorkAbsentAnswersMinus11() {
        init();
        // With the target package absent, the call fails at once with code "-11".
        DartExecutor.Reply reply = call("onWWAuth", null);
        assertEquals("-11", reply.errorCode);
        assertEquals("未安装企业微信app", reply.errorMessage);
    }

    /**
     * Adds a launcher activity under com.tencent.wework with a MAIN/LAUNCHER filter, so that
     * package-manager lookups for the package find it.
     */
    private static void installWeWork() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.tencent.wework");
        ComponentName component = new ComponentName("com.tencent.wework", "com.tencent.wework.Launch");
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager())
                .addActivityIfNotPresent(component);
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager())
                .addIntentFilterForActivity(component, new IntentFilter(Intent.ACTION_MAIN) {{
                    addCategory(Intent.CATEGORY_LAUNCHER);
                }});
    }

    private DartExecutor.Reply answerFromWeWork(int errCode, String code) {
        DartExecutor.Reply reply = call("onWWAuth", null);
        // The request must stay open until the broadcast arrives.
        assertFalse(reply.answered);
        main.sendBroadcast(new Intent(SCHEMA).putExtra("errCode", errCode).putExtra("code", code));
        // Delivers the broadcast to the registered receiver before the reply is read.
        ShadowLooper.idleMainLooper();
        return reply;
    }

    @Test
    public void weWorkAnswerCodesMapToReplies() {
        installWeWork();
        init();
        // errCode -1 gives error "-1" and errCode 1 gives "-2", while errCode 0 answers with the
        // code string as the value.
        assertEquals("-1", answerFromWeWork(-1, null).errorCode);
        assertEquals("-2", answerFromWeWork(1, null).errorCode);
        assertEquals("AUTH-7", answerFromWeWork(0, "AUTH-7").value);
    }

    @Test
    public void idaasCallsReachTheSignInService() throws Exception {
        // The server reads its accounts from this file. The finally block stops it even when an
        // assertion fails.
        SignInServer signIn = new SignInServer(0, new File("stubs/com/jd/loginSdk/server/accounts.txt"));
        try {
            Map<String, Object> config = new HashMap<>();
            config.put("wxSchema", SCHEMA);
            config.put("host", signIn.url());
            config.put("appId", "park");
            config.put("tenantCode", "T1");
            config.put("appSecret", "s3cret");
            config.put("source", "app");
            config.put("scene", "login");
            config.put("slideId", "captcha-app");
            // Every value in config must reach init, and the server's url becomes the host.
            assertEquals(true, answer("init", config).value);

            // The login reply is a JSON string, and its pin field must match the account's entry.
            assertEquals("pin_zhangsan", new JSONObject((String) answer("loginWithAccountPassword",
                    account("zhangsan", "password", "Passw0rd!")).value).getString("pin"));
        } finally {
            signIn.stop();
        }
    }

    /**
     * key selects the credential kind, here "password", and value is the secret.
     */
    private static Map<String, Object> account(String account, String key, String value) {
        Map<String, Object> args = new HashMap<>();
        args.put("account", account);
        args.put(key, value);
        return args;
    }

    /** Calls the channel and runs the app until Dart has its answer. */
    private DartExecutor.Reply answer(String method, Object args) throws InterruptedException {
        DartExecutor.Reply reply = call(method, args);
        // Allows up to 15 s. Each round runs 20 ms of looper time and then sleeps 10 ms so the
        // server and network threads can progress.
        long end = System.currentTimeMillis() + 15000;
        while (!reply.answered && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        // Names the method in the failure message when the deadline passes unanswered.
        assertTrue(method + " answered", reply.answered);
        return reply;
    }
}

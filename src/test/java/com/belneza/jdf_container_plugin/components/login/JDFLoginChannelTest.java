/*
 * Drives the login method channel from the Dart side against a local sign-in server and a local
 * captcha server. Both server URLs reach the app through system properties that are set before the
 * main activity is built. The steps then run in a fixed order, because each one depends on the
 * session the step before it left behind. The call helper posts one method and pumps the main
 * looper until the reply arrives, and result unwraps a successful reply. The finally block clears
 * both properties and stops both servers.
 */
package com.belneza.jdf_container_plugin.components.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belneza.jdf_container_plugin.components.login.impl.JDFLoginModule;
import com.jd.loginSdk.server.SignInServer;
import com.jd.lomir.idaas.sdk.util.IdaasLoginUtil;
import com.jd2025.xufujipark.MainActivity;
import com.selroza.captcha.dialog.JdjrCaptchaDialog;
import com.selroza.captcha.service.CaptchaServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.flutter.embedding.engine.dart.DartExecutor;

@RunWith(RobolectricTestRunner.class)
public class JDFLoginChannelTest {
    /**
     * call asserts that callFromDart accepts this channel name for every method it posts.
     */
    private static final String CHANNEL = "jdf_login_plugin_channel";
    /**
     * Set from the engine once the activity is up; call uses it, so call only works after that
     * point.
     */
    private DartExecutor dart;

    @Test
    public void passwordLoginKeepsTheUserUntilLogout() throws Exception {
        // The accounts file supplies the users that the password, SMS and second-factor steps
        // below log in as.
        SignInServer signIn = new SignInServer(0, new File("stubs/com/jd/loginSdk/server/accounts.txt"));
        CaptchaServer captcha = new CaptchaServer(0);
        // Set before the activity is built and cleared in finally, so the login module and captcha
        // dialog see the local servers for the whole test.
        System.setProperty(JDFLoginModule.HOST_PROPERTY, signIn.url());
        System.setProperty(JdjrCaptchaDialog.URL_PROPERTY, captcha.url());
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            dart = activity.getFlutterEngine().getDartExecutor();
            Map<String, Object> init = new HashMap<>();
            init.put("appName", "park");
            init.put("appId", 7);
            // Every later channel call assumes the SDK was initialised here and that the call
            // answered true.
            assertEquals(true, result(call("initLoginSdk", init)));

            Map<String, Object> login = new HashMap<>();
            login.put("username", "zhangsan");
            login.put("password", "wrong");
            assertEquals("401", call("login", login).errorCode);
            login.put("password", "Passw0rd!");
            // A successful login answers with a JSON string whose "pin" field names the signed-in
            // user.
            assertEquals("pin_zhangsan", new JSONObject((String) result(call("login", login))).getString("pin"));

            // isLogin, getUserInfo and getUserToken all read the session stored by the login
            // above, and logout ends it, so isLogin then reads false.
            assertEquals(true, result(call("isLogin", null)));
            assertEquals("pin_zhangsan", result(call("getUserInfo", null)));
            assertEquals("pin_zhangsan", ((Map<?, ?>) result(call("getUserToken", null))).get("pin"));
            assertEquals(true, result(call("logout", null)));
            assertEquals(false, result(call("isLogin", null)));

            // with no second factor pending, a code sent for an SMS login signs in by SMS
            IdaasLoginUtil.getInstance().sendLoginSMS(activity, "13800000001", null, null);
            // The code is sent through the util directly, so no reply exists to wait on; the loop
            // polls the server for the issued code instead, for at most 300 rounds of a 20 ms
            // sleep plus 20 ms of looper time.
            for (int i = 0; i < 300 && signIn.lastCode() == null; i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            }
            Map<String, Object> sms = new HashMap<>();
            sms.put("phoneNumber", "13800000001");
            sms.put("code", signIn.lastCode());
            assertEquals("pin_zhangsan", new JSONObject((String) result(call("loginByVerifyCode", sms))).getString("pin"));

            // a second-factor account: the code sent after the captcha completes its password login
            login.put("username", "lisi");
            login.put("password", "Secret#22");
            // "177" means the account still needs a second factor; sendVerifyCode sends a code for
            // that pending login, and loginByVerifyCode with that code finishes the password login
            // rather than starting an SMS one.
            assertEquals("177", call("login", login).errorCode);
            assertTrue(call("sendVerifyCode", null).errorCode == null);
            sms.put("phoneNumber", "13800000002");
            sms.put("code", signIn.lastCode());
            assertEquals("pin_lisi", new JSONObject((String) result(call("loginByVerifyCode", sms))).getString("pin"));
        } finally {
            System.clearProperty(JDFLoginModule.HOST_PROPERTY);
            System.clearProperty(JdjrCaptchaDialog.URL_PROPERTY);
            signIn.stop();
            captcha.stop();
        }
    }

    private DartExecutor.Reply call(String method, Object args) throws InterruptedException {
        DartExecutor.Reply reply = new DartExecutor.Reply();
        assertTrue(dart.callFromDart(CHANNEL, method, args, reply));
        for (int i = 0; i < 300 && !reply.answered; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        assertTrue(method + " answered", reply.answered);
        return reply;
    }

    /**
     * Callers use this only on replies they expect to succeed: it casts the value to a map and
     * takes its "result" entry.
     */
    private static Object result(DartExecutor.Reply reply) {
        return ((Map<?, ?>) reply.value).get("result");
    }
}

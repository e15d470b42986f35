/*
 * Tests the login utility and the SDK under it against local sign-in and captcha servers. It
 * covers password, SMS and second-factor logins, token refresh, swap and logout, account
 * cancellation, the login page, and malformed server replies. setUp starts both servers, points
 * the captcha dialog at its server through a system property, builds the main activity, and
 * initialises the shared util with a config for the sign-in server; tearDown reverses this. Every
 * callback appends one line to results, and next waits for a line and removes the oldest, so each
 * next pairs with the call before it.
 */
package com.jd.lomir.idaas.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.jd.loginSdk.common.CodeEnum;
import com.jd.loginSdk.common.CookieUtil;
import com.jd.loginSdk.common.SPUtils;
import com.jd.loginSdk.common.UserToken;
import com.jd.loginSdk.model.BaseResponse;
import com.jd.loginSdk.model.LoginRequest;
import com.jd.loginSdk.model.SessionRequest;
import com.jd.loginSdk.server.SignInServer;
import com.jd.loginSdk.service.LoginSDKImpl;
import com.jd.loginSdk.webview.LoginActivity;
import com.jd.loginsdkmodule.sdk.callback.CommonCallBack;
import com.jd.loginsdkmodule.sdk.callback.LoginCallBack;
import com.jd.lomir.idaas.sdk.LoginCallback;
import com.jd.lomir.idaas.sdk.LoginParamConfig;
import com.jd.lomir.idaas.sdk.RequestCallBack;
import com.jd.lomir.idaas.sdk.SendSmsCallback;
import com.jd2025.xufujipark.MainActivity;
import com.selroza.captcha.dialog.JdjrCaptchaDialog;
import com.selroza.captcha.service.CaptchaServer;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Constructor;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class IdaasLoginUtilTest {
    private SignInServer signIn;
    private CaptchaServer captcha;
    private Activity activity;
    private IdaasLoginUtil util;
    /**
     * Lines arrive in order as "ok ...", "error <code> <message>", "sms ok" or a user JSON string;
     * the tests match on prefixes.
     */
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        signIn = new SignInServer(0, new File("stubs/com/jd/loginSdk/server/accounts.txt"));
        captcha = new CaptchaServer(0);
        System.setProperty(JdjrCaptchaDialog.URL_PROPERTY, captcha.url());
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        util = IdaasLoginUtil.getInstance();
        util.init(activity, config(signIn.url()));
    }

    @After
    public void tearDown() {
        System.clearProperty(JdjrCaptchaDialog.URL_PROPERTY);
        signIn.stop();
        captcha.stop();
    }

    /**
     * Only the host differs between calls; the malformed-reply test uses it to aim the util at its
     * own server.
     */
    private static LoginParamConfig config(String host) {
        return new LoginParamConfig.Builder().setHost(host).setAppId("park").setTenantCode("T1")
                .setAppSecret("s3cret").setScene("login").setSlideId("captcha-app").setSource("app").build();
    }

    @Test
    public void passwordLoginGivesPinAndTokenWhichLogoutEnds() throws Exception {
        // A password login answers with user JSON that holds the pin and a token.
        util.loginByPwd("zhangsan", "Passw0rd!", null, loginCallback());
        JSONObject user = new JSONObject(next());
        assertEquals("pin_zhangsan", user.getString("pin"));
        String token = user.getString("token");

        // refresh and swap hand out new tokens for the same pin
        LoginSDKImpl sdk = new LoginSDKImpl();
        sdk.refreshToken(session(token), tokenCallback());
        String refreshed = next();
        assertTrue(refreshed, refreshed.startsWith("ok pin_zhangsan "));
        String current = refreshed.split(" ")[2];
        sdk.swapToken(session(current), tokenCallback());
        current = next().split(" ")[2];

        // Logout with the last swapped token must answer success with code 0.
        util.logout(current, new RequestCallBack() {
            @Override
            public void onSuccess(int code, String msg) {
                results.add("ok " + code);
            }

            @Override
            public void onError(int errCode, String errMsg) {
                results.add("error " + errCode);
            }
        });
        assertEquals("ok 0", next());
    }

    @Test
    public void wrongPasswordAndEmptyAccountAreRefused() throws Exception {
        util.loginByPwd("zhangsan", "nope", null, loginCallback());
        assertTrue(next().startsWith("error 401"));

        // The request count taken before and checked after shows that the empty username and the
        // empty LoginRequest are both refused with INVALID_PARAMETER without reaching the server.
        int sent = signIn.requests();
        util.loginByPwd("", "Passw0rd!", null, loginCallback());
        assertTrue(next().startsWith("error " + CodeEnum.INVALID_PARAMETER.getCode()));
        new LoginSDKImpl().sendLoginSMS(new LoginRequest(), mapCallback());
        assertEquals("error " + CodeEnum.INVALID_PARAMETER.getCode(), next());
        assertEquals(sent, signIn.requests());
    }

    @Test
    public void secondFactorKeepsRegKeyThenCodeFromCaptchaGuardedSendLogsIn() throws Exception {
        // Error 177 leaves the regKey and a validateType of "2" in the util's static fields, and
        // the second-factor steps below pass them back.
        util.loginByPwd("lisi", "Secret#22", null, loginCallback());
        assertTrue(next().startsWith("error 177"));
        assertFalse(IdaasLoginUtil.regKey.isEmpty());
        assertEquals("2", IdaasLoginUtil.validateType);

        // The code is sent behind a captcha served by the local captcha server. The code the
        // sign-in server issued, with the stored regKey and validateType, then completes the
        // login.
        util.sendLoginMsgFor2FA(activity, "lisi", "Secret#22", null, smsCallback());
        assertEquals("sms ok", next());
        util.loginFor2FA("lisi", "Secret#22", signIn.lastCode(), IdaasLoginUtil.regKey,
                IdaasLoginUtil.validateType, null, loginCallback());
        assertEquals("pin_lisi", new JSONObject(next()).getString("pin"));
    }

    @Test
    public void smsCodeLogsInAndRegistersNewMobiles() throws Exception {
        // A known mobile logs into its existing account. An unknown one is registered, and the new
        // pin is the number prefixed with "pin_".
        util.sendLoginSMS(activity, "13800000001", null, smsCallback());
        assertEquals("sms ok", next());
        String code = signIn.lastCode();
        util.loginBySMS("13800000001", code, null, loginCallback());
        JSONObject user = new JSONObject(next());
        assertEquals("pin_zhangsan", user.getString("pin"));

        util.sendLoginSMS(activity, "13900000009", null, smsCallback());
        assertEquals("sms ok", next());
        util.loginAndRegisterBySms("13900000009", signIn.lastCode(), null, loginCallback());
        assertEquals("pin_13900000009", new JSONObject(next()).getString("pin"));
    }

    @Test
    public void accountIsCancelled() throws Exception {
        // Cancellation counts as success; loginCallback writes "ok" for a null reply and "ok
        // <text>" for a non-JSON one.
        util.cancelAccount("trace-1", "zhangsan", null, loginCallback());
        assertTrue(next().startsWith("ok"));
    }

    @Test
    public void freeBeforeAnyCaptchaDialogIsHarmless() throws Exception {
        // An instance made through the private constructor has never shown a captcha dialog, and
        // free must not throw on it.
        Constructor<IdaasLoginUtil> fresh = IdaasLoginUtil.class.getDeclaredConstructor();
        fresh.setAccessible(true);
        fresh.newInstance().free();
    }

    @Test
    public void loginPageStoresTheUserForTokenAndCookies() throws Exception {
        LoginSDKImpl sdk = new LoginSDKImpl();
        // show starts LoginActivity from the application. The test builds that page from the
        // intent and calls onLoginSuccess with a JSON string, which must reach this callback and
        // finish the page.
        sdk.show(new LoginCallBack() {
            @Override
            public void onSuccess(UserToken userToken) {
                results.add(userToken.getPin());
            }

            @Override
            public void onError(String message) {
                results.add("error " + message);
            }
        });
        Intent started = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        LoginActivity page = Robolectric.buildActivity(LoginActivity.class, started).setup().get();
        page.onLoginSuccess("{\"pin\":\"pin_web\",\"token\":\"t-web\"}");
        assertEquals("pin_web", next());
        assertTrue(page.isFinishing());

        // The token stored by the page is what getToken returns; syncCookie must report true for a
        // local https URL, and clearToken empties the map.
        Map<String, String> token = sdk.getToken();
        assertEquals("t-web", token.get("token"));
        assertTrue(CookieUtil.syncCookie("https://127.0.0.1/"));
        sdk.clearToken();
        assertTrue(sdk.getToken().isEmpty());

        // configBizID saves the appId where SPUtils reads it back.
        sdk.configBizID(java.util.Collections.singletonMap("appId", "park"));
        assertEquals("park", SPUtils.get(activity, "data_appId", "sp_appId"));
    }

    @Test
    public void emptyPublicKeyAndNonJsonRepliesAreReported() throws Exception {
        // A one-element array lets the handler lambda serve a body the test swaps. A reply whose
        // result is empty ends the login with INVALID_PARAMETER, and a non-JSON HTML reply ends it
        // with NETWORK_ERROR.
        final String[] body = {"{\"code\":0,\"result\":\"\"}"};
        HttpServer fake = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        fake.createContext("/", exchange -> {
            byte[] bytes = body[0].getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        fake.start();
        try {
            // Re-initialising the shared util aims it at the fake server for the rest of this
            // test.
            util.init(activity, config("http://127.0.0.1:" + fake.getAddress().getPort()));
            util.loginByPwd("zhangsan", "Passw0rd!", null, loginCallback());
            assertTrue(next().startsWith("error " + CodeEnum.INVALID_PARAMETER.getCode()));
            body[0] = "<html>busy</html>";
            util.loginByPwd("zhangsan", "Passw0rd!", null, loginCallback());
            assertTrue(next().startsWith("error " + CodeEnum.NETWORK_ERROR.getCode()));
        } finally {
            fake.stop(0);
        }
    }

    private String next() throws Exception {
        pumpUntil(() -> !results.isEmpty());
        return results.remove(0);
    }

    /**
     * Fails after 15 s. Each round advances the main looper by 20 ms and sleeps 10 ms, so server
     * threads have time to post their answers back.
     */
    private void pumpUntil(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
    }

    /**
     * Builds the request for refresh and swap with the token and the same appId and tenant code as
     * the config.
     */
    private static SessionRequest session(String token) {
        SessionRequest request = new SessionRequest();
        request.setToken(token);
        request.setAppId("park");
        request.setTenantCode("T1");
        return request;
    }

    /**
     * A null success becomes "ok", JSON passes unchanged, and other text becomes "ok <text>";
     * errors become "error <code> <message>", which the tests match by prefix.
     */
    private LoginCallback loginCallback() {
        return new LoginCallback() {
            @Override
            public void onSuccess(String jsonString) {
                results.add(jsonString == null ? "ok" : jsonString.startsWith("{") ? jsonString : "ok " + jsonString);
            }

            @Override
            public void onError(int code, String errmsg) {
                results.add("error " + code + " " + errmsg);
            }
        };
    }

    private SendSmsCallback smsCallback() {
        return new SendSmsCallback() {
            @Override
            public void onSmsSuccess(String msg) {
                results.add("sms ok");
            }

            @Override
            public void onSmsError(int code, String errmsg) {
                results.add("sms error " + code + " " + errmsg);
            }
        };
    }

    private CommonCallBack<UserToken> tokenCallback() {
        return new CommonCallBack<UserToken>() {
            @Override
            public void onSuccess(BaseResponse<UserToken> response) {
                results.add("ok " + response.getResult().getPin() + " " + response.getResult().getToken());
            }

            @Override
            public void onError(BaseResponse<UserToken> response) {
                results.add("error " + response.getCode());
            }
        };
    }

    private CommonCallBack<Map<String, Object>> mapCallback() {
        return new CommonCallBack<Map<String, Object>>() {
            @Override
            public void onSuccess(BaseResponse<Map<String, Object>> response) {
                results.add("ok");
            }

            @Override
            public void onError(BaseResponse<Map<String, Object>> response) {
                results.add("error " + response.getCode());
            }
        };
    }
}

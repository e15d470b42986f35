/*
 * Shows the login web page for the configured profile in a full-screen WebView, with cookies
 * synced for that URL before the page loads. The page's script calls onLoginSuccess through the
 * loginSdk bridge. The user JSON is stored, parsed into a UserToken for the callback that
 * BaseApplication holds, and the activity closes. A back press reports "cancel" to the same
 * callback instead.
 */
package com.jd.loginSdk.webview;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.jd.loginSdk.common.CookieUtil;
import com.jd.loginSdk.common.SPConstants;
import com.jd.loginSdk.common.SPUtils;
import com.jd.loginSdk.common.UserToken;
import com.jd.loginsdkmodule.sdk.callback.LoginCallBack;

/**
 * The login web page of the profile's environment, with the stored user's cookies. The page calls
 * loginSdk.onLoginSuccess(userJson) once signed in: the user is stored and the callback told.
 */
public class LoginActivity extends Activity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        setContentView(webView);
        String url = pageUrl();
        // Cookies are synced before loadUrl so the first page request already carries them.
        CookieUtil.syncCookie(url);
        webView.getSettings().setJavaScriptEnabled(true);
        // Exposes this activity's @JavascriptInterface methods to the page under the name
        // loginSdk; JavaScript has to be on for the page to call them.
        webView.addJavascriptInterface(this, "loginSdk");
        webView.loadUrl(url);
    }

    String pageUrl() {
        // Any profile other than TEST or UAT, including the PRO default, maps to the production
        // URL.
        switch (BaseApplication.getInstance().getEnv()) {
            case TEST:
                return SPConstants.URL_TEST;
            case UAT:
                return SPConstants.URL_UAT;
            default:
                return SPConstants.URL_PRO;
        }
    }

    @JavascriptInterface
    public void onLoginSuccess(final String userJson) {
        // Bridge methods run on a WebView background thread, so the storing, the callback and
        // finish are moved to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Stored even when no callback is registered.
                SPUtils.putUserData(LoginActivity.this, userJson);
                LoginCallBack callBack = BaseApplication.getInstance().getLoginCallBack();
                if (callBack != null) {
                    callBack.onSuccess(new Gson().fromJson(userJson, UserToken.class));
                }
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        LoginCallBack callBack = BaseApplication.getInstance().getLoginCallBack();
        if (callBack != null) {
            callBack.onError("cancel");
        }
        super.onBackPressed();
    }
}

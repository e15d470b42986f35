/*
 * Builder collects the settings, build() inflates the layout and hands them to the JdjrCaptcha
 * view along with the service URL from a system property, show() displays the dialog and then
 * starts the view, and the view reports back through verifyComplete, which forwards to the
 * Builder's callback.
 */
package com.selroza.captcha.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;

import com.selroza.captcha.IJdjrCaptchaCallback;
import com.selroza.captcha.views.JdjrCaptcha;
import com.selroza.slidecaptcha.R;

/**
 * A dialog holding one JdjrCaptcha. show() starts a round; each result goes to the Builder's
 * callback (read when it arrives, so setCallback(null) later silences it) and a success closes
 * the dialog.
 */
public class JdjrCaptchaDialog extends Dialog implements IJdjrCaptchaCallback {

    /**
     * Setting: base URL of the captcha service (e.g. http://127.0.0.1:8080). Unset, the view keeps
     * its own host.
     */
    public static final String URL_PROPERTY = "selroza.captcha.url";

    private final Builder builder;
    private final JdjrCaptcha captcha;

    /**
     * The dialog keeps the Builder itself, not copies; the view settings are applied once here, so
     * Builder setters called after build() change only the callback that verifyComplete reads.
     */
    private JdjrCaptchaDialog(Activity activity, Builder builder) {
        super(activity);
        this.builder = builder;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_jdjr_captcha);
        captcha = findViewById(R.id.jdjr_captcha);
        captcha.setSence(builder.scene)
                .setAppId(builder.appId)
                .setProduct(builder.product)
                .setUserIdentity(builder.userIdentity)
                .setAutoValidateSuccessTitle(builder.successTitle)
                .setUrl(System.getProperty(URL_PROPERTY))
                .setCaptchaCallback(this);
    }

    @Override
    public void show() {
        super.show();
        // The view is started only after the dialog is on screen, and each show() calls start()
        // again on the same view.
        captcha.start();
    }

    @Override
    public void verifyComplete(boolean verifyResult, String validate, int code) {
        IJdjrCaptchaCallback callback = builder.callback;
        if (callback != null) {
            callback.verifyComplete(verifyResult, validate, code);
        }
        // A failed result leaves the dialog open; only success dismisses it, and only after the
        // callback has run.
        if (verifyResult) {
            dismiss();
        }
    }

    public static class Builder {
        private String scene;
        private String appId;
        /**
         * Defaults to PRODUCT_AUTO; every other setting stays null until set.
         */
        private int product = JdjrCaptcha.PRODUCT_AUTO;
        private String userIdentity;
        private String successTitle;
        private IJdjrCaptchaCallback callback;

        public Builder setSence(String scene) {
            this.scene = scene;
            return this;
        }

        public Builder setAppid(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setProduct(int product) {
            this.product = product;
            return this;
        }

        public Builder setUserIdentity(String userIdentity) {
            this.userIdentity = userIdentity;
            return this;
        }

        public Builder setAutoValidateSuccessTitle(String title) {
            this.successTitle = title;
            return this;
        }

        public Builder setCallback(IJdjrCaptchaCallback callback) {
            this.callback = callback;
            return this;
        }

        public JdjrCaptchaDialog build(Activity activity) {
            return new JdjrCaptchaDialog(activity, this);
        }
    }
}

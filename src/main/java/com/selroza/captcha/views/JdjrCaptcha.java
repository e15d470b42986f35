/*
 * Drives one captcha round inside a vertical layout: it gets a token if none is set, fetches a
 * challenge, shows it in the slide child when the challenge has no description and in the semantic
 * child otherwise, then sends the answer encrypted and reports through IJdjrCaptchaCallback.
 * Control runs from start or refresh to requestToken, whose result comes back through UiHandler,
 * then to requestSlideData, parse and handleSlideData. From there the semantic child hands its
 * track to submitSemanticData, which ends in onVerifySuccess or onVerifyFailed. Config and
 * Challenge are shared by every step and by the child views, and the verifying flag lets only one
 * challenge fetch run at a time. In click-bind mode the challenge is submitted at once without a
 * track, and a reply that is not a success switches the product and fetches again.
 */
package com.selroza.captcha.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selroza.captcha.IJdjrCaptchaCallback;
import com.selroza.captcha.RightMarkView;
import com.selroza.captcha.crypto.CryptoUtils;
import com.selroza.captcha.model.DisplayUtils;
import com.selroza.captcha.model.TrackPoint;
import com.selroza.http.Callback;
import com.selroza.http.ExecutorProvider;
import com.selroza.http.ObjectCallback;
import com.selroza.http.RequestExecutor;
import com.selroza.risk.biometric.core.BiometricManager;
import com.selroza.risk.util.httputil.LorasHttpCallback;
import com.selroza.sdk.core.SdkCore;
import com.selroza.slidecaptcha.R;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Container view that fetches a challenge, shows it in either the slide or the semantic child,
 * submits the user's answer and reports the result through IJdjrCaptchaCallback.
 */
public class JdjrCaptcha extends LinearLayout implements View.OnClickListener {
    private SlideCaptcha slideCaptcha;
    private ProgressBar loadingBar;
    private LinearLayout refreshLayout;
    private TextView tipText;
    private LinearLayout topLayout;
    private IJdjrCaptchaCallback callback;
    /**
     * Set while a challenge fetch is in flight. requestSlideData claims it with compareAndSet and
     * both network callbacks clear it, so a second call during a fetch is dropped, not queued.
     */
    private AtomicBoolean verifying = new AtomicBoolean(false);
    private UiHandler uiHandler;
    private Config config;
    /**
     * Used for both endpoints when config.url is empty; a non-empty url from setUrl takes its
     * place.
     */
    private final String baseUrl = "https://captcha.example";
    /**
     * One challenge object serves every fetch: it is reset before each request and filled by
     * parse. handleSlideData and the child views then read it, and submitSemanticData reads its
     * key.
     */
    private Challenge challenge;
    private SemanticCaptcha semanticCaptcha;
    private ViewStub passStub;
    private LinearLayout passLayout;
    /**
     * Public product codes for setProduct; any other value passed there is treated as
     * PRODUCT_AUTO.
     */
    public static final int PRODUCT_SLIDE = 1;
    public static final int PRODUCT_SEMANTIC = 2;
    public static final int PRODUCT_AUTO = 3;


    /**
     * Moves token results from the background thread onto the looper of the thread that built the
     * view, since the no-argument Handler constructor binds to it, so the follow-up UI work runs
     * there. The view is held through a SoftReference, and a message that arrives after the
     * reference is cleared is dropped.
     */
    private static class UiHandler extends Handler {
        private SoftReference<JdjrCaptcha> captchaRef;

        public UiHandler(JdjrCaptcha captcha) {
            captchaRef = new SoftReference<JdjrCaptcha>(captcha);
        }

        @Override
        public void handleMessage(Message msg) {

            if (captchaRef.get() == null) {
                return;
            }

            JdjrCaptcha captcha = captchaRef.get();
            if (captcha == null) {
                return;
            }
            // 0x105 is posted after a token arrives, and 0x106 after either token failure path.
            switch (msg.what) {
                case 0x105:
                    captcha.onTokenReady();
                    break;
                case 0x106:
                    captcha.onTokenFailed();
                    break;
            }
        }
    }

    private void onTokenReady() {
        requestSlideData();
    }

    /**
     * A failed token still leads to a challenge fetch, sent with whatever config.token holds at
     * that point.
     */
    private void onTokenFailed() {
        hideLoading();
        requestSlideData();
    }


    /**
     * Settings gathered from XML attributes and the public setters. Most int fields hold resource
     * ids, and applyAttributes hands the whole object to SlideCaptcha.
     */
    static class Config {
        int textSize;
        int textColor;
        String appId;
        String scene;
        /**
         * Empty means the built-in base address is used for both endpoints.
         */
        String url = "";
        String userIdentity;
        String lang = "zh_CN";
        /**
         * Sent as the product parameter. It is rewritten by applyAttributes, setProduct and
         * updateProductByNext, and a match with click-bind selects the bind flow.
         */
        String product = "click-popup";
        /**
         * Filled by setToken or by the background token request; while it is empty, start and
         * refresh request a token first.
         */
        String token;
        int thumbNormal;
        int thumbPressed;
        int thumbError;
        int attempts;
        int normalText;
        int failText;
        int successText;
        int retryText;
        int networkErrorText;
        int maxRetryTimes;
        boolean patchDrag;
        /**
         * Set when the product attribute or setProduct picks PRODUCT_AUTO; updateProductByNext
         * uses it to choose between paired product names.
         */
        boolean autoValidate;
        int progressBackground;
        String successTitle;
    }


    /**
     * One parsed challenge: background and patch bitmaps, the patch's y offset, and a description
     * whose presence selects semantic mode.
     */
    public static class Challenge {
        public Bitmap bg;
        public Bitmap patch;
        public int y;
        String desc;
        String hint;
        String challengeKey;

        /**
         * Clears the display fields before a new fetch; challengeKey is left for parse to
         * overwrite.
         */
        void reset() {
            this.bg = null;
            this.patch = null;
            this.y = 0;
            this.desc = "";
            this.hint = "";
        }
    }

    public JdjrCaptcha(Context context) {
        this(context, null);
    }


    public JdjrCaptcha(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    /**
     * Inflates the children and links both back to this view so they can call into it. Config and
     * Challenge must exist before applyAttributes, which fills config and passes it to the slide
     * child.
     */
    public JdjrCaptcha(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setOrientation(VERTICAL);
        SdkCore.init();
        LayoutInflater
                .from(context)
                .inflate(R.layout.layout_jdjr_captcha, this, true);

        slideCaptcha = findViewById(R.id.slide_captcha);
        semanticCaptcha = findViewById(R.id.semantic_captcha);
        loadingBar = findViewById(R.id.loading_pb);
        refreshLayout = findViewById(R.id.refresh_ll);
        tipText = findViewById(R.id.tip_tv);
        passStub = findViewById(R.id.pass_vs);
        topLayout = findViewById(R.id.top_ll);
        slideCaptcha.setJdjrCaptcha(this);
        semanticCaptcha.setCaptcha(this);
        refreshLayout.setOnClickListener(this);

        uiHandler = new UiHandler(this);

        config = new Config();
        challenge = new Challenge();

        applyAttributes(context, attrs);
    }

    /**
     * Maps the XML product code to its request name, e.g. 2 gives bind. 0, the attribute default,
     * and any value outside 1..4 give embed.
     */
    private String productName(int product) {
        switch (product) {
            case 1:
                return "popup";
            case 2:
                return "bind";
            case 3:
                return "dsc";
            case 4:
                return "click-bind";
        }
        return "embed";
    }

    /**
     * Unset attributes fall back to the library's own resources; maxRetryTimes defaults to 3 and
     * patchDrag to true. Every value is read before the TypedArray is recycled, and productName
     * runs only after that.
     */
    private void applyAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.JdjrCaptcha);

        config.scene = typedArray.getString(R.styleable.JdjrCaptcha_sence);
        config.progressBackground = typedArray.getResourceId(R.styleable.JdjrCaptcha_progress_background, R.drawable.slide_sb_pb);
        config.textSize = typedArray.getResourceId(R.styleable.JdjrCaptcha_text_size, R.dimen.seekbar_textsize);
        config.textColor = typedArray.getResourceId(R.styleable.JdjrCaptcha_text_color, R.color.normal_text_color);

        config.thumbNormal = typedArray.getResourceId(R.styleable.JdjrCaptcha_thumb_normal, R.drawable.slider_normal);
        config.thumbPressed = typedArray.getResourceId(R.styleable.JdjrCaptcha_thumb_pressed, R.drawable.slider_changed);
        config.thumbError = typedArray.getResourceId(R.styleable.JdjrCaptcha_thumb_error, R.drawable.slider_error);

        // Example: product=3 sets autoValidate and, through productName, the request name dsc; a
        // missing attribute reads as 0 and gives embed.
        int product = typedArray.getInteger(R.styleable.JdjrCaptcha_product, 0);
        if (PRODUCT_AUTO == product) {
            config.autoValidate = true;
        } else {
            config.autoValidate = false;
        }

        config.normalText = typedArray.getResourceId(R.styleable.JdjrCaptcha_normal_text, R.string.slide_right);
        config.failText = typedArray.getResourceId(R.styleable.JdjrCaptcha_verify_faild_text, R.string.verify_faild);
        config.successText = typedArray.getResourceId(R.styleable.JdjrCaptcha_verify_success_text, R.string.verify_success);
        config.retryText = typedArray.getResourceId(R.styleable.JdjrCaptcha_retry_max_text, R.string.max_retry_times);
        config.networkErrorText = typedArray.getResourceId(R.styleable.JdjrCaptcha_network_error_text, R.string.network_error);
        config.maxRetryTimes = typedArray.getInteger(R.styleable.JdjrCaptcha_max_retry_times, 3);
        config.patchDrag = typedArray.getBoolean(R.styleable.JdjrCaptcha_patch_drag, true);
        config.appId = typedArray.getString(R.styleable.JdjrCaptcha_appid);
        typedArray.recycle();
        config.product = productName(product);
        slideCaptcha.setParams(config);
    }

    /**
     * Reports success with the server's validate string. In click-bind mode the first success
     * inflates the pass view, animates its check mark over 200 ms and delays the callback by 2000
     * ms while the mark shows. Other modes report at once. Afterwards the visible child is locked
     * and the refresh row is hidden.
     */
    private void onVerifySuccess(final String validate) {
        hideLoading();
        if (TextUtils.equals(config.product, "click-bind")) {
            if (passLayout == null) {
                passStub.inflate();
                passLayout = findViewById(R.id.inflate_pass);
                RightMarkView rightMark = passLayout.findViewById(R.id.rightmark);
                TextView textView = passLayout.findViewById(R.id.pass_tv);
                if (TextUtils.isEmpty(config.successTitle)) {
                    textView.setText(R.string.ai_verify_pass);
                } else {
                    textView.setText(config.successTitle);
                }
                rightMark.setAnimTime(200);
                rightMark.startAnim();

                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.verifyComplete(true, validate, 0);
                        }
                    }
                }, 2000);
            }
        } else {
            if (callback != null) {
                callback.verifyComplete(true, validate, 0);
            }
        }

        if (slideCaptcha.getVisibility() == VISIBLE) {
            slideCaptcha.disableInput();
            refreshLayout.setVisibility(GONE);
            slideCaptcha.reset();
        } else if (semanticCaptcha.getVisibility() == VISIBLE) {
            semanticCaptcha.disable();
            refreshLayout.setVisibility(GONE);
            this.semanticCaptcha.showSuccess();
        }
    }


    /**
     * Fetches a token on a new thread, but only when none is set. The callbacks run off the UI
     * thread, so they only store the token and post 0x105 or 0x106 to uiHandler, which goes on to
     * requestSlideData.
     */
    private void requestToken() {
        if (TextUtils.isEmpty(config.token)) {
            new Thread() {
                @Override
                public void run() {
                    BiometricManager.getInstance().getToken(getContext().getApplicationContext(), "citycomputing", "",
                            new LorasHttpCallback() {
                                @Override
                                public void onSuccess(String token) {
                                    config.token = token;
                                    uiHandler.sendEmptyMessage(0x105);
                                }

                                @Override
                                public void onFailInCurentThread(int code, String msg) {
                                    uiHandler.sendEmptyMessage(0x106);
                                }

                                @Override
                                public void onFailInNetThread(int code, String msg) {
                                    uiHandler.sendEmptyMessage(0x106);
                                }
                            });
                }
            }.start();
        }
    }

    /**
     * Codes come from this class: -3 for a failed fetch or a challenge the child could not show,
     * and -4 for a fetch reply flagged "0" or not valid JSON. -5 covers a submit error or empty
     * reply, -6 a submit reply that is not JSON, and -1 a rejected answer. The callback gets every
     * code, but only -1 moves the visible child on: the slide child gets nextStep, and the
     * semantic child shows the error and refreshes.
     */
    private void onVerifyFailed(int code) {
        if (topLayout.getVisibility() != VISIBLE) {
            topLayout.setVisibility(VISIBLE);
        }
        hideLoading();
        if (callback != null) {
            callback.verifyComplete(false, "", code);
        }

        if (code == -1) {
            if (slideCaptcha.getVisibility() == VISIBLE) {
                slideCaptcha.disableInput();
                slideCaptcha.nextStep();
            } else if (semanticCaptcha.getVisibility() == VISIBLE) {
                semanticCaptcha.disable();
                semanticCaptcha.retry();
            }
        }
    }

    /**
     * Picks the next round's product from the reply's nextVerify. SLIDE_VERIFY gives click-popup
     * when autoValidate is set and popup otherwise, and DSC_VERIFY gives i-dsc or dsc the same
     * way. Any other value turns click-bind into click-popup and leaves other products unchanged.
     */
    private void updateProductByNext(String nextVerify) {
        if (TextUtils.equals("SLIDE_VERIFY", nextVerify)) {
            if (!config.autoValidate) {
                config.product = "popup";
            } else {
                config.product = "click-popup";
            }

        } else if (TextUtils.equals("DSC_VERIFY", nextVerify)) {
            if (config.autoValidate) {
                config.product = "i-dsc";
            } else {
                config.product = "dsc";
            }
        } else if (TextUtils.equals("click-bind", config.product)) {
            config.product = "click-popup";
        }
    }

    private void hideLoading() {
        loadingBar.setVisibility(GONE);
        refreshLayout.setClickable(true);
    }

    /**
     * Blocks refresh taps while a request runs; hideLoading undoes the loading bar and the click
     * block.
     */
    private void showLoading() {
        loadingBar.setVisibility(VISIBLE);
        refreshLayout.setClickable(false);
        if (slideCaptcha.getVisibility() == VISIBLE) {
            slideCaptcha.disableInput();
        }
    }

    /**
     * The verifying gate keeps calls from refresh, token messages and the bind flow from starting
     * a second overlapping fetch. The top bar is shown except in click-bind mode, where the
     * challenge is submitted without being displayed.
     */
    private void requestSlideData() {
        if (verifying.compareAndSet(false, true)) {
            if (!TextUtils.equals(config.product, "click-bind")) {
                topLayout.setVisibility(View.VISIBLE);
            }

            RequestExecutor.RequestConfig.Builder builder = new RequestExecutor.RequestConfig.Builder();
            String requestUrl;

            if (TextUtils.isEmpty(config.url)) {
                requestUrl = baseUrl + "/slide/g.html";
            } else {
                requestUrl = config.url + "/slide/g.html";
            }

            Log.e("requestData", "requestUrl = " + requestUrl);
            builder.addQueryParam("appId", config.appId)
                    .addQueryParam("scene", config.scene)
                    .addQueryParam("product", config.product)
                    .addQueryParam("t", config.token)
                    .addQueryParam("p", "3")
                    .addQueryParam("lang", config.lang)
                    .addQueryParam("e", "123")
                    .addQueryParam("o", config.userIdentity)
                    .setUrl(requestUrl)
                    .setCallbackMode(16)
                    .setConnectTimeout(5000);

            RequestExecutor executor = ExecutorProvider.getExecutor(17, builder.build());

            // Cleared before execute so parse fills a fresh challenge and a failed fetch leaves no
            // old bitmaps behind.
            challenge.reset();
            executor.execute(builder.build(), new ObjectCallback() {
                @Override
                public void onSuccess(int id, Object result) {
                    // parse decides the branch. null means an empty body or an IOException while
                    // building the bitmaps, and a JSONException means success "0" or malformed
                    // JSON. Anything else is the filled challenge.
                    if (result == null) {
                        onVerifyFailed(-3);
                    } else if (result instanceof JSONException) {
                        onVerifyFailed(-4);
                    } else {
                        handleSlideData();
                    }
                    verifying.set(false);
                }

                @Override
                public void onError(int id, int errorCode, String errorMessage) {
                    onVerifyFailed(-3);
                    verifying.set(false);
                }

                // Turns the raw body into the value for onSuccess and writes straight into the
                // shared challenge; missing keys read as empty strings or 0 through optString and
                // optInt.
                @Override
                public Object parse(String rawResponse) {
                    if (TextUtils.isEmpty(rawResponse)) {
                        return null;
                    }

                    try {
                        JSONObject jsonObject = new JSONObject(rawResponse);
                        if (TextUtils.equals("0", jsonObject.optString("success"))) {
                            return new JSONException("0");
                        }
                        String bgData = jsonObject.optString("bg");
                        String patchData = jsonObject.optString("patch");
                        challenge.challengeKey = jsonObject.optString("challenge");
                        challenge.y = jsonObject.optInt("y");
                        challenge.bg = DisplayUtils
                                .toBitmap(DisplayUtils.decode(bgData));
                        challenge.patch = DisplayUtils
                                .toBitmap(DisplayUtils.decode(patchData));
                        challenge.desc = jsonObject.optString("desc");
                    } catch (JSONException e) {
                        return e;
                    } catch (IOException e) {
                        return null;
                    }
                    return challenge;
                }
            });
        }
    }


    /**
     * In click-bind mode the challenge is submitted at once with no track, and the reply picks the
     * next product. Otherwise an empty desc selects the slide child and a non-empty one the
     * semantic child, with desc shown as the tip. If the chosen child cannot load the challenge,
     * the round fails with -3.
     */
    private void handleSlideData() {
        hideLoading();

        if (TextUtils.equals("click-bind", config.product)) {
            submitSemanticData(null, 0);
            return;
        } else {
            if (TextUtils.isEmpty(challenge.desc)) {
                tipText.setText(R.string.slide_tip);
                slideCaptcha.setVisibility(View.VISIBLE);
                semanticCaptcha.setVisibility(View.INVISIBLE);

                if (slideCaptcha.loadCaptcha(challenge)) {
                    return;
                }
            } else {
                tipText.setText(challenge.desc);
                slideCaptcha.setVisibility(View.INVISIBLE);
                semanticCaptcha.setVisibility(View.VISIBLE);

                if (semanticCaptcha.showChallenge(challenge)) {
                    return;
                }
            }
            onVerifyFailed(-3);
        }
    }

    /**
     * Reached from the refresh row and from SemanticCaptcha.retry. It fetches a new challenge, or
     * a token first, then resets the visible child: the slide track is cleared and the semantic
     * picture returns to normal.
     */
    void refresh() {
        loadingBar.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(config.token)) {
            requestToken();
        } else {
            requestSlideData();
        }

        if (slideCaptcha.getVisibility() == VISIBLE) {
            slideCaptcha.clearTrack();
        } else if (this.semanticCaptcha.getVisibility() == VISIBLE) {
            this.semanticCaptcha.showNormal();
        }

    }


    /**
     * The whole JSON body is encrypted and sent in the "data" parameter. A null or empty token is
     * sent as "". A JSONException is only logged, so a partly filled body is still sent.
     */
    void submitSemanticData(List<TrackPoint> trackPoints, int width) {
        showLoading();

        RequestExecutor.RequestConfig.Builder builder = new RequestExecutor.RequestConfig.Builder();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("appId", config.appId);
            jsonObject.put("scene", config.scene);
            jsonObject.put("product", config.product);
            jsonObject.put("t", TextUtils.isEmpty(config.token) ? "" : config.token);
            jsonObject.put("c", challenge.challengeKey);
            // trackPoints is null for the immediate bind submission, so w and d are sent only with
            // a real track; the semantic child passes its picture width as w.
            if (trackPoints != null) {
                jsonObject.put("w", width);
                jsonObject.put("d", TrackPoint.toJson(trackPoints));
            }
            jsonObject.put("p", 3);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        String secreted = CryptoUtils.encrypt(getContext().getApplicationContext(), jsonObject.toString().getBytes());
        String requestUrl;
        if (TextUtils.isEmpty(config.url)) {
            requestUrl = baseUrl + "/slide/se.html";
        } else {
            requestUrl = config.url + "/slide/se.html";
        }
        Log.e("requestData", "requestUrl = " + requestUrl);
        builder.setUrl(requestUrl)
                .setCallbackMode(16)
                .setConnectTimeout(5000)
                .addQueryParam("data", secreted)
                .addQueryParam("visa", "")
                .addQueryParam("aks", "1")
                .addQueryParam("visaType", "1");

        RequestExecutor executor = ExecutorProvider.getExecutor(17, builder.build());
        executor.execute(builder.build(), new Callback<String>() {

            // A success of "1" ends the round. Otherwise bindMode, read before updateProductByNext
            // changes the product, decides what follows: a click-bind round fetches a new
            // challenge under the new product, and any other round reports -1 so the visible child
            // retries.
            @Override
            public void onSuccess(int id, String result) {
                if (!TextUtils.isEmpty(result)) {
                    try {
                        boolean bindMode = TextUtils.equals("click-bind", config.product);
                        JSONObject jsonObject = new JSONObject(result);
                        String success = jsonObject.optString("success");
                        String validate = jsonObject.optString("validate");
                        String nextVerify = jsonObject.optString("nextVerify");
                        if (TextUtils.equals("1", success)) {
                            onVerifySuccess(validate);
                            return;
                        }

                        updateProductByNext(nextVerify);

                        if (bindMode) {
                            requestSlideData();
                        } else {
                            onVerifyFailed(-1);
                        }
                        return;

                    } catch (JSONException e) {
                        onVerifyFailed(-6);
                        return;
                    }
                }
                onVerifyFailed(-5);
            }

            @Override
            public void onError(int id, int errorCode, String errorMessage) {
                onVerifyFailed(-5);
            }
        });

    }




    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.refresh_ll) {
            refresh();
        }
    }

    public JdjrCaptcha setAppId(String appId) {
        config.appId = appId;
        return this;
    }

    public JdjrCaptcha setAutoValidateSuccessTitle(String title) {
        config.successTitle = title;
        return this;
    }

    public JdjrCaptcha setCaptchaCallback(IJdjrCaptchaCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Values outside 1..3 fall back to PRODUCT_AUTO, so 0 gives click-bind with autoValidate set.
     * Codes 1 and 2 leave autoValidate as it was.
     */
    public JdjrCaptcha setProduct(int product) {
        if (product <= 0 || product > 3) {
            product = PRODUCT_AUTO;
        }
        switch (product) {
            case PRODUCT_SLIDE:
                config.product = "popup";
                break;
            case PRODUCT_SEMANTIC:
                config.product = "dsc";
                break;
            case PRODUCT_AUTO:
                config.product = "click-bind";
                config.autoValidate = true;
                break;
        }
        return this;
    }

    public JdjrCaptcha setSence(String scene) {
        config.scene = scene;
        return this;
    }

    public JdjrCaptcha setToken(String token) {
        this.config.token = token;
        return this;
    }


    /**
     * Null or empty input is ignored, so config.url keeps its previous value.
     */
    public JdjrCaptcha setUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            this.config.url = url;
        }
        return this;
    }

    public JdjrCaptcha setUserIdentity(String identity) {
        config.userIdentity = identity;
        return this;
    }


    /**
     * Runs only on the main thread, where the views are touched; on any other thread it does
     * nothing and returns false.
     */
    public boolean start() {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            this.refreshLayout.setVisibility(View.VISIBLE);
            loadingBar.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(config.token)) {
                requestToken();
            } else {
                requestSlideData();
            }
            return true;
        }

        return false;
    }


    /**
     * Later results are not reported, since every report checks callback for null, the delayed
     * click-bind report included.
     */
    public void unRegistVerifyResultCallback() {
        this.callback = null;
    }


}

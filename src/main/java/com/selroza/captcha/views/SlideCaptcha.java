/*
 * Vertical container holding the inflated picture and seekbar, acting as listener for both. A
 * slide gesture collects track points from start to end, then submits them with the picture's
 * width through the JdjrCaptcha set by setJdjrCaptcha. Config from setParams drives retry counting
 * in nextStep and onSlideStart. Both must be set before the first slide event, since those
 * handlers read them without null checks.
 */
package com.selroza.captcha.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.selroza.captcha.CaptchaListener;
import com.selroza.captcha.model.TrackPoint;
import com.selroza.slidecaptcha.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 滑块验证码中整个视图组件
 *
 */
public class SlideCaptcha extends LinearLayout implements CaptchaListener, View.OnClickListener {
    private CaptchaPicture picture;
    private CaptchaSeekbar seekbar;
    private List<TrackPoint> trackPoints = null;
    private JdjrCaptcha captcha;
    private JdjrCaptcha.Config config;
    private int startY;

    public SlideCaptcha(Context context) {
        this(context, null);
    }

    public SlideCaptcha(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideCaptcha(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // 子视图垂直排列
        setOrientation(LinearLayout.VERTICAL);
        // 填充布局
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_slide, this, true);
        picture = view.findViewById(R.id.picture);
        seekbar = view.findViewById(R.id.seekbar);
        // Input stays off until loadCaptcha enables it.
        seekbar.setEnabled(false);
        seekbar.setListener(this);
        picture.setListener(this);
    }

    /**
     * 将滑块的距离换算为原图上的像素值
     */
    private int scaleToPicture(int distance) {
        // Maps seekbar offset to picture pixels. With maxOffset 500, maxPatchX 250 and distance
        // 200: 200.0 / 500 * 250 = 100. The 1.0 forces floating division, since integer division
        // would give 0 for any distance below maxOffset. The result is truncated toward zero.
        double baseDistance =  (distance * 1.0)  / seekbar.getMaxOffset() * picture.getMaxPatchX();
        return (int) baseDistance;
    }
    public void nextStep(){
        // Checked before the increment below. With maxRetryTimes 3, attempts 0 and 1 show the hint
        // and refresh after 500 ms, while attempts 2 hits 3 >= 3 and shows failure.
        if(config.attempts + 1 >= config.maxRetryTimes){
            seekbar.setFail();
        }else {
            seekbar.setHint();
            seekbar.invalidate();
            int delay = 500;
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    captcha.refresh();
                }
            },delay);
        }
        config.attempts++;
    }
    @Override
    public void onSlideMove(int x, int y, float percent, int part) {
        // Part 1 moves the seekbar and any other part moves the picture. Only part 2 x values are
        // rescaled to picture pixels. trackPoints must already exist from onSlideStart.
        if (1 == part) {
            seekbar.setProgress(percent);
        } else {
            picture.setPercent(percent);
        }
        if (2 == part) {
            x = scaleToPicture(x);
        }
        TrackPoint point = new TrackPoint(x, y);
        trackPoints.add(point);
    }

    @Override
    public void onSlideEnd(int x, int y, int part) {
        if (2 == part) {
            x = scaleToPicture(x);
        }
        TrackPoint point = new TrackPoint(x, y);
        trackPoints.add(point);
        // The picture width is sent with the track so it can be related to the image size.
        captcha.submitSemanticData(trackPoints,picture.getWidth());
    }

    public boolean loadCaptcha(JdjrCaptcha.Challenge challenge) {
        seekbar.invalidate();
        // Input is enabled before setImages and switched off again when it throws, returning false
        // so the caller knows nothing was shown.
        enableInput();
        // Kept as the y of the origin point added at the start of every track.
        this.startY = challenge.y;
        try{
            picture.setImages(challenge.bg, challenge.patch, challenge.y);
        }catch (IllegalArgumentException e){
            disableInput();
            return false;
        }catch (RuntimeException e){
            disableInput();
            return false;
        }
        seekbar.setIdle();
        picture.invalidate();
        return true;
    }

    public void reset(){
        seekbar.setSuccess();
        seekbar.invalidate();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onSlideStart(int x, int y, int part) {
        // The list is created once and cleared on each later gesture, so only the current slide is
        // submitted.
        if (trackPoints == null) {
            trackPoints = new ArrayList<TrackPoint>();
        } else {
            trackPoints.clear();
        }
        // 将起点自动添加到坐标列表中
        if (2 == part) {
            // Once retries are used up, the next part 2 drag resets the counter and requests a new
            // challenge instead of recording a track.
            if(config.attempts >= config.maxRetryTimes){
                config.attempts = 0;
                captcha.refresh();
                return;
            }
            // Each track begins with an origin point at x 0 and the challenge's y, then the actual
            // touch point.
            TrackPoint point = new TrackPoint(0,startY);
            trackPoints.add(point);
            x = scaleToPicture(x);
            point = new TrackPoint(x, y);
            trackPoints.add(point);
        }else{
            TrackPoint point = new TrackPoint(0, startY);
            trackPoints.add(point);
            point = new TrackPoint(x, y);
            trackPoints.add(point);
        }
    }

    public void setJdjrCaptcha(JdjrCaptcha jdjrCaptcha) {
        this.captcha = jdjrCaptcha;
    }

    public void clearTrack() {
        // Returns the seekbar to idle and resets the picture; the recorded track list is left as
        // is.
        seekbar.setIdle();
        picture.reset();
    }
    public void disableInput(){
        seekbar.setEnabled(false);
        picture.setEnabled(false);
    }
    public void enableInput(){
        seekbar.setEnabled(true);
        picture.setEnabled(true);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    void setParams(JdjrCaptcha.Config config) {
        // The config object is kept by reference, so nextStep and onSlideStart change its attempts
        // field in place.
        this.config = config;
        picture.setDragEnabled(config.patchDrag);
        seekbar.setThumbDrawables(config.progressBackground);
        seekbar.setBarDrawables(config.thumbNormal, config.thumbPressed, config.thumbError);
        seekbar.setTextSize(config.textSize);
        seekbar.setTextColor(config.textColor);
        seekbar.setTextIds(config.normalText, config.failText,config.successText,config.retryText,config.networkErrorText);
    }
}

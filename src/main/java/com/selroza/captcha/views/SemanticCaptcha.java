/*
 * Panel that shows a challenge's background in SemanticCaptchaPicture and turns the user's drag on
 * it into a track for JdjrCaptcha. The picture reports slide start, move and end to this listener:
 * start opens a fresh point list, move and end add to it, and end submits it with the picture
 * width. setCaptcha must be called before a slide ends, and a start must come before any move or
 * end, because the list is created there. JdjrCaptcha drives the display state through the show,
 * enable and disable methods and retry.
 */
package com.selroza.captcha.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.selroza.captcha.CaptchaListener;
import com.selroza.captcha.model.TrackPoint;
import com.selroza.slidecaptcha.R;

import java.util.ArrayList;
import java.util.List;

class SemanticCaptcha extends LinearLayout implements CaptchaListener {

    private List<TrackPoint> points = null;
    private JdjrCaptcha captcha;
    private SemanticCaptchaPicture picture;

    public SemanticCaptcha(Context context) {
        this(context, null);
    }


    public SemanticCaptcha(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public SemanticCaptcha(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setOrientation(VERTICAL);

        LayoutInflater
                .from(context)
                .inflate(R.layout.layout_semantic, this, true);
        picture = findViewById(R.id.picture);
        picture.setListener(this);
    }

    /**
     * Shows the error state, then asks JdjrCaptcha for a new challenge after 1000 ms.
     */
    public void retry() {
        picture.setResult(-1);
        postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        captcha.refresh();
                    }
                },
                1000
        );
    }


    @Override
    public void onSlideStart(int x, int y, int part) {
        if (points == null) {
            points = new ArrayList<>();
        } else {
            points.clear();
        }
        points.add(new TrackPoint(x, y));
    }

    @Override
    public void onSlideMove(int x, int y, float percent, int part) {
        points.add(new TrackPoint(x, y));
    }

    @Override
    public void onSlideEnd(int x, int y, int part) {
        points.add(new TrackPoint(x, y));
        // A (0,0) point is added after the end point. The list is handed over by reference and
        // cleared by the next slide start.
        points.add(new TrackPoint(0, 0));

        if (captcha != null) {
            captcha.submitSemanticData(points, picture.getWidth());
        }
    }

    public void setCaptcha(JdjrCaptcha captcha) {
        this.captcha = captcha;
    }

    /**
     * Re-enables input and sets the background. Any runtime failure there disables the picture and
     * returns false, which JdjrCaptcha reports as -3.
     */
    public boolean showChallenge(JdjrCaptcha.Challenge challenge) {
        enable();

        try {
            this.picture.setBackground(challenge.bg);
        } catch (IllegalArgumentException ignore) {
            disable();
            return false;
        } catch (RuntimeException exception) {
            disable();
            return false;
        }
        this.picture.setResult(0);
        return true;
    }

    public void showNormal() {
        this.picture.setResult(0);
    }

    public void showError() {
        this.picture.setResult(-1);
    }

    public void showSuccess() {
        this.picture.setResult(1);
    }

    public void disable() {
        this.picture.setEnabled(false);
    }

    public void enable() {
        this.picture.setEnabled(true);
    }


    /**
     * Returning false leaves every touch to the child views, so the picture receives the drag.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return false;
    }

}

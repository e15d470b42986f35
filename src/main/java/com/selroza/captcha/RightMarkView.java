/*
 * Draws a success mark: startAnim runs a 0-to-1 animator whose updates store progress and redraw,
 * and onDraw paints the whole circle plus the leading fraction of the check-mark path given by
 * progress. Nothing is drawn before the first update, since progress starts at 0.
 */
package com.selroza.captcha;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.util.AttributeSet;
import android.view.View;

/**
 * A green circle with a check mark that startAnim draws stroke by stroke over setAnimTime ms.
 */
public class RightMarkView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path segment = new Path();
    private int animTime = 300;
    private float progress;

    public RightMarkView(Context context) {
        this(context, null);
    }

    public RightMarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.rgb(0x2E, 0xA0, 0x43));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * Read only when startAnim builds its animator, so a change affects the next start, not one
     * already running.
     */
    public void setAnimTime(int ms) {
        animTime = ms;
    }

    public void startAnim() {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(animTime);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Sizes scale with the smaller side: for a 120 by 96 view, size is 96, the stroke 96 / 12
        // = 8 and the circle radius 48 - 8 = 40, which keeps the stroke inside the view.
        float size = Math.min(getWidth(), getHeight());
        if (size <= 0 || progress <= 0) {
            return;
        }
        float stroke = size / 12f;
        paint.setStrokeWidth(stroke);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        canvas.drawCircle(cx, cy, size / 2f - stroke, paint);

        Path mark = new Path();
        mark.moveTo(cx - size * 0.25f, cy);
        mark.lineTo(cx - size * 0.06f, cy + size * 0.2f);
        mark.lineTo(cx + size * 0.26f, cy - size * 0.18f);
        PathMeasure measure = new PathMeasure(mark, false);
        segment.reset();
        // getSegment copies the first length * progress of the two-line path into segment, so at
        // progress 0.5 the mark is drawn to half its total length.
        measure.getSegment(0, measure.getLength() * progress, segment, true);
        canvas.drawPath(segment, paint);
    }
}

/*
 * Draws a background picture with a puzzle piece on top of it and lets the user drag that piece
 * sideways. setImages scales both bitmaps to the laid-out view and stores the piece's scaled size
 * and top. From then on patchX holds the piece's left edge, changed by touch (beginDrag, moveBy,
 * stopDrag), by setPercent from outside, and by reset. A press only starts a drag when dragEnabled
 * is set and it lands on the piece. Drag start, progress and end go to the listener tagged
 * TYPE_PICTURE.
 */
package com.selroza.captcha.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.selroza.captcha.CaptchaListener;
import com.selroza.captcha.model.DisplayUtils;

class CaptchaPicture extends View {

    // 拖动状态
    private static final int DOWN = 1;
    private static final int SCROLLING = 2;
    private static final int VERIFYING = 3;
    private static final int LOCKED = 4;

    // 回调时标识事件来源
    private static final int TYPE_PICTURE = 1;

    private CaptchaListener listener;
    /**
     * Top of the piece in view pixels: the patchY passed to setImages times scale.
     */
    private int patchTop;
    private int patchWidth;
    /**
     * Left edge of the piece in view pixels; moveBy keeps it within 0..getMaxPatchX().
     */
    private float patchX;
    private Paint paint;
    /**
     * Coordinates of the previous touch event, set at the end of every onTouchEvent call, so each
     * ACTION_MOVE gets the distance from the event before it.
     */
    private float lastTouchX;
    private float lastTouchY;

    private int state = LOCKED;
    private boolean dragEnabled; // 是否允许拖动滑杆。默认不允许
    private Bitmap backgroundBitmap; // 背景图片的Bitmap
    private Bitmap patchBitmap; // 拼图图片的Bitmap
    /**
     * Ratio from DisplayUtils.getScale of view width to source background width; it sizes the
     * piece and places its top.
     */
    private double scale;
    private int patchHeight;

    public CaptchaPicture(Context context) {
        super(context);
    }

    public CaptchaPicture(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CaptchaPicture(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    /**
     * EXACTLY uses the spec as given, UNSPECIFIED takes the larger of the minimum and the spec,
     * and wrap_content (AT_MOST) uses the background's own width when one is set, else all the
     * width on offer.
     */
    private int measureWidth(int defaultWidth, int measureSpec) {
        int result = defaultWidth;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        switch (specMode) {
            case MeasureSpec.UNSPECIFIED:
                result = Math.max(defaultWidth, specSize);
                break;
            case MeasureSpec.EXACTLY:
                result = specSize;
                break;
            case MeasureSpec.AT_MOST:  // wrap_content
                if (backgroundBitmap != null) {
                    result = backgroundBitmap.getWidth();
                } else {
                    result = specSize;
                }
                break;
        }
        return result;
    }

    /**
     * In wrap_content or UNSPECIFIED mode with no background, the height follows the width at 7:18
     * in integer math, e.g. 360 px wide gives 140 px.
     */
    private int measureHeight(int realWidth, int defaultHeight, int measureSpec) {
        int result = defaultHeight;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        switch (specMode) {
            case MeasureSpec.EXACTLY:
                result = specSize;
                break;
            case MeasureSpec.UNSPECIFIED:
            case MeasureSpec.AT_MOST:  // wrap_content
                if (backgroundBitmap != null) {
                    result = backgroundBitmap.getHeight();
                } else {
                    result = realWidth * 7 / 18;
                }
                break;
        }
        return result;
    }

    private void initPaint() {
        paint = new Paint();
    }

    /**
     * Right-most left edge that keeps the piece inside the view, e.g. width 600 and piece 120 give
     * 480.
     */
    int getMaxPatchX() {
        return getWidth() - patchWidth;
    }

    void setPercent(float percent) {
        // Maps percent linearly onto 0..getMaxPatchX() and drops the fraction. With a max of 480,
        // 50 gives 240. The value is not clamped here.
        patchX = (int) (getMaxPatchX() * percent / 100);
        invalidate();
    }

    void beginDrag(float x,float y) {
        state = DOWN;
        // Centres the piece on the touch x using the scaled piece width and clamps only at the
        // left; y is ignored. With a 120 px piece, x=100 gives 40 and x=30 gives -30, which
        // becomes 0.
        patchX = (int) (x - patchBitmap.getWidth() / 2f);
        if (patchX < 0) {
            patchX = 0;
        }
        invalidate();
    }

    /**
     * Must run after layout, because the background is scaled to the current view size and the
     * scale comes from the view width. A zero-sized view makes createScaledBitmap throw. Both
     * passed bitmaps are recycled here unless kept unscaled, so the caller must not use them
     * afterwards.
     */
    public void setImages(Bitmap backgourndBitmap, Bitmap patchBitmap, int patchY) {
        // Both bitmaps must be present and have non-zero width and height; any failure raises the
        // same exception.
        if (backgourndBitmap == null || patchBitmap == null || backgourndBitmap.getWidth() == 0
                || backgourndBitmap.getHeight() == 0 || patchBitmap.getWidth() == 0
                || patchBitmap.getHeight() == 0) {
            throw new IllegalArgumentException("bitmap is null");
        }
        // Stored before scaling because the piece's scaled size is read from this field, which
        // still holds the unscaled piece at that point.
        this.patchBitmap = patchBitmap;

        int sourceWidth = backgourndBitmap.getWidth();
        int viewWidth = this.getWidth();
        int viewHeight = this.getHeight();
        if (sourceWidth == 0) {
            throw new IllegalArgumentException("backgroundBitmap width is null");
        }
        // 缩放的比例
        scale = DisplayUtils.getScale(viewWidth, sourceWidth, 4);

        // The background is stretched to the exact current view width and height. If scaling
        // fails, the field is cleared so onDraw shows nothing instead of an old picture, and the
        // exception is rethrown.
        try {
            if (backgourndBitmap.isRecycled()) {
                this.backgroundBitmap = null;
                throw new RuntimeException("backgournBitmap is Recycled!");
            }else{
                this.backgroundBitmap = Bitmap.createScaledBitmap(backgourndBitmap, viewWidth,
                        viewHeight, true);
            }
        } catch (RuntimeException runE) {
            this.backgroundBitmap = null;
            throw runE;
        }
        // The identity check keeps the caller's bitmap alive when the scaled result is that same
        // object.
        if (this.backgroundBitmap != backgourndBitmap) {
            backgourndBitmap.recycle();
        }

        // 缩放的尺寸
        patchWidth = (int) (this.patchBitmap.getWidth() * scale);
        // The piece uses the same factor as the background width so it lines up with the gap in
        // it, e.g. scale 0.5 on a 240×240 piece gives 120×120.
        patchHeight = (int) (this.patchBitmap.getHeight() * scale);
        try {
            if (patchBitmap.isRecycled()) {
                this.patchBitmap = null;
                throw new RuntimeException("patchBitmap is Recycled!");
            }else{
                this.patchBitmap = Bitmap.createScaledBitmap(patchBitmap, patchWidth,
                        patchHeight, true);
            }
        } catch (RuntimeException runE) {
            this.patchBitmap = null;
            throw runE;
        }
        if (this.patchBitmap != patchBitmap) {
            patchBitmap.recycle();
        }

        // The piece's top is the patchY source coordinate times the same scale. The piece then
        // starts at the left edge. No redraw is requested here.
        patchTop = (int) (patchY * scale);
        patchX = 0;

    }

    void setListener(CaptchaListener listener) {
        this.listener = listener;
    }

    void setDragEnabled(boolean enable) {
        this.dragEnabled = enable;
    }

    void stopDrag() {
        // Keeps the piece where it was released and only changes state and redraws.
        state = VERIFYING;
        invalidate();
    }

    /**
     * Only the horizontal delta is used, clamped to 0..width-patchWidth. With width 600, piece 120
     * and patchX 470, a move of +20 ends at 480. It does not redraw; onTouchEvent calls invalidate
     * afterwards.
     */
    void moveBy(float x, float y) {
        state = SCROLLING;
        patchX += x;
        if (this.patchX < 0) {
            this.patchX = 0;
        } else if (this.patchX + this.patchWidth > this.getWidth()) {
            this.patchX = this.getWidth() - this.patchWidth;
        }
    }

    void reset() {
        state = LOCKED;
        patchX = 0;
        invalidate();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Stops parent containers from intercepting, so a scrolling parent cannot take over the
        // drag.
        getParent().requestDisallowInterceptTouchEvent(true);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // A press outside the piece's rectangle, or on a disabled view, is refused, so the
            // rest of that gesture never reaches onTouchEvent.
            if (event.getX() < patchX || event.getX() > patchX + patchWidth
                    || event.getY() < patchTop || event.getY() > patchTop + patchHeight
                    || !isEnabled()) {
                return false;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Draws nothing visible until both scaled bitmaps are set and not recycled.
        if (patchBitmap == null || backgroundBitmap == null || patchBitmap.isRecycled()
                || backgroundBitmap.isRecycled()) {
            canvas.drawColor(Color.TRANSPARENT);
        } else {
            canvas.drawBitmap(backgroundBitmap, 0, 0, paint);
            canvas.drawBitmap(patchBitmap, patchX, patchTop, paint);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The default result is replaced by the width, then the height derived from that width.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int defaultWidth = getSuggestedMinimumWidth();
        int defaultHeight = getSuggestedMinimumHeight();
        int realWidth = measureWidth(defaultWidth, widthMeasureSpec);
        int realHeight = measureHeight(realWidth, defaultHeight, heightMeasureSpec);
        setMeasuredDimension(realWidth, realHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false on ACTION_DOWN leaves the gesture unconsumed, so no move or up events
        // follow.
        if (!dragEnabled) {
            return false;
        }
        boolean result = true;
        float x = event.getX();
        float y = event.getY();
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                beginDrag(x, y);
                if(listener != null){
                    listener.onSlideStart((int) x, (int) y, TYPE_PICTURE);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // The delta comes from the previous event; on the first move that is the press
                // point.
                moveBy(x - lastTouchX, y - lastTouchY);
                if(listener!=null){
                    // Piece position as a percentage of its travel, clamped to 0..100, e.g. 240 of
                    // 480 gives 50.
                    float proportion = patchX * 100f / (getWidth() - patchWidth);
                    if(proportion < 0){
                        proportion = 0;
                    }else if(proportion > 100){
                        proportion = 100;
                    }
                    listener.onSlideMove((int) x, (int) y, proportion, TYPE_PICTURE);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // The piece stays at its release position while the listener is told the slide
                // ended.
                stopDrag();
                if(listener != null){
                    listener.onSlideEnd((int) x, (int) y, TYPE_PICTURE);
                }
                break;
        }
        lastTouchX = x;
        lastTouchY = y;
        return result;
    }

}

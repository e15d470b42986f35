/*
 * Shows a captcha background image and draws a right or wrong marker at the point where the last
 * touch was lifted. Touch down, move and up are forwarded to the CaptchaListener as slide start,
 * move and end events, with move always sent as part 1 with percent 0. The caller then reports the
 * outcome through setResult, which redraws with the matching marker. setBackground scales the
 * given bitmap to the view's current size, so it needs the view to be laid out first.
 */
package com.selroza.captcha.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.selroza.captcha.CaptchaListener;
import com.selroza.slidecaptcha.R;

class SemanticCaptchaPicture extends View {
    private Bitmap background;
    private Drawable wrongDrawable,rightDrawable;
    private Paint paint;
    private CaptchaListener listener;

    /**
     * Outcome to draw: 1 draws the right marker, -1 the wrong marker, and any other value draws
     * only the background.
     */
    private int result =0;

    /**
     * Last touch-up position in view pixels, set only on ACTION_UP; the result marker is centred
     * here.
     */
    private int touchX,touchY;

    public SemanticCaptchaPicture(Context context) {
        super(context);
    }

    public SemanticCaptchaPicture(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SemanticCaptchaPicture(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }


    /**
     * AT_MOST takes the bitmap's own width when one is set and otherwise fills the spec.
     * UNSPECIFIED takes the larger of the suggested minimum and the spec size.
     */
    private int measureWidth(int width, int widthMeasureSpec) {
        int newWidth;
        int specMode = MeasureSpec.getMode(widthMeasureSpec);
        int specSize = MeasureSpec.getSize(widthMeasureSpec);

        switch (specMode) {
            case MeasureSpec.AT_MOST:
                newWidth = (background != null) ? background.getWidth() : specSize;
                break;
            case MeasureSpec.EXACTLY:
                newWidth = specSize;
                break;
            case MeasureSpec.UNSPECIFIED:
                newWidth = Math.max(width, specSize);
                break;
            default:
                newWidth = width;
                break;
        }
        return newWidth;
    }

    private int measureHeight(int width, int height, int heightMeasureSpec) {
        int newHeight;
        int specMode = MeasureSpec.getMode(heightMeasureSpec);
        int specSize = MeasureSpec.getSize(heightMeasureSpec);

        switch (specMode) {
            case MeasureSpec.AT_MOST:
            case MeasureSpec.UNSPECIFIED:
                if (background != null) {
                    newHeight = background.getHeight();
                } else {
                    // Without a bitmap, height keeps a 640:333 ratio to the width, e.g. 1080 * 333
                    // / 640 = 561 after integer division. Multiplying before dividing keeps small
                    // widths from truncating to 0.
                    newHeight = width *333/640;
                }
                break;
            case MeasureSpec.EXACTLY:
                newHeight = specSize;
                break;
            default:
                newHeight = height;
                break;
        }
        return newHeight;
    }

    private void initPaint() {
        paint = new Paint();
    }


    void setResult(int result) {
        this.result = result;
        requestLayout();
        invalidate();
    }

    /**
     * Rejects a null bitmap or one with a zero side before touching the view state.
     */
    void setBackground(Bitmap backgroundBitmap) {
        if(null == backgroundBitmap || 0 == backgroundBitmap.getWidth() || 0 == backgroundBitmap.getHeight()) {
            throw  new IllegalArgumentException("backgroundBitmap width is null");
        }
        try {
            boolean isRecycled = backgroundBitmap.isRecycled();
            if(isRecycled) {
                background = null;
                throw new RuntimeException("backgroundBitmap is Recycled!");
            }
            // Uses the view's current size, so before layout getWidth() or getHeight() is 0 and
            // createScaledBitmap throws IllegalArgumentException. The catch below clears
            // background and rethrows.
            background = Bitmap.createScaledBitmap(backgroundBitmap, getWidth(), getHeight(), true);
        } catch (RuntimeException e) {
            background = null;
            throw e;
        }
        // The caller's bitmap is recycled only on success, unless kept unscaled, and must not be
        // used afterwards.
        if (background != backgroundBitmap) {
            backgroundBitmap.recycle();
        }
    }


    void setListener(CaptchaListener listener) {
        this.listener = listener;
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if(event.getX() < 0 || event.getY() < 0){
            return false;
        }
        if(event.getAction() == MotionEvent.ACTION_DOWN && !isEnabled()){
            return false;
        }

        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Draws nothing visible until a usable bitmap is set, which also covers a bitmap recycled
        // elsewhere after being stored.
        if (null == background || background.isRecycled()) {
            canvas.drawColor(Color.TRANSPARENT);
            return;
        }

        canvas.drawBitmap(background, 0, 0, paint);
        int width,height;

        switch (result){
            case 1:
                if(null == rightDrawable) {
                    // Each marker drawable is loaded on first use and reused afterwards.
                    rightDrawable = getResources().getDrawable(R.drawable.right);
                }
                width =  rightDrawable.getIntrinsicWidth();
                height =  rightDrawable.getIntrinsicHeight();
                // Bounds are centred on the touch point using halved sizes, so an odd width such
                // as 41 gives 20 on each side, 40 wide in total.
                rightDrawable.setBounds(touchX - width/2,touchY - height/2,touchX + width/2,touchY+height/2);
                rightDrawable.draw(canvas);
                break;
            case -1:
                if(null == wrongDrawable) {
                    wrongDrawable = getResources().getDrawable(R.drawable.wrong);
                }
                width =  wrongDrawable.getIntrinsicWidth();
                height =  wrongDrawable.getIntrinsicHeight();
                wrongDrawable.setBounds(touchX - width/2,touchY - height/2,touchX + width/2,touchY+height/2);
                wrongDrawable.draw(canvas);
                break;
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super is called to satisfy the measure contract; its result is then replaced. Height is
        // derived from the width computed just before it.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int minimumWidth = getSuggestedMinimumWidth();
        int minimumHeight = getSuggestedMinimumHeight();
        minimumWidth = measureWidth(minimumWidth, widthMeasureSpec);
        minimumHeight = measureHeight(minimumWidth, minimumHeight, heightMeasureSpec);
        setMeasuredDimension(minimumWidth, minimumHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Coordinates are truncated to int before reaching the listener.
        float touchX = event.getX();
        float touchY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (null != listener) {
                    listener.onSlideStart((int) touchX, (int)touchY, 0);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (null != listener) {
                    listener.onSlideMove((int) touchX, (int)touchY, 0, 1);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (null != listener) {
                    listener.onSlideEnd((int) touchX, (int)touchY, 0);
                }
                this.touchX = (int) touchX;
                this.touchY = (int) touchY;
                break;
        }

        // Always returns true so the view keeps receiving the move and up events of the gesture.
        return true;
    }
}

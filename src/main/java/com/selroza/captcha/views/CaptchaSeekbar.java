/*
 * Draws a slider track with a thumb and a centred label, and reports thumb drags to a
 * CaptchaListener tagged TYPE_SLIDE. setThumbDrawables, setBarDrawables and setTextIds must all be
 * called before the first draw, because onDraw uses their drawables and text directly. state
 * chooses the track background, the fill drawn up to the thumb, and the thumb image. offsetX, the
 * thumb's left edge, moves by dragging or setProgress and returns to padding through setIdle and
 * setSuccess. setHint, setFail and setSuccess switch the label and state from outside.
 */
package com.selroza.captcha.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.selroza.captcha.CaptchaListener;
import com.selroza.captcha.model.DisplayUtils;

class CaptchaSeekbar extends View {

    // 滑块状态
    private static final int UNLOCKED = 1;
    private static final int SLIDING = 2;
    private static final int LOCKED = 3;
    private static final int HINT = 4;
    private static final int FAIL = 5;
    private static final int PASSED = 6;

    // 回调时标识事件来源
    private static final int TYPE_SLIDE = 2;

    /**
     * String resource ids for the label; setTextIds and the state setters read text from them.
     */
    int defaultTextId;
    int hintTextId;
    int successTextId;
    int failTextId;
    int networkErrorTextId;

    private CaptchaListener listener;

    private String text;
    private int textY;

    /**
     * Left edge of the thumb in pixels. It starts at 2 until a reset puts it at padding.
     */
    private float offsetX = 2;
    private int state = LOCKED;
    private Drawable idleDrawable, dragDrawable, hintDrawable, failDrawable, successDrawable;
    private Drawable idleBarDrawable, dragBarDrawable, hintBarDrawable;
    /**
     * Stays 0 until the first onDraw, so before that getMaxOffset and the press hit test treat the
     * thumb as zero width.
     */
    private int thumbWidth; // 填充drawable后的滑块宽度，只初始化一次
    private float progressPercent;
    private float lastTouchX;
    private float lastTouchY;

    private Paint textPaint = null;
    private Rect textBounds = new Rect();
    private int textSize = 0;
    private int textColor;
    /**
     * One dp in pixels. It insets the thumb above and below and is the left-most offset.
     */
    private int padding;

    public CaptchaSeekbar(Context context) {
        super(context);
    }

    public CaptchaSeekbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CaptchaSeekbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // 初始化画笔, 进行抗锯齿
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // 让文本画笔定位居中
        textPaint.setTextAlign(Paint.Align.CENTER);
        // 设定内间距
        padding = DisplayUtils.dpToPx(getContext(), 1.0F);
    }

    /**
     * 重置滑块、进度条的位置到指定位置
     *
     * @param offset 要设置到的位置
     */
    private void resetOffset(final int offset) {
        if (offset == 0) {
            // 重置到最左
            offsetX = padding;
            state = LOCKED;
        } else {
            // Any non-zero offset is used as given, without adding padding, and counts as sliding.
            offsetX = offset;
            state = SLIDING;
        }
    }

    int getMaxOffset() {
        // Distance offsetX can travel past padding. With width 300, thumb 60 and padding 2 it is
        // 236, so the right-most offsetX is 238 and the thumb ends at 298.
        return getWidth() - thumbWidth - padding * 2;
    }

    /**
     * 根据传入的百分比，设置滑块位置
     * @param percent 0-100 连续范围
     */
    void setProgress(float percent) {
        // With the numbers above, 50 gives 2 + 118 = 120. The percent is not clamped.
        offsetX = padding + (int) (getMaxOffset() * percent / 100);
        state = SLIDING;
        invalidate();
    }

    /**
     * 设置滑动条的背景及进度图层
     * @param drawableId 图片的资源id
     */
    void setThumbDrawables(int drawableId) {
        // The resource must be a LayerDrawable with at least five layers in this order: idle
        // track, drag fill, hint fill, fail track and success track.
        LayerDrawable slider = (LayerDrawable) getResources().getDrawable(drawableId);
        idleDrawable = slider.getDrawable(0);
        dragDrawable = slider.getDrawable(1);
        hintDrawable = slider.getDrawable(2);
        failDrawable = slider.getDrawable(3);
        successDrawable = slider.getDrawable(4);
        invalidate();
    }

    /**
     * 设置滑块图片
     *
     * @param idleBarDrawableId 默认图片
     * @param dragBarDrawableId 拖拽图片
     * @param hintBarDrawableId 提示图片
     */
    void setBarDrawables(final int idleBarDrawableId, final int dragBarDrawableId,
                                   final int hintBarDrawableId) {
        // The three thumb images. The idle image's intrinsic size also sets thumbWidth on the
        // first draw.
        this.idleBarDrawable = getResources().getDrawable(idleBarDrawableId);
        this.dragBarDrawable = getResources().getDrawable(dragBarDrawableId);
        this.hintBarDrawable = getResources().getDrawable(hintBarDrawableId);
        invalidate();
    }

    void setTextIds(int defaultTextId, int hintTextId, int successTextId, int failTextId, int networkErrorTextId) {
        this.defaultTextId = defaultTextId;
        this.hintTextId = hintTextId;
        this.successTextId = successTextId;
        this.failTextId = failTextId;

        this.networkErrorTextId = networkErrorTextId;

        // The label switches to the default text at once.
        text = getResources().getString(this.defaultTextId);
    }

    /**
     * 设置滑动监听器
     *
     * @param listener 用户回调接口
     */
    void setListener(CaptchaListener listener) {
        this.listener = listener;
    }

    void setIdle() {
        state = LOCKED;
        text = getResources().getString(defaultTextId);
        // resetOffset(0) puts the thumb back at padding and also sets LOCKED.
        resetOffset(0);
        invalidate();
    }

    void setTextSize(int id) {
        textSize = (int) getResources().getDimension(id);
        textPaint.setTextSize(textSize);
    }

    void setSuccess() {
        text = getResources().getString(successTextId);
        // resetOffset(0) sets LOCKED, so PASSED must be assigned after it. No redraw is requested
        // here.
        resetOffset(0);
        state = PASSED;
    }

    void setTextColor(int id) {
        textColor = getResources().getColor(id);
        textPaint.setColor(textColor);
    }

    void setHint(){
        text = getResources().getString(this.hintTextId);
        // Keeps the thumb where it is and requests no redraw.
        state = HINT;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        this.getParent().requestDisallowInterceptTouchEvent(true);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // In FAIL a press anywhere is passed on so onTouchEvent can report it. Otherwise the
            // press must fall horizontally within the thumb and the view must be enabled; the
            // vertical position is not checked.
            if(FAIL == state){
                return super.dispatchTouchEvent(event);
            }else{
                if (event.getX() < offsetX || event.getX() > offsetX + thumbWidth || !isEnabled()) {
                    return false;
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }

    void setFail(){
        text = getResources().getString(failTextId);
        state = FAIL;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 绘制背景
        Drawable background = null;
        // Fail and success have their own track. Every other state uses the idle track.
        if(state == FAIL){
            failDrawable.setBounds(0, 0, getWidth(), getHeight());
            background = failDrawable;
        }else if(state == PASSED){
            successDrawable.setBounds(0, 0, getWidth(), getHeight());
            background = successDrawable;
        }else{
            idleDrawable.setBounds(0, 0, getWidth(), getHeight());
            background = idleDrawable;
        }
        background.draw(canvas);

        // 首次绘制时计算滑块宽度
        if (0 == thumbWidth) {
            // 按高度计算缩放系数，再按该系数缩放宽度
            float sliderScale = (float) (getHeight() - padding) / idleBarDrawable.getIntrinsicHeight();
            // The thumb is scaled to the height minus one padding, keeping its aspect ratio. With
            // height 42, padding 2 and an 80×40 image, the factor is 1.0 and the width is 80.
            thumbWidth = (int) (idleBarDrawable.getIntrinsicWidth() * sliderScale);
        }

        if (0 == textY) {
            // 计算文字坐标
            textPaint.getTextBounds(text, 0, text.length(), textBounds);
            final Paint.FontMetricsInt fontMetricsInt = textPaint.getFontMetricsInt();
            // Baseline that centres the text vertically, worked out once from the measured height.
            // With height 40, top -30 and bottom 8 it is (40-8-30)/2+30 = 31.
            textY = (getMeasuredHeight() - fontMetricsInt.bottom + fontMetricsInt.top) / 2 - fontMetricsInt.top;
        }
        canvas.drawText(text, getWidth() / 2, textY, textPaint);

        Drawable thumbDrawable = null;
        // The fill runs from the left edge to the thumb's right edge and is drawn only while
        // sliding or hinting; UNLOCKED, pressed but not yet moved, has no fill.
        if (SLIDING == state) {
            dragDrawable.setBounds(0, 0, (int) offsetX + thumbWidth, getHeight());
            thumbDrawable = dragDrawable;
            thumbDrawable.draw(canvas);
        } else if (HINT == state) {
            hintDrawable.setBounds(0, 0, (int) offsetX + thumbWidth, getHeight());
            thumbDrawable = hintDrawable;
            thumbDrawable.draw(canvas);
        }

        // 绘制滑块
        Drawable currentBarDrawable = null;
        // The thumb image follows state. FAIL draws no thumb.
        if (state == LOCKED || state == PASSED) {
            // 在当前位置绘制静止滑块
            idleBarDrawable.setBounds((int) offsetX, padding, (int) offsetX + thumbWidth, getHeight() - padding);
            currentBarDrawable = idleBarDrawable;
            currentBarDrawable.draw(canvas);
        } else if (state == HINT) {
            hintBarDrawable.setBounds((int) offsetX, padding, (int) offsetX + thumbWidth, getHeight() - padding);
            currentBarDrawable = hintBarDrawable;
            currentBarDrawable.draw(canvas);
        } else if (state == SLIDING || state == UNLOCKED) {
            dragBarDrawable.setBounds((int) offsetX, padding, (int) offsetX + thumbWidth, getHeight() - padding);
            currentBarDrawable = dragBarDrawable;
            currentBarDrawable.draw(canvas);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only LOCKED starts a drag. In FAIL the start is reported with zero coordinates
                // and the press is not consumed, so the gesture ends there. Presses in other
                // states are consumed without change.
                if (LOCKED == state) {
                    state = UNLOCKED;
                    if (listener != null) {
                        listener.onSlideStart((int) x, (int) y, TYPE_SLIDE);
                    }
                    invalidate();
                }else if(FAIL == state){
                    listener.onSlideStart(0, 0, TYPE_SLIDE);
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (UNLOCKED == state || SLIDING == state) {
                    // Adds the distance since the last event. The right side is clamped so thumb
                    // plus padding fits: with width 300, thumb 60 and padding 2, an offset of 250
                    // becomes 238. Past the left edge it returns to padding.
                    offsetX += x - lastTouchX;
                    if (offsetX + thumbWidth + padding > this.getWidth()) {
                        offsetX = this.getWidth() - thumbWidth - padding;
                    } else if (offsetX < 0) {
                        offsetX = padding;
                    }
                    // The first move turns UNLOCKED into SLIDING, which switches onDraw to drawing
                    // the fill.
                    state = SLIDING;
                    invalidate();
                    // Percent of getMaxOffset, measured from padding as in setProgress.
                    progressPercent = (offsetX - padding) * 100 / (this.getMaxOffset());
                    if (listener != null) {
                        listener.onSlideMove((int) x, (int) y, progressPercent, TYPE_SLIDE);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // onSlideEnd fires only for a drag that began from LOCKED.
                if (state == SLIDING || state == UNLOCKED) {
                    if (listener != null) {
                        listener.onSlideEnd((int) x, (int) y, TYPE_SLIDE);
                    }
                }
                break;
        }

        // Updated after every action, so the first move measures from the press point.
        lastTouchX = x;
        lastTouchY = y;

        // Every event is consumed here except a press in FAIL, which returns false above.
        return true;
    }

}

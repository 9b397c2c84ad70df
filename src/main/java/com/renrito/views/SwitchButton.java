/*
 * Custom-drawn toggle switch: a pill-shaped track with a round thumb that sits on the left when
 * off and on the right when on. onMeasure fixes the size and then calls init, which builds every
 * rectangle and path from width, height and borderWidth, so drawing and state changes depend on a
 * measure pass having run. onDraw paints the track, the border when off, the thumb, and a grey
 * overlay when disabled. A touch release flips the state, moves the thumb either directly or
 * through a background-thread animation, and notifies OnCheckedChangeListener.
 */
package com.renrito.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.renrito.cc.R;

/**
 * 开关按钮
 */
public class SwitchButton extends View {
    public final int CheckedDirectionLeft = 1;
    public final int CheckedDirectionRight = 2;
    private Paint paint;// 画笔/
    private float height;// 控件高度/
    private float width;// 控件宽度/
    private final String tagString = "SwitchButton";
    private int onColor;// 打开后的颜色/
    private int offColor;// 关闭后的颜色/
    private int borderColor;// 关闭后边框的颜色/
    private float borderWidth = 2f;// 边框的宽度/
    private int thumbColor;// thumb的颜色/
    private boolean isChecked = false;
    private boolean animation = false;// 有没有动画/
    private boolean enabled = true;
    private RectF thumbLeftRect;
    private RectF thumbRightRect;
    /**
     * Points at thumbLeftRect, thumbRightRect or the moving copy made by drawAnimation; onDraw
     * draws whichever one it holds.
     */
    private RectF thumbRect;
    /**
     * volatile because the animation thread clears it while the UI thread reads it in
     * onTouchEvent.
     */
    private volatile boolean animating = false;
    float thumbRadius;
    float borderRadius;
    float density;
    private final int checkedDirection = CheckedDirectionRight;
    private Path bgPath;
    private Path borderPath;
    private RectF leftRect;
    private RectF rightRec;

    /**
     * Code-only constructor that reads no attributes, so the colour fields keep their default 0
     * and borderWidth stays at 2 pixels.
     */
    public SwitchButton(Context context) {
        super(context);
        this.density = this.getResources().getDisplayMetrics().density;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(borderWidth);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setBackgroundColor(Color.TRANSPARENT);
        this.density = this.getResources().getDisplayMetrics().density;
        // Values are fetched by position in the SwitchButton styleable array, so the indices must
        // follow that array's order. The border width defaults to 2 dp, for example 4 pixels at
        // density 2.
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.SwitchButton);

        borderColor = Color.rgb(178, 178, 178);
        // thumb color, the default is white/
        thumbColor = a.getColor(5, 0xFFFFFFFF);
        offColor = Color.rgb(178, 178, 178);
        // on color, the default is blue/
        onColor = a.getColor(4,
                Color.argb(255, 66, 208, 220));
        // border width
        borderWidth = a.getDimension(1, 2
                * density);
        // initial checked state
        isChecked = a.getBoolean(2, false);
        a.recycle();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(borderWidth);
    }

    private void init() {
        // Example with height 100 and borderWidth 2: thumbRadius is 48 and borderRadius is 49, so
        // thumbLeftRect becomes (2, 2, 98, 98). For width 250, thumbRightRect starts at 250 - 96 -
        // 2 = 152.
        thumbRadius = (float) (height / 2.0 - borderWidth);
        borderRadius = (float) (height / 2.0 - borderWidth / 2.0);

        leftRect = new RectF(borderWidth / 2, borderWidth / 2, borderWidth
                + 2 * borderRadius, height - borderWidth / 2);
        rightRec = new RectF(width - 2 * borderRadius - borderWidth,
                borderWidth / 2, width - borderWidth / 2, height - borderWidth
                / 2);

        thumbLeftRect = new RectF(borderWidth, borderWidth, borderWidth + 2
                * thumbRadius, height - borderWidth);
        thumbRightRect = new RectF(width - 2 * thumbRadius - borderWidth,
                borderWidth, width - borderWidth, height - borderWidth);

        // The thumb position is re-derived from isChecked on every measure, so a setChecked made
        // before layout still ends up in the right place.
        if (isChecked) {
            thumbRect = thumbRightRect;
        } else {
            thumbRect = thumbLeftRect;
        }

        borderPath = new Path();
        bgPath = new Path();
        // Border outline: start at the bottom of the left cap, sweep 180 degrees round it, run
        // along the top, sweep round the right cap and close. The outline is inset by half the
        // border width so the stroke stays inside the view.
        borderPath.moveTo((borderWidth / 2 + borderRadius), height
                - borderWidth / 2);
        borderPath.arcTo(leftRect, 90, 180);
        borderPath.lineTo(width - (borderWidth / 2 + borderRadius),
                borderWidth / 2);
        borderPath.arcTo(rightRec, -90, 180);
        borderPath.close();

        // The fill path is the same pill shape, spanning the full 0..width by 0..height bounds.
        bgPath.moveTo((borderWidth + thumbRadius), height);
        bgPath.arcTo(new RectF(0, 0, 2 * borderWidth + 2 * thumbRadius, height), 90,
                180);
        bgPath.lineTo(width - (borderWidth + thumbRadius), 0);
        bgPath.arcTo(new RectF(width - 2 * thumbRadius - 2 * borderWidth, 0,
                width, height), -90, 180);
        bgPath.close();
    }

    /**
     * Moves the thumb at once, without animation and without calling the listener.
     */
    public void setChecked(boolean ischecked) {
        this.isChecked = ischecked;
        if (isChecked) {
            thumbRect = thumbRightRect;
        } else {
            thumbRect = thumbLeftRect;
        }
        invalidate();
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setAnimation(boolean animation) {
        this.animation = animation;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Kept as a separate field because onDraw and onTouchEvent read it.
        this.enabled = enabled;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Any mode other than EXACTLY, including AT_MOST, falls back to 250 dp by 100 dp, for
        // example 500 by 200 pixels at density 2.
        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        } else {
            width = (int) (250 * density);
        }
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else {
            height = (int) (100 * density);
        }
        setMeasuredDimension((int) width, (int) height);
        // Rebuilds all the geometry for the new size, so it must come after the width and height
        // assignments above.
        init();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isChecked) {
            // 背景/
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(onColor);
            canvas.drawPath(bgPath, paint);
        } else {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(offColor);
            canvas.drawPath(bgPath, paint);

            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(borderColor);
            canvas.drawPath(borderPath, paint);

        }
        // 小圆/
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(thumbColor);
        // A full 360-degree sweep with useCenter false draws the thumb as a filled circle.
        canvas.drawArc(thumbRect, 0, 360, false, paint);

        // Drawn last, so the half-transparent grey covers the track and the thumb alike.
        if (!enabled) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.argb(127, 199, 203, 201));
            canvas.drawPath(bgPath, paint);
        }
        super.onDraw(canvas);
    }

    private OnCheckedChangeListener checkedChangeListener;

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        checkedChangeListener = listener;
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SwitchButton button, boolean isChecked);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;
        // While animating or disabled, every event is refused, so taps cannot toggle the switch
        // again mid-animation.
        if (!animating && enabled) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Claiming the down event is what makes the later up event arrive here.
                result = true;
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {

            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                // The state flips on release, and the listener hears the new value right away,
                // before any animation finishes.
                isChecked = !isChecked;
                if (animation) {
                    drawAnimation();
                } else {
                    if (isChecked) {
                        thumbRect = thumbRightRect;
                    } else {
                        thumbRect = thumbLeftRect;
                    }
                    invalidate();
                }
                if (checkedChangeListener != null) {
                    checkedChangeListener.onCheckedChanged(this, isChecked);
                }
            }

            // Events not consumed above, including the up event, still go to View's own handling.
            if (!result) {
                result = super.onTouchEvent(event);
            }
        }
        return result;
    }

    /**
     * 画出动画效果/
     */
    private void drawAnimation() {
        // The caller has already flipped isChecked, so true means the thumb must travel from left
        // to right.
        animating = true;
        if (isChecked) {
            // 在左边
            final RectF moving = new RectF(thumbLeftRect.left, thumbLeftRect.top,
                    thumbLeftRect.right, thumbLeftRect.bottom);
            // A copy is moved so that thumbLeftRect itself stays fixed for later snaps back to the
            // left.
            thumbRect = moving;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The thumb moves one pixel per step. With the example widths it travels 150
                    // pixels and sleeps 300 / 150 = 2 ms each step, about 300 ms in total.
                    for (int i = 0; i < ((thumbRightRect.left - thumbLeftRect.left)); i++) {
                        Log.e(tagString, "i:" + i);
                        moving.left += 1;
                        moving.right += 1;
                        // postInvalidate is used rather than invalidate because this loop runs off
                        // the UI thread.
                        postInvalidate();
                        try {
                            Thread.sleep((long) (300.0 / (thumbRightRect.left - thumbLeftRect.left)));
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    animating = false;
                }
            }).start();
        } else {
            // Turning the switch off is not animated; the thumb jumps straight back to the left.
            thumbRect = thumbLeftRect;
            invalidate();
            animating = false;
        }
    }
}

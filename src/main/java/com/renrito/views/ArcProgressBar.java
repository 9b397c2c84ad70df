/*
 * Draws a circular progress ring: a white track stroked around the view, with a green arc over it.
 * The arc starts at the bottom (90°), runs clockwise, and sweeps progress × (360 − gapDegree)
 * degrees. onSizeChanged computes the geometry, namely a start point and a rect inset by half the
 * stroke, and builds both the track path and the progress path for the current progress.
 * setProgress rebuilds the progress path at once, while setProgressNew animates from the current
 * progress with a ValueAnimator and can notify a ProgressAnimationListener when an uncancelled
 * animation ends. onDraw only strokes the prebuilt paths, track first.
 */
package com.renrito.views;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;

/**
 * 圆弧进度条
 */
public class ArcProgressBar extends View {

    private final String TAG = "ArcProgressBar";

    // 布局
    private float density; // 屏幕密度
    private float height; // 布局高度
    private float width; // 布局宽度
    private float radius;

    // 进度
    private final float arcPercent = 1f;   // 弧线大小占总圆百分比
    private float progressLineWidth;         // 背景线、进度线宽度
    /**
     * Set to 0 in init, so the ring is a closed circle; a nonzero value leaves a gap centred on
     * the bottom, because every arc starts at 90 + gapDegree/2.
     */
    private float gapDegree;                 // 留出底部空缺的角度
    /**
     * Fraction of the sweep, nominally 0..1. onSizeChanged reads it, so a size change redraws the
     * same progress.
     */
    private float progress;                  // 进度
    /**
     * Kept so that a later call can cancel an animation that is still running.
     */
    private ValueAnimator progressAnimator;

    /**
     * Start point shared by the track and progress paths, on the stroke centreline. It is set only
     * in onSizeChanged, so a setProgress call before layout builds a path from (0,0) with a
     * zero-size rect; onSizeChanged later rebuilds that path from progress.
     */
    float x_bg_start;
    float y_bg_start;

    // 颜色
    private final int bgColor = Color.parseColor("#ffffff");
    private final int progressColor = Color.parseColor("#57cc5a");
    private final int greenColor = Color.parseColor("#7bce3b");
    private final int orangeColor = Color.parseColor("#ff912d");
    private final int redColor = Color.parseColor("#ff0707");
    // 刻度
    private final int scalTextColor=Color.WHITE;
    private float scalTextSize;
    private final ArrayList<String> scaleValues;
    private float baseLinePadding;         // 刻度与背景间距

    // 路径和画笔
    private Path bgPath;                    // 背景路径
    private final Path progressPath;       // 进度路径
    private Path baseLinePath;             // 基线路径
    Paint paint;                    // 线画笔
    private float scalWidth;                // 刻度宽度
    Paint textPaint;                // 文字画笔


    public ArcProgressBar(Context context) {
        super(context);
        progressPath = new Path();
        paint = new Paint();
        textPaint = new Paint();
        scaleValues = new ArrayList<>();
        init();
    }

    public ArcProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressPath = new Path();
        paint = new Paint();
        textPaint = new Paint();
        scaleValues = new ArrayList<>();
        init();
    }

    public ArcProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        progressPath = new Path();
        paint = new Paint();
        textPaint = new Paint();
        scaleValues = new ArrayList<>();
        init();
    }

    private long animationDuration = 1000;

    /**
     * 设置动画时长
     *
     * @param animationDuration 动画时长
     */
    public void setAnimationDuration(long animationDuration) {
        this.animationDuration = animationDuration;
    }

    /**
     * 设置进度进度 0~1f
     */
    public void setProgress(float vprogress, long animationDuration, boolean sendAction) {
        // Exact 1 and 0 are nudged so the sweep never equals exactly 0 or 360 degrees; for
        // example, 1f becomes 0.9999999f, giving about 359.99996 degrees when gapDegree is 0.
        if (vprogress == 1f) {
            vprogress = 0.9999999f;
        }
        if (vprogress == 0) {
            vprogress = 0.00000001f;
        }
        // Cancelling first stops a running animation's update listener from overwriting this path
        // on its next frame. The cancel also marks that animation so its end callback is not sent.
        if (progressAnimator != null && progressAnimator.isRunning()) {
            progressAnimator.cancel();
        }
        this.progress = vprogress;

        // For example, with gapDegree 0 and progress 0.25 the sweep is 90 degrees, running from
        // the bottom of the ring to its left side.
        float currentDegree = (360f - gapDegree) * vprogress;
        progressPath.reset();
        progressPath.moveTo(x_bg_start, y_bg_start);

        // Insetting by half the stroke width keeps the whole stroke inside the view bounds.
        RectF rectF = new RectF(progressLineWidth / 2, progressLineWidth / 2, width - progressLineWidth / 2, height - progressLineWidth / 2);
        // With forceMoveTo set to true, the arc starts a new contour at its own start angle.
        progressPath.arcTo(rectF, 90f + gapDegree / 2, currentDegree, true);

        invalidate();
    }

    /**
     * 设置进度进度 0~1f
     */
    public void setProgressNew(float vprogress, long animationDuration, boolean sendAction) {
        if (vprogress == 1f) {
            vprogress = 0.9999999f;
        }
        if (vprogress == 0) {
            vprogress = 0.00000001f;
        }
        // Animation starts from the progress field, which the update listener keeps current, so an
        // interrupted animation continues from where the ring is drawn.
        setAnimation(progress, vprogress, animationDuration, sendAction);
    }


    /**
     * Each call creates a fresh linear animator and a fresh listener, so the cancelled flag
     * belongs to one animation only.
     */
    private void setAnimation(float oldProgress, float newProgress, long animationDuration,final boolean sendAction) {
        if (progressAnimator != null && progressAnimator.isRunning()) {
            progressAnimator.cancel();
        }
        progressAnimator = ValueAnimator.ofFloat(oldProgress, newProgress);
        progressAnimator.setDuration(animationDuration);
        progressAnimator.setInterpolator(new LinearInterpolator());
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame stores the animated value back into progress and rebuilds the path
                // with the same formula as setProgress.
                progress = (float) animation.getAnimatedValue();
                float currentDegree = (360f - gapDegree) * progress;

                progressPath.reset();
                progressPath.moveTo(x_bg_start, y_bg_start);
                RectF rectF = new RectF(progressLineWidth / 2, progressLineWidth / 2, width - progressLineWidth / 2, height - progressLineWidth / 2);
                progressPath.arcTo(rectF, 90f + gapDegree / 2, currentDegree, true);
                invalidate();
            }
        });
        progressAnimator.addListener(new Animator.AnimatorListener() {
            private boolean cancelled;

            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // A cancelled animator also calls onAnimationEnd. A superseded animation does
                // not notify the listener.
                if (sendAction && !cancelled) {
                    if (animationListener != null) {
                        animationListener.onAnimationEnd(ArcProgressBar.this);
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                // Android calls onAnimationCancel before onAnimationEnd, so this flag is already
                // set when onAnimationEnd runs after a cancel.
                cancelled = true;
            }
        });
        progressAnimator.start();
    }

    public float getProgress() {
        return progress;
    }

    /**
     * 初始化属性、画笔
     */
    private void init() {
        density = getResources().getDisplayMetrics().density;

        // Adds eleven labels, "33" through "43".
        for (int i = 33; i <= 43; i++) {
            scaleValues.add(i + "");
        }

        scalTextSize = 14 * density;
        bgPath = new Path();
        baseLinePath = new Path();

        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.STROKE);
        // At density 3, 4 dp gives a 12 px stroke.
        progressLineWidth = dpToPx(4);                //线宽度

        paint.setStrokeWidth(progressLineWidth);
        gapDegree = 0;
        baseLinePadding = 6 * density;
        scalWidth = 7 * density;

        textPaint.setTextSize(scalTextSize);
        textPaint.setColor(scalTextColor);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        this.width = w;
        this.height = h;

        // Only the width sets the radius; height enters the y values and the rect, so a view that
        // is not square gets an oval ring.
        radius = width / 2;

        bgPath.reset();
        // a and b are the offsets of the start angle from the bottom point. With gapDegree 0, a is
        // 0 and b is the radius.
        float a = radius * (float) Math.sin(degreeToRa(gapDegree / 2));
        float b = radius * (float) Math.cos(degreeToRa(gapDegree / 2));
        float c = radius;

        // Moves the start point from the outer edge inward by half the stroke along the radius.
        // For a 200 px view with a 12 px stroke, the result is x = 100 and y = 100 + 100 − 6 =
        // 194.
        x_bg_start = radius - a + a * (progressLineWidth / 2) / c;
        y_bg_start = height / 2 + b - b * (progressLineWidth / 2) / c;

        bgPath.moveTo(x_bg_start, y_bg_start);
        RectF rectF = new RectF(progressLineWidth / 2, progressLineWidth / 2, width - progressLineWidth / 2, height - progressLineWidth / 2);
        bgPath.arcTo(rectF, 90f + gapDegree / 2, 360f - gapDegree, true);

        progressPath.reset();
        progressPath.moveTo(x_bg_start, y_bg_start);
        // Rebuilds the progress arc for the new size at the current progress.
        progressPath.arcTo(rectF, 90f + gapDegree / 2, (360f - gapDegree) * progress, true);

        //刻度线
        baseLinePath.reset();

        float x_base_start = radius - a + a * (progressLineWidth + baseLinePadding) / c;
        float y_base_start = height / 2 + b - b * (progressLineWidth + baseLinePadding) / c;
        baseLinePath.moveTo(x_base_start, y_base_start);
        RectF rectF2 = new RectF(progressLineWidth + baseLinePadding, progressLineWidth + baseLinePadding, width - (progressLineWidth + baseLinePadding), height - (progressLineWidth + baseLinePadding));
        baseLinePath.arcTo(rectF2, 90f + gapDegree / 2, 360f - gapDegree, true);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // bg绘制
        paint.setColor(bgColor);
        // The paint is shared between both passes, so colour and width are set again before each
        // stroke. Drawing the track first puts the progress arc on top of it.
        paint.setStrokeWidth(progressLineWidth);
        canvas.drawPath(bgPath, paint);

        //进度
        paint.setColor(progressColor);
        paint.setStrokeWidth(progressLineWidth);
        canvas.drawPath(progressPath, paint);
    }

    /**
     * 像素单位转换
     *
     * @param dpVal dp值
     * @return 像素值
     */
    private float dpToPx(float dpVal) {
        // Rounds a small positive result up to 1 px so a thin line does not vanish; for example,
        // 0.3 dp at density 1.5 gives 0.45, which becomes 1.
        float pxResult = dpVal * density;
        if (dpVal > 0 && pxResult > 0 && pxResult < 1) {
            pxResult = 1;
        }
        return pxResult;
    }

    /**
     * 弧度
     *
     * @param degree 输入角度
     * @return 输出弧度
     */
    private float degreeToRa(float degree) {
        // For example, 180 degrees gives π radians.
        return (float) (degree * Math.PI / 180);
    }

    public void setAnimationListener(ProgressAnimationListener animationListener) {
        this.animationListener = animationListener;
    }

    private ProgressAnimationListener animationListener;

    /**
     * 动画监听
     */
    public interface ProgressAnimationListener {

        /**
         * Receives this view when an animation that was started with sendAction true ends without
         * being cancelled.
         */
        void onAnimationEnd(ArcProgressBar view);
    }
}

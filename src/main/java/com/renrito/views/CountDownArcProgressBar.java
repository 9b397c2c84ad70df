/*
 * Draws a countdown ring: a grey full circle, a blue arc whose sweep follows progress, and centred
 * remaining-time text. setProgress animates progress linearly from its current value to a target
 * over a given duration. Each animation frame rebuilds progressPath and invalidates the view.
 * onDraw paints the arc and derives the text from animationDuration and progress. onSizeChanged
 * computes the rectangles and the start point, which the frames and onDraw read, so it must have
 * run before an animation starts. The optional listener is told when an animation ends, if
 * setProgress asked for that.
 */
package com.renrito.views;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;

public class CountDownArcProgressBar extends View {
    private final String TAG = "ArcProgressBar";
    private final float arcPercent = 1f;// 当前在绘制的圆弧在整个圆环中的百分占比
    /**
     * Set to 0 in init, so the progress arc covers the whole circle and starts at the top.
     */
    private float gapDegree;       // 圆弧内空隙部分的度数
    private float radius;          // 圆环半径
    private float progressLineWidth;    // 进度条宽度
    private float width;
    private float height;
    /**
     * Also read by formatTime. It is written by every animation frame, and by formatTime when
     * progress is close to 1.
     */
    private float progress;        // 进度，0~1
    private final int bgColor = Color.parseColor("#d4d2d1");      // 圆环颜色
    private final int progressColor = Color.parseColor("#12b6f5");

    private final int greenColor = Color.parseColor("#7bce3b");
    private final int orangeColor = Color.parseColor("#ff912d");
    private final int redColor = Color.parseColor("#ff0707");

    private final int scalTextColor = Color.parseColor("#12b6f5");

    private final Path progressPath = new Path(); // 圆弧
    private ValueAnimator progressAnimator;//进度条动画

    private ProgressAnimationListener animationListener;//进度条动画回调
    private Path baseLinePath;     // 百分数刻度线
    private float baseLinePadding; // 百分数刻度线和弧之间的间隔
    private float density;
    private float scalWidth;
    private float scalTextSize;
    Paint paint = new Paint();
    Paint textPaint = new Paint();
    private final ArrayList<String> scaleValues = new ArrayList<>();
    /**
     * Total countdown length in ms; formatTime turns progress into remaining time with it.
     */
    private long animationDuration = 8000;

    RectF bgrectF;
    float x_bg_start , y_bg_start;

    public CountDownArcProgressBar(Context context) {
        super(context);
        init();
    }

    public CountDownArcProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CountDownArcProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
    public void setAnimationDuration(long animationDuration) {
        this.animationDuration = animationDuration;
    }

    /**
     * An exact 1 becomes 0.9999999f and an exact 0 becomes 0.00000001f, so the arc sweep is never
     * exactly 360 or 0 degrees. formatTime still shows 00.00 near the end. The duration is stored
     * so the text matches the new run.
     */
    public void setProgress(float progress, long animationDuration, boolean sendAction) {
        this.animationDuration = animationDuration;
        if (progress == 1) {
            progress = 0.9999999f;
        }
        if(progress==0){
            progress = 0.00000001f;
        }

        // Starts from the current progress, so a new call continues from wherever the last frame
        // stopped.
        setAnimation(this.progress,
                progress,
                animationDuration, sendAction);
    }

    /**
     * 设置动画
     * @param last          起始位置
     * @param current       结束位置
     * @param length        动画时长
     * @param canSendAction 是否需要回调动画执行结束这个事件
     */
    private void setAnimation(float last, float current, long length, final boolean canSendAction) {
        // Cancelling also makes the framework call onAnimationEnd on the old animator's listener.
        // If that run asked for the callback, the listener fires then as well.
        if (progressAnimator != null && progressAnimator.isRunning()) {
            progressAnimator.cancel();
        }
        progressAnimator = ValueAnimator.ofFloat(last, current);
        progressAnimator.setDuration(length);
        progressAnimator.setInterpolator(new LinearInterpolator());
        //控制增长动画
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                progress = (float) animation.getAnimatedValue();

                // Example: with gapDegree 0 and progress 0.25, the sweep is 90 degrees.
                float currentDegree = (360-gapDegree)  *  progress;
                progressPath.reset();
                progressPath.moveTo(x_bg_start,y_bg_start);
                // Inset by half the stroke width so the full stroke stays inside the view bounds.
                RectF rectF = new RectF(progressLineWidth / 2, progressLineWidth / 2, width - progressLineWidth / 2, height - progressLineWidth / 2);
                // -90 degrees is 12 o'clock and the sweep runs clockwise. forceMoveTo is true, so
                // the arc starts its own contour instead of joining the earlier moveTo point.
                progressPath.arcTo(rectF, -90f + gapDegree / 2, currentDegree, true);
                invalidate();
            }
        });
        progressAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Runs only when setProgress passed sendAction true and a listener is set.
                if (canSendAction && animationListener!=null) {
                    animationListener.onAnimationEnd(CountDownArcProgressBar.this);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }
        });
        progressAnimator.start();
    }

    public float getProgress(){
        return progress;
    }
    private void init() {
        density = getResources().getDisplayMetrics().density;

        // Fills eleven labels, "33" through "43".
        for (int i = 33 ; i <=43 ; i++){
            scaleValues.add(""+i);
        }
        baseLinePath = new Path();
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.STROKE);//描边
        // 6dp stroke, clamped to at least 1 px by dpToPx.
        progressLineWidth = dpToPx(6);
        paint.setStrokeWidth(progressLineWidth);

        gapDegree = 0;// 度数
        baseLinePadding = density*(6);
        scalWidth = 7*density;
        scalTextSize = 39*density;
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(scalTextSize);
        textPaint.setColor(scalTextColor);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
        // The radius comes from the width alone, while vertical positions use height/2.
        radius = width / 2;
        //进度条背景进度条起点x，y坐标
        float gapSin = radius * (float) Math.sin(degreeToRa(gapDegree / 2));
        float gapCos = radius * (float) Math.cos(degreeToRa(gapDegree / 2));
        x_bg_start = radius - gapSin + progressLineWidth/2*gapSin/radius;
        y_bg_start = height/2 + gapCos - progressLineWidth/2*gapCos/radius;
        RectF rectF = new RectF(progressLineWidth / 2, progressLineWidth / 2, width - progressLineWidth / 2, height - progressLineWidth / 2);


        //刻度背景
        baseLinePath.reset();
        // Inner ring, inset by the stroke width plus baseLinePadding, using the same start-angle
        // rule as the progress arc.
        baseLinePath.moveTo(
                radius - gapSin + (progressLineWidth+baseLinePadding)*gapSin/radius,
                height/2 + gapCos - (progressLineWidth+baseLinePadding)*gapCos/radius);
        RectF rectF1 = new RectF(progressLineWidth+baseLinePadding,
                progressLineWidth+baseLinePadding,
                width - (progressLineWidth+baseLinePadding),
                height - (progressLineWidth+baseLinePadding));
        baseLinePath.arcTo(rectF1, -90f + gapDegree / 2, 360 - gapDegree, true);

        // Same inset as the progress arc, so the grey ring lies exactly under the blue one.
        bgrectF =  new RectF(progressLineWidth / 2, progressLineWidth / 2, width - progressLineWidth / 2, height - progressLineWidth / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //arc
        paint.setColor(bgColor);
        paint.setStrokeWidth(progressLineWidth);
        // A full 360-degree sweep, so the 0-degree start only decides where the stroke begins.
        canvas.drawArc(bgrectF , 0 ,360 ,false, paint);

        // 填充颜色，
        paint.setColor(progressColor);

        paint.setStrokeWidth(progressLineWidth);
        canvas.drawPath(progressPath, paint);

        String time = formatTime();
        //绘制剩余时间文字
        Rect textbounds = new Rect();
        textPaint.getTextBounds(time, 0, time.length(), textbounds);
        // Centre-aligned text, with its baseline pushed down by half the glyph height so the
        // digits are vertically centred.
        canvas.drawText(time, width/2, height/2 + textbounds.height()/2f, textPaint);

    }

    /**
     * Snaps progress above 0.9999 to 1, writing the field itself. Example: an 8000 ms duration at
     * progress 0.37 leaves 8000 - 2960 = 5040 ms, so second = 5, mill = 4, giving "05.04". At
     * progress 1 it gives "00.00".
     */
    private String formatTime(){
        if(progress > 0.9999){
            progress = 1;
        }
        int timeleft = (int) (animationDuration - animationDuration*progress);
        int second = timeleft / 1000;
        int mill = timeleft % 1000 / 10;
        return String.format("%02d.%02d", second, mill);
    }
    /**
     * Rounds tiny positive values up to 1 px. Example: 0.5dp at density 1 gives 0.5, which becomes
     * 1. Zero and negative input pass through unchanged.
     */
    private float dpToPx(float value) {
        float res = value * density;
        if (value > 0 && res > 0 && res < 1) {  // 解决 dp 转 px 时，当0< dpi <1时，四舍五入变成0px的问题。
            res = 1;
        }
        return res;
    }

    private float degreeToRa(float value) {
        return (float) (value * Math.PI / 180);
    }


    public void setAnimationListener(ProgressAnimationListener animationListener) {
        this.animationListener = animationListener;
    }


    /**
     * Called with the bar whose animation ended.
     */
    public static interface ProgressAnimationListener {
        public void onAnimationEnd(CountDownArcProgressBar progressBar);
    }

}

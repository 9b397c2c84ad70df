/*
 * Draws a 6×9 grid and a waveform polyline, both sharing one Path. setAudioData rebuilds the path
 * from a byte array spread across the full width. addValue appends one point per call, one pixel
 * apart, after dividing the raw value by rateY. onSizeChanged stores the size, recomputes rateY
 * and rebuilds from the byte array. onDraw strokes the grid, then strokes the path only when datas
 * is non-empty.
 */
package com.renrito.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * 音频波形图表
 */
public class AudioChartView extends View {

    private final int RowNum = 6;                   //6行
    private final int ColNum = 9;                   //9列
    /**
     * The vertical span is 510 units: value −255 maps to the bottom edge and 255 to the top.
     */
    private final int yMAX = 510;                   //最大音量  max:255 min:-255
    /**
     * Starting at 1 keeps the rateY field initializer from dividing by zero; onSizeChanged keeps
     * the height at 1 or more.
     */
    private int ViewHeight = 1;                    //初始高度
    private int ViewWidth;                         //初始宽度

    private final int Color_line = Color.parseColor("#cdcdcd"); //格子颜色
    private final int Color_Progress = Color.parseColor("#12b6f5"); //曲线颜色
    private final int Color_Green = Color.parseColor("#8ac348"); //绿色
    private final int Color_Yellow = Color.parseColor("#f8ce1d"); //黄色

    private Paint paint;
    private Paint textPaint;

    private float density; // 屏幕密度

    ArrayList<Integer> datas = new ArrayList<>();
    private byte[] audiodata;

    public AudioChartView(Context context) {
        super(context);
        init();
    }

    public AudioChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AudioChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setAudioData(byte[] audiodata) {
        this.audiodata = audiodata;
        reload();
    }

    /**
     * 追加一个数据点，按 rateY 缩放
     *
     * @param max 原始值
     */
    public void addValue(int max) {
        // For example, at height 500, rateY is 100, so a raw value of 12000 becomes 120, and y =
        // 500 − 375/510 × 500 ≈ 132.4.
        int value = max / rateY;
        datas.add(value);
        if (datas.size() == 1) {
            float y = ViewHeight - (value + 255) * 1.0f / 510 * ViewHeight;
            path.moveTo(0, y);
        } else {
            float y = ViewHeight - (value + 255) * 1.0f / 510 * ViewHeight;
            // The x position is simply the point's index, so points do not wrap and run past the
            // right edge once there are more points than pixels.
            path.lineTo((datas.size() - 1) * 1, y);
        }
    }

    /**
     * 初始化属性、画笔
     */
    private void init() {
        density = getResources().getDisplayMetrics().density;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(14 * density);
        textPaint.setColor(Color_line);

    }

    /**
     * Field initializers run in declaration order, so this sees ViewHeight = 1 and gives 50000
     * until onSizeChanged recomputes it.
     */
    int rateY = 50000 / ViewHeight;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Clamping to 1 keeps the 50000 / ViewHeight division in reload defined when the height is
        // 0.
        this.ViewHeight = Math.max(h, 1);
        this.ViewWidth = w;
        reload();
    }

    float itemWidth;

    private void reload() {
        rateY = 50000 / ViewHeight;
        if (audiodata != null && audiodata.length > 0) {
            // Spreads the samples evenly across the width; for example, 300 bytes in a 900 px view
            // gives 3 px per sample.
            itemWidth = ViewWidth * 1.0f / audiodata.length;
            path.reset();
            int value;

            for (int i = 0; i < audiodata.length; i++) {
                float x = i * itemWidth;
                // Java bytes are signed (−128..127), so after adding 255 they cover only 127..382
                // of the 510 span; byte 0 lands at half height.
                value = audiodata[i];
                value = value + 255;
                float y = ViewHeight - value * 1.0f / 510 * ViewHeight;

                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            // postInvalidate can be called from a non-UI thread, unlike invalidate.
            this.postInvalidate();
        }
    }

    Path path = new Path();

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(Color_line); //图表框颜色
        paint.setStrokeWidth(1 * density);

        // Integer division: at height 500 the row spacing is 83 px, and lines are drawn at 0
        // through 415, so no line is drawn along the bottom edge.
        int deltaHeiht = ViewHeight / RowNum;
        for (int i = 0; i < RowNum; i++) { //横向
            canvas.drawLine(0, i * deltaHeiht, ViewWidth, i * deltaHeiht, paint);
        }

        int deltaWidth = ViewWidth / ColNum;
        for (int i = 0; i < ColNum; i++) { //竖向
            canvas.drawLine(i * deltaWidth, 0, i * deltaWidth, ViewHeight, paint);
        }

        // Only datas is checked here, so the curve appears only after addValue has added at least
        // one point.
        if (datas == null || datas.size() < 1) {
            return;
        }

        paint.setColor(Color_Progress);
        paint.setStrokeWidth((float) (1.5 * density));
        canvas.drawPath(path, paint);
    }

    /**
     * Clearing both the path and the points means the next addValue starts again with moveTo at x
     * 0.
     */
    public void reset() {
        path.reset();
        datas.clear();
        invalidate();
    }
}

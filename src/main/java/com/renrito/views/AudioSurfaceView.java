/*
 * Paints audio samples straight onto the SurfaceView inside setAudioData. Each call locks the
 * surface, fills it white, draws a 6×9 grid, then draws a polyline of samples divided by rateY
 * around a baseline, and posts the frame. onSizeChanged must run before this produces anything
 * useful: it sets the size, puts baseLine at mid-height and sets rateY to 200.
 */
package com.renrito.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceView;

import java.util.ArrayList;

/**
 * 音量统计
 */
public class AudioSurfaceView extends SurfaceView {

    private final String TAG = "BMPSurfaceView";

    private int ViewHeight;                        //初始高度
    private int ViewWidth;                         //初始宽度

    private final int Color_line = Color.parseColor("#cdcdcd"); //格子颜色
    private final int Color_Progress = Color.parseColor("#12b6f5"); //曲线颜色

    private final int RowNum = 6;                   //6行
    private final int ColNum = 9;                   //9列

    private Paint mPaint;
    private float density; // 屏幕密度
    /**
     * Vertical centre of the plot, set to half the height in onSizeChanged; a sample value of 0 is
     * drawn on this line.
     */
    public int baseLine = 0;
    /**
     * This is 400 until onSizeChanged sets it to 200. At 200, a sample of 10000 is drawn 50 px
     * below the baseline, because screen y grows downward.
     */
    public int rateY = 400;

    public int getViewWidth() {
        return ViewWidth;
    }

    public AudioSurfaceView(Context context) {
        super(context);
        init();
    }

    public AudioSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AudioSurfaceView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * 初始化属性、画笔
     */
    private void init() {
        density = getResources().getDisplayMetrics().density;
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
    }

    int draw_time = 100;
    /**
     * Horizontal pixels per sample.
     */
    int divider = 1;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        this.ViewHeight = h;
        this.ViewWidth = w;
        baseLine = ViewHeight / 2;
        rateY = 200;

        Log.e(TAG, " ViewHeight:" + ViewHeight + "  ViewWidth:" + ViewWidth);
    }

    public void setAudioData(ArrayList<Short> buf) {
        if (buf == null) return;
        try {
            // lockCanvas can return null when the surface is not ready; the null check then skips
            // the frame.
            Canvas mCanvas = getHolder().lockCanvas(new Rect(0, 0, ViewWidth, ViewHeight));
            if (mCanvas != null) {
                mCanvas.drawColor(Color.WHITE);//设置背景颜色

                Log.e(TAG, "  setAudioData " + buf.size() + " " + (buf.isEmpty() ? "" : String.valueOf(buf.get(0))));

                mPaint.setColor(Color_line); //图表框颜色
                mPaint.setStrokeWidth((float) (1 * density));

                int deltaHeiht = ViewHeight / RowNum;
                for (int i = 0; i < RowNum; i++) { //横向
                    mCanvas.drawLine(0, i * deltaHeiht, ViewWidth, i * deltaHeiht, mPaint);
                }

                int deltaWidth = ViewWidth / ColNum;
                for (int i = 0; i < ColNum; i++) { //竖向
                    mCanvas.drawLine(i * deltaWidth, 0, i * deltaWidth, ViewHeight, mPaint);
                }

                mPaint.setStrokeWidth(2f);
                mPaint.setColor(Color_Progress);

                // The polyline runs from right to left: sample 0 ends at x = px and the last
                // sample ends at x = divider. For example, 300 samples with divider 1 span x from
                // 300 down to 1.
                int px = buf.size() * divider;
                int py = baseLine;

                if (buf.size() > 0) {
                    // Starting py at sample 0's height makes the first segment flat, running from
                    // px + divider to px.
                    py += buf.get(0) / rateY;
                }
                // Draws the zero line under the waveform, from x 0 to px − divider.
                mCanvas.drawLine(0, baseLine, px - divider, baseLine, mPaint);
                for (int i = 0; i < buf.size(); i++) {
                    // The segment start x is the end x of the previous iteration, so consecutive
                    // segments join into one polyline.
                    int x = px - (i - 1) * divider;
                    int y = buf.get(i) / rateY + baseLine;
                    mCanvas.drawLine(x, py, px - divider * i, y, mPaint);
                    py = y;
                }
                // Posting releases the locked surface and shows the frame; it is reached only when
                // the lock succeeded.
                getHolder().unlockCanvasAndPost(mCanvas);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }


}

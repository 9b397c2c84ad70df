/*
 * Draws a horizontally scrollable line chart of integer readings against a calendar axis, with
 * pinch zoom across eight time scales and tap selection of points. The five-argument setValues
 * builds one DateValue per day boundary of the range, picks the zoom level from the spacing of the
 * latest readings, caps it by the range length, and then resizes the view. onMeasure and
 * resetLayouWidth both take their width from calculateViewWidth, which also sets itemWidth, the
 * pixel width of one day that onDraw uses to place axis labels. onDraw plots readings by their
 * share of the total time span, rebuilds dataRects for hit testing and highlights clickIndex.
 * onTouchEvent reads dataRects and level, and reports taps and left-edge drags through
 * ChartViewClickListener.
 */
package com.renrito.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.renrito.cc.R;
import com.renrito.utils.BCUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Width changes go through LinearLayout.LayoutParams in resetLayouWidth, so the view expects a
 * LinearLayout parent whenever setValues runs after measuring or a pinch changes the level.
 */
public class BMPChartView extends View {
    private final String TAG = "BMPChartView";
    /**
     * Display width in pixels, not the view's own width; each level's itemWidth is a fraction or
     * multiple of the screen's plot area, and scrolling to the selection centres on half of it.
     */
    private int ScreenWidth;
    private int ViewWidth, ViewHeight;
    /**
     * Reading that maps to the top of the plot area: y = bottom − value/170 × plot height, so a
     * value of 85 lands halfway up; values above 170 plot above marginTop.
     */
    private final int maxY = 170;
    /**
     * The margins below are dp values scaled by density in init: a 30 dp left gutter where the
     * first day column starts, a 35 dp label band under the baseline, 15 dp on the right and 10 dp
     * above the plot.
     */
    private int yTitleWidth;
    private int xTitleHeight;
    private int marginRight;
    private float density;
    private int marginTop;
    private final int Color_line = Color.parseColor("#cdcdcd");
    private final int Color_Progress = Color.parseColor("#12b6f5");
    private final int Color_Green = Color.parseColor("#8ac348");
    private final int Color_Yellow = Color.parseColor("#f8ce1d");
    private final int Color_Blue_1 = Color.parseColor("#6687dafa");
    private final int Color_Blue_2 = Color.parseColor("#6612b6f5");
    private final int Color_Blue_3 = Color.parseColor("#12b6f5");
    private Paint paint; //普通画笔
    private Paint textPaint; //文字画笔
    private Paint stokePaint;
    /**
     * Dash pattern of 6 px drawn and 6 px skipped, starting at phase 1; only stokePaint uses it,
     * for joins across gaps longer than three days.
     */
    PathEffect effects = new DashPathEffect(new float[]{6, 6, 6, 6}, 1);

    private MyHorizontalScrollView scrollView;

    /**
     * onDraw joins entries in list order and setValues reads the last two for the level, so
     * readings are expected in ascending time.
     */
    private ArrayList<XValue> values = new ArrayList<>();

    int level = 8;// 1~8 1:两小时 2:四小时 3:8小时 4:12小时 5:24小时 6:2天 7:4天 8:7天

    /**
     * Coarsest level the current date range allows; zoomOut stops here, and setValues lowers level
     * to it when level is larger.
     */
    private int maxLevel = 8;

    /**
     * Keyed by the month number as a decimal string, "1" to "12", because lookups build the key
     * with getMonth()+"".
     */
    private HashMap<String, String>monthMap;
    boolean isChinese;
    /**
     * One midnight boundary on the x axis, kept both as a string and as epoch milliseconds, each
     * derived from the other through BCUtil.
     */
    public class DateValue {
        public String timeStr;
        public long timeLong;

        /**
         * day and month are parsed lazily and cached, with 0 meaning not parsed yet; parsing
         * expects the month at characters 5–6 and the day at 8–9 of timeStr.
         */
        private int day;

        public int getDay() {
            if (day == 0) {
                day = Integer.valueOf(timeStr.substring(8,10));
            }
            return day;
        }

        private int month;

        public int getMonth() {
            if (month == 0) {
                month = Integer.valueOf(timeStr.substring(5,7));
            }
            return month;
        }

        public DateValue(long time) {
            this.timeLong = time;
            this.timeStr = BCUtil.formatTimeLongToString(timeLong);
        }

        public DateValue(String time) {
            this.timeStr = time;
            this.timeLong = BCUtil.formatTimeSringToLong(timeStr);
        }

        @Override
        public String toString() {
            return "datevalue:"+timeStr;
        }
    }

    /**
     * Boundaries from the start day's midnight to the midnight after the end day, so a range of N
     * days gives N+1 entries and N day columns.
     */
    private final ArrayList<DateValue> dateValues = new ArrayList<>();

    /**
     * The listener keeps hasScrollToleft true only while the scroll position is at or left of 0,
     * which gates the onScrollLeft callbacks in onTouchEvent; it must be set before a draw that
     * needs to scroll to the selection.
     */
    public void setScrollView(MyHorizontalScrollView scrollView) {
        this.scrollView = scrollView;
        this.scrollView.setScrollChangeListener(new MyHorizontalScrollView.ScrollChangeListener() {
            @Override
            public void onScrollChange(View scrollView, int x, int y, int oldx, int oldy) {
                Log.e(TAG, " x:"+x+" y:"+y);
                hasScrollToleft = x <= 0;
            }
        });
    }

    /**
     * Replaces the readings without rebuilding the date axis; the first call selects the last
     * reading, and with an empty list the index stays −1, meaning no selection.
     */
    public void setValues(ArrayList<XValue> values) {
        this.values = values;
        if (clickIndex == -1) {
            clickIndex = values.size()-1;
        }
        invalidate();
    }

    /**
     * Does not redraw; the new index is used on the next draw and counts readings in the same
     * order as dataRects.
     */
    public void setClickIndex(int clickIndex) {
        this.clickIndex = clickIndex;
    }

    public int getClickIndex() {
        return clickIndex;
    }

    /**
     * Rebuilds the date axis for the day range and may reset level; needScrollToRight makes the
     * next draw scroll the selected point to the middle of the screen.
     */
    public void setValues(ArrayList<XValue> values, String startTime, String endTime, boolean needScrollToRight, boolean needResetLevel) {
        Log.e(TAG, "------- setValues ----------");

        // Only the first 10 characters of each bound are kept and midnight is appended, so the
        // axis always spans whole days whatever times are passed.
        String start = String.format("%s 00:00:00", startTime.substring(0, 10));
        String end = String.format("%s 00:00:00", endTime.substring(0, 10));
        // Level follows the gap between the last two readings; readings 5 hours apart fall in the
        // 4 h to 8 h band and give level 3. With fewer than two readings, or when needResetLevel
        // is false, the previous level is kept here.
        if (needResetLevel && values.size() > 1) {
            //根据最新的y值的时间精度设置level
            long before_time = values.get(values.size() - 2).timelong;
            long last_time = values.get(values.size() - 1).timelong;

            long duration = last_time - before_time;
            if (duration < 2 * 3600 * 1000) {
                level = 1;
            } else if (duration >= 2 * 3600 * 1000 && duration < 4 * 3600 * 1000) {
                level = 2;
            } else if (duration >= 4 * 3600 * 1000 && duration < 8 * 3600 * 1000) {
                level = 3;
            } else if (duration >= 8 * 3600 * 1000 && duration < 12 * 3600 * 1000) {
                level = 4;
            } else if (duration >= 12 * 3600 * 1000 && duration < 24 * 3600 * 1000) {
                level = 5;
            } else if (duration >= 24 * 3600 * 1000 && duration < 48 * 3600 * 1000) {
                level = 6;
            } else if (duration >= 48 * 3600 * 1000 && duration < 96 * 3600 * 1000L) {
                level = 7;
            } else if (duration >= 96 * 3600 * 1000L) {
                level = 8;
            }
        }

        long timeSpan = BCUtil.formatTimeSringToLong(start) ;
        long timeSpan_end = BCUtil.formatTimeSringToLong(end) ;
        // Counts whole days inclusive: start and end on the same day give 24 h and maxLevel 5,
        // while an end two days after the start gives 72 h and maxLevel 6. A duration under 24 h
        // leaves maxLevel as it was.
        long duration = timeSpan_end - timeSpan + 24 * 3600 * 1000L;
        Log.e(TAG, " duration:"+duration+" start:"+start+" end :"+end);
        if ( duration >= 168 * 3600 * 1000L){ // 7 天
            maxLevel = 8;
        } else if (duration >= 96 * 3600 * 1000L && duration < 168 * 3600 * 1000L) {
            maxLevel = 7;
        } else if (duration >= 48 * 3600 * 1000L && duration < 96 * 3600 * 1000L) {
            maxLevel = 6;
        } else if (duration >= 24 * 3600 * 1000 && duration < 48 * 3600 * 1000L) {
            maxLevel = 5;
        }

        // Keeps level within what the range allows, so calculateViewWidth never makes a view wider
        // than the chosen scale needs.
        if (level > maxLevel) {
            level = maxLevel;
        }

        // Ranges under six days always start at the coarsest allowed scale, whatever the spacing
        // of the readings; a 3-day range shows level 6 even for hourly readings.
        if (duration < 6 * 24 * 3600 * 1000L) {
            level = maxLevel;
        }

        // With no readings there is nothing to zoom into, so the widest allowed scale is used.
        if (values.size() == 0) {
            level = maxLevel;
        }

        this.needScrollToRight = needScrollToRight;
        dateValues.clear();

        // The closing boundary is the midnight after the end day, so the last day also gets a full
        // column.
        DateValue dateValue_end = new DateValue(BCUtil.formatTimeSringToLong(end) + 24 * 3600 * 1000L);
        String end_month = dateValue_end.timeStr;
        this.values = values;

        DateValue dateValue_start = new DateValue(start);
        dateValues.add(dateValue_start);
        long longtime = dateValue_start.timeLong + 24 * 3600 * 1000L;
        // Adds each midnight strictly before the closing boundary; for a 3-day range the entries
        // are start, start+1 d, start+2 d, and then the closing start+3 d, four in all.
        while (longtime < dateValue_end.timeLong) {
            dateValues.add(new DateValue(longtime));
            longtime += 24 * 3600 * 1000L;
        }
        dateValues.add(dateValue_end);
        Log.e("", "dateValues size: " + dateValues.size());

        // Before the first measure pass onMeasure computes the width itself, so only later calls
        // resize through the layout parameters.
        if (hasMeasured) {
            resetLayouWidth();
        }
        invalidate();
    }

    public BMPChartView(Context context) {
        super(context);
        init();
    }

    public BMPChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BMPChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The language code "zh" selects the numeric month/day label with the localized R.string.month
     * and R.string.day suffixes; init reads it once, so a later locale change is not picked up.
     */
    private boolean isChinese() {
        Locale locale = getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        if (language.equals("zh"))
            return true;
        else
            return false;
    }

    /**
     * Converts the dp margins to pixels with the display density and sets up the three paints;
     * every constructor calls it before any measure or draw.
     */
    private void init () {
        monthMap = new HashMap<>();
        isChinese = isChinese();
        monthMap.put("1","Jan.");
        monthMap.put("2","Feb.");
        monthMap.put("3","Mar.");
        monthMap.put("4","Apr.");
        monthMap.put("5","May.");
        monthMap.put("6","Jun.");
        monthMap.put("7","Jul.");
        monthMap.put("8","Aug.");
        monthMap.put("9","Sep.");
        monthMap.put("10","Oct.");
        monthMap.put("11","Nov.");
        monthMap.put("12","Dec.");

        ScreenWidth = getResources().getDisplayMetrics().widthPixels;
        Log.e(TAG, " ScreenWidth:"+ScreenWidth);

        density  = getResources().getDisplayMetrics().density;

        marginTop = (int) (10 * density);
        yTitleWidth = (int) (30 * density);
        xTitleHeight = (int) (35 * density);
        Log.e(TAG, " yTitleWidth:"+yTitleWidth);

        marginRight = (int) (15 * density);
        Log.e(TAG, " marginRight:"+marginRight);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        // Centre alignment makes each label's x coordinate the tick position it names.
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(14 * density);
        textPaint.setColor(Color_line);

        stokePaint = new Paint();
        stokePaint.setAntiAlias(true);
        stokePaint.setStyle(Paint.Style.STROKE);
        stokePaint.setPathEffect(effects);
        stokePaint.setColor(Color_Progress);
        stokePaint.setStrokeWidth(2 * density);
    }

    /**
     * The height always comes from the parent's spec; the width is computed only when the parent
     * leaves it unspecified, as a horizontally scrolling container does.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        Log.e("","onMeasure   widthSize:"+widthSize);

        if (widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST) {
            // Parent has told us how big to be. So be it.
        } else if (widthMode == MeasureSpec.UNSPECIFIED) {
            widthSize = calculateViewWidth();
            Log.e(TAG, " aaaaa: "+widthSize);
        }
        setMeasuredDimension(widthSize, heightSize);
        // Marks that layout parameters exist, which lets setValues resize through resetLayouWidth.
        hasMeasured = true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        ViewHeight = h;
        ViewWidth = w;
        Log.e(TAG, "onSizeChanged ViewWidth:"+ViewWidth);
        reload();
    }

    private void reload() {
        setValues(values);
    }

    float downX, upX;
    boolean needScrollToRight, hasMeasured;
    double nLenStart = 0;
    boolean hasScrollToleft = true;

    /**
     * Two-finger gestures change the zoom level, and single-finger gestures select points or
     * report pulls past the left edge; both checks run on every event.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int nCnt = (int) event.getPointerCount();

        // Records the finger distance when the second finger goes down; later pointers do not
        // overwrite it.
        if((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN) {
            if(2 == nCnt) {
                int xlen = Math.abs((int)event.getX(0) - (int)event.getX(1));
                int ylen = Math.abs((int)event.getY(0) - (int)event.getY(1));

                nLenStart = Math.sqrt((double) xlen*xlen + (double) ylen*ylen);
            }
        } else if((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP ||
                (event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_CANCEL && 2 == nCnt) {
            int xlen = Math.abs((int)event.getX(0) - (int)event.getX(1));
            int ylen = Math.abs((int)event.getY(0) - (int)event.getY(1));
            double nLenEnd = Math.sqrt((double) xlen*xlen + (double) ylen*ylen);
            if(nLenEnd > nLenStart) {
                zoomIn();
            } else {
                zoomOut();
            }
        }

        // Compares the raw action without the mask; with a single pointer the action carries no
        // pointer-index bits.
        if (nCnt <=1) {//只处理单指手势
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    downX = event.getX();
                    Log.e("", " ACTION_DOWN:" + downX);

                    // The first rectangle containing the touch wins; its index matches the reading
                    // index, and tapping the point that is already selected fires no callback.
                    for (int i = 0; i < dataRects.size(); i++) {
                        if (dataRects.get(i).contains(event.getX(), event.getY())) {
                            if (i != clickIndex) {
                                clickIndex = i;
                                invalidate();

                                if (chartViewClickListener != null) {
                                    chartViewClickListener.onClickDataIndex(i);
                                }
                            }
                            break;
                        }
                    }

                    break;
                }
                case MotionEvent.ACTION_UP: {
                    upX = event.getX();
                    Log.e("", " ACTION_UP:" + upX);
                    // Fires when the finger moved more than 50 px to the right between down and up
                    // while the scroll sits at the left edge.
                    if (hasScrollToleft) {
                        if (upX - downX > 50 && chartViewClickListener != null) {
                            chartViewClickListener.onScrollLeft();
                        }
                    }

                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    Log.e("", " ACTION_MOVE:" + event.getX());
                    // Every move event that ends right of downX fires onScrollLeft, so the
                    // listener can get it many times in one drag; a down at x ≤ 0 never fires it.
                    if (hasScrollToleft && downX > 0) {
                        upX = event.getX();
                        if (upX > downX && chartViewClickListener != null) {
                            chartViewClickListener.onScrollLeft();
                        }
                    }
                    break;
                }
            }
        }

        // Always consuming the event keeps the rest of the gesture coming to this view.
        return true;
    }

    /**
     * A higher level shows more time per screen and a narrower view; at maxLevel only a toast is
     * shown.
     */
    private void zoomOut() {
        if (level < maxLevel) {
            level++;
            resetLayouWidth();
        } else {
            showToast(getContext().getString(R.string.can_not_zoomout_any_more));
        }
    }

    /**
     * A lower level shows less time per screen and a wider view; level 1 is the floor.
     */
    private void zoomIn() {
        if (level > 1){
            level--;
            resetLayouWidth();
        } else {
            showToast(getContext().getString(R.string.can_not_zoomin_any_more));
        }
    }

    Toast toast;
    /**
     * Cancelling the previous toast keeps repeated pinches at a limit from queueing messages.
     */
    private void showToast(String content) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(getContext(),content, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Pixel width of one day column; only calculateViewWidth sets it, so onDraw's labels use the
     * value from the latest width computation.
     */
    float itemWidth;
    /**
     * Width is one day column per dateValues interval plus both margins. With ScreenWidth 1080 and
     * density 3 the plot area is 1080 − 45 − 90 = 945; level 8 gives itemWidth 135, and 8 entries
     * give 135 × 7 + 135 = 1080, which is seven days on exactly one screen.
     */
    private int calculateViewWidth() {
        Log.e(TAG, " calculateViewWidth level:"+level);
        int viewidth = ScreenWidth;
        if (level == 8) {
            itemWidth = 1.0f * (ScreenWidth - marginRight - yTitleWidth) / (7);
            viewidth = (int) (itemWidth * (dateValues.size()- 1) + marginRight + yTitleWidth);
        } else if (level == 7) {
            itemWidth = 1.0f * (ScreenWidth - marginRight - yTitleWidth) / 4;
            viewidth = (int) (itemWidth * (dateValues.size()- 1) + marginRight + yTitleWidth);
        } else if (level == 6) {
            itemWidth = 1.0f * (ScreenWidth - marginRight - yTitleWidth) / 2;
            viewidth = (int) (itemWidth * (dateValues.size()- 1) + marginRight + yTitleWidth);
        } else if (level == 5) {
            itemWidth = 1.0f * (ScreenWidth - marginRight - yTitleWidth) / 1;
            viewidth = (int) (itemWidth * (dateValues.size()- 1) + marginRight + yTitleWidth);
        } else if (level == 4) {
            // From here one day spans several screens: levels 4, 3, 2 and 1 show 12, 8, 4 and 2
            // hours per screen width.
            itemWidth = (ScreenWidth - marginRight - yTitleWidth) * 2;
            viewidth = (int) (itemWidth * (dateValues.size()- 1) + marginRight + yTitleWidth);
        } else if (level == 3) {
            itemWidth = (ScreenWidth - marginRight - yTitleWidth) * 3;
            viewidth = (int) (itemWidth * (dateValues.size()- 1) + marginRight + yTitleWidth);
        } else if (level == 2) {
            itemWidth = (ScreenWidth - marginRight - yTitleWidth) * 6;
            viewidth = (int) (itemWidth * (dateValues.size()- 1) + marginRight + yTitleWidth);
        } else if (level == 1) {
            itemWidth = (ScreenWidth - marginRight - yTitleWidth) * 12;
            viewidth = (int) (itemWidth * (dateValues.size()- 1) + marginRight + yTitleWidth);
        }

        return viewidth;
    }

    /**
     * Requests a relayout with the new width; onSizeChanged then stores the new size and redraws.
     */
    private void resetLayouWidth() {
        final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) getLayoutParams();
        layoutParams.width = calculateViewWidth();
        setLayoutParams(layoutParams);
    }

    /**
     * −1 means no selection; otherwise it indexes dataRects, and through them the readings.
     */
    int clickIndex = -1;
    /**
     * Half-side in dp of each point's touch square: 15 dp gives a 30 dp square around a 4 dp dot.
     */
    int pointRadius = 15;
    /**
     * Rebuilt on each draw, so touch hit tests use the point positions from the latest frame.
     */
    List<RectF>dataRects = new ArrayList<>();

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Log.e("", " ---- onDraw  ");
        dataRects.clear();
        paint.setColor(Color_line);
        paint.setStrokeWidth(1 * density);

        // The baseline sits on top of the label band and starts 15 px left of the gutter.
        int y_0 = ViewHeight - xTitleHeight;
        canvas.drawLine(yTitleWidth - 15, y_0, ViewWidth, y_0, paint);

        // The fractions equal 50/170 and 130/170, so these guide lines sit where readings of 50
        // and 130 plot, the bounds of the green range.
        int height_50 = (int) (0.29411766f * (ViewHeight- marginTop - xTitleHeight));
        int y_50 = ViewHeight - xTitleHeight - height_50;
        canvas.drawLine(yTitleWidth, y_50, ViewWidth, y_50, paint);
        float y_50_height_v2 = measureTextHeight("50", textPaint);

        int height_130 = (int) (0.7647059f * (ViewHeight- marginTop - xTitleHeight));
        int y_130 = ViewHeight - xTitleHeight - height_130;
        canvas.drawLine(yTitleWidth, y_130, ViewWidth, y_130, paint);
        float y_130_height_v2 = measureTextHeight("130", textPaint);

        paint.setStyle(Paint.Style.FILL);

        String month = getContext().getString(R.string.month);
        String day = getContext().getString(R.string.day);
        // Each boundary i sits at yTitleWidth + itemWidth × i; the branch chosen by level sets how
        // densely ticks and labels fill each day.
        for (int i = 0; i < dateValues.size(); i++) {
            if (level >= 7) {
                textPaint.setTextSize(14 * density);
                // The month is named on the first column and on every first of the month; other
                // columns show only the day number.
                if (i == 0 || dateValues.get(i).getDay() == 1) {
                    if (isChinese) {
                        canvas.drawText(String.format("%d%s%d%s", dateValues.get(i).getMonth(), month, dateValues.get(i).getDay(),day),
                                yTitleWidth + itemWidth * i, ViewHeight - xTitleHeight / 3f, textPaint);
                    } else {
                        canvas.drawText(String.format("%s%d",monthMap.get(dateValues.get(i).getMonth()+""), dateValues.get(i).getDay()),
                                yTitleWidth + itemWidth * i, ViewHeight - xTitleHeight / 3f, textPaint);
                    }
                } else {
                    canvas.drawText(""+ dateValues.get(i).getDay(),
                            yTitleWidth + itemWidth * i, ViewHeight - xTitleHeight / 3f, textPaint);
                }
                canvas.drawLine(yTitleWidth + itemWidth * i, y_0, yTitleWidth + itemWidth * i, y_0 - 10, paint);
            } else if (level == 6) {
                textPaint.setTextSize(14 * density);
                if (isChinese) {
                    canvas.drawText(String.format("%d%s%d%s", dateValues.get(i).getMonth(), month, dateValues.get(i).getDay(),day),
                            yTitleWidth + itemWidth * i, ViewHeight - xTitleHeight / 3f, textPaint);
                } else {
                    canvas.drawText(String.format("%s%d",monthMap.get(dateValues.get(i).getMonth()+""), dateValues.get(i).getDay()),
                            yTitleWidth + itemWidth * i, ViewHeight - xTitleHeight / 3f, textPaint);
                }
                float temp2 = itemWidth / 4;
                textPaint.setTextSize(10 * density);
                for (int j = 0; j < 4; j++) {
                    canvas.drawLine(yTitleWidth + itemWidth * i + j * temp2, y_0, yTitleWidth + itemWidth * i + j * temp2, y_0 - 10, paint);
                }
            } else if (level == 5) {
                textPaint.setTextSize(14 * density);
                // 24 hourly slots per day, with a tick and label on every second hour; the date
                // sits low in the band and the hour labels above it.
                float temp = itemWidth / 24;
                for (int j = 0; j < 24; j++) {
                    if (j == 0) {
                        if (isChinese) {
                            canvas.drawText(String.format("%d%s%d%s", dateValues.get(i).getMonth(), month, dateValues.get(i).getDay(),day),
                                    yTitleWidth + itemWidth * i, ViewHeight - xTitleHeight / 5f, textPaint);
                        } else {
                            canvas.drawText(String.format("%s%d",monthMap.get(dateValues.get(i).getMonth()+""), dateValues.get(i).getDay()),
                                    yTitleWidth + itemWidth * i, ViewHeight - xTitleHeight / 5f, textPaint);
                        }
                    }
                    if (j % 2 == 0) {
                        canvas.drawLine(yTitleWidth + itemWidth * i + j * temp, y_0, yTitleWidth + itemWidth * i + j * temp, y_0 - 10, paint);
                    }

                    if (j % 2 == 0) {
                        canvas.drawText(j + "", yTitleWidth + itemWidth * i + j * temp, ViewHeight - xTitleHeight * 3 / 5f, textPaint);
                    }

                    // The last entry is the closing boundary, so only its first slot is drawn;
                    // further hours would run past the range.
                    if (i == dateValues.size() - 1) {
                        break;
                    }
                }
            } else if (level == 4) {
                textPaint.setTextSize(14 * density);
                // Levels 4 to 2 tick and label every hour, with the date under hour 0.
                float temp = itemWidth / 24;
                for (int j = 0; j < 24; j++) {
                    if (j == 0) {
                        if (isChinese) {
                            canvas.drawText(String.format("%d%s%d%s", dateValues.get(i).getMonth(), month, dateValues.get(i).getDay(),day),
                                    yTitleWidth + itemWidth * i, ViewHeight - xTitleHeight / 5f, textPaint);
                        } else {
                            canvas.drawText(String.format("%s%d",monthMap.get(dateValues.get(i).getMonth()+""), dateValues.get(i).getDay()),
                                    yTitleWidth + itemWidth * i, ViewHeight - xTitleHeight / 5f, textPaint);
                        }
                    }

                    canvas.drawLine(yTitleWidth + itemWidth * i + j * temp, y_0, yTitleWidth + itemWidth * i + j * temp, y_0 - 10, paint);
                    canvas.drawText(j + "" , yTitleWidth + itemWidth * i +j * temp, ViewHeight - xTitleHeight * 3 / 5f, textPaint);
                    if (i == dateValues.size() - 1) {
                        break;
                    }
                }
            } else if (level == 3) {
                textPaint.setTextSize(14 * density);
                float temp = itemWidth / 24;
                for (int j = 0; j < 24; j++) {
                    if (j == 0) {
                        if (isChinese) {
                            canvas.drawText(String.format("%d%s%d%s", dateValues.get(i).getMonth(), month, dateValues.get(i).getDay(),day),
                                    yTitleWidth + itemWidth * i, ViewHeight - xTitleHeight / 5f, textPaint);
                        } else {
                            canvas.drawText(String.format("%s%d",monthMap.get(dateValues.get(i).getMonth()+""), dateValues.get(i).getDay()),
                                    yTitleWidth + itemWidth * i, ViewHeight - xTitleHeight / 5f, textPaint);
                        }
                    }

                    canvas.drawLine(yTitleWidth + itemWidth * i + j * temp, y_0, yTitleWidth + itemWidth * i + j * temp, y_0 - 10, paint);
                    canvas.drawText(j+"" , yTitleWidth + itemWidth * i + j * temp, ViewHeight - xTitleHeight * 3 / 5f, textPaint);
                    if (i == dateValues.size() - 1) {
                        break;
                    }
                }
            } else if (level == 2) {
                textPaint.setTextSize(14 * density);
                float temp = itemWidth / 24;
                for (int j = 0; j < 24; j++) {
                    if (j == 0) {
                        if (isChinese) {
                            canvas.drawText(String.format("%d%s%d%s", dateValues.get(i).getMonth(), month, dateValues.get(i).getDay(),day),
                                    yTitleWidth + itemWidth * i, ViewHeight - xTitleHeight / 5f, textPaint);
                        } else {
                            canvas.drawText(String.format("%s%d",monthMap.get(dateValues.get(i).getMonth()+""), dateValues.get(i).getDay()),
                                    yTitleWidth + itemWidth * i, ViewHeight - xTitleHeight / 5f, textPaint);
                        }
                    }

                    canvas.drawLine(yTitleWidth + itemWidth * i + j * temp, y_0, yTitleWidth + itemWidth * i + j * temp, y_0 - 10, paint);
                    canvas.drawText(j+"" , yTitleWidth + itemWidth * i + j * temp, ViewHeight - xTitleHeight * 3 / 5f, textPaint);
                    if (i == dateValues.size() - 1) {
                        break;
                    }
                }
            } else if (level == 1) {
                textPaint.setTextSize(14 * density);
                float temp = itemWidth / 24;
                // Level 1 adds 12 minor ticks per hour, one every 5 minutes; the hour tick is
                // skipped at j = 0 because the k = 0 minor tick already lands there.
                float temp2 = itemWidth / 24 / 12;
                for (int j = 0; j < 24; j++) {

                    if (j == 0) {
                        if (isChinese) {
                            canvas.drawText(String.format("%d%s%d%s", dateValues.get(i).getMonth(), month, dateValues.get(i).getDay(),day),
                                    yTitleWidth + itemWidth * i, ViewHeight - xTitleHeight / 5f, textPaint);
                        } else {
                            canvas.drawText(String.format("%s%d",monthMap.get(dateValues.get(i).getMonth()+""), dateValues.get(i).getDay()),
                                    yTitleWidth + itemWidth * i, ViewHeight - xTitleHeight / 5f, textPaint);
                        }
                    }

                    if (j > 0) {
                        canvas.drawLine(yTitleWidth + itemWidth * i + j * temp, y_0, yTitleWidth + itemWidth * i + j * temp, y_0 - 10, paint);
                    }
                    canvas.drawText(j+"" , yTitleWidth + itemWidth * i + j * temp, ViewHeight - xTitleHeight * 3 / 5f, textPaint);
                    for (int k = 0; k < 12; k++) {
                        canvas.drawLine(yTitleWidth + itemWidth * i + j * temp + k * temp2, y_0, yTitleWidth + itemWidth * i + j * temp + k * temp2, y_0 - 10, paint);
                    }

                    if (i == dateValues.size() - 1) {
                        break;
                    }
                }
            }
        }

        if (values != null && values.size() > 0){
            textPaint.setTextSize(14 * density);
            float startX = 0, startY = 0;
            // x = gutter + elapsed time / whole span × plot width; with a 7-day span and a 945 px
            // plot area, a reading 3.5 days after the start lands at 90 + 472.5 px.
            long start_end_duration = (dateValues.get(dateValues.size()-1).timeLong - dateValues.get(0).timeLong);
            float availableWidth = ViewWidth - yTitleWidth - marginRight;
            long lastLongTime = 0;
            for (int i = 0; i < values.size(); ++ i) {
                int value = values.get(i).value;
                // With a 600 px plot area, a reading of 85 gives h = 85/170 × 600 = 300, so the
                // point sits 300 px above the baseline.
                float h = value * 1f / maxY * (ViewHeight- marginTop - xTitleHeight);
                float y = ViewHeight - xTitleHeight - h;
                paint.setColor(Color_Progress);
                paint.setStrokeWidth(2 * density);
                if (i == 0) {
                    startX = yTitleWidth + (values.get(i).timelong - dateValues.get(0).timeLong) * availableWidth * 1f /start_end_duration;
                    startY = y;
                    lastLongTime = values.get(i).timelong;
                } else {
                    float stopX = yTitleWidth + (values.get(i).timelong - dateValues.get(0).timeLong) * availableWidth * 1f / start_end_duration;
                    float stopY = y;
                    long nowLongTime = values.get(i).timelong;
                    // Readings more than three days apart are joined with the dashed stroke
                    // instead of a solid line.
                    long indexInterval = 1000 * 60 * 60 * 24 * 3;
                    if (nowLongTime - lastLongTime > indexInterval) {
                        drawDashLine(canvas, stokePaint, startX, startY, stopX, stopY);
                        Log.e(TAG, " 1111111111111111111111111111 ");
                    } else {
                        canvas.drawLine(startX, startY, stopX, stopY, paint);
                    }
                    lastLongTime = nowLongTime;
                    startX = stopX;
                    startY = stopY;
                }

                // Dots are drawn one step behind the lines so each dot covers the line ends
                // meeting it; this loop adds readings 1 to n−2, in order.
                if (i > 1) {
                    value = values.get(i-1).value;
                    h = value * 1f / maxY * (ViewHeight- marginTop - xTitleHeight);
                    y = ViewHeight - xTitleHeight - h;
                    // Readings from 50 to 130 inclusive are green and the rest yellow.
                    if (value >= 50 && value <=130){
                        paint.setColor(Color_Green);
                    } else {
                        paint.setColor(Color_Yellow);
                    }
                    float cx = yTitleWidth + (values.get(i-1).timelong - dateValues.get(0).timeLong) * availableWidth * 1f /start_end_duration;
                    float cy = y;
                    canvas.drawCircle(cx, cy, 4 * density,paint);

                    // The touch square is centred on the dot, so dataRects holds each reading's
                    // hit area in reading order.
                    RectF rectF = new RectF(cx - pointRadius * density, cy - pointRadius * density, cx + pointRadius * density,
                            cy + pointRadius * density);
                    dataRects.add(rectF);
                }
            }

            //画第一点与最后一点
            if (values != null && values.size() > 0) {
                // The first rectangle is inserted at index 0 and the last appended, so for two or
                // more readings dataRects index k is reading k; a single reading gets two
                // identical rectangles.
                int value = values.get(0).value;
                float h = value * 1f / maxY * (ViewHeight - marginTop - xTitleHeight);
                float y = ViewHeight - xTitleHeight - h;
                if (value >= 50 && value <= 130) {
                    paint.setColor(Color_Green);
                } else {
                    paint.setColor(Color_Yellow);
                }
                float cx = yTitleWidth + (values.get(0).timelong - dateValues.get(0).timeLong) * availableWidth * 1f / start_end_duration;
                float cy = y;
                canvas.drawCircle(cx, cy, 4 * density, paint);
                RectF rectF = new RectF(cx - pointRadius * density, cy - pointRadius * density, cx + pointRadius * density,
                        cy + pointRadius * density);
                dataRects.add(0, rectF);

                value = values.get(values.size() - 1).value;
                h = value * 1f / maxY * (ViewHeight - marginTop - xTitleHeight);
                y = ViewHeight - xTitleHeight - h;
                if (value >= 50 && value <= 130) {
                    paint.setColor(Color_Green);
                } else {
                    paint.setColor(Color_Yellow);
                }
                cx = yTitleWidth + (values.get(values.size() - 1).timelong - dateValues.get(0).timeLong) * availableWidth * 1f / start_end_duration;
                cy = y;
                canvas.drawCircle(cx, cy, 4 * density, paint);
                RectF rectF1 = new RectF(cx - pointRadius * density, cy - pointRadius * density, cx + pointRadius * density,
                        cy + pointRadius * density);
                dataRects.add(rectF1);
            }

            //画选中的点
            if (clickIndex >= 0 && clickIndex < dataRects.size()) {
                // An index outside dataRects draws no highlight, as with −1 or a list that shrank.
                RectF clickRecf = dataRects.get(clickIndex);
                float cx = clickRecf.centerX(), cy = clickRecf.centerY();
                paint.setColor(Color_Blue_1);
                canvas.drawCircle(cx, cy, 15 * density, paint);
                paint.setColor(Color_Blue_2);
                canvas.drawCircle(cx, cy, 8 * density, paint);
                paint.setColor(Color_Blue_3);
                canvas.drawCircle(cx, cy, 4 * density, paint);

                // The scroll happens once per request, so the point is centred on screen; it needs
                // setScrollView to have been called.
                if (needScrollToRight) {
                    needScrollToRight = false;
                    scrollView.scrollTo((int) (cx - ScreenWidth / 2f), 0);
                }
            }
        }
    }

    /**
     * Rotates the canvas about the text anchor, draws, and rotates back, so later drawing is
     * unaffected.
     */
    void drawText(Canvas canvas, String text, float x, float y, Paint paint, float degrees) {
        if (degrees != 0) {
            canvas.rotate(degrees, x, y);
        }
        canvas.drawText(text, x, y, paint);
        if (degrees != 0) {
            canvas.rotate(-degrees, x, y);
        }
    }

    /**
     * Height of the glyphs' bounding box, which is smaller than the font's full line height.
     */
    private int measureTextHeight(String text, Paint paint) {
        final Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        final int height = bounds.height();
        return height;
    }

    /**
     * Lines wider than 3500 px are drawn in pieces along y = kx + b; from x 0 to 8000 the pieces
     * run 0–3500, 3500–7000 and then 7000–8000. Only the horizontal extent is checked.
     */
    private void drawDashLine(Canvas canvas, Paint paint, float startX, float startY, float stopX, float stopY) {
        int MAX_Lenth = 3500;
        float lenth = stopX - startX;
        if (lenth > MAX_Lenth) {
            float k = 1f * (stopY - startY) / (stopX - startX);
            float b = startY - k * startX;
            float x1 = startX, x2 = startX + MAX_Lenth, y1 = 0, y2 = 0;
            while (x2 < stopX) {
                y1 = k * x1 + b;
                y2 = k * x2 + b;
                Path path = new Path();
                path.moveTo(x1, y1);
                path.lineTo(x2, y2);
                canvas.drawPath(path, paint);
                x1 = x1 + MAX_Lenth;
                x2 = x1 + MAX_Lenth;
            }
            Path path = new Path();
            path.moveTo(x1, y2);
            path.lineTo(stopX, stopY);
            canvas.drawPath(path, paint);
        } else {
            Path path = new Path();
            path.moveTo(startX, startY);
            path.lineTo(stopX, stopY);
            canvas.drawPath(path, paint);
        }
    }

    /**
     * Optional; every callback site checks for null.
     */
    private ChartViewClickListener chartViewClickListener;

    public void setChartViewClickListener(ChartViewClickListener chartViewClickListener) {
        this.chartViewClickListener = chartViewClickListener;
    }

    /**
     * onClickDataIndex gets the reading index of a newly tapped point; onScrollLeft comes from a
     * rightward drag while the scroll is at its left edge.
     */
    public interface ChartViewClickListener {
        void onClickDataIndex(int index);
        void onScrollLeft();
    }

    /**
     * One reading; timelong is parsed once in the constructor, so changing time later does not
     * move the point.
     */
    public static class XValue {
        public XValue (String time, int value) {
            this.time = time;
            this.value = value;
            this.timelong = BCUtil.formatTimeSringToLong(time);
        }
        public String time;
        public int value;
        public long timelong;
    }

}

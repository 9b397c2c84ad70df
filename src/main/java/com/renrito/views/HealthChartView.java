/*
 * Draws a horizontally scrollable chart of 0–100 scores over a date range, where the zoom `level`
 * (1 to 8) sets how many pixels each day gets. The long `setValues` turns the range into one
 * `DateValue` per midnight, picks `level` and `maxLevel`, and resizes the view. `onMeasure` or
 * `resetLayouWidth` then asks `calculateViewWidth`, which also sets `itemWidth`, so the view can
 * be wider than the screen inside its `MyHorizontalScrollView`. `onDraw` draws the score bands,
 * the time axis and the data line, and rebuilds `dataRects`, which `onTouchEvent` hit-tests to
 * change `clickIndex`. Pinch gestures change `level` and resize again, and the listener hears of
 * taps and of right swipes made while already scrolled to the left edge.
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

public class HealthChartView extends View{
	
	 private final String TAG = "HealthChartView";
	 
	 /**
	  * Set only in `onSizeChanged`; every position in `onDraw` is derived from these two values.
	  */
	 private int ViewHeight,ViewWidth;
	 private int ScreenWidth;
	 private float density;
	 /**
	  * Left gutter before the first day tick, in pixels (30 dp from `init`); `marginRight` and
	  * `xTitleHeight` likewise hold dp values already scaled by `density`.
	  */
	 private int yTitleWidth;
	 private int xTitleHeight;
	 private int marginRight;
	 private Paint paint; 
	 private Paint textPaint; 
	 private final int maxY = 100;
	 private int marginTop;
     private final int Color_line = Color.parseColor("#cdcdcd");
     private final int Color_Progress = Color.parseColor("#12b6f5");
     private final int Color_Green = Color.parseColor("#8ac348");
     private final int Color_Yellow = Color.parseColor("#f8ce1d");
     /**
      * ARGB colours with a partial alpha byte, so the two outer selection rings drawn around the
      * clicked point are translucent.
      */
     private final int Color_Blue_1 = Color.parseColor("#6687dafa");
     private final int Color_Blue_2 = Color.parseColor("#6612b6f5");
     private final int Color_Blue_3 = Color.parseColor("#12b6f5");
     /**
      * Pixels per day on the time axis. It is written only by `calculateViewWidth` and read by
      * `onDraw`, so it stays 0 until a measure with an UNSPECIFIED width or a `resetLayouWidth`
      * call has run.
      */
     float itemWidth;
     /**
      * Zoom level: 1 is the most zoomed in (one day spans twelve plot widths) and 8 the most
      * zoomed out (seven days per plot width); see `calculateViewWidth`.
      */
     int level = 8;
     /**
      * Upper bound for `level`, derived from the length of the date range in the long `setValues`.
      */
     private int maxLevel = 8;
     
     /**
      * Replaces only the data points and redraws; the date axis in `dateValues` stays as the long
      * overload last built it.
      */
     public void setValues(ArrayList<XValue> values)
     {   
        
    	 this.values = values;
         if(clickIndex == -1)
         {
        	 // Selects the last point by default. For an empty list this yields -1, so nothing is
        	 // selected.
        	 clickIndex = values.size()-1;
         }
         invalidate();
     }
     
     private ArrayList<XValue> values = new ArrayList<XValue>();
	 
	 /**
	  * Keeps the scroll view for the one-off centring scroll in `onDraw`, and tracks whether it
	  * sits at its left edge, which the swipe handling in `onTouchEvent` needs.
	  */
	 public void setScrollView(MyHorizontalScrollView scrollView) 
	 {
		this.scrollView = scrollView;
		
		scrollView.setScrollChangeListener(new MyHorizontalScrollView.ScrollChangeListener() {
			
			@Override
			public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) 
			{
				Log.e(TAG, " x:"+scrollX+" y:"+scrollY);
				// Any scroll position at or below 0 counts as the left edge; a swipe to the right
				// there is reported through `onScrollLeft`.
				hasScrollToleft  = scrollX <=0;
			}
		});
	}
	private MyHorizontalScrollView scrollView;
	 boolean hasScrollToleft = true;   //是否到达最左边
     public HealthChartView(Context context) {
		super(context);
		init();
	  }

     public HealthChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	  }

     public HealthChartView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	  }
	 
	 /**
	  * One entry per day boundary, from the start day's midnight through the midnight after the
	  * end day, so it has one more entry than the number of days shown.
	  */
	 private final ArrayList<DateValue> dateValues = new ArrayList<DateValue>();
	 /**
	  * One data point: the time string, its score and the time parsed to milliseconds, which
	  * `onDraw` uses for the x position.
	  */
	 public static class XValue 
	 {
		 public String time;
		 public int value;
		 public long timelong;
		 
		 public XValue(String sqltime,int value)
		 {
			this.time = sqltime;
			this.value = value;
			this.timelong = BCUtil.formatTimeSringToLong(sqltime);
		 }
	 } 
	 
	 /**
	  * A day boundary on the axis, kept both as milliseconds and as a formatted string; day and
	  * month are parsed lazily from that string.
	  */
	 public class DateValue
	 {
		 public long timeLong;
		 public String timeStr;
		 public DateValue(long timelong)
		 {
			 this.timeLong = timelong;
			 timeStr = BCUtil.formatTimeLongToString(timeLong);
		 }
		 private int day;
		 private int month;
		/**
		 * Reads characters 8–9 of a "yyyy-MM-dd HH:mm:ss" string, so "2013-02-02 00:00:00" gives
		 * "02" and then 2. 0 serves as "not parsed yet", which works because no real day or month
		 * is 0.
		 */
		public int getDay() 
		{
			if(day == 0)
			{
				day = Integer.valueOf(timeStr.substring(8,10));
			}
			return day;
		}

		public int getMonth() 
		{
			if(month == 0)
			{
				month = Integer.valueOf(timeStr.substring(5,7));
			}
			return month;
		}

		public DateValue(String timeStr)
		{
			this.timeStr = timeStr;
			timeLong = BCUtil.formatTimeSringToLong(timeStr);
		}
		
		@Override
		public String toString() {
			return "datevalue:"+timeStr;
		}
	 }
	 
	  boolean isChinese;
	  /**
	   * 设置时间区间与数据
	 * @param values
	 * @param start 格式  2013-02-02 00:00:00
	 * @param end   格式  2013-02-02 00:00:00
	 * @param needScrollToRight  是否滚动值View的最右边
	 * @param needResetLevel  是否需要根据数据点的时间间隔重置等级
	 */
	  public void setValues(final ArrayList<XValue> values,final String start,final String end,boolean needScrollToRight,boolean needResetLevel)
      {   
		 // Builds the axis and the zoom state for a new range. Only the first 10 characters of
		 // `start` and `end` are used, so both must begin with "yyyy-MM-dd".
		 Log.e(TAG, "------- setValues ----------");

		 // Truncates both bounds to midnight, so the axis always starts and ends on whole days
		 // whatever time of day is passed in.
		 final String start_d = String.format("%s 00:00:00", start.substring(0, 10));
		 final String end_new = String.format("%s 00:00:00", end.substring(0, 10));

		 // Picks the zoom from the gap between the last two points: under 2 h gives 1, 2–4 h gives
		 // 2, 4–8 h gives 3, 8–12 h gives 4, 12–24 h gives 5, 1–2 days gives 6, 2–4 days gives 7,
		 // and 4 days or more gives 8. With fewer than two points, `level` keeps its previous
		 // value.
		 if(needResetLevel && values.size() > 1)
		 {
			 long timelong_lastSecond = values.get(values.size() - 2).timelong;
			 long timelong_last = values.get(values.size() - 1).timelong;

			 long span = timelong_last - timelong_lastSecond;
			 if(span < 7200000L)
			 {
				 level = 1;
			 }else if(span >= 7200000L && span < 14400000L)
			 {
				 level = 2;
			 }else if(span >= 14400000L && span < 28800000L)
			 {
				 level = 3;
			 }else if(span >= 28800000L && span < 43200000L)
			 {
				 level = 4;
			 }else if(span >= 43200000L && span < 86400000L)
			 {
				 level = 5;
			 }else if(span >= 86400000L && span < 172800000L)
			 {
				 level = 6;
			 }else if(span >= 172800000L && span < 345600000L)
			 {
				 level = 7;
			 }else if(span >= 345600000L)
			 {
				 level = 8;
			 }
		 }

		 long start_time = BCUtil.formatTimeSringToLong(start_d);
		 // One day is added so the end day itself is covered. Example: start 2013-02-02 and end
		 // 2013-02-04 give a duration of three days.
		 long end_time = BCUtil.formatTimeSringToLong(end_new) + 86400000L;
		 long duration = end_time - start_time;

		 Log.e(TAG, " duration:" + duration + " start:" + start_d + " end :" + end_new);

		 // 设置最大等级
		if (duration >= 604800000L)
		{
			// 7 days or more gives 8, 4–7 days gives 7, 2–4 days gives 6, and 1–2 days gives 5.
			// For the three-day example, `maxLevel` becomes 6.
			maxLevel = 8;
		} else if (duration >= 345600000L && duration < 604800000L)
		{
			maxLevel = 7;
		} else if (duration >= 172800000L && duration < 345600000L)
		{
			maxLevel = 6;
		} else if (duration >= 86400000L && duration < 172800000L)
		{
			maxLevel = 5;
		}

		if (level > maxLevel)
		{
			level = maxLevel;
		}

		// Ranges shorter than six days, and empty data, always show at `maxLevel`, whatever the
		// gap between points suggested. The three-day example ends at `level` 6.
		if(duration < 518400000L){
			level = maxLevel;
		}

		if(values.size() == 0){
			level = maxLevel;
		}

        this.needScrollToRight = needScrollToRight;

        dateValues.clear();

        // The midnight after the end day. It is the last axis entry and the right edge of the time
        // span used to place points.
        DateValue end_d = new DateValue(BCUtil.formatTimeSringToLong(end_new) + 86400000L);
		 String end_str = end_d.timeStr;

        this.values = values;

        DateValue date = new DateValue(start_d);
        dateValues.add(date);
        
        // Adds each midnight strictly between start and `end_d`. For the three-day example, the
        // list becomes Feb 2, Feb 3, Feb 4 and Feb 5, which is four entries.
        long time = date.timeLong + 86400000L;
        while(time < end_d.timeLong)
        {
        	DateValue dateValue = new DateValue(time);
        	dateValues.add(dateValue);
        	time += 86400000L;
        }
        dateValues.add(end_d);
        
        Log.e("", "dateValues size: "+dateValues.size());

        // Before the first measure, the layout width is left to `onMeasure`. After it, the new day
        // count and `level` must be pushed into the layout params directly.
        if(hasMeasured)
        {
        	resetLayouWidth();
        }
        invalidate();
	  }
     
     /**
      * True only for the "zh" language code, which switches axis dates to the localized month/day
      * format.
      */
     private boolean isChinese()
     {
    	Locale locale = getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        if (language.equals("zh"))
            return true;
        else
            return false;
     }
     
     private HashMap<String,String> monthMap;
     
     private void init()
     {
    	 monthMap = new HashMap<String, String>();
    	 isChinese = isChinese();
    	 // Keys carry no leading zero because `onDraw` looks them up with `getMonth()+""`, so
    	 // month 2 maps through "2" to "Feb.".
    	 monthMap.put("1", "Jan.");
    	 monthMap.put("2", "Feb.");
    	 monthMap.put("3", "Mar.");
    	 monthMap.put("4", "Apr.");
    	 monthMap.put("5", "May.");
    	 
    	 monthMap.put("6", "Jun.");
    	 monthMap.put("7", "Jul.");
    	 monthMap.put("8", "Aug.");
    	 monthMap.put("9", "Sep.");
    	 monthMap.put("10", "Oct.");
    	 
    	 monthMap.put("11", "Nov.");
    	 monthMap.put("12", "Dec.");
    	 
     	// All paddings and margins are given in dp and are converted to pixels once here with the
     	// screen density.
     	density = getResources().getDisplayMetrics().density;
     	ScreenWidth = getResources().getDisplayMetrics().widthPixels;
     	marginTop = (int)(30 * density);
     	yTitleWidth = (int)(30* density);
     	xTitleHeight = (int)(35 * density);
     	marginRight = (int)(15 * density);
     	paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(14*density);
        textPaint.setColor(Color_line);
        
        // `effects` is a field initializer, and field initializers run before the constructor body
        // calls `init()`, so the dash effect is already set when it is assigned here.
        stokePaint = new Paint();
        stokePaint.setAntiAlias(true);
        stokePaint.setStyle(Paint.Style.STROKE);
        stokePaint.setPathEffect(effects);
        stokePaint.setColor(Color_Progress);
        stokePaint.setStrokeWidth(2*density);
	}
     
     boolean hasMeasured;
     @Override
     protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
     {
    	 super.onMeasure(widthMeasureSpec, heightMeasureSpec);
         // With a fixed or bounded width the parent's size is kept. Under UNSPECIFIED, as inside a
         // horizontal scroll view, the width comes from `calculateViewWidth` for the current
         // `level` and day count.
         int widthMode = MeasureSpec.getMode(widthMeasureSpec);
         int widthSize = MeasureSpec.getSize(widthMeasureSpec);
         int heightSize = MeasureSpec.getSize(heightMeasureSpec);
         Log.e("", "onMeasure   widthSize:"+widthSize);

         switch (widthMode)
         {
         case MeasureSpec.AT_MOST:
         case MeasureSpec.EXACTLY:
             break;
         case MeasureSpec.UNSPECIFIED:
            widthSize = calculateViewWidth();
            Log.e(TAG, " aaaaa: "+widthSize);
             break;
         }
         setMeasuredDimension(widthSize, heightSize);
         
         hasMeasured = true;
     }
     
     
     @Override
     protected void onSizeChanged(int w, int h, int oldw, int oldh)
     {
    	  super.onSizeChanged(w, h, oldw, oldh);
    	  // Stores the final size and redraws through `reload`. The time-to-pixel mapping in
    	  // `onDraw` uses `ViewWidth`, so it changes with every resize.
    	  ViewHeight = h;
          ViewWidth = w;
    	  Log.e("", "ViewWidth:"+ViewWidth+"  ViewHeight:"+ViewHeight);
    	  
    	  reload();
     }
     
     
     private void reload()
     {
    	 // Re-applies the current points so `clickIndex` gets its default and the view is
    	 // invalidated at the new size.
    	 setValues( values);
     }
     
     
     /**
      * Indexes `dataRects`, whose order matches `values` when there are at least two points; -1
      * means nothing is selected.
      */
     int clickIndex = -1;
     float downX;
     float upX;
     
     
     /**
      * Finger distance recorded when the second pointer goes down; it stays 0 until the first
      * pinch begins.
      */
     double nLenStart = 0.0;
     @Override
     public boolean onTouchEvent(MotionEvent event)
     {	
    	 int nCnt = event.getPointerCount();
    	 // The masked action is compared because ACTION_POINTER_DOWN also carries the pointer
    	 // index in its upper bits.
    	 if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN && 2 == nCnt)
         {
             int xlen = Math.abs((int)event.getX(0) - (int) event.getX(1));
             int ylen = Math.abs((int)event.getY(0) - (int)event.getY(1));
             nLenStart = Math.sqrt((double) xlen * xlen + (double) ylen * ylen);
            
         }
         else if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP 
        		 || (((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_CANCEL) && 2 == nCnt))
         {
             // Compares the finger spread when a pointer lifts with the spread when it went down:
             // a wider spread zooms in (lower `level`) and a narrower or equal one zooms out. If
             // three fingers are down, only the first two are measured.
             int xlen = Math.abs((int)event.getX(0) - (int)event.getX(1));
             int ylen = Math.abs((int)event.getY(0) - (int)event.getY(1));
             double nLenEnd = Math.sqrt((double) xlen * xlen + (double) ylen * ylen);
             if(nLenEnd > nLenStart){
            	 zoomIn();
             }else {
            	 zoomOut();
			}
            
         }
    	 
    	 // Taps and swipes are handled only with a single pointer, so pinch moves never trigger a
    	 // tap or a swipe.
    	 if(nCnt <= 1)
         {
        	 
    	    switch(event.getAction())
    	    {
    	     case MotionEvent.ACTION_DOWN:
    	    	 downX = event.getX();
    	    	 // The first rectangle that contains the touch wins. Hit boxes of close points
    	    	 // overlap, so the point with the lower index takes the tap.
    	    	 for (int i= 0; i< dataRects.size(); i++)
                 {
                    if(dataRects.get(i).contains(event.getX(), event.getY()))
                    {
                    	
                    	clickIndex = i;
                    	invalidate();
                    	if(chartViewClickListener != null){
                    		chartViewClickListener.onClickDataIndex(i);
                    	}
                    	
                    	break;
                    }
                }
    	    	
    	    	 break;
    	    	 
    	     case MotionEvent.ACTION_MOVE:
    	    	 Log.e("" ," ACTION_MOVE:"+event.getX());
    	    	 
    	    	 // While the view is at its left edge, every move event to the right of the down
    	    	 // position fires `onScrollLeft`, so one drag can report it many times. A down at
    	    	 // exactly x = 0 never fires.
    	    	 if(hasScrollToleft && downX > 0)
    	    	 {
    	    		 upX = event.getX();
    	    		 if(upX > downX){
    	    			 if(chartViewClickListener != null)
    	    			 {
    	    				 chartViewClickListener.onScrollLeft();
    	    			 }
    	    		 }
    	    		 
    	    	 }
    	    	 break;
    	     case MotionEvent.ACTION_UP:
    	    	 upX = event.getX();
    	    	 Log.e("" ," ACTION_UP:"+upX);
    	    	 if(hasScrollToleft)
    	    	 {
    	    		 // On release, a rightward drag of more than 50 px from the down point at the
    	    		 // left edge reports `onScrollLeft` once more.
    	    		 if(upX - downX > 50)
    	    		 {
    	    			 if(chartViewClickListener != null)
    	    			 {
    	    				 chartViewClickListener.onScrollLeft();
    	    			 }
    	    		 }
    	    	 }
    	    	 
    	    	 break;
    	    }
         }
    	 
    	  return true;
     }
     
     private void zoomOut()
 	{
 		// The cap here is the constant 8, not `maxLevel`. At the cap, a toast is shown instead of
 		// resizing.
 		if(level < 8)
 		{
 			level++;
 			resetLayouWidth();
 		}else {
 			showToast(getContext().getString(R.string.can_not_zoomout_any_more));
		}
 	}
 	
 	private void zoomIn()
 	{
 		if(level > 1)
 		{
 			level--;
 			resetLayouWidth();
 		}else {
 			showToast(getContext().getString(R.string.can_not_zoomin_any_more));
		}
 	}
 	
 	Toast toast;
 	
 	/**
 	 * Cancels the previous toast first so repeated pinches at a zoom limit don't queue several
 	 * messages.
 	 */
 	private void showToast(String content) 
 	{
 		if(toast != null)
 		{
 			toast.cancel();
 		}
		toast = Toast.makeText(getContext(), content, Toast.LENGTH_SHORT);
		toast.show();
 	}
     
     /**
      * The plot width of one screen (screen width minus both margins) is divided by the number of
      * days per screen. Example: a 1080 px screen at density 3 gives a plot width of 1080 - 45 -
      * 90 = 945. At `level` 6 with four axis entries, `itemWidth` is 472.5 and the view width is
      * 472.5 × 3 + 135, which is 1552 px.
      */
     private int calculateViewWidth() 		
	{
		int viewidth = ScreenWidth;
		if(level == 8)  //周
		{
			itemWidth = (ScreenWidth - marginRight - yTitleWidth)*1.0f / 7;
			viewidth = (int) (itemWidth * (dateValues.size()-1) + marginRight + yTitleWidth);
		}else if(level == 7)
		{
			itemWidth = (ScreenWidth - marginRight - yTitleWidth)*1.0f / 4;
			viewidth = (int) (itemWidth * (dateValues.size()-1) + marginRight + yTitleWidth);
		}else if(level == 6)
		{
			itemWidth = (ScreenWidth - marginRight - yTitleWidth)*1.0f / 2;
			viewidth = (int) (itemWidth * (dateValues.size()-1) + marginRight + yTitleWidth);
		}else if(level == 5)  // 天
		{
			itemWidth = (ScreenWidth - marginRight - yTitleWidth)*1.0f / 1;
			viewidth = (int) (itemWidth * (dateValues.size()-1) + marginRight + yTitleWidth);
		}else if(level == 4)
		{
			// From `level` 4 down, one day spans more than one screen: 2, 3, 6 and 12 plot widths
			// for levels 4, 3, 2 and 1.
			itemWidth = (ScreenWidth - marginRight - yTitleWidth) * 2f; 
			viewidth = (int) (itemWidth * (dateValues.size()-1) + marginRight + yTitleWidth);
		}else if(level == 3)
		{
			itemWidth = (ScreenWidth - marginRight - yTitleWidth) * 3f; 
			viewidth = (int) (itemWidth * (dateValues.size()-1) + marginRight + yTitleWidth);
		}else if(level == 2)
		{
			itemWidth = (ScreenWidth - marginRight - yTitleWidth) * 6f; 
			viewidth = (int) (itemWidth * (dateValues.size()-1) + marginRight + yTitleWidth);
		}else if(level == 1)
		{
			itemWidth = (ScreenWidth - marginRight - yTitleWidth) * 12f; 
			viewidth = (int) (itemWidth * (dateValues.size()-1) + marginRight + yTitleWidth);
		}
		return viewidth;
	}
     
     private void resetLayouWidth()
     {
   	  	// The parent must be a LinearLayout, otherwise this cast throws. Setting the params
   	  	// triggers a new layout, and with it `onSizeChanged` and a redraw.
   	  	LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) getLayoutParams();
    	layoutParams.width = calculateViewWidth();
    	setLayoutParams(layoutParams);
     }
     
     /**
      * Hit boxes of the drawn points, rebuilt on every draw and read by `onTouchEvent`.
      */
     List<RectF> dataRects = new ArrayList<RectF>();
     boolean needScrollToRight;
     /**
      * Half the side of each square hit box, in dp, so each point can be tapped within 15 dp.
      */
     int pointRadius = 15;
		 
		@Override
		protected void onDraw(Canvas canvas) 
		{
			super.onDraw(canvas);
			paint.setStyle(Paint.Style.STROKE);
			dataRects.clear();
			paint.setColor(Color_line);
			paint.setStrokeWidth(1*density);
			// The baseline of the plot. The area below it, `xTitleHeight` high, holds the time
			// labels.
			int y_0 = ViewHeight - xTitleHeight;
			canvas.drawLine(yTitleWidth - 15, y_0, ViewWidth , y_0, paint);
		
			int maxH = ViewHeight - marginTop - xTitleHeight;
			// The plot height is split into three equal bands for scores 0–60, 60–80 and 80–100.
			// Integer division can leave a few pixels unused at the top.
			int deltaHeight = maxH / 3;
			
			// 红黄绿三段值
			  int y_60 = ViewHeight - xTitleHeight - deltaHeight;
			  // The 60 line is drawn dashed and red. The path effect is cleared right after, so
			  // the 80 and 100 lines come out solid.
			  paint.setPathEffect(effects);
			  paint.setColor(Color.RED);
			  drawDashLine(canvas, paint, yTitleWidth, y_60, ViewWidth, y_60);
			  paint.setColor(Color_line);
			  paint.setPathEffect(null);
			  measureTextHeight("60", textPaint);
			  int y_80 = ViewHeight - xTitleHeight - deltaHeight*2;
			  canvas.drawLine(yTitleWidth, y_80, ViewWidth , y_80, paint);
			  
			  int y_100 = ViewHeight - xTitleHeight - deltaHeight*3;
			  canvas.drawLine(yTitleWidth, y_100, ViewWidth , y_100, paint);
			  
			 paint.setStyle(Paint.Style.FILL);
			 // 时间轴负责单元
			 String month = getContext().getString(R.string.month);
			 String day = getContext().getString(R.string.day);
			 for(int i= 0; i< dateValues.size(); i++)
			 {
				 // At levels 7 and 8, each day gets a tick. The first day and the 1st of every
				 // month get a full date; the other days show only the day number.
				 if(level >= 7)   // 按天
				 {
					 textPaint.setTextSize(14 * density);
					 if(i == 0 || dateValues.get(i).getDay() == 1)
					 {
						 
						 if(isChinese)
						 {
							 canvas.drawText(String.format("%d%s%d%s",  dateValues.get(i).getMonth() ,month,dateValues.get(i).getDay(),day),
									 yTitleWidth + itemWidth*i, ViewHeight - xTitleHeight/3f, textPaint);
						 }else {
							 // English format: the month abbreviation from `monthMap` followed by
							 // the day, e.g. "Feb.2".
							 canvas.drawText(String.format("%s%d", monthMap.get(dateValues.get(i).getMonth()+""),dateValues.get(i).getDay()),
									 yTitleWidth + itemWidth*i, ViewHeight - xTitleHeight/3f, textPaint);
						}
					 }else {
						 canvas.drawText(dateValues.get(i).getDay()+"", yTitleWidth + itemWidth*i, ViewHeight - xTitleHeight/3f, textPaint);
					}
					 canvas.drawLine(yTitleWidth + itemWidth*i, y_0, yTitleWidth + itemWidth*i, y_0 - 10, paint);
					 
				 }else if(level == 6)
				 {
					 textPaint.setTextSize(14 * density);
					 if(isChinese)
					 {
						 canvas.drawText(String.format("%d%s%d%s",  dateValues.get(i).getMonth() ,month,dateValues.get(i).getDay(),day),
								 yTitleWidth + itemWidth*i, ViewHeight - xTitleHeight/3f, textPaint);
					 }else {
						 canvas.drawText(String.format("%s%d", monthMap.get(dateValues.get(i).getMonth()+""),dateValues.get(i).getDay()),
								 yTitleWidth + itemWidth*i, ViewHeight - xTitleHeight/3f, textPaint);
					}
					 
					 // Level 6 draws the date under every day and a tick every 6 hours, four per
					 // day.
					 float deltaWidth = itemWidth / 4f;
					 int hourInterval = 6;
					 textPaint.setTextSize(10 * density);
					 for(int j = 0; j < 24 / hourInterval; j++)
					 {
						 canvas.drawLine(yTitleWidth + itemWidth*i + deltaWidth * j, y_0, yTitleWidth + itemWidth*i + deltaWidth * j, y_0 - 10, paint);
					}
				 }else if(level == 5)
				 {
					 textPaint.setTextSize(14 * density);
					 
					 // Level 5 splits a day into 24 hour slots but ticks and labels only the even
					 // hours, 0, 2, … 22.
					 float deltaWidth = itemWidth / 24f;
					 int  hourInterval = 1;
					 for(int j = 0; j < 24 / hourInterval; j++)
					 {
						 if(j == 0)
						 {
							if(isChinese)
							 {
								 canvas.drawText(String.format("%d%s%d%s",  dateValues.get(i).getMonth() ,month,dateValues.get(i).getDay(),day),
										 yTitleWidth + itemWidth*i, ViewHeight - xTitleHeight/5f, textPaint);
							 }else {
								 canvas.drawText(String.format("%s%d", monthMap.get(dateValues.get(i).getMonth()+""),dateValues.get(i).getDay()),
										 yTitleWidth + itemWidth*i, ViewHeight - xTitleHeight/5f, textPaint);
							}
						 }
						 
						 if(j % 2== 0)
						 {
							 canvas.drawLine(yTitleWidth + itemWidth*i + deltaWidth * j, y_0, yTitleWidth + itemWidth*i + deltaWidth * j, y_0 - 10, paint);
						 }
						 
						 if(j % 2 == 0)
						 {
							 canvas.drawText("" + j, yTitleWidth + itemWidth*i + deltaWidth * j, ViewHeight - xTitleHeight*3/5f, textPaint);
						 }
						 
						 
						 // The last entry is the midnight after the range, so only its date and
						 // its 0 h mark are drawn before stopping.
						 if(i == dateValues.size() - 1)
						 {
							 break;
						 }
						 
					  }
					 
				 }else if(level == 4)
				 {
					 textPaint.setTextSize(14 * density);
					 float deltaWidth = itemWidth / 24f;
					 int  hourInterval = 1;
					 for(int j = 0; j < 24 / hourInterval; j++)
					 {
						 if(j == 0)
						 {
							if(isChinese)
							 {
								 canvas.drawText(String.format("%d%s%d%s",  dateValues.get(i).getMonth() ,month,dateValues.get(i).getDay(),day),
										 yTitleWidth + itemWidth*i, ViewHeight - xTitleHeight/5f, textPaint);
							 }else {
								 canvas.drawText(String.format("%s%d", monthMap.get(dateValues.get(i).getMonth()+""),dateValues.get(i).getDay()),
										 yTitleWidth + itemWidth*i, ViewHeight - xTitleHeight/5f, textPaint);
							}
						 }
						 
						 // Levels 4 down to 2 tick and label every hour of each day.
						 canvas.drawLine(yTitleWidth + itemWidth*i + deltaWidth * j, y_0, yTitleWidth + itemWidth*i + deltaWidth * j, y_0 - 10, paint);
						 canvas.drawText("" + j, yTitleWidth + itemWidth*i + deltaWidth * j, ViewHeight - xTitleHeight*3/5f, textPaint);
						 
						 if(i == dateValues.size() - 1)
						 {
							 break;
						 }
					  }
				 }else if(level == 3)
				 {
					 textPaint.setTextSize(14 * density);
					 float deltaWidth = itemWidth / 24f;
					 int  hourInterval = 1;
					 for(int j = 0; j < 24 / hourInterval; j++)
					 {
						 if(j == 0)
						 {
							if(isChinese)
							 {
								 canvas.drawText(String.format("%d%s%d%s",  dateValues.get(i).getMonth() ,month,dateValues.get(i).getDay(),day),
										 yTitleWidth + itemWidth*i, ViewHeight - xTitleHeight/5f, textPaint);
							 }else {
								 canvas.drawText(String.format("%s%d", monthMap.get(dateValues.get(i).getMonth()+""),dateValues.get(i).getDay()),
										 yTitleWidth + itemWidth*i, ViewHeight - xTitleHeight/5f, textPaint);
							}
						 }
						 
						 canvas.drawLine(yTitleWidth + itemWidth*i + deltaWidth * j, y_0, yTitleWidth + itemWidth*i + deltaWidth * j, y_0 - 10, paint);
						 canvas.drawText("" + j, yTitleWidth + itemWidth*i + deltaWidth * j, ViewHeight - xTitleHeight*3/5f, textPaint);
						 
						 if(i == dateValues.size() - 1)
						 {
							 break;
						 }
					  }
					 
				 }else if(level == 2)
				 {
					 textPaint.setTextSize(14 * density);
					 float deltaWidth = itemWidth / 24f;
					 int  hourInterval = 1;
					 for(int j = 0; j < 24 / hourInterval; j++)
					 {
						 if(j == 0)
						 {
							if(isChinese)
							 {
								 canvas.drawText(String.format("%d%s%d%s",  dateValues.get(i).getMonth() ,month,dateValues.get(i).getDay(),day),
										 yTitleWidth + itemWidth*i, ViewHeight - xTitleHeight/5f, textPaint);
							 }else {
								 canvas.drawText(String.format("%s%d", monthMap.get(dateValues.get(i).getMonth()+""),dateValues.get(i).getDay()),
										 yTitleWidth + itemWidth*i, ViewHeight - xTitleHeight/5f, textPaint);
							}
						 }
						 
						 canvas.drawLine(yTitleWidth + itemWidth*i + deltaWidth * j, y_0, yTitleWidth + itemWidth*i + deltaWidth * j, y_0 - 10, paint);
						 canvas.drawText("" + j, yTitleWidth + itemWidth*i + deltaWidth * j, ViewHeight - xTitleHeight*3/5f, textPaint);
						 
						 if(i == dateValues.size() - 1)
						 {
							 break;
						 }
					  }
				 }else  if(level == 1)
				 {
					 textPaint.setTextSize(14 * density);
					 float deltaWidth = itemWidth / 24f;
					 // Level 1 adds twelve minor ticks inside each hour. The major tick at hour 0
					 // is skipped because the first minor tick falls on the same spot.
					 float deltaSmall = itemWidth / 24f/ 12f;
					 int  hourInterval = 1;
					 for(int j = 0; j < 24 / hourInterval; j++)
					 {
						 if(j == 0)
						 {
							if(isChinese)
							 {
								 canvas.drawText(String.format("%d%s%d%s",  dateValues.get(i).getMonth() ,month,dateValues.get(i).getDay(),day),
										 yTitleWidth + itemWidth*i, ViewHeight - xTitleHeight/5f, textPaint);
							 }else {
								 canvas.drawText(String.format("%s%d", monthMap.get(dateValues.get(i).getMonth()+""),dateValues.get(i).getDay()),
										 yTitleWidth + itemWidth*i, ViewHeight - xTitleHeight/5f, textPaint);
							}
						 }
						 
						 if(j > 0)
						 {
							 canvas.drawLine(yTitleWidth + itemWidth*i + deltaWidth * j, y_0, yTitleWidth + itemWidth*i + deltaWidth * j, y_0 - 10, paint);
						 }
						 
						 canvas.drawText("" + j, yTitleWidth + itemWidth*i + deltaWidth * j, ViewHeight - xTitleHeight*3/5f, textPaint);
						 
						 for(int k = 0; k < 12 ; k++)
						 {
							 canvas.drawLine(yTitleWidth + itemWidth*i + deltaWidth * j + deltaSmall * k, y_0, yTitleWidth + itemWidth*i +  deltaWidth * j + deltaSmall * k, y_0 - 10, paint);
						 }
						 if(i == dateValues.size() - 1)
						 {
							 break;
						 }
					  }
				 }
				 
			}
			
			if(values != null && values.size() > 0)
			{
				textPaint.setTextSize(14 * density);
				
				float lastx = 0,lasty = 0;
				long lastLongTime = 0;
				// 开始点与结束点
				long start_end_duration = dateValues.get(dateValues.size() - 1).timeLong - dateValues.get(0).timeLong;
				// 图表横向宽度
				float averageW = ViewWidth-yTitleWidth-marginRight;
				
				// A point's x is `yTitleWidth` plus its share of the span times the plot width.
				// When `ViewWidth` comes from `calculateViewWidth`, this equals `yTitleWidth` +
				// days × `itemWidth`, so points line up with the day ticks; for the example, Feb 3
				// 12:00 sits 1.5 × 472.5 px past the gutter.
				for(int i =0; i < values.size(); i++)
				{	
					int hourvalue = values.get(i).value;
					
					float h = 0;
					// Maps a score into the three bands, each band `deltaHeight` high. A score of
					// 60 falls into the last branch, yet 2d + (60-80)/20·d still gives exactly d,
					// the 60 line; 90 gives 2.5d.
					if(hourvalue < 60)
					{
						h = hourvalue*1.0f / 60 * deltaHeight;
					}else if(hourvalue > 60 && hourvalue < 80)
					{
						h = deltaHeight + (hourvalue-60)*1.0f / 20 * deltaHeight;
					}else {
						h = deltaHeight * 2 + (hourvalue-80)*1.0f / 20 * deltaHeight ;
					}
					float y = ViewHeight - xTitleHeight - h;
					
					paint.setColor(Color_Progress);
					paint.setStrokeWidth(2*density);
					
					 if(i == 0)
					 {
						 lastx = yTitleWidth + (values.get(i).timelong - dateValues.get(0).timeLong) * averageW*1.0f / start_end_duration;
						 lasty = y;
						 lastLongTime = values.get(i).timelong;
					 }else {
						 
						 float currentx = yTitleWidth + (values.get(i).timelong - dateValues.get(0).timeLong) * averageW*1.0f / start_end_duration;
						 float currenty = y;
						 long currentTime = values.get(i).timelong;
						 // Gaps longer than three days between consecutive points are drawn dashed
						 // with `stokePaint`; shorter gaps are drawn solid.
						 if(currentTime - lastLongTime > 259200000L)
						 {
							 drawDashLine(canvas, stokePaint, lastx, lasty, currentx, currenty);
						 }else {
							 canvas.drawLine(lastx, lasty, currentx, currenty, paint);
						 }
						 
						 
						 lastx = currentx;
						 lasty = currenty;
						 lastLongTime = currentTime;
						 
					 }
					
					// 前一个数据点
					if(i > 1)
					{
						// Each pass draws the dot for the previous point, coloured red below 60,
						// yellow below 80 and green otherwise. Only interior points (indices 1 to
						// size-2) are handled here; the two ends are added after the loop.
						int currenthourvalue = values.get(i-1).value;
						float currenth;
						if(currenthourvalue < 60)
						{
							currenth = currenthourvalue*1.0f / 60 * deltaHeight;
							paint.setColor(Color.RED);
						}else if(currenthourvalue >= 60 && currenthourvalue < 80)
						{
							currenth = deltaHeight + (currenthourvalue-60)*1.0f / 20 * deltaHeight;
							paint.setColor(Color_Yellow);
						}else {
							currenth = deltaHeight * 2 + (currenthourvalue-80)*1.0f / 20 * deltaHeight ;
							paint.setColor(Color_Green);
						}
						float currentY = ViewHeight - xTitleHeight - currenth;
						float currentx = yTitleWidth + (values.get(i-1).timelong - dateValues.get(0).timeLong)  * averageW * 1.0f / start_end_duration;
						float currenty = currentY;
						canvas.drawCircle(currentx, currenty, 4 * density, paint);
						RectF rectF = new RectF(currentx-pointRadius*density,currenty-pointRadius*density,currentx+pointRadius*density,currenty+pointRadius*density);
						dataRects.add(rectF);
					}
				}
				
				// Adds the first point's box at index 0 and the last point's at the end, so box i
				// matches point i once there are two or more points. A single point gets two
				// identical boxes.
				if(values != null && values.size() > 0)
				{
					//起点
					int currenthourvalue = values.get(0).value;
					
					float currenth;
					if(currenthourvalue < 60)
					{
						currenth = currenthourvalue * 1.0f / 60 * deltaHeight;
						paint.setColor(Color.RED);
					}else if(currenthourvalue >= 60 && currenthourvalue < 80)
					{
						currenth = deltaHeight + (currenthourvalue-60)*1.0f / 20 * deltaHeight;
						paint.setColor(Color_Yellow);
					}else {
						currenth = deltaHeight * 2 + (currenthourvalue-80)*1.0f / 20 * deltaHeight ;
						paint.setColor(Color_Green);
					}
					
					float currentY = ViewHeight - xTitleHeight - currenth;
					float currentx = yTitleWidth + (values.get(0).timelong - dateValues.get(0).timeLong)   * averageW * 1.0f / start_end_duration;
					float currenty = currentY;
					canvas.drawCircle(currentx, currenty, 4 * density, paint);
					RectF rectF = new RectF(currentx-pointRadius*density,currenty-pointRadius*density,currentx+pointRadius*density,currenty+pointRadius*density);
					
					dataRects.add(0, rectF);
					
					//终点
					currenthourvalue = values.get(values.size()-1).value;
					
					if(currenthourvalue < 60)
					{
						currenth = currenthourvalue*1.0f / 60 * deltaHeight;
						paint.setColor(Color.RED);
					}else if(currenthourvalue >= 60 && currenthourvalue < 80)
					{
						currenth = deltaHeight + (currenthourvalue-60)*1.0f / 20 * deltaHeight;
						paint.setColor(Color_Yellow);
					}else {
						currenth = deltaHeight * 2 + (currenthourvalue-80)*1.0f / 20 * deltaHeight ;
						paint.setColor(Color_Green);
					}
					
					currentY = ViewHeight - xTitleHeight - currenth;
					currentx = yTitleWidth + (values.get(values.size()-1).timelong - dateValues.get(0).timeLong)   * averageW * 1.0f / start_end_duration;
					currenty = currentY;
					canvas.drawCircle(currentx, currenty, 4 * density, paint);
					rectF = new RectF(currentx-pointRadius*density,currenty-pointRadius*density,currentx+pointRadius*density,currenty+pointRadius*density);
					dataRects.add(rectF);
				}
				
				// Marks the selected point with three concentric circles of radii 15, 8 and 4 dp,
				// from translucent to solid.
				if(clickIndex >= 0 && clickIndex < dataRects.size())
				{
					RectF clickRecf = dataRects.get(clickIndex);
					float cx = clickRecf.centerX();
					float cy = clickRecf.centerY();
					paint.setColor(Color_Blue_1);
					canvas.drawCircle(cx, cy, 15*density, paint);
					paint.setColor(Color_Blue_2);
					canvas.drawCircle(cx, cy, 8*density, paint);
					paint.setColor(Color_Blue_3);
					canvas.drawCircle(cx, cy, 4*density, paint);
					
					// The flag is cleared before scrolling, so the jump happens only on the first
					// draw after a `setValues` call that asked for it. It needs `setScrollView` to
					// have been called first.
					if(needScrollToRight)
					{
						 // 手动滚动
						needScrollToRight = false;
						// Scrolls so the selected point sits in the middle of the screen.
						scrollView.scrollTo((int)(cx-ScreenWidth/2f), 0);
					}
				}
			}
		}
		
		
		 /**
		  * Draws a line from the start point to the end point as a series of paths of at most 3500
		  * px in x, each following the same line. Example: a 9000 px run is drawn as 3500 + 3500 +
		  * 2000.
		  */
		 private void drawDashLine(Canvas canvas , Paint paint,float startx, float starty, float endx, float endy) 
		 {
			
			 Path path_defaultLine;
		     int MAX_Lenth = 3500;
		     float lenth = endx - startx;
		     if(lenth > MAX_Lenth)
		     {
		    	 // Slope and intercept of the full segment, so every piece's end points lie
		    	 // exactly on it.
		    	 float k = (endy-starty)*1.0f / (endx - startx);
		    	 float b = starty - k*startx;
		    	 
		    	 float xs = startx;
		    	 float xe = xs + MAX_Lenth;
		    	 float ys =0;
		    	 float ye = 0;
		    	 while(xe < endx)
		    	 {
		    		  ys = k*xs + b;
		    		  ye = k*xe + b;
		    		  path_defaultLine = new Path();
		    		  path_defaultLine.moveTo(xs, ys);
					  path_defaultLine.lineTo(xe, ye);
					  canvas.drawPath(path_defaultLine, paint);
					  
					  xs += MAX_Lenth;
					  xe = xs + MAX_Lenth;
		    	 }
		    	 
		    	 // The last piece starts where the last full piece ended: `xs` has already moved
		    	 // on to it and `ye` was computed there.
		    	 path_defaultLine = new Path();
	    		  path_defaultLine.moveTo(xs, ye);
				  path_defaultLine.lineTo(endx, endy);
				  canvas.drawPath(path_defaultLine, paint);
		    	 
		     }else {
		    	 path_defaultLine = new Path();
	    		  path_defaultLine.moveTo(startx, starty);
				  path_defaultLine.lineTo(endx, endy);
				  canvas.drawPath(path_defaultLine, paint);
			}
		 }
		 
		 private Paint stokePaint;
		 /**
		  * 6 px dashes with 6 px gaps, starting 1 px into the pattern.
		  */
		 PathEffect effects = new DashPathEffect(new float[]{6,6,6,6}, 1);
		 
	
	 
	 /**
	  * Rotates the canvas about the text anchor, draws the text, then rotates back so later
	  * drawing isn't rotated.
	  */
	 void drawText(Canvas canvas, String text, float x, float y, Paint textPaint, float angle) 
	 {
	    if (angle != 0)
	    {
	      canvas.rotate(angle, x, y);
	    }
	    canvas.drawText(text, x, y, textPaint);

	    if (angle != 0)
	    {
	      canvas.rotate(-angle, x, y);
	    }
	  }
		 
	   /**
	    * Returns the pixel height of the tight bounds of the text at the paint's current size.
	    */
	   private int measureTextHeight(String text, Paint textPaint)
	   {
		    Rect bounds = new Rect();
		    textPaint.getTextBounds(text, 0, text.length(), bounds);
		    int height = bounds.height();
		    return height;
	   }
	   
		 
	  private ChartViewClickListener chartViewClickListener;
	  
	  public void setChartViewClickListener(ChartViewClickListener chartViewClickListener) 
	  {
		this.chartViewClickListener = chartViewClickListener;
	  }
	  
	    /**
	     * Index passed to `onClickDataIndex` is the tapped position in `dataRects`, which matches
	     * the position in `values` when there are two or more points.
	     */
	    public interface ChartViewClickListener
	    {
	    	void onClickDataIndex(int index);
	    	void onScrollLeft();
	    }

		/**
		 * Only stores the index; the highlight moves on the next draw, which this setter doesn't
		 * request.
		 */
		public void setClickIndex(int clickIndex)
		{
			this.clickIndex = clickIndex;
		}

		public int getClickIndex()
		{
			return clickIndex;
		}
}

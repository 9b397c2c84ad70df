/*
 * Draws a scrolling line chart over a fixed background grid. Values arrive one at a time through
 * addValue or all at once through setDataArray, each is mapped to a point on a shared Path, and
 * onDraw strokes that path and marks the newest point with three nested circles. onSizeChanged
 * stores the view size, then reload recomputes the horizontal step so Total_Lenth steps span the
 * width minus a right margin, and rebuilds the path. The value list, the path, the newest point
 * (cx, cy) and a comma-joined text copy of the values are kept in step, and reSet clears all of
 * them together.
 */
package com.renrito.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class HeartRateChartView extends View {
	
	/**
	 * Maximum number of points kept, and also the number of horizontal steps across the width;
	 * once the list grows past it the oldest value is dropped.
	 */
	int Total_Lenth = 200;
	
	//分多少行
	private final int RowNum = 6;
	//分多少列
	private final int ColNum = 9;
	//线的颜色
	private final int Color_line = Color.parseColor("#cdcdcd");
	
	/**
	 * Stroke colour for the data line; the three blues below fill the outer, middle and inner
	 * marker circles, the first two with partial alpha.
	 */
	private final int Color_Progress = Color.parseColor("#12b6f5");
	private final int Color_Blue_1 = Color.parseColor("#6687dafa");
	private final int Color_Blue_2 = Color.parseColor("#6612b6f5");
	private final int Color_Blue_3 = Color.parseColor("#12b6f5");
	
	private int ViewWidth;  //视图宽度
	private int ViewHeight;  //视图高度
	
	private Paint paint;
	private float density;

	private List<Integer> dataArray = new ArrayList<Integer>();
	String wavStr = "";
	
	/**
	 * Polyline through every kept point, extended point by point in addValue and rebuilt from
	 * scratch in setDataArray.
	 */
	Path path = new Path();
	
	public int getViewHeight(){
		return ViewHeight;
	}

	public HeartRateChartView(Context context) {
		super(context);
		init();
	}

	public HeartRateChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public HeartRateChartView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}
	
	float itemWidth;
	public float getItemWidth(){
		return itemWidth;
	}
	
	/**
	 * Position of the most recent point, where onDraw centres the marker circles.
	 */
	float cx,cy;
	
	public void reSet(){
		dataArray.clear();
		path.reset();
		wavStr = "";
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		ViewHeight = h;
		ViewWidth = w;
		reload();
		
	}

	float marginRight;
	private void init(){
		density = getResources().getDisplayMetrics().density;
		
		marginRight = 8 * density;
		
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setPathEffect(new CornerPathEffect(10));
	}

	//View尺寸改变之后重新加载一下
	private void reload(){
		// Example: a width of 408 px at density 1 leaves 400 px after the 8 px margin, so each of
		// the 200 steps is 2 px.
		itemWidth = ViewWidth * 1.0f - marginRight;
		itemWidth = itemWidth / Total_Lenth;
		if(dataArray!= null && dataArray.size() > 0){
			setDataArray(dataArray);
		}
	}

	public void addValue(int value){
		dataArray.add(value);
		wavStr = wavStr + value + ",";
		//判断dataarrray长度
		
		if(dataArray.size() == 1){
			//第一个点
			float x = 0;
			// Zero sits at mid-height and each unit moves 0.3% of the height downward; e.g. height
			// 300 and value 50 give 45 + 150 = 195, then the result is clamped to stay 10 px
			// inside the top and bottom edges.
			float y = (int)(ViewHeight * value * 0.003f + ViewHeight * 0.5);
		
			if(y < 10){
				//如果小于10个像素就写死
				y = 10;
			}else if(y > ViewHeight - 10){
				y = ViewHeight - 10;
			}
			cx = x;
			cy = y;
			path.moveTo(x, y);
		}else{
			//第x个点
			float x = itemWidth * (dataArray.size() - 1);
			float y = (int)(ViewHeight * value * 0.003f + ViewHeight * 0.5);
			if(y < 10){
				//如果小于10个像素就写死
				y = 10;
			}else if(y > ViewHeight - 10){
				y = ViewHeight - 10;
			}
			cx = x;
			cy = y;

			path.lineTo(x, y);
		}

		// Past the limit the oldest value is removed and the whole path is rebuilt, which shifts
		// every point one step left and also rebuilds wavStr from the trimmed list.
		if(dataArray.size() <= Total_Lenth){
			invalidate();
		}else{
			dataArray.remove(0);
			setDataArray(dataArray);
		}
	}
	
	private final float amplitudeFactor = 0.003f;
	/**
	 * Null keeps the current data and only redraws. A longer list is cut to its last Total_Lenth
	 * entries with subList, which is a view backed by the caller's list. The list is stored as
	 * given rather than copied, so later addValue calls append to it.
	 */
	public void setDataArray(List<Integer> dataArray){
		if(dataArray == null){
			invalidate();
		}else{
			if(dataArray.size() > Total_Lenth){
				dataArray = dataArray.subList(dataArray.size() - Total_Lenth, dataArray.size());
			}
			wavStr = "";
			this.dataArray = dataArray;
			path.reset();
			for (int i = 0; i < dataArray.size(); i++) {
				int value = dataArray.get(i);
				wavStr = wavStr + value + ",";
				
				if(i == 0){
					//第一个点
					float x = 0;
					float y = (int)(ViewHeight * value * amplitudeFactor + ViewHeight * 0.5);
				
					if(y < 10){
						//如果小于10个像素就写死
						y = 10;
					}else if(y > ViewHeight - 10){
						y = ViewHeight - 10;
					}
					cx = x;
					cy = y;
					path.moveTo(x, y);
				}else{
					//第x个点
					float x = itemWidth * i;
					float y = (int)(ViewHeight * value * amplitudeFactor + ViewHeight * 0.5);
					if(y < 10){
						//如果小于10个像素就写死
						y = 10;
					}else if(y > ViewHeight - 10){
						y = ViewHeight - 10;
					}
					cx = x;
					cy = y;
					path.lineTo(x, y);
				}
			}
			invalidate();
		}
	}
	
	/**
	 * Drops the trailing comma that each append leaves behind; with no data this returns the empty
	 * string.
	 */
	public String getWavStr(){
		//去掉最后一个"，"
		if(wavStr.length() > 0){
			return wavStr.substring(0, wavStr.length() - 1);
		}
		return wavStr;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// The style is reset on every pass because the marker drawing at the end leaves the paint
		// in FILL mode.
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color_line);
		paint.setStrokeWidth(1 * density);
		
		//画背景
		int deltaHeiht = (int)(ViewHeight  / RowNum);
		for (int i = 0; i < RowNum; i++) {
			canvas.drawLine(0, i * deltaHeiht, ViewWidth, i * deltaHeiht, paint);
		}
		
		int deltaWidth = (int)(ViewWidth / ColNum);
		for (int j = 0; j < ColNum; j++) {
			canvas.drawLine(j * deltaWidth, 0, j * deltaWidth, ViewHeight, paint);
		}
		
		// The data line and the marker are drawn only when there is data; the grid is always
		// drawn.
		if(dataArray != null && dataArray.size() > 0){
			paint.setColor(Color_Progress);
			paint.setStrokeWidth(3 * density);
			
			canvas.drawPath(path, paint);


			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color_Blue_1);
			canvas.drawCircle(cx, cy, 15 * density, paint);

			paint.setColor(Color_Blue_2);
			canvas.drawCircle(cx, cy, 8 * density, paint);

			paint.setColor(Color_Blue_3);
			canvas.drawCircle(cx, cy, 4 * density, paint);
		
		}
		
	}

}

/*
 * Paints a static chart background: a white rectangle above a bottom strip reserved for x-axis
 * labels, and the y-axis labels "60" and "80" in a left column. init derives the margins and label
 * sizes from screen density. onSizeChanged builds the rectangle, so onDraw relies on a size change
 * having happened first.
 */
package com.renrito.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class HelthCoverView extends View {
	private int xTitleHeight;  //x轴坐标、文字
	private int yTitleWidth;  //y轴坐标、文字
	private int marginTop;
	private int marginRight;
	
	private int ViewWidth;  //视图宽度
	private int ViewHeight;  //视图高度
	private int ScreenWidth;  //屏幕宽度
	
	private final int maxY = 100;

	private final int Color_line = Color.parseColor("#cdcdcd");
	
	private Paint paint;
	private Paint textPaint;
	private float density;
	
	//方框
	RectF rect;

	public HelthCoverView(Context context) {
		super(context);
		init();
	}

	public HelthCoverView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
				
	}

	public HelthCoverView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}
	
	private void init(){
		density = getResources().getDisplayMetrics().density;
		ScreenWidth = getResources().getDisplayMetrics().widthPixels;
		marginTop = (int)(30 * density);
		yTitleWidth = (int)(30 * density);
		xTitleHeight = (int)(35 * density);

		marginRight = (int)(15 * density);
		
		paint = new Paint();
		paint.setAntiAlias(true);
		
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(14 * density);
		textPaint.setColor(Color_line);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		ViewHeight = h;
		ViewWidth = w;
		// Spans the full width less 2 dp and stops xTitleHeight plus 5 px above the bottom.
		rect = new RectF(0,0, ViewWidth - 2 * density, ViewHeight - xTitleHeight -5);
	}
	
	//画布
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// textPaint is switched to white only to fill the rectangle, then set back to the label
		// colour.
		textPaint.setColor(0xffffffff);
		canvas.drawRect(rect, textPaint);
		
		textPaint.setColor(Color_line);
		// The height between the top margin and the label strip is split into three bands; "60"
		// sits one band above the strip and "80" sits two. E.g. height 395 at density 1 gives
		// (395-30-35)/3 = 110, so "60" is at y 250 and "80" at y 140.
		int deltaHeight = (int)((ViewHeight - marginTop - xTitleHeight) / 3);
		//60
		int y = ViewHeight - xTitleHeight - deltaHeight;
		int textHeight = measureTextHeight("60", textPaint);
		// Centred horizontally in the label column and moved down half its height, since drawText
		// positions by baseline, so the label's middle lines up with the band edge.
		canvas.drawText("60", yTitleWidth/2.0f, y + textHeight / 2.0f, textPaint);
		
		y = ViewHeight - xTitleHeight - 2 * deltaHeight;
		textHeight = measureTextHeight("80", textPaint);
		canvas.drawText("80", yTitleWidth/2.0f, y + textHeight / 2.0f, textPaint);

	}
	
	/**
	 * Height of the text's tight bounding box for the given paint, used only for vertical
	 * centring.
	 */
	private int measureTextHeight(String text, Paint paint){
		Rect bounds = new Rect();
		paint.getTextBounds(text, 0, text.length(), bounds);
		int height = bounds.height();
		return height;
	}
	
	
}

/*
 * Draws the static overlay for a BPM chart: a white rectangle covering the plot area, plus grey
 * labels "50" and "130" placed at heights proportional to their value on a 0 to 170 scale, and a
 * "BPM" caption near the top. onSizeChanged stores the size and builds the background rectangle,
 * so it has to run before onDraw uses them.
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

/**
 * 画分界线
 * 
 */
public class BMPCoverView extends View {
	    
	private int yTitleWidth,xTitleHeight;
	private Paint textPaint;
	float density;
	/**
	 * Top of the scale; a value of maxY lands marginTop pixels below the top of the view.
	 */
	private final int maxY = 170;//最大数值
	
	private final int Color_line = Color.parseColor("#cdcdcd");
	RectF rect;
	/**
	 * 视图高,宽
	 */
	private int ViewHeight, ViewWidth;
	/**
	 * 最大刻度以上空余部分高度
	 */
	private int marginTop;
	/**
	 * 最右边空余部分
	 */
	private int marginRight;
	public BMPCoverView(Context context) {
		super(context);
		init();
	}

	public BMPCoverView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public BMPCoverView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		density = getResources().getDisplayMetrics().density;		
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(14*density);
		textPaint.setColor(Color_line);
		marginTop = (int)(10*density);
		yTitleWidth = (int)(30*density);
		xTitleHeight = (int)(35*density);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		this.ViewHeight = h; 
		this.ViewWidth = w;
		// Covers the full width minus 2dp, and stops xTitleHeight + 5 px above the bottom so the
		// x-title strip is not painted white.
		rect = new RectF(0, 0, ViewWidth - 2 * density, ViewHeight
				- xTitleHeight - 5);
	}
	

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
	    //填充颜色，
	    textPaint.setColor(Color.WHITE);
	    canvas.drawRect(rect ,textPaint);
	    textPaint.setColor(Color_line);
		//绘制y轴刻度 
	    float scale_50 = 50;
		// Plot height is the view height minus the top margin and x-title strip. Example at
		// density 1 with a 400 px tall view: 400 - 10 - 35 = 355, 50/170 * 355 = 104.4, truncated
		// to 104, so y_50 = 400 - 35 - 104 = 261.
		int height_50 = (int) ((scale_50/maxY)*(ViewHeight - marginTop - xTitleHeight));
		int y_50 = ViewHeight - xTitleHeight - height_50;
		
		int textHeight = measureTextHeight("50", textPaint);
		// The paint is centre-aligned, so x = yTitleWidth/2 centres the label in the y-title
		// column. Adding half the glyph height moves the baseline down so the text's middle sits
		// on the tick's y.
		canvas.drawText("50", yTitleWidth/2f, y_50 + textHeight/2f, textPaint);

		float scale_130 = 130;
		int height_130 = (int) ((scale_130/maxY)*(ViewHeight - marginTop - xTitleHeight));
		int y_130 = ViewHeight - xTitleHeight - height_130;
		
		textHeight = measureTextHeight("130", textPaint);

		canvas.drawText("130", yTitleWidth/2f, y_130 + textHeight/2f, textPaint);

		// Reuses the glyph height of "130". The baseline is placed at 10dp, the same offset as
		// marginTop.
		canvas.drawText("BPM", yTitleWidth/2f, 10*density + textHeight/2f, textPaint);

	}
	/**
	 * Uses the tight glyph bounds rather than font metrics, so the result can differ between
	 * strings such as "50" and "130".
	 */
	private int measureTextHeight(String text,Paint p) {
		Rect rect = new Rect();
		p.getTextBounds(text, 0, text.length(), rect);
		int h = rect.height();
		return h;
	}
}

/*
 * A ring whose size and line width follow the view's size, with a blue arc over a grey circle.
 * setProgress clamps the value and redraws. onDraw derives the stroke, radius and centre from the
 * current size, draws the full grey ring and then a blue arc from the top. The percentage text is
 * drawn in the centre unless it is turned off.
 */
package com.renrito.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.renrito.cc.R;

// A ring that fills clockwise with the progress (0..100), with the percentage in its centre.
public class RoundProgressView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;
    private boolean textIsDisplayable = true;

    public RoundProgressView(Context context) {
        this(context, null);
    }

    public RoundProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(int progress) {
        // Clamps to 0..100, so 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setTextIsDisplayable(boolean textIsDisplayable) {
        this.textIsDisplayable = textIsDisplayable;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is a twelfth of the width: a view 120 px wide gets a 10 px ring.
        float stroke = getWidth() / 12f;
        // Subtracting a full stroke leaves half a stroke of margin, because the line is centred on
        // the radius: 120 × 120 gives a radius of 50.
        float radius = Math.min(getWidth(), getHeight()) / 2f - stroke;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(getResources().getColor(R.color.gray_light));
        canvas.drawCircle(cx, cy, radius, paint);
        paint.setColor(getResources().getColor(R.color.blue));
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // -90 degrees starts the arc at the top, and progress 25 sweeps 90 degrees clockwise.
        canvas.drawArc(oval, -90, 360f * progress / 100, false, paint);
        if (textIsDisplayable) {
            paint.setStyle(Paint.Style.FILL);
            // The text size is half the radius, and the text is centred horizontally by its
            // measured width.
            paint.setTextSize(radius / 2);
            String text = progress + "%";
            // Adding a third of the text size to the centre lowers the baseline so the digits sit
            // about mid-ring.
            canvas.drawText(text, cx - paint.measureText(text) / 2, cy + paint.getTextSize() / 3, paint);
        }
    }
}

/*
 * A HorizontalScrollView that tells one listener each new and old scroll position.
 */
package com.renrito.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

// A HorizontalScrollView that tells a listener where it has scrolled to.
public class MyHorizontalScrollView extends HorizontalScrollView {
    public interface ScrollChangeListener {
        void onScrollChange(View scrollView, int x, int y, int oldx, int oldy);
    }

    /**
     * Only one listener is held; setting another replaces it, and null stops the reports.
     */
    private ScrollChangeListener scrollChangeListener;

    public MyHorizontalScrollView(Context context) {
        super(context);
    }

    public MyHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollChangeListener(ScrollChangeListener listener) {
        this.scrollChangeListener = listener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        // Super runs first, so the view has already moved when the listener is told.
        super.onScrollChanged(x, y, oldx, oldy);
        if (scrollChangeListener != null) {
            scrollChangeListener.onScrollChange(this, x, y, oldx, oldy);
        }
    }
}

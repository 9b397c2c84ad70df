// Stand-in for the CarrouselView library (com.beltetra.carrouselview.view.Carousel): the carousel
// view. The app only declares a field of this type, so it is a plain container here.
package com.beltetra.carrouselview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class Carousel extends FrameLayout {

    public Carousel(Context context) {
        super(context);
    }

    public Carousel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

// Stand-in for the CarrouselView library (com.beltetra.carrouselview.view.CarouselItem): one item
// view of a carousel. It inflates its layout, hands it to extractView once, and shows data through
// update.
package com.beltetra.carrouselview.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

public abstract class CarouselItem<T> extends FrameLayout {

    public CarouselItem(Context context, int layoutRes) {
        super(context);
        View view = LayoutInflater.from(context).inflate(layoutRes, this, true);
        extractView(view);
    }

    /** Finds the child views of the inflated layout. */
    public abstract void extractView(View view);

    /** Shows item. */
    public abstract void update(T item);
}

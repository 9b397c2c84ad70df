// Stand-in for the CarrouselView library (com.beltetra.carrouselview.adapter.CarouselBaseAdapter):
// an adapter whose item views are CarouselItems made by the subclass.
package com.beltetra.carrouselview.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.beltetra.carrouselview.view.CarouselItem;

import java.util.List;

public abstract class CarouselBaseAdapter<T> extends BaseAdapter {

    private final Context context;
    private final List<T> items;

    public CarouselBaseAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items;
    }

    /** Makes a new item view. */
    public abstract CarouselItem<T> getCarouselItem(Context context);

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        CarouselItem<T> item;
        if (convertView instanceof CarouselItem) {
            item = (CarouselItem<T>) convertView;
        } else {
            item = getCarouselItem(context);
        }
        item.update(getItem(position));
        return item;
    }
}

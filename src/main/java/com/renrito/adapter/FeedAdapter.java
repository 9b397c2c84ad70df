/*
 * Turns a list of NewsModel items into recycled feed rows for a ListView. getView inflates
 * list_item_feed only when no row view is handed back and caches its seven child views in a
 * ViewHolder stored as the view's tag. On every bind it refills those views from news at that
 * position, formatting the time by isZh. A row's click handling is decided at bind time from
 * feedItemClickListener.
 */
package com.renrito.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrito.cc.R;
import com.renrito.model.NewsModel;

import java.util.ArrayList;
import java.util.List;

/**
 * News rows (list_item_feed) for the ListViews of Fragment_Community and FavNewsActivity. setNews
 * keeps the caller's list itself, so a change to that list shows after notifyDataSetChanged.
 */
public class FeedAdapter extends BaseAdapter {

    private final boolean isZh;
    /**
     * Starts empty, so getCount is 0 until setNews is called.
     */
    private List<NewsModel> news = new ArrayList<NewsModel>();
    private FeedItemClickListener feedItemClickListener;

    public FeedAdapter(boolean isZh) {
        this.isZh = isZh;
    }

    public void setNews(List<NewsModel> news) {
        this.news = news;
        notifyDataSetChanged();
    }

    /**
     * When set, a tap on a row goes to this listener; otherwise the ListView's own
     * OnItemClickListener gets it.
     */
    public void setFeedItemClickListener(FeedItemClickListener feedItemClickListener) {
        // This does not call notifyDataSetChanged, so rows already bound keep their old click
        // handling until getView runs for them again.
        this.feedItemClickListener = feedItemClickListener;
    }

    @Override
    public int getCount() {
        return news.size();
    }

    @Override
    public NewsModel getItem(int position) {
        return news.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, so an item's id changes when the list is reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no recycled row is available. Inflating with attachToRoot false
        // leaves adding the row to the ListView.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_feed, parent, false);
            holder = new ViewHolder();
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.image_fav = (ImageView) convertView.findViewById(R.id.image_fav);
            holder.tv_fav_count = (TextView) convertView.findViewById(R.id.tv_fav_count);
            holder.image_zan = (ImageView) convertView.findViewById(R.id.image_zan);
            holder.tv_zan_count = (TextView) convertView.findViewById(R.id.tv_zan_count);
            holder.tv_comment_count = (TextView) convertView.findViewById(R.id.tv_comment_count);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        NewsModel model = news.get(position);
        holder.tv_title.setText(model.getTitle());
        holder.tv_time.setText(model.getFormatTime(isZh));
        holder.image_fav.setImageResource(model.isFav ? R.drawable.icon_favi_selected : R.drawable.icon_favi_normal);
        // Concatenating with "" passes a String. TextView.setText(int) would instead look the
        // number up as a string resource id.
        holder.tv_fav_count.setText("" + model.getFavorate());
        holder.image_zan.setImageResource(model.isZan ? R.drawable.icon_zan_selected : R.drawable.icon_zan_normal);
        holder.tv_zan_count.setText("" + model.getPraise());
        // news_comment_count is a format string, and the feedback count fills its placeholder.
        holder.tv_comment_count.setText(parent.getContext().getString(R.string.news_comment_count, model.getFeedback()));

        // The listener is set or cleared on every bind because convertView may be a recycled row
        // that still holds the handler of another position.
        if (feedItemClickListener != null) {
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the one captured at this bind. It matches the row because a
                    // recycled row is bound again before it shows another item.
                    feedItemClickListener.onItemClick(position);
                }
            });
        } else {
            convertView.setOnClickListener(null);
            // Clearing the listener alone leaves the view clickable. Making it unclickable lets
            // the tap reach the ListView's item click.
            convertView.setClickable(false);
        }
        return convertView;
    }

    static class ViewHolder {
        TextView tv_title, tv_time, tv_fav_count, tv_zan_count, tv_comment_count;
        ImageView image_fav, image_zan;
    }

    public interface FeedItemClickListener {
        void onItemClick(int position);
    }
}

/*
 * Fills a list view with UserLocalupload entries, one row per entry showing a 1-based row number
 * and the entry's type, date and name. getView reuses a recycled row when one is passed in;
 * otherwise createView inflates a new row and stores a ViewHolder in its tag. bindView then reads
 * that holder back and fills it. setList swaps the whole list without notifying the view, so
 * callers must trigger the refresh themselves.
 */
package com.renrito.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrito.cc.R;
import com.renrito.model.UserLocalupload;

import java.util.ArrayList;
import java.util.List;

public class LocalupfileAdapter extends BaseAdapter  {

	/**
	 * Holds the four text views, looked up once per inflated row, so rebinding a recycled row
	 * skips the findViewById calls.
	 */
	public class ViewHolder {

		public final TextView number;
		public final TextView meausetype;
		public final TextView meausedate;
		public final TextView meausename;
		public final View root;

		public ViewHolder(View root) {
			number = (TextView) root.findViewById(R.id.number);
			meausetype = (TextView) root.findViewById(R.id.meausetype);
			meausedate = (TextView) root.findViewById(R.id.meausedate);
			meausename = (TextView) root.findViewById(R.id.meausename);

			this.root = root;
		}
	}
	private LayoutInflater mInflater = null;
	/**
	 * Starts empty; setList may replace it with null, which getCount reports as zero rows.
	 */
	List<UserLocalupload> list = new ArrayList<UserLocalupload>();
	private Context mContext;
	public LocalupfileAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		mContext = context;
	}

	public List<UserLocalupload> getList() {
		return list;
	}
	public void setList(List<UserLocalupload> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return (null == list) ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;

		if (null == convertView) {
			// createView attaches the holder tag that bindView casts back, so any convertView is
			// expected to be a row this adapter inflated earlier.
			view = createView(position);
		} else {
			view = convertView;
		}

		bindView(view, position);
		return view;
	}

	private View createView(int position) {
		View view = mInflater.inflate(R.layout.my_load_list, null);

		ViewHolder holder = new ViewHolder(view);
		view.setTag(holder);
		return view;
	}

	private void bindView(View v, int position) {

		ViewHolder holder = (ViewHolder) v.getTag();
		// Position must be below list.size(); getCount keeps the view from asking for more rows
		// than that.
		final UserLocalupload entity = list.get(position);

		// Numbers shown are 1-based: position 0 displays "1", position 4 displays "5".
		holder.number.setText((position+1) + "" );
		holder.meausetype.setText(entity.getLocaltype());
		holder.meausedate.setText(entity.getMeasureDate());
		holder.meausename.setText(entity.getMeasureName());


	}

}

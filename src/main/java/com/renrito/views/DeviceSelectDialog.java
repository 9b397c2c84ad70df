/*
 * Shows a title-less dialog listing BLE devices by name and MAC address. Tapping a row stores its
 * position in mSelectIndex and dismisses the dialog, so callers read mSelectIndex and then getItem
 * after dismissal. UpdateDeviceList refills the list with only the devices whose name contains
 * "ESP_SPP_". The adapter holds the same list object as the dialog, so changing that list in place
 * and notifying the adapter is what refreshes the rows.
 */
package com.renrito.views;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.clj.fastble.data.BleDevice;
import com.renrito.cc.R;

import java.util.ArrayList;
import java.util.List;

public class DeviceSelectDialog extends Dialog{
	private static final String TAG = "DeviceSelectDialog";

	private List<BleDevice> mDeviceList = null;
	private ListView mDeviceListView = null;
	/**
	 * -1 means nothing has been chosen. UpdateDeviceList resets it to -1.
	 */
	public int mSelectIndex = -1;

	public DeviceSelectDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_device_select);
		mDeviceListView = (ListView)findViewById(R.id.listView_bleDevice);
		// Starts with a single placeholder BleDevice built from null, until UpdateDeviceList
		// replaces it.
		mDeviceList = getDeviceList();
		DeviceListAdapter deviceListAdapter = new DeviceListAdapter(getContext(), mDeviceList);
		mDeviceListView.setAdapter(deviceListAdapter);
		mDeviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mSelectIndex = position;
				dismiss();
			}
		});
	}

	/**
	 * The loop runs exactly once, so the list holds one placeholder entry.
	 */
	private List<BleDevice> getDeviceList() {
		List<BleDevice> list = new ArrayList<>();
		for (int i = 0; i < 1; i++) {
			BleDevice device = new BleDevice(null);
			list.add(device);
		}
		return list;
	}

	public void UpdateDeviceList(List<BleDevice> deviceList) {
		// Clears in place rather than assigning a new list, because the adapter keeps a reference
		// to this same object.
		mDeviceList.clear();
		mSelectIndex = -1;
		for (BleDevice device : deviceList) {
			// Checks the name for null before matching. The filter matches the substring anywhere
			// in the name, and devices without a name are dropped.
			if (device.getName() != null && device.getName().contains("ESP_SPP_")){
				mDeviceList.add(device);
			}
		}
		((BaseAdapter) mDeviceListView.getAdapter()).notifyDataSetChanged();
	}

	public BleDevice getItem(int index) {
		// Returns null at or past the end. Only the upper bound is checked, so a caller must pass
		// a non-negative index, for example after checking that mSelectIndex is not -1.
		return index < mDeviceList.size() ? mDeviceList.get(index) : null;
	}

	class DeviceListAdapter extends BaseAdapter{
		protected static final String TAG = "DeviceListAdapter";
		private final List<BleDevice> listItems;
		private final LayoutInflater listContainer;

		public DeviceListAdapter(Context context, List<BleDevice> listItems) {
			super();
			listContainer = LayoutInflater.from(context);
			this.listItems = listItems;
		}

		@Override
		public int getCount() {
			return listItems.size();
		}

		/**
		 * Always returns null; getView reads rows straight from listItems instead.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ListItemView listItemView;
			// Inflates a row and caches its two TextViews in a tag holder. Recycled rows reuse the
			// holder, which skips the findViewById lookups.
			if (convertView == null) {
				listItemView = new ListItemView();// 创建一个ListItemView
				convertView = listContainer.inflate(R.layout.device_list_item, null);
				listItemView.name = (TextView) convertView.findViewById(R.id.textView_DeviceName);
				listItemView.addr = (TextView) convertView.findViewById(R.id.textView_DeviceAddr);
				convertView.setTag(listItemView);
			} else {
				listItemView = (ListItemView) convertView.getTag();
			}
			listItemView.name.setText(listItems.get(position).getName());
			listItemView.addr.setText(listItems.get(position).getMac());
			return convertView;
		}

		public final class ListItemView {
			public TextView name;
			public TextView addr;
		}
	}
}

/*
 * Keeps scan results as two parallel lists of names and addresses, where index i in both is the
 * same device and also row i. addDevice appends to both lists or to neither, and clear empties
 * both, so the two lists always have the same length.
 */
package com.quadavio.tr.blue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quadavio.tr.R;

import java.util.ArrayList;

/**
 * The devices found by a scan, one row per address.
 */
public class LeDeviceListAdapter extends BaseAdapter {
	private final ArrayList<String> mNames = new ArrayList<String>();
	private final ArrayList<String> mAddresses = new ArrayList<String>();
	private final LayoutInflater mInflator;

	public LeDeviceListAdapter(Context context) {
		mInflator = LayoutInflater.from(context);
	}

	public void addDevice(String name, String address) {
		// Duplicates are matched by address only, so a device seen again keeps the name from its
		// first sighting.
		if (!mAddresses.contains(address)) {
			mNames.add(name);
			mAddresses.add(address);
		}
	}

	public String getDeviceName(int position) {
		return mNames.get(position);
	}

	/**
	 * The address of the device in this row.
	 */
	public String getDevice(int position) {
		return mAddresses.get(position);
	}

	public void clear() {
		mNames.clear();
		mAddresses.clear();
	}

	@Override
	public int getCount() {
		return mAddresses.size();
	}

	@Override
	public Object getItem(int i) {
		// The item is the address string, not the name.
		return mAddresses.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		// Recycled rows are reused, and both texts are set on every call so no stale values
		// remain.
		if (view == null) {
			view = mInflator.inflate(R.layout.listitem_device, viewGroup, false);
		}
		((TextView) view.findViewById(R.id.device_name)).setText(mNames.get(i));
		((TextView) view.findViewById(R.id.device_address)).setText(mAddresses.get(i));
		return view;
	}
}

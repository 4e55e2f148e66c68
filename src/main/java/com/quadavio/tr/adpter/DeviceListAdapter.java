package com.quadavio.tr.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.quadavio.tr.R;

import java.util.List;

/**
 * The stored devices as rows. The subclass fills each row in initListCell; a tap on the row, its
 * done button or a long press reaches the listener.
 */
public abstract class DeviceListAdapter<T> extends BaseAdapter {
	private final Context context;
	private final List<T> list;
	private final DoneWithItemListener listener;

	/**
	 * Each method receives the row's position in the list passed to the constructor.
	 */
	public interface DoneWithItemListener {
		void delete(int position);

		void editdone(int position);

		void done(int position);
	}

	public DeviceListAdapter(Context context, List<T> list, DoneWithItemListener listener) {
		this.context = context;
		// The list is held as given, not copied. Changes to it show after notifyDataSetChanged.
		this.list = list;
		this.listener = listener;
	}

	public Context getContext() {
		return context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the item id, so ids shift whenever rows are added or removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh row each time, since initListCell only ever hides views.
		convertView = LayoutInflater.from(context).inflate(R.layout.device_list_item, parent, false);
		// initListCell runs before the listeners below are set, so any click or long-click
		// listener it puts on the row or the done button is replaced.
		initListCell(position, convertView, parent);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.editdone(position);
			}
		});
		// Returning true consumes the long press, so no ordinary click follows it.
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				listener.delete(position);
				return true;
			}
		});
		convertView.findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.done(position);
			}
		});
		return convertView;
	}

	protected abstract void initListCell(int position, View convertView, ViewGroup parent);
}

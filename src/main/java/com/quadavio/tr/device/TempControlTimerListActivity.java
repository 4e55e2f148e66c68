/*
 * Loads every stored timer and keeps those whose device id equals the intent's eqid in a list the
 * adapter shows, with each row formatted by describe. Adding goes through a 24-hour
 * TimePickerDialog preset to the current time, after which addTimer stores a timer for every
 * weekday at the device's stored timed temperature. A tap re-reads that timer by id and flips its
 * on/off flag. Each change is written through TimerDao and followed by refresh, so the shown list
 * mirrors the table instead of being edited in place.
 */
package com.quadavio.tr.device;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.quadavio.tr.R;
import com.quadavio.tr.entity.StatusEntity;
import com.quadavio.tr.entity.TimerEntity;
import com.quadavio.tr.storage.StatusDao;
import com.quadavio.tr.storage.TimerDao;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The timers of one device (extra "eqid"): add one at a time picked from a dialog, or tap one to
 * switch it on or off.
 */
public class TempControlTimerListActivity extends AppCompatActivity {
	/**
	 * Device id from the extra; if the extra is missing it is null, and refresh then keeps no
	 * timers.
	 */
	private String eqid;
	private TimerDao timerDao;
	/**
	 * The adapter's backing list; refresh clears and refills this same object, so the adapter
	 * never has to be rebuilt.
	 */
	private final List<TimerEntity> timers = new ArrayList<TimerEntity>();
	private ArrayAdapter<TimerEntity> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_timer_list);
		eqid = getIntent().getStringExtra("eqid");
		timerDao = new TimerDao(this);

		adapter = new ArrayAdapter<TimerEntity>(this, R.layout.timer_list_item, timers) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// The base class fills the row using toString, and describe then replaces the
				// text, so the row layout must itself be a TextView.
				View row = super.getView(position, convertView, parent);
				((TextView) row).setText(describe(getItem(position)));
				return row;
			}
		};
		ListView list = findViewById(R.id.timer_list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TimerEntity shown = timers.get(position);
				// Re-read by id so the flip starts from the stored row rather than from the copy
				// on screen.
				TimerEntity te = timerDao.findTimerById(shown.getId());
				// Any value other than OPEN counts as off and is turned on.
				te.setOnoff(te.getOnoff() == StatusEntity.OPEN ? StatusEntity.CLOSE : StatusEntity.OPEN);
				timerDao.updateTimer(te);
				refresh();
			}
		});

		findViewById(R.id.goBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.timer_add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar now = Calendar.getInstance();
				new TimePickerDialog(TempControlTimerListActivity.this, new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						addTimer(hourOfDay, minute);
					}
				}, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true).show();
			}
		});
		// Called only after the adapter is set, because refresh notifies it.
		refresh();
	}

	private void addTimer(int hourOfDay, int minute) {
		// The timer takes the device's timed set point at the moment it is added; later status
		// changes do not update it.
		StatusEntity status = new StatusDao(this).findStatusByDeviceId(eqid);
		TimerEntity te = new TimerEntity();
		te.setDeviceid(eqid);
		te.setHou(hourOfDay);
		te.setMin(minute);
		te.setTemperature(status.getTempTimeSet());
		// All seven days start on, and so does the timer itself.
		te.setMon(StatusEntity.OPEN);
		te.setTue(StatusEntity.OPEN);
		te.setWed(StatusEntity.OPEN);
		te.setThu(StatusEntity.OPEN);
		te.setFri(StatusEntity.OPEN);
		te.setSat(StatusEntity.OPEN);
		te.setSun(StatusEntity.OPEN);
		te.setOnoff(StatusEntity.OPEN);
		timerDao.insertTimer(te);
		refresh();
	}

	private void refresh() {
		// Filtering happens here in memory over all timers, and rows with no device id are
		// skipped.
		timers.clear();
		for (TimerEntity te : timerDao.findAllTimer()) {
			if (te.getDeviceid() != null && te.getDeviceid().equals(eqid)) {
				timers.add(te);
			}
		}
		adapter.notifyDataSetChanged();
	}

	private String describe(TimerEntity te) {
		// names is indexed from Monday to match days, so week_days needs at least seven entries.
		String[] names = getResources().getStringArray(R.array.week_days);
		int[] days = {te.getMon(), te.getTue(), te.getWed(), te.getThu(), te.getFri(), te.getSat(), te.getSun()};
		StringBuilder on = new StringBuilder();
		for (int i = 0; i < days.length; i++) {
			if (days[i] == StatusEntity.OPEN) {
				on.append(names[i]).append(' ');
			}
		}
		// Example: hour 7, minute 5, 21.5 and only Monday and Friday on gives "07:05  21.5°C  ",
		// then the first and fifth week_days names, then the on or off text; the decimal separator
		// follows the default locale.
		return String.format("%02d:%02d  %.1f°C  %s %s", te.getHou(), te.getMin(), te.getTemperature(),
				on.toString().trim(),
				getString(te.getOnoff() == StatusEntity.OPEN ? R.string.timer_on : R.string.timer_off));
	}
}

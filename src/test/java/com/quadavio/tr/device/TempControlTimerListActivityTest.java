/*
 * Robolectric tests of the timer list screen and TimerDao. The first test stores a device with a
 * timer setpoint and an unrelated timer. It opens the list for that device through the eqid extra,
 * adds a timer from the time picker and toggles it by tapping. The second test checks that zero
 * values survive an insert and an update.
 */
package com.quadavio.tr.device;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.quadavio.tr.entity.StatusEntity;
import com.quadavio.tr.entity.TimerEntity;
import com.quadavio.tr.R;
import com.quadavio.tr.storage.StatusDao;
import com.quadavio.tr.storage.TimerDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TempControlTimerListActivityTest {
    private static final String ADDRESS = "A4:C1:38:36:10:01";

    @Test
    public void addsATimerForTheDeviceAndATapSwitchesIt() {
        Context app = RuntimeEnvironment.getApplication();
        StatusDao statusDao = new StatusDao(app);
        statusDao.insertDefaultStatus(ADDRESS, "Hall");
        StatusEntity status = new StatusDao(app).findStatusByDeviceId(ADDRESS);
        status.setTempTimeSet(20.5f);
        new StatusDao(app).updateStatus(status);
        TimerEntity other = new TimerEntity();
        // A timer for another address must not appear in this device's list, which therefore
        // starts empty.
        other.setDeviceid("11:22:33:44:55:66");
        other.setHou(6);
        other.setTemperature(18);
        new TimerDao(app).insertTimer(other);

        TempControlTimerListActivity activity = Robolectric.buildActivity(TempControlTimerListActivity.class,
                new Intent(app, TempControlTimerListActivity.class).putExtra("eqid", ADDRESS)).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.timer_list);
        assertEquals(0, list.getAdapter().getCount());

        activity.findViewById(R.id.timer_add).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(7, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the dialog's result reach the list before it is counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getCount());
        // The new timer takes the picked 07:30, the device's stored 20.5 timer setpoint, all seven
        // days and the on state.
        assertEquals("07:30  20.5°C  Mon Tue Wed Thu Fri Sat Sun on", row(list));

        // Each tap flips only the on/off state at the end of the row; time, temperature and days
        // stay as they were.
        list.performItemClick(null, 0, 0);
        assertEquals("07:30  20.5°C  Mon Tue Wed Thu Fri Sat Sun off", row(list));
        list.performItemClick(null, 0, 0);
        assertEquals("07:30  20.5°C  Mon Tue Wed Thu Fri Sat Sun on", row(list));
    }

    @Test
    public void aTimerKeepsItsZeroValues() {
        TimerDao dao = new TimerDao(RuntimeEnvironment.getApplication());
        TimerEntity te = new TimerEntity();
        te.setDeviceid(ADDRESS);
        te.setHou(7);
        dao.insertTimer(te);
        TimerEntity stored = dao.findAllTimer().get(0);
        // Temperature was never set, so it must read back as 0.
        assertEquals(0f, stored.getTemperature(), 0);
        stored.setHou(0);
        dao.updateTimer(stored);
        // An hour of 0 written by an update must be stored, not passed over as unset.
        assertEquals(0, dao.findTimerById(stored.getId()).getHou());
    }

    private String row(ListView list) {
        // Each row view is a single TextView holding the whole line.
        return ((TextView) list.getAdapter().getView(0, null, list)).getText().toString();
    }
}

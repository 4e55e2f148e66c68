package com.quadavio.tr;

import static com.quadavio.tr.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quadavio.tr.blue.BluetoothLeService;
import com.quadavio.tr.blue.LeDeviceListAdapter;
import com.quadavio.tr.device.TempControlDetail2Activity;
import com.quadavio.tr.entity.StatusEntity;
import com.quadavio.tr.storage.SharedPreferencesUtil;
import com.quadavio.tr.storage.StatusDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import standin.Gs361StandIn;
import standin.Phone;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String ADDRESS = "A4:C1:38:36:10:01";
    private final Context app = RuntimeEnvironment.getApplication();
    private Gs361StandIn thermostat;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        thermostat = new Gs361StandIn(ADDRESS);
    }

    /**
     * Tests that already destroyed the activity, or finished it by opening the detail, are skipped
     * so the lifecycle is not driven twice.
     */
    @After
    public void tearDown() {
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    private void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // waitFor with a condition that already holds only idles the main looper once, flushing
        // work posted during setup.
        waitFor(() -> true, 1);
    }

    private ListView popupList() {
        // Takes the most recent popup from the Robolectric application shadow; it must already be
        // showing, so calling this before a scan has opened one fails the assertion.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return (ListView) popup.getContentView().findViewById(R.id.popup_list);
    }

    private ListView deviceList() {
        ListView list = (ListView) activity.findViewById(R.id.actModleList);
        // A ListView creates row views only when laid out, so measuring and laying it out at 480
        // by 2000 pixels lets getChildAt return the first row.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        return list;
    }

    @Test
    public void theScanListsOnlyThermostatsAndCancelStopsIt() {
        Phone.prepare();
        thermostat.putInRange();
        // A second device in range under another name and address must be left out: the list keeps
        // exactly one entry, the thermostat's address.
        Gs361StandIn.inRange("Kettle", "11:22:33:44:55:66");
        start();
        activity.findViewById(R.id.startScan).performClick();
        waitFor(() -> popupList().getAdapter().getCount() > 0, 5);
        LeDeviceListAdapter found = (LeDeviceListAdapter) popupList().getAdapter();
        assertEquals(1, found.getCount());
        assertEquals(ADDRESS, found.getDevice(0));

        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // button11 cancels the scan popup; afterwards the popup is closed and the scanner holds no
        // callbacks, which means scanning stopped.
        popup.getContentView().findViewById(R.id.button11).performClick();
        assertFalse(popup.isShowing());
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty());
    }

    @Test
    public void beforeTheServiceIsBoundAScanShowsTheAlertAndNothingCrashes() {
        Phone.prepare();
        // Robolectric makes binding to BluetoothLeService fail, so the activity runs with no
        // service.
        shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(
                new ComponentName(app, BluetoothLeService.class));
        // Driven without the idle in start, so the service-discovered and data broadcasts arrive
        // while nothing is connected; the test passes if they cause no crash and the activity can
        // still be destroyed.
        controller = Robolectric.buildActivity(MainActivity.class).create().start().resume();
        activity = controller.get();
        activity.findViewById(R.id.detailEdit).performClick();
        assertEquals(activity.getString(R.string.scan_alert), ShadowToast.getTextOfLatestToast());
        app.sendBroadcast(new Intent("com.quadavio.tr.ACTION_GATT_SERVICES_DISCOVERED"));
        app.sendBroadcast(new Intent("com.quadavio.tr.ACTION_DATA_AVAILABLE")
                .putExtra("com.quadavio.tr.EXTRA_DATA", "AA BB 01 A1"));
        waitFor(() -> true, 1);
        controller.pause().stop().destroy();
        assertTrue(activity.isDestroyed());
    }

    @Test
    public void aPickedThermostatIsConnectedStoredAndListed() {
        Phone.prepare();
        thermostat.putInRange();
        start();
        // With no stored devices the scan button is visible, unlike the stored-device test where
        // it is invisible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.startScan).getVisibility());
        // detailEdit opens the same scan popup as startScan once the service is bound.
        activity.findViewById(R.id.detailEdit).performClick();
        waitFor(() -> popupList().getAdapter().getCount() > 0, 5);
        popupList().performItemClick(null, 0, 0);
        Dialog connecting = ShadowDialog.getLatestDialog();
        assertTrue(connecting.isShowing());
        // The connecting dialog must close and the new device become the only row of the main list
        // before the stored entry is checked.
        waitFor(() -> !connecting.isShowing() && deviceList().getAdapter().getCount() == 1, 5);

        StatusEntity stored = new StatusDao(app).findStatusByDeviceId(ADDRESS);
        assertEquals(Gs361StandIn.NAME, stored.getDevicename());
        View row = deviceList().getChildAt(0);
        assertEquals(ADDRESS, ((TextView) row.findViewById(R.id.cellScenceId)).getText().toString());
        assertEquals(Gs361StandIn.NAME, ((TextView) row.findViewById(R.id.cellScenceName)).getText().toString());
    }

    @Test
    public void aRefusedConnectionClosesTheDialogAndStoresNothing() {
        Phone.prepare();
        thermostat.refuseConnections(true);
        thermostat.putInRange();
        start();
        activity.findViewById(R.id.startScan).performClick();
        waitFor(() -> popupList().getAdapter().getCount() > 0, 5);
        popupList().performItemClick(null, 0, 0);
        Dialog connecting = ShadowDialog.getLatestDialog();
        waitFor(() -> !connecting.isShowing(), 5);
        // A refused connection must leave the status table without any device.
        assertTrue(new StatusDao(app).findAllDevice().isEmpty());
    }

    @Test
    public void storedDevicesAreNumberedRowsAndATapOpensTheDetail() {
        for (int i = 1; i <= 10; i++) {
            // Addresses end in 11 to 20, so the tenth device's address ends in 20, which is what
            // the tap must save.
            new StatusDao(app).insertDefaultStatus("A4:C1:38:00:00:" + (10 + i), "Room " + i);
        }
        Phone.prepare();
        start();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.startScan).getVisibility());
        assertEquals("1.0", ((TextView) activity.findViewById(R.id.version)).getText().toString());
        ListView list = deviceList();
        assertEquals(10, list.getAdapter().getCount());
        // Rows are built straight from the adapter, so no layout is needed here.
        View first = list.getAdapter().getView(0, null, list);
        View tenth = list.getAdapter().getView(9, null, list);
        // Positions are shown one-based and padded to two digits: position 0 reads 01, position 9
        // reads 10.
        assertEquals("01", ((TextView) first.findViewById(R.id.cellScenceImage)).getText().toString());
        assertEquals("10", ((TextView) tenth.findViewById(R.id.cellScenceImage)).getText().toString());
        assertEquals("Room 10", ((TextView) tenth.findViewById(R.id.cellScenceName)).getText().toString());
        assertEquals(View.GONE, tenth.findViewById(R.id.done).getVisibility());

        tenth.performClick();
        assertEquals("A4:C1:38:00:00:20", SharedPreferencesUtil.getDevice(app));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TempControlDetail2Activity.class.getName(), next.getComponent().getClassName());
        // Opening the detail also finishes the list screen.
        assertTrue(activity.isFinishing());
    }
}

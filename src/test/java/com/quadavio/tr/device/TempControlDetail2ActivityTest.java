package com.quadavio.tr.device;

import static com.quadavio.tr.Host.settle;
import static com.quadavio.tr.Host.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quadavio.tr.MainActivity;
import com.quadavio.tr.R;
import com.quadavio.tr.blue.BluetoothLeService;
import com.quadavio.tr.commonview.ColorArcProgressBar;
import com.quadavio.tr.commonview.ECAlertDialog;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.Gs361StandIn;
import standin.Phone;

@RunWith(RobolectricTestRunner.class)
public class TempControlDetail2ActivityTest {
    private static final String ADDRESS = "A4:C1:38:36:10:01";
    private Gs361StandIn thermostat;
    private ActivityController<TempControlDetail2Activity> controller;
    private TempControlDetail2Activity activity;
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Phone.prepare();
        thermostat = new Gs361StandIn(ADDRESS).putInRange();
        new StatusDao(app).insertDefaultStatus(ADDRESS, "Living room");
        SharedPreferencesUtil.saveDevice(app, ADDRESS);
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    private void start() {
        controller = Robolectric.buildActivity(TempControlDetail2Activity.class).setup();
        activity = controller.get();
    }

    /** Opens the screen and waits until it has connected and shown the device's first status. */
    private void open() {
        start();
        // A 90% battery text marks the first report as shown, the battery other tests read unless
        // they change it. No dialog showing means the connect wait is over. Tests whose screen
        // keeps a dialog open or never connects call start instead.
        waitFor(() -> "90%".equals(text(R.id.quantitydesc)) && !waitDialogShowing(), 10);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int picture(int id) {
        // Robolectric's drawable shadow gives the resource id the image was created from, so icons
        // are compared as ids.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private boolean waitDialogShowing() {
        // Whatever dialog came last counts, be it the wait dialog, an alert or the menu; it is
        // null before any dialog exists.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing();
    }

    private StatusEntity stored() {
        return new StatusDao(app).findStatusByDeviceId(ADDRESS);
    }

    private ColorArcProgressBar arc() {
        return (ColorArcProgressBar) activity.findViewById(R.id.setting_temp);
    }

    /** Drags the arc from its start to the point at this angle (degrees, clockwise from 3 o'clock). */
    private void drag(double degrees) {
        ColorArcProgressBar arc = arc();
        // The touch point lies on a circle of a third of the view's width around its centre.
        // Screen y grows downward, so -90 lands straight above the centre and 60 below and right
        // of it.
        float r = arc.getWidth() / 3f;
        float x = arc.getWidth() / 2f + (float) (r * Math.cos(Math.toRadians(degrees)));
        float y = arc.getHeight() / 2f + (float) (r * Math.sin(Math.toRadians(degrees)));
        long t = SystemClock.uptimeMillis();
        // Down, move and up at one point and one timestamp act as a tap at that angle.
        arc.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        arc.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
        arc.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
    }

    private byte[] lastFrame() {
        List<byte[]> frames = thermostat.received();
        return frames.get(frames.size() - 1);
    }

    @Test
    public void showsTheStatusTheThermostatReports() {
        open();
        assertEquals(R.drawable.device_online, picture(R.id.deviceOnOffLine));
        assertEquals(R.drawable.battery_3, picture(R.id.quantityPosition));
        assertEquals(R.drawable.signal_4, picture(R.id.signalPosition));
        assertEquals(R.drawable.ui361a_handle_select, picture(R.id.handle_mode));
        assertEquals(R.drawable.ui361a_window_normal, picture(R.id.window_status));
        assertEquals(R.drawable.ui361a_suo_disable, picture(R.id.tongsuo_status));
        assertTrue(((CheckBox) activity.findViewById(R.id.valve_check)).isChecked());
        assertFalse(((CheckBox) activity.findViewById(R.id.tongsuo_btn)).isChecked());
        assertEquals(21f, arc().getCurrentValues(), 0);
        assertEquals(activity.getString(R.string.normal), text(R.id.showStatus));
        assertEquals(90, stored().getBattery());
        assertEquals(19.5f, stored().getTempLast(), 0);
    }

    @Test
    public void aModeButtonSendsTheSettingAndTheReplyConfirmsIt() {
        open();
        activity.findViewById(R.id.fangdong_mode).performClick();
        assertTrue(waitDialogShowing());
        waitFor(() -> !waitDialogShowing(), 5);
        assertEquals(1, thermostat.mode);
        // Masking with 0xff reads the signed byte as 0 to 255, so it can equal 0xA3, the same
        // command byte as the set frame in TrCommandTest.
        assertEquals(0xA3, lastFrame()[3] & 0xff);
        assertEquals(1, stored().getAuto());
        assertEquals(R.drawable.ui361a_fangdong_select, picture(R.id.fangdong_mode));
        // Switching mode moves the arc to that mode's setpoint, 8 here instead of the 21 shown in
        // hand mode.
        assertEquals(8f, arc().getCurrentValues(), 0);
    }

    @Test
    public void anUnansweredSettingIsWrittenThreeTimesThenGivenUp() {
        open();
        // Frames from before the tap are skipped, so only the writes for this setting are counted.
        int before = thermostat.received().size();
        thermostat.setSilent(true);
        activity.findViewById(R.id.tongsuo_btn).performClick();
        // 25 seconds leaves room for three unanswered tries before the wait dialog closes.
        waitFor(() -> !waitDialogShowing(), 25);
        List<byte[]> sent = thermostat.received().subList(before, thermostat.received().size());
        assertEquals(3, sent.size());
        for (byte[] frame : sent) {
            // Index 10 is the last byte of an 11-byte set frame, and every retry must carry the
            // same value there.
            assertEquals(3, frame[10]);
        }
        assertEquals(activity.getString(R.string.failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aReportIsAnsweredAndAMalformedFrameChangesNothing() {
        open();
        thermostat.battery = 50;
        thermostat.report();
        waitFor(() -> "50%".equals(text(R.id.quantitydesc)), 5);
        // The app acknowledges a report with the four bytes AA BB 01 A1.
        assertArrayEquals(new byte[]{(byte) 0xAA, (byte) 0xBB, 1, (byte) 0xA1}, lastFrame());

        int frames = thermostat.received().size();
        // This frame declares nine bytes after the length but carries three.
        thermostat.send(new byte[]{(byte) 0xAA, (byte) 0xBB, 9, (byte) 0xA1, 10, 10});
        thermostat.send(new byte[]{(byte) 0xAB, (byte) 0xBB, 1, (byte) 0xA1});
        // settle runs the looper for 300 ms of real time, since there is no event to wait for when
        // nothing may change.
        settle(300);
        assertEquals("50%", text(R.id.quantitydesc));
        assertEquals(50, stored().getBattery());
        // No acknowledgement is sent for a refused frame.
        assertEquals(frames, thermostat.received().size());
    }

    @Test
    public void lowBatteryWarnsAndARoomTemperatureOver30ReadsOffline() {
        open();
        thermostat.battery = 15;
        thermostat.report();
        waitFor(() -> "15%".equals(text(R.id.quantitydesc)), 5);
        View root = activity.findViewById(R.id.root);
        // At 15% the root takes the warning colour, the status reads low battery and the battery
        // icon turns low.
        assertEquals(activity.getColor(R.color.device_warn), ((ColorDrawable) root.getBackground()).getColor());
        assertEquals(activity.getString(R.string.low_battery), text(R.id.showStatus));
        assertEquals(R.drawable.battery_low, picture(R.id.quantityPosition));

        // 16 gives a new text to wait on and, as the next assertions show, no longer warns. The
        // room temperature of 31 then switches the screen to dark blue and offline.
        thermostat.battery = 16;
        thermostat.roomTemperature = 31;
        thermostat.report();
        waitFor(() -> "16%".equals(text(R.id.quantitydesc)), 5);
        assertEquals(activity.getColor(R.color.dark_blue), ((ColorDrawable) root.getBackground()).getColor());
        assertEquals(activity.getString(R.string.offline), text(R.id.showStatus));
    }

    @Test
    public void theInstallModeShowsItsDialog() {
        // Mode 4 is set before start so the first report already carries it. open is not used
        // because the install dialog stays showing.
        thermostat.mode = 4;
        start();
        waitFor(() -> activity.getString(R.string.install_mode).equals(text(R.id.showStatus)), 10);
        ECAlertDialog dialog = (ECAlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.gs361_install_construction),
                ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
    }

    @Test
    public void threeFailedConnectionsShowTheDeviceOffline() {
        thermostat.refuseConnections(true);
        start();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The permission request is answered as denied by hand, which must produce the literal
        // toast checked next.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("蓝牙权限未开启,请设置", ShadowToast.getTextOfLatestToast());
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The online/offline icon starts empty here, so the test waits for it to be set at all and
        // then expects the offline picture.
        waitFor(() -> ((ImageView) activity.findViewById(R.id.deviceOnOffLine)).getDrawable() != null, 12);
        assertEquals(R.drawable.device_offline, picture(R.id.deviceOnOffLine));
        // One GATT object per attempt means exactly three tries for this address.
        assertEquals(3, shadowOf(adapter.getRemoteDevice(ADDRESS)).getBluetoothGatts().size());
        assertFalse(waitDialogShowing());
        assertEquals(R.drawable.ui361a_timer, picture(R.id.timer_mode));
        // All three mode buttons keep their unselected pictures, as no status was received.
        assertEquals(R.drawable.ui361a_handle, picture(R.id.handle_mode));
        assertEquals(R.drawable.ui361a_fangdong, picture(R.id.fangdong_mode));
    }

    @Test
    public void aDroppedLinkShowsOfflineAndRefusesSettings() {
        open();
        thermostat.dropLink();
        waitFor(() -> picture(R.id.deviceOnOffLine) == R.drawable.device_offline, 5);
        int frames = thermostat.received().size();
        activity.findViewById(R.id.handle_mode).performClick();
        assertEquals("disconnected", ShadowToast.getTextOfLatestToast());
        assertFalse(waitDialogShowing());
        // A refused setting sends no frame and shows no wait dialog, only the disconnected toast.
        assertEquals(frames, thermostat.received().size());
    }

    @Test
    public void draggingTheArcSendsTheNewSetpointWithinItsMaximum() {
        open();
        drag(-90);
        waitFor(() -> !waitDialogShowing(), 5);
        // Dragging to the top of the arc sets 15 as the hand setpoint on the thermostat and in the
        // stored status.
        assertEquals(15f, thermostat.handSet, 0);
        assertEquals(15f, stored().getTempHandSet(), 0);

        activity.findViewById(R.id.fangdong_mode).performClick();
        waitFor(() -> !waitDialogShowing(), 5);
        // In proof mode, a drag to another angle must end at 15 on both the arc and the
        // thermostat, the maximum the test name refers to.
        drag(60);
        waitFor(() -> !waitDialogShowing(), 5);
        assertEquals(15f, arc().getCurrentValues(), 0);
        assertEquals(15f, thermostat.proofSet, 0);
    }

    @Test
    public void withoutTheServiceAConnectFailsAndClosesItsDialog() {
        shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(
                new ComponentName(app, BluetoothLeService.class));
        start();
        String failed = activity.getString(R.string.connect_creat_alert);
        waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()), 5);
        assertFalse(waitDialogShowing());
        // Reconnecting from the menu without a service must also leave no wait dialog showing.
        menu(0);
        assertFalse(waitDialogShowing());
    }

    /**
     * Opens the menu behind detailEdit and picks a row by position. The tests below use 0 to
     * connect again, 1 to delete and 2 to rename.
     */
    private void menu(int item) {
        activity.findViewById(R.id.detailEdit).performClick();
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list);
        list.performItemClick(null, item, item);
    }

    @Test
    public void theMenuConnectsAgain() {
        open();
        menu(0);
        assertTrue(waitDialogShowing());
        waitFor(() -> !waitDialogShowing(), 5);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        List<BluetoothGatt> gatts = shadowOf(adapter.getRemoteDevice(ADDRESS)).getBluetoothGatts();
        // Reconnecting creates a second GATT object and closes the first, leaving one open link.
        assertEquals(2, gatts.size());
        assertTrue(shadowOf(gatts.get(0)).isClosed());
        assertEquals(R.drawable.device_online, picture(R.id.deviceOnOffLine));
    }

    @Test
    public void theMenuDeletesTheDeviceAndGoesBack() {
        open();
        menu(1);
        // Deleting needs the confirmation. After it the stored status is gone and the list screen
        // is started.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        assertNull(stored());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theMenuRenamesTheDeviceButNotToAnEmptyName() {
        open();
        menu(2);
        ECAlertDialog dialog = (ECAlertDialog) ShadowDialog.getLatestDialog();
        EditText name = (EditText) dialog.getContent().findViewById(R.id.tet);
        assertEquals("Living room", name.getText().toString());
        // A name of spaces only counts as empty: the dialog stays open and the name_is_null toast
        // appears.
        name.setText("  ");
        dialog.findViewById(R.id.dialog_positive).performClick();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.name_is_null), ShadowToast.getTextOfLatestToast());

        name.setText("Bedroom");
        dialog.findViewById(R.id.dialog_positive).performClick();
        assertFalse(dialog.isShowing());
        // The accepted name shows in the title and is stored.
        assertEquals("Bedroom", text(R.id.eq_name));
        assertEquals("Bedroom", stored().getDevicename());
    }

    @Test
    public void theBackButtonReturnsToTheList() {
        open();
        activity.findViewById(R.id.goBack).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theTimerButtonInTimerModeOpensTheTimerList() {
        // In mode 2 the timer button opens the timer list for this address, passed as the eqid
        // extra.
        thermostat.mode = 2;
        open();
        activity.findViewById(R.id.timer_mode).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TempControlTimerListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(ADDRESS, next.getStringExtra("eqid"));
    }
}

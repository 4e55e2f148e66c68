// Stand-in for a GS361-H01 radiator thermostat, for runs under Robolectric's Bluetooth shadows.
// It is not the device: it shows up in LE scans, accepts GATT connections with service FFF0
// (FFF1 notify, FFF2 write), keeps its own thermostat state and answers each frame the app writes
// in the protocol that TrCommand's comment defines, with its own encoding code.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanResult;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class Gs361StandIn {
    public static final String NAME = "GS361-H01";
    static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    static final UUID NOTIFY = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    static final UUID WRITE = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    static final UUID CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final String address;
    // Thermostat state. mode: 1 frost, 2 timer, 3 hand, 4 install; switches: 3 on, 1 off.
    public int signal = 80, battery = 90, mode = 3, install = 0;
    public int valve = 3, window = 3, lock = 1, valves = 1, windows = 1, locks = 1;
    public float timeSet = 20, handSet = 21, proofSet = 8, roomTemperature = 19.5f;

    private boolean silent, refusing;
    private boolean notifying;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic fff1;
    private final List<byte[]> received = new ArrayList<byte[]>();

    public Gs361StandIn(String address) {
        this.address = address;
    }

    /** Puts a device of any name in range of the phone's LE scans. */
    public static BluetoothDevice inRange(String name, String address) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, null, -60, 0));
        return device;
    }

    /** Shows up in scans as GS361-H01 and answers connections from now on. */
    public Gs361StandIn putInRange() {
        shadowOf(inRange(NAME, address)).setGattConnectionInterceptor(this::accept);
        return this;
    }

    private void accept(BluetoothGatt newGatt) {
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        app = shadow.getGattCallback();
        if (refusing) {
            app.onConnectionStateChange(newGatt, 133, BluetoothProfile.STATE_DISCONNECTED);
            return;
        }
        gatt = newGatt;
        notifying = false;
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        fff1 = new BluetoothGattCharacteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ);
        fff1.addDescriptor(new BluetoothGattDescriptor(CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(fff1);
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(fff1);
        // Sits between the GATT and the app's callback to see what the app writes.
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                notifying = descriptor.getUuid().equals(CONFIG)
                        && Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                app.onDescriptorWrite(g, descriptor, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                app.onCharacteristicWrite(g, c, status);
                if (c.getUuid().equals(WRITE)) {
                    onFrame(c.getValue().clone());
                }
            }
        });
        shadow.notifyConnection(address);
    }

    private void onFrame(byte[] frame) {
        received.add(frame);
        if (silent || frame.length < 4 || (frame[0] & 0xff) != 0xAA || (frame[1] & 0xff) != 0xBB
                || (frame[2] & 0xff) != frame.length - 3) {
            return;
        }
        int command = frame[3] & 0xff;
        if (command == 0xA2 && frame.length == 5 && frame[4] == 0x09) {
            notifyStatus(0xA1);
        } else if (command == 0xA3 && frame.length == 11) {
            mode = frame[4];
            timeSet = (frame[5] & 0xff) / 2f;
            handSet = (frame[6] & 0xff) / 2f;
            proofSet = (frame[7] & 0xff) / 2f;
            window = frame[8];
            valve = frame[9];
            lock = frame[10];
            notifyStatus(0xA3);
        }
    }

    /** Sends a status report of its own, which the app is to answer. */
    public void report() {
        notifyStatus(0xA1);
    }

    private void notifyStatus(int command) {
        int[] status = {signal, battery, mode, valve, window, lock, valves, windows, locks,
                Math.round(timeSet * 2), Math.round(handSet * 2), Math.round(proofSet * 2),
                Math.round(roomTemperature * 2), install};
        byte[] frame = new byte[4 + status.length];
        frame[0] = (byte) 0xAA;
        frame[1] = (byte) 0xBB;
        frame[2] = (byte) (status.length + 1);
        frame[3] = (byte) command;
        for (int i = 0; i < status.length; i++) {
            frame[4 + i] = (byte) status[i];
        }
        send(frame);
    }

    /** Notifies any bytes on FFF1, as the device would; nothing while notifications are off. */
    public void send(byte[] frame) {
        if (gatt == null || !notifying) {
            return;
        }
        fff1.setValue(frame);
        app.onCharacteristicChanged(gatt, fff1, frame);
    }

    /** The frames the app has written to FFF2, oldest first. */
    public List<byte[]> received() {
        return received;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public void refuseConnections(boolean refusing) {
        this.refusing = refusing;
    }

    /** Ends the link as a phone reports a peer's disconnect: status 19, disconnected. */
    public void dropLink() {
        app.onConnectionStateChange(gatt, 19, BluetoothProfile.STATE_DISCONNECTED);
    }
}

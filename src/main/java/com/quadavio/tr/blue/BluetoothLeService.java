/*
 * Wraps one Bluetooth LE adapter and one GATT client for the screens, which bind through
 * LocalBinder and listen for the broadcasts that makeGattUpdateIntentFilter collects. initialize
 * must succeed first; after that ScanDevice reports each scan result as
 * ACTION_GATT_DEVICE_DISCOVERED, and connect opens a GATT client to a chosen address. The GATT
 * callback turns connection changes into connected, disconnected or failed broadcasts and starts
 * service discovery after a connect. DATA_CHARACTERISTICS_ENABLE turns notifications on, and each
 * notification arrives as ACTION_DATA_AVAILABLE carrying the value as hex and the sender's
 * address. Commands go out through writeCharacteristicCMD on the held client.
 */
package com.quadavio.tr.blue;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.quadavio.tr.command.BytesHexStrTranslate;

import java.util.List;
import java.util.UUID;

/**
 * Scans for, connects to and talks with the thermostats over Bluetooth LE, and tells the screens
 * what happens through the broadcasts below.
 */
public class BluetoothLeService extends Service {
	private final static String TAG = BluetoothLeService.class.getSimpleName();

	/**
	 * Broadcast actions; makeGattUpdateIntentFilter registers each of them, so a new action has to
	 * be added there too before receivers using that filter will get it.
	 */
	public final static String ACTION_GATT_CONNECTED = "com.quadavio.tr.ACTION_GATT_CONNECTED";
	public final static String ACTION_GATT_DISCONNECTED = "com.quadavio.tr.ACTION_GATT_DISCONNECTED";
	public final static String ACTION_GATT_SERVICES_DISCOVERED = "com.quadavio.tr.ACTION_GATT_SERVICES_DISCOVERED";
	public final static String ACTION_DATA_AVAILABLE = "com.quadavio.tr.ACTION_DATA_AVAILABLE";
	public final static String ACTION_GATT_DEVICE_DISCOVERED = "com.quadavio.tr.ACTION_GATT_DEVICE_DISCOVERED";
	public final static String ACTION_Enable = "com.quadavio.tr.ACTION_Enable";
	public final static String ACTION_Connect_Fail = "com.quadavio.tr.ACTION_Connect_Fail";
	/**
	 * Extra keys: EXTRA_DATA holds the notified bytes as upper-case hex, EXTRA_DEVICE_ID the
	 * notifying device's address, and EXTRA_DEVICE and EXTRA_DEVICE_ADDRESS a scan result's name
	 * and address.
	 */
	public final static String EXTRA_DATA = "com.quadavio.tr.EXTRA_DATA";
	public final static String EXTRA_DEVICE_ID = "com.quadavio.tr.deviceId";
	public final static String EXTRA_DEVICE = "com.quadavio.tr.mBluetoothDevice";
	public final static String EXTRA_DEVICE_ADDRESS = "com.quadavio.tr.mBluetoothDeviceAddress";

	/**
	 * The service and its characteristics, where FFF2 is the one writeCharacteristicCMD writes to;
	 * CLIENT_CHARACTERISTIC_CONFIG is the standard descriptor that switches notifications on at
	 * the device.
	 */
	public final static UUID UUID_Servcie = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
	public final static UUID UUID_FFF1 = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
	public final static UUID UUID_FFF2 = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
	public final static UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	/**
	 * Set by initialize and null until then; ScanDevice and connect both return early while it is
	 * null.
	 */
	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * The only GATT client; connect replaces it, and close releases it and sets it to null.
	 */
	public BluetoothGatt mBluetoothGatt;
	/**
	 * Address passed to the last connect; close leaves it unchanged.
	 */
	public String mBluetoothGattAddress;
	/**
	 * True once the current attempt has reached STATE_CONNECTED. connect resets it, and it lets
	 * onConnectionStateChange tell a failed attempt from a link that dropped.
	 */
	private boolean mLinkUp;

	public class LocalBinder extends Binder {
		public BluetoothLeService getService() {
			return BluetoothLeService.this;
		}
	}

	/**
	 * Binding returns this binder, so a client in the same process can call the service's methods
	 * directly.
	 */
	private final IBinder mBinder = new LocalBinder();

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	/**
	 * Sends one broadcast per scan result, so the same device can be reported many times;
	 * LeDeviceListAdapter.addDevice drops repeated addresses.
	 */
	private final ScanCallback mScanCallback = new ScanCallback() {
		@Override
		public void onScanResult(int callbackType, ScanResult result) {
			BluetoothDevice device = result.getDevice();
			Intent intent = new Intent(ACTION_GATT_DEVICE_DISCOVERED);
			intent.putExtra(EXTRA_DEVICE, device.getName());
			intent.putExtra(EXTRA_DEVICE_ADDRESS, device.getAddress());
			sendBroadcast(intent);
		}
	};

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			Log.i(TAG, "connection state " + newState + ", status " + status);
			// A link that had connected and goes down is a disconnect, whatever its status; an
			// attempt that ends with an error before connecting is a failed connect.
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				mLinkUp = true;
				broadcastUpdate(ACTION_GATT_CONNECTED);
				// Discovery only starts after a connect, and its result comes back in
				// onServicesDiscovered.
				gatt.discoverServices();
			} else if (status != BluetoothGatt.GATT_SUCCESS && !mLinkUp) {
				// Example: a non-success status while mLinkUp is still false lands here even when
				// newState is STATE_DISCONNECTED, so for that attempt the screens get
				// ACTION_Connect_Fail and never ACTION_GATT_DISCONNECTED.
				broadcastUpdate(ACTION_Connect_Fail);
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				// Reached after a link that was up, or with a success status; a success-status
				// disconnect with no earlier connect is reported here as well.
				mLinkUp = false;
				broadcastUpdate(ACTION_GATT_DISCONNECTED);
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			// A failed discovery sends nothing, so anyone waiting for
			// ACTION_GATT_SERVICES_DISCOVERED gets no signal at all.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED);
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			Intent intent = new Intent(ACTION_DATA_AVAILABLE);
			// Each byte is encoded as two upper-case hex digits; ByteUtil.hexStr2Bytes turns the
			// string back into a frame for TrCommand.readByte.
			intent.putExtra(EXTRA_DATA, BytesHexStrTranslate.bytesToHexFun1(characteristic.getValue()));
			// The sender's address lets receivers tell which device the data came from.
			intent.putExtra(EXTRA_DEVICE_ID, gatt.getDevice().getAddress());
			sendBroadcast(intent);
		}
	};

	private void broadcastUpdate(String action) {
		sendBroadcast(new Intent(action));
	}

	/**
	 * Takes the adapter from the BluetoothManager. Returns false when there is none.
	 */
	public boolean initialize() {
		// getSystemService may return null, which leaves the adapter unset and makes the result
		// false.
		BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		if (bluetoothManager != null) {
			mBluetoothAdapter = bluetoothManager.getAdapter();
		}
		return mBluetoothAdapter != null;
	}

	/**
	 * Starts or stops an LE scan. With Bluetooth off it broadcasts ACTION_Enable instead.
	 */
	public void ScanDevice(boolean enable) {
		// Both starting and stopping need an enabled adapter; while it is off, even a stop request
		// only broadcasts ACTION_Enable.
		if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
			broadcastUpdate(ACTION_Enable);
			return;
		}
		BluetoothLeScanner scanner = mBluetoothAdapter.getBluetoothLeScanner();
		if (enable) {
			// The same callback object has to be passed to stopScan so the system can match it to
			// the scan it started.
			scanner.startScan(mScanCallback);
		} else {
			scanner.stopScan(mScanCallback);
		}
	}

	/**
	 * Connects to the device at this address. Returns false without an adapter or an address.
	 */
	public boolean connect(String address) {
		if (mBluetoothAdapter == null || address == null) {
			return false;
		}
		// getRemoteDevice builds a device object from the address and throws
		// IllegalArgumentException for an address that is not in valid form.
		BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
		// One GATT client at a time: the one held so far is closed first.
		close();
		// Reset before the new attempt so its callbacks start from not connected.
		mLinkUp = false;
		// autoConnect is false, so this is a direct attempt. The outcome arrives later in
		// mGattCallback, which means true here only says the attempt was started.
		mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
		mBluetoothGattAddress = address;
		return true;
	}

	/**
	 * Releases the held client and forgets it; calling it again does nothing.
	 */
	public void close() {
		if (mBluetoothGatt == null) {
			return;
		}
		mBluetoothGatt.close();
		mBluetoothGatt = null;
	}

	/**
	 * Null while no client is held; the list stays empty until service discovery has finished.
	 */
	public List<BluetoothGattService> getSupportedGattServices() {
		if (mBluetoothGatt == null) {
			return null;
		}
		return mBluetoothGatt.getServices();
	}

	/**
	 * Turns the characteristic's notifications on, here and on the device.
	 */
	public void DATA_CHARACTERISTICS_ENABLE(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
		// Without a 2902 descriptor only this local step happens, and the device is not asked to
		// send anything.
		gatt.setCharacteristicNotification(characteristic, true);
		BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
		if (descriptor != null) {
			descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			gatt.writeDescriptor(descriptor);
		}
	}

	/**
	 * Writes a command to FFF2 of the thermostat's service.
	 */
	public void writeCharacteristicCMD(byte[] bytes) {
		// The command is dropped without notice when no client is held or the service has not been
		// discovered yet.
		if (mBluetoothGatt == null) {
			return;
		}
		BluetoothGattService service = mBluetoothGatt.getService(UUID_Servcie);
		if (service == null) {
			return;
		}
		BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID_FFF2);
		// setValue followed by writeCharacteristic sends the frame. The write is asynchronous, and
		// its outcome is not reported to callers.
		characteristic.setValue(bytes);
		mBluetoothGatt.writeCharacteristic(characteristic);
	}

	/**
	 * A receiver registered with this filter gets every action the service broadcasts.
	 */
	public static IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_GATT_CONNECTED);
		intentFilter.addAction(ACTION_GATT_DISCONNECTED);
		intentFilter.addAction(ACTION_GATT_SERVICES_DISCOVERED);
		intentFilter.addAction(ACTION_DATA_AVAILABLE);
		intentFilter.addAction(ACTION_GATT_DEVICE_DISCOVERED);
		intentFilter.addAction(ACTION_Enable);
		intentFilter.addAction(ACTION_Connect_Fail);
		return intentFilter;
	}
}

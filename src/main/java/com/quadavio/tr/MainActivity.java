/*
 * Shows the devices saved through StatusDao and lets the user scan for and connect to BLE devices
 * through BluetoothLeService, which this activity both binds to and starts. Scan results,
 * connection changes and data reach the activity as broadcasts handled by mGattUpdateReceiver.
 * Only devices whose name matches StatusEntity.TD_NAME, ignoring case, are listed in the scan
 * popup. Picking one shows a progress dialog, stops the scan, asks the service to connect and
 * keeps the choice in newStatus. The connected broadcast then stores that choice and rebuilds the
 * list. The OpenDialog flag and progressDialog are shared by the popup, the receiver and the
 * dialog button, and each of them clears the flag before dismissing.
 */
package com.quadavio.tr;

import android.Manifest;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.quadavio.tr.adpter.DeviceListAdapter;
import com.quadavio.tr.blue.BluetoothLeService;
import com.quadavio.tr.blue.LeDeviceListAdapter;
import com.quadavio.tr.common.AppUtil;
import com.quadavio.tr.commonview.SlideListView;
import com.quadavio.tr.device.TempControlDetail2Activity;
import com.quadavio.tr.entity.StatusEntity;
import com.quadavio.tr.storage.SharedPreferencesUtil;
import com.quadavio.tr.storage.StatusDao;
import com.quadavio.tr.updateapp.UpdateAppAuto;

import java.util.List;

/**
 * Implements DeviceListAdapter.DoneWithItemListener so that the saved-device list can report row
 * actions back through delete, editdone and done.
 */
public class MainActivity extends AppCompatActivity implements DeviceListAdapter.DoneWithItemListener {

    private final static String TAG = "MainActivity";
    private SlideListView listView;
    private DeviceListAdapter deviceListAdapter;
    /**
     * Rows loaded by StatusDao.findAllDevice in initData. editdone indexes into it by row
     * position, so it must be the same list the adapter shows.
     */
    private List<StatusEntity> list;
    private Button startScan;
    /**
     * Kept so that dismissPopupWindow can close an earlier popup before showEvent builds a new
     * one.
     */
    private PopupWindow mPopupWindow;
    private StatusDao sd;
    private TextView textView_version;

    /**
     * Replaced on each showPopupWindowEvent call, so devices found during an earlier popup are not
     * carried into a new one.
     */
    private LeDeviceListAdapter mLeDeviceListAdapter;
    private ProgressDialog progressDialog;
    /**
     * Set when the user picks a device in the popup and read by the connected broadcast; a null
     * value there throws, and the receiver catches and logs it.
     */
    private StatusEntity newStatus;

    /**
     * Null until onServiceConnected runs and again after a disconnect or onDestroy. scanLeDevice
     * does not check it, so a scan tapped before binding throws, and the click listeners catch
     * this and show the scan_alert toast.
     */
    private BluetoothLeService mBluetoothLeService;

    private BluetoothAdapter mBluetoothAdapter;

    // 是否打开对话窗口
    private boolean OpenDialog = false;
    // 设置Handler
    private Handler handler = new Handler();
    /**
     * Replaced on each initData call, so the update check runs again every time the list is
     * reloaded.
     */
    private UpdateAppAuto updateAppAuto;

    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            // The binder is cast to BluetoothLeService.LocalBinder. If initialize returns false
            // the activity finishes, since the screen has no use without the service.
            mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
            if (!mBluetoothLeService.initialize()) {
                finish();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // The platform calls this when a bound connection is lost, not on unbindService. The
            // null is what the service-discovered and data branches of the receiver test for.
            mBluetoothLeService = null;
        }
    };
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // The connected branch first closes the connecting dialog, then records the connection
            // for the device kept in newStatus.
            if (BluetoothLeService.ACTION_GATT_CONNECTED.equals(action)) {
                if (OpenDialog == true) {
                    OpenDialog = false;
                    progressDialog.dismiss();
                }
                try {
                    // A fresh StatusDao is built here rather than reusing sd, so the lookup below
                    // reads the current stored state.
                    sd = new StatusDao(MainActivity.this);
                    StatusEntity newdb = sd.findStatusByDeviceId(newStatus.getDeviceid());
                    // A known device gets connected set to 3 and is written back. An unknown one
                    // is inserted with insertDefaultStatus from newStatus's id and name, then the
                    // list is reloaded and the view rebuilt so the new row appears.
                    if (newdb != null) {
                        newdb.setConnected(3);
                        sd.updateStatus(newdb);
                    } else {
                        newdb = new StatusEntity();
                        newdb.setDeviceid(newStatus.getDeviceid());
                        newdb.setConnected(3);
                        sd.insertDefaultStatus(newStatus.getDeviceid(), newStatus.getDevicename());
                        initData();
                        initListView();
                    }
                } catch (Exception e) {
                    // Reached for example when a connected broadcast arrives before any device was
                    // picked, so newStatus is still null.
                    Log.i("MainActivity", "newStatus还没有创建好就发数据过来了");
                }
            } else if (BluetoothLeService.ACTION_GATT_DISCONNECTED.equals(action)) {
                // A disconnect only closes the dialog; the stored record is not changed here.
                if (OpenDialog == true) {
                    OpenDialog = false;
                    progressDialog.dismiss();
                }
            } else if (BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED.equals(action)) {
                if (mBluetoothLeService != null) {
                    Log.i("Mservice追踪", mBluetoothLeService.getPackageName());
                    // Services are read from the bound service only after it reports discovery,
                    // since getSupportedGattServices has nothing to return before that.
                    displayGattServices(mBluetoothLeService.getSupportedGattServices());
                } else {
                    Log.i("Mservice追踪", "不存在");
                }
            } else if (BluetoothLeService.ACTION_DATA_AVAILABLE.equals(action)) {
                // The data is tagged with the service's current GATT address, not one taken from
                // the intent, so it is dropped while the service is not bound.
                if (mBluetoothLeService != null)
                    displayData(mBluetoothLeService.mBluetoothGattAddress, intent.getStringExtra(BluetoothLeService.EXTRA_DATA));
            } else if (BluetoothLeService.ACTION_GATT_DEVICE_DISCOVERED.equals(action)) {
                // 监听扫描到蓝牙设备时的广播
                DiscoverGattDevice(intent.getStringExtra(BluetoothLeService.EXTRA_DEVICE),
                        intent.getStringExtra(BluetoothLeService.EXTRA_DEVICE_ADDRESS));
            } else if (BluetoothLeService.ACTION_Enable.equals(action)) {
                // 蓝牙未开启
            } else if (BluetoothLeService.ACTION_Connect_Fail.equals(action)) {
                // 连接失败时关闭对话框
                if (progressDialog != null) {
                    // This branch tests progressDialog for null rather than the flag, because a
                    // failure can arrive before any dialog was ever created.
                    OpenDialog = false;
                    progressDialog.dismiss();
                }
            }
        }
    };
    private final static int REQUEST_ENABLE_BT = 1;
    private final static int PERMISSION_REQUEST_COARSE_LOCATION = 1;

    /**
     * Walks every discovered service, but looks at characteristics only inside the one equal to
     * UUID_Servcie. There, the UUID_FFF1 characteristic is handed with the service's
     * mBluetoothGatt to DATA_CHARACTERISTICS_ENABLE. A null list returns at once.
     */
    private void displayGattServices(final List<BluetoothGattService> gattServices) {
        if (gattServices == null)
            return;

        for (BluetoothGattService gattService : gattServices) {
            // 根据服务遍历所有特征值
            List<BluetoothGattCharacteristic> gattCharacteristics = gattService
                    .getCharacteristics();

            Log.i("TAG3", "Discover Service " + gattService.getUuid().toString());

            if (gattService.getUuid().equals(BluetoothLeService.UUID_Servcie)){
                for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {

                    Log.i("TAG3", "Discover Characteristics " + gattCharacteristic.getUuid().toString());
                    if (BluetoothLeService.UUID_FFF1.equals(gattCharacteristic.getUuid())){
                        mBluetoothLeService.DATA_CHARACTERISTICS_ENABLE(mBluetoothLeService.mBluetoothGatt,
                                gattCharacteristic);
                    }else if (BluetoothLeService.UUID_FFF2.equals(gattCharacteristic.getUuid())){
                    }
                }
            }
        }
    }

    /**
     * Incoming data is only logged, with the device address placed in the log tag.
     */
    private void displayData(String address, String stringExtra) {
        Log.i("接收" + address, stringExtra);
    }

    /**
     * Results are dropped while OpenDialog is true, so devices found during a connect attempt
     * never reach the popup. A null name becomes "Unknow Device" before the TD_NAME test, which
     * compares names ignoring case.
     */
    private void DiscoverGattDevice(String mBluetoothDevice, String mBluetoothDeviceAddress) {
        if (mBluetoothDevice == null) {
            mBluetoothDevice = "Unknow Device";
        }
        if (OpenDialog == false) {
            Log.i(TAG, "dialog scan device" + mBluetoothDeviceAddress);
            if (StatusEntity.TD_NAME.equalsIgnoreCase(mBluetoothDevice)) {
                mLeDeviceListAdapter.addDevice(mBluetoothDevice, mBluetoothDeviceAddress);
                mLeDeviceListAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Passes the flag straight to ScanDevice; the same call starts and stops scanning.
     */
    private void scanLeDevice(final boolean enable) {
        if (enable) {
            mBluetoothLeService.ScanDevice(true);
        } else {
            mBluetoothLeService.ScanDevice(false);
        }
    }

    /**
     * Writes a fixed five-byte command through writeCharacteristicCMD, then shows a long toast.
     */
    private void send(){
        byte[] tempByte = {(byte) 0xaa,(byte) 0xbb,(byte) 0x02,(byte) 0xa2,(byte) 0x09};
        mBluetoothLeService.writeCharacteristicCMD(tempByte);
        Toast.makeText(this,"fasong",Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initData runs before the BLE feature check, so the list is loaded and the update check
        // started even on hardware without BLE. finish() does not return early, so the init calls
        // after it still run in that case.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initData();
        // 检查设备是否支持BLE
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, "Please turn Bluetooth power", Toast.LENGTH_SHORT).show();
            finish();
        }
        initBlueService();
        initBlueScan();
        initListView();
    }

    /**
     * Gives the detailEdit icon the same behaviour as the startScan button: start scanning, then
     * show the popup, with a toast if either throws.
     */
    private void initBlueScan() {
        ImageView detailEdit = findViewById(R.id.detailEdit);
        detailEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    scanLeDevice(true);
                    showPopupWindowEvent();
                } catch (Exception e) {
                    Toast.makeText(MainActivity.this, getString(R.string.scan_alert), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Location permission is requested only when it is not granted and no rationale is due. The
     * service is then both bound, with BIND_AUTO_CREATE, and started, so it keeps running as a
     * started service after this activity unbinds.
     */
    private void initBlueService() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && !ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.ACCESS_FINE_LOCATION)) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    PERMISSION_REQUEST_COARSE_LOCATION);
        }
        Intent gattServiceIntent = new Intent(this, BluetoothLeService.class);
        bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
        startService(gattServiceIntent);
    }

    /**
     * On API 23 and above, asks for WRITE_EXTERNAL_STORAGE with request code 123 when it is
     * missing. If the user has refused before, it only logs instead of asking again.
     */
    private void initPromission() {

        /*
        Android6.0 开始的运行时权限
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int checkCallPhonePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (checkCallPhonePermission != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {//如果用户已经拒绝过一次，再次弹出权限申请对话框需要给用户一个解释
                    Log.i(TAG, "蓝牙权限打开了");
                } else {
                    ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 123);//请求权限
                }
            }
        }
    }

    /**
     * Rebuilds the view state from list, so it must run after initData has loaded list.
     */
    private void initListView() {
        startScan = findViewById(R.id.startScan);
        listView = findViewById(R.id.actModleList);
        textView_version = findViewById(R.id.version);
        boolean debug = AppUtil.isApkInDebug(this);
        String versionName = AppUtil.getVersionName(this);
        // Debug builds append the version code to the name; for example, name 1.2 and code 5 show
        // as 1.2.5.
        if (debug) {
            int versionCode = AppUtil.getVersionCode(this);
            textView_version.setText(versionName + "." + versionCode);
        } else {
            textView_version.setText(versionName);
        }
        // With saved devices, the list background is cleared and the scan button hidden (INVISIBLE
        // keeps its space). An empty list shows the button instead.
        if (list.size() > 0) {
            listView.setBackgroundResource(0);
            startScan.setVisibility(View.INVISIBLE);
        } else {
            startScan.setVisibility(View.VISIBLE);
        }

        startScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    scanLeDevice(true);
                    showPopupWindowEvent();
                } catch (Exception e) {
                    Toast.makeText(MainActivity.this, getString(R.string.scan_alert), Toast.LENGTH_SHORT).show();
                }
            }

        });


        // Row rendering lives in this anonymous subclass. The adapter is given this activity as
        // its DoneWithItemListener, so row actions come back to delete, editdone and done.
        deviceListAdapter = new DeviceListAdapter<StatusEntity>(MainActivity.this, list, MainActivity.this) {

            @Override
            protected void initListCell(final int position, View convertView, ViewGroup parent) {
                StatusEntity item = (StatusEntity) deviceListAdapter.getItem(position);
                try {
                    TextView numberText = convertView.findViewById(R.id.cellScenceImage);

                    // Numbers are one-based and padded to two digits below ten: position 0 shows
                    // 01, position 8 shows 09 and position 9 shows 10.
                    int number = position + 1;
                    if (position < 9) {
                        numberText.setText("0" + number);
                    } else {
                        numberText.setText(number + "");
                    }

                    TextView nameText = convertView.findViewById(R.id.cellScenceName);

                    nameText.setText(item.getDevicename());
                    nameText.setSelected(true);

                    TextView addressText = convertView.findViewById(R.id.cellScenceId);
                    addressText.setText(item.getDeviceid());
                    addressText.setSelected(true);
                    // Rows whose connected value is above zero, such as the 3 set on connection,
                    // have their done button hidden.
                    if (item.getConnected() > 0) {
                        Button done = convertView.findViewById(R.id.done);
                        done.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    // 出错时的条目显示
                    TextView numberText = convertView.findViewById(R.id.cellScenceImage);
                    int number = position + 1;
                    if (position < 9) {
                        numberText.setText("0" + number);
                    } else {
                        numberText.setText(number + "");
                    }

                    // In the error path the row is drawn greyed out, with the arrow and done
                    // button hidden, and only its number and device id filled in.
                    ImageView arrow = convertView.findViewById(R.id.arrow);
                    arrow.setVisibility(View.GONE);

                    Button done = convertView.findViewById(R.id.done);
                    done.setVisibility(View.GONE);

                    TextView nameText = convertView.findViewById(R.id.cellScenceName);
                    nameText.setTextColor(getContext().getResources().getColor(R.color.text_desc));
                    nameText.setSelected(true);

                    TextView addressText = convertView.findViewById(R.id.cellScenceId);
                    addressText.setTextColor(getContext().getResources().getColor(R.color.text_desc));
                    addressText.setText(item.getDeviceid());
                    addressText.setSelected(true);

                }
            }

        };
        listView.setAdapter(deviceListAdapter);
    }

    /**
     * Re-reads every saved device from the database into a new list. initListView must follow,
     * because the current adapter still holds the old list.
     */
    private void initData() {
        sd = new StatusDao(this);
        list = sd.findAllDevice();
        updateAppAuto = new UpdateAppAuto(MainActivity.this);
        updateAppAuto.getUpdateInfo();
    }

    @Override
    public void delete(int position) {
        Log.i(TAG, "delete" + position);
    }

    @Override
    public void editdone(int position) {
        Log.i(TAG, "editdone" + position);
        // The chosen device id is saved before the detail screen starts, so
        // TempControlDetail2Activity can read it. finish() then takes this activity off the back
        // stack.
        SharedPreferencesUtil.saveDevice(this, list.get(position).getDeviceid());
        Intent toActionActivity = new Intent(MainActivity.this, TempControlDetail2Activity.class);
        sd = new StatusDao(MainActivity.this);
        // The toString call needs a stored record for this id, or the lookup result is null and
        // the call throws.
        Log.i(TAG, sd.findStatusByDeviceId(list.get(position).getDeviceid()).toString());
        startActivity(toActionActivity);
        finish();

    }

    @Override
    public void done(int position) {
        Log.i(TAG, "done" + position);
    }

    /**
     * PopupWindow展示的事件
     */
    private void showPopupWindowEvent() {
        // 关闭已显示的弹窗
        dismissPopupWindow();

        // The popup layout is inflated with no parent; its size comes from the PopupWindow
        // constructor instead.
        View view = getLayoutInflater().inflate(R.layout.blue_scan_popup_window, null,
                false);
        // 获取屏幕的高宽
        Display display = getWindowManager().getDefaultDisplay();
        Point outSize = new Point();
        display.getSize(outSize);
        // The popup is two-thirds of the screen width; for example, a width of 1080 gives 720.
        int width = outSize.x;
        int height = outSize.y;

        ListView mlist = view.findViewById(R.id.popup_list);
        // The cancel button stops scanning before closing the popup, so the scan does not run on
        // with nothing to show results.
        Button cancel = view.findViewById(R.id.button11);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scanLeDevice(false);
                dismissPopupWindow();
            }
        });

        mLeDeviceListAdapter = new LeDeviceListAdapter(this);
        // Tapping an entry closes the popup and opens the dialog before stopping the scan.
        // OpenDialog is therefore already true, and DiscoverGattDevice ignores any late results.
        mLeDeviceListAdapter.clear();
        mlist.setAdapter(mLeDeviceListAdapter);
        mlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismissPopupWindow();
                OpenDialog(getString(R.string.connect_dialog_title), getString(R.string.connect_dialog_message));
                scanLeDevice(false);
                // The name is checked again before connecting. A mismatch shows
                // connect_dialog_alert and closes the dialog that was just opened.
                if (StatusEntity.TD_NAME.equalsIgnoreCase(mLeDeviceListAdapter.getDeviceName(position))) {
                    mBluetoothLeService.connect(mLeDeviceListAdapter.getDevice(position));
                    newStatus = new StatusEntity();
                    newStatus.setDeviceid(mLeDeviceListAdapter.getDevice(position));
                    newStatus.setDevicename(mLeDeviceListAdapter.getDeviceName(position));
                } else {
                    Toast.makeText(MainActivity.this, getString(R.string.connect_dialog_alert), Toast.LENGTH_LONG).show();
                    if (OpenDialog == true) {
                        OpenDialog = false;
                        progressDialog.dismiss();
                    }
                }
            }
        });
        // 第1个参数，view 为我们上边获取到的View对象
        // 第2个参数，width 为 popupWindow 的宽度
        // 第3个参数，height 为 popupWindow 的高度
        mPopupWindow = new PopupWindow(view, width * 2 / 3, ViewGroup.LayoutParams.WRAP_CONTENT,
                false);

        //设置popupWindow进入和退出的动画效果
        mPopupWindow.setAnimationStyle(R.style.popup_window);
        // 设置是否可以被点击在外部，影响popupWindow的背景点击等事件
        mPopupWindow.setOutsideTouchable(false);
        // 设置里面是否可以被点击获取焦点
        mPopupWindow.setFocusable(false);
        // 更新
        mPopupWindow.update();
        // 第一个参数，parent, 这时候只要是能获取到rootView就可以了
        mPopupWindow.showAtLocation(getLayoutInflater().inflate(R.layout.activity_main, null),
                Gravity.CENTER, 0, 0);
    }

    /**
     * Safe to call before any popup exists, since it skips a null mPopupWindow.
     */
    private void dismissPopupWindow() {
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
    }

    /**
     * If a dialog is already up, only its title and message change, so repeated calls never stack
     * dialogs. The dialog cannot be cancelled by back or outside taps; it closes only through its
     * button or the receiver.
     */
    private void OpenDialog(String title, String message) {
        if (OpenDialog == false) {
            OpenDialog = true;
            progressDialog = new ProgressDialog(this);
            progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.connect_dialog_cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The button only clears the flag and dismisses the dialog; it sends
                            // nothing to the service.
                            Log.i(TAG, "dianji le tuichu");
                            if (OpenDialog == true) {
                                OpenDialog = false;
                                progressDialog.dismiss();
                            }
                        }
                    });
            progressDialog.setCancelable(false);
            progressDialog.setTitle(title);
            progressDialog.setMessage(message);
            progressDialog.show();
        } else {
            progressDialog.setTitle(title);
            progressDialog.setMessage(message);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is registered on each resume with the filter from
        // makeGattUpdateIntentFilter, so broadcasts reach it only from the first onResume on.
        registerReceiver(mGattUpdateReceiver, BluetoothLeService.makeGattUpdateIntentFilter());
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Teardown order: unregister the receiver, unbind, then close the service while the
        // reference is still held, then clear it and remove any pending updateTimer posts.
        super.onDestroy();
        if (mGattUpdateReceiver != null) {
            unregisterReceiver(mGattUpdateReceiver);
            // 注销servie
            unbindService(mServiceConnection);
            if (mBluetoothLeService != null) {
                mBluetoothLeService.close();
            }
            mBluetoothLeService = null;
            if (handler != null) {
                handler.removeCallbacks(updateTimer);
            }
        }
    }

    /**
     * Once posted, this reposts itself every 1000 ms and does nothing else; onDestroy removes it
     * from handler.
     */
    private Runnable updateTimer = new Runnable() {
        @Override
        public void run() {
            handler.postDelayed(updateTimer, 1000);
        }
    };
}

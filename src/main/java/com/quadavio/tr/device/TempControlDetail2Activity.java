/*
 * Shows and controls one thermostat over Bluetooth LE. A single StatusEntity record is shared by
 * the screen, the database and every outgoing command. Broadcasts from BluetoothLeService become
 * handler messages or parsed frames, and each frame is merged into the record, saved through
 * StatusDao and redrawn by doStatusShow. User changes pass through sendDataWithPopWin,
 * sendDataForResend and setCommandSend, while a one-second timer counts toward a timeout until the
 * device answers. The service must be bound from onResume before connectDevice can succeed, and
 * onDestroy cancels the timer and releases the receiver and binding.
 */
package com.quadavio.tr.device;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quadavio.tr.MainActivity;
import com.quadavio.tr.R;
import com.quadavio.tr.blue.BluetoothLeService;
import com.quadavio.tr.command.BytesHexStrTranslate;
import com.quadavio.tr.command.tr.TrCommand;
import com.quadavio.tr.common.ByteUtil;
import com.quadavio.tr.common.ShowBascInfor;
import com.quadavio.tr.common.UnitTools;
import com.quadavio.tr.commonview.ColorArcProgressBar;
import com.quadavio.tr.commonview.ECAlertDialog;
import com.quadavio.tr.commonview.ECListDialog;
import com.quadavio.tr.commonview.ProgressDialog;
import com.quadavio.tr.entity.StatusEntity;
import com.quadavio.tr.storage.SharedPreferencesUtil;
import com.quadavio.tr.storage.StatusDao;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 *温控器控制界面
 */
public class TempControlDetail2Activity extends AppCompatActivity implements
		View.OnClickListener {
	private static final String TAG = "THcheckDetail";
	/**
	 * Each checkbox pairs with a status image: doStatusShow sets both from the reported state, and
	 * the checkbox is read back when a command is built.
	 */
	private CheckBox window_check, valve_check, tongsuo_check;
	private ImageView valve_status, window_status, tongsuo_status;
	private ImageView timer_mode, handle_mode, fangdong_mode;
	private TextView showStatus;
	private RelativeLayout root;
	private TextView battay_text;
	/**
	 * True while a set command waits for its answer; only then does UpdateCommandTask advance
	 * count_s. SUCCESS and TIMEOUT both clear it.
	 */
	private boolean flag_set = false;
	// 当前模式
	private int setting_mode = -1;
	/**
	 * Seconds waited for the current set command, advanced on the Timer thread; reaching 5 posts
	 * TIMEOUT and resets it to 0.
	 */
	private int count_s;
	private UpdateCommandTask timertask;
	private Timer timer_set;
	private ColorArcProgressBar bar_setting_temp;

	private StatusEntity newStatus;
	/**
	 * Failed connection attempts since the last CONNECT_SUCCESS; once it reaches 3 the handler
	 * stops retrying.
	 */
	private int deviceAutoconnectCount = 0;
	private ImageView signal, quatity, deviceLogo, deviceOnOffLine;
	private TextView eq_name;
	/**
	 * The one device record that every part of the screen reads and writes; it is null before
	 * initData loads it and after a delete.
	 */
	private StatusEntity statusEntity = null;
	private StatusDao sd;
	private ImageView edit_img;
	private ImageView back_img;
	private ECAlertDialog alertDialog;
	private ECAlertDialog install_alertDialog;

	private Handler handlerDelay = new Handler();

	private ProgressDialog progressDialog;
	private BluetoothLeService mBluetoothLeService;
	private ServiceConnection mServiceConnection = null;
	/**
	 * Runs on the main thread for each action in the filter registered in onResume. Connection
	 * events become handler messages, so the retry and dialog logic stays in one place.
	 */
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();

			// ACTION_GATT_CONNECTED: connected to a GATT server.
			if (BluetoothLeService.ACTION_GATT_CONNECTED.equals(action)) {
				handler.sendEmptyMessage(CONNECT_SUCCESS);
			}
			// ACTION_GATT_DISCONNECTED:
			// disconnected from a GATT server.
			else if (BluetoothLeService.ACTION_GATT_DISCONNECTED
					.equals(action)) {
				// A connection value of 1 marks the device offline; setCommandSend refuses to
				// write while it holds, and CONNECT_SUCCESS replaces it with 3.
				statusEntity.setConnected(1);
				deviceOnOffLine.setImageResource(R.drawable.device_offline);
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
			// ACTION_GATT_SERVICES_DISCOVERED:
			// discovered GATT services.
			else if (BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED
					.equals(action)) {
				// The data characteristic is enabled first; the status read follows 500 ms later
				// through INIT_GET_INFO, after notifications on FFF1 have been requested.
				displayGattServices(mBluetoothLeService
						.getSupportedGattServices());
				handler.sendEmptyMessageDelayed(INIT_GET_INFO, 500);
			}
			// ACTION_DATA_AVAILABLE: received data from the
			// device.
			// This can be a result of read
			// or notification operations.
			else if (BluetoothLeService.ACTION_DATA_AVAILABLE.equals(action)) {

				// Each frame carries the sender's id and a hex string, which displayData turns
				// into fields of statusEntity.
				displayData(
						intent.getStringExtra(BluetoothLeService.EXTRA_DEVICE_ID),
						intent.getStringExtra(BluetoothLeService.EXTRA_DATA));
			} else if (BluetoothLeService.ACTION_GATT_DEVICE_DISCOVERED
					.equals(action)) {
				DiscoverGattDevice(
						intent.getStringExtra(BluetoothLeService.EXTRA_DEVICE),
						intent.getStringExtra(BluetoothLeService.EXTRA_DEVICE_ADDRESS));
			} else if (BluetoothLeService.ACTION_Enable.equals(action)) {

			} else if (BluetoothLeService.ACTION_Connect_Fail.equals(action)) {
				Log.i(TAG, "连接失败");
				handler.sendEmptyMessage(CONNECT_FAIL);
			}
		}
	};

	/**
	 * Ticks once per second on the Timer thread started in onCreate. It counts only while flag_set
	 * is true, and on the fifth counted tick it resets count_s and posts TIMEOUT, so an unanswered
	 * set command fails after about five seconds.
	 */
	class UpdateCommandTask extends TimerTask {

		@Override
		public void run() {
			if (flag_set) {
				Log.i(TAG, "设置命令超时计数:" + count_s);
				count_s++;
			}
			if (count_s >= 5) {
				count_s = 0;
				handler.sendEmptyMessage(TIMEOUT);
			}

		}
	}

	/**
	 * Set in onResume before registering; onDestroy unregisters and unbinds only while it is true,
	 * then clears it so a second pass does nothing.
	 */
	private boolean mReceiverTag = false;

	/**
	 * Walks every discovered service but acts only on UUID_Servcie, whose FFF1 characteristic is
	 * passed to DATA_CHARACTERISTICS_ENABLE with the service's GATT. A null list returns at once.
	 */
	private void displayGattServices(List<BluetoothGattService> mGattServices) {
		if (mGattServices == null)
			return;
		for (BluetoothGattService gattService : mGattServices) {
			List<BluetoothGattCharacteristic> gattCharacteristics = gattService
					.getCharacteristics();
			Log.i("TAG3",
					"Discover Service " + gattService.getUuid().toString());
			if (gattService.getUuid().equals(BluetoothLeService.UUID_Servcie)) {
				for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
					Log.i("TAG3",
							"Discover Characteristics "
									+ gattCharacteristic.getUuid().toString());
					if (BluetoothLeService.UUID_FFF1.equals(gattCharacteristic
							.getUuid())) {
						mBluetoothLeService.DATA_CHARACTERISTICS_ENABLE(
								mBluetoothLeService.mBluetoothGatt,
								gattCharacteristic);
					} else if (BluetoothLeService.UUID_FFF2
							.equals(gattCharacteristic.getUuid())) {
					}
				}
			}
		}

	}

	/**
	 * Timeouts of the current set command. sendDataWithPopWin resets it, and TIMEOUT resends while
	 * it stays below 3, so one change is written at most three times.
	 */
	private int sendCount = 0;

	/**
	 * Decodes one hex frame, merges it into statusEntity through TrCommand.readByte, then saves
	 * and redraws. A set response raises SUCCESS, and a frame whose command type is -95 is
	 * acknowledged with reportResponeCommand. Any exception, such as a malformed hex string or a
	 * null record, drops the frame after logging.
	 */
	private void displayData(String mDeviceAddress, String data) {
		Log.i("接收" + mDeviceAddress, data);
		try {
			statusEntity = TrCommand.readByte(ByteUtil.hexStr2Bytes(data),
					statusEntity);

			sd = new StatusDao(this);
			Log.i(TAG, "display+updata");
			sd.updateStatus(statusEntity);

			Log.i(TAG, "receive status:" + statusEntity.toString());

			doStatusShow();

			// The response flag is cleared at once so that it cannot post SUCCESS again for a
			// later frame.
			if (statusEntity.isRespone() == true) {
				statusEntity.setRespone(false);
				handler.sendEmptyMessage(SUCCESS);
			}
			Log.i(TAG,
					TrCommand.commandType(ByteUtil.hexStr2Bytes(data)) + "=-95");
			// The frame is parsed a second time here only to read its command type.
			if (TrCommand.commandType(ByteUtil.hexStr2Bytes(data)) == -95) {
				reportRespone();
			}

		} catch (Exception e) {
			e.printStackTrace();
			Log.i(TAG, "dispaly data mei you");
		}
	}

	private void DiscoverGattDevice(String mDeviceName, String mDeviceAddress) {
		mDeviceAddress.replaceAll(":", "");
	}
	private static final int REQUEST_ENABLE_BT = 5;
	private static final int PERMISSION_REQUEST_COARSE_LOCATION = 1;

	private void sendInforRead() {
		mBluetoothLeService
				.writeCharacteristicCMD(TrCommand.readDeviceInforCommand());
		Log.i("send",
				BytesHexStrTranslate
						.bytesToHexFun1(TrCommand.readDeviceInforCommand()));
	}

	/**
	 * Writes the status request and logs it as hex; it is triggered only by INIT_GET_INFO after
	 * service discovery.
	 */
	private void sendStatusRead() {
		mBluetoothLeService
				.writeCharacteristicCMD(TrCommand.readDeviceStatusCommand());
		Log.i("send",
				BytesHexStrTranslate
						.bytesToHexFun1(TrCommand.readDeviceStatusCommand()));
	}

	/**
	 * Acknowledges a device report with the bytes from TrCommand.reportResponeCommand and logs
	 * them as hex.
	 */
	private void reportRespone() {
		mBluetoothLeService
				.writeCharacteristicCMD(TrCommand.reportResponeCommand());
		Log.i("send",
				BytesHexStrTranslate
						.bytesToHexFun1(TrCommand.reportResponeCommand()));
	}

	/**
	 * Handler codes: SUCCESS and TIMEOUT end a set command, the two connect codes drive the retry
	 * counter, and INIT_GET_INFO starts the first status read.
	 */
	private static final int SUCCESS = 1;
	private static final int TIMEOUT = 2;
	private static final int CONNECT_FAIL = 3;
	private static final int CONNECT_SUCCESS = 4;
	private static final int INIT_GET_INFO = 5;
	/**
	 * True only between lifting a finger from the arc and the end of that command. While it is
	 * true, sendDataForResend copies the arc value into the setpoint of the current mode.
	 */
	private boolean isTempChange = false;

	/**
	 * Created on the main thread, so messages posted from the Timer thread or the receiver are
	 * handled there and may update views.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case SUCCESS:
					flag_set = false;
					count_s = 0;
					closeDialog();
					// Saves the record as it was sent, so the setpoints and switches written by
					// sendDataForResend persist once the device confirms them.
					sd = new StatusDao(TempControlDetail2Activity.this);

					Log.i(TAG, "handleMessage sucess update");
					sd.updateStatus(statusEntity);
					Log.i(TAG, "1=" + sendCount);
					isTempChange = false;

					break;
				case TIMEOUT:
					flag_set = false;
					count_s = 0;
					// 次数在上次的基础上再发送2次

					sendCount++;
					// Trace: the first timeout raises sendCount to 1 and resends, the second
					// raises it to 2 and resends, and the third raises it to 3, closes the wait
					// dialog and resets it. The failed toast shows on each of the three timeouts.
					if (sendCount < 3) {
						sendDataForResend();
						Log.i(TAG, "if3=" + sendCount);
					} else {
						closeDialog();
						sendCount = 0;
					}

					Log.i(TAG, "2=" + deviceAutoconnectCount);

					Toast.makeText(TempControlDetail2Activity.this,
							getResources().getString(R.string.failed),
							Toast.LENGTH_SHORT).show();
					// Cleared after the resend above, which has already copied the arc value;
					// later resends send the stored setpoint.
					isTempChange = false;
					break;
				case CONNECT_FAIL:

					// Trace: the first and second failures retry after connectedDeviceSon's delay,
					// and the third shows the offline icon and closes the dialog. Only
					// CONNECT_SUCCESS resets the count, so until then later failures go straight
					// to the offline branch.
					deviceAutoconnectCount++;
					Log.i(TAG,
							"3=" + deviceAutoconnectCount + ";connect="
									+ statusEntity.getConnected());
					if (deviceAutoconnectCount < 3) {
						// 再次连接
						connectedDeviceSon();
						Log.i(TAG, "if3=" + deviceAutoconnectCount);
					} else {
						deviceOnOffLine.setImageResource(R.drawable.device_offline);
						closeDialog();

					}
					break;
				case CONNECT_SUCCESS:
					deviceAutoconnectCount = 0;
					// A value of 3 marks the device online and lets setCommandSend write again.
					statusEntity.setConnected(3);
					sd = new StatusDao(TempControlDetail2Activity.this);

					Log.i(TAG, "handleMessage connect sucess update");
					sd.updateStatus(statusEntity);
					closeDialog();
					deviceOnOffLine.setImageResource(R.drawable.device_online);
					Log.i(TAG, "4=" + deviceAutoconnectCount);
					break;
				case INIT_GET_INFO:
					sendStatusRead();
					break;
				default:
					break;
			}
		}
	};

	// 每秒重新调度自身
	private Runnable updateTimer = new Runnable() {
		@Override
		public void run() {
			handlerDelay.postDelayed(this, 1000);
		}
	};

	/**
	 * Writes the whole record as one command built by TrCommand.toCommandByte; the only caller
	 * passes statusEntity. While offline it closes the wait dialog and shows a toast instead. Any
	 * exception, for example a null service before binding, shows scan_alert after flag_set was
	 * raised, so the timeout path still runs.
	 */
	private void setCommandSend(StatusEntity sta) {

		try {
			if (statusEntity.getConnected() == 1) {
				closeDialog();
				Toast.makeText(this, "disconnected", Toast.LENGTH_SHORT).show();
			} else {
				// 开始计时，约5秒内未得到设置响应则认为设置失败
				flag_set = true;
				// Clearing the flag first means that only a response decoded after this write can
				// post SUCCESS.
				statusEntity.setRespone(false);
				mBluetoothLeService
						.writeCharacteristicCMD(TrCommand.toCommandByte(sta));
				Log.i("send",
						BytesHexStrTranslate.bytesToHexFun1(TrCommand
								.toCommandByte(sta)));
			}
		} catch (Exception e) {
			Toast.makeText(this, getString(R.string.scan_alert),
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_temp_control2);

		// The timer starts at once and ticks every second for the activity's whole life.
		// initViewGuider must run before initData, because initData draws into those views.
		timer_set = new Timer();
		timertask = new UpdateCommandTask();
		timer_set.schedule(timertask, 0, 1000);

		initViewGuider();
		initData();
	}

	private void initBlue() {

		// A fresh connection object is built on each call from onResume. The service reference is
		// set only when onServiceConnected fires, after this method returns, so an earlier connect
		// attempt sees null.
		mServiceConnection = new ServiceConnection() {

			@Override
			public void onServiceConnected(ComponentName componentName,
										   IBinder service) {
				mBluetoothLeService = ((BluetoothLeService.LocalBinder) service)
						.getService();
				// If the service cannot initialize, the screen closes.
				if (!mBluetoothLeService.initialize()) {
					finish();
				} else {
					Log.i(TAG, "服务创建成功");
				}

			}

			@Override
			public void onServiceDisconnected(ComponentName componentName) {
				mBluetoothLeService = null;
				Log.i(TAG, "服务创建失败");
			}
		};

		// Devices without BLE get a toast and finish(). finish only schedules the close, so the
		// binding below still runs.
		if (!getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE)) {

			Toast.makeText(this, "Please turn Bluetooth power", Toast.LENGTH_SHORT)
					.show();
			finish();
		}

		initBlueService();
	}

	private void initData() {
		// Loads the record for the device id saved in SharedPreferencesUtil. A missing id sends
		// the user to MainActivity. If the lookup returns null, toString throws and the catch does
		// the same.
		String mKeyDeviceId = SharedPreferencesUtil.getDevice(this);
		if (mKeyDeviceId == null && statusEntity == null) {
			startActivity(new Intent(this, MainActivity.class));
			finish();
		} else {
			try {
				sd = new StatusDao(this);
				statusEntity = sd.findStatusByDeviceId(mKeyDeviceId);
				Log.i(TAG, "从数据库取出来的" + statusEntity.toString());
				if (statusEntity != null) {
					doStatusShow();
				}

				eq_name.setText(statusEntity.getDevicename());
			} catch (Exception e) {
				startActivity(new Intent(this, MainActivity.class));
				finish();
			}
		}
	}

	private void initBlueService() {
		// The location permission is requested only when it is not granted and no rationale is
		// needed; binding and starting the service happen either way. startService keeps the
		// service running after unbind.
		if ((ContextCompat.checkSelfPermission(this,
				Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
				&& !ActivityCompat.shouldShowRequestPermissionRationale(
				this,
				Manifest.permission.ACCESS_COARSE_LOCATION)) {// 判断是否需要向用户解释为什么需要申请该权限
			ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
					PERMISSION_REQUEST_COARSE_LOCATION);
		}

		Intent gattServiceIntent = new Intent(this, BluetoothLeService.class);
		bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
		startService(gattServiceIntent);
		Log.i(TAG, "绑定蓝牙服务");
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions, int[] grantResults) {
		// Only the coarse-location request is handled, and a denial just shows a toast.
		switch (requestCode) {
			case PERMISSION_REQUEST_COARSE_LOCATION:
				if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {// 判断申请的权限是否通过
					Toast.makeText(this, "蓝牙权限未开启,请设置", Toast.LENGTH_SHORT)
							.show();
				}
				break;
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	private Button btnConfirm;

	private void initViewGuider() {
		// Finds every view and wires the listeners; this must run before initData and
		// doStatusShow, which write into these fields.
		btnConfirm = findViewById(R.id.btnConfirm);

		// The confirm button is hidden, and its click only logs.
		btnConfirm.setVisibility(View.INVISIBLE);

		window_check = findViewById(R.id.window_check);
		valve_check = findViewById(R.id.valve_check);
		tongsuo_check = findViewById(R.id.tongsuo_btn);
		// A CheckBox toggles itself before its click listener runs, so the command built next
		// already carries the new state.
		window_check.setOnClickListener(this);
		valve_check.setOnClickListener(this);
		tongsuo_check.setOnClickListener(this);

		valve_status = findViewById(R.id.valve_status);
		window_status = findViewById(R.id.window_status);
		tongsuo_status = findViewById(R.id.tongsuo_status);

		timer_mode = findViewById(R.id.timer_mode);
		handle_mode = findViewById(R.id.handle_mode);
		fangdong_mode = findViewById(R.id.fangdong_mode);

		timer_mode.setOnClickListener(this);
		handle_mode.setOnClickListener(this);
		fangdong_mode.setOnClickListener(this);
		btnConfirm.setOnClickListener(this);

		bar_setting_temp = findViewById(R.id.setting_temp);
		// Only the end of a drag sends. Lifting the finger sets isTempChange, so the arc value
		// becomes the new setpoint of the current mode.
		bar_setting_temp
				.setOnSeekArcChangeListener(new ColorArcProgressBar.OnSeekArcChangeListener() {
					@Override
					public void onStopTrackingTouch(ColorArcProgressBar seekArc) {
						isTempChange = true;
						sendDataWithPopWin();

					}

					@Override
					public void onStartTrackingTouch(ColorArcProgressBar seekArc) {

					}

					@Override
					public void onProgressChanged(ColorArcProgressBar seekArc,
												  float progress, boolean fromUser) {

					}
				});

		battay_text = findViewById(R.id.quantitydesc);

		back_img = findViewById(R.id.goBack);
		back_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TempControlDetail2Activity.this,
						MainActivity.class);
				startActivity(intent);
				finish();
			}
		});

		edit_img = findViewById(R.id.detailEdit);
		edit_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Entries of DeivceOperation by position: 0 connects, 1 asks before deleting, 2
				// renames.
				ECListDialog mListDialog = new ECListDialog(TempControlDetail2Activity.this,
						getResources().getStringArray(R.array.DeivceOperation));
				mListDialog.setTitle(getResources().getString(R.string.manage));
				mListDialog.setOnDialogItemClickListener(new ECListDialog.OnDialogItemClickListener() {

					@Override
					public void onDialogItemClick(Dialog d, int position) {
						switch (position) {
							case 0:
								Log.i(TAG, "连接设备");
								progressDialog = new ProgressDialog(TempControlDetail2Activity.this,
										getString(R.string.connect_dialog_message));
								progressDialog.show();
								connectDevice();
								break;
							case 1:
								ECAlertDialog.buildAlert(
										TempControlDetail2Activity.this,
										getResources().getString(
												R.string.delete_or_not),
										getResources().getString(R.string.cancel),
										getResources().getString(R.string.ok),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog, int which) {

											}
										},
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog, int which) {
												Log.i(TAG, "删除设备");
												// Removes the row by device id and nulls the record
												// before leaving for MainActivity.
												sd = new StatusDao(
														TempControlDetail2Activity.this);
												sd.delete(statusEntity.getDeviceid());
												statusEntity = null;
												Intent intent = new Intent(
														TempControlDetail2Activity.this,
														MainActivity.class);
												startActivity(intent);
												finish();
											}
										}).show();
								break;
							case 2:
								alertDialog = ECAlertDialog.buildAlert(
										TempControlDetail2Activity.this,
										getResources().getString(
												R.string.update_name),
										getResources().getString(R.string.cancel),
										getResources().getString(R.string.ok),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog, int which) {
												// Cancel passes true to setDismissFalse, while an
												// empty name below passes false and saves nothing.
												alertDialog.setDismissFalse(true);
											}
										},
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {

												String name = ((EditText) alertDialog
														.getContent()
														.findViewById(R.id.tet))
														.getText().toString()
														.trim();
												// A trimmed empty name is refused with name_is_null;
												// a non-empty name is saved and shown at once.
												if (!TextUtils
														.isEmpty(name)) {

													statusEntity
															.setDevicename(name);
													sd = new StatusDao(
															TempControlDetail2Activity.this);
													Log.i(TAG,
															"dilog2+updata");
													sd.updateStatus(statusEntity);

													eq_name.setText(statusEntity
															.getDevicename());
												} else {
													alertDialog
															.setDismissFalse(false);
													Toast.makeText(
															TempControlDetail2Activity.this,
															getResources()
																	.getString(
																			R.string.name_is_null),
															Toast.LENGTH_SHORT)
															.show();
												}

											}
										});
								alertDialog.setContentView(R.layout.edit_alert);
								alertDialog.setTitle(getResources().getString(
										R.string.update_name));
								// Prefills the field with the current name and puts the cursor at
								// its end.
								EditText edittext = alertDialog
										.getContent().findViewById(R.id.tet);
								edittext.setText(statusEntity.getDevicename());
								edittext.setSelection(statusEntity
										.getDevicename().length());
								alertDialog.show();
								break;
						}

					}

				});
				mListDialog.show();

			}

		});

		root = findViewById(R.id.root);
		// On API 19 and above, the root is padded by the status bar height so the content starts
		// below it.
		if (Build.VERSION.SDK_INT >= 19) {
			// 沉浸式状态栏
			int height = UnitTools.getStatusBarHeight(this);
			root.setPadding(0, height, 0, 0);
		}

		showStatus = findViewById(R.id.showStatus);

		signal = findViewById(R.id.signalPosition);
		quatity = findViewById(R.id.quantityPosition);
		deviceLogo = findViewById(R.id.devicePosition);
		deviceLogo.setImageResource(R.drawable.detail14);
		deviceOnOffLine = findViewById(R.id.deviceOnOffLine);

		eq_name = findViewById(R.id.eq_name);
		// Marquee scrolling needs the view selected and focusable; a repeat limit of -1 scrolls
		// without end.
		eq_name.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		eq_name.setSelected(true);
		eq_name.setFocusable(true);
		eq_name.setFocusableInTouchMode(true);
		eq_name.setMarqueeRepeatLimit(-1);

	}


	/**
	 * 连接设备
	 */
	private void connectDevice() {
		// Starts a connection to the stored device id, and the outcome arrives later as
		// ACTION_GATT_CONNECTED or ACTION_Connect_Fail. A null service or a false return closes
		// the wait dialog, shows connect_creat_alert and leaves the retry counter untouched.
		Log.i(TAG, "connectDevice():deviceid" + statusEntity.getDeviceid());
		if (mBluetoothLeService == null || !mBluetoothLeService.connect(statusEntity.getDeviceid())) {
			closeDialog();
			Toast.makeText(this, getString(R.string.connect_creat_alert),
					Toast.LENGTH_LONG).show();
		}
	}


	/**
	 * 更新实时数据
	 */
	private void doStatusShow() {
		// Redraws the screen from statusEntity and saves the record on every call. The status text
		// is overwritten in order: normal first, low_battery at 15 or less, install_mode in
		// install mode, and offline when getTempLast exceeds 30. Any exception, such as a null
		// record, draws a fallback of offline text, full-battery icons, zero values and hand mode.
		Log.i(TAG, "更新来的数据" + statusEntity.toString());

		sd = new StatusDao(this);
		Log.i(TAG, "doStatusShow+updata");
		sd.updateStatus(statusEntity);

		try {
			showStatus.setText(getResources().getString(R.string.normal));
			root.setBackgroundColor(getResources().getColor(R.color.dark_blue));
			int battery = statusEntity.getBattery();
			if (battery <= 15) {
				root.setBackgroundColor(getResources().getColor(
						R.color.device_warn));
				showStatus.setText(getResources().getString(R.string.low_battery));
			}
			quatity.setImageResource(ShowBascInfor.choseQPic(battery));
			battay_text.setText(ShowBascInfor.choseLNum(battery));
			// The signal is formatted as two digits before the lookup; for example, 7 becomes
			// "07".
			signal.setImageResource(ShowBascInfor.choseSPic(String.format("%02d", statusEntity.getSignal())));

			// On the switches, 3 means enabled. Within the enabled state, the second field
			// (getWindows, getValves) picks the open or error image.
			if (statusEntity.getWindow() == 3) {
				window_check.setChecked(true);
				if (statusEntity.getWindows() == 3) {
					window_status
							.setImageResource(R.drawable.ui361a_window_open);
				} else {
					window_status
							.setImageResource(R.drawable.ui361a_window_normal);
				}
			} else {
				window_status
						.setImageResource(R.drawable.ui361a_window_disable);

				window_check.setChecked(false);
			}

			if (statusEntity.getValve() == 3) {
				valve_check.setChecked(true);
				if (statusEntity.getValves() == 3) {
					valve_status
							.setImageResource(R.drawable.ui361a_famen_error);
				} else {
					valve_status
							.setImageResource(R.drawable.ui361a_famen_normal);
				}
			} else {
				valve_status
						.setImageResource(R.drawable.ui361a_famen_disable);
				valve_check.setChecked(false);
			}
			Log.i(TAG, statusEntity.toString());
			if (statusEntity.getLock() == 3) {

				tongsuo_status
						.setImageResource(R.drawable.ui361a_suo_select);
				tongsuo_check.setChecked(true);
			} else {
				tongsuo_status
						.setImageResource(R.drawable.ui361a_suo_disable);
				tongsuo_check.setChecked(false);
			}

			// getAuto selects the mode. 1 is proof with a maximum of 15, 2 is timer, 3 is hand,
			// and 4 is install, which shows a dialog instead of a setpoint. A setpoint above 30 is
			// treated as invalid and shown as 0.
			switch (statusEntity.getAuto()) {
				case StatusEntity.PROOF_MODEL:
					setting_mode = StatusEntity.PROOF_MODEL;

					timer_mode.setImageResource(R.drawable.ui361a_timer);
					handle_mode.setImageResource(R.drawable.ui361a_handle);
					fangdong_mode
							.setImageResource(R.drawable.ui361a_fangdong_select);
					bar_setting_temp.setMaxValues(15);
					if (install_alertDialog != null
							&& install_alertDialog.isShowing()) {
						install_alertDialog.dismiss();
					}
					if (statusEntity.getTempProofSet() > 30) {

						bar_setting_temp.setCurrentValues(0);
					} else {
						bar_setting_temp.setCurrentValues(statusEntity
								.getTempProofSet());
					}
					Log.i(TAG, "show proof" + statusEntity.getTempProofSet());
					break;
				case StatusEntity.AUTO_MODEL:
					setting_mode = StatusEntity.AUTO_MODEL;

					timer_mode
							.setImageResource(R.drawable.ui361a_timer_select);
					handle_mode.setImageResource(R.drawable.ui361a_handle);
					fangdong_mode.setImageResource(R.drawable.ui361a_fangdong);
					bar_setting_temp.setMaxValues(30);
					if (install_alertDialog != null
							&& install_alertDialog.isShowing()) {
						install_alertDialog.dismiss();
					}
					if (statusEntity.getTempTimeSet() > 30) {

						bar_setting_temp.setCurrentValues(0);
					} else {
						bar_setting_temp.setCurrentValues(statusEntity
								.getTempTimeSet());
					}
					Log.i(TAG, "show auto" + statusEntity.getTempTimeSet());
					break;
				case StatusEntity.HAND_MODEL:
					setting_mode = StatusEntity.HAND_MODEL;

					timer_mode.setImageResource(R.drawable.ui361a_timer);
					handle_mode
							.setImageResource(R.drawable.ui361a_handle_select);
					fangdong_mode.setImageResource(R.drawable.ui361a_fangdong);
					bar_setting_temp.setMaxValues(30);
					if (install_alertDialog != null
							&& install_alertDialog.isShowing()) {
						install_alertDialog.dismiss();
					}
					if (statusEntity.getTempHandSet() > 30) {

						bar_setting_temp.setCurrentValues(0);
					} else {
						bar_setting_temp.setCurrentValues(statusEntity
								.getTempHandSet());
					}
					Log.i(TAG, "show hand" + statusEntity.getTempHandSet());
					break;
				case StatusEntity.INSTALL_MODEL:
					showStatus.setText(getResources().getString(R.string.install_mode));
					setting_mode = StatusEntity.INSTALL_MODEL;

					timer_mode.setImageResource(R.drawable.ui361a_timer);
					handle_mode
							.setImageResource(R.drawable.ui361a_handle_select);
					fangdong_mode.setImageResource(R.drawable.ui361a_fangdong);
					bar_setting_temp.setMaxValues(30);
					// The install dialog is built only when none is showing, so repeated install
					// frames do not stack dialogs; the other mode branches dismiss it.
					if (install_alertDialog == null
							|| (install_alertDialog != null && !install_alertDialog
							.isShowing())) {
						install_alertDialog = ECAlertDialog
								.buildPositiveAlert(
										TempControlDetail2Activity.this,
										R.string.gs361_install_construction,
										null);
						install_alertDialog.setCancelable(true);
						install_alertDialog.setCanceledOnTouchOutside(false);

						install_alertDialog.show();
					}
					break;
			}

			// The second arc value comes from getTempLast; above 30 it shows 0 and the status text
			// becomes offline.
			if (statusEntity.getTempLast() > 30) {

				bar_setting_temp.setSubCurrentValues(0);

				showStatus.setText(getResources().getString(R.string.offline));
			} else {
				bar_setting_temp.setSubCurrentValues(statusEntity.getTempLast());
			}

		} catch (Exception e) {
			showStatus.setText(getResources().getString(R.string.offline));

			quatity.setImageResource(ShowBascInfor.choseQPic(100));
			battay_text.setText(ShowBascInfor.choseLNum(100));

			bar_setting_temp.setCurrentValues(0);

			bar_setting_temp.setSubCurrentValues(0);

			// The fallback puts the screen in hand mode, so the next command sent uses hand.
			setting_mode = StatusEntity.HAND_MODEL;

			timer_mode.setImageResource(R.drawable.ui361a_timer);
			handle_mode.setImageResource(R.drawable.ui361a_handle_select);
			fangdong_mode.setImageResource(R.drawable.ui361a_fangdong);

			if (install_alertDialog != null && install_alertDialog.isShowing()) {
				install_alertDialog.dismiss();
			}
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Cancelling the Timer stops UpdateCommandTask, so no TIMEOUT is posted after the activity
		// is gone.
		if (timer_set != null) {
			timer_set.cancel();
			timer_set = null;
			timertask = null;
		}

		try {
			// The flag makes this block run once, since a second unregisterReceiver on the same
			// receiver would throw.
			if ((mGattUpdateReceiver != null) && mReceiverTag) {

				mReceiverTag = false;
				unregisterReceiver(mGattUpdateReceiver);
				unbindService(mServiceConnection);
				if (mBluetoothLeService != null) {
					mBluetoothLeService.close();
				}
				mBluetoothLeService = null;

				if (handlerDelay != null) {
					handlerDelay.removeCallbacks(updateTimer);
				}
			}

			if (progressDialog != null) {
				progressDialog.dismiss();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View v) {
		// Each switch and mode icon ends in sendDataWithPopWin, which opens a wait dialog and
		// writes the full state.
		switch (v.getId()) {
			case R.id.btnConfirm:
				Log.i(TAG, "btnConfirm");
				break;
			case R.id.tongsuo_btn:
				sendDataWithPopWin();
				break;
			case R.id.valve_check:
				sendDataWithPopWin();
				break;
			case R.id.window_check:
				sendDataWithPopWin();
				break;
			// The arc maximum drops to 15, so the value is clamped first. The stored setpoint then
			// replaces it.
			case R.id.fangdong_mode:
				Log.i(TAG, "fangdong_mode");
				setting_mode = StatusEntity.PROOF_MODEL;
				float tempcurrent = bar_setting_temp.getCurrentValues();
				bar_setting_temp.setMaxValues(15);
				// Example: the arc reads 22 in hand mode, the clamp gives 15, and then a stored
				// proof setpoint of 8 replaces it.
				if (tempcurrent >= 15) {
					bar_setting_temp.setCurrentValues(15);
				} else {
					bar_setting_temp.setCurrentValues(tempcurrent);
				}

				timer_mode.setImageResource(R.drawable.ui361a_timer);
				handle_mode.setImageResource(R.drawable.ui361a_handle);
				fangdong_mode
						.setImageResource(R.drawable.ui361a_fangdong_select);

				if (statusEntity.getTempProofSet() > 30) {
					bar_setting_temp.setCurrentValues(0);
				} else {
					bar_setting_temp
							.setCurrentValues(statusEntity.getTempProofSet());
				}
				Log.i(TAG, "onclick proof" + statusEntity.getTempProofSet());

				// The record's mode changes before sending; with isTempChange false, the stored
				// setpoints go out unchanged.
				statusEntity.setAuto(StatusEntity.PROOF_MODEL);
				sendDataWithPopWin();
				break;
			case R.id.handle_mode:
				Log.i(TAG, "handle_mode");
				setting_mode = StatusEntity.HAND_MODEL;
				float tempcurrent2 = bar_setting_temp.getCurrentValues();
				// Hand and timer modes keep the arc value when the maximum returns to 30, then
				// show their stored setpoint instead.
				bar_setting_temp.setMaxValues(30);
				bar_setting_temp.setCurrentValues(tempcurrent2);
				timer_mode.setImageResource(R.drawable.ui361a_timer);
				handle_mode.setImageResource(R.drawable.ui361a_handle_select);
				fangdong_mode.setImageResource(R.drawable.ui361a_fangdong);

				if (statusEntity.getTempHandSet() > 30) {
					bar_setting_temp.setCurrentValues(0);
				} else {
					bar_setting_temp
							.setCurrentValues(statusEntity.getTempHandSet());
				}
				Log.i(TAG, "onclick hand" + statusEntity.getTempHandSet());

				statusEntity.setAuto(StatusEntity.HAND_MODEL);
				sendDataWithPopWin();
				break;
			case R.id.timer_mode:
				Log.i(TAG, "timer_mode");
				// A second tap while already in timer mode opens TempControlTimerListActivity for
				// this device id and still resends the current state.
				if (setting_mode == StatusEntity.AUTO_MODEL) {
					Intent timer = new Intent(TempControlDetail2Activity.this,
							TempControlTimerListActivity.class);
					timer.putExtra("eqid", statusEntity.getDeviceid());
					startActivity(timer);

				} else {
					setting_mode = StatusEntity.AUTO_MODEL;
					float tempcurrent3 = bar_setting_temp.getCurrentValues();
					bar_setting_temp.setMaxValues(30);
					bar_setting_temp.setCurrentValues(tempcurrent3);
					timer_mode
							.setImageResource(R.drawable.ui361a_timer_select);
					handle_mode.setImageResource(R.drawable.ui361a_handle);
					fangdong_mode.setImageResource(R.drawable.ui361a_fangdong);

				}
				if (statusEntity.getTempTimeSet() > 30) {
					bar_setting_temp.setCurrentValues(0);
				} else {
					bar_setting_temp
							.setCurrentValues(statusEntity.getTempTimeSet());
				}
				statusEntity.setAuto(StatusEntity.AUTO_MODEL);
				Log.i(TAG, "onclick auto" + statusEntity.getTempTimeSet());

				sendDataWithPopWin();
				break;
			default:
				break;

		}

	}


	// 打开加载进度条
	private void openWaitProdialog() {
		progressDialog = new ProgressDialog(
				TempControlDetail2Activity.this, R.string.wait);
		progressDialog.show();

	}

	/**
	 * Starts one user change: opens the wait dialog and resets sendCount so the timeout handler
	 * allows two resends.
	 */
	private void sendDataWithPopWin() {
		openWaitProdialog();
		// 开始发送数据
		sendCount = 0;
		sendDataForResend();

	}

	private void sendDataForResend() {

		// Builds the command from what is on screen now, so a resend after a timeout picks up the
		// current arc and checkbox state. The arc value replaces a setpoint only while
		// isTempChange is true, and only for setting_mode; a mode of -1 matches no case and leaves
		// every setpoint as it is.
		float tempcurrent = bar_setting_temp.getCurrentValues();
		// 当前设置
		newStatus = new StatusEntity();
		switch (setting_mode) {
			case StatusEntity.PROOF_MODEL:
				Log.i(TAG,
						"proof send:" + tempcurrent + ";"
								+ statusEntity.getTempProofSet());
				if (isTempChange) {
					statusEntity.setTempProofSet(tempcurrent);
				}
				break;
			case StatusEntity.AUTO_MODEL:
				Log.i(TAG,
						"auto send:" + tempcurrent + ";"
								+ statusEntity.getTempTimeSet());
				if (isTempChange) {
					statusEntity.setTempTimeSet(tempcurrent);
				}
				break;
			case StatusEntity.HAND_MODEL:
				Log.i(TAG,
						"hand send:" + tempcurrent + ";"
								+ statusEntity.getTempHandSet());
				if (isTempChange) {
					statusEntity.setTempHandSet(tempcurrent);
				}
				break;
			default:
				break;
		}

		// The switches are rebuilt from the checkboxes: checked gives 3 and unchecked gives 1.
		statusEntity.setValve(valve_check.isChecked() ? 3 : 1);
		statusEntity.setWindow(window_check.isChecked() ? 3 : 1);
		statusEntity.setLock(tongsuo_check.isChecked() ? 3 : 1);
		statusEntity.setAuto(setting_mode);
		setCommandSend(statusEntity);
	}

	private void closeDialog() {
		// Dismisses only a dialog that is showing, so the many handler branches that call it need
		// no check of their own.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			Log.i(TAG, "closeDialog");
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Raised before registering, so onDestroy knows the receiver and binding exist.
		mReceiverTag = true;
		initBlue();
		// From API 33 the flag form is used; RECEIVER_NOT_EXPORTED keeps broadcasts from other
		// apps out.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(mGattUpdateReceiver,
					BluetoothLeService.makeGattUpdateIntentFilter(),
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mGattUpdateReceiver,
					BluetoothLeService.makeGattUpdateIntentFilter());
		}

		// Reconnects on every resume, since onPause calls close on the service.
		if (statusEntity.getDeviceid() != null) {
			autoConnectDevice();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mBluetoothLeService != null) {
			mBluetoothLeService.close();
		}
	}

	private void autoConnectDevice() {
		// Marks the device offline before connecting, so commands are refused until
		// CONNECT_SUCCESS, and failures retry through CONNECT_FAIL.
		Log.i(TAG, "正在连接");
		progressDialog = new ProgressDialog(this, R.string.connect_dialog_message);
		progressDialog.show();
		statusEntity.setConnected(1);
		connectedDeviceSon();
	}
	/**
	 * Waits 2 s on a plain thread and then connects on the main thread. If the service has not
	 * bound yet, or was released in onDestroy, the connect fails with the connect_creat_alert toast.
	 */
	private void connectedDeviceSon() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						connectDevice();
					}
				});
			}
		}).start();
	}
}

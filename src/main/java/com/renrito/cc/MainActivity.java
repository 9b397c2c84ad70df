/*
 * Runs the main tabbed screen, keeps a FastBle link to a sensor device, and asks the server for an
 * app update and a shop link. On creation it builds the pager, sends the shop-link and update
 * requests, and configures BleManager. It then checks Bluetooth, location and storage permissions;
 * once location is granted and GPS is on, scanning starts. Scan, connect and disconnect callbacks
 * move mScanState between 0 and 4 and call setBleState, which publishes the new state and, on
 * connect, writes the sample-seconds command, after which a worker thread enables the sensor's
 * notifications. Failed scans and disconnects retry through mHandler after 4 seconds. Downloaded
 * updates are installed only when their signature matches the installed app.
 */
package com.renrito.cc;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleMtuChangedCallback;
import com.clj.fastble.callback.BleRssiCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;
import com.selletix.comyouhttp.SelletixHttpCallBack;
import com.selletix.comyouhttp.SelletixHttpClient;
import com.selletix.comyouhttp.SelletixHttpProgram;
import com.renrito.community.FavNewsActivity;
import com.renrito.community.Fragment_Community;
import com.renrito.measure.Fragment_Measure;
import com.renrito.measure.SelectFamilyMemberActivity;
import com.renrito.my.AboutActivity;
import com.renrito.my.FeedbackActivity;
import com.renrito.my.Fragment_My;
import com.renrito.my.MessageSettingActivity;
import com.renrito.my.SettingCjActivity;
import com.renrito.my.UserLoacluploadActivity;
import com.renrito.record.Fragment_Record;
import com.renrito.report.AssetCopyer;
import com.renrito.user.AccountDetailActivity;
import com.renrito.user.FamilyMembersActivity;
import com.renrito.utils.BCConfig;
import com.renrito.utils.BCUtil;
import com.renrito.utils.BleConnectEventMessage;
import com.renrito.utils.BleSensor;
import com.renrito.utils.MySharedPreferences;
import com.renrito.utils.ToastUtils;
import com.renrito.views.DeviceSelectDialog;
import com.renrito.views.MyDialog;
import com.renrito.views.NoScrollViewPager;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends CCFragmentBaseActivity, whose getSupportFragmentManager backs the tab pager; the
 * activity is meant to outlive Back presses, see onBackPressed.
 */
public class MainActivity extends CCFragmentBaseActivity {
	/**
	 * Intent extra key sent to SelectFamilyMemberActivity; its value picks the measurement: 0 from
	 * lungMeasureAction, 1 heart, 2 camera, 3 medical.
	 */
	public static final String Extra_MeasureType = MainActivity.class.getName() + ".Extra_MeasureType";
	
	/**
	 * Same string as LocationManager.PROVIDERS_CHANGED_ACTION; mReceiver reacts to it by rerunning
	 * checkPermissions once GPS is on.
	 */
	public static final String GPS_ACTION = "android.location.PROVIDERS_CHANGED";
	public static final String Action_DeleteRecord = MainActivity.class.getName() + ".Action_DeleteRecord";

    /**
     * Broadcast sent by setBleState when the link reaches state 0 or state 4, always after the
     * application-wide connected flag has been updated.
     */
    public static final String Action_change_state = "Action_change_state";	
    /**
     * Assigned in onCreate before updateShopLink and queryUpdateInfo run, since both read the
     * token, phone number and password hash from it.
     */
    MySharedPreferences mySharedPreferences;

	LinearLayout radiogroup;
	NoScrollViewPager viewPager;
	
	Fragment_Measure measureFragment;
	Fragment_Record recordFragment;
	Fragment_Community communityFragment;
	Fragment_My myFragment;

	/**
	 * Same object as this; used as the Context for download toasts and the progress dialog.
	 */
	private Activity activity;
	/**
	 * Handle of the running xUtils download, kept so the progress dialog's cancel text can abort
	 * it.
	 */
	private HttpHandler<File> httpHandler;
	private final String tag = "MainActivity";

	/**
	 * Progress dialog views, assigned only by showDownloadDialog, which the download's onStart
	 * calls before onLoading or a cancel click use them.
	 */
	private TextView tvCur;
	private TextView tvCanCel;
	private AlertDialog downloadDialog;
	private ProgressBar pb;
	private final int current_tag = 0;
	
	
	/**
	 * Assigned in updateAPK; DownloadCompleteReceiver queries it for the download id stored in
	 * mEnqeue.
	 */
	private DownloadManager mManager;
	// 下载id表示符
	private long mEnqeue;
	private DownloadCompleteReceiver mDownloadReceiver;
	
	// 当前下载状态
	private boolean isDownloading = false;
	// 取消下载
	private final boolean isCancel = false;
	// 当前下载的长度
	private int contentLength;
	// 下载进度百分比的显示格式
	private final DecimalFormat df = new DecimalFormat("##0.00");

    /**
     * Link state, coded as listed above setBleState; written through changeBleState and also
     * directly by mReceiver when Bluetooth turns off.
     */
    private int mScanState= 0;
    /**
     * Created on the main thread in onCreate, so the scan retries posted to it also run on the
     * main thread.
     */
    private Handler mHandler= null;
    /**
     * Device picked from a scan or the selection dialog; mReceiver uses it to disconnect when
     * Bluetooth turns off.
     */
    private BleDevice mBleDeviceInfo = null;
    
    public static final int REQ_ENABLE_BT = 1;
    public static final int REQUEST_LOCATION_PERMISSION = 3;
    private static final int REQUEST_WRITE_EXTERNAL_STORAGE = 4;
    private static final int REQUEST_CODE_OPEN_GPS = 5;

    
    /**
     * Wraps the connected device; setBleState writes the sample command through it, and
     * configFirmware sends its setup requests through it.
     */
    public final BleSensor sensorDevice = new BleSensor();
    /**
     * Shown when a scan finds more than one matching device; its dismiss listener, set in
     * onCreate, either connects or schedules a new scan.
     */
    private DeviceSelectDialog mDeviceSelectDialog = null;

    /**
     * Heart and lung sampling seconds. They are 9 until setBleState reloads them from preferences
     * on each connect, and each must stay between 0 and 9 to encode as one ASCII digit.
     */
    int hearttimetext = 9;
    int lungttimetext = 9;
    
    
	/**
	 * Literal forms of BluetoothAdapter.EXTRA_STATE, EXTRA_PREVIOUS_STATE and
	 * ACTION_STATE_CHANGED, read by mReceiver.
	 */
	public static final String BT_EXTRA_STATE = "android.bluetooth.adapter.extra.STATE";
	public static final String BT_EXTRA_PREVIOUS_STATE = "android.bluetooth.adapter.extra.PREVIOUS_STATE";
	public static final String BT_STATE_CHANGED = "android.bluetooth.adapter.action.STATE_CHANGED";
	
	
	/**
	 * Refreshes the personal tab each time the screen returns; myFragment stays null until the
	 * pager first asks for page 2.
	 */
	@Override
	protected void onResume() {
		super.onResume();
                System.out.println("主方Main    onResume");
		if(myFragment!=null){
			myFragment.resume();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * Opens the home launcher in a new task instead of calling super, so Back never finishes this
	 * activity and the sensor link stays up.
	 */
	@Override
	public void onBackPressed() {
		Intent i = new Intent(Intent.ACTION_MAIN);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.addCategory(Intent.CATEGORY_HOME);
		startActivity(i);
	}
	
	/**
	 * Disconnects all devices first, then releases the BleManager singleton initialised in
	 * onCreate.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
        Log.e(tag, "onDestroy");
        
        BleManager.getInstance().disconnectAllDevice();

        BleManager.getInstance().destroy();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_main);


        // Plain handler with no extra message handling; it only serves as the target for delayed
        // scan retries.
        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
            }
        };
        
        // Must come before updateShopLink and queryUpdateInfo below, which read login data from
        // it.
        mySharedPreferences = MySharedPreferences.getInstance(this);
        
		activity = this;
		
		mDownloadReceiver = new DownloadCompleteReceiver();
	
		
		updateShopLink();
		setUpViews();

		System.out.println("主方Main    onCreate");
		
		checkDefaultHeadImage();
        // Runs on every creation whether or not a user is logged in, unlike updateShopLink, which
        // sends only when logged in.
        queryUpdateInfo();


        mDeviceSelectDialog = new DeviceSelectDialog(this);
        mDeviceSelectDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
			@Override
			public void onDismiss(DialogInterface dialog)
            {
                // An mSelectIndex of 0 or more means the user picked a device. Otherwise the state
                // becomes 2 (scan ended) and a new scan is queued for 4 seconds later.
                if(mDeviceSelectDialog.mSelectIndex >= 0)
                {
                    mBleDeviceInfo = mDeviceSelectDialog.getItem(mDeviceSelectDialog.mSelectIndex);
                    connect(mBleDeviceInfo);
                }
                else
				{
                    changeBleState(2);
                    mHandler.postDelayed(mScanRunnable, 4000);		    	
				}
			}
        });
        

        // BleManager must be initialised and configured before initBle, because an already granted
        // location permission starts a scan inside it straight away.
        BleManager.getInstance().init(getApplication());

        // One automatic reconnect after 5 s, a 20 s connect timeout and a 5 s timeout for each
        // GATT operation.
        BleManager.getInstance()
                .enableLog(true)
                .setReConnectCount(1, 5000)
                .setConnectOverTime(20000)
                .setOperateTimeout(5000);

        initBle();

        // Clears the application-wide connected flag that the heart and lung buttons check; only
        // setBleState sets it true, at state 4.
        CCApplication.getInstance().setConnectBlue(false);
	}

    /**
     * 注册蓝牙/GPS 状态监听并检查所需权限
     */
	private void initBle(){
        // The receiver is registered first, so a Bluetooth or GPS change caused by the requests
        // that follow is still seen.
        setFilter();
        checkPermissions();
        ReCheckPermission();
    }

	private void setFilter() {
		IntentFilter mFilter = new IntentFilter(BT_STATE_CHANGED);
		mFilter.addAction(GPS_ACTION);
		registerReceiver(mReceiver, mFilter);
	}

    /**
     * Watches Bluetooth adapter transitions and location provider changes, and moves the scan and
     * connect cycle to match.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BT_STATE_CHANGED.equals(action)) {
				int state = intent.getIntExtra(BT_EXTRA_STATE, 0);
				int preState = intent.getIntExtra(BT_EXTRA_PREVIOUS_STATE, 0);
				
				// Only the TURNING_ON to ON transition starts a scan, posted 500 ms later on
				// mHandler; other transitions into ON are ignored.
				if (BluetoothAdapter.STATE_TURNING_ON == preState && BluetoothAdapter.STATE_ON == state) {
                    Runnable scan = new Runnable(){
                        @Override
                        public void run() {
                            startScan();

                        }};
                    mHandler.postDelayed(scan, 500);
				} else if (BluetoothAdapter.STATE_ON == preState && BluetoothAdapter.STATE_TURNING_OFF == state) {
					// While scanning (1) or between scans (2), this cancels the scan and any
					// queued retry so that nothing fires with Bluetooth off, then reports state 0.
					if ((1 == mScanState) || (2 == mScanState)) {
						mScanState = 0;
						BleManager.getInstance().cancelScan();
						mHandler.removeCallbacks(mScanRunnable);
						setBleState();
					} else if ((3 == mScanState) || (4 == mScanState)) {
                        // For connecting (3) or connected (4), this disconnects only when FastBle
                        // reports the device connected. In that case onDisConnected in connect
                        // sets state 0 and queues a rescan.
                        if(BleManager.getInstance().isConnected(mBleDeviceInfo))
                        {
                            BleManager.getInstance().disconnect(mBleDeviceInfo);
                        }
					} else {
						mScanState = 0;
						setBleState();
					}
				}	
			}else if(intent.getAction().matches(GPS_ACTION)){
            		if (checkGPSIsOpen()) {
                        checkPermissions();
            		}
			}
		}
	};

    // mScanState: 0 未连接, 1 扫描中, 2 扫描结束, 3 连接中, 4 已连接
    private void setBleState() {
    	
    	// Does nothing while the app is in the background: no flag change, broadcast, EventBus
    	// post or command write happens. For example, a connect that completes in the background
    	// never sends the sample-seconds command from here.
    	if(!CCApplication.getInstance().getForeground())
    	{
    		return;
    	}
    	
		// State 0 clears the connected flag, broadcasts Action_change_state, posts a
		// BleConnectEventMessage with code 1 and shows a disconnected toast.
		if(0 == mScanState) {
			CCApplication.getInstance().setConnectBlue(false);
            sendBroadcast(new Intent(Action_change_state));
            
        	BleConnectEventMessage msg = new BleConnectEventMessage(1, "ble disconnected!");
            EventBus.getDefault().post(msg);

            Toast.makeText(getApplicationContext(), R.string.disconnected, Toast.LENGTH_SHORT).show();
		} else if(1 == mScanState) {
		} else if(2 == mScanState) {
		} else if(3 == mScanState) {
            Toast.makeText(getApplicationContext(), R.string.Device_connection, Toast.LENGTH_SHORT).show();
            Log.d("TAG","setBleState-Test000 +BLE_CONNECTING");
		} else if(4 == mScanState) {
            Log.d("TAG","setBleState-Test1111 +BLE_CONNECTED");
			// The flag is set true before the broadcast and the EventBus message with code 0 go
			// out, so listeners that read it see the connected state.
			CCApplication.getInstance().setConnectBlue(true);
            Log.d("TAG","setBleState-Test2222 +BLE_CONNECTED");
            sendBroadcast(new Intent(Action_change_state));
            Log.d("TAG","setBleState-Test3333 +BLE_CONNECTED");
            
        	BleConnectEventMessage msg = new BleConnectEventMessage(0, "ble connected!");
            Log.d("TAG","setBleState-Test4444 +BLE_CONNECTED");
            EventBus.getDefault().post(msg);

			// Reloaded on every connect, so settings changed since the last connection reach the
			// sensor. With 9 and 9 the bytes are 49, 57, 57, that is '1', '9', '9'; a value of 12
			// would give 60, which is not a digit.
			hearttimetext = MySharedPreferences.getInstance(this).getHeartCJtime();		   
            lungttimetext = MySharedPreferences.getInstance(this).getLungCJtime();
            // 命令字 '1' 加上心音、肺音采集秒数的 ASCII 数字
			byte[] strSeconds = {49, (byte) ((byte) hearttimetext + 48), (byte) (lungttimetext + 48)};

            Log.d("TAG","setBleState-Test5555 +BLE_CONNECTED");
            Log.d("TAG","strSeconds-Test " + strSeconds.toString());
			
			// Sent before configFirmware enables notifications, because onConnectSuccess calls
			// setBleState before onConfigFirmware.
			sensorDevice.writeSPPCommand(strSeconds);
            Log.d("TAG","setBleState-Test66666 +BLE_CONNECTED");
  
            Toast.makeText(getApplicationContext(), R.string.Connected, Toast.LENGTH_SHORT).show();
		}
	}



    /**
     * If Bluetooth is off, this asks the user to enable it and stops; scanning then starts from
     * mReceiver when the adapter reports ON. On Android 6.0 and later, fine location is either
     * passed to onPermissionGranted or requested. Below 6.0, with Bluetooth already on, nothing
     * further happens here.
     */
    private void checkPermissions() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (!bluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQ_ENABLE_BT);
        }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION,};
            List<String> permissionDeniedList = new ArrayList<>();

                for (String permission : permissions) {
                    int permissionCheck = ContextCompat.checkSelfPermission(this, permission);
                    if (permissionCheck == PackageManager.PERMISSION_GRANTED)
                    {
                        onPermissionGranted(permission);
                    } else {
                        permissionDeniedList.add(permission);
                    }
                }


			// Only the denied permissions are requested; the answer comes back in
			// onRequestPermissionsResult under REQUEST_LOCATION_PERMISSION.
			if (!permissionDeniedList.isEmpty()) {
                String[] deniedPermissions = permissionDeniedList.toArray(new String[permissionDeniedList.size()]);
                requestPermissions(deniedPermissions, REQUEST_LOCATION_PERMISSION);
				Log.d("TAG","requestPermissions " + deniedPermissions.toString());
            }
        }
    }

    /**
     * Requests read and write storage together when write is not granted. Nothing later acts on
     * the answer, since onRequestPermissionsResult handles only the location code.
     */
    private void ReCheckPermission()
    {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED)
        {
            //已经拒绝过一次,再次向用户说明
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                Toast.makeText(this, "请开通相关权限，否则无法正常使用本应用！", Toast.LENGTH_SHORT).show();
            }
            //进行权限请求
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_WRITE_EXTERNAL_STORAGE);
        } else {
            //已经授权
            Log.e("FwUpdateActivity", "checkPermission: 已经授权！");
        }
    }

    /**
     * The requestCode test sits in the loop condition, so other request codes loop zero times;
     * each granted entry is handled on its own.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (int i = 0; requestCode == REQUEST_LOCATION_PERMISSION && i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                onPermissionGranted(permissions[i]);
            }
        }
    }

    /**
     * Only fine location is handled. If GPS is off on 6.0 and later, a non-cancelable dialog
     * offers Cancel, which finishes the activity, or Settings, which opens location settings;
     * turning GPS on there fires GPS_ACTION and reruns checkPermissions. Otherwise the scan rule
     * is set before startScan so that the first scan uses it.
     */
    private void onPermissionGranted(String permission) {
        switch (permission) {
            case Manifest.permission.ACCESS_FINE_LOCATION:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !checkGPSIsOpen()) {
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.notifyTitle)
                            .setMessage(R.string.gpsNotifyMsg)
                            .setNegativeButton(R.string.cancel,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();
                                        }
                                    })
                            .setPositiveButton(R.string.setting1,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                            startActivityForResult(intent, REQUEST_CODE_OPEN_GPS);
                                        }
                                    })

                            .setCancelable(false)
                            .show();
                }else {
					setScanRule();
            		startScan();
            	}
                break;
        }
    }

    /**
     * The guard against states 4 (connected) and 1 (scanning) means overlapping calls from the
     * receiver, retries and connect failures start at most one scan; states 0, 2 and 3 pass.
     */
    private void startScan() {
		if (4 != mScanState && 1 != mScanState) {
			Log.d("TAG"+"418","start scan");
            changeBleState(1);

            BleManager.getInstance().scan(new BleScanCallback()
			{
                @Override
                public void onScanStarted(boolean success)
				{
                    // A scan that fails to start is treated like an empty scan: the state becomes
                    // 2 and a retry runs in 4 s.
                    if(!success)
                    {
                        changeBleState(2);
                        mHandler.postDelayed(mScanRunnable, 4000);
                    }
				}

                @Override
                public void onLeScan(BleDevice bleDevice)
                {
                    super.onLeScan(bleDevice);
				}

                @Override
                public void onScanning(BleDevice result)
                {
                }

                @Override
                public void onScanFinished(List<BleDevice> scanResultList) {

                    // Keeps only devices whose name contains ESP_SPP_, dropping unnamed ones. One
                    // match connects directly, several open the selection dialog, and none queues
                    // a retry. While the dialog is open the state stays 1, so startScan ignores
                    // calls until the dismiss listener runs.
                    List<BleDevice> mscanResultList = new ArrayList<>();
                    for(int i=0;i<scanResultList.size();i++){
                        if((scanResultList.get(i).getName()!= null)
                               &&(scanResultList.get(i).getName().contains("ESP_SPP_"))){
                            mscanResultList.add(scanResultList.get(i));
                        }
                    }
                    int cnt = mscanResultList.size();
                    if(1 == cnt)
                    {
                        connect(mscanResultList.get(0));
                    }
                    else if(cnt > 1)
                    {
                        if(mDeviceSelectDialog != null)
                        {
                            mDeviceSelectDialog.UpdateDeviceList(mscanResultList);
                            mDeviceSelectDialog.show();
                        }
                    }
                    else
                    {
                        changeBleState(2);
                        mHandler.postDelayed(mScanRunnable, 4000);
                    }
				}
			});
            setBleState();
		}
	}

	/**
	 * One shared retry task, so a single removeCallbacks in mReceiver cancels every queued retry
	 * at once.
	 */
	Runnable mScanRunnable =  new Runnable()
	{
		@Override
		public void run()
		{
			startScan();
		}
	};

    /**
     * Moves the state to 3 on start, to 4 on success and back to 0 on disconnect, publishing each
     * change through setBleState.
     */
    private void connect(final BleDevice bleDevice) {
        BleManager.getInstance().connect(bleDevice, new BleGattCallback() {
            @Override
            public void onStartConnect() {
                changeBleState(3);
                Log.d("TAG","setBleState-Test000 +onStartConnect");
                setBleState();
                Log.d("TAG","setBleState-Test000 +onStartConnect3");
            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                // A failed connect rescans at once, without the 4 s delay; the state is still 3,
                // so startScan's guard lets it through.
                startScan();
            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                // The state and sensorDevice are set before setBleState because, at state 4,
                // setBleState writes the sample command through sensorDevice.
                changeBleState(4);
                sensorDevice.setConnected(true);
                mBleDeviceInfo = bleDevice;
				sensorDevice.setBleDevice(mBleDeviceInfo);
                setBleState();
                Log.d("TAG","setBleState-Test111 +onConnectSuccess03");
                readRssi(bleDevice);
                Log.d("TAG","setBleState-Test111 +onConnectSuccess1");
                // Requests a 263-byte MTU; the result is only logged, and configFirmware starts
                // without waiting for it.
                setMtu(bleDevice, 263);
                onConfigFirmware();
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
                // Any disconnect, whether requested or not, reports state 0 and queues a rescan in
                // 4 s.
                changeBleState(0);
                sensorDevice.setConnected(false);
                setBleState();
                mHandler.postDelayed(mScanRunnable, 4000);
            }
        });
    }

    /**
     * Reads the signal strength once after connecting; success and failure are only logged.
     */
    private void readRssi(BleDevice bleDevice) {
        BleManager.getInstance().readRssi(bleDevice, new BleRssiCallback() {

            @Override
            public void onRssiFailure(BleException exception) {
                Log.i("voll","onRssiFailure" + exception.toString());
                Log.d("TAG","setBleState-Test111 +onRssiFailure" + exception.toString());
            }

            @Override
            public void onRssiSuccess(int rssi) {
                Log.i("voll","onRssiSuccess: " + rssi);
                Log.d("TAG","setBleState-Test111 +onRssiSuccess" + rssi);
            }
        });
    }

    private void setMtu(BleDevice bleDevice, int mtu) {
        BleManager.getInstance().setMtu(bleDevice, mtu, new BleMtuChangedCallback() {
            @Override
            public void onSetMTUFailure(BleException exception) {
                Log.i("voll","onsetMTUFailure" + exception.toString());
                Log.d("TAG","setBleState-Test111 +setMtu" + exception.toString() + "-MTU=" +mtu);
            }

            @Override
            public void onMtuChanged(int mtu) {
                Log.i("voll","onMtuChanged: " + mtu);
                Log.d("TAG","setBleState-Test111 +setMtu-onMtuChanged" + mtu);
            }
        });
    }

    /**
     * configFirmware sleeps and spins, so it runs on its own thread rather than blocking the main
     * thread.
     */
    private void onConfigFirmware(){
        Thread newThread = new Thread(new Runnable() {
            public void run() {
				configFirmware();
            }});
        newThread.start();
    }

    /**
     * Walks steps 1 to 5, one per pass: steps 1 and 2 only advance, 3 sets connection parameters,
     * and 4 and 5 enable the two SPP notifications. After each step it polls
     * sensorDevice.checkIdle up to ten times with no delay, then sleeps 100 ms.
     */
    private void configFirmware()
    {
		int step = 1;
		int timeOutcnt = 0;

		while(timeOutcnt < 10 && step < 6)
		{				
			if(1 == step)
			{		
				step++;
			}
			else if(2 == step)
			{		
				step++;
			}
			else if(3 == step)
			{		
				sensorDevice.setConnectionParameters();
				step ++;
			}
			else if(4 == step)
			{		
				sensorDevice.enableSPPReceivedNotify(true);
				step ++;
			}
			else if(5 == step)
			{		
				sensorDevice.enableSPPStatusReceivedNotify(true);
				step ++;
			}
		
			timeOutcnt = 0;

			// If the sensor is still busy on the tenth poll, timeOutcnt ends at 10 and the outer
			// condition stops the sequence; for example, still busy after step 3 means steps 4 and
			// 5 never run. An idle answer leaves the count below 10, so the next step follows.
			while(false == sensorDevice.checkIdle() && (++timeOutcnt < 10))
			{
				//delay
			}

	        try {
	            Thread.sleep(100);
	        } catch (InterruptedException e) {
	            e.printStackTrace();
	        }	
		}
    }
    
    /**
     * Only records the state; callers must call setBleState themselves to publish it.
     */
    private void changeBleState(int state) {
		mScanState = state;
	}
    
    /**
     * Filters by the names in R.array.device_filter, where the true flag turns on FastBle's fuzzy
     * name match, and ends each scan after 5 s. There is no UUID or MAC filter and no
     * auto-connect; onScanFinished then narrows results to ESP_SPP_ names.
     */
    private void setScanRule(){
        String[] names = getResources().getStringArray(R.array.device_filter);
        String mac = null;
        boolean isAutoConnect = false;
        BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder()
                .setServiceUuids(null)
                .setDeviceName(true, names)
                .setDeviceMac(mac)
                .setAutoConnect(isAutoConnect)
                .setScanTimeOut(5000)
                .build();
        BleManager.getInstance().initScanRule(scanRuleConfig);         
    }

   /**
    * Returns false when no location service exists, so callers treat that the same as GPS being
    * off.
    */
   private boolean checkGPSIsOpen() {
        LocationManager locationManager  = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null)
            return false;
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

	/**
	 * Branches on the result code: 5 reruns checkPermissions, and 6 expects a SampleSeconds byte
	 * array laid out like the command in setBleState.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch(resultCode){
			case REQUEST_CODE_OPEN_GPS:
                checkPermissions();
                break;
			
			case 6:
				byte[] strSeconds = data.getByteArrayExtra("SampleSeconds");
				sensorDevice.writeSPPCommand(strSeconds);
				// Indexes 1 and 2 hold ASCII digits, so subtracting 48 recovers the seconds; for
				// example, byte 55 ('7') gives 7.
				BCConfig.HeartSoundSampleSeconds = strSeconds[1] - 48;
				BCConfig.LungSoundSampleSeconds = strSeconds[2] - 48;
				break;
			default:
				break;
		}
	}

	/**
	 * The default head image serves as a marker. When it is missing from the app's external files
	 * directory, AssetCopyer copies the assets there on a background task. A null directory skips
	 * the copy, and copy errors are only printed.
	 */
	private void checkDefaultHeadImage() {
		// 获得外部存储中 app 的文件路径
		File mAppDirectory = getExternalFilesDir(null);  
		System.out.println("app路径:"+mAppDirectory);
		if(mAppDirectory != null)
		{
			File headFile = new File(mAppDirectory, "icon_default_head_dad.png");  
			if(!headFile.exists()){
				new AsyncTask<String, Integer, String>() {
					protected String doInBackground(String... params) {
						AssetCopyer asset = new AssetCopyer(MainActivity.this);
						System.out.println("copy文件次数");
						try {
							asset.copy();
						} catch (IOException e) {
							e.printStackTrace();
						}
						return null;
					};														
				}.execute();
			}
		}
	}
	
	// --------------------------------------------------------------------
	
	// 点击事件
	
	/**
	 * 呼吸测量
	 */
	public void lungMeasureAction(View v)
	{
		// Heart and lung measuring need a connected sensor, checked through the application flag
		// set by setBleState; otherwise a toast is shown.
		if (CCApplication.getInstance().getConnectBlue())
		{
			Intent intent= new Intent(this, SelectFamilyMemberActivity.class); 
			intent.putExtra(Extra_MeasureType, 0);
			startActivity(intent);
		}
		else
			Toast.makeText(this, R.string.mainact1, Toast.LENGTH_SHORT).show();
	}
	
	public void accountDetailAction(View v)
	{
		Intent intent = new Intent(this,AccountDetailActivity.class);

		startActivity(intent);
	}

	/**
	 * 心跳测量
	 */
	public void heartMeasureAction(View v) {
		Log.e(tag, "test1111");		
		if(CCApplication.getInstance().getConnectBlue())
		{
			Intent intent = new Intent(this, SelectFamilyMemberActivity.class);
			intent.putExtra(Extra_MeasureType, 1);
			startActivity(intent);
		}
		else
		{
			Toast.makeText(this, R.string.mainact1, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 望诊
	 */
	public void cameraMeasureAction(View v) {
		// Camera (2) and medical (3) open member selection without needing the sensor.
		Intent i = new Intent(this, SelectFamilyMemberActivity.class);
		i.putExtra(Extra_MeasureType, 2);
		startActivity(i);
	}

	/**
	 * 我的收藏
	 */
	public void favAction(View v) {
		Intent intent = new Intent(this,FavNewsActivity.class);
		startActivity(intent);
	}
		
	/**
	 * 家庭成员
	 */
	public void familyMembersAction(View v) {
		Intent intent = new Intent(this,FamilyMembersActivity.class);

		startActivity(intent);	
	}
	/**
	 * 设置
	 * @param v
	 */
	public void settingAction(View v) {
		// Started with request code 6; onActivityResult handles a result that carries
		// SampleSeconds and forwards it to the sensor.
		Intent i = new Intent(this,SettingCjActivity.class);
		startActivityForResult(i,6);

	}
	
	/**
	 * 本地存储
	 */
	public void LocaluploadAction(View v) {
		Intent intent = new Intent(this,UserLoacluploadActivity.class);

		startActivity(intent);
	}
	
	/**
	 * 诊断
	 */
	public void medicialAction(View v) {
		Intent i = new Intent(this, SelectFamilyMemberActivity.class);
		i.putExtra(Extra_MeasureType, 3);
		startActivity(i);
	}
	

	/**
	 * 消息设置
	 */
	public void messageSettingAction(View v) {
		Intent intent = new Intent(this,MessageSettingActivity.class);
		startActivity(intent);
	}
	
	public void clearCacheAction(View v) {	     
		final MyDialog dialog = new MyDialog(this);
		dialog.setContent(getString(R.string.sure_to_clearcache));
		dialog.setLeftButtonText(getString(R.string.cancel));
		dialog.setRightButtonText(getString(R.string.ok));
		dialog.getLeftButton().setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
					dialog.dismiss();
			}
		});
		dialog.getRighrButton().setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View arg0) {
						ToastUtils.showToast(MainActivity.this, getString(R.string.clear_complete), 2000);	
						// The memory cache is cleared here on the main thread, but Glide requires
						// the disk cache to be cleared off it, hence the separate thread. The
						// toast appears before disk clearing finishes.
						Glide.get(MainActivity.this).clearMemory();  
	                        new Thread(new Runnable() {  
	                            @Override  
	                            public void run() {  
	                                Glide.get(MainActivity.this).clearDiskCache();  
	                            }  
	                        }).start();  
	                        // Runs right away, while the disk cache may still be clearing on the
	                        // other thread.
	                        myFragment.clearCache();
						dialog.dismiss();

					}
				});
		dialog.show();
	}

	public void feedbackAction(View v) {
		Intent intent = new Intent(this,FeedbackActivity.class);
		startActivity(intent);
	}
	
	public void aboutAction(View v) {
		Intent intent = new Intent(this,AboutActivity.class);
		startActivity(intent);
	}
		
	public void shopAction(View v){		
		Uri uri = Uri.parse(MySharedPreferences.getInstance(this).getShopLink());
		   
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
		
		startActivity(it);	
	}
	
	
	/**
	 * Builds the pager and selects tab 0. An offscreen limit of 3 with four pages keeps every
	 * page's fragment once it is created.
	 */
	private void setUpViews() {		
		FragmentManager fragmentManager = getSupportFragmentManager();
		viewPager = (NoScrollViewPager) findViewById(R.id.viewpager);
		viewPager.setAdapter(new MyFragmentPagerAdapter(fragmentManager));
		
		radiogroup = (LinearLayout) findViewById(R.id.radiogroup);

		// 设置默认fragment
		tabChanged(radiogroup.getChildAt(0));

		// 设置viewpager缓存的tab数量
		viewPager.setOffscreenPageLimit(3);
	}
	
	/**
	 * Reads the tab index from the view's String tag; a non-numeric tag throws
	 * NumberFormatException. Tags 0 to 3 move the pager, and any other number leaves the page
	 * unchanged and marks no tab selected. The loop expects four LinearLayout tabs, each holding
	 * an ImageView then a TextView.
	 */
	public void tabChanged(View view) {

		final int tag = Integer.valueOf((String) view.getTag());

		switch (tag) {
		case 0:
			viewPager.setCurrentItem(0);
			break;
		case 1:
			viewPager.setCurrentItem(1);
			break;
		case 2:
			viewPager.setCurrentItem(2);
			break;
		case 3:
			viewPager.setCurrentItem(3);
			break;
		}

		// 改变状态
		for (int i = 0; i < 4; i++) {
			final LinearLayout layout = (LinearLayout) radiogroup.getChildAt(i);
			final ImageView imageView = (ImageView) layout.getChildAt(0);
			final TextView textView = (TextView) layout.getChildAt(1);
			if (i == tag) {
				imageView.setSelected(true);
				textView.setSelected(true);
			} else {
				imageView.setSelected(false);
				textView.setSelected(false);
			}

		}
	}

/**
 * Page order is measure, record, my, community. Fragments are created on first request and cached
 * in the activity's fields, so onResume and clearCacheAction reach the same instances the pager
 * shows.
 */
private class MyFragmentPagerAdapter extends FragmentPagerAdapter {

	public MyFragmentPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;
		switch (position) {
		case 0:
			if (measureFragment == null) {
				measureFragment = new Fragment_Measure();

			}
			fragment =  measureFragment;
			break;
		case 1:
			if (recordFragment == null) {
				recordFragment = new Fragment_Record();
			}
			fragment =  recordFragment;
			break;		
		case 2:
			if (myFragment == null) {	
				myFragment = new Fragment_My();			
			}
			fragment =  myFragment;
			break;	
		case 3:
			if (communityFragment == null) {
				communityFragment = new Fragment_Community();
			}
			fragment =  communityFragment;
			break;
		default:
			fragment =  measureFragment;
			break;
		}

		return fragment;
	}

	@Override
	public int getCount() {
			// Must match the four tabs looped over in tabChanged.
			return 4;
	}
	
}

/**
 * Sends only for a logged-in user, posting the token, phone number and password hash plus BCUtil's
 * defaults to sp/link. On code 1 it saves the link and a Chinese or English title chosen by
 * isChinese. JSON errors and network failures leave the saved values untouched.
 */
public void updateShopLink() {
	if(mySharedPreferences.getIsLogined()){
		SelletixHttpClient client = new SelletixHttpClient(BCConfig.ServerIP + "sp/link");
		SelletixHttpProgram program = new SelletixHttpProgram();
		program.add("token", mySharedPreferences.getUserToken());
		program.add("account", mySharedPreferences.getUserPhoneNum());
		program.add("password", mySharedPreferences.getUserPwdMD5());	
		BCUtil.addDefaultProgram(this, program);
		client.postAsync(program, new SelletixHttpCallBack() {
			@Override
			public void onResponse(String response) {				
				Log.e(tag, "response:" + response);
				try {					
					JSONObject jsonObject = new JSONObject(response);
					if(jsonObject.getInt("code") == 1){
						jsonObject = jsonObject.getJSONObject("data");	
						String shoplink = jsonObject.getString("link");
						if(isChinese())
						{
							mySharedPreferences.saveShopTitle(jsonObject.getString("disaccountZh"));
						}
						else
						{
							mySharedPreferences.saveShopTitle(jsonObject.getString("disaccountEn"));
						}
						mySharedPreferences.saveShopLink(shoplink);
					}
				} catch (JSONException e) {

				}
			}

			@Override
			public void onFailure(String arg0, IOException arg1) {
			}
		});
	}
	}

//查询更新
private void queryUpdateInfo() {
		// Sends the installed version name with the login data to app/u. On code 1 the last
		// element of the data array is treated as the newest release, and its Chinese or English
		// description feeds the dialog; an empty array shows nothing.
		String versionName = BCUtil.getAppVersionName(this);
		System.out.println("获得软件的版本号:"+versionName);
		SelletixHttpClient client = new SelletixHttpClient(
				BCConfig.ServerIP + "app/u");
		SelletixHttpProgram program = new SelletixHttpProgram();
		program.add("token", mySharedPreferences.getUserToken());
		program.add("account", mySharedPreferences.getUserPhoneNum());
		program.add("password", mySharedPreferences.getUserPwdMD5());
		program.add("os", "android");
		program.add("version", versionName);
		BCUtil.addDefaultProgram(this, program);
		client.postAsync(program, new SelletixHttpCallBack() {
			@Override
			public void onResponse(String response) {
				Log.e(tag, "response:" + response);
				try {
					JSONObject jsonObject = new JSONObject(response);
					if (jsonObject.getInt("code") == 1) {
						JSONArray dataArray = jsonObject.optJSONArray("data");
						int verSize = dataArray.length();
						if (verSize > 0) {
							// verSize - 1 picks the last entry; for example, three entries give
							// index 2.
							JSONObject zuixinObj = dataArray.optJSONObject(verSize - 1);
							if(isChinese())
							{
								updateDialog(zuixinObj.optString("descZh"),zuixinObj.optString("downloadUrl"),zuixinObj.optInt("updateType"));
							}
							else
							{
								updateDialog(zuixinObj.optString("descEn"),zuixinObj.optString("downloadUrl"),zuixinObj.optInt("updateType"));
							}
						}
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

			}

			@Override
			public void onFailure(String arg0, IOException arg1) {

			}
		});
	}
/**
 * updateType 1 hides the left button and its divider, leaving only the update button; any other
 * value offers both. The right button starts downLoadApk and closes the dialog, while the left one
 * only closes it.
 */
private void updateDialog(String updateContent,final String downloadurl,final int updateType) {
		final MyDialog dialog = new MyDialog(MainActivity.this);
		dialog.setTitle(R.string.update_info);
		dialog.setContent(updateContent);
		if(updateType == 1){	
		dialog.getLeftButton().setVisibility(View.GONE)	;	
		dialog.getLine().setVisibility(View.GONE);
		}
		dialog.setLeftButtonText(getString(R.string.zbsj));
		dialog.setRightButtonText(getString(R.string.ljsj));
		dialog.getLeftButton().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {			
				dialog.dismiss();
			}
		});
		dialog.getRighrButton().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				downLoadApk(downloadurl);// 下载apk
				dialog.dismiss();
			}
		});
		dialog.show();
	}

/**
 * Requires mounted external storage; otherwise it shows a toast and stops. It downloads
 * DownloadBaseUrl plus the given path to TingYinBao.apk at the storage root through xUtils,
 * driving the progress dialog from the callbacks.
 */
protected void downLoadApk(String downloadurl) {
	String sdStatus = Environment.getExternalStorageState();
	if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
		ToastUtils.showToast(activity, getString(R.string.nocard), 1);
	}else{
	HttpUtils httpUtils = new HttpUtils();
	final String target = getDowloadPath() + File.separator
			+ "TingYinBao.apk";

	httpHandler = httpUtils.download(BCConfig.DownloadBaseUrl+downloadurl, target,
			new RequestCallBack<File>() {
				@Override
				public void onFailure(HttpException arg0, String arg1) {
					Toast.makeText(activity, "访问服务器失败", Toast.LENGTH_LONG)
							.show();
					if (downloadDialog.isShowing()) {
						downloadDialog.dismiss();
					}
					isDownloading = false;
				}

				@Override
				public void onSuccess(ResponseInfo<File> arg0) {
					Toast.makeText(activity, "下载成功", Toast.LENGTH_LONG).show();
					isDownloading = false;
					if (downloadDialog.isShowing()) {
						downloadDialog.dismiss();
					}
					// Installs only when the file's package name and signatures match the running
					// app; otherwise the downloaded file is deleted.
					if (hasSameSignature(target)) {
						InstallAPK(target);
					} else {
						new File(target).delete();
					}

				}

				@Override
				public void onStart() {
					super.onStart();
					showDownloadDialog();
					// Cancel aborts through httpHandler, which holds this download once
					// httpUtils.download has returned.
					tvCanCel.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							httpHandler.cancel();
							if (downloadDialog.isShowing()) {
								downloadDialog.dismiss();
							}
							isDownloading = false;
						}
					});

				}

				@Override
				public void onLoading(long total, long current, boolean isUploading) {
					super.onLoading(total, current, isUploading);
					isDownloading = true;

					// The int casts keep the bar correct only for sizes up to Integer.MAX_VALUE
					// bytes. The percent text uses two decimals; for example, current 2621440 of
					// total 5242880 gives 50.00%.
					pb.setMax((int) total);
					pb.setProgress((int) current);
					tvCur.setText(df.format((float) current / total * 100) + "%");
					if (current == total) {
						pb.setProgress(pb.getMax());
					}

				}
			});
		}
	}

/**
* 显示详细的下载进度弹框
*/
private void showDownloadDialog() {
	// Each call creates a new dialog and views and overwrites the fields the download callbacks
	// use; touches outside the dialog do not close it.
	AlertDialog.Builder adb = new AlertDialog.Builder(activity);
	downloadDialog = adb.create();
	View view = View.inflate(activity, R.layout.download_dialog_layout, null);
	downloadDialog.setView(view, 0, 0, 0, 0);
	downloadDialog.setCanceledOnTouchOutside(false); // 点击弹框外部时不取消弹框
	tvCur = (TextView) view.findViewById(R.id.tv_cursize);//cur,total
	tvCanCel = (TextView) view.findViewById(R.id.tv_cancel);
	pb = (ProgressBar) view.findViewById(R.id.download_pb);
	downloadDialog.show();

}

/**
 * 下载文件的路径（外部存储根目录）
 */
private String getDowloadPath() {
	// Root of shared external storage, used as the folder for TingYinBao.apk.
	return Environment.getExternalStorageDirectory().getAbsolutePath();
}
	/**
	 * Reads the package name and signatures from the archive without installing it; a missing,
	 * unreadable or unsigned archive fails. It passes only when the package name equals this app's
	 * and both signature arrays match element by element in order; a failed lookup of the
	 * installed app also fails.
	 */
	private boolean hasSameSignature(String apkPath) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return getPackageName().equals(archive.packageName)
					&& Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private void InstallAPK(String filePath) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.parse("file://" + filePath),
				"application/vnd.android.package-archive");
		startActivity(i);

	}
	/**
	 * 下载APK的广播接收者类
	 */
	class DownloadCompleteReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
				DownloadManager.Query q = new DownloadManager.Query();
				q.setFilterById(mEnqeue);
				Cursor c = mManager.query(q);
				// Only a successful download acts: its local URI becomes a path, is checked with
				// hasSameSignature, and is passed to the installer in a new task. Paused, pending,
				// running and failed states, a missing URI or a signature mismatch do nothing.
				if (c.moveToFirst()) {
					int status = c.getInt(c
							.getColumnIndex(DownloadManager.COLUMN_STATUS));
					switch (status) {
					case DownloadManager.STATUS_PAUSED:
						break;
					case DownloadManager.STATUS_PENDING:
						break;
					case DownloadManager.STATUS_RUNNING:
						break;
					case DownloadManager.STATUS_SUCCESSFUL:
						String uriString = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
						String apkPath = uriString == null ? null : Uri.parse(uriString).getPath();
						if (apkPath == null || !hasSameSignature(apkPath)) {
							break;
						}
						Intent install = new Intent(Intent.ACTION_VIEW);
						install.setDataAndType(Uri.parse(uriString), "application/vnd.android.package-archive");
						install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						MainActivity.this.startActivity(install);
						break; // 下载成功时
					case DownloadManager.STATUS_FAILED: // 下载错误时
						break;
					}
				}
			}
		}
	}
	/**
	 * Queues the download with the system DownloadManager into the public Downloads folder, over
	 * mobile or Wi-Fi, with a notification during and after. The returned id is what
	 * DownloadCompleteReceiver filters on.
	 */
	private void updateAPK(String downloadurl) {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			System.out.println("路径 : "
					+ Environment.getExternalStorageState());
			mManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
			DownloadManager.Request request = new DownloadManager.Request(
					Uri.parse(BCConfig.DownloadBaseUrl+downloadurl));
			request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
					| DownloadManager.Request.NETWORK_WIFI);
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
			request.setVisibleInDownloadsUi(true);
			request.setTitle(getString(R.string.update_ing));
			request.setDestinationInExternalPublicDir(
					Environment.DIRECTORY_DOWNLOADS, "TingYinBao.apk");
			mEnqeue = mManager.enqueue(request);
		} else {
			ToastUtils.showToast(activity, getString(R.string.nocard), 1);

		}
	}
	/**
	 * True when the current locale's language code is zh; picks the Chinese server fields over the
	 * English ones.
	 */
	private boolean isChinese()
	{
		return this.getResources().getConfiguration().locale.getLanguage().equals("zh");
	}
}

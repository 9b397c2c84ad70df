/*
 * Runs a single background thread with its own Looper that receives Bluetooth data messages and
 * passes ECG packets to one BleEcgData. getInstance creates and starts the thread on first use.
 * run prepares the looper and then creates mHandler, which senders use to post messages whose
 * Bundle carries the UUID, data bytes and device name under the EXTRA keys. exit and run share
 * this object's monitor, so a quit request made before the looper exists still stops the thread.
 */
package com.renrito.utils;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

public class BleDataStorage extends Thread {
	protected static final String TAG = "BleDataStorage";
	// 蓝牙数据
    public static final String EXTRA_UUID = "com.local.ble.BleDataStorage.EXTRA_UUID";
    public static final String EXTRA_DATA = "com.local.ble.BleDataStorage.EXTRA_DATA";
    public static final String EXTRA_NAME = "com.local.ble.BleDataStorage.EXTRA_NAME";
    
    private Looper mLooper;
    private boolean mQuit = false;
	/**
	 * Null until run has created it on the worker thread, so a caller right after getInstance must
	 * check it before posting.
	 */
	public Handler mHandler = null;
	private static BleDataStorage instance = null;
	private static Context mContext = null;
	private BleEcgData mBleEcgData = new BleEcgData();
    
    public static BleDataStorage getInstance(Context context) {
        if (instance == null) {
            instance = new BleDataStorage();
            instance.start();
        }
        // Replaced on every call, even when the thread already exists, and always with the
        // application context rather than the caller's.
        mContext = context.getApplicationContext();
        return instance;
    }    

    /**
     * Quits the looper, or makes run() end before looping if the looper is not ready yet, and
     * clears the singleton. The next getInstance then starts a new thread.
     */
    public synchronized void exit() {
		if (mLooper != null) {
			mLooper.quit();
			mLooper = null;
		} else {
			mQuit = true;
		}
		if (instance == this) {
			instance = null;
		}
	}

	static int cnt = 0;
	@Override
	public void run() {
		Looper.prepare();
        
        // Same monitor as exit: either exit sees mLooper and quits it, or run sees mQuit and
        // returns before looping.
        synchronized (this) {
            if (mQuit) {
                return;
            }
            mLooper = Looper.myLooper();
        }
		mHandler = new Handler(mLooper) {
			@Override
            public void handleMessage(Message msg) {
				Bundle data = msg.getData();
				// Each message must carry EXTRA_UUID; only data tagged with
				// EcgSensor.SPP_R_EN_UUID is parsed, anything else is logged.
				String typeStr = data.getString(EXTRA_UUID);
				if(typeStr.equals(EcgSensor.SPP_R_EN_UUID.toString())) {
					byte[] value = data.getByteArray(EXTRA_DATA);
					String name = data.getString(EXTRA_NAME);
					mBleEcgData.getEcgInfo(value, name);
				}
				else {
					Log.d(TAG, "Unknow data");
				}		
            }
        };
        // Blocks here handling messages until exit quits the looper.
        Looper.loop();   
    }
}

/*
 * Drives the stethoscope's command side over the BLE library on top of EcgSensor's link. Both
 * overridden setters pass the value to EcgSensor first and then keep their own copies of the
 * device and the link state. Both operations do nothing unless the last setConnected call passed
 * true. Incoming status notifications and write results are only logged.
 */
package com.renrito.utils;

import android.util.Log;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;

/**
 * The stethoscope: EcgSensor's link plus its status notifications and raw commands on the
 * command characteristic.
 */
public class BleSensor extends EcgSensor {
	private static final String TAG = "BleSensor";

	/**
	 * Copies of what EcgSensor was given, kept so the service and command characteristics can be
	 * addressed from here.
	 */
	private BleDevice bleDevice = null;
	private boolean connected = false;

	@Override
	public void setBleDevice(BleDevice bleDevice) {
		super.setBleDevice(bleDevice);
		this.bleDevice = bleDevice;
	}

	@Override
	public void setConnected(boolean connected) {
		super.setConnected(connected);
		this.connected = connected;
	}

	public void enableSPPStatusReceivedNotify(boolean enable) {
		if (!connected) {
			return;
		}
		if (!enable) {
			// Turning notification off also needs a connected link, because of the early return
			// above.
			BleManager.getInstance().stopNotify(bleDevice, SPP_SERVICE_UUID.toString(), SPP_CMD_R_EN_UUID.toString());
			return;
		}
		BleManager.getInstance().notify(bleDevice, SPP_SERVICE_UUID.toString(), SPP_CMD_R_EN_UUID.toString(),
				new BleNotifyCallback() {
					@Override
					public void onNotifySuccess() {
						Log.d(TAG, "status notify on");
					}

					@Override
					public void onNotifyFailure(BleException exception) {
						Log.e(TAG, "status notify failed " + exception);
					}

					@Override
					public void onCharacteristicChanged(byte[] data) {
						// The status bytes are not passed on; only their count is logged.
						Log.d(TAG, "status " + data.length);
					}
				});
	}

	public void writeSPPCommand(byte[] cmd) {
		if (!connected) {
			return;
		}
		// The write is queued by the BLE library, and its outcome reaches only the log.
		BleManager.getInstance().write(bleDevice, SPP_SERVICE_UUID.toString(), SPP_CMD_UUID.toString(), cmd,
				new BleWriteCallback() {
					@Override
					public void onWriteSuccess(int current, int total, byte[] justWrite) {
						Log.d(TAG, "command written");
					}

					@Override
					public void onWriteFailure(BleException exception) {
						Log.e(TAG, "command failed " + exception);
					}
				});
	}
}

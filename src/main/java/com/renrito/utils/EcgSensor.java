/*
 * Drives a BLE ECG device through the FastBle BleManager. A caller sets the device and the
 * connected flag, then either subscribes to notifications on the data characteristic or writes
 * text commands to the command characteristic. Each of these GATT operations sets mBusy, starts
 * the asynchronous call, then blocks the calling thread in waitIdle until a callback clears the
 * flag or about two seconds pass. Notification bytes are handed to BleDataProcess, and the device
 * and UUIDs are also recorded on CCApplication. Both operations do nothing while the connected
 * flag is false.
 */
package com.renrito.utils;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.renrito.cc.CCApplication;

import java.util.UUID;

public class EcgSensor {
	public static UUID SPP_SERVICE_UUID = UUID.fromString("0000abf0-0000-1000-8000-00805f9b34fb");
	public static UUID SPP_W_UUID = UUID.fromString("0000abf1-0000-1000-8000-00805f9b34fb");
	public static UUID SPP_R_EN_UUID = UUID.fromString("0000abf2-0000-1000-8000-00805f9b34fb");
	public static UUID SPP_CMD_UUID = UUID.fromString("0000abf3-0000-1000-8000-00805f9b34fb");
	public static UUID SPP_CMD_R_EN_UUID = UUID.fromString("0000abf4-0000-1000-8000-00805f9b34fb");

	private static final String TAG = "EcgSensor";


	private static final int GATT_TIMEOUT = 2000;// milliseconds

	
	private int battLevel = 100;

	private boolean connected = false;

	private BleDevice bleDevice = null;
	
	/**
	 * Volatile because the BleManager callbacks clear it while the calling thread polls it in
	 * waitIdle.
	 */
	private volatile boolean mBusy = false;

	
	public void setBleDevice( BleDevice bleDevice )
	{
		this.bleDevice = bleDevice;
	}

	
	/**
	 * Polls mBusy every 10 ms for at most i/10 - 1 rounds and returns true once it is clear with
	 * rounds left; for i=2000 that is up to 199 sleeps, about two seconds. When i/10 is 1 or less
	 * the loop never runs and the result is false. An interrupt is only printed, and polling then
	 * continues.
	 */
	public boolean waitIdle( int i) {
        i /= 10;
        while (--i > 0) {
            if (mBusy)
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            else
                break;
        }

        return i > 0 ? true : false;
	}

    public void setConnected(boolean connected)
    {
        this.connected = connected;
    }

	
	public void setConnectionParameters() {
		if ( connected == false )
        {
			return;
        }
	}

	public void enableSPPReceivedNotify(boolean enable )
	{
		if ( connected == false )
		{
			return;
		}
		if ( !enable )
		{
			BleManager.getInstance().stopNotify(bleDevice, SPP_SERVICE_UUID.toString(), SPP_R_EN_UUID.toString());
			return;
		}

		BluetoothGatt gatt = BleManager.getInstance().getBluetoothGatt( bleDevice );
		if ( gatt == null )
		{
			Log.e(TAG, "get BluetoothGatt error");
			return;
		}

		BluetoothGattService serv = gatt.getService(SPP_SERVICE_UUID);
		if ( serv == null )
		{
			Log.e(TAG, "enable spp notify error");
			return;
		}

		BluetoothGattCharacteristic characteristic = serv.getCharacteristic(SPP_R_EN_UUID);
		// The device and the service and notify UUIDs are stored on CCApplication before
		// subscribing, so they are recorded even if the subscription then fails.
		CCApplication.getInstance().setBel(bleDevice);
		CCApplication.getInstance().setUuid_service(characteristic.getService().getUuid().toString());
		CCApplication.getInstance().setUuid_notify(characteristic.getUuid().toString());
        // Set before notify() so that an early callback's clear is not overwritten. Any of the
        // three callbacks clears it, including the first data packet.
        mBusy = true;
        BleManager.getInstance().notify(bleDevice, characteristic.getService().getUuid().toString(),
                characteristic.getUuid().toString(), new BleNotifyCallback() {
                    @Override
                    public void onNotifySuccess() {
						Log.d("voll","onNotifySuccess");
                        mBusy = false;
                    }
                    @Override
                    public void onNotifyFailure(final BleException exception) {
						Log.d("voll","onNotifyFailure");
                        mBusy = false;
                    }

                    @Override
                    public void onCharacteristicChanged(byte[] data) {
						Log.d("voll","Changed"+data.length);
						// Each notification's raw bytes are passed unchanged to
						// BleDataProcess.onSppData.
						BleDataProcess.getInstance(CCApplication.getAppContext()).onSppData(data);
                        mBusy = false;
                    }
                });
                // Blocks up to about two seconds for the subscription result. A timeout is only
                // logged, and nothing here cancels the pending request.
                boolean rst =waitIdle(GATT_TIMEOUT);


        if (!rst )
        {
            Log.e(TAG, "enableSPPReceivedNotify fail");
            return;
        }

	}


    public void writeCmd( String cmd )
    {
        if ( connected == false)
        {
            return;
        }

        BluetoothGatt gatt = BleManager.getInstance().getBluetoothGatt( bleDevice );
        if ( gatt == null )
        {
            Log.e(TAG, "get BluetoothGatt error");
            return;
        }

        BluetoothGattService serv = gatt.getService(SPP_SERVICE_UUID);
        if ( serv == null )
        {
            Log.e(TAG, "write cmd error");
            return;
        }

        BluetoothGattCharacteristic characteristic = serv.getCharacteristic(SPP_CMD_UUID);
        // getBytes() uses the platform default charset, so for non-ASCII commands the bytes sent
        // depend on it.
        byte[] buff = cmd.getBytes();
        Log.d(TAG, "write cmd " + cmd);
        characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        boolean rst;
        // Same busy handshake as the notify path: either write callback clears the flag, and
        // waitIdle below waits up to about two seconds for that.
        mBusy = true;

        BleManager.getInstance().write(bleDevice,
                characteristic.getService().getUuid().toString(), characteristic.getUuid().toString(),
                buff,
                new BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        mBusy = false;
                    }

                    @Override
                    public void onWriteFailure(BleException exception) {
                        mBusy = false;
                    }
                });
        rst =waitIdle(GATT_TIMEOUT);


        if (!rst )
        {
            Log.e(TAG, "writeCmd fail");
            return;
        }
    }


    /**
     * waitIdle(50) makes at most four checks 10 ms apart. It returns true only if no GATT
     * operation is pending by roughly the last check.
     */
    public boolean checkIdle()
    {
        final boolean rst = waitIdle(50);
        return rst;
    }


}

package com.renrito.utils;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Hands each data packet from the stethoscope to the recorder that registered last: a Message
 * with what == MSG_SPP_DATA and the bytes under EXTRA_DATA in its Bundle. Packets that come while
 * no handler is set are dropped.
 */
public class BleDataProcess {
	public static final int MSG_SPP_DATA = 2;
	public static final String EXTRA_DATA = "BleDataProcess.EXTRA_DATA";

	private static BleDataProcess instance = null;

	private Handler sendHandler = null;

	public static synchronized BleDataProcess getInstance(Context context) {
		if (instance == null) {
			instance = new BleDataProcess();
		}
		return instance;
	}

	/** The latest handler replaces the one before; null stops delivery. */
	public synchronized void setSendHandler(Handler handler) {
		sendHandler = handler;
	}

	/** Called with every packet the device notifies on its data characteristic. */
	public synchronized void onSppData(byte[] data) {
		if (sendHandler == null || data == null) {
			return;
		}
		Message msg = sendHandler.obtainMessage(MSG_SPP_DATA);
		Bundle bundle = new Bundle();
		bundle.putByteArray(EXTRA_DATA, data);
		msg.setData(bundle);
		sendHandler.sendMessage(msg);
	}
}

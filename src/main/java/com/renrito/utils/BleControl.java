/*
 * Holds BLE constants: a scan duration in milliseconds and five connection states numbered 0 to 4.
 */
package com.renrito.utils;

/**
 * BLE相关控制指令定义；
 * 
 *
 */
public class BleControl {


	// Stops scanning after 4 seconds.
	public static final long SCAN_PERIOD = 4000;
	
	public static final int BLE_DISCONNECTED = 0;
	/**
	 * Each state is the previous one plus one, giving the order disconnected, scanning, scan over,
	 * connecting, connected.
	 */
	public static final int BLE_SCANING  = BLE_DISCONNECTED + 1;
	public static final int BLE_SCAN_OVER  = BLE_SCANING + 1;
	public static final int BLE_CONNECTING = BLE_SCAN_OVER + 1;
	public static final int BLE_CONNECTED = BLE_CONNECTING + 1;
}

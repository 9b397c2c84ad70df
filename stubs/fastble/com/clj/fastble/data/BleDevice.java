// Stand-in for FastBle's BleDevice (com.clj.fastble): a device a scan found, by name and MAC.
package com.clj.fastble.data;

import android.bluetooth.BluetoothDevice;

public class BleDevice {
    private final String name;
    private final String mac;

    /** A device as the system knows it; null gives a device with no name and no MAC. */
    public BleDevice(BluetoothDevice device) {
        this(device == null ? null : device.getName(), device == null ? null : device.getAddress());
    }

    /** A device seen by the stand-in's scan. */
    public BleDevice(String name, String mac) {
        this.name = name;
        this.mac = mac;
    }

    public String getName() {
        return name;
    }

    public String getMac() {
        return mac;
    }
}

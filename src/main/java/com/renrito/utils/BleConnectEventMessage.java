package com.renrito.utils;

// Posted on EventBus when the stethoscope link changes: type 0 connected, 1 disconnected.
public class BleConnectEventMessage {
    private final int type;
    private final String msg;

    public BleConnectEventMessage(int type, String msg) {
        this.type = type;
        this.msg = msg;
    }

    public int getType() {
        return type;
    }

    @Override
    public String toString() {
        return "BleConnectEventMessage{type=" + type + ", msg=" + msg + "}";
    }
}

// Stand-in for FastBle's BleManager (com.clj.fastble) together with the Bluetooth stethoscope
// behind it: no radio is used and no device is rebuilt. The stethoscope is "on" while the system
// property "stethoscope.wav" names an 8 kHz 16-bit mono WAV file. A scan then finds one device,
// ESP_SPP_STANDIN at 02:00:00:00:AB:F0 (while it is not connected), which connects at once. While
// notifications on its data characteristic (abf2) are on, it sends that file's PCM (header
// skipped) as 160-byte packets every 10 ms, 16000 bytes a second like the real device: the whole
// recording each time, with a 3 s pause before each recording. Writes are kept (getWrites) and
// answered with success. Every callback comes on the main looper, timed with Handler and
// SystemClock, so a Robolectric test moves it on by advancing the clock.
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleMtuChangedCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleRssiCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class BleManager {
    /** System property naming the WAV file the stand-in stethoscope plays. */
    public static final String SOUND_PROPERTY = "stethoscope.wav";
    public static final String DEVICE_NAME = "ESP_SPP_STANDIN";
    public static final String DEVICE_MAC = "02:00:00:00:AB:F0";

    private static final String TAG = "FastBle";
    private static final UUID SERVICE_UUID = UUID.fromString("0000abf0-0000-1000-8000-00805f9b34fb");
    private static final UUID WRITE_UUID = UUID.fromString("0000abf1-0000-1000-8000-00805f9b34fb");
    private static final UUID DATA_UUID = UUID.fromString("0000abf2-0000-1000-8000-00805f9b34fb");
    private static final UUID CMD_UUID = UUID.fromString("0000abf3-0000-1000-8000-00805f9b34fb");
    private static final UUID STATUS_UUID = UUID.fromString("0000abf4-0000-1000-8000-00805f9b34fb");

    private static final int PACKET_BYTES = 160;
    private static final long PACKET_MS = 10;
    private static final long BURST_PAUSE_MS = 3000;
    private static final long FOUND_AFTER_MS = 100;
    private static final long CONNECT_MS = 200;
    private static final int RSSI = -60;
    private static final int MIN_MTU = 23;
    private static final int MAX_MTU = 517;

    private static BleManager instance = null;

    private Application context = null;
    private Handler handler = null;
    private boolean logEnabled = false;
    private BleScanRuleConfig scanRule = new BleScanRuleConfig.Builder().build();
    private final Object scanToken = new Object();
    private boolean scanning = false;

    // The stand-in is the only device, so there is at most one connection.
    private boolean connected = false;
    private BleDevice connectedDevice = null;
    private BluetoothGatt gatt = null;
    private BleGattCallback gattCallback = null;
    private Streamer streamer = null;
    private final List<byte[]> writes = new ArrayList<>();

    public static synchronized BleManager getInstance() {
        if (instance == null) {
            instance = new BleManager();
        }
        return instance;
    }

    public void init(Application app) {
        context = app;
    }

    public BleManager enableLog(boolean enable) {
        logEnabled = enable;
        return this;
    }

    // The stand-in link never drops or stalls, so retries and time-outs never come into play.
    public BleManager setReConnectCount(int count, long intervalMs) {
        return this;
    }

    public BleManager setConnectOverTime(long timeMs) {
        return this;
    }

    public BleManager setOperateTimeout(int timeMs) {
        return this;
    }

    public synchronized void initScanRule(BleScanRuleConfig config) {
        scanRule = config != null ? config : new BleScanRuleConfig.Builder().build();
    }

    /**
     * Starts a scan of the rule's length. The stethoscope is seen shortly after the start when it
     * is on, not connected and passes the rule; onScanFinished gets every device seen.
     */
    public synchronized void scan(final BleScanCallback callback) {
        if (callback == null) {
            return;
        }
        if (scanning) {
            post(new Runnable() {
                public void run() {
                    callback.onScanStarted(false);
                }
            }, null, 0);
            return;
        }
        scanning = true;
        final List<BleDevice> found = new ArrayList<>();
        long timeOut = scanRule.getScanTimeOut() > 0 ? scanRule.getScanTimeOut() : 10000;
        post(new Runnable() {
            public void run() {
                callback.onScanStarted(true);
            }
        }, scanToken, 0);
        if (soundFile() != null && !connected && scanRule.accepts(DEVICE_NAME, DEVICE_MAC, SERVICE_UUID)) {
            post(new Runnable() {
                public void run() {
                    BleDevice device = new BleDevice(DEVICE_NAME, DEVICE_MAC);
                    found.add(device);
                    callback.onLeScan(device);
                    callback.onScanning(device);
                }
            }, scanToken, Math.min(FOUND_AFTER_MS, timeOut / 2));
        }
        post(new Runnable() {
            public void run() {
                synchronized (BleManager.this) {
                    scanning = false;
                }
                log("scan finished, " + found.size() + " device(s)");
                callback.onScanFinished(found);
            }
        }, scanToken, timeOut);
    }

    /** Stops a running scan; its callbacks not yet delivered are dropped. */
    public synchronized void cancelScan() {
        scanning = false;
        handler().removeCallbacksAndMessages(scanToken);
    }

    /**
     * Connects to the stethoscope: onStartConnect, then onConnectSuccess. Any other device (or the
     * stethoscope while it is off) gets onConnectFail.
     */
    public synchronized BluetoothGatt connect(final BleDevice device, final BleGattCallback callback) {
        if (callback == null) {
            return null;
        }
        final String mac = device == null ? null : device.getMac();
        if (!DEVICE_MAC.equals(mac) || soundFile() == null) {
            post(new Runnable() {
                public void run() {
                    callback.onStartConnect();
                    callback.onConnectFail(device, new BleException("no device at " + mac));
                }
            }, null, 0);
            return null;
        }
        if (gatt == null) {
            gatt = openGatt();
        }
        final BluetoothGatt g = gatt;
        gattCallback = callback;
        post(new Runnable() {
            public void run() {
                callback.onStartConnect();
            }
        }, null, 0);
        post(new Runnable() {
            public void run() {
                synchronized (BleManager.this) {
                    if (gattCallback != callback) {
                        return;
                    }
                    connected = true;
                    connectedDevice = device;
                }
                log("connected to " + mac);
                callback.onConnectSuccess(device, g, BluetoothGatt.GATT_SUCCESS);
            }
        }, null, CONNECT_MS);
        return g;
    }

    public synchronized boolean isConnected(BleDevice device) {
        return connected && device != null && DEVICE_MAC.equals(device.getMac());
    }

    /** Ends the connection: notifications stop and onDisConnected(true, ...) follows. */
    public void disconnect(BleDevice device) {
        final BleGattCallback callback;
        final BleDevice dev;
        final BluetoothGatt g;
        synchronized (this) {
            if (!isConnected(device)) {
                return;
            }
            stopStreaming();
            callback = gattCallback;
            dev = connectedDevice;
            g = gatt;
            connected = false;
            connectedDevice = null;
            gattCallback = null;
            gatt = null;
        }
        if (g != null) {
            g.disconnect();
            g.close();
        }
        log("disconnected from " + dev.getMac());
        post(new Runnable() {
            public void run() {
                callback.onDisConnected(true, dev, g, BluetoothGatt.GATT_SUCCESS);
            }
        }, null, 0);
    }

    public void disconnectAllDevice() {
        BleDevice device;
        synchronized (this) {
            device = connectedDevice;
        }
        disconnect(device);
    }

    /**
     * Disconnects, stops any scan and forgets everything, writes and the scan rule included;
     * callbacks not yet delivered are dropped.
     */
    public void destroy() {
        disconnectAllDevice();
        synchronized (this) {
            scanning = false;
            stopStreaming();
            handler().removeCallbacksAndMessages(null);
            gatt = null;
            gattCallback = null;
            writes.clear();
            scanRule = new BleScanRuleConfig.Builder().build();
        }
    }

    public synchronized void readRssi(BleDevice device, final BleRssiCallback callback) {
        if (!isConnected(device)) {
            final BleException e = new BleException("device not connected");
            post(new Runnable() {
                public void run() {
                    callback.onRssiFailure(e);
                }
            }, null, 0);
            return;
        }
        post(new Runnable() {
            public void run() {
                callback.onRssiSuccess(RSSI);
            }
        }, null, 0);
    }

    public synchronized void setMtu(BleDevice device, final int mtu, final BleMtuChangedCallback callback) {
        if (!isConnected(device) || mtu < MIN_MTU || mtu > MAX_MTU) {
            final BleException e = new BleException(isConnected(device)
                    ? "mtu " + mtu + " out of range" : "device not connected");
            post(new Runnable() {
                public void run() {
                    callback.onSetMTUFailure(e);
                }
            }, null, 0);
            return;
        }
        post(new Runnable() {
            public void run() {
                callback.onMtuChanged(mtu);
            }
        }, null, 0);
    }

    /** The connection's GATT, or null when the device is not connected. */
    public synchronized BluetoothGatt getBluetoothGatt(BleDevice device) {
        return isConnected(device) ? gatt : null;
    }

    /**
     * Turns on notifications. On the data characteristic the stethoscope starts its recordings
     * (replacing an earlier data subscription); on the status characteristic it only succeeds.
     */
    public synchronized void notify(BleDevice device, String uuidService, String uuidNotify,
            final BleNotifyCallback callback) {
        if (callback == null) {
            return;
        }
        UUID characteristic = parseUuid(uuidNotify);
        if (!isConnected(device)) {
            failNotify(callback, "device not connected");
            return;
        }
        if (!SERVICE_UUID.equals(parseUuid(uuidService))
                || !(DATA_UUID.equals(characteristic) || STATUS_UUID.equals(characteristic))) {
            failNotify(callback, "no notify characteristic " + uuidService + "/" + uuidNotify);
            return;
        }
        if (DATA_UUID.equals(characteristic)) {
            byte[] pcm;
            try {
                pcm = readPcm(soundFile());
            } catch (IOException e) {
                failNotify(callback, e.getMessage());
                return;
            }
            stopStreaming();
            streamer = new Streamer(pcm, callback);
            streamer.start();
            log("streaming " + pcm.length + " bytes per recording");
        }
        post(new Runnable() {
            public void run() {
                callback.onNotifySuccess();
            }
        }, null, 0);
    }

    /** Turns notifications off; on the data characteristic the recordings stop. */
    public synchronized boolean stopNotify(BleDevice device, String uuidService, String uuidNotify) {
        if (!isConnected(device) || !SERVICE_UUID.equals(parseUuid(uuidService))) {
            return false;
        }
        if (DATA_UUID.equals(parseUuid(uuidNotify))) {
            stopStreaming();
        }
        return true;
    }

    /** Writes to the write (abf1) or command (abf3) characteristic; the data is kept. */
    public synchronized void write(BleDevice device, String uuidService, String uuidWrite, byte[] data,
            BleWriteCallback callback) {
        UUID characteristic = parseUuid(uuidWrite);
        String error = null;
        if (data == null) {
            error = "no data";
        } else if (!isConnected(device)) {
            error = "device not connected";
        } else if (!SERVICE_UUID.equals(parseUuid(uuidService))
                || !(WRITE_UUID.equals(characteristic) || CMD_UUID.equals(characteristic))) {
            error = "no write characteristic " + uuidService + "/" + uuidWrite;
        }
        if (callback == null) {
            callback = new BleWriteCallback() {
                public void onWriteSuccess(int current, int total, byte[] justWrite) {
                }

                public void onWriteFailure(BleException exception) {
                }
            };
        }
        final BleWriteCallback cb = callback;
        if (error != null) {
            final BleException e = new BleException(error);
            post(new Runnable() {
                public void run() {
                    cb.onWriteFailure(e);
                }
            }, null, 0);
            return;
        }
        final byte[] written = data.clone();
        writes.add(written);
        log("write " + uuidWrite + " " + Arrays.toString(written));
        post(new Runnable() {
            public void run() {
                cb.onWriteSuccess(1, 1, written);
            }
        }, null, 0);
    }

    /** Everything written to the stethoscope since the last destroy(), oldest first. */
    public synchronized List<byte[]> getWrites() {
        return new ArrayList<>(writes);
    }

    /** Sends the recording packet by packet, then waits BURST_PAUSE_MS, again and again. */
    private class Streamer implements Runnable {
        private final byte[] pcm;
        private final BleNotifyCallback callback;
        private int offset = 0;
        private long next;

        Streamer(byte[] pcm, BleNotifyCallback callback) {
            this.pcm = pcm;
            this.callback = callback;
        }

        void start() {
            next = SystemClock.uptimeMillis() + BURST_PAUSE_MS;
            handler().postAtTime(this, this, next);
        }

        public void run() {
            byte[] packet;
            synchronized (BleManager.this) {
                if (streamer != this) {
                    return;
                }
                int n = Math.min(PACKET_BYTES, pcm.length - offset);
                packet = Arrays.copyOfRange(pcm, offset, offset + n);
                offset += n;
                next += PACKET_MS;
                if (offset >= pcm.length) {
                    offset = 0;
                    next += BURST_PAUSE_MS;
                }
                handler().postAtTime(this, this, next);
            }
            callback.onCharacteristicChanged(packet);
        }
    }

    private void stopStreaming() {
        if (streamer != null) {
            handler().removeCallbacksAndMessages(streamer);
            streamer = null;
        }
    }

    private void failNotify(final BleNotifyCallback callback, String error) {
        final BleException e = new BleException(error);
        log("notify failed: " + error);
        post(new Runnable() {
            public void run() {
                callback.onNotifyFailure(e);
            }
        }, null, 0);
    }

    /**
     * A system BluetoothGatt for the stethoscope's address that offers its GATT service (abf0 with
     * abf1 write, abf2 data notify, abf3 command write, abf4 status notify). A BluetoothGatt lists
     * services only after a real discovery; under Robolectric its shadow takes them through
     * addDiscoverableService and discoverServices, reached by name so that no test library is
     * needed here. Elsewhere the GATT lists no service.
     */
    private BluetoothGatt openGatt() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return null;
        }
        BluetoothGatt g;
        try {
            g = adapter.getRemoteDevice(DEVICE_MAC).connectGatt(context, false, new BluetoothGattCallback() {
            });
        } catch (RuntimeException e) {
            log("no BluetoothGatt: " + e);
            return null;
        }
        if (g == null) {
            return null;
        }
        BluetoothGattService service = new BluetoothGattService(SERVICE_UUID,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        int write = BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE;
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITE_UUID, write,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
        service.addCharacteristic(new BluetoothGattCharacteristic(DATA_UUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ));
        service.addCharacteristic(new BluetoothGattCharacteristic(CMD_UUID, write,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
        service.addCharacteristic(new BluetoothGattCharacteristic(STATUS_UUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ));
        try {
            Class<?> shadowApi = Class.forName("org.robolectric.shadow.api.Shadow");
            Object shadow = shadowApi.getMethod("extract", Object.class).invoke(null, g);
            shadow.getClass().getMethod("addDiscoverableService", BluetoothGattService.class).invoke(shadow, service);
            g.discoverServices();
        } catch (Exception e) {
            log("GATT service not offered: " + e);
        }
        return g;
    }

    /** The sound file the stethoscope plays, or null while the setting is empty (device off). */
    private static File soundFile() {
        String path = System.getProperty(SOUND_PROPERTY);
        return path == null || path.length() == 0 ? null : new File(path);
    }

    /** The PCM bytes of an 8 kHz 16-bit mono PCM WAV file, without its header. */
    private static byte[] readPcm(File file) throws IOException {
        if (file == null) {
            throw new IOException("no sound file set in " + SOUND_PROPERTY);
        }
        byte[] wav = readFile(file);
        ByteBuffer b = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        if (wav.length < 12 || !"RIFF".equals(new String(wav, 0, 4, "US-ASCII"))
                || !"WAVE".equals(new String(wav, 8, 4, "US-ASCII"))) {
            throw new IOException(file + " is not a WAV file");
        }
        boolean formatOk = false;
        int pos = 12;
        while (pos + 8 <= wav.length) {
            String id = new String(wav, pos, 4, "US-ASCII");
            long size = b.getInt(pos + 4) & 0xffffffffL;
            int body = pos + 8;
            if ("fmt ".equals(id) && body + 16 <= wav.length) {
                formatOk = b.getShort(body) == 1 && b.getShort(body + 2) == 1
                        && b.getInt(body + 4) == 8000 && b.getShort(body + 14) == 16;
            } else if ("data".equals(id)) {
                if (!formatOk) {
                    throw new IOException(file + " is not 8 kHz 16-bit mono PCM");
                }
                byte[] pcm = Arrays.copyOfRange(wav, body, (int) Math.min(wav.length, body + size));
                if (pcm.length == 0) {
                    break;
                }
                return pcm;
            }
            pos = (int) Math.min(wav.length, body + size + (size & 1));
        }
        throw new IOException(file + " has no sound data");
    }

    private static byte[] readFile(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static UUID parseUuid(String uuid) {
        try {
            return uuid == null ? null : UUID.fromString(uuid);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private synchronized Handler handler() {
        if (handler == null || handler.getLooper() != Looper.getMainLooper()) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    private void post(Runnable r, Object token, long delayMs) {
        handler().postAtTime(r, token, SystemClock.uptimeMillis() + delayMs);
    }

    private void log(String msg) {
        if (logEnabled) {
            Log.d(TAG, msg);
        }
    }
}

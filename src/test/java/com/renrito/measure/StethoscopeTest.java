/*
 * Feeds a generated heart sound through BleManager into BleSensor and the recorders, then checks
 * the WAV files they write. stethoscopeOn writes the sound file, connects and configures the
 * sensor the way MainActivity does, and returns the file's PCM bytes for comparison. start
 * launches a recorder and adds the looper its worker thread creates to workers. runUntil then
 * advances the clock in steps and drains those loopers and the main looper after each step, so
 * that packets and callbacks flow in order. Listener keeps each callback's latest value for the
 * asserts.
 */
package com.renrito.measure;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.os.Looper;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.renrito.AppTestBase;
import com.renrito.utils.BCConfig;
import com.renrito.utils.BleSensor;
import com.renrito.utils.HeartVolumeRecorder;
import com.renrito.utils.SelletixAudioRecorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

/** The stethoscope's sound from the stand-in through BleSensor and BleDataProcess into the recorders. */
public class StethoscopeTest extends AppTestBase {
    /**
     * Worker loopers collected across start calls in one test; syncLoopers drains each of them.
     */
    private final List<Looper> workers = new ArrayList<Looper>();

    @Test
    public void heartRecorderWritesTheStreamedSoundAndItsRate() throws Exception {
        // 72 bpm over 8 s gives 8000 * 8 = 64000 samples, which is 128000 PCM bytes.
        byte[] sound = stethoscopeOn(72, 8);
        // The 9 s sampling time is longer than the 8 s of sound, yet the test still expects
        // completion with progress at 1.
        BCConfig.HeartSoundSampleSeconds = 9;
        Listener heart = new Listener();
        File wav = new File(app.getCacheDir(), "point1.wav");
        start(new HeartVolumeRecorder(), heart, wav);
        runUntil("the recording's end", () -> heart.completed != null);

        assertEquals(wav.getPath(), heart.completed);
        assertEquals(1, heart.starts);
        assertEquals(1f, heart.progress, 0);
        // onRecordData's list holds one entry per 16-bit sample, so its size is half the byte
        // count: 128000 / 2 = 64000.
        assertEquals(sound.length / 2, heart.samples);
        assertWav(wav, sound);
        // The rate detected from the lub and dub bursts must be within 3 of the 72 bpm generated.
        assertTrue("heart rate " + heart.rate, Math.abs(heart.rate - 72) <= 3);
    }

    @Test
    public void packetsGoToTheLatestRecorderAndAPauseEndsEachRecording() throws Exception {
        byte[] sound = stethoscopeOn(72, 8);
        // With 4 s of lung sampling, half progress is 2 s, or 16000 samples.
        BCConfig.LungSoundSampleSeconds = 4;
        Listener first = new Listener();
        Listener second = new Listener();
        File firstWav = new File(app.getCacheDir(), "first.wav");
        File secondWav = new File(app.getCacheDir(), "second.wav");
        start(new SelletixAudioRecorder(), first, firstWav);
        // Waiting for half of the first recording makes the hand-over fall in mid-stream.
        runUntil("2 s of sound", () -> first.progress >= 0.5f);

        // A new recorder takes the packets from here on; the first one sees them pause.
        start(new SelletixAudioRecorder(), second, secondWav);
        runUntil("both recordings' end", () -> first.completed != null && second.completed != null);

        // The first file's PCM length, its size less the 44-byte header, marks where the second
        // recorder took over.
        int split = (int) (Files.size(firstWav.toPath()) - 44);
        // The split must fall strictly inside the stream, so that both files received sound.
        assertTrue(split > 0 && split < sound.length);
        assertWav(firstWav, Arrays.copyOfRange(sound, 0, split));
        // The second runs past its 4 s sampling time for as long as the packets come.
        assertWav(secondWav, Arrays.copyOfRange(sound, split, sound.length));
        // Each listener gets exactly one start, even though the first recording is cut short.
        assertEquals(1, first.starts);
        assertEquals(1, second.starts);
    }

    /** Sets the stand-in's sound and connects and configures the stethoscope as MainActivity does. */
    private byte[] stethoscopeOn(int bpm, int seconds) throws IOException {
        File source = heartSound(app.getCacheDir(), bpm, seconds);
        // The property is set before connect, so that this connection streams this file.
        System.setProperty(BleManager.SOUND_PROPERTY, source.getPath());
        // onConnectSuccess runs the same steps MainActivity does, in order: mark connected, set
        // the device, set the parameters, enable both notifies, then write the command.
        final BleSensor sensor = new BleSensor();
        BleManager.getInstance().init(app);
        BleManager.getInstance().connect(new BleDevice(BleManager.DEVICE_NAME, BleManager.DEVICE_MAC),
                new BleGattCallback() {
                    @Override
                    public void onStartConnect() {
                    }

                    @Override
                    public void onConnectFail(BleDevice bleDevice, BleException exception) {
                    }

                    @Override
                    public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                        sensor.setConnected(true);
                        sensor.setBleDevice(bleDevice);
                        sensor.setConnectionParameters();
                        sensor.enableSPPReceivedNotify(true);
                        sensor.enableSPPStatusReceivedNotify(true);
                        // The command with 9 and 9 seconds, the same bytes as DeviceLinkTest's
                        // NINE_SECONDS.
                        sensor.writeSPPCommand(new byte[] {49, 57, 57});
                    }

                    @Override
                    public void onDisConnected(boolean isActive, BleDevice device, BluetoothGatt gatt, int status) {
                    }
                });
        advance(300);
        // After the 300 ms connect, the command must be the one and only write.
        assertEquals(1, BleManager.getInstance().getWrites().size());
        byte[] wav = Files.readAllBytes(source.toPath());
        // The 44-byte header is dropped, so callers compare raw PCM only.
        return Arrays.copyOfRange(wav, 44, wav.length);
    }

    /** Starts a recorder as the measure screens do, and waits until its thread takes packets. */
    private void start(SelletixAudioRecorder recorder, Listener listener, File wav) {
        // The looper list is copied before starting, so the recorder's new looper shows up as the
        // difference.
        final List<Looper> before = new ArrayList<Looper>(ShadowLooper.getAllLoopers());
        recorder.setRecordListener(listener);
        recorder.startRecord(wav.getPath());
        // Polls until a new looper exists; after that, each looper missing from before is treated
        // as a worker.
        idleUntil("the recorder's thread", () -> ShadowLooper.getAllLoopers().size() > before.size());
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (!before.contains(looper)) {
                workers.add(looper);
            }
        }
        // One drain lets the recorder handle its start before the clock moves.
        syncLoopers();
    }

    /**
     * Moves the clock on in 50 ms steps; after each step the recorders' threads handle what they
     * were sent and the main looper takes their messages, as on a phone where they keep pace.
     */
    private void runUntil(String what, BooleanSupplier done) {
        // The check comes before each step, so ms counts time already advanced; the limit of 30000
        // allows at most 600 steps of 50 ms.
        for (int ms = 0; !done.getAsBoolean(); ms += 50) {
            assertTrue("timed out waiting for " + what, ms < 30000);
            advance(50);
            syncLoopers();
        }
    }

    /**
     * Workers are drained first, so the messages they post to the main looper are handled in the
     * same call.
     */
    private void syncLoopers() {
        for (Looper looper : workers) {
            shadowOf(looper).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads the header little-endian, checks every field against 8 kHz mono 16-bit PCM, then
     * compares the data bytes.
     */
    private static void assertWav(File wav, byte[] pcm) throws IOException {
        ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(wav.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(44 + pcm.length, b.capacity());
        byte[] tag = new byte[4];
        b.get(tag);
        assertEquals("RIFF", new String(tag));
        // The RIFF size counts the 36 header bytes after this field plus the data, for example 36
        // + 128000.
        assertEquals(36 + pcm.length, b.getInt());
        b.get(tag);
        assertEquals("WAVE", new String(tag));
        b.get(tag);
        assertEquals("fmt ", new String(tag));
        assertEquals(16, b.getInt());
        assertEquals(1, b.getShort()); // PCM
        assertEquals(1, b.getShort()); // mono
        assertEquals(8000, b.getInt());
        // Byte rate: 8000 samples times 2 bytes.
        assertEquals(16000, b.getInt());
        assertEquals(2, b.getShort()); // block align
        assertEquals(16, b.getShort());
        b.get(tag);
        assertEquals("data", new String(tag));
        assertEquals(pcm.length, b.getInt());
        assertArrayEquals(pcm, Arrays.copyOfRange(b.array(), 44, b.capacity()));
    }

    /**
     * A synthetic heart sound as the stethoscope hears it: 8 kHz 16-bit mono, a lub (S1, 50 Hz,
     * 100 ms) and a dub (S2, 70 Hz, 80 ms, 300 ms later) once per beat, over noise.
     */
    static File heartSound(File dir, int bpm, int seconds) throws IOException {
        // 8000 samples per second, for example 64000 for 8 s, at two bytes each.
        int n = 8000 * seconds;
        ByteBuffer wav = ByteBuffer.allocate(44 + 2 * n).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes("US-ASCII")).putInt(36 + 2 * n).put("WAVEfmt ".getBytes("US-ASCII"))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes("US-ASCII")).putInt(2 * n);
        // The fixed seed makes the noise, and so the whole file, the same on every run.
        Random noise = new Random(3);
        // Beat period in seconds: 60 / 72 ≈ 0.833.
        double beat = 60.0 / bpm;
        for (int i = 0; i < n; i++) {
            // Time within the current beat. At i = 8000 (1 s) and 72 bpm, t = 1 − 0.833 = 0.167,
            // which lies after the lub's 0.1 s and before the dub at 0.3 s.
            double t = (i / 8000.0) % beat;
            // The two bursts never overlap (0–0.1 s and 0.3–0.38 s), so the peak is about 8000
            // plus noise with a standard deviation of 300, well inside the short range.
            double v = burst(t, 0.1, 50, 8000) + burst(t - 0.3, 0.08, 70, 5000) + noise.nextGaussian() * 300;
            wav.putShort((short) Math.round(v));
        }
        File file = new File(dir, "heart-" + bpm + ".wav");
        FileOutputStream out = new FileOutputStream(file);
        out.write(wav.array());
        out.close();
        return file;
    }

    /**
     * A half-sine envelope over length times a sine at hz, zero outside 0..length. At t = length /
     * 2 the envelope is 1, so the value is amplitude times sin(2π·hz·t).
     */
    private static double burst(double t, double length, double hz, double amplitude) {
        return t < 0 || t > length ? 0 : amplitude * Math.sin(Math.PI * t / length) * Math.sin(2 * Math.PI * hz * t);
    }

    /**
     * samples keeps the size of the latest data list, not a running sum; starts is the only
     * counter.
     */
    private static class Listener implements SelletixAudioRecorder.RecordListener {
        int starts;
        int samples;
        /**
         * Starts at −1, so a rate that is never reported fails the ±3 check.
         */
        int rate = -1;
        float progress;
        String completed;

        @Override
        public void onRecordStart() {
            starts++;
        }

        @Override
        public void onRecordProgress(float percent) {
            progress = percent;
        }

        @Override
        public void onRecordData(ArrayList<Short> lsData) {
            samples = lsData.size();
        }

        @Override
        public void onUpdateHeartRate(int heartRate) {
            rate = heartRate;
        }

        @Override
        public void onRecordComplete(String filename) {
            completed = filename;
        }
    }
}

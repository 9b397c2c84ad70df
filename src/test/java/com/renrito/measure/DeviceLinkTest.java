/*
 * Drives the main screen's stethoscope connection through four cases: a device present at sign-in,
 * no device at all, a location permission granted late, and a device picked from the selection
 * dialog. A device is switched on by pointing BleManager's sound property at a generated
 * heart-sound file before the scan runs. The clock is then advanced so the scan and connect
 * finish. BleManager's recorded writes are checked for the sampling command, and the settings
 * screen's result is handed back to MainActivity to check the command it sends again and the
 * values it stores.
 */
package com.renrito.measure;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.clj.fastble.BleManager;
import com.clj.fastble.data.BleDevice;
import com.renrito.AppTestBase;
import com.renrito.cc.CCApplication;
import com.renrito.cc.MainActivity;
import com.renrito.cc.R;
import com.renrito.my.SettingCjActivity;
import com.renrito.user.LoginActivity;
import com.renrito.utils.BCConfig;
import com.renrito.utils.BleDataProcess;
import com.renrito.views.DeviceSelectDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 1: the stethoscope link of the main screen and the sampling settings. */
public class DeviceLinkTest extends AppTestBase {
    /**
     * The first command MainActivity writes after connecting is byte 49, then 48 plus the heart
     * seconds, then 48 plus the lung seconds, which gives 9 and 9 here. This matches the 48 + 11,
     * 48 + 4 form checked after the settings change.
     */
    private static final byte[] NINE_SECONDS = {49, 57, 57};

    @Test
    public void stethoscopeFoundAtStartIsConfiguredAndTakesTheSamplingSettings() throws Exception {
        // The property must be set before signIn, so that the scan MainActivity starts on creation
        // can find the device.
        stethoscopeOn();
        MainActivity main = signIn();
        // 5300 ms of simulated time covers the start-up scan and the connect; the device-list test
        // shows that 5100 ms is already past a scan that finds nothing.
        advance(5300);
        assertTrue(CCApplication.getInstance().getConnectBlue());
        assertEquals(main.getString(R.string.Connected), lastToast());
        // Index 0 is the very first write after connecting, which carries the default 9 s and 9 s.
        assertArrayEquals(NINE_SECONDS, BleManager.getInstance().getWrites().get(0));
        // configFirmware (on its own thread) turns the sound on: its packets reach BleDataProcess.
        final List<byte[]> packets = new ArrayList<byte[]>();
        // This handler takes the place of BleDataProcess's send target, so each parsed packet's
        // bytes are captured under the key it is sent with.
        BleDataProcess.getInstance(app).setSendHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                packets.add(msg.getData().getByteArray("BleDataProcess.EXTRA_DATA"));
            }
        });
        // Packets only arrive while the clock moves, so each poll advances 100 ms before it
        // checks.
        idleUntil("the stethoscope's sound", () -> {
            advance(100);
            return !packets.isEmpty();
        });
        // Its steps done, that thread ends.
        idleUntil("the end of configFirmware", () -> Thread.getAllStackTraces().values().stream()
                .flatMap(Arrays::stream).noneMatch(f -> f.getMethodName().equals("configFirmware")));

        click(main, R.id.btn_heart_measure);
        SelectFamilyMemberActivity select = next(main, SelectFamilyMemberActivity.class);
        // With the stethoscope connected, the heart button opens member selection with measure
        // type 1 and the connected view shown.
        assertEquals(1, select.getIntent().getIntExtra(MainActivity.Extra_MeasureType, -1));
        assertEquals(View.VISIBLE, select.findViewById(R.id.blueconnect).getVisibility());

        click(main, R.id.entry_setting);
        SettingCjActivity settings = next(main, SettingCjActivity.class);
        click(settings, R.id.heart_add);
        click(settings, R.id.heart_add);
        // Lung goes from 9 s down to 4 s in five clicks; the sixth click would reach 3, so it is
        // refused and shows the toast checked next.
        for (int i = 0; i < 6; i++) {
            click(settings, R.id.lung_addno);
        }
        assertEquals(settings.getString(R.string.cj_toast_text), lastToast()); // 4 s is the shortest
        // These two choices are stored as the heart count "2" and the lung count "4" asserted
        // below.
        click(settings, R.id.first_2);
        click(settings, R.id.cj_4);
        settings.backAction(null);
        // Robolectric does not deliver the result on its own, so it is passed to MainActivity
        // here, and MainActivity reacts by writing the new command.
        shadowOf(main).receiveResult(settings.getIntent(), shadowOf(settings).getResultCode(),
                shadowOf(settings).getResultIntent());
        List<byte[]> writes = BleManager.getInstance().getWrites();
        // 49, then 48 + 11 and 48 + 4: the new heart and lung seconds.
        assertArrayEquals(new byte[] {49, 48 + 11, 48 + 4}, writes.get(writes.size() - 1));
        assertEquals(11, (int) prefs().getHeartCJtime());
        assertEquals(4, (int) prefs().getLungCJtime());
        assertEquals("2", prefs().getHeartCJnum());
        assertEquals("4", prefs().getLungCJnum());
        // The BCConfig statics change as well; these are the fields the recorders in
        // StethoscopeTest take their sampling time from.
        assertEquals(11, BCConfig.HeartSoundSampleSeconds);
        assertEquals(4, BCConfig.LungSoundSampleSeconds);
    }

    @Test
    public void withoutAStethoscopeTheSoundMeasurementsAskForOne() {
        // No stethoscopeOn call here, so the scan finds nothing; 10000 ms lets it end.
        MainActivity main = signIn();
        advance(10000);
        click(main, R.id.btn_heart_measure);
        assertEquals(main.getString(R.string.mainact1), lastToast());
        // Cleared so that the lung check cannot pass on the heart button's toast.
        ShadowToast.reset();
        click(main, R.id.btn_lung_measure);
        assertEquals(main.getString(R.string.mainact1), lastToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        // Neither button starts an activity, and nothing is written to a device.
        assertTrue(BleManager.getInstance().getWrites().isEmpty());
    }

    @Test
    public void grantingTheLocationPermissionStartsTheScan() throws Exception {
        stethoscopeOn();
        server.addAccount(PHONE, PASSWORD);
        LoginActivity login = signInScreen();
        // Denied before MainActivity is created, so its start-up check asks for the permission
        // instead of scanning.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = signInFrom(login, PHONE, PASSWORD);
        advance(10000);
        assertFalse(CCApplication.getInstance().getConnectBlue());
        // The request code MainActivity used is kept so that the answer reaches its own handler.
        int request = shadowOf(main).getLastRequestedPermission().requestCode;

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Robolectric does not call this itself; answering GRANTED makes MainActivity start the
        // scan it skipped.
        main.onRequestPermissionsResult(request, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                new int[] {PackageManager.PERMISSION_GRANTED});
        advance(5300);
        assertTrue(CCApplication.getInstance().getConnectBlue());
        assertArrayEquals(NINE_SECONDS, BleManager.getInstance().getWrites().get(0));
    }

    /**
     * Several stethoscopes fill MainActivity's device list. The stand-in is one device, so the
     * list is filled and shown here as the scan's end does with several.
     */
    @Test
    public void theStethoscopePickedFromTheDeviceListIsConnected() throws Exception {
        MainActivity main = signIn();
        advance(5100); // the scan at start found nothing
        // The device is switched on only after the start-up scan, so only the dialog path can
        // connect it.
        stethoscopeOn();
        // The dialog is a private field, so it is read by reflection and filled directly.
        Field field = MainActivity.class.getDeclaredField("mDeviceSelectDialog");
        field.setAccessible(true);
        DeviceSelectDialog dialog = (DeviceSelectDialog) field.get(main);
        BleDevice other = new BleDevice("ESP_SPP_OTHER", "02:00:00:00:AB:F1");
        BleDevice stethoscope = new BleDevice(BleManager.DEVICE_NAME, BleManager.DEVICE_MAC);
        // The list order puts the stethoscope at position 1, which is the row clicked below.
        dialog.UpdateDeviceList(Arrays.asList(other, stethoscope));
        dialog.show();
        // Idling lets the dialog lay out its list, so that getChildAt returns rows.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(dialog, ShadowDialog.getLatestDialog());
        ListView list = (ListView) dialog.findViewById(R.id.listView_bleDevice);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(BleManager.DEVICE_NAME,
                ((TextView) list.getChildAt(1).findViewById(R.id.textView_DeviceName)).getText().toString());
        shadowOf(list).performItemClick(1);
        // Clicking row 1 should close the dialog and connect that device; 300 ms covers the
        // connect.
        advance(300);
        assertFalse(dialog.isShowing());
        assertTrue(CCApplication.getInstance().getConnectBlue());
        assertTrue(BleManager.getInstance().isConnected(stethoscope));
    }

    /**
     * The 72 bpm, 8 s file is named by bpm alone, so each call overwrites the same file.
     */
    private void stethoscopeOn() throws Exception {
        System.setProperty(BleManager.SOUND_PROPERTY, StethoscopeTest.heartSound(app.getCacheDir(), 72, 8).getPath());
    }
}

package com.renrito.sound;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.activeandroid.Model;
import com.activeandroid.query.Select;
import com.andexert.calendarlistview.library.SimpleMonthAdapter;
import com.clj.fastble.BleManager;
import com.renrito.AppTestBase;
import com.renrito.cc.CCApplication;
import com.renrito.cc.MainActivity;
import com.renrito.cc.R;
import com.renrito.measure.LungVolumeResultActivity;
import com.renrito.measure.SelectFamilyMemberActivity;
import com.renrito.measure.SelectTimeActivity;
import com.renrito.report.AudioShareActivity;
import com.renrito.report.HealthReportActivity;
import com.renrito.utils.BCConfig;
import com.renrito.utils.BleDataProcess;
import com.renrito.views.MyDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import server.Evals;

/**
 * Shared steps of the sound jobs: the stethoscope stand-in playing a synthetic recording, the
 * sign-in that finds and connects it, and a clock that moves on while the recorder's own thread
 * keeps up with every packet.
 */
abstract class SoundTestBase extends AppTestBase {
    static final int BPM = 72;

    @After
    public void choreographerOn() {
        ShadowChoreographer.setPaused(false);
    }

    /** Sampling settings as SettingCjActivity saves them: 4 s per point. */
    void settings(String heartPoints, String lungPoints) {
        prefs().saveHeartCJtime(4);
        prefs().saveLungCJtime(4);
        prefs().saveHeartCJnum(heartPoints);
        prefs().saveLungCJnum(lungPoints);
    }

    /** Turns the stethoscope on, signs in and moves the clock through MainActivity's scan and connect. */
    MainActivity signInWithStethoscope() throws Exception {
        stethoscopeOn();
        return connected(signIn());
    }

    /** The stethoscope plays a heart at BPM. */
    void stethoscopeOn() throws IOException {
        File wav = new File(app.getCacheDir(), "stethoscope.wav");
        writeHeartWav(wav, BPM, 4, 1);
        System.setProperty(BleManager.SOUND_PROPERTY, wav.getPath());
    }

    /** Moves the clock through the main screen's scan and connect until the stethoscope streams. */
    static MainActivity connected(MainActivity main) throws Exception {
        // Animations run only as the clock moves, so they do not move it themselves.
        ShadowChoreographer.setPaused(true);
        for (int i = 0; i < 700 && !Boolean.TRUE.equals(CCApplication.getInstance().getConnectBlue()); i++) {
            run(null, 10);
        }
        assertTrue("stethoscope connected", CCApplication.getInstance().getConnectBlue());
        // MainActivity turns on the data notifications from a thread of its own.
        idleUntil("stethoscope streaming", AppTestBase::stethoscopeStreaming);
        return main;
    }

    /** From the measure tab: the member list, then the first member (the account owner). */
    <T extends Activity> T measure(MainActivity main, boolean heart, Class<T> screen) throws Exception {
        if (heart) {
            main.heartMeasureAction(null);
        } else {
            main.lungMeasureAction(null);
        }
        SelectFamilyMemberActivity select = open(main, SelectFamilyMemberActivity.class);
        ListView list = (ListView) select.findViewById(R.id.listview);
        list.performItemClick(null, 0, 0);
        return open(select, screen);
    }

    /**
     * The jobs both result screens offer on the one result shown: its health report, its audio
     * share link (shown, copied, shared), point 2's recording downloaded when missing here and
     * played, a date range, sharing the screen, and delete right after opening; then the
     * no-data toast. point2 names the screen's handler for point 2; rows is the result model.
     */
    void resultJobs(Activity result, String type, String point2, Class<? extends Model> rows) throws Exception {
        Evals.Eval e = server.evals(PHONE).get(0);
        View report = result.findViewById(R.id.jkbg_rl);
        call(result, "jkbgAction", report);
        HealthReportActivity page = open(result, HealthReportActivity.class);
        String url = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(BCConfig.ServerIP + type + "/eval/rp/0/" + e.sid + "?token="));
        call(result, "ypcysAction", null);
        AudioShareActivity share = open(result, AudioShareActivity.class);
        WebView web = (WebView) share.findViewById(R.id.webview);
        await(share, "the share link", () -> shadowOf(web).getLastLoadedUrl() != null);
        String link = shadowOf(web).getLastLoadedUrl();
        assertEquals(server.downloadBase() + "/share/" + type + "/" + e.sid + "?lan=en", link);
        share.copyAction(null);
        ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(link, clip.getPrimaryClip().getItemAt(0).getText().toString());
        share.shareAction(null);
        Intent sent = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains(link));

        Model row = new Select().from(rows).execute().get(0);
        new File(path2(row)).delete();
        rows.getMethod("setWavPath_2", String.class).invoke(row, (Object) null);
        row.save();
        call(result, point2, null);
        await(result, "the download", () -> path2(new Select().from(rows).execute().get(0)) != null);
        String local = path2(new Select().from(rows).execute().get(0));
        assertArrayEquals(server.file("/files/" + type + "/" + e.id + "/wav/2.wav"),
                Files.readAllBytes(new File(local).toPath()));
        View play = result.findViewById(R.id.image_play);
        call(result, "playAction", null);
        assertEquals(View.INVISIBLE, play.getVisibility());
        await(result, "the end of the recording", () -> play.getVisibility() == View.VISIBLE);

        dayPicked(result, e);

        call(result, "shareAction", null);
        Intent chooser = shadowOf(result).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // A lung record's status picks the shared text; a four-point heart record has no status.
        if (result instanceof LungVolumeResultActivity) {
            sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains(" sound score is "));
        }
        call(result, "deleteAction", null);
        dialog().getLeftButton().performClick();
        await(result, "the delete", () -> server.evals(PHONE).isEmpty() && !ShadowDialog.getLatestDialog().isShowing());
        call(result, "jkbgAction", report);
        assertEquals(app.getString(R.string.nodata_w), lastToast());
    }

    /** Picks the day of the record as the date range and waits for the records of that day. */
    static void dayPicked(Activity result, Evals.Eval e) throws Exception {
        call(result, "selectTimeAction", null);
        Intent pick = startedForResult(result);
        SelectTimeActivity time = Robolectric.buildActivity(SelectTimeActivity.class, pick).setup().get();
        SimpleMonthAdapter.SelectedDays<SimpleMonthAdapter.CalendarDay> days = new SimpleMonthAdapter.SelectedDays<>();
        String[] day = e.measureDate.substring(0, 10).split("-");
        days.setFirst(new SimpleMonthAdapter.CalendarDay(Integer.parseInt(day[0]), Integer.parseInt(day[1]),
                Integer.parseInt(day[2])));
        days.setLast(days.getFirst());
        time.onDateRangeSelected(days);
        time.sureAction(null);
        shadowOf(result).receiveResult(pick, 1, shadowOf(time).getResultIntent());
        awaitQuery(result);
        String range = String.join("/", day);
        assertEquals(range + "-" + range, text(result, R.id.tv_date_range));
    }

    /** Waits for the screen's history request to end. */
    static void awaitQuery(Activity result) throws Exception {
        Field querying = field(result.getClass(), "querying");
        await(result, "the history request", () -> !((Boolean) get(querying, result)));
    }

    /**
     * The measuring screen's guides on their black overlay: the second's button carries its word
     * in its picture alone, and the first's tick box shows, ticked or not.
     */
    static void guidesReadable(Activity measure) {
        ViewGroup guide = (ViewGroup) measure.findViewById(R.id.layout_measure_guide);
        for (int i = 0; i < guide.getChildCount(); i++) {
            assertFalse(guide.getChildAt(i) instanceof TextView);
        }
        ColorStateList tint = ((CheckBox) measure.findViewById(R.id.checkbox_dismiss)).getButtonTintList();
        for (int[] state : new int[][] {{}, {android.R.attr.state_checked}}) {
            assertTrue(Color.luminance(tint.getColorForState(state, Color.BLACK)) > 0.5f);
        }
    }

    /** Agrees in the submit dialog and opens the result screen once its history shows. */
    static <T extends Activity> T submit(Activity measure, Class<T> resultScreen) throws Exception {
        dialog().getRighrButton().performClick();
        T result = open(measure, resultScreen);
        await(result, "the history", () -> text(result, R.id.tv_date_range).length() > 0);
        return result;
    }

    /** Point 2's recording on the stored result. */
    static String path2(Model row) {
        try {
            return (String) row.getClass().getMethod("getWavPath_2").invoke(row);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static void call(Activity screen, String handler, View v) throws Exception {
        screen.getClass().getMethod(handler, View.class).invoke(screen, v);
    }

    /** Moves the clock until the condition holds (at most max ms). */
    static void runUntil(Activity recorder, String what, long max, BooleanSupplier condition) throws Exception {
        for (long t = 0; !condition.getAsBoolean(); t += 10) {
            if (t > max) {
                fail("no " + what + " after " + max + " ms");
            }
            run(recorder, 10);
        }
    }

    /** Moves the clock in 10 ms steps, one packet of the stand-in each. */
    static void run(Activity screen, long ms) throws Exception {
        for (long t = 0; t < ms; t += 10) {
            step(screen, 10);
        }
    }

    /**
     * Waits for a reply from another thread while the clock creeps on in 1 ms steps: with the
     * choreographer paused, a pending layout pass holds back posted work until the next frame.
     */
    static void await(Activity screen, String what, BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            step(screen, 1);
            Thread.sleep(1);
        }
    }

    /**
     * Before the step a recorder just started by the screen gets its thread up; after it that
     * thread handles what came, then the main looper.
     */
    private static void step(Activity screen, long ms) throws Exception {
        Field send = field(BleDataProcess.class, "sendHandler");
        Object recorder = recorder(screen);
        if (recorder != null) {
            final Field own = field(recorder.getClass(), "audioRecordHandler");
            idleUntil("recorder thread", () -> get(own, recorder) != null
                    && get(own, recorder) == get(send, BleDataProcess.getInstance(null)));
        }
        advance(ms);
        Handler h = (Handler) send.get(BleDataProcess.getInstance(null));
        if (h != null) {
            shadowOf(h.getLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the screen to start another one and brings that one up. */
    static <T extends Activity> T open(Activity from, Class<T> expected) throws Exception {
        final Intent[] started = new Intent[1];
        await(from, "a screen after " + from.getClass().getSimpleName(), () -> {
            started[0] = shadowOf(from).getNextStartedActivity();
            return started[0] != null;
        });
        assertEquals(expected.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(expected, started[0]).setup().get();
    }

    /** The screen's recorder, if it has one. */
    static Object recorder(Activity screen) {
        try {
            return screen == null ? null : get(field(screen.getClass(), "audioRecord"), screen);
        } catch (NoSuchFieldException e) {
            return null;
        }
    }

    /** The screen the activity started for a result, taken off both lists of started screens. */
    static Intent startedForResult(Activity from) {
        shadowOf(from).getNextStartedActivity();
        return shadowOf(from).getNextStartedActivityForResult().intent;
    }

    static MyDialog dialog() {
        return (MyDialog) ShadowDialog.getLatestDialog();
    }

    static Field field(Class<?> c, String name) throws NoSuchFieldException {
        for (; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    static Object get(Field f, Object o) {
        try {
            return f.get(o);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 8 kHz 16-bit mono WAV: a lub (S1, 50 Hz) and a dub (S2, 70 Hz) burst per beat over noise,
     * scaled by loudness (0 is silence).
     */
    static void writeHeartWav(File file, int bpm, int seconds, double loudness) throws IOException {
        int n = 8000 * seconds;
        ByteBuffer b = ByteBuffer.allocate(44 + 2 * n).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + 2 * n).put("WAVE".getBytes()).put("fmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2)
                .putShort((short) 16).put("data".getBytes()).putInt(2 * n);
        Random noise = new Random(7);
        double beat = 60.0 / bpm;
        for (int i = 0; i < n; i++) {
            double t = i / 8000.0, x = t % beat, v = noise.nextGaussian() * 200;
            if (x < 0.1) {
                v += 9000 * Math.sin(Math.PI * x / 0.1) * Math.sin(2 * Math.PI * 50 * t);
            } else if (x > 0.3 && x < 0.38) {
                v += 6000 * Math.sin(Math.PI * (x - 0.3) / 0.08) * Math.sin(2 * Math.PI * 70 * t);
            }
            b.putShort((short) Math.max(-32768, Math.min(32767, Math.round(v * loudness))));
        }
        FileOutputStream out = new FileOutputStream(file);
        out.write(b.array());
        out.close();
    }
}

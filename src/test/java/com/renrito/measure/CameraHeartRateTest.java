/*
 * Tests camera heart-rate measuring, its result and record screens, and the diagnosis web page.
 * pickMember goes from a main-screen button through the family member list to the next screen;
 * measure starts a capture, answers the dialog that follows and opens the result screen. capture
 * feeds NV21 frames built from a luma curve such as pulse into the recorder's camera until
 * recording stops, and press answers the latest dialog by its button text. Results are checked
 * against StubServer's evals, the local HeartRateResult table and the views. Before each test a
 * back camera is registered and animator durations are zeroed.
 */
package com.renrito.measure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.renrito.AppTestBase;
import com.renrito.cc.MainActivity;
import com.renrito.cc.R;
import com.renrito.model.HeartRateResult;
import com.renrito.record.HeartRateRecordActivity;
import com.renrito.utils.BCConfig;
import com.renrito.utils.CameraHeartRateRecoder;
import com.renrito.views.MyDialog;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Calendar;
import java.util.List;
import java.util.Random;
import java.util.Scanner;
import java.util.function.DoubleUnaryOperator;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import server.Evals;

/** Job 2, the camera heart rate and its result screens, and job 6, the self-check page. */
public class CameraHeartRateTest extends AppTestBase {
    /**
     * pulse darkens this level by at most 4 on each beat; a drop of 40 counts as the finger
     * leaving the lens.
     */
    private static final double FINGERTIP = 120; // luma of a lit fingertip

    @Before
    public void phoneWithBackCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Registers camera 0 as back-facing in ShadowCamera so the screens find a camera to open.
        ShadowCamera.addCameraInfo(0, info);
        // Animations off (a phone's developer setting): a running one would move the clock.
        ValueAnimator.setDurationScale(0);
    }

    @Test
    public void cameraHeartRateFromTheStartToTheResultScreen() throws Exception {
        MainActivity main = signIn();
        HeartRateResultActivity result = measure(main, 72);

        Evals.Eval eval = server.evals(PHONE).get(0);
        // The rate comes from noisy frames taken about 30 times a second, so the check allows 3
        // bpm either side of 72.
        assertTrue("rate " + eval.rate, Math.abs(eval.rate - 72) <= 3); // the recorder's onComplete rate
        List<HeartRateResult> rows = new Select().from(HeartRateResult.class).execute();
        // One measurement leaves exactly one local row, with the same rate as the server's eval.
        assertEquals(1, rows.size());
        assertEquals(eval.rate, rows.get(0).getRate());
        assertEquals(String.valueOf(eval.rate), text(result, R.id.tv_score));
        assertEquals(R.drawable.icon_status_good,
                shadowOf(((ImageView) result.findViewById(R.id.image_status)).getDrawable()).getCreatedFromResId());
        assertEquals(result.getString(R.string.no_location), text(result, R.id.tv_address));
        // The time view shows the server's measureDate cut to its first 16 characters.
        assertEquals(eval.measureDate.substring(0, 16), text(result, R.id.tv_time));
        assertEquals(eval.id, result.heartRateResults.get(0).getResultId()); // eval/his/hr

        click(result, R.id.btn_share);
        // Sharing starts a chooser that wraps an ACTION_SEND intent.
        Intent chooser = shadowOf(result).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        click(result, R.id.btn_zizhen);
        // The zizhen button opens WebActivity for the result's family member, passing its id in
        // the extra.
        Intent web = shadowOf(result).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(result.familyMember.getId().longValue(),
                web.getLongExtra(SelectFamilyMemberActivity.Extra_FamilyMember_ID, -1));
    }

    @Test
    public void aCaptureWithoutAPulseFailsAndCanBeTakenAgain() throws Exception {
        MainActivity main = signIn();
        TestMeasureActivity measure = pickMember(main, R.id.btn_camera_measure, TestMeasureActivity.class);
        click(measure, R.id.btn_start);
        // A steady level with no beats ends the capture with the capture_failed dialog.
        capture(measure, t -> FINGERTIP);
        assertEquals(measure.getString(R.string.capture_failed), title());
        press(R.string.re_capture);
        // The fingertip leaves the lens after 3 s: the capture fails at once, with one dialog.
        capture(measure, t -> t < 3 ? FINGERTIP : FINGERTIP - 40);
        // Two more seconds pass to show that no second failure dialog appears.
        advance(2000);
        assertEquals(1, failedDialogs(measure));
        press(R.string.re_capture);
        // With a pulse the capture completes and asks whether to analyse it; answering no keeps
        // the screen open and sends nothing to the server.
        capture(measure, pulse(80));
        assertEquals(measure.getString(R.string.capture_complete_analyze), text(ShadowDialog.getLatestDialog(), R.id.tv_content));
        press(R.string.no);
        assertFalse(measure.isFinishing());
        assertTrue(server.evals(PHONE).isEmpty());
    }

    @Test
    public void resultAndRecordScreensPickTodayLoadTheWaveAndDeleteTheShownResult() throws Exception {
        MainActivity main = signIn();
        measure(main, 72);
        // The id of the first measurement, which must survive the delete below.
        final int kept = server.evals(PHONE).get(0).id;
        final HeartRateResultActivity result = measure(main, 90);
        idleUntil("both in the history", () -> result.heartRateResults.size() == 2);

        click(result, R.id.btn_delete); // right after opening: the result shown is deleted
        press(R.string.ok);
        idleUntil("the delete", () -> result.heartRateResults.size() == 1);
        assertEquals(kept, server.evals(PHONE).get(0).id);

        click(result, R.id.tv_date_range);
        SelectTimeActivity pick = next(result, SelectTimeActivity.class);
        // Confirming before any day is picked shows the qszsjfw toast.
        click(pick, R.id.btn_sure);
        assertEquals(pick.getString(R.string.qszsjfw), lastToast());
        Calendar today = Calendar.getInstance();
        tapDay(pick, today);
        // Tapping today twice makes it both the start and the end of the range.
        tapDay(pick, today);
        click(pick, R.id.btn_sure);
        // Robolectric does not hand the picker's result back to the screen that started it;
        // receiveResult delivers its result code and intent as onActivityResult would get them.
        shadowOf(result).receiveResult(pick.getIntent(), shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        // Year, month and day joined by slashes, with month and day padded to two digits.
        final String day = String.format("%1$tY/%1$tm/%1$td", today);
        idleUntil("today's records", () -> text(result, R.id.tv_date_range).equals(day + "-" + day));
        assertEquals(kept, result.heartRateResults.get(0).getResultId());

        click(result, R.id.radio_detail); // the range's result has no wave here: eval/result type 2
        // The server keeps the wave inside square brackets; they are stripped so it matches the
        // string stored in the local row.
        final String wave = server.evals(PHONE).get(0).wave.replace("[", "").replace("]", "");
        idleUntil("the wave", () -> wave.equals(new Select().from(HeartRateResult.class)
                .where("measureDate=?", server.evals(PHONE).get(0).measureDate).execute().get(0).getRateWaveStr()));

        showTab(main, 1);
        // The record tab shows the rate of the one eval left on the server.
        idleUntil("the record tab", () -> text(main, R.id.tv_heartrate_rate).equals(String.valueOf(server.evals(PHONE).get(0).rate)));
        click(main, R.id.layout_heartrate);
        final HeartRateRecordActivity record = next(main, HeartRateRecordActivity.class);
        idleUntil("the record's history", () -> text(record, R.id.tv_date_range).length() > 0);
        click(record, R.id.btn_delete);
        press(R.string.ok);
        // Deleting from the record screen removes the last eval.
        idleUntil("the record's delete", () -> server.evals(PHONE).isEmpty());
    }

    @Test
    public void diagnosisOpensTheMembersSelfCheckPage() throws Exception {
        MainActivity main = signIn();
        WebActivity web = pickMember(main, R.id.btn_medicial, WebActivity.class);
        String url = shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
        assertEquals(BCConfig.ServerIP + "diag/0", url); // member 0: the signed-in user
        InputStream in = new URL(url).openStream();
        // The \A delimiter makes Scanner return the whole stream as one token.
        String page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        assertTrue(page, page.contains("Self-check"));
    }

    /** The older camera screen: hidden and shown again, its surface comes back with the camera. */
    @Test
    public void theHeartRateScreenOpensTheCameraAgainWithItsSurface() {
        HeartRateMeasureActivity screen = Robolectric.buildActivity(HeartRateMeasureActivity.class).setup().get();
        SurfaceHolder holder = ((SurfaceView) screen.findViewById(R.id.sView)).getHolder();
        screen.surfaceDestroyed(holder);
        screen.surfaceCreated(holder);
        // After the surface is destroyed and created again, the screen holds a camera once more.
        assertNotNull(screen.m_Camera);
    }

    /** From a measure button through the member list (the signed-in user) to the next screen. */
    private static <T extends Activity> T pickMember(MainActivity main, int button, Class<T> screen) {
        click(main, button);
        SelectFamilyMemberActivity select = next(main, SelectFamilyMemberActivity.class);
        // Row 0 of the member list is the signed-in user.
        shadowOf((ListView) select.findViewById(R.id.listview)).performItemClick(0);
        return next(select, screen);
    }

    /** Measures a pulse of bpm from the main screen, agrees to the analysis and opens the result. */
    private HeartRateResultActivity measure(MainActivity main, int bpm) throws Exception {
        TestMeasureActivity measure = pickMember(main, R.id.btn_camera_measure, TestMeasureActivity.class);
        click(measure, R.id.btn_start);
        capture(measure, pulse(bpm));
        assertEquals(measure.getString(R.string.caution), title());
        press(R.string.yes);
        final HeartRateResultActivity result = next(measure, HeartRateResultActivity.class);
        idleUntil("the history", () -> result.heartRateResults.size() > 0);
        return result;
    }

    /** A fingertip's luma over time (s) that darkens with each beat. */
    private static DoubleUnaryOperator pulse(double bpm) {
        // Only the positive half of each sine cycle darkens the level, and cubing it makes each
        // dip short. At 72 bpm the frequency is 1.2 Hz; the deepest point, at t of about 0.208 s,
        // gives 116, and the other half of the cycle stays at 120.
        return t -> FINGERTIP - 4 * Math.pow(Math.max(0, Math.sin(2 * Math.PI * bpm / 60 * t)), 3);
    }

    /**
     * Feeds NV21 preview frames about 30 a second until the recording stops: one frame, the reads
     * it posts, then 33 ms. The frame's luma follows the given level (plus noise).
     */
    private static void capture(TestMeasureActivity measure, DoubleUnaryOperator luma) throws Exception {
        // The recorder's camera field is private; the test reads it to get the camera whose
        // preview callback it must call.
        Field field = CameraHeartRateRecoder.class.getDeclaredField("m_Camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(measure.rateRecoder);
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21 holds a full-size Y plane followed by interleaved V and U at a quarter size each,
        // so width times height times 3/2 bytes; a 640 by 480 preview would need 460800.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // A fixed seed makes the noise the same on every run.
        Random random = new Random(7);
        long start = SystemClock.uptimeMillis();
        while (measure.rateRecoder.isRecording()) {
            // Time is taken from the simulated uptime clock, which advance moves 33 ms per frame,
            // so t is sample time, not wall time; Gaussian noise with a deviation of 0.3 is added
            // on top.
            double level = luma.applyAsDouble((SystemClock.uptimeMillis() - start) / 1000.0) + random.nextGaussian() * 0.3;
            for (int i = 0; i < size.width * size.height; i++) {
                // Only the Y plane is filled; the uniform 0 to 1 term dithers the level before the
                // cast keeps its low 8 bits, and the chroma bytes stay zero.
                frame[i] = (byte) (level + random.nextDouble());
            }
            shadowOf(camera).invokePreviewCallback(frame);
            shadowOf(Looper.getMainLooper()).idle();
            // 33 ms per frame is about 30 frames a second.
            advance(33);
        }
    }

    private static int failedDialogs(Activity activity) {
        int n = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Only dialogs still showing with the capture_failed title are counted, so a dismissed
            // earlier failure does not add to the count.
            if (dialog.isShowing() && activity.getString(R.string.capture_failed).equals(text(dialog, R.id.tv_title))) {
                n++;
            }
        }
        return n;
    }

    private static String title() {
        return text(ShadowDialog.getLatestDialog(), R.id.tv_title);
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Taps the button of the latest MyDialog that shows the given text. */
    private static void press(int textId) {
        MyDialog dialog = (MyDialog) ShadowDialog.getLatestDialog();
        TextView left = (TextView) dialog.getLeftButton();
        // The left button is pressed if its text matches; otherwise the right one is pressed,
        // whatever its text.
        boolean isLeft = left.getText().toString().equals(dialog.getContext().getString(textId));
        (isLeft ? left : dialog.getRighrButton()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a day in the month list of the date picker. */
    private static void tapDay(SelectTimeActivity pick, Calendar day) {
        RecyclerView picker = (RecyclerView) pick.findViewById(R.id.pickerView);
        // Month position counts months from January of getMinYear: for the year after the minimum,
        // May (index 4) is at 12 + 4 = 16.
        int position = (day.get(Calendar.YEAR) - pick.getMinYear()) * 12 + day.get(Calendar.MONTH);
        picker.scrollToPosition(position);
        // 20 ms lets the RecyclerView lay out the month it scrolled to before findViewByPosition
        // reads it.
        advance(20);
        ViewGroup month = (ViewGroup) picker.getLayoutManager().findViewByPosition(position);
        // Day cells are searched from the month view's third child on, row by row.
        for (int week = 2; week < month.getChildCount(); week++) {
            ViewGroup row = (ViewGroup) month.getChildAt(week);
            for (int i = 0; i < row.getChildCount(); i++) {
                TextView cell = (TextView) row.getChildAt(i);
                // The first cell whose text is the day number is tapped.
                if (cell.getText().toString().equals(String.valueOf(day.get(Calendar.DAY_OF_MONTH)))) {
                    cell.performClick();
                    advance(20);
                    return;
                }
            }
        }
        fail("no cell for " + day.getTime());
    }
}

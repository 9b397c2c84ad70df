/*
 * Tests heart sound measurement with the stethoscope against the stub server, using the helpers of
 * SoundTestBase. measured saves the number of points to preferences and opens the measure screen,
 * signing in first when it has no main screen. It runs the screen until the submit dialog appears,
 * overwrites the first recording with a different heart sound and submits to reach the result
 * screen. Tests compare the server's evaluation with the local database row, the uploaded wav
 * bytes and the result screen's texts and chart. They also cover the result screen's polling
 * handler, loading older records, a delete, a result without its member, and the point layouts
 * chosen by the setting.
 */
package com.renrito.sound;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Handler;
import android.view.View;

import com.activeandroid.query.Select;
import com.renrito.cc.MainActivity;
import com.renrito.cc.R;
import com.renrito.measure.HeartVolumeMeasureActivity;
import com.renrito.measure.HeartVolumeResultActivity;
import com.renrito.model.HeartVolumnResult;
import com.renrito.utils.BCConfig;
import com.renrito.views.BMPChartView;
import com.renrito.views.MyDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import server.Evals;

public class HeartSoundTest extends SoundTestBase {

    /** Signs in with the stethoscope, then measures in the given setting. */
    private HeartVolumeResultActivity measured(String points) throws Exception {
        // The first argument sets the heart points and the second the lung points, here 4.
        settings(points, "4");
        return measured(signInWithStethoscope(), points);
    }

    /** Measures in the given setting; point 1 hears a faster, fainter heart than the others. */
    private HeartVolumeResultActivity measured(MainActivity main, String points) throws Exception {
        // The point count is saved for each measurement, so one signed-in session can measure in
        // several settings in turn.
        prefs().saveHeartCJnum(points);
        HeartVolumeMeasureActivity hvm = measure(main, true, HeartVolumeMeasureActivity.class);
        // Pressed before anything is captured, analysis must refuse with a toast.
        hvm.analyzeAction(null);
        assertEquals(app.getString(R.string.please_capture_data), lastToast());
        // Allows up to 60 s of simulated time for every point to be captured.
        runUntil(hvm, "the submit dialog", 60000, () -> ShadowDialog.getLatestDialog() instanceof MyDialog);
        assertEquals(String.valueOf(BPM), text(hvm, R.id.tv_rate));
        // With 2 points the first recording is held in filePath_5 rather than filePath_1.
        String first = (String) get(field(hvm.getClass(), points.equals("2") ? "filePath_5" : "filePath_1"), hvm);
        // Overwriting the first recording before submission makes point 1 differ from the others,
        // so its score comes out lower, as the four-point test asserts.
        writeHeartWav(new File(first), 100, 4, 0.05);
        return submit(hvm, HeartVolumeResultActivity.class);
    }

    @Test
    public void fourPointsAreRecordedWithTheRateAnalysedAndShown() throws Exception {
        HeartVolumeResultActivity hvr = measured("4");
        Evals.Eval e = server.evals(PHONE).get(0);
        // The server keeps the points in recording order, labelled p1 to p4.
        assertEquals(4, e.points.size());
        HeartVolumnResult row = new Select().from(HeartVolumnResult.class).<HeartVolumnResult>execute().get(0);
        String[] sids = {row.getSid_1(), row.getSid_2(), row.getSid_3(), row.getSid_4()};
        String[] paths = {row.getWavPath_1(), row.getWavPath_2(), row.getWavPath_3(), row.getWavPath_4()};
        int[] texts = {R.id.btn_1text, R.id.btn_2text, R.id.btn_3text, R.id.btn_4text};
        int best = 0;
        for (int i = 0; i < 4; i++) {
            Evals.Point p = e.points.get(i);
            assertEquals("p" + (i + 1), p.label);
            assertEquals(String.valueOf(BPM), p.rate);
            // Each point's sid from the server must equal the one stored in the local row.
            assertEquals(p.sid, sids[i]);
            // The uploaded bytes must match the local file, stored on the server as
            // /files/hs/<eval id>/wav/<n>.wav with n counting from 1.
            assertArrayEquals(Files.readAllBytes(new File(paths[i]).toPath()),
                    server.file("/files/hs/" + e.id + "/wav/" + (i + 1) + ".wav"));
            assertEquals(p.result, text(hvr, texts[i]));
            // The shown score is the highest point score; for example, scores 40, 70, 65, 70 show
            // 70.
            best = Math.max(best, p.score);
        }
        assertTrue(e.points.get(0).score < e.points.get(1).score);
        assertEquals(String.valueOf(best), text(hvr, R.id.tv_score));
        assertEquals(e.result, text(hvr, R.id.tv_score_text));
        List<?> chart = (List<?>) get(field(BMPChartView.class, "values"), hvr.findViewById(R.id.bmp_chart));
        // The first chart value is that same highest score.
        assertEquals(best, ((BMPChartView.XValue) chart.get(0)).value);
        // The history already holds the final result, so it stops waiting for it.
        Handler polls = (Handler) get(field(hvr.getClass(), "mHandler"), hvr);
        assertFalse(polls.hasCallbacks((Runnable) get(field(hvr.getClass(), "r"), hvr)));
    }

    @Test
    public void theResultIsReportedSharedPlayedDownloadedAndDeleted() throws Exception {
        resultJobs(measured("2"), "hs", "btn6Action", HeartVolumnResult.class);
    }

    @Test
    public void afterADeleteTheResultLeftIsShownAsATapShowsIt() throws Exception {
        // Heart and lung are both set to 4 points.
        settings("4", "4");
        MainActivity main = signInWithStethoscope();
        measured(main, "4");
        // A second, two-point measurement, so two evaluations exist before the delete.
        HeartVolumeResultActivity hvr = measured(main, "2");
        call(hvr, "deleteAction", null);
        // Here the left button goes on with the delete, as the wait for a single evaluation shows.
        dialog().getLeftButton().performClick();
        // Waits both for the server to drop the evaluation and for the dialog to close.
        await(hvr, "the delete", () -> server.evals(PHONE).size() == 1 && !ShadowDialog.getLatestDialog().isShowing());
        int best = 0;
        // The screen must switch to the remaining evaluation, so its best point score is expected.
        for (Evals.Point p : server.evals(PHONE).get(0).points) best = Math.max(best, p.score);
        assertEquals(View.VISIBLE, hvr.findViewById(R.id.showNumlayout2).getVisibility());
        assertEquals(String.valueOf(best), text(hvr, R.id.tv_score));
        List<?> chart = (List<?>) get(field(BMPChartView.class, "values"), hvr.findViewById(R.id.bmp_chart));
        assertEquals(best, ((BMPChartView.XValue) chart.get(0)).value);
    }

    @Test
    public void aScrollLeftLoadsOlderRecordsAndADayPickedShowsAFivePointRecord() throws Exception {
        settings("4", "4");
        MainActivity main = signInWithStethoscope();
        measured(main, "4");
        // The page size is restored in finally, so later tests keep the default even when an
        // assertion fails.
        int pageSize = BCConfig.RecentCount;
        // With one record per page the chart starts with only the newest record until a scroll to
        // the left.
        BCConfig.RecentCount = 1;
        try {
            HeartVolumeResultActivity hvr = measured(main, "5");
            BMPChartView view = (BMPChartView) hvr.findViewById(R.id.bmp_chart);
            Field values = field(BMPChartView.class, "values");
            assertEquals(1, ((List<?>) get(values, view)).size());
            // Scrolling left asks for the next older page; the screen is run for 200 ms and then
            // waits for the query to finish.
            hvr.onScrollLeft();
            run(hvr, 200);
            awaitQuery(hvr);
            assertEquals(2, ((List<?>) get(values, view)).size());

            // The second evaluation on the server is the five-point one measured last.
            Evals.Eval five = server.evals(PHONE).get(1);
            assertEquals(5, five.points.size());
            dayPicked(hvr, five);
            // A five-point record has its own row layout.
            assertEquals(View.VISIBLE, hvr.findViewById(R.id.showNumlayout6).getVisibility());
            int best = 0;
            for (Evals.Point p : five.points) best = Math.max(best, p.score);
            assertEquals(String.valueOf(best), text(hvr, R.id.tv_score));
        } finally {
            BCConfig.RecentCount = pageSize;
        }
    }

    @Test
    public void aResultWhoseMemberIsGoneClosesItsScreen() {
        // Member id 999 belongs to no member in this test's data.
        HeartVolumnResult orphan = new HeartVolumnResult();
        orphan.setMemberId(999);
        orphan.save();
        Intent open = new Intent(app, HeartVolumeResultActivity.class).putExtra("id", orphan.getId());
        // The screen finishes during its own setup.
        assertTrue(Robolectric.buildActivity(HeartVolumeResultActivity.class, open).setup().get().isFinishing());
    }

    @Test
    public void theSettingPicksThePointsAndASilentRecordingKeepsItWaiting() throws Exception {
        settings("1", "4");
        MainActivity main = signInWithStethoscope();
        HeartVolumeMeasureActivity one = measure(main, true, HeartVolumeMeasureActivity.class);
        guidesReadable(one);
        // A single point uses the top row and hides the four-point row.
        assertEquals(View.VISIBLE, one.findViewById(R.id.layout_btntop).getVisibility());
        assertEquals(View.GONE, one.findViewById(R.id.layout_btntop4).getVisibility());
        runUntil(one, "the submit dialog", 30000, () -> ShadowDialog.getLatestDialog() instanceof MyDialog);
        String single = (String) get(field(one.getClass(), "filePath"), one);
        // The file name must be the phone, then _0_, then 14 digits, ending in .wav.
        assertTrue(single, single.matches(".*/" + PHONE + "_0_\\d{14}\\.wav"));
        // A silent recording has no clear signal: the result screen goes on waiting for a final one.
        writeHeartWav(new File(single), BPM, 4, 0);
        HeartVolumeResultActivity hvr = submit(one, HeartVolumeResultActivity.class);
        assertEquals(app.getString(R.string.result_text_heart3), text(hvr, R.id.btn_0text));
        assertEquals("--", text(hvr, R.id.tv_score));
        Handler polls = (Handler) get(field(hvr.getClass(), "mHandler"), hvr);
        Runnable poll = (Runnable) get(field(hvr.getClass(), "r"), hvr);
        // After 6 s of simulated time the poll is still scheduled, so the screen keeps waiting.
        run(hvr, 6000);
        assertTrue(polls.hasCallbacks(poll));
        // Five points: their own row, from point 1 on to point 2.
        prefs().saveHeartCJnum("5");
        HeartVolumeMeasureActivity five = measure(main, true, HeartVolumeMeasureActivity.class);
        assertEquals(View.VISIBLE, five.findViewById(R.id.layout_btntop5).getVisibility());
        assertEquals(View.GONE, five.findViewById(R.id.layout_btntop).getVisibility());
        Field second = field(five.getClass(), "filePath_2");
        // filePath_2 being set means recording has moved on to point 2.
        runUntil(five, "point 2", 30000, () -> get(second, five) != null);
        String first = (String) get(field(five.getClass(), "filePath_1"), five);
        // Point files carry _0_1_ in their name and exist once point 1 is done.
        assertTrue(first, new File(first).exists() && first.contains("/" + PHONE + "_0_1_"));
        // Leaves the measurement without submitting.
        five.backAction(null);
    }
}

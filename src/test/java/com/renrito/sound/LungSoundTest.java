/*
 * Tests lung sound measurement, mirroring the heart tests through SoundTestBase. measured saves
 * the lung point count and opens the measure screen. For six points it walks both panels: before
 * point 5 exists, analyze only asks for the next capture, and once point 5 is recording it opens
 * the second panel and the title button reads analyze. It then waits for the submit dialog,
 * overwrites point 1's recording and submits to reach the result screen. Tests compare the
 * server's evaluation, the local row, the uploaded wav bytes and the button labels, and cover the
 * chart's overall score and polling, nine points' extra rows, picking a day and the shared result
 * checks.
 */
package com.renrito.sound;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.view.View;

import com.activeandroid.query.Select;
import com.renrito.cc.MainActivity;
import com.renrito.cc.R;
import com.renrito.measure.LungVolumeMeasureActivity;
import com.renrito.measure.LungVolumeResultActivity;
import com.renrito.model.LungVolumnResult;
import com.renrito.views.HealthChartView;
import com.renrito.views.MyDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import server.Evals;

public class LungSoundTest extends SoundTestBase {

    /** Measures in the given setting; point 1 hears a fainter sound than the others. */
    private LungVolumeResultActivity measured(String points) throws Exception {
        // Heart stays at 4 points; only the lung setting varies.
        settings("4", points);
        return measured(signInWithStethoscope(), points);
    }

    private LungVolumeResultActivity measured(MainActivity main, String points) throws Exception {
        prefs().saveLungCJnum(points);
        LungVolumeMeasureActivity lvm = measure(main, false, LungVolumeMeasureActivity.class);
        guidesReadable(lvm);
        // Only the six-point setting is walked through both panels here.
        if (points.equals("6")) {
            // Before point 5 the title button offers the second panel ("next"), not the analysis.
            assertEquals(app.getString(R.string.next), text(lvm, R.id.title_right_btn));
            lvm.analyzeAction(null);
            assertEquals(app.getString(R.string.please_capture_data_next), lastToast());
            Field fifth = field(lvm.getClass(), "filePath_5");
            // Allows up to 40 s of simulated time for recording to reach point 5.
            runUntil(lvm, "point 5", 40000, () -> get(fifth, lvm) != null);
            lvm.analyzeAction(null);
            assertEquals(View.VISIBLE, lvm.findViewById(R.id.layout_bg2).getVisibility());
            assertEquals(app.getString(R.string.analyze), text(lvm, R.id.title_right_btn));
        }
        runUntil(lvm, "the submit dialog", 60000, () -> ShadowDialog.getLatestDialog() instanceof MyDialog);
        // Point 1 is overwritten with a 0.05 amplitude, unlike the other points, so its score
        // comes out lower.
        writeHeartWav(new File((String) get(field(lvm.getClass(), "filePath_1"), lvm)), BPM, 4, 0.05);
        return submit(lvm, LungVolumeResultActivity.class);
    }

    @Test
    public void sixPointsOnTwoPanelsAreRecordedAnalysedAndShown() throws Exception {
        LungVolumeResultActivity lvr = measured("6");
        Evals.Eval e = server.evals(PHONE).get(0);
        assertEquals("ls", e.type);
        assertEquals(6, e.points.size());
        LungVolumnResult row = new Select().from(LungVolumnResult.class).<LungVolumnResult>execute().get(0);
        assertEquals(6, row.getCount());
        // The local row holds one sid, equal to the first point's sid on the server.
        assertEquals(e.points.get(0).sid, row.getSid());
        String[] paths = {row.getWavPath_1(), row.getWavPath_2(), row.getWavPath_3(), row.getWavPath_4(),
                row.getWavPath_5(), row.getWavPath_6()};
        int[] buttons = {R.id.btn_12, R.id.btn_22, R.id.btn_32, R.id.btn_42, R.id.btn_52, R.id.btn_62};
        for (int i = 0; i < 6; i++) {
            Evals.Point p = e.points.get(i);
            assertEquals("p" + (i + 1), p.label);
            assertArrayEquals(Files.readAllBytes(new File(paths[i]).toPath()),
                    server.file("/files/ls/" + e.id + "/wav/" + (i + 1) + ".wav"));
            // Each button reads "<point>:<score>"; point 3 with a score of 65 reads "3:65".
            assertEquals((i + 1) + ":" + p.score, text(lvr, buttons[i]));
        }
        assertTrue(e.points.get(0).score < e.points.get(1).score);
        List<?> chart = (List<?>) get(field(HealthChartView.class, "values"), lvr.findViewById(R.id.heart_chart));
        // The first chart value is the evaluation's overall score.
        assertEquals(e.score, ((HealthChartView.XValue) chart.get(0)).value);
        // The history already holds the overall result (the lowest score), so it stops waiting.
        Handler polls = (Handler) get(field(lvr.getClass(), "mHandler"), lvr);
        assertFalse(polls.hasCallbacks((Runnable) get(field(lvr.getClass(), "refreshRunnable"), lvr)));
        assertEquals(String.valueOf(e.score), text(lvr, R.id.tv_score));
        assertEquals(e.result, text(lvr, R.id.tv_score_text));
    }

    @Test
    public void nineShowTheirExtraRowsOnTheSecondPanel() throws Exception {
        settings("4", "9");
        LungVolumeMeasureActivity lvm = measure(signInWithStethoscope(), false, LungVolumeMeasureActivity.class);
        Field fifth = field(lvm.getClass(), "filePath_5");
        runUntil(lvm, "point 5", 40000, () -> get(fifth, lvm) != null);
        // Before the second panel is shown, row 3 is hidden.
        assertEquals(View.GONE, lvm.findViewById(R.id.layout_btntop3).getVisibility());
        // Once point 5 is recording, analyze opens the second panel with rows 3 and 4.
        lvm.analyzeAction(null);
        assertEquals(View.VISIBLE, lvm.findViewById(R.id.layout_btntop3).getVisibility());
        assertEquals(View.VISIBLE, lvm.findViewById(R.id.layout_btntop4).getVisibility());
        // Pressed again before points 5 to 9 exist, it asks for them.
        lvm.analyzeAction(null);
        assertEquals(app.getString(R.string.please_capture_data_next), lastToast());
        // Leaves the measurement without submitting.
        lvm.backAction(null);
    }

    @Test
    public void aDayPickedShowsItsLastRecordWithItsOwnPoints() throws Exception {
        settings("4", "4");
        MainActivity main = signInWithStethoscope();
        measured(main, "4");
        LungVolumeResultActivity lvr = measured(main, "6");
        // Selects the first chart entry, then picks the day of the second evaluation, the
        // six-point one.
        lvr.onClickDataIndex(0);
        dayPicked(lvr, server.evals(PHONE).get(1));
        click(lvr, R.id.radio_detail);
        // The detail view shows the picked record's own rows.
        assertEquals(View.VISIBLE, lvr.findViewById(R.id.layout_btn2).getVisibility());
    }

    @Test
    public void theResultIsReportedSharedPlayedDownloadedAndDeleted() throws Exception {
        // Runs the shared report, share, play, download and delete checks on a four-point lung
        // result.
        resultJobs(measured("4"), "ls", "btn2Action", LungVolumnResult.class);
    }
}

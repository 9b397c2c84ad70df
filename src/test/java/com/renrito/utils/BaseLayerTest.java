/*
 * Tests the storage, time and HTTP helpers beneath the screens by calling them the way the screens
 * do. Result rows are saved with ActiveAndroid models and read back with the same Select queries
 * the result and upload screens use. BCUtil's time helpers are checked for round-tripping,
 * trimming and the seven-day boundary. The HTTP client is exercised against a local echo server
 * started inside the test, so uploads and downloads are judged by what comes back, with callbacks
 * expected on the main thread.
 */
package com.renrito.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;

import com.activeandroid.query.Select;
import com.renrito.AppTestBase;
import com.renrito.model.HeartVolumnResult;
import com.renrito.model.LungVolumnResult;
import com.renrito.model.UserLocalupload;
import com.selletix.comyouhttp.SelletixHttpClient;
import com.selletix.comyouhttp.SelletixHttpDownloadCallBack;
import com.selletix.comyouhttp.SelletixHttpFileProgram;
import com.selletix.comyouhttp.SelletixHttpProgram;
import com.selletix.comyouhttp.SelletixHttpUploadCallBack;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The rules of the layer the screens stand on, used as the screens use them. */
public class BaseLayerTest extends AppTestBase {

    @Test
    public void resultsAreStoredAndFoundByMemberAndDateAsTheResultScreensDo() {
        String date = BCUtil.formatTimeLongToString(System.currentTimeMillis());
        HeartVolumnResult heart = new HeartVolumnResult();
        heart.setMemberId(7);
        heart.setMeasureDate(date);
        heart.setScore_1(62);
        heart.setSid_1("s1");
        heart.setScore_2(88);
        heart.setSid_2("s2");
        heart.save();
        // The record screen hands the row on as an extra; saving the copy updates the same row.
        HeartVolumnResult copy = (HeartVolumnResult) new Intent().putExtra("r", heart).getSerializableExtra("r");
        copy.setResult("Normal");
        copy.save();
        List<HeartVolumnResult> found = new Select().from(HeartVolumnResult.class)
                .where("memberId=? and measureDate=?", 7, date).execute();
        // One row rather than two shows that saving the copy updated the original instead of
        // inserting a new row.
        assertEquals(1, found.size());
        assertEquals("Normal", found.get(0).getResult());
        // The maximum is taken across the stored scores, 88 over 62, and the sid returned is the
        // one paired with that score.
        assertEquals(88, found.get(0).getMaxScore());
        assertEquals("s2", found.get(0).getMaxSid());

        LungVolumnResult lung = new LungVolumnResult();
        lung.setScore_1(90);
        lung.setSid_1("a");
        lung.setScore_2(55);
        lung.setSid_2("b");
        lung.setScore_3(0); // not measured
        // Of 90, 55 and the unmeasured 0, the expected minimum is 55, so a zero score must be left
        // out rather than taken as the lowest.
        assertEquals(55, lung.getMinScore());
        assertEquals("b", lung.getMinSid());

        // An offline measurement waits as "1" until it is uploaded; the upload screen lists only those.
        UserLocalupload pending = new UserLocalupload();
        // No upload type is set here, so this row appearing under uploadtype='1' relies on the
        // model's default value.
        pending.setUserphone(PHONE);
        pending.save();
        UserLocalupload done = new UserLocalupload();
        done.setUserphone(PHONE);
        done.setUploadtype("2");
        done.save();
        List<UserLocalupload> listed = new Select().from(UserLocalupload.class)
                .where("uploadtype='1' and userphone=?", PHONE).execute();
        assertEquals(1, listed.size());
        assertEquals(pending.getId(), listed.get(0).getId());
    }

    @Test
    public void measureTimesFormatAndCompareAsTheChartsRead() {
        long time = BCUtil.formatTimeSringToLong("2026-03-04 05:06:07");
        assertEquals("2026-03-04 05:06:07", BCUtil.formatTimeLongToString(time));
        assertEquals("2026-03-04 05:06", BCUtil.formatMeasureResultTime("2026-03-04 05:06:07"));
        // Dates exactly seven days apart are not over seven days; one second more is.
        assertFalse(BCUtil.isOver7days("2026-03-01 00:00:00", "2026-03-08 00:00:00"));
        assertTrue(BCUtil.isOver7days("2026-03-01 00:00:00", "2026-03-08 00:00:01"));
        // Recordings are named from the measure time, without its spaces and colons.
        assertEquals("1380_3_2_20260304050607.wav", BCUtil.getHeartVolumnFileName("1380", 3, 2, "2026-03-04 05:06:07"));
    }

    @Test
    public void uploadsReachTheServerAsNamedPartsWithProgressToOneOnTheMainThread() throws Exception {
        // Port 0 lets the system choose a free port, which is read back below to build the base
        // URL.
        HttpServer echo = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        echo.createContext("/", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            // Every path answers 200 and echoes the request body, except /missing, which answers
            // 404 for the failing download.
            int status = exchange.getRequestURI().getPath().equals("/missing") ? 404 : 200;
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        echo.start();
        String base = "http://127.0.0.1:" + echo.getAddress().getPort();
        try {
            File wav = new File(app.getCacheDir(), "p1.wav");
            Files.write(wav.toPath(), new byte[]{1, 2, 3, 4});
            SelletixHttpProgram program = new SelletixHttpProgram();
            program.add("p1.wavPoint", "p1");
            SelletixHttpFileProgram files = new SelletixHttpFileProgram();
            files.add("p1.wav", wav);
            final List<Float> progress = new ArrayList<>();
            // One-element arrays let the anonymous callbacks record results that the test thread
            // reads afterwards.
            final String[] response = new String[1];
            new SelletixHttpClient(base + "/upload").postFile(program, files, new SelletixHttpUploadCallBack() {
                public void onProgress(float p) {
                    // Progress and response are both expected on the main looper; an assertion
                    // failing here means a callback ran on another thread.
                    assertTrue(Looper.myLooper() == Looper.getMainLooper());
                    progress.add(p);
                }

                public void onResponse(String r) {
                    assertTrue(Looper.myLooper() == Looper.getMainLooper());
                    response[0] = r;
                }

                public void onFailure(String url, IOException e) {
                    // A failure still fills the slot, so the wait below ends and the assertions
                    // that follow report the problem.
                    response[0] = "failed";
                }
            });
            idleUntil("the upload", () -> response[0] != null);
            // The echoed body is the multipart request itself, so it shows the field's name and
            // the file part's name and filename.
            assertTrue(response[0].contains("name=\"p1.wavPoint\""));
            assertTrue(response[0].contains("name=\"p1.wav\"; filename=\"p1.wav\""));
            assertEquals(1f, progress.get(progress.size() - 1), 0f);

            // A download ends in onResponse only with the whole file; an error status fails instead.
            File target = new File(app.getCacheDir(), "down.bin");
            final String[] outcome = new String[2];
            // The failing download runs first and finishes inside download before the second
            // starts, so the two never write the target at the same time.
            download(base + "/missing", target, outcome, 0);
            download(base + "/found", target, outcome, 1);
            idleUntil("both downloads", () -> outcome[0] != null && outcome[1] != null);
            assertEquals("failure", outcome[0]);
            assertEquals(target.getPath(), outcome[1]);
            // A GET request has no body, so the echo answers with zero bytes and the downloaded
            // file is empty.
            assertArrayEquals(new byte[0], Files.readAllBytes(target.toPath()));
        } finally {
            // Stopping in finally releases the port even when an assertion above fails.
            echo.stop(0);
        }
    }

    /**
     * Starts a download that records its outcome in the given slot: the saved path on success, or
     * "failure" on error. Only slot 0 is waited for here; the caller waits for slot 1.
     */
    private static void download(String url, File target, final String[] outcome, final int slot) {
        new SelletixHttpClient(url).downloadFile(target.getPath(), new SelletixHttpDownloadCallBack() {
            public void onProgress(float p) {
            }

            public void onResponse(String path) {
                outcome[slot] = path;
            }

            public void onFailure(String url, IOException e) {
                outcome[slot] = "failure";
            }
        });
        if (slot == 0) {
            idleUntil("the failed download", () -> outcome[0] != null);
        }
    }
}

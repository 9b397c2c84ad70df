package com.renrito.record;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.renrito.AppTestBase;
import com.renrito.cc.MainActivity;
import com.renrito.cc.R;
import com.renrito.views.MyDialog;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.RequestBody;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import server.Evals;
import server.StubServer;

/** The record tab: the family row, the latest results of the selected member, and a delete. */
public class RecordTest extends AppTestBase {
    private String token;

    /** A signed-in call of the account; returns data of its code-1 reply. */
    private Object auth(String path, String... kv) throws Exception {
        JSONObject reply = new JSONObject(apiPost(token, path, kv));
        assertEquals(reply.toString(), 1, reply.getInt("code"));
        return reply.get("data");
    }

    private int member(String title, String bod, String gender) throws Exception {
        return ((JSONObject) auth("m/a", "title", title, "bod", bod, "gender", gender, "code", "", "height", "170",
                "weight", "60.0")).getInt("id");
    }

    /** A camera heart-rate result, posted as TestMeasureActivity posts it. */
    private void heartRate(int memberId, int rate, String date) throws Exception {
        auth("hr/eval", "heartRateEval", new JSONObject().put("memberId", memberId).put("rate", rate)
                .put("measureDate", date).put("measurePlace", "家").put("measurePlaceEn", "Home").put("data", "[1,2,3]").toString());
    }

    /** A heart ("hs") or lung ("ls") upload of one recording (a steady tone), as the measure screens send it. */
    private void sounds(String type, int memberId, String date) throws Exception {
        MultipartBuilder b = new MultipartBuilder().type(MultipartBuilder.FORM);
        String[] kv = {"account", PHONE, "password", StubServer.md5(PASSWORD), "token", token, "memberId", "" + memberId,
                "measureDate", date, "measurePlace", "家", "measurePlaceEn", "Home", "count", "1", "rec1Point", "p1"};
        for (int i = 0; i < kv.length; i += 2) b.addFormDataPart(kv[i], kv[i + 1]);
        byte[] pcm = new byte[16000];
        for (int i = 0; i < 8000; i++) {
            short v = (short) (10000 * Math.sin(i * 2 * Math.PI * 100 / 8000));
            pcm[2 * i] = (byte) v;
            pcm[2 * i + 1] = (byte) (v >> 8);
        }
        b.addFormDataPart("rec1", "rec1.wav", RequestBody.create(MediaType.parse("audio/wav"), pcm));
        assertEquals(1, new JSONObject(apiCall(type + "/eval", b.build())).getInt("code"));
    }

    /**
     * The account (owner "Mum") with Dad (two heart rates, the newest measurement of all) and Kid
     * (heart and lung sounds), then sign-in from the launcher and the record tab.
     */
    private MainActivity recordTab() throws Exception {
        server.addAccount(PHONE, PASSWORD);
        token = apiToken();
        auth("a/u", "accountData", "{\"nickname\":\"Mum\",\"gender\":\"Female\",\"bod\":\"1980-05-01\"}");
        int dad = member("Dad", "1970-01-01", "Male");
        int kid = member("Kid", "2015-01-01", "Female");
        heartRate(dad, 60, "2024-02-15 09:00:00");
        heartRate(dad, 72, "2024-03-01 10:00:00");
        sounds("hs", kid, "2024-02-01 10:00:00");
        sounds("ls", kid, "2024-02-01 10:05:00");
        final MainActivity main = signInWithAccount();
        showTab(main, 1);
        idleUntil("the results", () -> !text(main, R.id.tv_heartrate_rate).isEmpty());
        return main;
    }

    /** The row of the member with this name, as laid out now, or null. */
    private static View row(MainActivity main, String name) {
        RecyclerView list = (RecyclerView) main.findViewById(R.id.recyclerview);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView nick = (TextView) list.getChildAt(i).findViewById(R.id.tv_nickname);
            if (nick.getVisibility() == View.VISIBLE && nick.getText().toString().equals(name)) return list.getChildAt(i);
        }
        return null;
    }

    private static boolean shown(MainActivity main, int id) {
        return main.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private int score(String type) {
        for (Evals.Eval e : server.evals(PHONE)) {
            if (e.type.equals(type)) return e.score;
        }
        throw new AssertionError("no " + type);
    }

    @Test
    public void recordTabShowsTheLastMeasuredMemberAndFollowsADelete() throws Exception {
        final MainActivity main = recordTab();
        // Dad measured last: selected, with only his heart-rate card.
        assertEquals(View.VISIBLE, row(main, "Dad").findViewById(R.id.image_head).getVisibility());
        assertEquals(View.INVISIBLE, row(main, "Kid").findViewById(R.id.image_head).getVisibility());
        assertEquals("72", text(main, R.id.tv_heartrate_rate));
        assertEquals("2024-03-01 10:00", text(main, R.id.tv_rate_time));
        assertEquals("Home", text(main, R.id.tv_rate_address));
        assertEquals(false, shown(main, R.id.layout_lungvolume) || shown(main, R.id.layout_heartvolume));
        assertEquals(true, shown(main, R.id.tv_caution_lungvolume) && shown(main, R.id.tv_caution_heartvolume));

        // Tapping Kid, the last member of the row, shows her heart and lung sound cards.
        row(main, "Kid").performClick();
        idleUntil("Kid's results", () -> shown(main, R.id.layout_heartvolume));
        assertEquals(View.VISIBLE, row(main, "Kid").findViewById(R.id.image_head).getVisibility());
        assertEquals("" + score("hs"), text(main, R.id.tv_heartvolume_rate));
        assertEquals("" + score("ls"), text(main, R.id.tv_lungvolume_score));
        assertEquals("2024-02-01 10:05", text(main, R.id.tv_lung_time));
        assertEquals(false, shown(main, R.id.layout_heartrate));
        assertEquals(true, shown(main, R.id.tv_caution_heartrate));

        // Back to Dad; his heart-rate card opens the heart-rate records, where the newest is deleted.
        row(main, "Dad").performClick();
        idleUntil("Dad's results", () -> shown(main, R.id.layout_heartrate));
        main.findViewById(R.id.layout_heartrate).performClick();
        HeartRateRecordActivity records = next(main, HeartRateRecordActivity.class);
        idleUntil("the records", () -> !text(records, R.id.tv_date_range).isEmpty());
        records.deleteAction(null);
        ((MyDialog) ShadowDialog.getLatestDialog()).getRighrButton().performClick();
        idleUntil("the tab after the delete", () -> text(main, R.id.tv_heartrate_rate).equals("60"));
        assertEquals(1, server.evals(PHONE).stream().filter(e -> e.type.equals("hr")).count());
        assertEquals("2024-02-15 09:00", text(main, R.id.tv_rate_time));
    }

    @Test
    public void theRowSelectsTheMemberSwipedToTheCentreAndIgnoresItsBlankEnds() throws Exception {
        final MainActivity main = recordTab();
        final RecyclerView list = (RecyclerView) main.findViewById(R.id.recyclerview);
        // Swiped to the start, the owner stops in the centre; she has no results: the general
        // caution replaces every card.
        list.smoothScrollToPosition(0);
        for (int i = 0; i < 20; i++) advance(50);
        idleUntil("the caution", () -> shown(main, R.id.tv_caution));
        assertEquals(View.VISIBLE, row(main, "Mum").findViewById(R.id.image_head).getVisibility());
        assertEquals(false, shown(main, R.id.layout_heartrate) || shown(main, R.id.layout_heartvolume)
                || shown(main, R.id.layout_lungvolume));

        // The blank slot before the first member does nothing.
        View blank = list.getChildAt(0);
        assertEquals(0, list.getChildAdapterPosition(blank));
        blank.performClick();
        sleepQuietly(java.time.Duration.ofMillis(300));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, row(main, "Mum").findViewById(R.id.image_head).getVisibility());
        assertEquals(true, shown(main, R.id.tv_caution));
    }
}

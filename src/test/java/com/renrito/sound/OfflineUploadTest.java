/*
 * Runs one offline-to-online scenario through the app's screens. An account exists on the stub
 * server and the user signs in offline with the stethoscope connected and playing a synthetic
 * heart recording. A family member is added on the phone only, and a heart and a lung measurement
 * are saved as local upload rows. The My tab's upload list sends the user to sign-in while
 * offline. After an online sign-in the same list uploads the batch, and the server's members and
 * evaluations and the local tables are checked against what was recorded.
 */
package com.renrito.sound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;

import com.activeandroid.query.Select;
import com.renrito.cc.MainActivity;
import com.renrito.cc.R;
import com.renrito.measure.HeartVolumeMeasureActivity;
import com.renrito.measure.LungVolumeMeasureActivity;
import com.renrito.measure.SelectFamilyMemberActivity;
import com.renrito.model.FamilyMember;
import com.renrito.model.HeartVolumnResult;
import com.renrito.model.LungVolumnResult;
import com.renrito.model.UserLocalupload;
import com.renrito.my.UserLoacluploadActivity;
import com.renrito.user.AddFamilyMemberActivity;
import com.renrito.user.LoginActivity;
import com.renrito.views.MyDialog;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import server.Accounts;
import server.Evals;

public class OfflineUploadTest extends SoundTestBase {

    @Test
    public void measurementsSavedOfflineAreUploadedAfterAnOnlineSignIn() throws Exception {
        server.addAccount(PHONE, PASSWORD);
        // Two heart points and four lung points, 4 s each; the per-type point counts checked at
        // the end come from these two values.
        settings("2", "4");
        stethoscopeOn();
        // Measuring needs a streaming stethoscope, so the clock is moved through the scan and
        // connect before any screen is opened.
        MainActivity main = connected(signInOffline());

        // Offline, a member is added on the phone only, then heart and lung are measured.
        main.heartMeasureAction(null);
        SelectFamilyMemberActivity select = open(main, SelectFamilyMemberActivity.class);
        select.addMemberAction(null);
        // Taking the add screen off both started lists keeps the next open() from seeing it
        // instead of the measure screen.
        Intent add = startedForResult(select);
        AddFamilyMemberActivity member = Robolectric.buildActivity(AddFamilyMemberActivity.class, add).setup().get();
        type(member, R.id.edit_nickname, "Grandpa");
        type(member, R.id.edit_idno, "A123");
        type(member, R.id.edit_weight, "70");
        click(member, R.id.checkbox);
        member.saveAction(null);
        // Robolectric does not deliver activity results by itself, so the add screen's result
        // intent is handed back to the member list with result code 1.
        shadowOf(select).receiveResult(add, 1, shadowOf(member).getResultIntent());
        ((ListView) select.findViewById(R.id.listview)).performItemClick(null, 0, 0);
        HeartVolumeMeasureActivity hvm = open(select, HeartVolumeMeasureActivity.class);
        // Steps the clock 10 ms at a time until the heart screen finishes; the 30000 ms cap turns
        // a hang into a failure naming the local save.
        runUntil(hvm, "the local save", 30000, hvm::isFinishing);
        assertEquals(app.getString(R.string.save_local_success), lastToast());
        // The lung screen gets a longer cap (40000 ms) because it records four points where the
        // heart screen records two.
        LungVolumeMeasureActivity lvm = measure(main, false, LungVolumeMeasureActivity.class);
        runUntil(lvm, "the local save", 40000, lvm::isFinishing);
        List<UserLocalupload> saved = new Select().from(UserLocalupload.class).execute();
        assertEquals(2, saved.size());
        // The 32-character temporary member id is kept so it can be matched against the member the
        // server creates later.
        String temp = saved.get(0).getTempMemberId();
        assertEquals(32, temp.length());

        // My tab: both are listed, and the upload is refused while offline (back to sign-in).
        UserLoacluploadActivity uploads = myUploads(main);
        assertEquals("2", text(uploads, R.id.textnum));
        click(uploads, R.id.uploadbtn);
        // While offline, confirming the upload leads to the sign-in screen, and nothing reaches
        // the server.
        dialog().getLeftButton().performClick();
        LoginActivity login = open(uploads, LoginActivity.class);
        assertEquals(0, server.evals(PHONE).size());

        // Online: the upload creates the member from the temporary one and stores the results.
        type(login, R.id.edit_phone, PHONE);
        type(login, R.id.edit_pwd, PASSWORD);
        // A click toggles the box, so it is clicked only when not already ticked.
        if (!((CheckBox) login.findViewById(R.id.checkbox)).isChecked()) {
            click(login, R.id.checkbox);
        }
        login.loginAction(null);
        main = open(login, MainActivity.class);
        UserLoacluploadActivity online = myUploads(main);
        // A batch the server refuses (a stale token) still closes its dialog; both stay listed.
        String token = prefs().getUserToken();
        // Swapping in a token the server will not accept makes the whole batch fail; the real
        // token is restored before the second attempt.
        prefs().saveUserToken("stale");
        click(online, R.id.uploadbtn);
        // The screen's progress dialog is private, so it is read by reflection and polled until it
        // is no longer showing.
        Field batch = field(UserLoacluploadActivity.class, "dialog");
        await(online, "the refused uploads", () -> !((Dialog) get(batch, online)).isShowing());
        assertEquals("2", text(online, R.id.textnum));
        prefs().saveUserToken(token);
        click(online, R.id.uploadbtn);
        // A count of "0" means every local row was uploaded and removed from the list.
        await(online, "the uploads", () -> "0".equals(text(online, R.id.textnum)));
        Accounts.Member created = server.members(PHONE).get(0);
        assertEquals(temp, created.tempMemberId);
        assertEquals("Grandpa", created.title);
        List<Evals.Eval> evals = server.evals(PHONE);
        assertEquals(2, evals.size());
        for (Evals.Eval e : evals) {
            assertEquals(created.id, e.memberId);
            // Heart evaluations ("hs") carry 2 points and the lung ones 4, matching the settings
            // at the start.
            assertEquals(e.type.equals("hs") ? 2 : 4, e.points.size());
        }
        assertEquals(1, new Select().from(HeartVolumnResult.class).execute().size());
        assertEquals(1, new Select().from(LungVolumnResult.class).execute().size());
        // After a successful upload the results move into their own tables and no local upload row
        // is left.
        assertEquals(0, new Select().from(UserLocalupload.class).execute().size());
        assertEquals(1, new Select().from(FamilyMember.class).where("memberId=?", created.id).execute().size());
        assertTrue(ShadowDialog.getLatestDialog() instanceof MyDialog);
    }

    /** The my tab's local uploads. */
    private static UserLoacluploadActivity myUploads(MainActivity main) throws Exception {
        // Tab index 2 is the My tab; its entry view appears only after the tab's content is built,
        // hence the wait before clicking.
        showTab(main, 2);
        await(main, "the my tab", () -> main.findViewById(R.id.entry_localupload) != null);
        click(main, R.id.entry_localupload);
        return open(main, UserLoacluploadActivity.class);
    }
}

/*
 * Checks the "my" tab end to end against the stub server. myTab gives the account a nickname,
 * gender, birth date and one family member, and reads the shop title the server hands out. It then
 * signs in, writes a 3072-byte file into Glide's disk cache and waits until the tab shows that
 * title and the cache size; every test starts from it. The fields planted and shopTitle are set
 * there and read by the tests afterwards. Small helpers find the tab's fragment view and read its
 * texts and drawable resource ids.
 */
package com.renrito.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrito.AppTestBase;
import com.renrito.cc.MainActivity;
import com.renrito.cc.R;
import com.renrito.community.FavNewsActivity;
import com.renrito.user.AccountDetailActivity;
import com.renrito.user.FamilyMembersActivity;
import com.renrito.views.MyDialog;
import com.renrito.views.SwitchButton;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import server.StubServer;

/** The "my" tab, its entries, feedback, message settings and clearing the image cache. */
public class MyTest extends AppTestBase {
    /**
     * The file written into Glide's disk cache; its length feeds the expected size, and the
     * clear-cache test waits for it to disappear.
     */
    private File planted;
    /**
     * The disaccountEn string of the sp/link reply, which the tab's shop title must equal.
     */
    private String shopTitle;

    /** Signs in as Dad (male, born 1970) with one family member, an image in Glide's disk cache, and the my tab up. */
    private MainActivity myTab() throws Exception {
        server.addAccount(PHONE, PASSWORD);
        String token = apiToken();
        apiPost(token, "a/u", "accountData", "{\"nickname\":\"Dad\",\"gender\":\"Male\",\"bod\":\"1970-01-01\"}");
        apiPost(token, "m/a", "title", "Kid", "bod", "2015-01-01");
        // Reading the title from the reply rather than hard-coding it keeps the check valid for
        // whatever the stub returns.
        shopTitle = new JSONObject(apiPost(token, "sp/link")).getJSONObject("data").getString("disaccountEn");
        final MainActivity main = signInWithAccount();
        final File dir = new File(main.getCacheDir(), "image_manager_disk_cache");
        // The journal's existence shows Glide has created the cache directory; without this wait
        // the FileOutputStream below could fail because the directory does not exist yet.
        idleUntil("Glide's disk cache", () -> new File(dir, "journal").exists());
        planted = new File(dir, "avatar.0");
        FileOutputStream out = new FileOutputStream(planted);
        // 3072 zero bytes are exactly 3 KB, so the expected size is easy to trace: with a 100-byte
        // journal the tab must show (3072 + 100) / 1024 = 3.10KB.
        out.write(new byte[3072]);
        out.close();
        // The shop title comes with sp/link, asked for as the main screen starts.
        idleUntil("sp/link", () -> prefs().getShopTitle().equals(shopTitle));
        showTab(main, 2);
        // The tab measures the disk cache: the image and Glide's journal.
        final String size = String.format(Locale.US, "%.2fKB", (planted.length() + new File(dir, "journal").length()) / 1024.0);
        idleUntil("the cache size", () -> text(main, R.id.tv_cache).equals(size));
        return main;
    }

    /**
     * Searches the fragments the activity's fragment manager holds and fails the test when none is
     * a Fragment_My, for example when the tab was never shown.
     */
    private static View myView(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof Fragment_My) return f.getView();
        }
        throw new AssertionError("no my tab");
    }

    private static String my(MainActivity main, int id) {
        return ((TextView) myView(main).findViewById(id)).getText().toString();
    }

    /**
     * Returns the resource id the ImageView's drawable was created from, as recorded by
     * Robolectric's shadow, so tests compare R.drawable ids instead of bitmaps.
     */
    private static int image(View root, int id) {
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void myTabShowsTheAccountAndItsEntriesOpenTheirScreens() throws Exception {
        MainActivity main = myTab();
        assertEquals(shopTitle, my(main, R.id.tv_shop_title));
        assertEquals("Dad", my(main, R.id.tv_nickname));
        assertEquals(PHONE, my(main, R.id.tv_phone));
        // The count includes the owner as well as the one added member.
        assertEquals("2", my(main, R.id.tv_member_num));
        assertEquals(main.getString(R.string.persons), my(main, R.id.tv_1));
        // The account was saved as Male, which must give the selected man icon and the default dad
        // head.
        assertEquals(R.drawable.icon_gender_man_selected, image(myView(main), R.id.image_gender));
        assertEquals(R.drawable.icon_default_head_dad, image(myView(main), R.id.image_head));

        // Each pair holds an entry's view id and the activity class its click must start.
        Object[][] entries = {{R.id.entry_account, AccountDetailActivity.class}, {R.id.entry_family, FamilyMembersActivity.class},
                {R.id.entry_fav, FavNewsActivity.class}, {R.id.entry_setting, SettingCjActivity.class},
                {R.id.entry_localupload, UserLoacluploadActivity.class}, {R.id.entry_message_setting, MessageSettingActivity.class},
                {R.id.entry_feedback, FeedbackActivity.class}, {R.id.entry_about, AboutActivity.class}};
        for (Object[] e : entries) {
            click(main, (Integer) e[0]);
            // getNextStartedActivity takes the intent off Robolectric's queue, so each step of the
            // loop sees only the start caused by its own click.
            assertEquals(((Class<?>) e[1]).getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void feedbackIsSentToTheServer() throws Exception {
        MainActivity main = myTab();
        click(main, R.id.entry_feedback);
        final FeedbackActivity feedback = next(main, FeedbackActivity.class);
        // With both fields empty, submitting must only toast a request for content; the screen
        // stays open.
        feedback.submitAction(null);
        assertEquals(main.getString(R.string.please_input_content), lastToast());
        // The spaces around the text check that the server receives the message trimmed.
        type(feedback, R.id.tv_content, "  The lung card shows no place  ");
        type(feedback, R.id.tv_email, "dad@example.com");
        feedback.submitAction(null);
        // The screen finishes once the server's reply arrives; only then is the success toast the
        // latest one.
        idleUntil("the feedback reply", feedback::isFinishing);
        assertEquals(main.getString(R.string.post_success), lastToast());
        StubServer.Feedback sent = server.feedback().get(0);
        assertEquals(PHONE, sent.account);
        assertEquals("The lung card shows no place", sent.message);
        assertEquals("dad@example.com", sent.contactWay);
    }

    /**
     * Delivers a tap as touch events: a down and, 50 ms later, an up at the same point (5, 5)
     * inside the view.
     */
    private static void toggle(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    @Test
    public void messageSettingsAreKept() throws Exception {
        MainActivity main = myTab();
        click(main, R.id.entry_message_setting);
        Activity settings = next(main, MessageSettingActivity.class);
        // Voice starts switched on.
        assertTrue(((SwitchButton) settings.findViewById(R.id.switch_volice)).isChecked());
        toggle(settings.findViewById(R.id.switch_notify));
        // Three toggles of vibrate, an odd number, leave it opposite to its start; the checks
        // below expect it off.
        toggle(settings.findViewById(R.id.switch_vibrate));
        toggle(settings.findViewById(R.id.switch_vibrate));
        toggle(settings.findViewById(R.id.switch_vibrate));
        // Opening a new settings screen shows that the switch states are read back from storage
        // and not only kept by the old screen.
        click(main, R.id.entry_message_setting);
        settings = next(main, MessageSettingActivity.class);
        assertFalse(((SwitchButton) settings.findViewById(R.id.switch_notify)).isChecked());
        assertTrue(((SwitchButton) settings.findViewById(R.id.switch_volice)).isChecked());
        assertFalse(((SwitchButton) settings.findViewById(R.id.switch_vibrate)).isChecked());
        // The preferences must hold the same three states, in the order notify, voice, vibrate.
        assertEquals("false true false", prefs().getMessageNotify() + " " + prefs().getMessageVoice() + " " + prefs().getMessageVibrate());
    }

    @Test
    public void clearCacheEmptiesGlidesCaches() throws Exception {
        final MainActivity main = myTab();
        // Cancel keeps the cache.
        click(main, R.id.entry_clear_cache);
        MyDialog dialog = (MyDialog) ShadowDialog.getLatestDialog();
        // In this dialog the left button cancels: the dialog closes and the planted file stays.
        dialog.getLeftButton().performClick();
        assertFalse(dialog.isShowing());
        assertTrue(planted.exists());

        click(main, R.id.entry_clear_cache);
        ((MyDialog) ShadowDialog.getLatestDialog()).getRighrButton().performClick();
        assertEquals(main.getString(R.string.clear_complete), lastToast());
        // The size text drops to zero at once, while the file deletion is only awaited afterwards.
        assertEquals("0.00KB", my(main, R.id.tv_cache));
        idleUntil("the disk cache cleared", () -> !planted.exists());
    }
}

/*
 * Exercises registration, the account detail screen and the family member screens against the stub
 * server. Each check follows the flow from the screens' action methods to what the server and the
 * local FamilyMember table hold. Screens are driven by calling their handlers directly, and next()
 * brings up whatever screen the current one started. Results from started screens are fed back
 * with receiveResult. takePicture answers the camera, gallery and crop requests with generated
 * JPEGs and keeps the crop's bytes in cropped, so tests can compare them with the uploaded file.
 * main() gives the account a full profile before signing in.
 */
package com.renrito.user;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.renrito.AppTestBase;
import com.renrito.cc.MainActivity;
import com.renrito.cc.R;
import com.renrito.model.FamilyMember;
import com.renrito.my.ChangePwdActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import server.Accounts;
import server.StubServer;

/** Jobs 3, 6 and 7 of the account issue: register with the first profile, the account detail screen, the family members. */
public class AccountTest extends AppTestBase {

    /** The image the last crop wrote. */
    private byte[] cropped;

    /**
     * Sorting by memberId puts the owner's row (memberId 0) ahead of members that carry server
     * ids, but behind an offline member with -1; addMember and the index checks below rely on this
     * order.
     */
    private List<FamilyMember> rows() {
        return new Select().from(FamilyMember.class).orderBy("memberId").execute();
    }

    /** A small JPEG as the camera or the crop screen would write it. */
    private static byte[] jpeg(int rgb) throws Exception {
        // A 40x40 image of one colour; each caller passes its own colour, so camera, album and
        // crop images differ in content.
        BufferedImage image = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 40; x++) {
            for (int y = 0; y < 40; y++) image.setRGB(x, y, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    private static void write(Uri uri, byte[] bytes) throws Exception {
        // Only the URI's path is used, so this works for file URIs only.
        FileOutputStream out = new FileOutputStream(new File(uri.getPath()));
        out.write(bytes);
        out.close();
    }

    /** The platform's media scanner as far as a camera request asks it: it answers the scanned file's URI. */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String s, String[] a) {
            return 0;
        }
    }

    /**
     * Picks "take photo" (0) or "from album" (1) in the screen's action sheet and answers the
     * platform's camera or gallery and crop screens; keeps the image the crop wrote in cropped.
     */
    private void takePicture(Activity screen, int button) throws Exception {
        // Registered under the media authority before each pick, so the screen's media request
        // reaches this provider.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        // advance(0) runs the pending fragment transaction so the action sheet can be found by its
        // tag.
        advance(0);
        Dialog sheet = ((DialogFragment) screen.getFragmentManager().findFragmentByTag("actionSheet")).getDialog();
        ViewGroup panel = (ViewGroup) ((ViewGroup) sheet.getWindow().getDecorView().findViewById(android.R.id.content)).getChildAt(0);
        // The sheet's buttons are the panel's children in order, so index 0 is the camera and
        // index 1 the album.
        panel.getChildAt(button).performClick();
        advance(10);
        Intent pick = shadowOf(screen).getNextStartedActivity();
        if (button == 0) {
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, pick.getAction());
            // For the camera, the photo is written where the screen asked through EXTRA_OUTPUT,
            // and RESULT_OK comes back with no data intent.
            write((Uri) pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT), jpeg(0x3366cc));
            shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, null);
        } else {
            assertEquals(Intent.ACTION_PICK, pick.getAction());
            File photo = new File(app.getCacheDir(), "album.jpg");
            write(Uri.fromFile(photo), jpeg(0xcc6633));
            // For the album, the picked file is returned as the result intent's data.
            shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        }
        Intent crop = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop request must point at a file that exists, meaning the screen passed on the
        // photo written above.
        assertTrue(new File(crop.getData().getPath()).exists());
        // cropped is set before being written so later checks compare uploads with exactly these
        // bytes.
        cropped = jpeg(0x22aa44);
        write((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT), cropped);
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, new Intent());
    }

    /** Signs in (online, or offline) from the launcher as an account with a profile. */
    private MainActivity main(boolean online) {
        // The profile values set here are what the detail screen shows pre-filled, for example the
        // birthday 1980-05-06.
        Accounts.Account a = server.addAccount(PHONE, PASSWORD);
        a.nickname = "Dad";
        a.gender = "Male";
        a.bod = "1980-05-06";
        a.height = 175;
        a.weight = 70;
        return online ? signInWithAccount() : signInOffline();
    }

    private AccountDetailActivity accountDetail() {
        MainActivity main = main(true);
        main.accountDetailAction(null);
        // next() returns the screen the main screen started, already set up.
        return next(main, AccountDetailActivity.class);
    }

    /** Opens the add screen from the family list, fills it in and saves; returns the member the list received. */
    private FamilyMember addMember(FamilyMembersActivity members, boolean photo) throws Exception {
        members.addMemberAction(null);
        AddFamilyMemberActivity add = next(members, AddFamilyMemberActivity.class);
        type(add, R.id.edit_nickname, "Tom");
        type(add, R.id.edit_idno, "S1");
        click(add, R.id.checkbox);
        add.saveAction(null);
        // Saving before a weight is typed is refused with the save_failed toast; the weight is
        // filled in only afterwards.
        assertEquals(add.getString(R.string.save_failed), lastToast());
        type(add, R.id.edit_weight, "31.5");
        if (photo) {
            add.headImageAction(null);
            takePicture(add, 1);
            // The photo counts as shown once Glide has put its drawable into the head image view.
            idleUntil("the photo", () -> ((ImageView) add.findViewById(R.id.image_head)).getDrawable() instanceof GlideDrawable);
        }
        // The gender radio is read rather than assumed, so the stored gender is compared with what
        // the screen actually had selected.
        String shown = ((RadioButton) add.findViewById(R.id.radio_women)).isChecked() ? "Female" : "Male";
        add.saveAction(null);
        idleUntil("the new member", add::isFinishing);
        // The add screen's result is handed back to the family list by hand.
        shadowOf(members).receiveResult(add.getIntent(), shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        // If the first row is the owner (memberId 0), the new member sorts last; an offline member
        // with -1 sorts first instead.
        FamilyMember added = rows().get(0).getMemberId() == 0 ? rows().get(rows().size() - 1) : rows().get(0);
        assertEquals("Tom", added.getNickName());
        assertEquals(shown, added.getGender());
        assertEquals(31.5, added.getWeight(), 0);
        return added;
    }

    /** Sets the open height or weight popup to a value and presses OK. */
    private void pickNumber(int value) {
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        ((NumberPicker) popup.getContentView().findViewById(R.id.picker)).setValue(value);
        popup.getContentView().findViewById(R.id.btn_ok).performClick();
    }

    /** Sets the open birthday popup to a date (month 0-based, as the calendar takes it) and presses OK. */
    private void pickDate(int year, int month, int day) {
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        ((DatePicker) popup.getContentView().findViewById(R.id.calendar_view)).updateDate(year, month, day);
        popup.getContentView().findViewById(R.id.btn_ok).performClick();
    }

    private FamilyMembersActivity familyList(MainActivity main) {
        main.familyMembersAction(null);
        return next(main, FamilyMembersActivity.class);
    }

    private static ListView list(Activity members) {
        return (ListView) members.findViewById(R.id.listview);
    }

    @Test
    public void registerThenFillTheProfile() throws Exception {
        LoginActivity login = signInScreen();
        login.registerAction(null);
        RegisterActivity register = next(login, RegisterActivity.class);
        type(register, R.id.edit_phone, PHONE);
        register.getCodeAction(null);
        // The code button turns disabled once the code request has gone out, which marks the code
        // as issued.
        idleUntil("the code", () -> !register.findViewById(R.id.btn_get_code).isEnabled());
        // The stub server hands out the code it issued for this phone.
        type(register, R.id.edit_code, server.captchaFor(PHONE));
        type(register, R.id.edit_pwd, PASSWORD);
        register.submitAction(null);
        FillAccountActivity fill = next(register, FillAccountActivity.class);
        // A fresh profile starts with the birthday 1991-01-01.
        assertEquals("1991-01-01", text(fill, R.id.tv_birth));

        fill.saveAction(null);
        // Saving without a nickname is refused with the please_input_nickname toast.
        assertEquals(fill.getString(R.string.please_input_nickname), lastToast());
        fill.headImageAction(null);
        takePicture(fill, 0);
        idleUntil("the photo", () -> fill.getString(R.string.headimage_update_success).equals(lastToast()));
        type(fill, R.id.edit_nickname, "Ann");
        type(fill, R.id.edit_name, "AnnLee");
        fill.birthdayAction(null);
        pickDate(1985, 6, 20);
        assertEquals("1985-07-20", text(fill, R.id.tv_birth));
        String shown = ((RadioButton) fill.findViewById(R.id.radio_women)).isChecked() ? "Female" : "Male";
        fill.saveAction(null);
        next(fill, MainActivity.class);

        Accounts.Account a = server.account(PHONE);
        assertEquals("Ann", a.nickname);
        assertEquals("AnnLee", a.name);
        assertEquals("1985-07-20", a.bod);
        assertEquals(shown, a.gender);
        List<FamilyMember> rows = new Select().from(FamilyMember.class).execute();
        assertEquals(1, rows.size());
        // The registered owner's row is stored with memberId 0.
        assertEquals(0, rows.get(0).getMemberId());
        assertEquals(shown, rows.get(0).getGender());
        assertEquals("Ann", rows.get(0).getNickName());
        // The query part after "?" is removed from the head image URL before it is used as the
        // server file path.
        assertArrayEquals(cropped, server.file(rows.get(0).getHeadImageURL().replaceAll("[?].*", "")));
        assertTrue(prefs().getIsLogined());
    }

    @Test
    public void accountDetailSavesTheEditedProfile() {
        AccountDetailActivity detail = accountDetail();
        // The save button stays hidden until a field has been edited.
        assertEquals(View.GONE, detail.findViewById(R.id.btn_save).getVisibility());
        assertEquals("1980-05-06", text(detail, R.id.tv_birth));
        type(detail, R.id.tv_nickname, "Papa");
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_save).getVisibility());
        detail.heightAction(null);
        pickNumber(181);
        detail.weightAction(null);
        pickNumber(73);
        detail.birthdayAction(null);
        // Month 11 is December, so the stored birthday is 1979-12-24.
        pickDate(1979, 11, 24);
        click(detail, R.id.radio_women);
        click(detail, R.id.btn_save);
        idleUntil("the save", () -> detail.findViewById(R.id.btn_save).getVisibility() == View.GONE);

        Accounts.Account a = server.account(PHONE);
        assertEquals("Papa", a.nickname);
        assertEquals(181, a.height, 0);
        assertEquals(73, a.weight, 0);
        assertEquals("1979-12-24", a.bod);
        assertEquals("Female", a.gender);
        // The owner row (memberId 0) sorts first here because the account has no other members.
        FamilyMember owner = rows().get(0);
        assertEquals("Papa", owner.getNickName());
        assertEquals("1979-12-24", owner.getBirthday());
        assertEquals("Female", owner.getGender());
        assertEquals(181, owner.getHeight(), 0);
        assertEquals(73, owner.getWeight(), 0);
        assertEquals("Papa", prefs().getUserLoginNickName());
    }

    @Test
    public void accountAvatarFromTheCameraIsCroppedUploadedAndShown() throws Exception {
        AccountDetailActivity detail = accountDetail();
        detail.headImageAction(null);
        takePicture(detail, 0);
        idleUntil("the new photo", () -> detail.getString(R.string.headimage_update_success).equals(lastToast()));
        assertArrayEquals(cropped, server.file("/files/avatar/u" + server.account(PHONE).uid + ".jpg"));
        assertTrue(((ImageView) detail.findViewById(R.id.image_head)).getDrawable() instanceof GlideDrawable);
        // The stored head URL carries a "?t=" query, and the owner's row keeps the same URL.
        assertTrue(prefs().getUserLoginHeadURL().contains("?t="));
        assertEquals(prefs().getUserLoginHeadURL(), rows().get(0).getHeadImageURL());

        // Re-created by the system, the screen closes its open sheet.
        ActivityController<AccountDetailActivity> turned =
                Robolectric.buildActivity(AccountDetailActivity.class, detail.getIntent()).setup();
        turned.get().headImageAction(null);
        advance(0);
        // The screen is re-created while its action sheet is open, and afterwards no sheet
        // fragment may remain.
        turned.recreate();
        advance(0);
        assertNull(turned.get().getFragmentManager().findFragmentByTag("actionSheet"));
    }

    @Test
    public void changePasswordThenSignOut() {
        AccountDetailActivity detail = accountDetail();
        detail.changepwdAction(null);
        ChangePwdActivity change = next(detail, ChangePwdActivity.class);
        assertEquals(PHONE, text(change, R.id.edit_phone));
        change.getCodeAction(null);
        idleUntil("the code", () -> !change.findViewById(R.id.btn_get_code).isEnabled());
        type(change, R.id.edit_code, server.captchaFor(PHONE));
        type(change, R.id.edit_pwd, "short");
        change.submitAction(null);
        assertEquals(change.getString(R.string.pwd_too_short), lastToast());
        type(change, R.id.edit_pwd, "newpass1");
        change.submitAction(null);
        idleUntil("the change", change::isFinishing);
        // Server and preferences both keep the MD5 of the new password, not the password itself.
        assertEquals(StubServer.md5("newpass1"), server.account(PHONE).password);
        assertEquals(StubServer.md5("newpass1"), prefs().getUserPwdMD5());

        detail.logoutAction(null);
        // In the sign-out dialog the left button confirms.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_left).performClick();
        Intent started = shadowOf(detail).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        // The sign-in screen is started with CLEAR_TASK, so no earlier screen stays on the back
        // stack.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals(false, prefs().getIsLogined());
    }

    @Test
    public void familyMembersAreListedAddedEditedAndDeleted() throws Exception {
        MainActivity main = main(true);
        FamilyMembersActivity members = familyList(main);
        // Before anything is added, the list holds only the owner's row.
        assertEquals(1, list(members).getAdapter().getCount());

        FamilyMember tom = addMember(members, true);
        Accounts.Member onServer = server.members(PHONE).get(0);
        assertEquals(onServer.id, tom.getMemberId());
        assertEquals(tom.getGender(), onServer.gender);
        assertArrayEquals(cropped, server.file(tom.getHeadImageURL()));
        assertEquals(2, list(members).getAdapter().getCount());
        // The member count in preferences includes the owner, so one added member makes 2.
        assertEquals(2, prefs().getFamilyMemberCount());

        // Opened again, the list shows Tom first with the photo from the server.
        members = familyList(main);
        // On the reopened list Tom's row is at position 0.
        View row = list(members).getChildAt(0);
        idleUntil("Tom's photo", () -> ((ImageView) row.findViewById(R.id.image_head)).getDrawable() instanceof GlideDrawable);
        assertEquals("Tom", ((TextView) row.findViewById(R.id.tv_nickname)).getText().toString());

        list(members).performItemClick(row, 0, 0);
        EditFamilyMemberActivity edit = next(members, EditFamilyMemberActivity.class);
        assertEquals(View.VISIBLE, edit.findViewById(R.id.btn_delete).getVisibility());
        // An empty ID number is refused with the hint_idNO toast.
        type(edit, R.id.edit_idno, "");
        edit.saveAction(null);
        assertEquals(edit.getString(R.string.hint_idNO), lastToast());
        type(edit, R.id.edit_idno, "S2");
        type(edit, R.id.edit_nickname, "Tommy");
        edit.saveAction(null);
        idleUntil("the edit", () -> edit.findViewById(R.id.btn_save).getVisibility() == View.GONE);
        assertEquals("Tommy", server.members(PHONE).get(0).title);
        assertEquals("S2", server.members(PHONE).get(0).code);
        // Index 1 is Tom because the owner's row (memberId 0) sorts first.
        assertEquals("Tommy", rows().get(1).getNickName());
        edit.headImageAction(null);
        takePicture(edit, 0);
        idleUntil("the new photo", () -> edit.getString(R.string.headimage_update_success).equals(lastToast()));
        // The new photo replaces the file at the same server URL.
        assertArrayEquals(cropped, server.file(tom.getHeadImageURL()));
        edit.deleteAction(null);
        // In the delete dialog the right button confirms.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        idleUntil("the deletion", edit::isFinishing);
        assertTrue(server.members(PHONE).isEmpty());
        assertEquals(1, rows().size());
        assertEquals(1, prefs().getFamilyMemberCount());

        // The owner's row opens the account screen.
        members = familyList(main);
        // After the deletion only the owner's row is left, and clicking it opens the account
        // screen instead of the member editor.
        list(members).performItemClick(list(members).getChildAt(0), 0, 0);
        next(members, AccountDetailActivity.class);
    }

    @Test
    public void aMemberWithoutAPhotoIsAddedOnline() throws Exception {
        FamilyMembersActivity members = familyList(main(true));
        FamilyMember tom = addMember(members, false);
        assertEquals(server.members(PHONE).get(0).id, tom.getMemberId());
        assertEquals(2, list(members).getAdapter().getCount());
    }

    @Test
    public void offlineAddKeepsALocalMemberWithATemporaryId() throws Exception {
        FamilyMember tom = addMember(familyList(main(false)), false);
        // Offline, the member gets memberId -1 and a 32-character lowercase hex temporary id, is
        // not sent to the server, and leaves the member count at 1.
        assertEquals(-1, tom.getMemberId());
        assertTrue(tom.getTempMemberId().matches("[0-9a-f]{32}"));
        assertTrue(server.members(PHONE).isEmpty());
        assertEquals(1, prefs().getFamilyMemberCount());
    }
}

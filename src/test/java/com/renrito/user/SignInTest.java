/*
 * Robolectric tests that drive the account screens the way a user does, against a stub server, and
 * then check the local FamilyMember table, the preferences and the server's accounts. Each test
 * seeds the server with an account, opens the sign-in screen and moves forward with next(), which
 * returns the screen just started, so later steps act on that returned activity. Replies to
 * network requests arrive asynchronously, so checks that follow a request go through idleUntil
 * with a condition instead of asserting at once. The country picker is reached through
 * pickCountry, which hands the picker's result back to whichever screen asked for it.
 */
package com.renrito.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.ListView;

import com.activeandroid.query.Select;
import com.renrito.cc.MainActivity;
import com.renrito.cc.R;
import com.renrito.AppTestBase;
import com.renrito.country.CountryActivity;
import com.renrito.model.FamilyMember;
import com.renrito.my.AboutActivity;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import server.Accounts;
import server.StubServer;

/** Jobs 1, 2, 4 and 5 of the account issue: sign in, offline sign-in, forgotten password, country picker and agreements. */
public class SignInTest extends AppTestBase {

    /** Opens the country picker from a screen, searches and taps the first row, and hands the answer back. */
    private void pickCountry(Activity screen, int rowId, String search) {
        // Clicking the row is what launches the picker; the intent it started is reused to build
        // the picker and, below, to match the result to its request.
        click(screen, rowId);
        Intent ask = shadowOf(screen).getNextStartedActivity();
        CountryActivity picker = Robolectric.buildActivity(CountryActivity.class, ask).setup().get();
        // The search must leave at least one row, since the first visible child is tapped next and
        // getChildAt(0) would otherwise be null.
        type(picker, R.id.edit_search, search);
        ListView list = (ListView) picker.findViewById(R.id.listview);
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(picker.isFinishing());
        ShadowActivity shadow = shadowOf(picker);
        // The result is passed to the asking screen explicitly, keyed by the original request
        // intent, with the code and data the picker set when it finished.
        shadowOf(screen).receiveResult(ask, shadow.getResultCode(), shadow.getResultIntent());
    }

    @Test
    public void signInAsksForPermissionsAndReplacesTheLocalMembers() throws Exception {
        // All six runtime permissions start denied, so the sign-in screen has to request every one
        // of them; the length check below relies on this array.
        String[] all = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA};
        shadowOf(app).denyPermissions(all);
        Accounts.Account a = server.addAccount(PHONE, PASSWORD);
        a.nickname = "Dad";
        a.bod = "1980-05-06";
        a.token = "t0";
        // A second member is added on the server before sign-in through apiPost; a reply code of 1
        // is taken as success.
        assertEquals(1, new JSONObject(apiPost(a.token, "m/a", "gender", "Female", "bod", "1950-02-03", "code", "G1",
                "title", "Grandma")).getInt("code"));
        // This local member is unknown to the server; after sign-in only two rows remain, so its
        // presence would mean the local list was merged rather than replaced.
        FamilyMember stale = new FamilyMember();
        stale.setNickName("someone else's");
        stale.setMemberId(77);
        stale.save();

        LoginActivity login = signInScreen();
        // The permission request at start: the platform is asked for the missing ones and the user grants them all.
        Intent ask = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(ask, shadowOf(login).getNextStartedActivity());
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, ask.getAction());
        String[] asked = ask.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        assertEquals(all.length, asked.length);
        shadowOf(app).grantPermissions(asked);
        // An all-zero results array grants every permission, because
        // PackageManager.PERMISSION_GRANTED is 0.
        shadowOf(login).receiveResult(ask, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[asked.length]));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowLog.getLogsForTag("LoginActivity").toString().contains("start1-hasPermission true"));

        signInFrom(login, PHONE, PASSWORD);
        // Ordering by memberId puts the account holder first, with member id 0, followed by the
        // server-created member with its server id.
        List<FamilyMember> rows = new Select().from(FamilyMember.class).orderBy("memberId").execute();
        assertEquals(2, rows.size());
        assertEquals(0, rows.get(0).getMemberId());
        assertEquals("Dad", rows.get(0).getNickName());
        assertEquals("1980-05-06", rows.get(0).getBirthday());
        // The avatar URL is built from the server's download base and the account's uid; for
        // example, uid 5 gives <base>/files/avatar/u5.jpg.
        assertEquals(server.downloadBase() + "/files/avatar/u" + a.uid + ".jpg", rows.get(0).getHeadImageURL());
        assertEquals(server.members(PHONE).get(0).id, rows.get(1).getMemberId());
        assertEquals("Grandma", rows.get(1).getNickName());
        assertEquals("t0", prefs().getUserToken());
        assertEquals(StubServer.md5(PASSWORD), prefs().getUserPwdMD5());
        assertTrue(prefs().getIsLogined());
        assertEquals(2, prefs().getFamilyMemberCount());
    }

    @Test
    public void signInChecksTheFormAndRefusesAWrongPassword() {
        server.addAccount(PHONE, PASSWORD);
        LoginActivity login = signInScreen();
        // With an empty form, the phone-number check is the one that fails.
        login.loginAction(null);
        assertEquals(login.getString(R.string.phonenum_is_wrong), lastToast());

        fillSignIn(login, PHONE, "wrong-1");
        login.loginAction(null);
        // The refusal toast is the login-fail text and the mismatch text joined by a single space.
        String refused = login.getString(R.string.login_fail) + " " + login.getString(R.string.account_pwd_not_match);
        // The server's answer arrives asynchronously, so the test idles until that toast appears
        // rather than checking at once.
        idleUntil("the refusal", () -> refused.equals(lastToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(prefs().getIsLogined());
    }

    @Test
    public void offlineSignInOpensTheMainScreen() {
        LoginActivity login = signInScreen();
        type(login, R.id.edit_phone, PHONE);
        type(login, R.id.edit_pwd, PASSWORD);
        // The first offline attempt is made before the agreement checkbox is ticked, so it is
        // refused with the read-the-agreement toast.
        login.loginNonetAction(null);
        assertEquals(login.getString(R.string.please_read_useragreement), lastToast());
        click(login, R.id.checkbox);
        login.loginNonetAction(null);
        next(login, MainActivity.class);
        // Offline sign-in is recorded by the Nonetlogin status and keeps the phone number and
        // password hash, with an empty token.
        assertEquals("Nonetlogin", prefs().getLoginstatus());
        assertEquals(PHONE, prefs().getUserPhoneNum());
        assertEquals(StubServer.md5(PASSWORD), prefs().getUserPwdMD5());
        assertEquals("", prefs().getUserToken());
    }

    @Test
    public void forgottenPasswordResetsItAndSignsIn() {
        server.addAccount(PHONE, PASSWORD);
        LoginActivity login = signInScreen();
        login.forgetPwdAction(null);
        ForgetPwdActivity forget = next(login, ForgetPwdActivity.class);
        type(forget, R.id.edit_phone, PHONE);
        forget.getCodeAction(null);
        idleUntil("the code", () -> !forget.findViewById(R.id.btn_get_code).isEnabled());
        assertEquals(forget.getString(R.string.checkcode_sent, PHONE), lastToast());
        assertEquals("60s", text(forget, R.id.btn_get_code));
        // Advancing 62 seconds passes the 60-second countdown shown as 60s, after which the button
        // must be enabled again.
        advance(62000);
        assertTrue(forget.findViewById(R.id.btn_get_code).isEnabled());

        // This picks a code that is certain to differ from the one the server issued: 111111 if
        // the server sent 000000, otherwise 000000.
        type(forget, R.id.edit_code, "000000".equals(server.captchaFor(PHONE)) ? "111111" : "000000");
        type(forget, R.id.edit_pwd, "newpass1");
        type(forget, R.id.edit_pwd_2, "newpass1");
        forget.submitAction(null);
        assertEquals(forget.getString(R.string.checkcode_not_match), lastToast());
        type(forget, R.id.edit_code, server.captchaFor(PHONE));
        type(forget, R.id.edit_pwd_2, "newpass2");
        forget.submitAction(null);
        assertEquals(forget.getString(R.string.acc_pwd_not_same), lastToast());
        type(forget, R.id.edit_pwd_2, "newpass1");
        forget.submitAction(null);
        next(forget, MainActivity.class);
        // The reset reaches the server, whose stored password becomes the MD5 of newpass1, and the
        // same hash is kept locally.
        assertEquals(StubServer.md5("newpass1"), server.account(PHONE).password);
        assertEquals(StubServer.md5("newpass1"), prefs().getUserPwdMD5());
        assertTrue(prefs().getIsLogined());
    }

    @Test
    public void aCountryPickedOnEachScreenGivesTheOneAccountForm() {
        // The account is stored under the prefix 0044 followed by the bare number, which is the
        // form each of the three screens is expected to build.
        String account = "0044" + PHONE;
        server.addAccount(account, PASSWORD);
        LoginActivity login = signInScreen();
        pickCountry(login, R.id.layout_gjdu, "united k");
        assertEquals("United Kingdom  +44", text(login, R.id.gj_dq_tv));

        login.forgetPwdAction(null);
        ForgetPwdActivity forget = next(login, ForgetPwdActivity.class);
        pickCountry(forget, R.id.country_rl, "44");
        type(forget, R.id.edit_phone, PHONE);
        forget.getCodeAction(null);
        idleUntil("the code", () -> !forget.findViewById(R.id.btn_get_code).isEnabled());
        // The captcha is looked up by the full prefixed account, which shows the screen sent the
        // number with the country prefix.
        type(forget, R.id.edit_code, server.captchaFor(account));
        type(forget, R.id.edit_pwd, "newpass1");
        type(forget, R.id.edit_pwd_2, "newpass1");
        forget.submitAction(null);
        next(forget, MainActivity.class);
        assertEquals(StubServer.md5("newpass1"), server.account(account).password);
        assertEquals(account, prefs().getUserPhoneNum());

        // Back on the sign-in screen, the same account signs in with the new password.
        signInFrom(login, PHONE, "newpass1");
        assertEquals(account, prefs().getUserPhoneNum());

        login.registerAction(null);
        RegisterActivity register = next(login, RegisterActivity.class);
        pickCountry(register, R.id.layout_gjdu, "united kingdom");
        type(register, R.id.edit_phone, "7700900123");
        register.getCodeAction(null);
        idleUntil("the code", () -> !register.findViewById(R.id.btn_get_code).isEnabled());
        // Registering with the United Kingdom picked sends 7700900123 as 00447700900123, so a
        // captcha exists under that key.
        assertNotNull(server.captchaFor("00447700900123"));
    }

    @Test
    public void agreementPagesOpenFromSignInAddMemberAndAbout() {
        server.addAccount(PHONE, PASSWORD);
        LoginActivity login = signInScreen();
        click(login, R.id.fwxytext);
        UserAgreementActivity page = next(login, UserAgreementActivity.class);
        assertEquals("service agreement", text(page, R.id.tv_title));
        assertTrue(page.getIntent().getStringExtra("url").endsWith("/private?lan=en"));
        click(login, R.id.ysxytext);
        assertTrue(next(login, UserAgreementActivity.class).getIntent().getStringExtra("url").endsWith("/sla?lan=en"));

        MainActivity main = signInFrom(login, PHONE, PASSWORD);
        main.familyMembersAction(null);
        FamilyMembersActivity members = next(main, FamilyMembersActivity.class);
        members.addMemberAction(null);
        AddFamilyMemberActivity add = next(members, AddFamilyMemberActivity.class);
        click(add, R.id.ysxytext);
        assertTrue(next(add, UserAgreementActivity.class).getIntent().getStringExtra("url").endsWith("/sla?lan=en"));
        main.aboutAction(null);
        AboutActivity about = next(main, AboutActivity.class);
        about.agreementAction(null);
        page = next(about, UserAgreementActivity.class);
        assertEquals(page.getString(R.string.acc_service_agreement), text(page, R.id.tv_title));
    }
}

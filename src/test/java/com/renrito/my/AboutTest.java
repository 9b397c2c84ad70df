/*
 * Checks the About screen and the main screen's update check against the releases added to server.
 * Tests add a release, open About from MainActivity, and wait for the offer dialog. dialogOf picks
 * out the newest dialog belonging to a given activity from all dialogs shown. The download path is
 * followed to the install intent and the file written to external storage. The other tests cover
 * no newer release, a forced update, missing storage, a cancelled download, and the help, guide,
 * agreement and shop pages.
 */
package com.renrito.my;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renrito.AppTestBase;
import com.renrito.cc.MainActivity;
import com.renrito.cc.R;
import com.renrito.guide.GuideActivity;
import com.renrito.user.UserAgreementActivity;
import com.renrito.views.MyDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** About, the update check with its download and install request, and the checks at the main screen's start. */
public class AboutTest extends AppTestBase {
    /**
     * The 200 KiB package each release serves; the downloaded file is compared with it byte for
     * byte.
     */
    private static final byte[] APK = new byte[200 * 1024];

    /** The newest dialog the activity showed, or null. */
    private static Dialog dialogOf(Activity activity) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // The list is walked newest first, so the activity's latest dialog is the one returned.
        for (int i = shown.size() - 1; i >= 0; i--) {
            // A dialog's context may wrap the activity several times, so it is unwrapped until it
            // reaches the activity or something that is not a wrapper.
            Context c = shown.get(i).getContext();
            while (c instanceof ContextWrapper && c != activity) c = ((ContextWrapper) c).getBaseContext();
            if (c == activity) return shown.get(i);
        }
        return null;
    }

    private static String content(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString();
    }

    private AboutActivity about(MainActivity main) {
        click(main, R.id.entry_about);
        return next(main, AboutActivity.class);
    }

    private static Intent installRequest(Activity activity) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        // Takes the next started activity off the queue and keeps it only if it is a VIEW intent;
        // anything else gives null.
        return started != null && Intent.ACTION_VIEW.equals(started.getAction()) ? started : null;
    }

    @Test
    public void aboutOffersTheNewVersionDownloadsItAndAsksToInstall() throws Exception {
        MainActivity main = signIn();
        // A release with flag 0; as asserted below, its offer shows the left button.
        server.addRelease("1.2", "apk/listen-1.2.apk", APK, 0, "更快的上传", "Faster uploads");
        final AboutActivity about = about(main);
        assertEquals("V1.0", text(about, R.id.tv_version));
        // About runs the update check by itself when it opens.
        idleUntil("the update dialog", () -> dialogOf(about) != null);
        MyDialog offer = (MyDialog) dialogOf(about);
        assertEquals("Faster uploads", content(offer));
        assertEquals(View.VISIBLE, offer.getLeftButton().getVisibility());

        // Storage must be mounted before the right button starts the download.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        offer.getRighrButton().performClick();
        final Intent[] install = new Intent[1];
        // The lambda stores the intent it finds, so it can be checked after the wait.
        idleUntil("the install request", () -> (install[0] = installRequest(about)) != null);
        File apk = new File(Environment.getExternalStorageDirectory(), "TingYinBao.apk");
        // The package is saved under a fixed name at the root of external storage and offered as a
        // file URI.
        assertEquals("file://" + apk.getAbsolutePath(), install[0].getDataString());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));
        Dialog progress = dialogOf(about);
        assertEquals("100.00%", ((TextView) progress.findViewById(R.id.tv_cursize)).getText().toString());
        ProgressBar bar = (ProgressBar) progress.findViewById(R.id.download_pb);
        assertEquals(bar.getMax(), bar.getProgress());
        // After the download, the progress dialog shows 100.00% and a full bar, and it has been
        // closed.
        assertFalse(progress.isShowing());
        assertEquals("下载成功", lastToast());
    }

    @Test
    public void updateCheckRulesLatestVersionNoStorageForcedUpdateAndCancel() throws Exception {
        MainActivity main = signIn();
        AboutActivity about = about(main);
        shadowOf(Looper.getMainLooper()).idle();
        sleepQuietly(Duration.ofMillis(300));
        // Idle, 300 ms of real time for the background check, then idle again; with no release
        // added, no dialog appears.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(dialogOf(about));
        // Checking by hand shows the message that this is the latest version.
        about.updateVersionAction(null);
        assertEquals(about.getString(R.string.l_u), content(dialogOf(about)));

        // A forced update offers no "not now"; without storage it cannot download.
        server.addRelease("2.0", "apk/listen-2.0.apk", APK, 1, "必须更新", "Required update");
        final AboutActivity again = about(main);
        // Waits for an offer carrying the new release's text, rather than any other dialog on this
        // screen.
        idleUntil("the update dialog", () -> dialogOf(again) instanceof MyDialog && content(dialogOf(again)).equals("Required update"));
        MyDialog offer = (MyDialog) dialogOf(again);
        // A release with flag 1 hides the left button.
        assertEquals(View.GONE, offer.getLeftButton().getVisibility());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        offer.getRighrButton().performClick();
        // With storage removed, only a toast follows and no download starts.
        assertEquals(again.getString(R.string.nocard), lastToast());

        // Cancelled as it starts: no install request.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        again.updateVersionAction(null);
        shadowOf(Looper.getMainLooper()).idle();
        ((MyDialog) dialogOf(again)).getRighrButton().performClick();
        // Only up to the download's start: its progress dialog shows.
        while (!(dialogOf(again) instanceof AlertDialog)) shadowOf(Looper.getMainLooper()).runOneTask();
        // The progress dialog is the AlertDialog the loop above stopped at.
        Dialog progress = dialogOf(again);
        assertTrue(progress.isShowing());
        progress.findViewById(R.id.tv_cancel).performClick();
        assertFalse(progress.isShowing());
        // 500 ms of real time for the download thread to stop; after that, no install request may
        // appear.
        sleepQuietly(Duration.ofMillis(500));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(installRequest(again));
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void aboutOpensHelpTheGuideAndTheAgreements() {
        MainActivity main = signIn();
        AboutActivity about = about(main);
        about.helpAction(null);
        HelpActivity help = next(about, HelpActivity.class);
        // Help loads its page path from the server's API base.
        assertEquals(server.apiBase() + "page/help", shadowOf((WebView) help.findViewById(R.id.webview)).getLastLoadedUrl());

        about.guideAction(null);
        GuideActivity guide = next(about, GuideActivity.class);
        assertEquals(View.VISIBLE, guide.findViewById(R.id.guide_pager).getVisibility());
        // After 9000 ms the guide finishes by itself; because the user is signed in, none of the
        // activities it started may be the login screen.
        advance(9000);
        assertTrue(guide.isFinishing());
        // Drains every intent the guide started, not just the first.
        for (Intent started; (started = shadowOf(guide).getNextStartedActivity()) != null; ) {
            assertFalse(String.valueOf(started.getComponent()).contains("LoginActivity"));
        }

        about.agreementAction(null);
        UserAgreementActivity agreement = next(about, UserAgreementActivity.class);
        assertEquals(server.apiBase() + "page/agreement", shadowOf((WebView) agreement.findViewById(R.id.webview)).getLastLoadedUrl());
        // In Chinese the service agreement and the privacy policy are linked too.
        assertEquals(View.VISIBLE, about.findViewById(R.id.centerview).getVisibility());
        click(about, R.id.fwxytext);
        agreement = next(about, UserAgreementActivity.class);
        assertEquals("服务协议", text(agreement, R.id.tv_title));
        assertEquals("https://app.example:8443/api/home/eval/private",
                shadowOf((WebView) agreement.findViewById(R.id.webview)).getLastLoadedUrl());
        // The second link passes its address to the started activity as the url extra.
        click(about, R.id.ysxytext);
        assertEquals("https://app.example:8443/api/home/eval/sla", shadowOf(about).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void mainScreenChecksForAnUpdateAndFetchesTheShopLink() throws Exception {
        // The release is added before signIn, so the main screen's start-up check finds it.
        server.addRelease("1.1", "apk/listen-1.1.apk", APK, 0, "更快的上传", "Faster uploads");
        final MainActivity main = signIn();
        idleUntil("the update dialog", () -> dialogOf(main) != null);
        MyDialog offer = (MyDialog) dialogOf(main);
        assertEquals("Faster uploads", content(offer));
        // "Not now" closes it.
        offer.getLeftButton().performClick();
        assertFalse(offer.isShowing());

        // The shop link is fetched in the background and stored in prefs; this waits until it
        // points at the server's download base.
        idleUntil("the shop link", () -> prefs().getShopLink().startsWith(server.downloadBase()));
        click(main, R.id.entry_shop);
        Intent shop = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, shop.getAction());
        // The shop button opens the stored link with a VIEW intent.
        assertEquals(server.downloadBase() + "/shop", shop.getDataString());
    }
}

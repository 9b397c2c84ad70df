package com.renrito;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.clj.fastble.BleManager;
import com.renrito.cc.R;
import com.renrito.guide.GuideActivity;
import com.renrito.utils.BCConfig;
import com.renrito.utils.BleDataProcess;
import com.renrito.utils.MySharedPreferences;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** Runs the app against the server stand-in, as a user moves through its screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final String PHONE = "13800000001";
    protected static final String PASSWORD = "secret1";

    protected StubServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
        BCConfig.ServerIP = server.apiBase();
        BCConfig.DownloadBaseUrl = server.downloadBase();
        app = org.robolectric.RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.CAMERA,
                android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The preferences singleton outlives the test's application: start each test empty.
        Field field = MySharedPreferences.class.getDeclaredField("preferences");
        field.setAccessible(true);
        ((SharedPreferences) field.get(MySharedPreferences.getInstance(app))).edit().clear().commit();
    }

    @After
    public void stopServer() {
        BleManager.getInstance().destroy();
        BleDataProcess.getInstance(app).setSendHandler(null);
        server.stop();
    }

    /** Runs the main looper until the condition holds (network replies arrive on other threads). */
    protected static void idleUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void advance(long millis) {
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** Waits for the activity to start another screen and brings that screen up. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        final Intent[] started = new Intent[1];
        idleUntil("a screen after " + from.getClass().getSimpleName(), () -> {
            started[0] = shadowOf(from).getNextStartedActivity();
            return started[0] != null;
        });
        assertEquals(expected.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(expected, started[0]).setup().get();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull("view " + activity.getResources().getResourceEntryName(id), view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The launcher of a user who has seen the guide before. */
    protected GuideActivity launch() {
        MySharedPreferences.getInstance(app).saveIsFirstUse(false);
        return Robolectric.buildActivity(GuideActivity.class).setup().get();
    }

    /** Signs in from the launcher with an account the server knows, and returns the main screen. */
    protected com.renrito.cc.MainActivity signIn() {
        server.addAccount(PHONE, PASSWORD);
        com.renrito.user.LoginActivity login = next(launch(), com.renrito.user.LoginActivity.class);
        type(login, R.id.edit_phone, PHONE);
        type(login, R.id.edit_pwd, PASSWORD);
        click(login, R.id.checkbox);
        login.loginAction(null);
        return next(login, com.renrito.cc.MainActivity.class);
    }

    protected static void sleepQuietly(Duration d) {
        try {
            Thread.sleep(d.toMillis());
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}

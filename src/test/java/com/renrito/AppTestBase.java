package com.renrito;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;
import com.clj.fastble.BleManager;
import com.renrito.cc.CCApplication;
import com.renrito.cc.MainActivity;
import com.renrito.cc.R;
import com.renrito.guide.GuideActivity;
import com.renrito.user.LoginActivity;
import com.renrito.utils.BCConfig;
import com.renrito.utils.BleDataProcess;
import com.renrito.utils.MySharedPreferences;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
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
    private int heartSeconds;
    private int lungSeconds;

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
        // With Bluetooth on the main screen scans at start instead of asking to turn it on.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Glide and its disk cache are process-wide singletons: let each test build its own.
        for (Field f : new Field[] {Glide.class.getDeclaredField("glide"), DiskLruCacheWrapper.class.getDeclaredField("wrapper")}) {
            f.setAccessible(true);
            f.set(null, null);
        }
        heartSeconds = BCConfig.HeartSoundSampleSeconds;
        lungSeconds = BCConfig.LungSoundSampleSeconds;
    }

    @After
    public void stopServer() {
        try {
            // The main screen turns a connected stethoscope's sound on from a thread of its own;
            // left behind, that thread would restart the sound of the next test's stethoscope.
            if (Boolean.TRUE.equals(CCApplication.getInstance().getConnectBlue())) {
                idleUntil("the stethoscope's sound", AppTestBase::stethoscopeStreaming);
            }
        } finally {
            BleManager.getInstance().destroy();
            BleDataProcess.getInstance(app).setSendHandler(null);
            server.stop();
            System.clearProperty(BleManager.SOUND_PROPERTY);
            BCConfig.HeartSoundSampleSeconds = heartSeconds;
            BCConfig.LungSoundSampleSeconds = lungSeconds;
        }
    }

    /** Whether the stethoscope stand-in streams its sound. */
    protected static boolean stethoscopeStreaming() {
        try {
            Field streamer = BleManager.class.getDeclaredField("streamer");
            streamer.setAccessible(true);
            return streamer.get(BleManager.getInstance()) != null;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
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
        prefs().saveIsFirstUse(false);
        return Robolectric.buildActivity(GuideActivity.class).setup().get();
    }

    /** The sign-in screen, from the launcher. */
    protected LoginActivity signInScreen() {
        return next(launch(), LoginActivity.class);
    }

    /** Fills in the sign-in form and ticks the agreement. */
    protected static void fillSignIn(LoginActivity login, String phone, String password) {
        type(login, R.id.edit_phone, phone);
        type(login, R.id.edit_pwd, password);
        click(login, R.id.checkbox);
    }

    /** Signs in online from the sign-in screen and returns the main screen. */
    protected static MainActivity signInFrom(LoginActivity login, String phone, String password) {
        fillSignIn(login, phone, password);
        login.loginAction(null);
        return next(login, MainActivity.class);
    }

    /** Signs in from the launcher with an account the server knows, and returns the main screen. */
    protected MainActivity signIn() {
        server.addAccount(PHONE, PASSWORD);
        return signInWithAccount();
    }

    /** Signs in from the launcher as the account already added to the server (PHONE, PASSWORD). */
    protected MainActivity signInWithAccount() {
        return signInFrom(signInScreen(), PHONE, PASSWORD);
    }

    /** Signs in from the launcher without the network (loginNonetAction), and returns the main screen. */
    protected MainActivity signInOffline() {
        LoginActivity login = signInScreen();
        fillSignIn(login, PHONE, PASSWORD);
        login.loginNonetAction(null);
        return next(login, MainActivity.class);
    }

    /** Shows a tab of the main screen (0 measure, 1 records, 2 my, 3 news) as a tap on it does. */
    protected static void showTab(MainActivity main, int tab) {
        main.tabChanged(((LinearLayout) main.findViewById(R.id.radiogroup)).getChildAt(tab));
    }

    protected MySharedPreferences prefs() {
        return MySharedPreferences.getInstance(app);
    }

    /**
     * Posts a form (key, value, ...) to the server's API as the app does; given a token, the
     * account's credentials go first. Returns the reply.
     */
    protected String apiPost(String token, String path, String... kv) {
        FormEncodingBuilder form = new FormEncodingBuilder();
        if (token != null) form.add("account", PHONE).add("password", StubServer.md5(PASSWORD)).add("token", token);
        for (int i = 0; i < kv.length; i += 2) form.add(kv[i], kv[i + 1]);
        return apiCall(path, form.build());
    }

    /** Signs the account in through the API and returns its token. */
    protected String apiToken() throws Exception {
        return new JSONObject(apiPost(null, "a/l", "account", PHONE, "password", StubServer.md5(PASSWORD))).getString("token");
    }

    protected String apiCall(String path, RequestBody body) {
        try {
            return new OkHttpClient().newCall(new Request.Builder().url(server.apiBase() + path).post(body).build())
                    .execute().body().string();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    protected static void sleepQuietly(Duration d) {
        try {
            Thread.sleep(d.toMillis());
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}

/*
 * Sets up app-wide state when the process starts. It initializes the ActiveAndroid database, keeps
 * a static context and instance, and saves the system language and country in preferences, both at
 * startup and on every configuration change. It applies the user's saved language to the
 * resources. It also counts started activities to track whether the app is in the foreground.
 * Other components read and write the shared BLE state through its getters and setters: device,
 * service and notify UUIDs, a status value and a measuring flag. For logged-in users it can fetch
 * a share link from the server. getAppContext and getInstance return null until onCreate has run.
 */
package com.renrito.cc;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.activeandroid.ActiveAndroid;
import com.clj.fastble.data.BleDevice;
import com.selletix.comyouhttp.SelletixHttpCallBack;
import com.selletix.comyouhttp.SelletixHttpClient;
import com.selletix.comyouhttp.SelletixHttpProgram;
import com.renrito.utils.BCConfig;
import com.renrito.utils.BCUtil;
import com.renrito.utils.HeartVolumeRecorder;
import com.renrito.utils.MySharedPreferences;
import com.renrito.utils.PreferenceHelper;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CCApplication extends Application {

    /**
     * Set in onCreate from getApplicationContext and exposed through getAppContext, so code
     * without its own context can reach one.
     */
    private static Context _context;
    private static CCApplication mApplication;

    /**
     * Computed once in onCreate from the configuration's country; onConfigurationChanged does not
     * refresh it.
     */
    public boolean isChinese;

    private final String TAG = "CCApplication";
    /**
     * Number of activities started and not yet stopped; the lifecycle callbacks change it and set
     * isForeground when it leaves or reaches zero.
     */
    private int activityAount = 0;
    /**
     * Null until the first activity starts. True while at least one activity is started, false
     * after the last one stops.
     */
    public Boolean isForeground;
    MySharedPreferences mySharedPreferences;
    public int isMeasure = 0;
    int statusbluenotify = 1;
    BleDevice bel;
    String uuid_service;
    String uuid_notify;
    public HeartVolumeRecorder.RecordListener recordListener;

    /**
     * Stays null until setConnectBlue is called.
     */
    public Boolean isConnectBlue;

    public int getIsMeasure() {
        return isMeasure;
    }

    public void setIsMeasure(int isMeasure) {
        this.isMeasure = isMeasure;
    }

    public BleDevice getBel() {
        return bel;
    }

    public void setBel(BleDevice bel) {
        this.bel = bel;
    }

    public String getUuid_service() {
        return uuid_service;
    }

    public void setUuid_service(String uuid_service) {
        this.uuid_service = uuid_service;
    }

    public String getUuid_notify() {
        return uuid_notify;
    }

    public void setUuid_notify(String uuid_notify) {
        this.uuid_notify = uuid_notify;
    }

    public int getStatusbluenotify() {
        return statusbluenotify;
    }

    public void setStatusbluenotify(int statusbluenotify) {
        this.statusbluenotify = statusbluenotify;
    }

    public HeartVolumeRecorder.RecordListener getRecordListener() {
        return recordListener;
    }

    public void setRecordListener(HeartVolumeRecorder.RecordListener recordListener) {
        this.recordListener = recordListener;
    }

    public Boolean getConnectBlue() {
        return isConnectBlue;
    }

    public void setConnectBlue(Boolean connectBlue) {
        isConnectBlue = connectBlue;
    }

    public Boolean getForeground() {
        return isForeground;
    }

    public void setForeground(Boolean foreground) {
        isForeground = foreground;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Runs first in onCreate, so ActiveAndroid models can be used before the locale work and
        // callback registration that follow.
        ActiveAndroid.initialize(this);
        // Kept for updateShareLink and checkDeleteHeartVolumnAudio.
        mySharedPreferences = MySharedPreferences.getInstance(this);
        _context = getApplicationContext();

        // Read before the saved language override below is applied, so it reflects the system
        // configuration's country.
        isChinese = isChinese();
        Log.e(TAG, "  isChinese:" + isChinese);

        mApplication = this;

        // Both branches store the default locale's language and country under "systemlanguage" and
        // "systemcountry".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            getResources().getConfiguration().getLocales().get(0);

            String systemlanguage = Locale.getDefault().getLanguage();
            PreferenceHelper.write("systemlanguage", systemlanguage);

            getResources().getConfiguration().getLocales().get(0);
            String systemcountry = Locale.getDefault().getCountry();
            PreferenceHelper.write("systemcountry", systemcountry);
        } else {

            Locale languageLocale = getResources().getConfiguration().locale;
            String systemlanguage = Locale.getDefault().getLanguage();
            PreferenceHelper.write("systemlanguage", systemlanguage);

            Locale countryLocale = getResources().getConfiguration().locale;
            String systemcountry = Locale.getDefault().getCountry();
            PreferenceHelper.write("systemcountry", systemcountry);
        }

        Configuration config = getBaseContext().getResources().getConfiguration();
        getSystemLocale(config).getLanguage();

        // An empty value means the user has not chosen a language. Only "de", "zh", "en", "pl",
        // "ru" and "fr" are mapped to a Locale here.
        String uselanguage = PreferenceHelper.readString("language", "");
        if (!uselanguage.equals("")) {

            if (uselanguage.equals("de")) {
                locale = new Locale("de");
            } else if (uselanguage.equals("zh")) {
                locale = new Locale("zh");
            } else if (uselanguage.equals("en")) {
                locale = new Locale("en");
            } else if (uselanguage.equals("pl")) {
                locale = new Locale("pl");
            } else if (uselanguage.equals("ru")) {
                locale = new Locale("ru");
            } else if (uselanguage.equals("fr")) {
                locale = new Locale("fr");
            }
            // The chosen locale becomes the JVM default and is written into the base
            // configuration. updateConfiguration then makes resource lookups use it; for example,
            // "fr" makes later string lookups resolve French resources.
            Locale.setDefault(locale);

            setSystemLocale(config, locale);
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        }

        // These callbacks maintain activityAount and isForeground for the rest of the process's
        // life.
        registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
    }

    /**
     * 获得Context
     */
    public static Context getAppContext() {
        return _context;
    }

    public static CCApplication getInstance() {
        return mApplication;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        super.onConfigurationChanged(newConfig);
        // Reads the default locale's language and country again and stores them, so the saved
        // system values follow changes made while the app runs.
        String systemlanguage = "";
        String systemcountry = "";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            getResources().getConfiguration().getLocales().get(0);
            systemlanguage = Locale.getDefault().getLanguage();

            getResources().getConfiguration().getLocales().get(0);
            systemcountry = Locale.getDefault().getCountry();

            PreferenceHelper.write("systemlanguage", systemlanguage);
            PreferenceHelper.write("systemcountry", systemcountry);
        } else {

            Locale languageLocale = getResources().getConfiguration().locale;
            systemlanguage = Locale.getDefault().getLanguage();


            Locale countryLocale = getResources().getConfiguration().locale;
            systemcountry = Locale.getDefault().getCountry();

            PreferenceHelper.write("systemlanguage", systemlanguage);
            PreferenceHelper.write("systemcountry", systemcountry);
        }

        // The locale is rebuilt and reapplied only when no language is saved. For example,
        // language "en" with country "GB" gives Locale("en", "GB"). When a language is saved, this
        // method does not reapply it.
        String uselanguage = PreferenceHelper.readString("language", "");

        if (uselanguage.equals("")) {


            Configuration config = getBaseContext().getResources().getConfiguration();
            locale = new Locale(systemlanguage, systemcountry);
            Locale.setDefault(locale);
            setSystemLocale(config, locale);
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        }


    }

    /**
     * Holds the locale last applied by onCreate or onConfigurationChanged; it starts as null.
     */
    private Locale locale = null;


    /**
     * On API 24 and later, Configuration holds a locale list, so the first entry is returned;
     * older releases have only the single locale field.
     */
    private static Locale getSystemLocale(Configuration config) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return config.getLocales().get(0);
        } else {
            return config.locale;
        }
    }

    /**
     * Writes the locale through the same API-level split as getSystemLocale, so reads and writes
     * go through the same field.
     */
    private static void setSystemLocale(Configuration config, Locale locale) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            config.setLocale(locale);
        } else {
            config.locale = locale;
        }
    }

    /**
     * Compares the country, not the language. A locale with country "TW" gives false, and any
     * locale with country "CN" gives true.
     */
    private boolean isChinese() {
        return getResources().getConfiguration().locale.getCountry().equals("CN");
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Releases the ActiveAndroid resources that onCreate initialized.
        ActiveAndroid.dispose();
    }

    /**
     * Only the start and stop callbacks do work. For example: A starts (count 0 to 1, foreground
     * true), B starts (1 to 2), A stops (2 to 1, still true), B stops (1 to 0, foreground false).
     */
    Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            if (activityAount == 0) {
                isForeground = true;
            }
            activityAount++;
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            activityAount--;
            if (activityAount == 0) {
                isForeground = false;
            }

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }

    };

    /**
     * Does nothing unless the user is logged in. Otherwise it posts the token, account and
     * password hash to the "sh/link" endpoint asynchronously, and the reply is handled on the
     * callback.
     */
    public void updateShareLink() {
        if (mySharedPreferences.getIsLogined()) {
            SelletixHttpClient httpClient = new SelletixHttpClient(BCConfig.ServerIP + "sh/link");
            SelletixHttpProgram program = new SelletixHttpProgram();
            program.add("token", mySharedPreferences.getUserToken());
            program.add("account", mySharedPreferences.getUserPhoneNum());
            program.add("password", mySharedPreferences.getUserPwdMD5());
            // The parameters added by BCUtil.addDefaultProgram are sent along with the
            // credentials.
            BCUtil.addDefaultProgram(this, program);

            httpClient.postAsync(program, new SelletixHttpCallBack() {
                @Override
                public void onResponse(String response) {
                    Log.e("CCApplication", "response:" + response);

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // A link is saved only when code is 1 and data.link is present. A missing
                        // key or malformed JSON throws JSONException, which is swallowed. Network
                        // failures also leave the stored link unchanged.
                        if (jsonObject.getInt("code") == 1) {
                            String link = jsonObject.getJSONObject("data").getString("link");
                            mySharedPreferences.saveShareLink(link);
                        }
                    } catch (JSONException e) {
                    }
                }

                @Override
                public void onFailure(String response, IOException exception) {
                }
            });
        }
    }

    /**
     * 用于检查是否已经删除所有HeartVolumn Audio
     */
    private void checkDeleteHeartVolumnAudio() {
        // 删除目录下所有的心音文件
        boolean hasdeleted = mySharedPreferences.hasDeleteAllHeartVolumn();
        // Deletes each direct child of the WAV directory only while the flag is unset. A child
        // whose delete returns false stays on disk.
        if (!hasdeleted) {
            String directory = BCUtil.getHeartVolumnWAVPath();
            File filedirec = new File(directory);
            if (filedirec.exists()) {
                File[] childs = filedirec.listFiles();
                if (childs != null && childs.length != 0) {
                    for (int i = 0; i < childs.length; i++) {
                        childs[i].delete();
                    }
                }
            }
        }
        // The flag is set whether or not the directory existed or every delete succeeded, so later
        // calls skip deletion.
        mySharedPreferences.saveDeleteAllHeartVolumn(true);

    }
}

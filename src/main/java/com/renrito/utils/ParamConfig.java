/*
 * Holds two flags, first use and logged in, in its own private SharedPreferences file named after
 * this class. It uses the same lazy holder singleton as MySharedPreferences, so getInstance() must
 * set the static context before the constructor reads it. Saves commit at once, and the getters
 * default to true and false respectively.
 */
package com.renrito.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class ParamConfig {
    private final String PREFERENCE_NAME = ParamConfig.class.getName();

    private static Context mContext;
    private final SharedPreferences preferences;

    private final SharedPreferences.Editor editor;

    private static class ParamConfigHold {
        static final ParamConfig INSTANCE = new ParamConfig();
    }

    private ParamConfig() {
        // Runs once, on the holder's first access; mContext is already set by getInstance().
        preferences = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    public static ParamConfig getInstance(Context context) {
        mContext = context.getApplicationContext();
        return ParamConfigHold.INSTANCE;
    }


    public void saveParamIsFirstUse(boolean flag) {
        editor.putBoolean("IsFirstUse", flag);
        Log.e("TAG", " sflag1112222-loginFlag0=:"+flag);
        // Committed synchronously, like every save here.
        editor.commit();
    }

    public boolean getParamIsFirstUse() {
        return preferences.getBoolean("IsFirstUse", true);
    }

    public void saveParamIsLogined(boolean sflag) {
        editor.putBoolean("IsLogined", sflag);
        editor.commit();
    }

    public boolean getParamIsLogined() {
        return preferences.getBoolean("IsLogined", false);
    }

}

/*
 * Wraps one private SharedPreferences file, named by TOKEN, in static helpers that fetch it from
 * the application singleton on every call. Writers put a single int, boolean or String and commit
 * synchronously. Readers return the stored value or a default. A key should be read with the same
 * type it was written with, because SharedPreferences throws ClassCastException on a type
 * mismatch.
 */
package com.renrito.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.renrito.cc.CCApplication;

/**
 * SharedPreferences帮助类
 */
public class PreferenceHelper {

    /**
     * Name of the preferences file. Every method here uses this same file, so keys from all
     * callers share one namespace and must not collide.
     */
    private static final String TOKEN = "myconfig";

    /**
     * 存储信息
     *
     * @param k k
     * @param v v
     */
    public static void write(String k, int v) {
        SharedPreferences preference;
        preference = CCApplication.getInstance().getSharedPreferences(TOKEN,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        editor.putInt(k, v);
        // commit() writes to disk on the calling thread and blocks until done; its boolean result
        // is ignored, so a failed write goes unnoticed here. The same holds for the other writers.
        editor.commit();
    }

    /**
     * 存储信息
     *
     * @param k k
     * @param v v
     */
    public static void write(String k, boolean v) {
        SharedPreferences preference = CCApplication.getInstance()
                .getSharedPreferences(TOKEN, Context.MODE_PRIVATE);
        Editor editor = preference.edit();
        editor.putBoolean(k, v);
        editor.commit();
    }

    /**
     * 存储信息
     *
     * @param k k
     * @param v v
     */
    public static void write(String k, String v) {
        SharedPreferences preference = CCApplication.getInstance().getSharedPreferences(
                TOKEN, Context.MODE_PRIVATE);
        Editor editor = preference.edit();
        editor.putString(k, v);
        editor.commit();
    }

    /**
     * 读取信息
     *
     * @param k k
     * @return 数据
     */
    public static int readInt(String k) {
        SharedPreferences preference = CCApplication.getInstance().getSharedPreferences(
                TOKEN, Context.MODE_PRIVATE);
        // Returns 0 when the key is absent, which cannot be told apart from a stored 0; use the
        // overload with a default when 0 is a meaningful value.
        return preference.getInt(k, 0);
    }

    /**
     * 读取信息
     *
     * @param k k
     * @return 数据
     */
    public static int readInt(String k, int defv) {
        SharedPreferences preference = CCApplication.getInstance().getSharedPreferences(
                TOKEN, Context.MODE_PRIVATE);
        return preference.getInt(k, defv);
    }

    /**
     * 读取信息
     *
     * @param k k
     * @return 数据
     */
    public static boolean readBoolean(String k) {
        SharedPreferences preference = CCApplication.getInstance().getSharedPreferences(
                TOKEN, Context.MODE_PRIVATE);
        // Returns false when the key is absent, the same as a stored false.
        return preference.getBoolean(k, false);
    }

    /**
     * 读取信息
     *
     * @param k k
     * @return 数据
     */
    public static boolean readBoolean(String k, boolean defBool) {
        SharedPreferences preference = CCApplication.getInstance().getSharedPreferences(
                TOKEN, Context.MODE_PRIVATE);
        return preference.getBoolean(k, defBool);
    }

    /**
     * 读取信息
     *
     * @param k k
     * @return v
     */
    public static String readString(String k) {
        SharedPreferences preference = CCApplication.getInstance().getSharedPreferences(
                TOKEN, Context.MODE_PRIVATE);
        // Returns null when the key is absent, so callers must handle null.
        return preference.getString(k, null);
    }

    /**
     * 读取信息
     *
     * @param k    k
     * @param defV defv
     * @return v
     */
    public static String readString(String k, String defV) {
        SharedPreferences preference = CCApplication.getInstance().getSharedPreferences(
                TOKEN, Context.MODE_PRIVATE);
        return preference.getString(k, defV);
    }

    /**
     * 删除信息
     *
     * @param k k
     */
    public static void remove(String k) {
        SharedPreferences preference = CCApplication.getInstance().getSharedPreferences(
                TOKEN, Context.MODE_PRIVATE);
        Editor editor = preference.edit();
        editor.remove(k);
        // Removing a key that is not stored leaves the file unchanged.
        editor.commit();
    }

    /**
     * 清空信息
     */
    public static void clean() {
        SharedPreferences preference = CCApplication.getInstance().getSharedPreferences(
                TOKEN, Context.MODE_PRIVATE);
        Editor editor = preference.edit();
        // clear() drops every key in this shared file, including keys written by other callers,
        // not only one caller's entries.
        editor.clear();
        editor.commit();
    }

}

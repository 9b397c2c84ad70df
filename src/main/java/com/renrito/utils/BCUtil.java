/*
 * Static helpers shared across the app. Storage paths sit under one root folder on external
 * storage, and each getter creates its folder if it is missing. Recording file names combine the
 * phone, member id, an optional index and the digits of the measurement time. Measurement times
 * pass between TIME_FORMAT text and epoch milliseconds, and unparsable text counts as 0. The rest
 * are small checks on the network, the headset jack, phone numbers and the app version, plus input
 * hiding, avatar URL refresh and screenshots.
 */
package com.renrito.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.selletix.comyouhttp.SelletixHttpProgram;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class BCUtil {
    // Measurement times are sent to the server and used as keys in this form.
    public static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Every folder and file these helpers create sits below this root.
     */
    private static final String ROOT = Environment.getExternalStorageDirectory() + "/TingYinBao";

    // Form fields every request carries besides its own.
    public static void addDefaultProgram(Context context, SelletixHttpProgram program) {
        // The language code of the current configuration locale, such as "en", is added as the
        // field "lan".
        program.add("lan", context.getResources().getConfiguration().locale.getLanguage());
    }

    /**
     * mkdirs creates any missing parents and its result is ignored, so the path comes back whether
     * the folder exists already, was just made or could not be made.
     */
    public static String getPath(String dir) {
        File file = new File(dir);
        file.mkdirs();
        return file.getAbsolutePath();
    }

    public static String getHeartVolumnWAVPath() {
        return getPath(ROOT + "/heart");
    }

    public static String getLungVolumnWAVPath() {
        return getPath(ROOT + "/lung");
    }

    public static String getHeadImagePath() {
        return getPath(ROOT + "/head");
    }

    private static String fileTime(String measureDate) {
        // Keeps digits only, so text in TIME_FORMAT becomes the fourteen digits yyyyMMddHHmmss,
        // with no spaces or colons left for a file name.
        return measureDate.replaceAll("[^0-9]", "");
    }

    public static String getHeartVolumnFileName(String phone, int memberId, String measureDate) {
        // Builds phone_memberId_digits.wav, so two recordings of one member differ only by their
        // time digits.
        return phone + "_" + memberId + "_" + fileTime(measureDate) + ".wav";
    }

    public static String getHeartVolumnFileName(String phone, int memberId, int index, String measureDate) {
        // The index goes between the member id and the time, so several heart recordings made at
        // one time get distinct names.
        return phone + "_" + memberId + "_" + index + "_" + fileTime(measureDate) + ".wav";
    }

    public static String getLungVolumnFileName(String phone, int memberId, int index, String measureDate) {
        // The "L" before the index keeps a lung recording's name apart from a heart recording with
        // the same index and time.
        return phone + "_" + memberId + "_L" + index + "_" + fileTime(measureDate) + ".wav";
    }

    public static boolean fileExists(String path) {
        return path != null && new File(path).exists();
    }

    public static File getFile(String path) {
        // Expects a path with a directory part, because getParentFile is dereferenced to create
        // the folders the file will go in.
        File file = new File(path);
        file.getParentFile().mkdirs();
        return file;
    }

    public static void deleteFile(String path) {
        if (path != null) {
            // The result of delete is ignored, and a null path is skipped.
            new File(path).delete();
        }
    }

    public static String getTimeString(String format) {
        // Locale.US keeps the digits and separators the same whatever the device language is.
        return new SimpleDateFormat(format, Locale.US).format(new Date());
    }

    public static String formatTimeLongToString(long time) {
        return new SimpleDateFormat(TIME_FORMAT, Locale.US).format(new Date(time));
    }

    public static long formatTimeSringToLong(String time) {
        try {
            // Parsing uses the device's default time zone, and text that does not match
            // TIME_FORMAT gives 0 rather than an exception.
            return new SimpleDateFormat(TIME_FORMAT, Locale.US).parse(time).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    // "yyyy-MM-dd HH:mm" of a measurement, as the result screens show it.
    public static String formatMeasureResultTime(String measureDate) {
        // Cuts "yyyy-MM-dd HH:mm:ss" at 16 characters to drop ":ss", and returns null or shorter
        // text as it is.
        return measureDate == null || measureDate.length() < 16 ? measureDate : measureDate.substring(0, 16);
    }

    public static String getWeekByTimeStr(String time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(formatTimeSringToLong(time));
        // The weekday name follows the device locale, unlike the US-locale parsing above, and
        // unparsable text yields the weekday of epoch 0.
        return new SimpleDateFormat("EEEE", Locale.getDefault()).format(calendar.getTime());
    }

    public static boolean isOver7days(String start, String end) {
        // Seven days is 604,800,000 ms, and a gap of exactly seven days is not over; if end is
        // unparsable it counts as 0, so the result is false.
        return formatTimeSringToLong(end) - formatTimeSringToLong(start) > 7 * 24 * 3600 * 1000L;
    }

    public static int getMinNumber(int... numbers) {
        // The first number seeds the minimum, so a call with no arguments throws
        // ArrayIndexOutOfBoundsException.
        int min = numbers[0];
        for (int n : numbers) {
            min = Math.min(min, n);
        }
        return min;
    }

    public static boolean isMobileNum(String phone) {
        // Accepts 5 to 15 digits and nothing else, so a leading plus, spaces or dashes fail.
        return phone != null && phone.matches("\\d{5,15}");
    }

    public static boolean hasNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    // A wired stethoscope is plugged into the headset jack.
    @SuppressWarnings("deprecation")
    public static boolean isDevicePluged(Context context) {
        return ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).isWiredHeadsetOn();
    }

    public static void hideInput(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    // The avatar keeps its URL after an upload: a new query makes image caches load it again.
    public static String reSetHeadImageURL(String url) {
        if (url == null) {
            return null;
        }
        int query = url.indexOf("?t=");
        return (query < 0 ? url : url.substring(0, query)) + "?t=" + System.currentTimeMillis();
    }

    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String saveScreenshot(Activity activity) {
        View view = activity.getWindow().getDecorView();
        // Both sizes are raised to at least 1, because createBitmap throws for a zero size when
        // the view has not been laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        view.draw(new android.graphics.Canvas(bitmap));
        // The file name is fixed, so each screenshot replaces the one before.
        File file = new File(getPath(ROOT + "/screenshot"), "screenshot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return null;
        }
        return file.getAbsolutePath();
    }
}

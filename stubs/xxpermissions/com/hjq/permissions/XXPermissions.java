// Stand-in for the XXPermissions library (com.hjq.permissions): collects permissions, asks the
// platform for the missing ones and reports the platform's answer to an OnPermission.
package com.hjq.permissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public final class XXPermissions {

    private final Activity activity;
    private final List<String> permissions = new ArrayList<String>();

    private XXPermissions(Activity activity) {
        this.activity = activity;
    }

    public static XXPermissions with(Activity activity) {
        return new XXPermissions(activity);
    }

    public XXPermissions permission(String... names) {
        if (names != null) {
            for (String name : names) {
                if (name != null && !permissions.contains(name)) {
                    permissions.add(name);
                }
            }
        }
        return this;
    }

    /**
     * Reports at once when every permission is already granted; otherwise asks the platform for
     * the missing ones through an invisible fragment, which reports the answer.
     */
    public void request(OnPermission callback) {
        List<String> missing = new ArrayList<String>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                missing.add(p);
            }
        }
        if (missing.isEmpty()) {
            report(activity, permissions, new int[0], callback);
            return;
        }
        PermissionFragment.request(activity, permissions, missing, callback);
    }

    /**
     * Sorts all asked permissions into granted and denied, taking the platform's answer for the
     * ones in asked/results and the current state for the others.
     */
    static void report(Activity activity, List<String> all, int[] results, OnPermission callback, String... asked) {
        List<String> granted = new ArrayList<String>();
        List<String> denied = new ArrayList<String>();
        for (String p : all) {
            int state = ContextCompat.checkSelfPermission(activity, p);
            for (int i = 0; i < asked.length && i < results.length; i++) {
                if (p.equals(asked[i])) {
                    state = results[i];
                }
            }
            if (state == PackageManager.PERMISSION_GRANTED) {
                granted.add(p);
            } else {
                denied.add(p);
            }
        }
        if (callback == null) {
            return;
        }
        if (!granted.isEmpty()) {
            callback.hasPermission(granted, denied.isEmpty());
        }
        if (!denied.isEmpty()) {
            // A denied permission without a rationale to show has been refused for good.
            boolean quick = false;
            for (String p : denied) {
                if (!activity.shouldShowRequestPermissionRationale(p)) {
                    quick = true;
                }
            }
            callback.noPermission(denied, quick);
        }
    }
}

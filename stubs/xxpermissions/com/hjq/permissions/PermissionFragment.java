// Stand-in for the XXPermissions library (com.hjq.permissions): an invisible fragment that asks the
// platform for permissions and receives its answer in onRequestPermissionsResult.
package com.hjq.permissions;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps both lists in its arguments, asks the platform once for the missing ones, then removes
 * itself and hands the answer to XXPermissions.report.
 */
public final class PermissionFragment extends Fragment {

    private static final int REQUEST_CODE = 1025;
    private static final String KEY_ALL = "all";
    private static final String KEY_MISSING = "missing";

    private OnPermission callback;
    private boolean requested;

    static void request(Activity activity, List<String> all, List<String> missing, OnPermission callback) {
        PermissionFragment fragment = new PermissionFragment();
        Bundle args = new Bundle();
        args.putStringArrayList(KEY_ALL, new ArrayList<String>(all));
        args.putStringArrayList(KEY_MISSING, new ArrayList<String>(missing));
        fragment.setArguments(args);
        fragment.callback = callback;
        activity.getFragmentManager().beginTransaction().add(fragment, null).commitAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (callback == null) {
            // Re-created by the system without its caller: nothing to report to.
            remove();
            return;
        }
        if (!requested) {
            requested = true;
            List<String> missing = getArguments().getStringArrayList(KEY_MISSING);
            requestPermissions(missing.toArray(new String[missing.size()]), REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        Activity activity = getActivity();
        OnPermission cb = callback;
        callback = null;
        remove();
        if (activity != null) {
            XXPermissions.report(activity, getArguments().getStringArrayList(KEY_ALL), grantResults, cb, permissions);
        }
    }

    private void remove() {
        if (getFragmentManager() != null) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}

package com.renrito.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
    // Callers pass either a Toast length or milliseconds; anything above two seconds shows long.
    public static void showToast(Context context, String text, int duration) {
        boolean longer = duration == Toast.LENGTH_LONG || duration > 2000;
        Toast.makeText(context, text, longer ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}

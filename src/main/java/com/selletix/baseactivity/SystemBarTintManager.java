/*
 * Puts a coloured view behind the status bar, sized from the platform's status_bar_height
 * dimension. It is added at the top of the decor view and stays hidden until
 * setStatusBarTintEnabled(true); setStatusBarTintColor sets its background.
 */
package com.selletix.baseactivity;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Colours the area under a translucent status bar (API 19-20, which have no setStatusBarColor).
 */
public class SystemBarTintManager {
    private final View statusBarView;

    public SystemBarTintManager(Activity activity) {
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        // Looks the dimension up by name in the "android" package, and gets 0 if there is none.
        int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Without that resource the view's height is 0, so the tint cannot be seen.
        int height = resId > 0 ? activity.getResources().getDimensionPixelSize(resId) : 0;
        statusBarView = new View(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        params.gravity = Gravity.TOP;
        statusBarView.setLayoutParams(params);
        statusBarView.setVisibility(View.GONE);
        // The decor view is a FrameLayout, so the top gravity in these params pins the view above
        // the content.
        decorView.addView(statusBarView);
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        statusBarView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void setStatusBarTintColor(int color) {
        statusBarView.setBackgroundColor(color);
    }
}

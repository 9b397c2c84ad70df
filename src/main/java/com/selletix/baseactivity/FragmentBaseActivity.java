/*
 * FragmentActivity counterpart of the plain base activity, for screens that host support
 * fragments. setStatusBarColor records a color. On Lollipop and later it makes the bar transparent
 * with a full-screen layout when hiding is requested, and otherwise paints it with the color. On
 * KitKat it enables translucent status and tints the bar with SystemBarTintManager. setContentView
 * inflates the layout directly and marks the root fitsSystemWindows unless the bar is hidden. Call
 * setNeedHideStatusBar before either method, because both check the flag only when invoked.
 */
package com.selletix.baseactivity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

/**
 * 带有Fragment的activity的基类，
 *
 */
public class FragmentBaseActivity extends FragmentActivity {

    private boolean needHideStatusBar = false;
    private int layoutRsId;

    /**
     * Defaults to black until setStatusBarColor or changeColor replaces it.
     */
    private int defaultStatusBarColor = Color.BLACK;

    @Override
    protected void onCreate(Bundle savedInstanceState){
    	 super.onCreate(savedInstanceState);
    
    }

    /**
     * 设置状态栏颜色，可设置透明
     * @param color
     */
    public void setStatusBarColor(int color) {
        defaultStatusBarColor = color;
        //Android 5.0后的全透明实现
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if(needHideStatusBar){
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                getWindow().setStatusBarColor(Color.TRANSPARENT);
            }else {
                getWindow().setStatusBarColor(defaultStatusBarColor);
                // Content may draw under the bar; a root fitting system windows, set up in
                // setContentView, pads it back down.
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            }
        }
        //Android 4.4后的半透明实现
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Reached only on KitKat; earlier versions just keep the stored color.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // 设置状态栏与应用标题栏颜色一致
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            if(needHideStatusBar){
                tintManager.setStatusBarTintColor(Color.TRANSPARENT);
            }else {
                tintManager.setStatusBarTintColor(defaultStatusBarColor);
            }
        }
    }

    /**
     * 设置状态栏是否全屏，当状态栏需要全屏时才设置为true。若不需要全屏，不调用这个方法
     * @param needHide
     */
    public void setNeedHideStatusBar(boolean needHide){
        this.needHideStatusBar = needHide;
    }

    public void changeColor(int color){
        defaultStatusBarColor = color;
        // Behaves exactly like setStatusBarColor(color).
        setStatusBarColor(defaultStatusBarColor);
    }


    //解决状态栏遮盖 rootview
    @Override
    public void setContentView(int layoutResID) {
        layoutRsId = layoutResID;
        final View childView = LayoutInflater.from(this).inflate(layoutRsId, null);
        // When the bar is hidden, the root is not padded and content runs under it.
        if(!needHideStatusBar){
            childView.setFitsSystemWindows(true);
        }
        super.setContentView(childView);

    }

    /**
     * Toggles FLAG_FULLSCREEN on the window attributes, then always adds FLAG_LAYOUT_NO_LIMITS,
     * which nothing here clears.
     */
    private void full(boolean enable) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        if (enable) {
            lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        } else {
            lp.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        getWindow().setAttributes(lp);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }


}

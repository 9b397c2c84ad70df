/*
 * Base activity that controls how the status bar looks. setStatusBarColor stores a color. On
 * Lollipop and later it either makes the bar transparent over a full-screen layout or paints it
 * with that color. On KitKat it turns on translucent status and tints the bar through
 * SystemBarTintManager. setContentView inflates the layout itself so it can make the root fit
 * system windows when the bar is not hidden. Both methods read needHideStatusBar when they run, so
 * setNeedHideStatusBar must come first to take effect.
 */
package com.selletix.baseactivity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

/**
 * activity基类，
 *
 */
public class BaseActivity extends Activity {

    private boolean needHideStatusBar = false;

    private int layoutRsId;

    /**
     * Starts black; both setStatusBarColor and changeColor overwrite it.
     */
    private int defaultStatusBarColor = Color.BLACK;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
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
                // The layout still extends under the status bar here; the fitsSystemWindows root
                // from setContentView keeps content below the bar.
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            }
        }
        //Android 4.4后的半透明实现
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Only KitKat reaches this branch; on older versions the method stores the color and
            // changes nothing on screen.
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
        // Has the same effect as calling setStatusBarColor(color) directly.
        setStatusBarColor(defaultStatusBarColor);
    }


    //解决状态栏遮盖 rootview
    @Override
    public void setContentView(int layoutResID) {
        layoutRsId = layoutResID;
        final View childView = LayoutInflater.from(this).inflate(layoutRsId, null);
        // With a hidden status bar the root is left to draw beneath it.
        if(!needHideStatusBar){
            childView.setFitsSystemWindows(true);
        }
        super.setContentView(childView);

    }

    /**
     * Sets or clears FLAG_FULLSCREEN, then adds FLAG_LAYOUT_NO_LIMITS in both cases; this method
     * never removes that flag.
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

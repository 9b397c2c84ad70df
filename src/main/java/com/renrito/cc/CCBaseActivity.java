/*
 * Base activity that sets a blue status bar, logs each activity's class name under the tag "voll",
 * and lifts all StrictMode thread checks on the main thread. Subclasses also get a back handler,
 * an avatar loader that picks a default head image by age and gender, and a language check.
 */
package com.renrito.cc;

import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.selletix.baseactivity.BaseActivity;
import com.renrito.model.FamilyMember;
import com.renrito.utils.GlideCircleTransform;

import java.text.SimpleDateFormat;

public class CCBaseActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // 设置顶部状态栏颜色
        setStatusBarColor(getResources().getColor(R.color.blue));
        super.onCreate(savedInstanceState);

        Log.d("voll", this.getClass().getSimpleName());
        // 允许在主线程中进行网络等操作
        if (android.os.Build.VERSION.SDK_INT > 9) {
            // permitAll lifts every thread check, not only network ones, because onCreate runs on
            // the main thread.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

    }

    /**
     * Takes a View so it can be bound from a layout's onClick attribute; it only finishes the
     * activity.
     */
    public void backAction(View v) {
        finish();
    }

    //更新图片显示
    public void updateHeadImage(FamilyMember fm, ImageView image_head) {
        // Age is the difference of calendar years only, ignoring month and day. The birthday must
        // start with a numeric year before the first "-", and neither the birthday nor the gender
        // may be null, or parsing throws.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String date = sDateFormat.format(new java.util.Date(System.currentTimeMillis()));
        int current_year = Integer.valueOf(date.split("-")[0]);
        int birth_year = Integer.valueOf(fm.getBirthday().split("-")[0]);
        int age = current_year - birth_year;
        String gender = fm.getGender();

        // For example, a birth year 22 years before the current year gives age 22, which takes the
        // child branch; 23 takes the adult branch. "男" or "Male" selects the male images, and any
        // other gender value falls to the female ones.
        if (age > 22) {
            //大人
            if (gender.equals("男") || gender.equals("Male")) {
                //爸爸
                Glide.with(this)
                        .load(fm.getHeadImageURL())
                        .dontAnimate()
                        .transform(new GlideCircleTransform(this))
                        .placeholder(R.drawable.icon_default_head_dad)
                        .error(R.drawable.icon_default_head_dad)
                        .into(image_head);
            } else {
                //妈妈
                Glide.with(this)
                        .load(fm.getHeadImageURL())
                        .dontAnimate()
                        .transform(new GlideCircleTransform(this))
                        .placeholder(R.drawable.icon_default_head_mum)
                        .error(R.drawable.icon_default_head_mum)
                        .into(image_head);
            }
        } else {
            //小孩
            if (gender.equals("男") || gender.equals("Male")) {
                //儿子
                Glide.with(this)
                        .load(fm.getHeadImageURL())
                        .dontAnimate()
                        .transform(new GlideCircleTransform(this))
                        .placeholder(R.drawable.icon_default_head_son)
                        .error(R.drawable.icon_default_head_son)
                        .into(image_head);
            } else {
                //女儿
                Glide.with(this)
                        .load(fm.getHeadImageURL())
                        .dontAnimate()
                        .transform(new GlideCircleTransform(this))
                        .placeholder(R.drawable.icon_default_head_dau)
                        .error(R.drawable.icon_default_head_dau)
                        .into(image_head);
            }
        }
    }

    /**
     * Checks only for the language "zh", whatever the country, unlike CCApplication.isChinese,
     * which checks for the country "CN".
     */
    public boolean isChinese() {
        return getResources().getConfiguration().locale.getLanguage().equals("zh");
    }

}

/*
 * Shows the user's profile tab: phone, shop title, nickname, gender icon, avatar, family member
 * count and image cache size. onCreate takes the shared preferences, and onCreateView inflates and
 * binds the views, setting the phone once. The rest is filled by resume, which setUserVisibleHint
 * calls each time the tab becomes visible. The avatar is drawn through Glide as a circle, with a
 * default picture chosen from the stored birth year and gender. getCacheSize measures the
 * image_manager_disk_cache directory on a background thread and posts the formatted size back to
 * the UI thread.
 */
package com.renrito.my;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.renrito.cc.R;
import com.renrito.utils.GlideCircleTransform;
import com.renrito.utils.MySharedPreferences;

import java.io.File;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;

public class Fragment_My extends Fragment{

    String TAG = "Fragment_My";
    MySharedPreferences mySharedPreferences;
    TextView tv_1,tv_phone,tv_shop_title;
    TextView tv_name;
    ImageView image_gender,image_head;
    TextView tv_cache,tv_member_num;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is attached by onCreate, so getContext returns the host activity here.
        mySharedPreferences = MySharedPreferences.getInstance(this.getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e(TAG, "  onCreateView");
        View view = inflater.inflate(R.layout.fragment_my,container,false);

        setUpviews(view);

        return view;
    }

    private void setUpviews(View view) {
        tv_cache = (TextView) view.findViewById(R.id.tv_cache);
        tv_member_num = (TextView) view.findViewById(R.id.tv_member_num);
        tv_1 = (TextView) view.findViewById(R.id.tv_1);

        image_head = (ImageView) view.findViewById(R.id.image_head);

        tv_name = (TextView) view.findViewById(R.id.tv_nickname);

        tv_phone = (TextView) view.findViewById(R.id.tv_phone);
        // The phone number is set only when the view is created, unlike the fields refreshed in
        // resume.
        tv_phone.setText(mySharedPreferences.getUserPhoneNum());

        image_gender = (ImageView) view.findViewById(R.id.image_gender);
        tv_shop_title = (TextView) view.findViewById(R.id.tv_shop_title);

    }


    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Log.e("" ,"isVisibleToUser:"+isVisibleToUser);
        super.setUserVisibleHint(isVisibleToUser);
        // Only the change to visible triggers a refresh; becoming hidden does nothing beyond the
        // superclass call.
        if (isVisibleToUser) {
            resume();
        }
    }

    public void resume(){
        // The visibility hint can arrive before the fragment is attached, when getString and
        // getResources cannot be used, so the refresh is skipped then.
        if(isAdded()) {
            tv_shop_title.setText(mySharedPreferences.getShopTitle());

            tv_name.setText(mySharedPreferences.getUserLoginNickName());
            updateHeadImage();
            String sex = mySharedPreferences.getUserGender();
            // Only these two values count as male; any other value, including an empty one, gets
            // the female icon.
            if (sex.equals("男") || sex.equals("Male")) {
                image_gender.setImageResource(R.drawable.icon_gender_man_selected);
            } else {
                image_gender.setImageResource(R.drawable.icon_gender_wo_selected);
            }
            // In non-Chinese locales the plural label replaces the layout's text only when the
            // count exceeds 1; a count of 0 or 1 keeps the layout text.
            if (!isChinese()) {
                if (mySharedPreferences.getFamilyMemberCount() > 1) {
                    tv_1.setText(getString(R.string.persons));
                }
            }
            tv_member_num.setText("" + mySharedPreferences.getFamilyMemberCount());
            getCacheSize();
        }
    }

    /**
     * Age is the difference of calendar years only, ignoring month and day: a birth year 30 below
     * the current year gives 30 and a parent picture, while exactly 22 still gives a child
     * picture. An empty birthday skips loading, so the view keeps its layout image.
     */
    private void updateHeadImage() {
        // 需要先获取当前年份
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // Formatting the current time as yyyy-MM-dd and taking the first field yields the year as
        // an int.
        String[] strs = sDateFormat.format(System.currentTimeMillis()).split("-");
        int currentYear = Integer.valueOf(strs[0]);
        if (!"".equals(mySharedPreferences.getUserLoginBirthday())) {
            int age = currentYear - Integer.valueOf(mySharedPreferences.getUserLoginBirthday().split("-")[0]);
            String sex = mySharedPreferences.getUserGender();
            if (age > 22) {// 爸妈
                if (sex.equals("男") || sex.equals("Male")) {// dad
                    // The same default picture is used as both placeholder and error image, so a
                    // missing or failing URL still shows it, drawn circular.
                    Glide.with(this).load(mySharedPreferences.getUserLoginHeadURL())
                            .dontAnimate() // 取消任何动画
                            .transform(new GlideCircleTransform(getActivity()))
                            .placeholder(R.drawable.icon_default_head_dad)
                            .error(R.drawable.icon_default_head_dad)
                            .into(image_head);
                } else {// mum
                    Glide.with(this).load(mySharedPreferences.getUserLoginHeadURL())
                            .dontAnimate()
                            .transform(new GlideCircleTransform(getActivity()))
                            .placeholder(R.drawable.icon_default_head_mum)
                            .error(R.drawable.icon_default_head_mum)
                            .into(image_head);
                }
            } else {// 小孩
                if (sex.equals("男") || sex.equals("Male")) {// boy
                    Glide.with(this).load(mySharedPreferences.getUserLoginHeadURL())
                            .dontAnimate()
                            .transform(new GlideCircleTransform(getActivity()))
                            .placeholder(R.drawable.icon_default_head_son)
                            .error(R.drawable.icon_default_head_son)
                            .into(image_head);
                } else {// girl
                    Glide.with(this).load(mySharedPreferences.getUserLoginHeadURL())
                            .dontAnimate()
                            .transform(new GlideCircleTransform(getActivity()))
                            .placeholder(R.drawable.icon_default_head_dau)
                            .error(R.drawable.icon_default_head_dau)
                            .into(image_head);
                }
            }
        }
    }

    public void clearCache(){

        // Only the label changes here; no cached files are deleted.
        tv_cache.setText("0.00KB");
    }

    public void getCacheSize(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // If the fragment is detached by the time the thread runs, getActivity returns
                    // null; the resulting exception is caught and printed, and the label keeps its
                    // old text.
                    final String size = getFormatSize(getFolderSize(new File(getActivity().getCacheDir(), "image_manager_disk_cache")));
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tv_cache.setText(""+size);
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 获取指定文件夹内所有文件大小的和
     * @param file file
     * @return size
     * @throws Exception
     */
    public long getFolderSize(java.io.File file) throws Exception {
        // Adds file lengths recursively through subdirectories. If listFiles returns null, for
        // example for a missing directory, the loop throws, the catch prints it, and the sum so
        // far (0 at that level) is returned.
        long size = 0;
        try {
            java.io.File[] fileList = file.listFiles();
            for (java.io.File aFileList : fileList) {
                if (aFileList.isDirectory()) {
                    size = size + getFolderSize(aFileList);

                } else {
                    size = size + aFileList.length();

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * Uses 1024 steps and rounds half up to two decimals: 1536 bytes gives 1.5 KB and "1.50KB",
     * and 5242880 bytes gives 5 MB and "5.00MB"; 0 gives "0.00KB".
     */
    public static String getFormatSize(double size) {
        double kiloByte = size / 1024;
        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            // Going through Double.toString builds the BigDecimal from the short decimal text of
            // the double, not its exact binary value.
            BigDecimal result1 = new BigDecimal(Double.toString(kiloByte));
            return result1.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "KB";
        }

        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            BigDecimal result2 = new BigDecimal(Double.toString(megaByte));
            return result2.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "MB";
        }

        double teraBytes = gigaByte / 1024;
        if (teraBytes < 1) {
            BigDecimal result3 = new BigDecimal(Double.toString(gigaByte));
            return result3.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "GB";
        }
        BigDecimal result4 = new BigDecimal(teraBytes);
        return result4.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()
                + "TB";
    }

    private boolean isChinese() {
        // Only the language code is compared, so every Chinese region variant counts as Chinese.
        return getResources().getConfiguration().locale.getLanguage().equals("zh");
    }

}

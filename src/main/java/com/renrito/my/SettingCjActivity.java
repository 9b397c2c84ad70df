/*
 * Provides a settings screen where the user sets heart and lung durations in seconds with plus and
 * minus buttons, and picks options from three radio groups: a heart value, a lung value and a
 * yes/no hint-text flag. On creation it picks a Chinese or English layout. It reads the stored
 * values from MySharedPreferences into the views and two counters, then attaches listeners that
 * write each radio change straight back to preferences. Every click on the buttons builds a
 * three-byte command from both counters, puts it in the result intent, copies the stored durations
 * into BCConfig's static fields and sets result code 6.
 */
package com.renrito.my;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renrito.cc.CCBaseActivity;
import com.renrito.cc.R;
import com.renrito.utils.BCConfig;
import com.renrito.utils.MySharedPreferences;

public class SettingCjActivity extends CCBaseActivity implements View.OnClickListener {
    RelativeLayout heartaddno;
    RelativeLayout heartadd;
    RelativeLayout lungaddno;
    RelativeLayout lungadd;
    TextView tvtitle;
    TextView top1;
    TextView top2;
    TextView hearttime;
    TextView lungtime;
    /**
     * Working copies of the two durations. The default 9 is replaced in initView by the stored
     * values, and onClick changes and saves these fields rather than rereading preferences.
     */
    int hearttimetext = 9;
    int lungttimetext = 9;
    /**
     * Inclusive bounds, checked only by the plus and minus clicks. Values loaded from preferences
     * are shown as they are.
     */
    int min = 4, max = 20;
    /**
     * A single intent reused across clicks. Each click overwrites its "SampleSeconds" extra and
     * sets it as the result again.
     */
    Intent resultIntent = new Intent();
    RadioGroup zygroup;
    RadioGroup firstgroup;
    RadioGroup thirdgroup;
    RadioButton cj4;
    RadioButton cj6;
    RadioButton cj9;
    LinearLayout layout;
    LinearLayout top3;
    MySharedPreferences mySharedPreferences;
    RadioButton first_1;
    RadioButton first_2;
    RadioButton first_4;
    RadioButton first_5;
    RadioButton third_1;
    RadioButton third_2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both layouts must supply the same view ids, because initView looks them all up and uses
        // them without null checks.
        if (isChinese()) {
            setContentView(R.layout.activity_setting_cj);
        } else {
            setContentView(R.layout.activity_setting_cj_en);

        }
        // Kept for the listeners and onClick, while initView calls getInstance again for each
        // read.
        mySharedPreferences = MySharedPreferences.getInstance(this);
        initView();
    }

    /**
     * The listeners are registered only after the saved state has been restored with setChecked,
     * so restoring it does not trigger the listeners.
     */
    private void initView() {
        tvtitle = (TextView) findViewById(R.id.tv_title);
        top1 = (TextView) findViewById(R.id.top1);
        heartaddno = (RelativeLayout) findViewById(R.id.heart_addno);
        hearttime = (TextView) findViewById(R.id.heart_time);
        heartadd = (RelativeLayout) findViewById(R.id.heart_add);

        top2 = (TextView) findViewById(R.id.top2);
        lungaddno = (RelativeLayout) findViewById(R.id.lung_addno);
        lungtime = (TextView) findViewById(R.id.lung_time);
        lungadd = (RelativeLayout) findViewById(R.id.lung_add);

        top3 = (LinearLayout) findViewById(R.id.top3);
        cj4 = (RadioButton) findViewById(R.id.cj_4);
        cj6 = (RadioButton) findViewById(R.id.cj_6);
        cj9 = (RadioButton) findViewById(R.id.cj_9);

        zygroup = (RadioGroup) findViewById(R.id.zygroup);
        layout = (LinearLayout) findViewById(R.id.layout);
        firstgroup = (RadioGroup) findViewById(R.id.firstgroup);
        thirdgroup = (RadioGroup) findViewById(R.id.thirdgroup);

        first_1 = (RadioButton) findViewById(R.id.first_1);
        first_2 = (RadioButton) findViewById(R.id.first_2);
        first_4 = (RadioButton) findViewById(R.id.first_4);
        third_1 = (RadioButton) findViewById(R.id.third_1);
        third_2 = (RadioButton) findViewById(R.id.third_2);
        first_5 = (RadioButton) findViewById(R.id.first_5);
        heartaddno.setOnClickListener(this);
        heartadd.setOnClickListener(this);
        lungaddno.setOnClickListener(this);
        lungadd.setOnClickListener(this);

        hearttimetext = MySharedPreferences.getInstance(this).getHeartCJtime();
        lungttimetext = MySharedPreferences.getInstance(this).getLungCJtime();

        hearttime.setText(MySharedPreferences.getInstance(this).getHeartCJtime() + "");
        lungtime.setText(MySharedPreferences.getInstance(this).getLungCJtime() + "");
        // Any stored lung value other than "4" or "6" falls through to the third option; for
        // example, a stored "5" shows cj9 checked.
        if (MySharedPreferences.getInstance(this).getLungCJnum().equals("4")) {
            cj4.setChecked(true);
        } else if (MySharedPreferences.getInstance(this).getLungCJnum().equals("6")) {
            cj6.setChecked(true);
        } else {
            cj9.setChecked(true);
        }


        // The heart value has no fallback. If the stored string is none of "1", "2", "4" or "5",
        // no button in firstgroup starts checked.
        if (MySharedPreferences.getInstance(this).getHeartCJnum().equals("1")) {
            first_1.setChecked(true);
        } else if (MySharedPreferences.getInstance(this).getHeartCJnum().equals("2")) {
            first_2.setChecked(true);
        } else if (MySharedPreferences.getInstance(this).getHeartCJnum().equals("4")) {
            first_4.setChecked(true);
        } else if (MySharedPreferences.getInstance(this).getHeartCJnum().equals("5")) {
            first_5.setChecked(true);
        }


        // true maps to third_1 and false to third_2, so exactly one of the pair starts checked.
        if (MySharedPreferences.getInstance(this).getShowhinttext()) {
            third_1.setChecked(true);
        } else if (!MySharedPreferences.getInstance(this).getShowhinttext()) {
            third_2.setChecked(true);
        }


        // Each selection is saved at once as the digit matching the button id, the same strings
        // initView compares against.
        firstgroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {


                if (checkedId == R.id.first_1) {
                    mySharedPreferences.saveHeartCJnum("1");
                } else if (checkedId == R.id.first_2) {
                    mySharedPreferences.saveHeartCJnum("2");
                } else if (checkedId == R.id.first_4) {
                    mySharedPreferences.saveHeartCJnum("4");
                } else if (checkedId == R.id.first_5) {
                    mySharedPreferences.saveHeartCJnum("5");
                }

            }
        });

        // Saves "4", "6" or "9", which initView maps back to cj4, cj6 and cj9.
        zygroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                if (checkedId == R.id.cj_4) {
                    mySharedPreferences.saveLungCJnum("4");
                } else if (checkedId == R.id.cj_6) {
                    mySharedPreferences.saveLungCJnum("6");
                } else if (checkedId == R.id.cj_9) {
                    mySharedPreferences.saveLungCJnum("9");
                }
            }
        });

        // third_1 saves true and third_2 saves false, the same mapping initView uses to restore
        // them.
        thirdgroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                if (checkedId == R.id.third_1) {
                    mySharedPreferences.saveShowhinttext(true);
                } else if (checkedId == R.id.third_2) {
                    mySharedPreferences.saveShowhinttext(false);
                }
            }
        });

    }

    /**
     * Each step changes a counter by one, updates its label and saves it. At a bound, the click
     * only shows a toast. The command and result below are rebuilt after every click, even one
     * that changed nothing.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.heart_add:
                // At 19 a plus click goes to 20 and saves it. At 20 it only shows the toast.
                if (hearttimetext >= max) {
                    Toast.makeText(this, getResources().getString(R.string.cj_toast_text), Toast.LENGTH_SHORT).show();
                    // When the counter already equals max this changes nothing. A larger value
                    // loaded from preferences is pulled back to 20 in memory, without updating the
                    // label or saving it.
                    hearttimetext = max;
                } else {
                    ++hearttimetext;
                    hearttime.setText(hearttimetext + "");
                    mySharedPreferences.saveHeartCJtime(hearttimetext);
                }
                break;
            case R.id.heart_addno:
                // At 5 a minus click goes to 4 and saves it. At 4 it only logs and shows the
                // toast.
                if (hearttimetext <= min) {
                    Log.d("TAG", "TestLog " + hearttimetext);
                    Toast.makeText(this, getResources().getString(R.string.cj_toast_text), Toast.LENGTH_SHORT).show();
                    hearttimetext = min;
                } else {
                    --hearttimetext;
                    hearttime.setText(hearttimetext + "");
                    mySharedPreferences.saveHeartCJtime(hearttimetext);
                }

                break;
            case R.id.lung_add:
                // The lung counter follows the same step and bound rules as the heart counter,
                // with its own label and preference.
                if (lungttimetext >= max) {
                    Toast.makeText(this, getResources().getString(R.string.cj_toast_text), Toast.LENGTH_SHORT).show();
                    lungttimetext = max;
                } else {
                    ++lungttimetext;
                    lungtime.setText(lungttimetext + "");
                    mySharedPreferences.saveLungCJtime(lungttimetext);
                }
                break;
            case R.id.lung_addno:
                if (lungttimetext <= min) {
                    Toast.makeText(this, getResources().getString(R.string.cj_toast_text), Toast.LENGTH_SHORT).show();
                    lungttimetext = min;
                } else {
                    --lungttimetext;
                    lungtime.setText(lungttimetext + "");
                    mySharedPreferences.saveLungCJtime(lungttimetext);
                }
                break;
            default:
                break;

        }
        // Command '1' followed by heart and lung sample seconds offset by '0'
        byte[] cmdBuf = new byte[3];
        cmdBuf[0] = 0x31;
        // With the heart counter at 9, this gives 9 + 0x30 = 0x39. At the upper bound 20 it gives
        // 0x44. The bytes come from the in-memory counters, not from preferences.
        cmdBuf[1] = (byte) ((byte) hearttimetext + 0x30);
        cmdBuf[2] = (byte) ((byte) lungttimetext + 0x30);

        Log.d("TAG", "cmdBuf-Test " + cmdBuf.toString());

        // The byte array is stored under "SampleSeconds" for the activity that started this one
        // for a result.
        resultIntent.putExtra("SampleSeconds", cmdBuf);
        // These fields are read back from preferences, so after a successful step they match the
        // counter just saved.
        BCConfig.HeartSoundSampleSeconds = mySharedPreferences.getHeartCJtime();
        BCConfig.LungSoundSampleSeconds = mySharedPreferences.getLungCJtime();
        // The result code is 6 rather than RESULT_OK, so the caller has to match 6 to read the
        // extra.
        setResult(6, resultIntent);


    }
}

/*
 * Holds three switches for message notification, sound and vibration. Each starts from its stored
 * MySharedPreferences value and writes back on every toggle, so there is no separate save step.
 */
package com.renrito.my;

import android.os.Bundle;

import com.renrito.cc.CCBaseActivity;
import com.renrito.cc.R;
import com.renrito.utils.MySharedPreferences;
import com.renrito.views.SwitchButton;

public class MessageSettingActivity extends CCBaseActivity {

    String TAG = "MessageSettingActivity";



    MySharedPreferences mySharedPreferences;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The preferences must be ready before setupViews, which reads them to set each switch.
        mySharedPreferences = MySharedPreferences.getInstance(this);
        setContentView(R.layout.activity_message_setting);

        setupViews();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * The three switches follow one pattern: look up the view, apply the stored state, then attach
     * a listener that saves each new state.
     */
    private void setupViews() {
        SwitchButton switch_notify = (SwitchButton) findViewById(R.id.switch_notify);
        // Setting the stored state before the listener is attached means this initial setChecked
        // cannot trigger a save.
        switch_notify.setChecked(mySharedPreferences.getMessageNotify());
        switch_notify.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                // Each toggle is written at once, so the choice persists even if the screen is
                // left without any confirm action.
                mySharedPreferences.saveMessageNotify(isChecked);
            }
        });
        SwitchButton switch_volice = (SwitchButton) findViewById(R.id.switch_volice);
        switch_volice.setChecked(mySharedPreferences.getMessageVoice());
        switch_volice.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                mySharedPreferences.saveMessageVoice(isChecked);

            }
        });
        SwitchButton  switch_vibrate = (SwitchButton) findViewById(R.id.switch_vibrate);
        switch_vibrate.setChecked(mySharedPreferences.getMessageVibrate());
        switch_vibrate.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                mySharedPreferences.saveMessageVibrate(isChecked);

            }
        });

    }

}

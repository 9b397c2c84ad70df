/*
 * Fragment base activity that sets the blue status bar before the parent's onCreate runs and logs
 * the subclass name under the tag "voll".
 */
package com.renrito.cc;

import android.os.Bundle;
import android.util.Log;

import com.selletix.baseactivity.FragmentBaseActivity;

public class CCFragmentBaseActivity extends FragmentBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusBarColor(getResources().getColor(R.color.blue));
        super.onCreate(savedInstanceState);
        Log.d("voll", this.getClass().getSimpleName());
    }
}

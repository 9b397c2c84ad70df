package com.renrito.measure;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrito.cc.R;

/**
 * MainActivity's first page. Its buttons call MainActivity's lungMeasureAction,
 * heartMeasureAction, cameraMeasureAction and medicialAction through android:onClick.
 */
public class Fragment_Measure extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_measure, container, false);
    }
}

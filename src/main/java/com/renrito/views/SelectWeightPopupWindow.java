/*
 * Bottom popup that lets the user pick a whole-number weight from 1 to 220 on a NumberPickerView
 * and passes the choice to WeightSelectListener. It inflates the same layout as the height picker
 * and relies on the picker and btn_ok ids found there. The constructor does all the set-up.
 * Tapping OK dismisses the window and then reports the picker's value when a listener exists.
 */
package com.renrito.views;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import com.renrito.cc.R;

/**
 * 选择体重
 */
public class SelectWeightPopupWindow extends PopupWindow {
    View view;
    private final NumberPickerView picker;
    private final WeightSelectListener weightSelectListener;

    public interface WeightSelectListener {
        void onSelectedWeight(int weight);
    }

    @SuppressWarnings("deprecation")
    public SelectWeightPopupWindow(final Activity context, int heightValue, WeightSelectListener weightSelectListener) {
        super(context);
        this.weightSelectListener = weightSelectListener;

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.layout_pop_selectheight, null);
        picker = (NumberPickerView) view.findViewById(R.id.picker);
        int minvalue=1;
        int maxvalue=220;

        // 220 labels for 1..220: index i - 1 maps 1 to slot 0 and 220 to slot 219, so the length
        // must change whenever the bounds change.
        String[] displayedValues  = new String[220];
        for(int i=minvalue;i<=maxvalue;i++)
            displayedValues [i-minvalue]=i+"";
        picker.setDisplayedValues(displayedValues );

        picker.setMinValue(minvalue);
        picker.setMaxValue(maxvalue);
        // heightValue holds the initial weight shown and is expected to lie within 1..220.
        picker.setValue(heightValue);
        Button btn_ok = (Button) view.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                SelectWeightPopupWindow.this.dismiss();
                // A null listener just means the popup closes without a report.
                if(SelectWeightPopupWindow.this.weightSelectListener!=null){
                    SelectWeightPopupWindow.this.weightSelectListener.onSelectedWeight(picker.getValue());
                }
            }
        });
        // 设置弹出窗体的View
        this.setContentView(view);
        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.AnimBottom);
        // 实例化一个ColorDrawable颜色为透明
        ColorDrawable dw = new ColorDrawable(0x00000000);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
    }

}

/*
 * Bottom popup that lets the user pick a whole-number height from 10 to 250 on a NumberPickerView
 * and hands the choice back through HeightSelectListener. The constructor does all the set-up, so
 * the caller only needs to show the window: it inflates the layout, fills the picker, wires the OK
 * button and sets the window properties. Tapping OK dismisses the popup first and then reports the
 * picker's current value, if a listener was given.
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
 * 选择身高
 */
public class SelectHeightPopupWindow extends PopupWindow {
    View view;
    private final NumberPickerView picker;
    private final HeightSelectListener heightSelectListener;

    public interface HeightSelectListener {
        void onSelectedHeight(int height);
    }

    @SuppressWarnings("deprecation")
    public SelectHeightPopupWindow(final Activity context, int heightValue, HeightSelectListener heightSelectListener) {
        super(context);
        this.heightSelectListener = heightSelectListener;

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.layout_pop_selectheight, null);
        picker = (NumberPickerView) view.findViewById(R.id.picker);
        int minvalue=10;
        int maxvalue=250;

        // One label per value: 250 - 10 + 1 = 241, so index i - 10 maps 10 to slot 0 and 250 to
        // slot 240. The array length has to track minvalue and maxvalue.
        String[] displayedValues  = new String[241];
        for(int i=minvalue;i<=maxvalue;i++)
            displayedValues [i-minvalue]=i+"";
        picker.setDisplayedValues(displayedValues );

        picker.setMinValue(minvalue);
        picker.setMaxValue(maxvalue);
        // heightValue is the height highlighted when the popup opens and is expected to lie within
        // 10..250.
        picker.setValue(heightValue);
        Button btn_ok = (Button) view.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                SelectHeightPopupWindow.this.dismiss();
                // A null listener is allowed; the popup then just closes without reporting.
                if(SelectHeightPopupWindow.this.heightSelectListener!=null){
                    SelectHeightPopupWindow.this.heightSelectListener.onSelectedHeight(picker.getValue());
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

// Stand-in for the NumberPickerView library (cn.carbswang.android.numberpickerview.library):
// a scroll wheel of values, here the platform NumberPicker, which has the members the app calls
// (setDisplayedValues, setMinValue, setMaxValue, setValue, getValue).
package cn.carbswang.android.numberpickerview.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

public class NumberPickerView extends NumberPicker {

    public NumberPickerView(Context context) {
        super(context);
    }

    public NumberPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

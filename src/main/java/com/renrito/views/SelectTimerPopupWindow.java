/*
 * Bottom popup that shows a GregorianLunarCalendarView preset to a given date and returns the
 * picked date through TimeSelectListener when OK is tapped. The constructor inflates the layout,
 * initialises the calendar view, wires the button and configures the window, so the popup is ready
 * to show once built. The OK handler closes the window before it reads the calendar view and calls
 * the listener, which may be null.
 */
package com.renrito.views;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import cn.carbs.android.gregorianlunarcalendar.library.view.GregorianLunarCalendarView;

import com.renrito.cc.R;

import java.util.Calendar;

/**
 * 选择日期
 */
public class SelectTimerPopupWindow extends PopupWindow {
    View view;
    private final GregorianLunarCalendarView mGLCView;
    private final TimeSelectListener timeSelectListener;

    public interface TimeSelectListener {
        void onSelectedDate(int year, int month, int day);
    }

    @SuppressWarnings("deprecation")
    public SelectTimerPopupWindow(final Activity context, int year, int month, int day, TimeSelectListener timeSelectListener) {
        super(context);
        this.timeSelectListener = timeSelectListener;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.layout_pop_selecttime, null);

        // 日历
        mGLCView = (GregorianLunarCalendarView) view.findViewById(R.id.calendar_view);
        // getInstance starts from the current moment, and set replaces only year, month and day,
        // so the time-of-day fields keep their current values.
        Calendar customizedCalendar = Calendar.getInstance();
        // month goes straight to Calendar.set, which counts January as 0, so callers pass a
        // zero-based month here.
        customizedCalendar.set( year,  month,  day);
        mGLCView.init(customizedCalendar);

        Button btn_ok = (Button) view.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                SelectTimerPopupWindow.this.dismiss();
                if(timeSelectListener!=null){
                    GregorianLunarCalendarView.CalendarData calendarData = mGLCView.getCalendarData();
                    Calendar calendar = calendarData.getCalendar();
                    // The month is reported one-based: a picked April is Calendar.MONTH 3 and is
                    // sent as 4.
                    timeSelectListener.onSelectedDate(
                            calendar.get(Calendar.YEAR),
                            calendar.get(Calendar.MONTH) + 1,
                            calendar.get(Calendar.DAY_OF_MONTH));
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

/*
 * Shows a scrolling month calendar limited to the years from getMinYear to getMaxYear and lets the
 * user pick a date range. The picker library calls onDateRangeSelected, which keeps the first and
 * last days in start and end; sureAction then returns both as extras with result code 1 and
 * closes, or shows a toast when no range has been picked yet.
 */
package com.renrito.measure;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.andexert.calendarlistview.library.DatePickerController;
import com.andexert.calendarlistview.library.DayPickerView;
import com.andexert.calendarlistview.library.SimpleMonthAdapter;
import com.renrito.cc.CCBaseActivity;
import com.renrito.cc.R;
import com.renrito.utils.ToastUtils;

import java.util.Calendar;

public class SelectTimeActivity extends CCBaseActivity implements DatePickerController {

    /**
     * Result extra keys for the chosen range's first and last CalendarDay.
     */
    public static String Extra_StartDate = SelectTimeActivity.class.getName() + ".Extra_StartDate";
    public static String Extra_EndDate = SelectTimeActivity.class.getName() + ".Extra_EndDate";
    String TAG = "SelectTimeActivity";
    /**
     * Both stay null until the picker reports a range; sureAction checks for that.
     */
    SimpleMonthAdapter.CalendarDay start, end;

    private DayPickerView dayPickerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_date);

        dayPickerView = (DayPickerView) findViewById(R.id.pickerView);
        dayPickerView.setController(this);
        // Scrolls to the adapter's last item so the screen opens at the latest month instead of
        // the earliest.
        dayPickerView.scrollToPosition(dayPickerView.getAdapter().getItemCount()-1);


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
    public int getMaxYear() {
        // Together with getMinYear, this bounds the months the picker offers, 2014 to the
        // current year inclusive.
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    @Override
    public int getMinYear() {
        return 2014;
    }

    @Override
    public void onDayOfMonthSelected(int year, int month, int day) {
        // Zero-pads each field, so a month of 3 and day of 7 appear as 03 and 07; the string is
        // only logged.
        String text = String
                .format("%04d-%02d-%02d", year, month, day);
        Log.e("", "Day Selected:" + text);
    }

    @Override
    public void onDateRangeSelected(SimpleMonthAdapter.SelectedDays<SimpleMonthAdapter.CalendarDay> selectedDays) {
        // Overwrites any earlier range, so only the latest selection reaches sureAction.
        start = selectedDays.getFirst();
        String startDate = String
                .format("%04d-%02d-%02d", start.getYear(), start.getMonth(), start.getDay());
        end = selectedDays.getLast();
        String endDate = String
                .format("%04d-%02d-%02d", end.getYear(), end.getMonth(), end.getDay());
        System.out.println("方法Date range selected:" + startDate + " --> " + endDate);
        Log.e("", "Date range selected:" + startDate + " --> " + endDate);

    }

    public void sureAction(View v) {
        if (start != null && end != null) {
            Intent intent = new Intent();
            intent.putExtra(Extra_StartDate, start);
            intent.putExtra(Extra_EndDate, end);
            // The caller receives result code 1, not RESULT_OK, and must test for that value.
            setResult(1, intent);
            finish();
        } else {
            ToastUtils.showToast(this, getString(R.string.qszsjfw), Toast.LENGTH_LONG);
        }
    }


}

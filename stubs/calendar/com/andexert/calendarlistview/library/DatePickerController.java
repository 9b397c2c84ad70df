// Stand-in for the CalendarListview library (com.andexert.calendarlistview.library): what a
// DayPickerView asks of and reports to its owner.
package com.andexert.calendarlistview.library;

public interface DatePickerController {

    /** Last year shown (inclusive). */
    int getMaxYear();

    /** First year shown (inclusive). */
    int getMinYear();

    /** A day was tapped; month is 1..12. */
    void onDayOfMonthSelected(int year, int month, int day);

    /** A first and a last day were tapped; first is never after last. */
    void onDateRangeSelected(SimpleMonthAdapter.SelectedDays<SimpleMonthAdapter.CalendarDay> selectedDays);
}

// Stand-in for the GregorianLunarCalendarView library (cn.carbs.android.gregorianlunarcalendar):
// a date picker, here the platform DatePicker (Gregorian dates only).
package cn.carbs.android.gregorianlunarcalendar.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.DatePicker;

import java.util.Calendar;

public class GregorianLunarCalendarView extends DatePicker {

    private Calendar base = Calendar.getInstance();

    public GregorianLunarCalendarView(Context context) {
        super(context);
    }

    public GregorianLunarCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the date of calendar; its time of day is kept for getCalendarData. */
    public void init(Calendar calendar) {
        base = (Calendar) calendar.clone();
        updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
    }

    /** The date the user has picked. */
    public CalendarData getCalendarData() {
        Calendar calendar = (Calendar) base.clone();
        calendar.set(getYear(), getMonth(), getDayOfMonth());
        return new CalendarData(calendar);
    }

    public static class CalendarData {

        private final Calendar calendar;

        public CalendarData(Calendar calendar) {
            this.calendar = calendar;
        }

        public Calendar getCalendar() {
            return calendar;
        }
    }
}

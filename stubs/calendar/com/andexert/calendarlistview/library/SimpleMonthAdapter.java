// Stand-in for the CalendarListview library (com.andexert.calendarlistview.library): one item per
// month (a title and a grid of day cells); a tap on a first and then a last day picks a range.
package com.andexert.calendarlistview.library;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.Serializable;
import java.text.DateFormatSymbols;
import java.util.Calendar;

/**
 * Lays out each month as a title, a weekday header and a 6-by-7 grid of TextViews, where the
 * library draws each month on one custom view. The picked range is kept in selectedDays, which
 * colours the cells on bind and is updated by onDayTapped.
 */
public class SimpleMonthAdapter extends RecyclerView.Adapter<SimpleMonthAdapter.ViewHolder> {

    private static final int WEEKS = 6;
    /**
     * These colours are fixed, whereas the library takes its selection colours from the
     * DayPickerView's XML attributes, which this stub ignores.
     */
    private static final int SELECTED_COLOR = 0xFF4A90E2;
    private static final int RANGE_COLOR = 0xFFD6E6F8;

    private final Context context;
    private final DatePickerController controller;
    private final int minYear;
    private final SelectedDays<CalendarDay> selectedDays = new SelectedDays<CalendarDay>();

    public SimpleMonthAdapter(Context context, DatePickerController controller) {
        this.context = context;
        this.controller = controller;
        this.minYear = controller.getMinYear();
    }

    @Override
    public int getItemCount() {
        int years = controller.getMaxYear() - minYear + 1;
        return years > 0 ? years * 12 : 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout month = new LinearLayout(context);
        month.setOrientation(LinearLayout.VERTICAL);
        month.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        int pad = dp(8);
        month.setPadding(pad, pad, pad, pad);

        TextView title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(16);
        title.setPadding(0, pad, 0, pad);
        month.addView(title);

        String[] names = new DateFormatSymbols().getShortWeekdays();
        LinearLayout header = newRow();
        for (int i = 0; i < 7; i++) {
            TextView name = newCell();
            name.setText(names[Calendar.SUNDAY + i]);
            name.setTextColor(Color.GRAY);
            header.addView(name);
        }
        month.addView(header);

        TextView[] cells = new TextView[WEEKS * 7];
        for (int w = 0; w < WEEKS; w++) {
            LinearLayout row = newRow();
            for (int d = 0; d < 7; d++) {
                TextView cell = newCell();
                cell.setPadding(0, pad, 0, pad);
                cells[w * 7 + d] = cell;
                row.addView(cell);
            }
            month.addView(row);
        }
        return new ViewHolder(month, title, cells);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final int year = minYear + position / 12;
        final int month = position % 12 + 1;
        holder.title.setText(String.format("%04d-%02d", year, month));

        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        int offset = calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

        for (int i = 0; i < holder.cells.length; i++) {
            TextView cell = holder.cells[i];
            final int day = i - offset + 1;
            if (day < 1 || day > days) {
                cell.setText("");
                cell.setBackgroundColor(Color.TRANSPARENT);
                cell.setOnClickListener(null);
                cell.setClickable(false);
                continue;
            }
            cell.setText(String.valueOf(day));
            CalendarDay calendarDay = new CalendarDay(year, month, day);
            cell.setBackgroundColor(colorOf(calendarDay));
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onDayTapped(new CalendarDay(year, month, day));
                }
            });
        }
    }

    /** A first tap starts a range, the next one ends it; a tap after a full range starts anew. */
    private void onDayTapped(CalendarDay day) {
        controller.onDayOfMonthSelected(day.getYear(), day.getMonth(), day.getDay());
        CalendarDay first = selectedDays.getFirst();
        if (first != null && selectedDays.getLast() == null) {
            if (day.compareTo(first) < 0) {
                selectedDays.setFirst(day);
                selectedDays.setLast(first);
            } else {
                selectedDays.setLast(day);
            }
            notifyDataSetChanged();
            SelectedDays<CalendarDay> range = new SelectedDays<CalendarDay>();
            range.setFirst(selectedDays.getFirst());
            range.setLast(selectedDays.getLast());
            controller.onDateRangeSelected(range);
        } else {
            selectedDays.setFirst(day);
            selectedDays.setLast(null);
            notifyDataSetChanged();
        }
    }

    private int colorOf(CalendarDay day) {
        CalendarDay first = selectedDays.getFirst();
        CalendarDay last = selectedDays.getLast();
        if ((first != null && day.compareTo(first) == 0) || (last != null && day.compareTo(last) == 0)) {
            return SELECTED_COLOR;
        }
        if (first != null && last != null && day.compareTo(first) > 0 && day.compareTo(last) < 0) {
            return RANGE_COLOR;
        }
        return Color.TRANSPARENT;
    }

    private LinearLayout newRow() {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        return row;
    }

    private TextView newCell() {
        TextView cell = new TextView(context);
        cell.setGravity(Gravity.CENTER);
        cell.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return cell;
    }

    private int dp(int value) {
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        final TextView title;
        final TextView[] cells;

        ViewHolder(View itemView, TextView title, TextView[] cells) {
            super(itemView);
            this.title = title;
            this.cells = cells;
        }
    }

    /** A day; month is 1..12. */
    public static class CalendarDay implements Serializable, Comparable<CalendarDay> {

        private static final long serialVersionUID = 1L;

        private final int year;
        private final int month;
        private final int day;

        public CalendarDay(int year, int month, int day) {
            this.year = year;
            this.month = month;
            this.day = day;
        }

        public int getYear() {
            return year;
        }

        public int getMonth() {
            return month;
        }

        public int getDay() {
            return day;
        }

        @Override
        public int compareTo(CalendarDay other) {
            if (year != other.year) {
                return year < other.year ? -1 : 1;
            }
            if (month != other.month) {
                return month < other.month ? -1 : 1;
            }
            return day < other.day ? -1 : (day == other.day ? 0 : 1);
        }
    }

    /** The ends of a picked range. */
    public static class SelectedDays<K> implements Serializable {

        private static final long serialVersionUID = 1L;

        private K first;
        private K last;

        public K getFirst() {
            return first;
        }

        public void setFirst(K first) {
            this.first = first;
        }

        public K getLast() {
            return last;
        }

        public void setLast(K last) {
            this.last = last;
        }
    }
}

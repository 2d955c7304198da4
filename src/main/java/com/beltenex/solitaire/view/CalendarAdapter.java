/*
 * Feeds a grid view with one month of day cells, led by blank cells so that day 1 falls under its
 * weekday. updateMonth derives the month length and the blank count, and notifyDataSetChanged runs
 * it before refreshing. getCount works only after one such call. Days whose formatted date appears
 * in the marked list show an image instead of a number, and in the current month the days after
 * today are disabled.
 */
package com.beltenex.solitaire.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltenex.solitaire.R;
import org.a.a.util.AppContext;
import org.a.a.util.AppLog;

import java.util.Calendar;
import java.util.List;

public class CalendarAdapter extends BaseAdapter {
    public CalendarAdapter(final List<String> markedDates) {
        // today is already set here because field initializers run before this body. currentMonth
        // shares that same Calendar object, so clearing the hour affects both.
        currentMonth = today;
        this.markedDates = markedDates;
        today.set(Calendar.HOUR_OF_DAY, 0);
    }

    /**
     * Builds "year-month-day" with Calendar's zero-based month and a one-based day, so index 4 in
     * March 2024 gives "2024-2-5". Marked dates must use exactly this form to match.
     */
    private String formatDate(final int day) {
        return new StringBuffer().append(currentMonth.get(Calendar.YEAR)).append("-").append(currentMonth.get(Calendar.MONTH)).append("-").append(
                (day + 1)).toString();
    }

    public void updateMonth() {
        // When the shown month is today's month, currentMonth switches back to the shared today
        // object.
        if (today.get(Calendar.MONTH) == currentMonth.get(Calendar.MONTH) && today.get(Calendar.YEAR) == currentMonth.get(Calendar.YEAR)) {
            currentMonth = today;
        }
        int year = currentMonth.get(Calendar.YEAR);
        // Gregorian leap rule: 2000 and 2024 are leap years, 1900 is not.
        if (((year % 400) == 0) || (((year % 4) == 0) && ((year % 100) != 0))) {
            daysInMonth = DAYS_IN_MONTH_LEAP;
        } else {
            daysInMonth = DAYS_IN_MONTH;
        }
        Calendar cal = Calendar.getInstance();
        cal.set(currentMonth.get(Calendar.YEAR), currentMonth.get(Calendar.MONTH), 1);
        // Counts the blank cells before day 1: a month starting on a Wednesday gives DAY_OF_WEEK 4
        // minus SUNDAY 1, which is 3.
        offset = cal.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        AppLog.logDevGamma("offset: " + offset);
    }

    public void setSelectedPosition(final int position) {
        selectedPosition = position;
    }

    public void setMonth(final Calendar month) {
        currentMonth = month;
    }

    @Override
    public int getCount() {
        // Day cells plus blanks; February 2024 starts on a Thursday, so 29 + 4 = 33.
        return daysInMonth[currentMonth.get(Calendar.MONTH)] + offset;
    }

    @Override
    public Object getItem(final int position) {
        return formatDate(position - offset);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // One-based day number; the position equal to offset maps to day 1.
        final int day = position + 1 - offset;

        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(AppContext.getAppContext()).inflate(R.layout.daily_item, null);
            viewHolder = new ViewHolder();
            viewHolder.dayText = (TextView) convertView.findViewById(R.id.myImageViewText);
            viewHolder.dayImage = (ImageView) convertView.findViewById(R.id.myImageView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Leading blank cells are hidden entirely.
        if (position < offset) {
            convertView.setVisibility(View.GONE);
        } else {
            convertView.setVisibility(View.VISIBLE);
            if (markedDates.contains(formatDate(position - offset))) {
                viewHolder.dayImage.setVisibility(View.VISIBLE);
                viewHolder.dayText.setVisibility(View.GONE);
            } else {
                viewHolder.dayImage.setVisibility(View.GONE);
                viewHolder.dayText.setVisibility(View.VISIBLE);
                viewHolder.dayText.setText(String.valueOf(day));
            }
            if (position == selectedPosition) {
                viewHolder.dayText.setSelected(true);
                viewHolder.dayImage.setSelected(true);
            } else {
                viewHolder.dayText.setSelected(false);
                viewHolder.dayImage.setSelected(false);
            }

            // Only dates after today, in today's month and year, are disabled. Other months stay
            // enabled, and the image view is never disabled.
            if (today.get(Calendar.YEAR) == currentMonth.get(Calendar.YEAR) && today.get(Calendar.MONTH) == currentMonth.get(Calendar.MONTH)
                    && day > today.get(Calendar.DAY_OF_MONTH)) {
                viewHolder.dayText.setEnabled(false);
            } else {
                viewHolder.dayText.setEnabled(true);
            }
        }
        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        updateMonth();
        super.notifyDataSetChanged();
    }

    static class ViewHolder {
        TextView dayText;
        ImageView dayImage;
    }

    int offset;
    int selectedPosition;
    final Calendar today = Calendar.getInstance();
    Calendar currentMonth;
    List<String> markedDates;
    int[] daysInMonth;
    /**
     * Indexed by Calendar's zero-based month.
     */
    private static final int[] DAYS_IN_MONTH_LEAP = new int[]{31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
    private static final int[] DAYS_IN_MONTH = new int[]{31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
}

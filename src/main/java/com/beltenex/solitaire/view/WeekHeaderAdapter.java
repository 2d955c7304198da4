/*
 * Supplies the seven cells of a one-row weekday header, each a centred full-width TextView; the
 * RecyclerView makes a cell in onCreateViewHolder and fills it in onBindViewHolder with the name
 * at that position, and getItemCount ties the row length to the name array.
 */
package com.beltenex.solitaire.view;

import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The weekday row above the calendar grid, Sunday first like CalendarAdapter's day cells.
 */
public class WeekHeaderAdapter extends RecyclerView.Adapter<WeekHeaderAdapter.DayHolder> {
    String[] dayNames = new String[]{"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};

    @Override
    public DayHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView tv = new TextView(parent.getContext());
        // RecyclerView.LayoutParams is used because the cell is a direct child of the
        // RecyclerView, and match-parent width lets it fill the span its layout manager gives it.
        tv.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        tv.setGravity(Gravity.CENTER);
        return new DayHolder(tv);
    }

    @Override
    public void onBindViewHolder(DayHolder holder, int position) {
        // Position runs from 0 to getItemCount() - 1, so it always indexes dayNames.
        holder.dayText.setText(dayNames[position]);
    }

    @Override
    public int getItemCount() {
        return dayNames.length;
    }

    static class DayHolder extends RecyclerView.ViewHolder {
        TextView dayText;

        DayHolder(TextView itemView) {
            super(itemView);
            dayText = itemView;
        }
    }
}

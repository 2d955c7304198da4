/*
 * Builds a full-screen dialog for choosing a day to play a daily game. It shows a month grid
 * backed by CalendarAdapter, arrows that move between the previous and current month, and win
 * counts read from the PileState names. Two buttons open achievements and leaderboards through
 * GamesHelper. createDialog wires every listener and must run first, because the cancel and play
 * handlers use the dialog field it assigns. Grid clicks and month changes update selectedDate and
 * the adapter's selected position together, and playDaily turns selectedDate into requestCode
 * before handing control to MainActivity.
 */
package com.beltenex.solitaire.view;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltenex.solitaire.R;
import com.beltenex.solitaire.activity.MainActivity;
import com.beltenex.solitaire.support.GamesHelper;
import com.beltenex.solitaire.cards.PileState;
import org.a.a.util.AppContext;
import org.a.a.util.AppLog;
import org.a.a.util.DateUtils;

import java.util.Calendar;
import java.util.List;

public class CalendarDialog {
    /**
     * Static, so every CalendarDialog instance shares it; playDaily sets it to true and only
     * setPlayed clears it.
     */
    static boolean played = false;
    final Context context = AppContext.getAppContext();
    MainActivity activity;
    Dialog dialog;
    String[] monthNames = new String[]{"Jan", "Feb", "Mar", "Apr",
            "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
    /**
     * Holds the chosen day as produced by DateUtils.formatDate and read back by
     * DateUtils.parseDate and daysSinceStart; it starts as today.
     */
    String selectedDate = "";
    /**
     * Stays 0 until playDaily computes it from selectedDate.
     */
    int requestCode = 0;



    public CalendarDialog(MainActivity activity){
        this.activity = activity;
    }

    public static void setPlayed(boolean played) {
        CalendarDialog.played = played;
    }

    public static boolean isPlayed() {
        return played;
    }

    public Dialog createDialog(PileState pileState, final GamesHelper gamesHelper) {
        View view = LayoutInflater.from(context).inflate(R.layout.daily, null);
        // currentCalendar is the month on screen and is mutated in place by navigateMonth, while
        // today stays fixed as the reference for which months and days are allowed.
        Calendar currentCalendar = Calendar.getInstance();
        currentCalendar.set(Calendar.HOUR_OF_DAY, 0);
        final Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        selectedDate = DateUtils.formatDate(currentCalendar);
        final TextView tvCurrentMonth = (TextView)view.findViewById(R.id.tvCurrentMonth);
        final TextView tvCurrentYear = (TextView)view.findViewById(R.id.tvCurrentYear);
        updateHeader(currentCalendar, tvCurrentYear, tvCurrentMonth);
        
        final WeekHeaderAdapter weekHeaderAdapter = new WeekHeaderAdapter();
        RecyclerView rvWeek = (RecyclerView)view.findViewById(R.id.rvWeek);
        rvWeek.setItemAnimator(new DefaultItemAnimator());
        rvWeek.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        rvWeek.setLayoutManager(new GridLayoutManager(context, 7));
        rvWeek.setAdapter(weekHeaderAdapter);
        // The adapter receives the PileState names before setMonth, so the grid for the first
        // month is built with them already known.
        final CalendarAdapter adapter = new CalendarAdapter(pileState.getNames());
        adapter.updateMonth();
        adapter.setMonth(currentCalendar);

        final GridView grid = (GridView)view.findViewById(R.id.gvCalendar);
        grid.setAdapter(adapter);
        grid.setSelector(R.drawable.daily_date_tv_default);
        grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        // grid position of today: leading blank cells of the month plus the day offset
        Calendar c = Calendar.getInstance();
        c.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), 1);
        // For example, if the 1st of the month is a Wednesday (DAY_OF_WEEK 4, SUNDAY 1) and today
        // is the 10th, the position is 4 - 1 + 10 - 1 = 12.
        int todayPosition = c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + today.get(Calendar.DATE) - 1;
        adapter.setSelectedPosition(todayPosition);

        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Grid items are date strings, so the clicked cell is parsed back into a Calendar
                // for the comparison.
                String selected = (String) grid.getItemAtPosition(position);
                Calendar c = DateUtils.parseDate(selected);

                // When compareDates(today, clicked) is positive, the click is only logged and both
                // selectedDate and the highlighted cell stay as they were.
                if (DateUtils.compareDates(today, c) > 0) {
                    AppLog.logDevGamma("today is before current click");
                } else {
                    selectedDate = selected;
                    adapter.setSelectedPosition(position);
                    adapter.notifyDataSetChanged();
                }

            }
        });

        final ImageView ivLastMonth = (ImageView)view.findViewById(R.id.ivLastMonth);
        final ImageView ivNextMonth = (ImageView)view.findViewById(R.id.ivNextMonth);
        // Each arrow's enabled state is computed once here and recomputed by navigateMonth after
        // every move.
        ivLastMonth.setEnabled(canGoPrevious(currentCalendar, today));
        ivLastMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigateMonth(true, ivLastMonth, ivNextMonth, currentCalendar, tvCurrentYear, tvCurrentMonth, adapter, today);
            }
        });

        ivNextMonth.setEnabled(canGoNext(currentCalendar, today));

        ivNextMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigateMonth(false, ivLastMonth, ivNextMonth, currentCalendar, tvCurrentYear, tvCurrentMonth, adapter, today);
            }
        });

        // The total label uses names.size(), which counts every entry, empty ones included, while
        // the monthly loop below skips empty entries.
        List<String> names = pileState.getNames();
        TextView tvTotal = (TextView)view.findViewById(R.id.dailyWinTotalCnt);
        Resources res = context.getResources();
        tvTotal.setText(res.getString(R.string.daily_total_win_cnt_label)+"  "+String.valueOf(names.size()));
        int monthCnt = 0;
        for (String n: names){
            if (!TextUtils.isEmpty(n)) {
                // Each entry must start with numeric year and month fields separated by "-"; a
                // non-numeric field makes Integer.valueOf throw.
                String[] splits = n.split("-");
                int year = Integer.valueOf(splits[0]);
                int month = Integer.valueOf(splits[1]);
                int curYear = today.get(Calendar.YEAR);
                int curMonth = today.get(Calendar.MONTH);
                // The month field is compared directly with Calendar.MONTH, which counts from 0
                // for January, so an entry is counted only when its second field uses that same
                // numbering.
                if (year == curYear && month == curMonth) {
                    monthCnt++;
                }
            }
        }

        TextView tvMonth = (TextView)view.findViewById(R.id.dailyWinMonthCnt);
        tvMonth.setText(res.getString(R.string.daily_month_win_cnt_label) + "  " + String.valueOf(monthCnt));
        view.findViewById(R.id.ivDailyAchievement).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gamesHelper.showAchievements();
            }
        });
        view.findViewById(R.id.ivDailyRank).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gamesHelper.showLeaderboards();
            }
        });

        view.findViewById(R.id.tvPlayDaily).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playDaily();
            }
        });
        view.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // The dialog is created after all listeners are set; the tvCancel and tvPlayDaily handlers
        // read this field when clicked.
        dialog = new Dialog(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
        dialog.setContentView(view);
        return dialog;
    }

    public String getSelectedDate() {
        return selectedDate;
    }

    /**
     * monthNames is indexed by Calendar.MONTH, whose range 0 to 11 matches its twelve entries.
     */
    public void updateHeader(Calendar calendar, TextView tvCurrentYear, TextView tvCurrentMonth){
        int currentMonth = calendar.get(Calendar.MONTH);
        int currentYear = calendar.get(Calendar.YEAR);
        tvCurrentMonth.setText(monthNames[currentMonth]);
        tvCurrentYear.setText(String.valueOf(currentYear));
    }


    /**
     * Moves the shown month by one only when the matching can-go check allows it, so a disabled
     * arrow that still fires does nothing. After the move it resets the selection and recomputes
     * both arrows.
     */
    public void navigateMonth(boolean isLast, ImageView ivLastMonth, ImageView ivNextMonth, Calendar calendar, TextView tvCurrentYear, TextView tvCurrentMonth, CalendarAdapter adapter, Calendar today) {
        if (isLast && canGoPrevious(calendar, today) || !isLast && canGoNext(calendar, today)) {
            if (isLast) {
                calendar.add(Calendar.MONTH, -1);
            } else {
                calendar.add(Calendar.MONTH, 1);
            }
            // temp is pinned to the 1st of the shown month, so the header and adapter always work
            // from a month start, whatever day calendar holds.
            Calendar temp = Calendar.getInstance();
            temp.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 1);
            updateHeader(temp, tvCurrentYear, tvCurrentMonth);
            adapter.setMonth(temp);

            // Returning to today's month reselects today, so selectedDate never points at an
            // earlier day of the current month after navigation.
            if (today.get(Calendar.MONTH) == calendar.get(Calendar.MONTH) && today.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)) {
                Calendar c = Calendar.getInstance();
                c.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), 1);
                int todayPosition = c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + today.get(Calendar.DATE) - 1;
                AppLog.logDevGamma("d change: " + todayPosition);
                adapter.setSelectedPosition(todayPosition);
                selectedDate = DateUtils.formatDate(today);
            } else {
                // In any other month the 1st is selected; its grid position is just the count of
                // leading blank cells, e.g. 3 when the month starts on a Wednesday.
                adapter.setSelectedPosition(temp.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY);
                selectedDate = DateUtils.formatDate(temp);
            }

            adapter.notifyDataSetChanged();
            ivLastMonth.setEnabled(canGoPrevious(calendar, today));
            ivNextMonth.setEnabled(canGoNext(calendar, today));
        }
    }

    /**
     * Forward moves are allowed until the shown month equals today's month, which is therefore the
     * latest reachable month.
     */
    public boolean canGoNext(Calendar calendar, Calendar today) {
        return today.get(Calendar.YEAR) != calendar.get(Calendar.YEAR) || today.get(Calendar.MONTH) != calendar.get(Calendar.MONTH);
    }

    public int getRequestCode() {
        return requestCode;
    }

    /**
     * Builds the month before today from day 1 and refuses to go back once the shown month equals
     * it. Starting from the current month, this limits the view to the previous and current month.
     */
    public boolean canGoPrevious(Calendar calendar, Calendar today) {
        Calendar c = Calendar.getInstance();
        c.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), 1);
        c.add(Calendar.MONTH, -1);
        return c.get(Calendar.YEAR) != calendar.get(Calendar.YEAR) || c.get(Calendar.MONTH) != calendar.get(Calendar.MONTH);
    }

    public void playDaily() {
        played = true;
        dialog.dismiss();
        // The result lies between 7000 and 9999 for any non-negative day count; for example, 3005
        // days gives 3005 % 3000 + 7000 = 7005.
        requestCode = DateUtils.daysSinceStart(selectedDate) % 3000 + 7000;
        // played and requestCode are assigned before these calls, so both are already updated when
        // the activity starts the game.
        activity.resetTransientState();
        activity.startDailyGame();
    }
}

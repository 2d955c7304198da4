/*
 * Fills the statistics dialog's three tables with nine label and value rows each, read from the
 * Piles level stats. The dialog is built through SettingDialog.Builder, with a reset button bound
 * to the listener given at construction and a close button that calls dismissDialog. The rows are
 * created in code after create(), so the table views found by id must exist in the
 * dialog_statistics_content layout.
 */
package com.beltenex.solitaire.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.beltenex.solitaire.R;
import com.beltenex.solitaire.cards.LevelStats;
import com.beltenex.solitaire.cards.Piles;
import org.a.a.util.AppContext;

import java.util.Locale;

/**
 * Builds the statistics dialog with one table per LevelStats: easy, medium and hard in turn.
 */
public class StatsDialog {
	
	private Piles stats;
	/**
	 * Supplied by the caller and attached to the positive button unchanged; this class never
	 * resets the stats itself.
	 */
	DialogInterface.OnClickListener resetListener;
	/**
	 * Assigned by createDialog; dismissDialog does nothing before that.
	 */
	SettingDialog dialog;
	public StatsDialog(Piles stats, DialogInterface.OnClickListener listener){
		this.stats = stats;
		this.resetListener = listener;
	}
	
	public SettingDialog createDialog(Activity activity) {
        Context context = AppContext.getAppContext();
        Resources res = context.getResources();

        dialog = new SettingDialog.Builder(activity)
                .setTitle(R.string.statistics)
                .setPositiveButton(R.string.reset_stat, resetListener)
                .setNegativeButton(R.string.dialog_close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dismissDialog();
                    }
                }).setCustomViewLayout(R.layout.dialog_statistics_content)
                .create();

        TableLayout easyTable = (TableLayout) dialog.findViewById(R.id.easy_table);
        TableLayout mediumTable = (TableLayout) dialog.findViewById(R.id.med_table);
        TableLayout hardTable = (TableLayout) dialog.findViewById(R.id.hard_table);
        LevelStats ls = null;

        //add rows
        for (int i = 0; i < 3; i++) {
            if (i == 0) {
                ls = stats.getEasyStats();
            } else if (i == 1) {
                ls = stats.getMediumStats();
            } else if (i == 2) {
                ls = stats.getHardStats();
            }

            // Each value of j selects one statistic, so the table rows always appear in the order
            // won, lost, the three win times, fewest and most moves, undos, and highest score.
            for (int j = 0; j < 9; j++) {
                TableRow row = new TableRow(context);
                String name = "";
                String value = "";
                switch (j) {
                    case 0:
                        name = res.getString(R.string.stat_won);
                        // The tiny term keeps the divisor above zero, so no games shows 0.00%; 3
                        // won and 1 lost gives 100 * 3 / 4.000001, shown as 75.00%.
                        value = String.format(Locale.getDefault(), "%d(%.2f%%)", ls.getWon(), ((double) 100 * ls.getWon() / (ls.getWon() + ls.getLostCount() + 0.000001)));
                        break;
                    case 1:
                        name = res.getString(R.string.stat_lose);
                        value = String.valueOf(ls.getLostCount());
                        break;
                    case 2:
                        name = res.getString(R.string.stat_swtime);
                        // Times are treated as seconds and shown as minutes and two-digit seconds;
                        // for example, 125 becomes 2:05.
                        value = String.format(Locale.getDefault(), "%d:%02d", ls.getShortestWinTime() / 60, ls.getShortestWinTime() % 60);
                        break;
                    case 3:
                        name = res.getString(R.string.stat_lwtime);
                        value = String.format(Locale.getDefault(), "%d:%02d", ls.getLongestWinTime() / 60, ls.getLongestWinTime() % 60);
                        break;
                    case 4:
                        name = res.getString(R.string.stat_awtime);
                        value = String.format(Locale.getDefault(), "%d:%02d", ls.getAverageWinTime() / 60, ls.getAverageWinTime() % 60);
                        break;
                    case 5:
                        name = res.getString(R.string.stat_fwmove);
                        value = String.valueOf(ls.getFewestWinMoves());
                        break;
                    case 6:
                        name = res.getString(R.string.stat_mwmove);
                        value = String.valueOf(ls.getMostWinMoves());
                        break;
                    case 7:
                        name = res.getString(R.string.stat_nundo);
                        value = String.valueOf(ls.getUndoCount());
                        break;
                    case 8:
                        // The colon is removed from this label so it matches the other row titles.
                        name = res.getString(R.string.stat_highest_score).replace(":", "");
                        value = String.valueOf(ls.getHighestScore());
                    default:
                        break;
                }

                //create textViews and add them to the rows
                TextView rowTitle = new TextView(context);
                rowTitle.setTextColor(Color.WHITE);
                rowTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, res.getInteger(R.integer.statistics_tv_font_size));
                rowTitle.setText(name);
                // A width of zero with weights of 3 for the title and 2 for the value splits the
                // row width 60 to 40, whatever the text lengths.
                TableRow.LayoutParams titleParams = new TableRow.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                titleParams.weight = 3f;
                rowTitle.setLayoutParams(titleParams);

                TextView rowValue = new TextView(context);
                rowValue.setTextColor(Color.WHITE);
                rowValue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, res.getInteger(R.integer.statistics_tv_font_size));
                rowValue.setText(value);
                rowValue.setGravity(Gravity.RIGHT);
                TableRow.LayoutParams valueParams = new TableRow.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                valueParams.weight = 2f;
                rowValue.setLayoutParams(valueParams);

                row.addView(rowTitle);
                row.addView(rowValue);

                //add the rows to the table layouts
                if (i == 0){
                    easyTable.addView(row);
                }else if (i == 1){
                    mediumTable.addView(row);
                }else if (i == 2){
                    hardTable.addView(row);
                }
            }
        }

        return dialog;
    }
	
	public void dismissDialog() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}


}

/*
 * Shows the end-of-game dialog with moves, score, elapsed time and top score from a GameStats,
 * sized as a fraction of the screen. create stores the stats and listener before the dialog is
 * shown, because onCreate reads them. onCreate inflates the layout, collects the text views and
 * calls adjustLayout, which refresh repeats later. The back key and the done button both end in
 * the listener's onFinished.
 */
package com.beltenex.solitaire.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beltenex.solitaire.R;
import com.beltenex.solitaire.cards.GameStats;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class VictoryDialog extends Dialog implements View.OnClickListener {

    public interface VictoryListener {
        void onFinished();
    }

    private GameStats stats;
    private VictoryListener listener;
    private View root;
    private List<TextView> statViews;
    private TextView doneButton;

    private VictoryDialog(Context context, int style) {
        super(context, style);
    }

    /**
     * The only way to build the dialog. Touches outside are ignored, and the window background is
     * made transparent so only the layout's own drawing shows.
     */
    public static VictoryDialog create(Context context, GameStats stats, VictoryListener listener) {
        VictoryDialog dialog = new VictoryDialog(context, R.style.Dialog);
        dialog.setCanceledOnTouchOutside(false);
        Window win = dialog.getWindow();
        win.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setStats(stats);
        dialog.setListener(listener);
        return dialog;
    }

    private void setStats(GameStats stats) {
        this.stats = stats;
    }

    private void setListener(VictoryListener listener) {
        this.listener = listener;
        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean handled = true;
                // Only the release of the back key calls onFinished. Returning true consumes that
                // up event, so the dialog's default back handling does not cancel it. Every other
                // key event, including the back key's down action, is passed on.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    VictoryDialog.this.listener.onFinished();
                } else {
                    handled = false;
                }
                return handled;
            }
        });
    }

    /**
     * Sizes the content view from the screen height and derives everything else from that size. It
     * needs root, doneButton and statViews, so it only works after onCreate has run.
     */
    private void adjustLayout() {
        float menuDivisor = 0;
        float textSize = 0;
        float dialogHeight;

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);

        float widthPixels = metrics.widthPixels;
        float heightPixels = metrics.heightPixels;

        boolean horizontal = widthPixels > heightPixels;

        // the dialog size follows the screen height in both orientations
        if (horizontal) {
            dialogHeight = 0.845F * heightPixels;
            menuDivisor = 1.3F;
            textSize = 16;
        } else {
            dialogHeight = 0.79F * heightPixels;
            menuDivisor = 1.6F;
            textSize = 20;
        }

        // Width is the height divided by the orientation's divisor. A 1000-pixel-tall portrait
        // screen gives a height of 790 and a width of 790 / 1.6 = 493.
        int dialogWidth = (int) (dialogHeight / menuDivisor);

        ViewGroup contentView = (ViewGroup) findViewById(android.R.id.content);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) contentView.getLayoutParams();

        Window window = getWindow();
        WindowManager.LayoutParams wparams = window.getAttributes();
        // Landscape pins the window to the top; portrait centres it and sets a vertical margin of
        // -0.05.
        wparams.gravity = horizontal ? Gravity.TOP : Gravity.CENTER;
        wparams.verticalMargin = horizontal ? 0 : -0.05F;
        window.setAttributes(wparams);

        // The same fraction of the dialog width goes into the root's left, right, start and end
        // margins: 0.065 in landscape, 0.09 in portrait.
        ViewGroup.MarginLayoutParams info = (ViewGroup.MarginLayoutParams) root.getLayoutParams();
        float padding = horizontal ? 0.065F : 0.09F;
        info.setMarginStart((int) (padding * dialogWidth));
        info.leftMargin = (int) (padding * dialogWidth);
        info.rightMargin = (int) (padding * dialogWidth);
        info.setMarginEnd((int) (padding * dialogWidth));
        root.setLayoutParams(info);

        params.width = dialogWidth;
        params.height = (int) dialogHeight;
        contentView.setLayoutParams(params);

        // A new RelativeLayout.LayoutParams is built from the button's current params so the
        // alignment rules can be added to it.
        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(doneButton.getLayoutParams());
        // Button width is 0.3947 of the dialog width, and its height keeps a 2.35 ratio. For the
        // 493 by 790 portrait dialog that gives 194 by 82, with a bottom margin of 790 * 0.79 *
        // 0.078 = 48.
        buttonParams.width = (int) (dialogWidth * 0.3947F);
        buttonParams.height = (int) (buttonParams.width / 2.35F);
        buttonParams.bottomMargin = (int) (dialogHeight * 0.79F * 0.078);
        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        buttonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        doneButton.setLayoutParams(buttonParams);

        // Landscape uses 16 and portrait uses 20 for every stat text and for the button;
        // setTextSize with one argument takes scaled pixels.
        for (TextView view : statViews) {
            view.setTextSize(textSize);
            doneButton.setTextSize(textSize);
        }
    }

    /**
     * Re-runs the sizing against the current screen metrics; call it only after the dialog has
     * been created.
     */
    public void refresh() {
        adjustLayout();
    }

    @Override
    public void onClick(View view) {
        // The dialog is dismissed on any click, but only the done button notifies the listener.
        dismiss();
        if (view.getId() == R.id.btn_done) {
            listener.onFinished();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_victory);
        TextView tvMoves = (TextView) findViewById(R.id.tv_moves);
        TextView tvScore = (TextView) findViewById(R.id.tv_score);
        TextView tvTime = (TextView) findViewById(R.id.tv_time);

        TextView tvMl = (TextView) findViewById(R.id.tv_moves_label);
        TextView tvTl = (TextView) findViewById(R.id.tv_time_label);
        TextView tvSl = (TextView) findViewById(R.id.tv_score_label);
        TextView tvSl2 = (TextView) findViewById(R.id.tv_top_score_label);
        TextView tvTs = (TextView) findViewById(R.id.tv_top_score);
        root = findViewById(R.id.ll_item_root);
        statViews = new ArrayList<>();
        statViews.add(tvMoves);
        statViews.add(tvScore);
        statViews.add(tvTime);
        statViews.add(tvMl);
        statViews.add(tvTl);
        statViews.add(tvSl);
        statViews.add(tvTs);
        statViews.add(tvSl2);

        doneButton = (TextView) findViewById(R.id.btn_done);
        // Sizing runs as soon as the views it needs are found, before the texts are set.
        adjustLayout();

        doneButton.setOnClickListener(this);

        tvMoves.setText(String.valueOf(stats.getMoves()));
        tvScore.setText(String.valueOf(stats.getScore()));
        int elapsedTime = stats.getTime();
        // Shows seconds as minutes:seconds with two-digit seconds, so 125 becomes 2:05.
        tvTime.setText(String.format(Locale.getDefault(), "%1$d:%2$02d", elapsedTime / 60, elapsedTime % 60));
        tvTs.setText(String.valueOf(stats.getTopScore()));
    }
}

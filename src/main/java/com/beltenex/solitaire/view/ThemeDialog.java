/*
 * Builds and runs a three-tab theme dialog for choosing the card face set, the card back and the
 * game background, and reports the choices to a ThemeListener. create runs init, which builds the
 * dialog, wires the card face buttons and makes two picture pickers that fill in half a second
 * later. Card face clicks write to GameSettings at once. show records the values GameSettings
 * holds at opening, and the close path compares against them to log what changed and to notify the
 * listener. show must run before the dialog is closed, because the close path reads those recorded
 * values.
 */
package com.beltenex.solitaire.view;

import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;

import com.beltenex.solitaire.R;
import com.beltenex.solitaire.activity.MainActivity;
import com.beltenex.solitaire.game.GameSettings;
import com.beltenex.solitaire.util.CardSizes;
import com.beltenex.solitaire.util.ScreenUtil;
import org.a.a.util.AnalyticsLogger;
import org.a.a.util.AppLog;

import java.util.ArrayList;
import java.util.List;

public class ThemeDialog implements PicPanel.PicPanelListener {
    private MainActivity activity;
    private GameSettings settings;
    /**
     * Becomes null once the close path has run, which stops that path from running again.
     */
    private SettingDialog dialog;

    private Button leftTab;
    private View cardPanel;

    private Button middleTab;
    private View cardBackPanel;
    private View gameBackPanel;
    private View bigCardButton;
    private View classicButton;
    private View cardSet3Button;
    private View cardSet4Button;

    private View cardSet5Button;
    private View cardSet6Button;
    List<View> cardViews;
    private Button rightTab;
    private PicPanel cardBackPicker, gameBackPicker;
    private Handler handler;
    /**
     * May be null; every callback checks it before use.
     */
    private ThemeListener listener;

    /**
     * Set once the game background picker has been laid out, so the right tab lays it out only on
     * its first selection.
     */
    private boolean gameBackLoaded = false;

    /**
     * The constructor is private, so every instance comes through here and always has init run on
     * it.
     */
    public static ThemeDialog create(MainActivity activity, GameSettings settings, ThemeListener listener, Handler handler) {
        ThemeDialog dialog = new ThemeDialog();
        dialog.init(activity, settings, listener, handler);
        return dialog;
    }

    private ThemeDialog() {
    }

    private void init(MainActivity activity, GameSettings settings, ThemeListener listener, Handler handler) {
        this.activity = activity;
        this.settings = settings;
        this.listener = listener;
        this.handler = handler;
        dialog = new SettingDialog.Builder(activity).setTitle(R.string.theme).setNegativeButton(R.string.dialog_close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // After this block the field is null, so show and dismiss do nothing and a closed
                // ThemeDialog is not reused.
                if (ThemeDialog.this.dialog != null) {
                    logChanges();
                    applyChanges();
                    ThemeDialog.this.dismiss();
                    ThemeDialog.this.dialog = null;
                    ThemeDialog.this.activity.onSettingsClosed();
                    cardBackPicker.recycleBitmaps();
                    gameBackPicker.recycleBitmaps();
                }
            }
        }).setCustomViewLayout(R.layout.dialog_theme_content).create();
        // These listeners keep the activity's showing flag in step, including dismissals that
        // bypass the close button; those close the picker as the button does.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                ThemeDialog.this.activity.setDialogShowing(true);
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ThemeDialog.this.activity.setDialogShowing(false);
                if (ThemeDialog.this.dialog != null)
                    ThemeDialog.this.dialog.findViewById(R.id.negativeButton).performClick();
            }
        });

        leftTab = (Button) dialog.findViewById(R.id.dialog_theme_tab_left);
        leftTab.setSelected(true);
        cardPanel = dialog.findViewById(R.id.dialog_card_panel);
        ((ScrollViewWithMaxHeight) cardPanel).setMaxHeight(ScreenUtil.dpToPx(300));
        bigCardButton = cardPanel.findViewById(R.id.dialog_card_btn_bigcard);
        classicButton = cardPanel.findViewById(R.id.dialog_card_btn_classic);
        cardSet3Button = cardPanel.findViewById(R.id.dialog_card_btn_cardset3);
        cardSet4Button = cardPanel.findViewById(R.id.dialog_card_btn_cardset4);
        cardSet5Button = cardPanel.findViewById(R.id.dialog_card_btn_cardset5);
        cardSet6Button = cardPanel.findViewById(R.id.dialog_card_btn_cardset6);

        if (cardViews == null) {
            cardViews = new ArrayList<View>();
        } else {
            cardViews.clear();
        }

        // The add order must match the indices set in onThemeDialogClick: big card 0, classic 1,
        // and card sets 3 to 6 at indices 2 to 5.
        cardViews.add(bigCardButton);
        cardViews.add(classicButton);
        cardViews.add(cardSet3Button);
        cardViews.add(cardSet4Button);
        cardViews.add(cardSet5Button);
        cardViews.add(cardSet6Button);

        // A stored index from 0 to 5 highlights its button. Otherwise the classic flag picks
        // between the first two buttons, so index -1 with classic true selects the classic button.
        if (settings.getNewCardFile() >= 0 && settings.getNewCardFile() <= cardViews.size() - 1) {
            updateCardSelection();
        } else {
            if (settings.getClassic()) {
                bigCardButton.setSelected(false);
                classicButton.setSelected(true);
            } else {
                bigCardButton.setSelected(true);
                classicButton.setSelected(false);
            }
        }

        cardPanel.setVisibility(View.VISIBLE);

        middleTab = (Button) dialog.findViewById(R.id.dialog_theme_tab_middle);
        middleTab.setSelected(false);
        cardBackPanel = dialog.findViewById(R.id.dialog_cardback_panel);
        FrameLayout cardbackparent = (FrameLayout) cardBackPanel.findViewById(R.id.cardbackparent);
        cardBackPicker = new PicPanel(activity, cardbackparent, PicView.PicType.PIC_CARDBACK, this.settings, this);
        // The pickers are filled half a second after init, on the handler, rather than during
        // construction.
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                cardBackPicker.populate();
            }
        }, 500);
        // Only the card face panel starts visible; the tab clicks switch between the three panels.
        cardBackPanel.setVisibility(View.INVISIBLE);
        ((ScrollViewWithMaxHeight) cardBackPanel).setMaxHeight(ScreenUtil.dpToPx(300));

        rightTab = (Button) dialog.findViewById(R.id.dialog_theme_tab_right);
        rightTab.setSelected(false);
        gameBackPanel = dialog.findViewById(R.id.dialog_gameback_panel);
        FrameLayout gamebackparent = (FrameLayout) gameBackPanel.findViewById(R.id.gamebackparent);
        gameBackPicker = new PicPanel(activity, gamebackparent, PicView.PicType.PIC_BACKGROUND, this.settings, this);
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                gameBackPicker.populate();
            }
        }, 500);
        gameBackPanel.setVisibility(View.INVISIBLE);
        ((ScrollViewWithMaxHeight) gameBackPanel).setMaxHeight(ScreenUtil.dpToPx(300));

        cardBackPanel.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                                                          boolean posted = false;

                                                                          @Override
                                                                          public void onGlobalLayout() {
                                                                              handler.postDelayed(new Runnable() {
                                                                                  public void run() {
                                                                                      if (!posted) {
                                                                                          posted = true;
                                                                                      }

                                                                                  }
                                                                              }, 500);
                                                                          }
                                                                      }
        );
    }

    private void updateCardSelection() {
        for (View v : cardViews) {
            v.setSelected(false);
        }
        // Requires an index from 0 to 5; both callers pass one.
        cardViews.get(settings.getNewCardFile()).setSelected(true);
    }

    String initialCardBack;
    String savedCardBack, savedGameBack;
    int savedCardFace;

    /**
     * These values are recorded at show time for logChanges. applyChanges uses the separate
     * initial values instead.
     */
    private void saveState() {
        savedCardBack = settings.getCardBack();
        savedGameBack = settings.getBackground();
        savedCardFace = settings.getNewCardFile();
    }

    private void logChanges() {
        // Each changed value logs an analytics event with the new value, plus a silent log with
        // both old and new values.
        if (!savedCardBack.equals(settings.getCardBack())) {
            AnalyticsLogger.logEventSimple("CardBack--" + settings.getCardBack());
            AppLog.logSilent("old--" + savedCardBack + "\nnew--" + settings.getCardBack());
        }
        if (!savedGameBack.equals(settings.getBackground())) {
            AnalyticsLogger.logEventSimple("GameBack--" + settings.getBackground());
            AppLog.logSilent("old--" + savedGameBack + "\nnew--" + settings.getBackground());
        }
        if (settings.getNewCardFile() != savedCardFace) {
            AnalyticsLogger.logEventSimple("CardFace--" + settings.getNewCardFile());
            AppLog.logSilent("old--" + savedCardFace + "\nnew--" + settings.getNewCardFile());
        }
    }

    void applyChanges() {
        // The card face is reported only if it differs from its value at show. A changed card back
        // is re-sent through onPicSelected, which forwards it to the listener.
        if (initialCardFace != settings.getNewCardFile()) {
            if (listener != null) {
                listener.onCardFaceChanged(settings.getNewCardFile());
            }
        }
        if (!initialCardBack.equals(settings.getCardBack())) {
            onPicSelected(PicView.PicType.PIC_CARDBACK, settings.getCardBack());
        }
    }

    int initialCardFace;

    @Override
    public void onCustomPicSelected(PicView.PicType type) {
        // Any type other than card back counts as the game background.
        if (listener == null)
            return;
        if (type == PicView.PicType.PIC_CARDBACK) {
            listener.onCardBackReset();
        } else {
            listener.onGameBackReset();
        }
    }

    @Override
    public void onPicSelected(PicView.PicType type, String pic) {
        if (listener == null)
            return;

        if (type == PicView.PicType.PIC_CARDBACK) {
            listener.onCardBackChanged(pic);
        } else {
            listener.onGameBackChanged(pic);
        }
    }

    public void show() {
        if (dialog != null) {
            // Recorded before showing, so that applyChanges can detect card face and card back
            // changes at close.
            initialCardFace = settings.getNewCardFile();
            initialCardBack = settings.getCardBack();
            dialog.getWindow().setLayout(CardSizes.getScaledWidth(1), CardSizes.getScaledHeight(1));
            // The window size is set before the dialog appears.
            if (!activity.isFinishing())
                dialog.show();
            // State is saved even when the activity is finishing and the dialog stays hidden.
            saveState();
        }
    }

    public void dismiss() {
        if (dialog != null) {
            if (!activity.isFinishing())
                dialog.dismiss();
        }
    }

    public String getCardBack() {
        // Reads the picker's last picked name, not the value in GameSettings.
        return cardBackPicker.getLastPicName();
    }

    public String getGameBack() {
        return gameBackPicker.getLastPicName();
    }

    public void refreshCardBack() {
        cardBackPicker.selectLastPic();
    }

    public void refreshGameBack() {
        gameBackPicker.selectLastPic();
    }

    public void onThemeDialogClick(View view) {
        // Clicking a tab or card button that is already selected does nothing, so picking the
        // current choice again writes nothing.
        if (view.isSelected()) {
            return;
        }
        switch (view.getId()) {
            case R.id.dialog_theme_tab_left:
                leftTab.setSelected(true);
                cardPanel.setVisibility(View.VISIBLE);
                middleTab.setSelected(false);
                cardBackPanel.setVisibility(View.INVISIBLE);
                rightTab.setSelected(false);
                gameBackPanel.setVisibility(View.INVISIBLE);
                break;
            case R.id.dialog_theme_tab_middle:
                leftTab.setSelected(false);
                cardPanel.setVisibility(View.INVISIBLE);
                middleTab.setSelected(true);
                cardBackPanel.setVisibility(View.VISIBLE);
                rightTab.setSelected(false);
                gameBackPanel.setVisibility(View.INVISIBLE);
                // The card back picker is laid out every time its tab opens; the game background
                // picker below is laid out only the first time.
                cardBackPicker.layoutViews();
                break;
            case R.id.dialog_theme_tab_right:
                leftTab.setSelected(false);
                cardPanel.setVisibility(View.INVISIBLE);
                middleTab.setSelected(false);
                cardBackPanel.setVisibility(View.INVISIBLE);
                rightTab.setSelected(true);
                gameBackPanel.setVisibility(View.VISIBLE);
                if (!gameBackLoaded) {
                    gameBackLoaded = true;
                    gameBackPicker.layoutViews();
                }
                break;
            case R.id.dialog_card_btn_bigcard:
                // Big card is the only face set with classic turned off; the other five turn it
                // on.
                settings.setClassic(false);
                settings.setNewCardFile(0);
                updateCardSelection();
                break;
            case R.id.dialog_card_btn_classic:
                settings.setClassic(true);
                settings.setNewCardFile(1);
                updateCardSelection();
                break;
            case R.id.dialog_card_btn_cardset3:
                settings.setClassic(true);
                settings.setNewCardFile(2);
                updateCardSelection();
                break;
            case R.id.dialog_card_btn_cardset4:
                settings.setClassic(true);
                settings.setNewCardFile(3);
                updateCardSelection();
                break;
            case R.id.dialog_card_btn_cardset5:
                settings.setClassic(true);
                settings.setNewCardFile(4);
                updateCardSelection();
                break;
            case R.id.dialog_card_btn_cardset6:
                settings.setClassic(true);
                settings.setNewCardFile(5);
                updateCardSelection();
                break;
            default:
                break;
        }
    }

    /**
     * Receives theme changes: card face and card back changes at close, and picks that the pickers
     * report through the PicPanelListener callbacks.
     */
    public static interface ThemeListener {
        public void onCardFaceChanged(int fileNumber);

        public void onCardBackChanged(String filename);

        public void onGameBackChanged(String filename);

        public void onCardBackReset();

        public void onGameBackReset();
    }
}

package com.beltenex.solitaire.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ads.config.AdConfig;
import com.zendezo.banner.Banner;
import com.zendezo.banner.BannerListener;
import com.zendezo.parser.AdParser;
import com.zendezo.parser.PriorityParser;
import com.ads.facebook.FacebookParser;
import com.zendezo.google.GoogleAdParser;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.beltenex.solitaire.R;
import com.beltenex.solitaire.game.GameSettings;
import com.beltenex.solitaire.game.GameState;
import com.beltenex.solitaire.cards.Board;
import com.beltenex.solitaire.cards.Card;
import com.beltenex.solitaire.cards.FaceState;
import com.beltenex.solitaire.cards.GameStats;
import com.beltenex.solitaire.cards.LevelStats;
import com.beltenex.solitaire.cards.Move;
import com.beltenex.solitaire.cards.PileState;
import com.beltenex.solitaire.cards.Piles;
import com.beltenex.solitaire.service.GameServices;
import com.beltenex.solitaire.support.CardRules;
import com.beltenex.solitaire.support.GameStorage;
import com.beltenex.solitaire.support.GamesHelper;
import com.beltenex.solitaire.support.HintAnimator;
import com.beltenex.solitaire.util.AdManager;
import com.beltenex.solitaire.util.UpdateChecker;
import com.beltenex.solitaire.util.CardSizes;
import com.beltenex.solitaire.util.ScreenUtil;
import com.beltenex.solitaire.util.VersionInfo;
import com.beltenex.solitaire.view.CalendarDialog;
import com.beltenex.solitaire.view.CardImageView;
import com.beltenex.solitaire.view.CardRestoreListener;
import com.beltenex.solitaire.view.CardTouchListener;
import com.beltenex.solitaire.view.ScrollViewWithMaxHeight;
import com.beltenex.solitaire.view.SettingDialog;
import com.beltenex.solitaire.view.StatsDialog;
import com.beltenex.solitaire.view.ThemeDialog;
import com.beltenex.solitaire.view.ThreeButtonDialog;
import com.beltenex.solitaire.view.VictoryDialog;
import com.flurry.android.FlurryAgent;
import com.zhongbo.common.util.image.ImageUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.common.core.effects.EffectBounds;
import org.renrenix.IntMatrixLoader;
import org.renrenix.ParticleBurst;
import org.renrenix.ViewAnimator;
import org.common.core.permission.PermissionRequester;
import org.common.core.receiver.ScreenOffReceiver;
import org.a.a.state.AfterAnimLogicFlag;
import org.a.a.state.AtBeginFlag;
import org.a.a.state.HintFlag;
import org.a.a.state.OcFlag;
import org.common.core.state.ResumeAdFlag;
import org.a.a.state.SecondAtBeginFlag;
import org.a.a.state.SplashFlag;
import org.a.a.util.AdHelper;
import org.a.a.util.AnalyticsLogger;
import org.a.a.util.AppContext;
import org.a.a.util.AppLog;
import org.a.a.util.BitmapUtils;
import org.common.core.util.DebugTrigger;
import org.a.a.util.JapaneseLocale;
import org.a.a.util.OrientationUtils;
import org.a.a.util.RateLogger;
import org.a.a.util.RatePrompt;
import org.common.core.victory.VictoryAnim;
import org.common.core.victory.VictoryAnimFactory;

public class MainActivity extends Activity implements ThemeDialog.ThemeListener {

    /**
     * Static, created in bindViews around the current activity and released in releaseResources; a
     * later activity instance replaces it.
     */
    public static CardTouchListener touchListener;
    public static String PREFS_NAME = "user_setting";
    /**
     * Mode values for playMoveMode; any other value, such as the 0 and -1 the shown callers pass,
     * gives a plain relayout.
     */
    public static int MODE_HINT_MOVE = 2;
    public static int MODE_NEW_GAME = 3;
    public static int MODE_DEAL = 4;
    /**
     * Durations in milliseconds: the long one is the hint overlay travel time and the hint label's
     * hold time, the short one is used for label fades.
     */
    private static int ANIM_DURATION_LONG = 700;
    private static int ANIM_DURATION_SHORT = 100;
    /**
     * Size of the overlay pools; showHintMove puts hint card i on movingCards[i], so one hint step
     * can show at most this many cards.
     */
    private static int MAX_MOVING_CARDS = 13;
    /**
     * Created in initGame and used to post delayed work (win checks, dialogs, flag resets) onto
     * the main thread.
     */
    private static Handler uiHandler = null;
    /**
     * Built in startTimer and run once a second on the UI thread; releaseResources drops it.
     */
    private static Runnable refreshTask = null;
    static final AccelerateInterpolator ACCELERATE_INTERPOLATOR = new AccelerateInterpolator(1.2f);
    /**
     * Spacing used for face-up cards that are not in the movable run while the pile's slot is
     * unlocked, so unplayable cards take less height.
     */
    float tightStep;
    ScreenOffReceiver screenOffReceiver;
    GameServices gameServices;
    GamesHelper gamesHelper;
    UpdateChecker updateChecker;
    RatePrompt ratePrompt;
    com.ads.AdManager adNetwork;
    AdConfig adConfig;
    AdManager bannerAds;
    LinearLayout adContainer;
    SettingDialog newGameDialog;
    /**
     * Count of games left unfinished in a row; newGameAction increments it for an unwon game,
     * resets it to 0 after a win and saves it via settings.setLostCount.
     */
    int lostCount;
    ThreeButtonDialog rateDialog;
    /**
     * New games started in this run; on every even count startNewGame destroys the ad manager
     * instance.
     */
    int sessionCount;
    /**
     * Time of the last accepted undo; onUndo ignores presses within 500 ms of it.
     */
    long lastUndoTime;
    /**
     * Width of the settings dialog content and height of its window, measured 400 ms after it is
     * shown; rules, statistics and confirm dialogs reuse them and see 0 until the first
     * measurement.
     */
    int dialogWidth;
    int dialogHeight;
    SettingDialog statsDialog;
    SettingDialog rulesDialog;
    /**
     * Set by the bounce animators' start and end callbacks; onBannerTick and onIdleTick skip their
     * work while it is true.
     */
    boolean bouncing;
    AlertDialog exitDialog;
    FaceState faceState;
    /**
     * Seconds since the last touch; dispatchTouchEvent resets it and onAutoHintTick starts auto
     * play once it passes 15.
     */
    int idleTicks;
    /**
     * True while idle auto-play owns the hint animations; touches and resetTransientState clear
     * it.
     */
    boolean autoPlaying;
    HintAnimator hintAnimator;
    AnimatorSet bounceSet;
    /**
     * Seconds counted after a win with no dialog and no bounce running; at 6 the play button
     * starts bouncing.
     */
    int idleBounceTicks;
    SettingDialog storeDialog;
    CalendarDialog calendarDialog;
    Dialog dailyDialog;
    LinearLayout recLayout;
    ImageView recImage;
    private Piles piles;
    private GameState gameState;
    private PileState dailyChallenge;
    /**
     * Rows of deal data filled by loadWinMatrix and passed to GameState when a game is built or a
     * deal is loaded.
     */
    private int[][] winMatrix;
    /**
     * True during onUndo; onHint and onUndo refuse to start while it is set.
     */
    private boolean undoInProgress;
    /**
     * In a debuggable build lets checkWin show the victory once even when OcFlag is off; it is
     * cleared on use.
     */
    boolean debugWinPending;
    /**
     * Counts accepted hint presses; every tenth one shows an ad instead of a hint.
     */
    int hintCount;
    long lastHintTime;
    /**
     * Parallel reusable buffers for playMoveMode: the view at index i goes to the point at index
     * i, with an optional start delay at the same index.
     */
    ArrayList<View> movingViews;
    ArrayList<Point> movingPoints;
    ArrayList<Integer> movingDelays;
    /**
     * Computed slot points: five deal piles, ten tableau piles and eight completed-run piles,
     * refilled on every relayout.
     */
    PointF[] topPositions;
    PointF[] tableauPositions;
    PointF[] sidePositions;
    Point scratchPoint;
    /**
     * True from the start to the end of a board move animation; onCardTouched ignores touches
     * while it is set.
     */
    boolean animating;
    ParticleBurst particleBurst;
    /**
     * True while collected runs fly to their piles; animateView then staggers views by 80 ms and
     * forces a 500 ms duration.
     */
    boolean cascading;
    /**
     * Completed-run pile index of the last run collected by autoMoveToFoundation; when it is 7 the
     * particle burst after the cascade is skipped.
     */
    int lastRunPile;
    /**
     * Views of the last collected run, raised one after another by raiseHighlightViews while the
     * cascade plays.
     */
    List<View> highlightViews;
    /**
     * Last card in the list collected by autoMoveToFoundation; playParticleBurst uses its view as
     * origin and its suit.
     */
    Card pendingCard;
    VictoryAnim victoryAnim;
    List<Boolean> dailyPlayed;
    VictoryDialog victoryDialog;
    int moveCounter;
    /**
     * Set to the last AnimatorSet built by animateView so cancelMoveAnimation can stop it.
     */
    AnimatorSet animSet;
    /**
     * Kept in step by showListener and dismissListener; banner swapping and the idle bounce wait
     * while a dialog is up.
     */
    boolean dialogShowing;
    private CardImageView[] spareCards;
    private SharedPreferences prefs;
    private GameSettings settings;
    /**
     * Difficulty chosen in the settings dialog (0, 1 or 2); it is applied to gameState only when a
     * new or daily game starts and saved in onStop.
     */
    private int level;
    private SettingDialog settingsDialog;
    private ThemeDialog themeDialog;
    /**
     * 5001 asks for a card-back image and 5002 for a game background; it survives the permission
     * round trip so the right picker opens afterwards.
     */
    private int pendingPermission;
    private AnimatorSet hintAnimSet;
    /**
     * One view per Card currently in the game; null until attachGameState, and rebuilt on
     * orientation change.
     */
    private HashMap<Card, CardImageView> cardViewMap;
    /**
     * True when the status bar is shown and false when the ad banner replaces it.
     */
    private boolean statusBarVisible;
    /**
     * True while a user-requested hint plays; set in onHint and cleared by stopHint or when
     * playNext runs past the last step.
     */
    private boolean hintShowing;
    /**
     * Cards just moved: the next playMoveMode makes their views visible, ungrayed and topmost,
     * then sets this back to null.
     */
    private ArrayList<Card> pendingCards;
    private LinearLayout bottomBar;
    private TextView settingBtn;
    private TextView themeBtn;
    private TextView playBtn;
    private TextView hintBtn;
    private TextView undoBtn;
    private TextView scoreLabel;
    private TextView timeLabel;
    private TextView moveLabel;
    private View statusView;
    private TextView hintLabel;
    /**
     * Screen size in pixels and layout metrics filled by updateLayoutMetrics and the measure
     * methods.
     */
    private float screenWidth;
    private float screenHeight;
    private float topMargin;
    private float sideMargin;
    private float stackOffset;
    private float cardGap;
    private float bigGap;
    private float iconSize;
    private float bottomWidth;
    private float maxBoardHeight;
    /**
     * Overlay views that carry copies of hint cards across the board without touching the real
     * cards.
     */
    private CardImageView[] movingCards;
    Timer timer;
    TimerTask timerTask;
    /**
     * Stops the game clock; set by onPause, onStop and any registered dialog being shown.
     */
    boolean paused;
    /**
     * True until the splash callback attaches the game, so onResume builds the overlay pool and
     * splash once per activity.
     */
    boolean firstLaunch;
    FrameLayout cardParent;
    FrameLayout gameBoard;
    RelativeLayout rootBoard;
    LinearLayout undoLayout;
    LinearLayout playLayout;
    LinearLayout settingsLayout;
    LinearLayout themeLayout;
    LinearLayout hintLayout;
    /**
     * One placeholder view per tableau pile, shown under empty piles and used as a drop target.
     */
    CardImageView[] emptySlots;
    /**
     * slotLocked[i] is copied from slotReleased[i] before each layout; false packs non-run face-up
     * cards at tightStep, true spaces every face-up card at faceUpStep. Tapping a card above a
     * pile's movable run toggles slotReleased for that pile.
     */
    boolean[] slotLocked;
    boolean[] slotReleased;
    /**
     * Gap between the top row and the tableau in portrait, a third of a card height.
     */
    float rowGap;
    float cardWidth;
    float cardHeight;
    float horizontalGap;
    float faceDownStep;
    float faceUpStep;
    final Context appContext = AppContext.getAppContext();
    /**
     * initFlags replaces it with the real value.
     */
    private int orientation = Configuration.ORIENTATION_LANDSCAPE;
    /**
     * True while a board move (other than a hint step) or the victory animation runs; dialogs,
     * hints, settings and undo refuse to start while it is set.
     */
    private boolean busy = false;
    /**
     * Steps through hint moves for both the hint button and idle auto-play.
     */
    private AutoHintPlayer autoPlayer = null;
    private boolean tablet = false;
    boolean firstAdCheck = true;
    /**
     * Registered on game dialogs so the clock stops while they are up and resumes when they close.
     */
    DialogInterface.OnShowListener showListener = new DialogInterface.OnShowListener() {
        @Override
        public void onShow(DialogInterface dialog) {
            dialogShowing = true;
            paused = true;
        }
    };
    DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            dialogShowing = false;
            paused = false;
        }
    };
    /**
     * Makes the first scheduleLayoutTick wait 5 s instead of 2 s.
     */
    boolean firstAdDelay = true;
    /**
     * onSettingsClosed shows an ad or recommendation once, and only while allowRate is still true,
     * which startNewGame turns off.
     */
    boolean rateCheckPending = true;
    boolean allowRate = true;
    /**
     * Single list reused by getCardViewList; callers get the same instance, refilled on each call.
     */
    List<View> allCardViews = new ArrayList<View>();
    /**
     * Set on an orientation change so a cascade that ends afterwards skips its settle relayout and
     * burst; cleared when autoMoveToFoundation starts a new cascade.
     */
    boolean deferAutoMove = false;
    /**
     * Seconds the status bar has been visible; onBannerTick swaps to the banner after more than 5.
     */
    int bannerTicks = 0;
    /**
     * Posted to the UI thread once a second by the task scheduleBannerToggle adds to the timer.
     */
    Runnable bannerTask = new Runnable() {
        @Override
        public void run() {
            onBannerTick();
        }
    };
    /**
     * Tableau-to-tableau move time: 140 ms plus 10 ms per pile crossed beyond the first, see
     * computeMoveDuration.
     */
    int moveBaseTime = 140;
    float moveStepTime = 10f;
    /**
     * When true, animateView applies ACCELERATE_INTERPOLATOR to board moves.
     */
    boolean useAccelerate = false;
    /**
     * True until the splash callback has attached the game.
     */
    boolean splashPending = true;

    /**
     * Lays out one tableau pile: appends every card's view, target point and start delay to the
     * three lists and returns the pile's total vertical extent. A card's y is the sum of the steps
     * of the cards above it, so the returned value is where a card added below the last one would
     * go (layoutHintOverlays relies on this).
     */
    private float layoutPile(ArrayList<View> views, ArrayList<Point> points,
                             ArrayList<Integer> delays, int offset, Point tmp, PointF topLeft, int index) {
        // The movable run is the part of the pile that can be picked up; cards outside it are
        // drawn gray and, when the slot is unlocked, packed at tightStep.
        ArrayList<Card> run = gameState.getMovableRun(index);
        ArrayList<Card> stack = gameState.getTableauPile(index);
        // First pass only sums the natural height to decide whether the pile must be squeezed to
        // fit the board.
        float yPos = 0;
        int hidden = 0;
        for (int i = 0; i < stack.size(); i++) {
            Card card = stack.get(i);
            if (!card.isFaceUp()) {
                yPos += faceDownStep;
                hidden++;
            } else if (!slotLocked[index]) {
                if (run != null && run.contains(card)) {
                    yPos += faceUpStep;
                } else {
                    yPos += tightStep;
                }
            } else {
                yPos += faceUpStep;
            }
        }
        // squeeze face-up cards when the pile would run past the board
        int gap;
        // Squeezing spreads the space left after the card and face-down steps evenly over the
        // face-up steps; for example maxBoardHeight 1000, cardHeight 150, 4 face-down cards at
        // 18.75 and 15 cards in all gives (1000 - 75 - 150) / 10 = 77 px per face-up card.
        if (cardHeight + yPos > maxBoardHeight) {
            gap = (int) ((maxBoardHeight - hidden * faceDownStep - cardHeight) / (stack.size() - hidden - 1));
        } else {
            // -1 means no squeeze, so the second pass falls back to the run, tight or full
            // spacing.
            gap = -1;
        }
        float delay = 0f;
        if (index == lastRunPile && cascading) {
        }
        // Second pass: delay holds the running y offset, so each card sits at topLeft.y plus the
        // steps of the cards above it, and the first card at topLeft.y itself.
        for (int i = 0; i < stack.size(); i++) {
            Card card = stack.get(i);
            float y = topLeft.y + delay;
            if (card.isFaceUp()) {
                if (gap > 0) {
                    delay += gap;
                } else if (!slotLocked[index]) {
                    if (run != null && run.contains(card)) {
                        delay += faceUpStep;
                    } else {
                        delay += tightStep;
                    }
                } else {
                    delay += faceUpStep;
                }
            } else {
                delay += faceDownStep;
            }
            CardImageView view = cardViewMap.get(card);
            // Repainting is skipped during a cascade so views already flying keep their look until
            // the next layout.
            boolean cardGray = run == null || !run.contains(card);
            if (cardGray != view.isGray() && !cascading) {
                view.setGray(cardGray);
                view.postInvalidate();
            }
            tmp.set((int) topLeft.x, (int) y);
            views.add(view);
            points.add(new Point(tmp));
            // Start delay units for animateCardsTo, which multiplies by 5 ms; for pile 3, card 2
            // and offset 5 the value is 20 + 5 + 3 = 28, a 140 ms delay.
            delays.add(i * 10 + offset + index);
        }
        return delay;
    }

    /**
     * Places every card of the five deal piles on its pile's point, all cards of a pile on one
     * point, and returns offset advanced by five so tableau delays start after them.
     */
    private int layoutTop(ArrayList<View> views, ArrayList<Point> points,
                          ArrayList<Integer> delays, int offset, Point tmp, PointF[] topPositions) {
        for (int i = 0; i < 5; i++) {
            ArrayList<Card> foundation;
            // Left-handed portrait uses piles in index order; every other layout mirrors them so
            // pile 4 takes slot 0.
            if (settings.getLeftHand() && OrientationUtils.isPortrait()) {
                foundation = gameState.getFoundationPile(i);
            } else {
                foundation = gameState.getFoundationPile(4 - i);
            }
            for (int j = 0; j < foundation.size(); j++) {
                CardImageView view = cardViewMap.get(foundation.get(j));
                if (view != null) {
                    tmp.set((int) topPositions[i].x,
                            (int) topPositions[i].y);
                    views.add(view);
                    points.add(new Point(tmp));
                    delays.add(offset);
                }
            }
            offset++;
        }
        // Raising goes by pile index 0 to 4 regardless of the mirroring above, so higher-index
        // piles end on top.
        for (int i = 0; i < 5; i++) {
            ArrayList<Card> foundation = gameState.getFoundationPile(i);
            for (int j = 0; j < foundation.size(); j++) {
                CardImageView view = cardViewMap.get(foundation.get(j));
                if (view != null) {
                    view.bringToFront();
                }
            }
        }
        return offset;
    }

    /**
     * Plain relayout with no special staging.
     */
    private void playMove(int duration, Move.Position pos, int index) {
        playMoveMode(duration, pos, index, 0);
    }

    /**
     * Recomputes the target position of every card and animates the whole board there. mode: 0 or
     * -1 is a plain move; MODE_NEW_GAME gives per-card start delays; MODE_DEAL staggers the ten newly
     * dealt top cards; MODE_HINT_MOVE is the mode showHintMove passes for hint playback.
     */
    private void playMoveMode(int duration, final Move.Position pos, int index, final int mode) {
        // A hint step that arrives after stopHint cleared hintShowing only drops the overlays and
        // frees input instead of laying anything out.
        if (mode == MODE_HINT_MOVE && !hintShowing) {
            clearMoveAnimations();
            busy = false;
        } else {
            // Hint playback leaves busy as it is, so only real moves block dialogs and hints.
            if (mode != MODE_HINT_MOVE) {
                busy = true;
            }
            // Locks are re-synced from slotReleased before any pile is measured.
            resetSlotLocks();
            // Buffers are created on first use and cleared afterwards, so the arrays stay sized 5,
            // 10 and 8.
            if (movingViews == null) {
                movingViews = new ArrayList<View>();
                movingPoints = new ArrayList<Point>();
                movingDelays = new ArrayList<Integer>();
                topPositions = new PointF[5];
                tableauPositions = new PointF[10];
                sidePositions = new PointF[8];
                scratchPoint = new Point();
            } else {
                movingViews.clear();
                movingPoints.clear();
                movingDelays.clear();
                Arrays.fill(topPositions, null);
                Arrays.fill(tableauPositions, null);
                Arrays.fill(sidePositions, null);
            }
            // Portrait or landscape is chosen by comparing the stored screen sides, not the
            // configuration.
            if (screenWidth < screenHeight) {
                layoutPortraitPositions(topPositions, tableauPositions, sidePositions);
            } else {
                layoutLandscapePositions(topPositions, tableauPositions, sidePositions);
            }
            // Order sets stacking: deal piles, then tableau rows top to bottom, then each pile
            // with its hint overlays, then completed runs; each later bringToFront ends above the
            // earlier ones.
            if (cardViewMap != null) {
                int offset = layoutTop(movingViews, movingPoints, movingDelays, 0, scratchPoint, topPositions);
                reorderTableauViews();
                for (int i = 0; i < 10; i++) {
                    float pileHeight = layoutPile(movingViews, movingPoints, movingDelays,
                            offset, scratchPoint, tableauPositions[i], i);
                    layoutHintOverlays(pos, index, movingViews, movingPoints,
                            tableauPositions, i, pileHeight);
                }
                layoutFoundations(movingViews, movingPoints, scratchPoint, sidePositions);
                cardParent.postInvalidate();
                // Cards that just moved are shown, ungrayed and raised above the rest, then the
                // list is cleared so the next layout does not repeat it.
                if (pendingCards != null) {
                    for (int i = 0; i < pendingCards.size(); i++) {
                        CardImageView view = cardViewMap.get(pendingCards.get(i));
                        view.setVisibility(View.VISIBLE);
                        view.setGray(false);
                        view.bringToFront();
                        view.postInvalidate();
                    }
                }
                pendingCards = null;
                // Visible hint overlays go above every real card.
                for (int i = 0; i < MAX_MOVING_CARDS; i++) {
                    if (movingCards[i] != null
                            && movingCards[i].getVisibility() == View.VISIBLE) {
                        movingCards[i].bringToFront();
                    }
                }
                // Move and score labels are refreshed on every layout, so any change to gameState
                // shows after the next relayout.
                moveLabel.setText(getResources().getString(R.string.move_label)
                        + " " + gameState.getMoveCount());
                scoreLabel.setText(getResources().getString(R.string.score_label)
                        + " " + gameState.getScore());
                // The bottom bar is raised last so cards slide underneath it.
                bottomBar.bringToFront();
                // The end handler below drives everything that follows a board move, so a move
                // whose animation never ends blocks these steps.
                class MoveDoneListener extends CardRestoreListener {

                    public MoveDoneListener(ArrayList<View> views) {
                        super(views);
                    }

                    @Override
                    public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
                        super.onAnimationStart(animation);
                        animating = true;
                    }

                    @Override
                    public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                        // animation is null when animateView or animateLayoutViews calls this
                        // directly because nothing needed to move; the view restore in super is
                        // then skipped.
                        if (animation != null) {
                            super.onAnimationEnd(animation);
                        }
                        animating = false;
                        busy = false;
                        handleMoveResult(pos);
                        // After a deal the exposed cards flip with their animation; after any
                        // other move they are set face up directly.
                        if (MODE_DEAL == mode) {
                            revealCards();
                        } else {
                            turnUpTopCards();
                        }
                        // End of a cascade: one more relayout settles the board and a burst plays
                        // at the collected card, unless an orientation change set deferAutoMove.
                        if (cascading) {
                            cascading = false;
                            if (!deferAutoMove) {
                                playMove(0, Move.Position.POS_NONE, -1);
                                if (lastRunPile != 7) {
                                    playParticleBurst();
                                }
                            }
                        }
                        // A hint step hands on to the next step; otherwise any complete runs now
                        // available are collected, which can start a new cascade.
                        if (mode == MODE_HINT_MOVE) {
                            autoPlayer.playNext();
                        } else if (gameState.hasAutoMoves()) {
                            autoMoveToFoundation();
                        }
                    }
                }
                // New game uses the per-card delays, a deal with animation on staggers the ten new
                // top cards, and every other move animates all views together.
                if (mode == MODE_NEW_GAME) {
                    animateCardsTo(duration, movingViews, movingPoints, movingDelays,
                            new MoveDoneListener(null));
                } else if (mode == MODE_DEAL && settings.getAnimate()) {
                    ArrayList<View> laterViews = new ArrayList<View>();
                    for (int i = 0; i < 10; i++) {
                        // Reads the last card of each of the ten piles, so every pile must hold at
                        // least one card after a deal.
                        Card card = gameState.getTableauPile(i).get(gameState.getTableauPile(i).size() - 1);
                        laterViews.add(cardViewMap.get(card));
                    }
                    animateLayoutViews(duration, movingViews, movingPoints, laterViews,
                            new MoveDoneListener(null));
                } else {
                    animateView(duration, movingViews, movingPoints, new MoveDoneListener(null));
                }
            }
        }
    }

    private void setBoardBackground(BitmapDrawable background) {
        rootBoard.setBackgroundDrawable(background);
    }

    /**
     * With ads blocked the button offers the magic stick; otherwise it offers ad removal.
     */
    void setAdButtonText(TextView tvStore) {
        if (AdHelper.isAdBlocked(prefs)) {
            tvStore.setText(R.string.get_magic_stick);
        } else {
            tvStore.setText(R.string.rm_ads);
        }
    }

    /**
     * Scales the drawable to an iconSize square and sets it above the text; the resource must be a
     * bitmap drawable for the cast to succeed.
     */
    private void setIconButton(TextView button, int resId, int color) {
        Bitmap temp = BitmapUtils.scaleBitmap(((BitmapDrawable) ResourcesCompat.getDrawable(getResources(), resId,
                null)).getBitmap(), (int) iconSize, (int) iconSize);
        button.setCompoundDrawablesWithIntrinsicBounds(null,
                new BitmapDrawable(getResources(), temp), null, null);
        button.setTextColor(color);
    }

    /**
     * Hint moves pass their target position here, so once the overlays land they are cleared;
     * plain moves pass POS_NONE and, when the game is finished, check the win 800 ms later.
     */
    private void handleMoveResult(Move.Position pos) {
        if (pos != Move.Position.POS_NONE) {
            if (hintShowing) {
                clearMoveAnimations();
            }
        } else if (gameState.isFinished()) {
            AnalyticsLogger.logEvent("game win");
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkWin();
                }
            }, 800L);
        }
    }

    /**
     * Adds the hint overlays to the move lists: for a tableau target each visible overlay stacks
     * below the pile's last card at faceUpStep spacing; for a deal, overlay i goes under pile i.
     * Overlays are larger than cards by the inset on each side, so they are shifted up and left by
     * it; with pile top 300, pileHeight 200, faceUpStep 50 and inset 4 the first two overlays land
     * at y 496 and 546.
     */
    private void layoutHintOverlays(Move.Position pos, int index, ArrayList<View> views,
                                ArrayList<Point> points,
                                PointF[] tableauPositions, int i, float pileHeight) {
        if (pos == Move.Position.POS_TABEAU && i == index) {
            for (int j = 0; j < MAX_MOVING_CARDS; j++) {
                if (movingCards[j].getVisibility() == View.VISIBLE) {
                    float y = tableauPositions[i].y + pileHeight;
                    pileHeight += faceUpStep;
                    Point pnt = new Point();
                    pnt.x = (int) tableauPositions[i].x
                            - CardImageView.getCardInset();
                    pnt.y = (int) y
                            - CardImageView.getCardInset();
                    movingCards[j].bringToFront();
                    views.add(movingCards[j]);
                    points.add(pnt);
                }
            }
        }
        if (pos == Move.Position.POS_STOCK && movingCards[i].getVisibility() == View.VISIBLE) {
            float y = tableauPositions[i].y + pileHeight;
            float nextHeight = faceUpStep + pileHeight;
            Point pnt = new Point();
            pnt.x = (int) tableauPositions[i].x
                    - CardImageView.getCardInset();
            pnt.y = (int) y
                    - CardImageView.getCardInset();
            movingCards[i].bringToFront();
            views.add(movingCards[i]);
            points.add(pnt);
        }
    }

    /**
     * Feedback for a tap that moved nothing: the tapped card and each later card that follows its
     * predecessor in sequence and suit wiggle together.
     */
    private void animateSequence(CardImageView cardView) {
        Card card = cardView.getCard();
        List<Card> pileLane = gameState.getPileOf(card);
        if (pileLane != null) {
            // The sublist starts at the tapped card, so only it and the cards below it in the pile
            // are considered.
            List<Card> pile = pileLane.subList(gameState.indexInPile(card), pileLane.size());
            List<Card> sequence = new ArrayList<Card>();
            sequence.add(card);
            for (int i = 1; i < pile.size(); i++) {
                Card previous = pile.get(i - 1);
                Card next = pile.get(i);
                if (CardRules.isSequentialSameSuit(previous, next)) {
                    sequence.add(next);
                }
            }
            List<CardImageView> views = new ArrayList<CardImageView>();
            for (Card sequenceCard : sequence) {
                views.add(cardViewMap.get(sequenceCard));
            }
            List<com.nineoldandroids.animation.Animator> anims = new ArrayList<com.nineoldandroids.animation.Animator>();
            for (CardImageView view : views) {
                // Rotation keyframes swing 40 degrees each way and back to 0 within 100 ms.
                com.nineoldandroids.animation.Animator tilt = ObjectAnimator.ofFloat(view, "rotation", 0.0F, 40, -40, 40, -40, 0.0F);
                tilt.setDuration(100L);
                anims.add(tilt);
            }
            AnimatorSet tiltSet = new AnimatorSet();
            tiltSet.playTogether(anims);
            tiltSet.start();
        }
    }

    /**
     * Shows "n / total" for a user hint, fades the label in over 100 ms, and only when the fade
     * ends starts the overlay move, so the label is visible before the cards travel.
     */
    private void showHintText(final ArrayList<Card> actionCards, final Move.Position to, final int toIndex,
                              final int num, final int total) {
        String defaultStr = getResources().getString(R.string.hintmove) + " " + num + " / " + total;
        hintLabel.setText(defaultStr);
        positionHintLabel();
        ValueAnimator anim = ObjectAnimator.ofFloat(hintLabel, "alpha", 0.0F, 1.0F);
        anim.setDuration(ANIM_DURATION_SHORT);
        anim.addListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
            }

            @Override
            public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                showHintMove(actionCards, to, toIndex, num, total);
            }

            @Override
            public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {
            }

            @Override
            public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {
            }
        });
        anim.start();
    }

    /**
     * Puts every card of each completed-run pile on that pile's single point and raises it, so the
     * last card of the pile ends on top.
     */
    private void layoutFoundations(ArrayList<View> views, ArrayList<Point> points,
                                   Point tmp, PointF[] sidePositions) {
        for (int i = 0; i < 8; i++) {
            ArrayList<Card> waste = gameState.getWastePile(i);
            for (int j = 0; j < waste.size(); j++) {
                CardImageView view = cardViewMap.get(waste.get(j));
                tmp.set((int) sidePositions[i].x,
                        (int) sidePositions[i].y);
                view.bringToFront();
                views.add(view);
                points.add(new Point(tmp));
            }
        }
    }

    /**
     * Landscape keeps the tableau in one row and a side column for deal piles and completed runs;
     * left-handed play puts the column at the left and shifts the tableau right by a card width
     * plus half of bigGap.
     */
    private void layoutLandscapePositions(PointF[] topPositions, PointF[] tableauPositions, PointF[] sidePositions) {
        float rightWidth;
        if (settings.getLeftHand()) {
            rightWidth = sideMargin / 2.0F;
        } else {
            rightWidth = screenWidth - cardWidth - bigGap / 2.0F;
        }
        // Deal piles start at a quarter of the height when the recommend button can show for
        // right-handed play, otherwise at height / 2.5, and step down by a third of a card width.
        float divisor = !settings.getLeftHand() && gameServices.shouldShowRatePrompt() ? 4.0F : 2.5F;
        float topMid = screenHeight / divisor;
        for (int i = 0; i < 5; i++) {
            topPositions[i] = new PointF(rightWidth, i * cardWidth / 3.0F + topMid);
        }
        for (int i = 0; i < 8; i++) {
            sidePositions[i] = new PointF(rightWidth, i * faceUpStep + stackOffset);
        }
        float tableauStart = 0;
        if (settings.getLeftHand()) {
            tableauStart = cardWidth + bigGap / 2.0F;
        }
        // Pile i sits at sideMargin + i * (cardWidth + horizontalGap); with sideMargin 40,
        // cardWidth 80 and gap 10, pile 3 lands at x 310.
        for (int i = 0; i < 10; i++) {
            tableauPositions[i] = new PointF(sideMargin + tableauStart + i * cardWidth + i * horizontalGap,
                    topMargin);
        }
    }

    /**
     * Asks gameState twice, first with true and then with false, and applies the move on the first
     * non-negative answer; false means the run cannot go to that pile.
     */
    private boolean tryMoveRun(ArrayList<Card> run, int pileIndex) {
        boolean hasMove = true;
        if (gameState.findMove(run, pileIndex, true) >= 0) {
            gameState.applyMove(run, pileIndex);
        } else if (gameState.findMove(run, pileIndex, false) >= 0) {
            gameState.applyMove(run, pileIndex);
        } else {
            hasMove = false;
        }
        return hasMove;
    }

    /**
     * Receives screen-off broadcasts until onDestroy unregisters it.
     */
    private void registerScreenOffReceiver() {
        screenOffReceiver = new ScreenOffReceiver();
        IntentFilter screenStateFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenOffReceiver, screenStateFilter);
    }

    /**
     * Builds the ad manager with its three parsers; the manager is switched on only in debuggable
     * builds, and its config is read back for UpdateChecker.
     */
    private void initAds() {
        ArrayList<AdParser> parsers = new ArrayList<AdParser>();
        parsers.add(new PriorityParser());
        parsers.add(new GoogleAdParser());
        parsers.add(new FacebookParser());
        adNetwork = com.ads.AdManager.getInstance();
        com.ads.AdManager.getInstance().setEnabled(AppContext.isDebuggable());
        adNetwork.init(AppContext.getAppContext(), "config.example",
                com.beltenex.solitaire.util.AdConfig.toJson(), parsers);
        adConfig = adNetwork.getConfig();
    }

    /**
     * Must run after setContentView; sizes the slot arrays for ten piles and the overlay arrays
     * for MAX_MOVING_CARDS, and binds every view the rest of the class reads.
     */
    private void bindViews() {
        rootBoard = (RelativeLayout) findViewById(R.id.rootBoard);
        emptySlots = new CardImageView[10];
        slotLocked = new boolean[10];
        slotReleased = new boolean[10];
        movingCards = new CardImageView[MAX_MOVING_CARDS];
        spareCards = new CardImageView[MAX_MOVING_CARDS];
        scoreLabel = (TextView) findViewById(R.id.score_label);
        moveLabel = (TextView) findViewById(R.id.move_label);
        timeLabel = (TextView) findViewById(R.id.time_label);
        statusView = findViewById(R.id.status_view);
        bottomBar = (LinearLayout) findViewById(R.id.opBar);
        undoBtn = (TextView) findViewById(R.id.btn_undo);
        playBtn = (TextView) findViewById(R.id.btn_play);
        settingBtn = (TextView) findViewById(R.id.btn_setting);
        themeBtn = (TextView) findViewById(R.id.btn_theme);
        hintBtn = (TextView) findViewById(R.id.btn_hint);
        hintLabel = (TextView) findViewById(R.id.hint_label);
        adContainer = (LinearLayout) findViewById(R.id.adContainer);
        undoLayout = (LinearLayout) findViewById(R.id.llUndo);
        playLayout = (LinearLayout) findViewById(R.id.llPlay);
        settingsLayout = (LinearLayout) findViewById(R.id.llSettings);
        themeLayout = (LinearLayout) findViewById(R.id.llTheme);
        hintLayout = (LinearLayout) findViewById(R.id.llHints);
        touchListener = new CardTouchListener(this);
        cardParent = (FrameLayout) findViewById(R.id.card_parent);
        registerForContextMenu(cardParent);
        gameBoard = (FrameLayout) findViewById(R.id.flGameBoard);
        // A tap on the board background swaps status bar and banner and closes the new-game
        // dialog.
        cardParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleBanner();
                closeNewGameDialog();
            }
        });
        bottomBar.bringToFront();
        statusView.bringToFront();
        applyTextSizes();
    }

    /**
     * Exposed cards flip with the view's flip animation; nothing happens once the game is won.
     */
    private void revealCards() {
        if (!gameState.isWon()) {
            for (Card card : gameState.getTopCards()) {
                flipIfFaceDown(card);
            }
        }
    }

    /**
     * Exposed cards are set face up and repainted without a flip animation; nothing happens once
     * the game is won.
     */
    private void turnUpTopCards() {
        if (!gameState.isWon()) {
            for (Card card : gameState.getTopCards()) {
                flipCardFaceUp(card);
            }
        }
    }

    /**
     * Rebinds on every onStart so the play button opens the new-game dialog.
     */
    private void bindPlayButton() {
        playBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNewGameDialog(false);
            }
        });
    }

    /**
     * A game with undo history is resumed with a slow 800 ms relayout; a game with no moves yet
     * gets the deal animation.
     */
    private void startOrResumeGame() {
        if (gameState.canUndo()) {
            playMove(800, Move.Position.POS_NONE, -1);
        } else {
            refreshCardViews();
        }
    }

    /**
     * Measures first because the overlays are sized from cardWidth and cardHeight plus the inset
     * on both sides; their placeholder Card is replaced by setNewCard when a hint uses them.
     */
    private void createCardPool() {
        updateLayoutMetrics(true);
        for (int i = 0; i < MAX_MOVING_CARDS; i++) {
            movingCards[i] = new CardImageView(
                    new Card(1, 1, 0), 0.0F, 0.0F, CardImageView.getCardInset() * 2 + cardWidth,
                    CardImageView.getCardInset() * 2 + cardHeight, appContext);
            movingCards[i].setVisibility(View.INVISIBLE);
            spareCards[i] = new CardImageView(new Card(1, 1, 0), 0.0F,
                    0.0F, CardImageView.getCardInset() * 2 + cardWidth,
                    CardImageView.getCardInset() * 2 + cardHeight, appContext);
            spareCards[i].setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Ten columns across the width; with width 1080, sideMargin 3 and cardGap 6, cardWidth = 1074
     * / 10 - 6 = 101.4, cardHeight about 153.5 and horizontalGap = (1074 - 1014) / 9 = 6.7 px.
     */
    private void measurePortrait() {
        if (tablet) {
            cardGap = ScreenUtil.dpToPx(4);
        } else {
            cardGap = ScreenUtil.dpToPx(2);
        }
        sideMargin = ScreenUtil.dpToPx(1);
        cardWidth = (screenWidth - sideMargin * 2.0F) / 10.0F - cardGap;
        // Height follows width by a fixed ratio; landscape uses about its inverse when it derives
        // width back from a capped height.
        cardHeight = (float) (cardWidth * 1.51408);
        iconSize = screenWidth / 10.0F;
        bottomWidth = -1.0F;
        horizontalGap = (screenWidth - sideMargin * 2.0F - cardWidth * 10.0F) / 9.0F;
        bigGap = 3.0F * cardGap;
        if (tablet) {
            faceUpStep = (float) (cardHeight / 2.8);
        } else {
            faceUpStep = (float) (cardHeight / 2.7);
        }
        tightStep = (float) (cardHeight / 3.5);
        if (tablet) {
            iconSize = screenHeight / 15.0F;
        } else {
            // This later assignment replaces the width-based iconSize set above;
            // updateLayoutMetrics then caps it at 40 dp.
            iconSize = screenHeight / 10.0F;
        }
    }

    /**
     * Eleven columns, ten for the tableau and one for the side column; with width 1920, sideMargin
     * 90 and cardGap 24, cardWidth = 1740 / 11 - 24 = 134.2.
     */
    private void measureLandscape() {
        cardGap = ScreenUtil.dpToPx(8);
        sideMargin = ScreenUtil.dpToPx(30);
        cardWidth = (screenWidth - sideMargin * 2.0F) / 11.0F - cardGap;
        cardHeight = (float) (cardWidth * 1.51408);
        float iconHeight = screenHeight / 10.0F + ScreenUtil.dpToPx(15);
        // Height cap so three and a half card heights fit between the top margin and the icon bar;
        // when it applies the width is derived back and the side margin recentres the eleven
        // columns.
        float maxTabHeight = (float) ((screenHeight - 35.0F - iconHeight - topMargin) / 3.5);
        if (cardHeight > maxTabHeight) {
            cardHeight = maxTabHeight;
            cardWidth = (float) (cardHeight * 0.66046);
            sideMargin = (screenWidth - (cardWidth + cardGap) * 11.0F) / 2.0F;
        }
        if (tablet) {
            iconSize = screenWidth / 15.0F;
        } else {
            iconSize = screenWidth / 10.0F;
        }
        stackOffset = 15.0F;
        // Bar width is the larger of 40% of the screen and the screen minus two card columns.
        bottomWidth = Math.max(screenWidth * 4.0F / 10.0F, screenWidth
                - (cardWidth + cardGap) * 2.0F);
        horizontalGap = (screenWidth - sideMargin * 2.0F - cardWidth * 11.0F) / 10.0F;
        bigGap = ScreenUtil.dpToPx(10);
        faceUpStep = (float) (cardHeight / 2.8);
        tightStep = (float) (cardHeight / 3.5);
    }

    /**
     * Waits for layout before reading view heights: 5 s on the first call, 2 s after.
     */
    private void scheduleLayoutTick() {
        int delay = 2000;
        if (firstAdDelay) {
            delay = 5000;
            firstAdDelay = false;
        }
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                applyParticleLayout();
            }
        }, delay);
    }

    /**
     * Hands card size and the board area above the banner container to the effect helpers, then
     * shows the recommend button when allowed.
     */
    private void applyParticleLayout() {
        ViewAnimator.setRotationStep(cardHeight);
        ViewAnimator.setAlphaStep(cardWidth);
        ViewAnimator.setOffsetY(cardParent.getHeight() - adContainer.getHeight());
        ViewAnimator.setOffsetX(screenWidth);
        EffectBounds.set((int) screenWidth, cardParent.getHeight()
                - adContainer.getHeight(), (int) cardWidth, (int) cardHeight);
        showRecommendButton();
    }

    /**
     * A null background leaves the current one in place.
     */
    private void updateBackground() {
        BitmapDrawable background = gameServices.loadBackgroundDrawable();
        if (background != null) {
            background.setDither(true);
            setBoardBackground(background);
        }
    }

    private void recordLoss() {
        gameServices.onGameLost();
    }

    private void dismissRateDialog() {
        if (rateDialog != null) {
            rateDialog.dismiss();
        }
    }

    private boolean isAdBlockedNow() {
        return AdHelper.isAdBlocked(prefs);
    }

    /**
     * Clears hint and auto-play state, counts the session, resets the win and victory flags and
     * rebuilds card views for the new deal; the first game after launch (AtBeginFlag set) skips
     * the ad.
     */
    private void startNewGame() {
        resetTransientState();
        ViewAnimator.popIn(getCardViewList(), 0, 0);
        moveCounter = 0;
        allowRate = false;
        sessionCount++;
        // Every second new game in a run destroys the ad manager instance.
        if (sessionCount % 2 == 0) {
            com.ads.AdManager.getInstance().destroy(appContext);
        }
        updateChecker.checkUpdate(uiHandler);
        SecondAtBeginFlag.setSecondAtBegin(true);
        AfterAnimLogicFlag.setAfterAnimLogic(true);
        if (!AtBeginFlag.isAtBegin()) {
            showAdOrRecommend();
        }
        OcFlag.setOc(true);
        AtBeginFlag.setAtBegin(false);
        rebuildCardViews();
        updateUndoButton();
        updateHintButton();
    }

    /**
     * Collects all cards in deal, tableau, completed-run order; only when some card has no view
     * does it re-add slots and views in that order, which resets stacking, reuse existing views
     * and create the missing ones.
     */
    private void rebuildCardViews() {
        ArrayList<Card> allCards = new ArrayList<Card>();
        boolean needCards = false;
        for (int i = 0; i < 5; i++) {
            ArrayList<Card> foundation = gameState.getFoundationPile(i);
            allCards.addAll(foundation);
            for (int j = 0; j < foundation.size(); j++) {
                if (!cardViewMap.containsKey(foundation.get(j))) {
                    needCards = true;
                }
            }
        }
        for (int i = 0; i < 10; i++) {
            ArrayList<Card> tabeauPile = gameState.getTableauPile(i);
            allCards.addAll(tabeauPile);
            for (int j = 0; j < tabeauPile.size(); j++) {
                if (!cardViewMap.containsKey(tabeauPile.get(j))) {
                    needCards = true;
                }
            }
        }
        for (int i = 0; i < 8; i++) {
            ArrayList<Card> wastePile = gameState.getWastePile(i);
            allCards.addAll(wastePile);
            for (int j = 0; j < wastePile.size(); j++) {
                if (!cardViewMap.containsKey(wastePile.get(j))) {
                    needCards = true;
                }
            }
        }
        if (needCards) {
            cardParent.removeAllViews();
            for (int i = 0; i < 10; i++) {
                cardParent.addView(emptySlots[i]);
            }
            // Views of cards no longer in the game are dropped from the map here.
            HashMap<Card, CardImageView> oldCards = new HashMap<Card, CardImageView>(cardViewMap);
            cardViewMap.clear();
            for (int i = 0; i < allCards.size(); i++) {
                if (oldCards.containsKey(allCards.get(i))) {
                    cardParent.addView(oldCards.get(allCards.get(i)));
                    cardViewMap.put(allCards.get(i), oldCards.get(allCards.get(i)));
                } else {
                    ensureCardView(allCards.get(i));
                }
            }
        }
    }

    /**
     * Deal animation: the MODE_NEW_GAME path gives every card its own start delay so cards spread out
     * one by one.
     */
    private void refreshCardViews() {
        // Every view is repainted before the staged deal so faces reflect the new game.
        ArrayList<CardImageView> views = new ArrayList<CardImageView>(cardViewMap.values());
        for (CardImageView cardImageView : views) {
            cardImageView.postInvalidate();
        }
        playMoveMode(60, Move.Position.POS_NONE, -1, MODE_NEW_GAME);
        gameServices.playSound(1);
    }

    /**
     * Hides every visible overlay and the hint label without touching the real cards.
     */
    private void clearMoveAnimations() {
        for (int i = 0; i < MAX_MOVING_CARDS; i++) {
            if (movingCards[i] != null && movingCards[i].getVisibility() == View.VISIBLE) {
                movingCards[i].clearAnimation();
                movingCards[i].setVisibility(View.GONE);
            }
        }
        ViewHelper.setAlpha(hintLabel, 0.0F);
    }

    /**
     * Slots are created at the top-left origin; layoutCardSlots then moves them to the pile
     * positions.
     */
    private void createEmptySlots() {
        for (int i = 0; i < 10; i++) {
            emptySlots[i] = new CardImageView(Card.PileType.TYPE_EMPTY, sideMargin, topMargin, cardWidth,
                    cardHeight, this);
            cardParent.addView(emptySlots[i]);
            emptySlots[i].layout((int) sideMargin, (int) topMargin, (int) (sideMargin + cardWidth),
                    (int) (topMargin + cardHeight));
        }
    }

    /**
     * Creates a view for each card in deal, tableau and completed-run order; cards that already
     * have one are skipped.
     */
    private void addCardViewsFromPiles() {
        for (int i = 0; i < 5; i++) {
            ArrayList<Card> pile = gameState.getFoundationPile(i);
            for (int j = 0; j < pile.size(); j++) {
                ensureCardView(pile.get(j));
            }
        }
        for (int i = 0; i < 10; i++) {
            ArrayList<Card> pile = gameState.getTableauPile(i);
            for (int j = 0; j < pile.size(); j++) {
                ensureCardView(pile.get(j));
            }
        }
        for (int i = 0; i < 8; i++) {
            ArrayList<Card> pile = gameState.getWastePile(i);
            for (int j = 0; j < pile.size(); j++) {
                ensureCardView(pile.get(j));
            }
        }
    }

    /**
     * Does nothing before attachGameState, leaving the previous contents.
     */
    private void refreshAllViews() {
        if (cardViewMap != null) {
            allCardViews.clear();
            allCardViews.addAll(cardViewMap.values());
        }
    }

    /**
     * Disabled state uses a separate grey icon and grey text.
     */
    private void updateUndoButton() {
        if (gameState.canUndo()) {
            undoBtn.setEnabled(true);
            setIconButton(undoBtn, R.drawable.undo,
                    Color.WHITE);
        } else {
            undoBtn.setEnabled(false);
            setIconButton(undoBtn, R.drawable.undo_disable,
                    Color.argb(255, 115, 115, 115));
        }
    }

    /**
     * Each pile's lock is copied from its released flag.
     */
    private void resetSlotLocks() {
        for (int i = 0; i < 10; i++) {
            slotLocked[i] = true;
            if (!slotReleased[i]) {
                slotLocked[i] = false;
            }
        }
    }

    // brings tableau cards to front row by row so lower cards overlap upper ones
    private void reorderTableauViews() {
        // Row i is the i-th card of every pile; the loop ends at the first row no pile reaches,
        // for example at row 6 for piles of 6 and 5 cards.
        int i = 0;
        while (true) {
            boolean anyLeft = false;
            for (int j = 0; j < 10; j++) {
                ArrayList<Card> tabeauPile = gameState.getTableauPile(j);
                if (i < tabeauPile.size()) {
                    CardImageView view = cardViewMap.get(tabeauPile.get(i));
                    if (view != null) {
                        view.bringToFront();
                        anyLeft = true;
                    }
                }
            }
            if (!anyLeft) {
                return;
            }
            i++;
        }
    }

    /**
     * Order matters: initFlags reads tablet, which loadSettings needs; settings and state are
     * loaded before the game services that take them; initAds runs before UpdateChecker, which takes
     * adConfig.
     */
    private void initGame() {
        initFlags();
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        loadSettings();
        loadReplayState();
        loadGameState();
        loadPiles();
        loadDailyState();
        // Handler must exist before any delayed work is posted; scheduleBannerToggle below uses
        // the Timer that startTimer creates, so these three stay in this order.
        uiHandler = new Handler();
        startTimer();
        scheduleBannerToggle();
        // Marks an unfinished game as eligible for the victory flow when it is won.
        if (!gameState.isWon()) {
            OcFlag.setOc(true);
        }
        ratePrompt = new RatePrompt();
        ratePrompt.init(prefs, dailyPlayed);
        registerScreenOffReceiver();
        particleBurst = new ParticleBurst();
        hintAnimator = new HintAnimator();
        gamesHelper = new GamesHelper();
        gamesHelper.initClient(this);
        // Game services take settings, prefs, gamesHelper, piles and gameState, so everything
        // loaded above must be ready.
        createGameServices();
        initAds();
        updateChecker = new UpdateChecker(adConfig, this);
        updateChecker.checkUpdate(uiHandler);
        loadAds();
    }

    /**
     * Wires game services to this activity and the loaded data, then applies the saved background.
     */
    private void createGameServices() {
        gameServices = new GameServices(this, settings, prefs);
        gameServices.initBilling();
        gameServices.setLeaderboards(gamesHelper);
        gameServices.setScoreTracker(piles);
        gameServices.scheduleNotification();
        gameServices.setGameState(gameState);
        gameServices.setLastPlayTime(gameState.getElapsed());
        gameServices.applyBackground();
    }

    /**
     * Resets per-activity flags and reads the current orientation and device class before any
     * layout uses them.
     */
    private void initFlags() {
        AfterAnimLogicFlag.setAfterAnimLogic(true);
        firstLaunch = true;
        hintShowing = false;
        pendingCards = null;
        statusBarVisible = true;
        paused = false;
        undoInProgress = false;
        orientation = getResources().getConfiguration().orientation;
        autoPlayer = new AutoHintPlayer();
        bottomWidth = -1.0F;
        tablet = ScreenUtil.isTablet();
    }

    /**
     * When no replay log is saved, dailyPlayed stays null and RatePrompt.init receives null.
     */
    private void loadReplayState() {
        faceState = GameStorage.loadReplayLog();
        if (faceState != null) {
            dailyPlayed = faceState.getFaceUps();
        }
    }

    /**
     * Falls back to empty statistics when nothing is saved.
     */
    private void loadPiles() {
        piles = GameStorage.loadStats();
        if (piles == null) {
            piles = new Piles();
        }
    }

    /**
     * A fresh game is built from winMatrix, so loadSettings, which loads it, must run first; a
     * saved game is resumed instead.
     */
    private void loadGameState() {
        gameState = GameStorage.loadGame();
        if (gameState == null) {
            gameState = new GameState(winMatrix);
        } else {
            gameState.resume();
        }
    }

    /**
     * The timer thread only posts to the UI thread; every tick runs auto-hint, clock, idle bounce
     * and recommend checks in that order, starting one second after the call.
     */
    private void startTimer() {
        refreshTask = new Runnable() {
            @Override
            public void run() {
                onAutoHintTick();
                tickClock();
                onIdleTick();
                checkRecommendReveal();
            }
        };
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(refreshTask);
            }
        }, 1000L, 1000L);
    }

    /**
     * A missing record starts with empty date and value lists, which recordDailyWin keeps
     * parallel.
     */
    private void loadDailyState() {
        dailyChallenge = GameStorage.loadDailyChallenge();
        if (dailyChallenge == null) {
            dailyChallenge = new PileState();
            dailyChallenge.setNames(new ArrayList());
            dailyChallenge.setValues(new ArrayList());
        }
    }

    /**
     * Empty slot positions mirror the tableau positions of layoutPortraitPositions (portrait) and
     * layoutLandscapePositions (landscape).
     */
    public void layoutCardSlots(int duration) {
        // Portrait slots sit at the same y as the tableau start in layoutPortraitPositions;
        // landscape slots use the top margin and the left-handed shift.
        if (screenWidth < screenHeight) {
            for (int i = 0; i < 10; i++) {
                float x = sideMargin + i * cardWidth + i * horizontalGap;
                float y = topMargin + cardHeight + rowGap;
                animateView(duration, emptySlots[i], new Point((int) x, (int) y));
            }
        } else {
            for (int i = 0; i < 10; i++) {
                float x = settings.getLeftHand()
                        ? sideMargin + cardWidth + bigGap / 2.0F + i * cardWidth + i * horizontalGap
                        : sideMargin + i * cardWidth + i * horizontalGap;
                float y = topMargin;
                animateView(duration, emptySlots[i], new Point((int) x, (int) y));
            }
        }
    }

    /**
     * Resizes the top drawable to an iconSize square and caps the button at a seventh of the
     * screen width.
     */
    void shrinkIcon(TextView btn) {
        Drawable icon = btn.getCompoundDrawables()[1];
        if (icon != null) {
            Rect bounds = icon.getBounds();
            bounds.left = 0;
            bounds.right = (int) iconSize;
            bounds.top = 0;
            bounds.bottom = (int) iconSize;
            icon.setBounds(bounds);
        }
        btn.setCompoundDrawables(null, icon, null, null);
        btn.setMaxWidth(ScreenUtil.getScreenWidth() / 7);
    }

    /**
     * Shows one hint step: each card to move is copied into a locked, face-up Card on an overlay
     * view placed exactly over the real card (widened by the inset), then the relayout with
     * MODE_HINT_MOVE carries the overlays to the target. The real cards and the game state are not
     * changed.
     */
    private void showHintMove(ArrayList<Card> actionCards, Move.Position to, int indexTo, int num, int total) {
        if (actionCards != null) {
            try {
                for (int i = 0; i < actionCards.size(); i++) {
                    Card hintCard = actionCards.get(i);
                    if (hintCard != null) {
                        // A fresh Card copies rank, suit and stack index so locking and face-up
                        // changes never reach the real card.
                        Card card = new Card(hintCard.getRank(), hintCard.getSuit(), hintCard.getStackIndex());
                        if (card != null) {
                            card.setLocked(true);
                            card.setFaceUp(true);
                            if (movingCards != null) {
                                CardImageView movingCard = movingCards[i];
                                if (movingCard != null) {
                                    movingCard.setNewCard(card);
                                    movingCard.setVisibility(View.VISIBLE);
                                    if (cardViewMap != null) {
                                        CardImageView cardImageView = cardViewMap.get(hintCard);
                                        if (cardImageView != null) {
                                            // The overlay is placed exactly over the real card,
                                            // widened by the inset on every side.
                                            movingCard.layout(cardImageView.getLeft() -
                                                            CardImageView.getCardInset(), cardImageView.getTop() -
                                                            CardImageView.getCardInset(), cardImageView.getRight()
                                                            + CardImageView.getCardInset(),
                                                    cardImageView.getBottom() + CardImageView.getCardInset());
                                            if (cardParent != null) {
                                                // An overlay is added to the board the first time it
                                                // is used and reused afterwards.
                                                if (movingCard.getParent() == null) {
                                                    cardParent.addView(movingCard);
                                                }
                                                movingCard.setGlowAlpha(1f);
                                                movingCard.setAlpha(1f);
                                                movingCard.postInvalidate();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Relayout in hint mode carries the visible overlays to the hint target.
                playMoveMode(ANIM_DURATION_LONG, to, indexTo, MODE_HINT_MOVE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Portrait positions. Deal piles and completed runs share the top row; the tableau starts one
     * card height plus rowGap below it.
     */
    private void layoutPortraitPositions(PointF[] topPositions, PointF[] tableauPositions,
                                 PointF[] sidePositions) {
        float rightWidth;
        if (settings.getLeftHand()) {
            float leftBound = sideMargin + cardWidth;
            float paintLen = scoreLabel.getPaint().measureText(
                    getResources().getString(R.string.score_label) + " 12");
            rightWidth = (screenWidth / 3.0F - paintLen) / 2.0F;
        } else {
            // Right-handed: the deal piles end a label-width margin from the right edge; with
            // cardWidth 100, width 1080, margin 120 and sideMargin 3, one or more non-empty piles
            // start at 1080 - 120 - 233.3 - 3 = 723.7, and with all empty at 954.
            float rightBound = screenWidth - sideMargin - cardWidth * 3.0F;
            String text = getResources().getString(R.string.move_label) + " 12";
            float paintLen = moveLabel.getPaint().measureText(text);
            float rightBoundWidth = (screenWidth / 3.0F - paintLen) / 2.0F;
            int notEmptyStockCnt = 0;
            for (int i = 0; i < 5; i++) {
                if (!gameState.getFoundationPile(i).isEmpty()) {
                    notEmptyStockCnt++;
                }
            }
            float actualStockWidth = notEmptyStockCnt > 0
                    ? (notEmptyStockCnt > 0 ? 1 : 0) * cardWidth + cardWidth / 3.0F * 4.0F : 0.0F;
            rightWidth = screenWidth - rightBoundWidth - actualStockWidth - sideMargin;
        }
        // Deal piles fan right by a third of a card width.
        for (int i = 0; i < 5; i++) {
            topPositions[i] = new PointF(i * cardWidth / 3.0F + rightWidth, topMargin);
        }
        float sidePartLeftBound;
        // Left-handed: completed runs start four card widths from the right edge; right-handed:
        // they start after half of the space a sample score label leaves in the first third of the
        // width.
        if (settings.getLeftHand()) {
            float rightWidth2 = screenWidth - sideMargin - cardWidth * 4.0F;
            String text = getResources().getString(R.string.move_label)
                    + " " + gameState.getMoveCount();
            float paintLen = moveLabel.getPaint().measureText(text);
            AppLog.logDevDelta("rightBoundWidth: " + (screenWidth / 3.0F - paintLen) / 2.0F);
            int notEmptyFoundationCnt = gameState.countFoundationNotEmpty();
            AppLog.logDevDelta("notEmptyFoundationCnt:  " + notEmptyFoundationCnt);
            if (notEmptyFoundationCnt > 0) {
                float firstWidth = (notEmptyFoundationCnt > 0 ? 1 : 0) * cardWidth;
                notEmptyFoundationCnt--;
                float actualFoundationWidth = firstWidth + notEmptyFoundationCnt * (cardWidth / 3.0F);
            }
            sidePartLeftBound = screenWidth - sideMargin - cardWidth * 4.0F;
        } else {
            String text = getResources().getString(R.string.score_label)
                    + " " + gameState.getScore();
            String sampleText = getResources().getString(R.string.score_label) + " 123";
            float paintLen = scoreLabel.getPaint().measureText(sampleText);
            sidePartLeftBound = (screenWidth / 3.0F - paintLen) / 2.0F;
        }
        // Completed-run piles step by cardGap plus a third of a card width.
        for (int i = 0; i < 8; i++) {
            sidePositions[i] = new PointF(i * cardGap + sidePartLeftBound + i * cardWidth / 3.0F, topMargin);
        }
        float tableauStart = topMargin + cardHeight + rowGap;
        for (int i = 0; i < 10; i++) {
            tableauPositions[i] = new PointF(sideMargin + i * cardWidth + i * horizontalGap, tableauStart);
        }
    }

    /**
     * Needs pendingCard set by autoMoveToFoundation and its view in cardViewMap.
     */
    private void playParticleBurst() {
        particleBurst.play(this, cardViewMap.get(pendingCard), tablet, pendingCard.getSuit());
    }

    /**
     * Splits the board's views into groups for the animation; when the factory returns null the
     * post-victory steps run at once.
     */
    private void playVictoryAnimation() {
        victoryAnim = VictoryAnimFactory.create(getCardViewGroups(), CardImageView.getCardWidth(), CardImageView.getCardHeight(),
                screenWidth, screenHeight, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        afterVictoryAnim();
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        onVictoryAnimStart();
                    }
                });
        if (victoryAnim != null) {
            victoryAnim.start();
        } else {
            afterVictoryAnim();
        }
    }

    /**
     * OcFlag allows one victory per game: it is cleared here and set again when a new game starts
     * or an unfinished game is loaded.
     */
    private void checkWin() {
        if (gameState.canWin()) {
            boolean canShow;
            if (AppContext.isDebuggable() && debugWinPending) {
                debugWinPending = false;
                canShow = true;
            } else {
                canShow = OcFlag.isOc();
            }
            if (canShow) {
                OcFlag.setOc(false);
                recordWin();
                if (settings.getVictoryAnim()) {
                    playVictoryAnimation();
                } else {
                    afterVictoryAnim();
                }
            }
        }
    }

    /**
     * Runs once per game because AfterAnimLogicFlag is cleared here and set again in startNewGame;
     * at 500 ms it shows the rate prompt or an ad, and the victory dialog follows at 4.5 s if
     * rating was asked, else at 1.5 s.
     */
    private void afterVictoryAnim() {
        if (!AfterAnimLogicFlag.isAfterAnimLogic()) {
            AppLog.logDevDelta("winningLogicAfterVictoryAnim: return from AfterAnimLogic.canAfterAnimLogic is false ");
        } else {
            AfterAnimLogicFlag.setAfterAnimLogic(false);
            endVictoryState();
            SecondAtBeginFlag.setSecondAtBegin(false);
            boolean askRate;
            // A tight update state uses the later prompt rule.
            if (updateChecker.isTight()) {
                askRate = ratePrompt.shouldPromptLate();
            } else {
                askRate = ratePrompt.shouldShowRate();
            }
            final boolean showRate = askRate;
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (showRate) {
                        showRateDialog(ratePrompt.shouldPromptNow());
                    } else {
                        showAdOrRecommend();
                    }
                }
            }, 500);
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showVictoryDialog();
                }
            }, askRate ? 4500L : 1500L);
        }
    }

    /**
     * Stores the win, daily record, counters and scores before any animation plays, then refreshes
     * buttons and labels.
     */
    private void recordWin() {
        gameState.setWon(true);
        AnalyticsLogger.logEvent("game win action");
        AnalyticsLogger.logEventSimple("Win");
        if (CalendarDialog.isPlayed()) {
            recordDailyWin();
        }
        incrementWinTotal();
        gameServices.submitBestScores();
        saveStats();
        updateUndoButton();
        moveLabel.setText(getResources().getString(R.string.move_label) + " " + gameState.getMoveCount());
        updateHintButton();
    }

    /**
     * Written with commit, so the new total is on disk before the next read.
     */
    private void incrementWinTotal() {
        int winTotal = ratePrompt.getWinTotal();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("KEY_WIN_TOTAL", winTotal + 1);
        editor.commit();
    }

    private void invalidateCardViews() {
        if (cardViewMap != null) {
            for (Map.Entry<Card, CardImageView> entry : cardViewMap.entrySet()) {
                entry.getValue().postInvalidate();
            }
        }
    }

    /**
     * Unlike invalidateCardViews, each view re-reads its face from its card, which is needed after
     * a card style change.
     */
    private void refreshCardImages() {
        if (cardViewMap != null) {
            for (Map.Entry<Card, CardImageView> entry : cardViewMap.entrySet()) {
                CardImageView cardView = entry.getValue();
                cardView.updateFace(entry.getKey());
                cardView.postInvalidate();
            }
        }
    }

    private boolean saveStats() {
        return GameStorage.saveStats(piles);
    }

    /**
     * One-button notice shown after the difficulty changes, sized to the measured settings dialog
     * width.
     */
    public void showModeMessage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = View.inflate(this, R.layout.simple_msg, null);
        builder.setView(dialogView);
        ((TextView) dialogView.findViewById(R.id.tvMsg)).setText(R.string.mode_message);
        dialogView.findViewById(R.id.tvCancel).setVisibility(View.GONE);
        TextView okButton = (TextView) dialogView.findViewById(R.id.tvOk);
        okButton.setText(R.string.ok);
        final AlertDialog dialog = builder.create();
        if (!tablet) {
            int scaledWidth = (int) (dialogWidth * 1.15);
        }
        int dw = dialogWidth;
        if (canShowDialogs()) {
            dialog.show();
            dialog.getWindow().setLayout(dw, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * After 1.5 s the splash fades, the game is attached and started and an ad may show with
     * SplashFlag raised for one second; at 2 s the splash is removed.
     */
    private void showSplash() {
        final RelativeLayout splash = (RelativeLayout) findViewById(R.id.splash_image);
        splash.setVisibility(View.VISIBLE);
        final Animation fadeOut = AnimationUtils.loadAnimation(this, R.anim.alpha_out);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                splash.startAnimation(fadeOut);
                attachGameState(gameState);
                firstLaunch = false;
                startOrResumeGame();
                SplashFlag.setSplash(true);
                showAdIfAllowed();
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SplashFlag.setSplash(false);
                    }
                }, 1000L);
                splashPending = false;
                DebugTrigger.onSplashDone();
            }
        }, 1500L);
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                splash.setVisibility(View.GONE);
            }
        }, 2000L);
    }

    /**
     * Drops hint overlays, idle count, auto-play and hint highlights, leaving the game state
     * unchanged.
     */
    public void resetTransientState() {
        clearMovingCards();
        idleTicks = 0;
        autoPlaying = false;
        clearHintsAnim();
    }

    private void clearMovingCards() {
        for (int i = 0; i < MAX_MOVING_CARDS; i++) {
            if (movingCards[i] != null
                    && movingCards[i].getVisibility() == View.VISIBLE) {
                movingCards[i].clearAnimation();
                movingCards[i].setVisibility(View.GONE);
            }
        }
        // Listeners are removed before cancel and end so stopping the hint set does not run its
        // callbacks.
        if (hintAnimSet != null) {
            hintAnimSet.removeAllListeners();
            hintAnimSet.cancel();
            hintAnimSet.end();
        }
    }

    /**
     * Sets every face-down pile top face up and records one face-up move per pile in a single
     * mergeMoves call.
     */
    private void faceUpTopCards() {
        ArrayList<Move> moves = new ArrayList<Move>();
        for (int i = 0; i < 10; i++) {
            List<Card> pile = gameState.getTableauPile(i);
            if (!pile.isEmpty()) {
                Card top = pile.get(pile.size() - 1);
                if (!top.isFaceUp()) {
                    int pileIndex = gameState.indexOfPile(top);
                    moves.add(new Move(Move.Action.ACTION_FACEUP,
                            Move.Position.POS_TABEAU, Move.Position.POS_TABEAU, 1, pileIndex, pileIndex));
                    top.setFaceUp(true);
                    cardViewMap.get(top).postInvalidate();
                }
            }
        }
        gameState.mergeMoves(moves);
    }

    /**
     * 150 ms unless the first move action is tableau to tableau; for pile 2 to pile 6 the distance
     * is 4 and the duration (4 - 1) * 10 + 140 = 170 ms.
     */
    private int computeMoveDuration(List<Move> moves) {
        int duration = 150;
        Move move = null;
        for (Move candidate : moves) {
            if (Move.Action.ACTION_MOVE == candidate.getAction()) {
                move = candidate;
                break;
            }
        }
        if (move == null) {
            AppLog.logDs("action: null");
        } else if (Move.Position.POS_TABEAU == move.getFrom()
                && Move.Position.POS_TABEAU == move.getTo()) {
            int distance = Math.abs(move.getFromIndex() - move.getToIndex());
            duration = (int) ((distance - 1) * moveStepTime + moveBaseTime);
            AppLog.logDs("moveTime: " + duration);
        } else {
            duration = 150;
        }
        return duration;
    }

    /**
     * Creates and adds a view only for a card without one, so repeated calls are harmless.
     */
    private void ensureCardView(Card card) {
        if (!cardViewMap.containsKey(card)) {
            CardImageView view = new CardImageView(card, sideMargin, topMargin, cardWidth,
                    cardHeight, appContext);
            cardViewMap.put(card, view);
            cardParent.addView(view);
        }
    }

    /**
     * Face-down pile tops are put at the front of the list, ahead of earlier pending cards and the
     * new ones.
     */
    private void addPendingCards(List<Card> cards) {
        ArrayList<Card> allCards = new ArrayList<Card>();
        if (pendingCards != null) {
            allCards.addAll(pendingCards);
        }
        allCards.addAll(cards);
        for (int i = 0; i < 10; i++) {
            List<Card> pile = gameState.getTableauPile(i);
            if (!pile.isEmpty()) {
                Card top = pile.get(pile.size() - 1);
                if (!top.isFaceUp()) {
                    allCards.add(0, top);
                }
            }
        }
        if (allCards != null) {
            pendingCards = allCards;
        }
    }

    /**
     * Locks and releases every pile, so the next layout spaces all face-up cards at faceUpStep.
     */
    public void resetSlotFlags() {
        for (int i = 0; i < 10; i++) {
            slotLocked[i] = true;
            slotReleased[i] = true;
        }
    }

    /**
     * Each collected view is raised at once, last first, and again at 250 + i * 80 ms to match
     * animateView's 80 ms stagger; the view at i = 3 is raised again at 490 ms.
     */
    void raiseHighlightViews() {
        if (cascading) {
            for (int i = highlightViews.size() - 1; i >= 0; i--) {
                final View view = highlightViews.get(i);
                view.bringToFront();
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.bringToFront();
                    }
                }, i * 80 + 250);
            }
        }
    }

    public void autoMoveToFoundation() {
        ArrayList<Card> cards = null;
        ArrayList<Move> moves = new ArrayList<Move>();
        // Each answer holds a tableau index and a completed-run pile index; each collected run
        // scores 100 and becomes a 13-card move, plus a face-up move when the card it exposes is
        // face down.
        while (gameState.hasAutoMoves()) {
            int[] autoMove = gameState.nextAutoMove();
            if (autoMove[0] >= 0 && autoMove[1] >= 0) {
                lastRunPile = autoMove[1];
                AppLog.logDevAlpha("tabGathering: " + lastRunPile);
                if (cards == null) {
                    cards = new ArrayList<Card>();
                    if (pendingCards != null) {
                        cards.addAll(pendingCards);
                    }
                }
                cards.addAll(gameState.getWastePile(autoMove[1]));
                setHighlightCards(gameState.getWastePile(autoMove[1]));
                moves.add(new Move(Move.Action.ACTION_MOVE,
                        Move.Position.POS_TABEAU, Move.Position.POS_FOUNDATION, 13,
                        autoMove[0], autoMove[1]));
                gameState.setScore(gameState.getScore() + 100);
                if (gameState.getTableauPile(autoMove[0]).size() > 0
                        && !gameState.getTableauTop(autoMove[0]).isFaceUp()) {
                    moves.add(new Move(Move.Action.ACTION_FACEUP,
                            Move.Position.POS_TABEAU, Move.Position.POS_TABEAU, 1,
                            autoMove[0], autoMove[0]));
                    // The exposed card goes to the front so it is raised before the run.
                    cards.add(0, gameState.getTableauTop(autoMove[0]));
                }
            }
        }
        if (cards != null) {
            pendingCards = cards;
        }
        // All collected moves are merged as one step and animated as a cascade; animateView then
        // uses 500 ms instead of the 200 passed here.
        if (moves.size() > 0) {
            deferAutoMove = false;
            gameState.mergeMoves(moves);
            cascading = true;
            playMove(200, Move.Position.POS_NONE, -1);
            pendingCard = cards.get(cards.size() - 1);
        }
    }

    /**
     * After a win the label is written once, only when it still holds just the prefix; otherwise
     * time counts while not paused, and 125 s shows as " 02:05".
     */
    public void tickClock() {
        if (gameState.isWon()) {
            if (timeLabel.getText().length() == getResources().getString(R.string.time_label).length()) {
                timeLabel.setText(getResources().getString(R.string.time_label)
                        + String.format(" %02d:%02d", gameState.getElapsed() / 60, gameState.getElapsed() % 60));
            }
        } else if (!paused) {
            gameState.setElapsed(gameState.getElapsed() + 1);
            timeLabel.setText(getResources().getString(R.string.time_label)
                    + String.format(" %02d:%02d", gameState.getElapsed() / 60, gameState.getElapsed() % 60));
        }
    }

    /**
     * Blocks input and raises the board above the bar while the victory animation runs.
     */
    public void onVictoryAnimStart() {
        busy = true;
        gameBoard.bringToFront();
    }

    /**
     * Frees input and pops every card view back in.
     */
    void endVictoryState() {
        busy = false;
        ViewAnimator.popIn(getCardViewList(), 0, 0);
    }

    void dismissVictoryDialog() {
        if (victoryDialog != null) {
            victoryDialog.dismiss();
        }
    }

    /**
     * Shows only for a won game and only when no daily, new-game or victory dialog is already up;
     * closing it leads to the calendar after a daily game and to the new-game dialog otherwise.
     */
    void showVictoryDialog() {
        if (gameState.isWon() && (dailyDialog == null || !dailyDialog.isShowing())
                && (newGameDialog == null || !newGameDialog.isShowing())
                && (victoryDialog == null || !victoryDialog.isShowing())) {
            // Best score comes from the stats of the current level, as in onStatistics0.
            LevelStats stats = piles.getEasyStats();
            if (gameState.isMediumMode()) {
                stats = piles.getMediumStats();
            } else if (gameState.isHardMode()) {
                stats = piles.getHardStats();
            }
            int maxScore = stats.getHighestScore();
            victoryDialog = VictoryDialog.create(this,
                    new GameStats(gameState.getMoveCount(),
                            gameState.getScore(), gameState.getElapsed(),
                            maxScore), new VictoryDialog.VictoryListener() {
                        @Override
                        public void onFinished() {
                            dismissVictoryDialog();
                            if (CalendarDialog.isPlayed()) {
                                showCalendarDialog();
                            } else {
                                showNewGameDialog(false);
                            }
                        }
                    });
            registerDialogListeners(victoryDialog);
            if (canShowDialogs()) {
                victoryDialog.show();
            }
        }
    }

    /**
     * Stops the last set started by animateView and detaches its listeners; used before an
     * orientation rebuild.
     */
    public void cancelMoveAnimation() {
        if (animSet != null) {
            animSet.cancel();
            animSet.removeAllListeners();
        }
    }

    /**
     * Any user action restarts the idle bounce count, stops a running bounce and restarts the
     * banner count.
     */
    public void resetIdle() {
        idleBounceTicks = 0;
        stopBounce();
        bannerTicks = 0;
    }

    /**
     * Runs once a second; after more than five seconds with the status bar shown, and with no
     * dialog and no bounce, the banner takes its place.
     */
    public void onBannerTick() {
        bannerTicks++;
        if (bannerTicks > 5 && statusBarVisible && !dialogShowing && !bouncing) {
            toggleBanner();
        }
    }

    /**
     * Brings the status bar back if the banner is showing.
     */
    void restoreStatusBar() {
        if (!statusBarVisible) {
            toggleBanner();
        }
    }

    /**
     * Adds the banner task to the timer from startTimer; nothing is scheduled when ads are blocked
     * or disabled.
     */
    void scheduleBannerToggle() {
        if (!isAdBlockedNow() && !AdHelper.isAdDisabled()) {
            TimerTask bannerTimerTask = new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(bannerTask);
                }
            };
            timer.schedule(bannerTimerTask, 1000L, 1000L);
        }
    }

    // switches between the status bar and the ad banner
    public void toggleBanner() {
        // Both directions reset the count, and each time the banner is shown it is refreshed.
        if (!AdHelper.isAdDisabled() && !isAdBlockedNow()) {
            bannerTicks = 0;
            if (statusBarVisible) {
                findViewById(R.id.real_bar).setVisibility(View.GONE);
                adContainer.setVisibility(View.VISIBLE);
                statusBarVisible = false;
                bannerAds.refreshBanner();
            } else {
                View realBar = findViewById(R.id.real_bar);
                adContainer.setVisibility(View.GONE);
                realBar.setVisibility(View.VISIBLE);
                statusBarVisible = true;
            }
        }
    }

    /**
     * Places the hint label just above the banner or status bar; with height 1920, bar 150 and
     * label 60, top margin is 1680 and bottom margin 180, applied only when the bottom margin is
     * at least 50 dp.
     */
    public void positionHintLabel() {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) hintLabel.getLayoutParams();
        int bannerHeight;
        if (adContainer.getVisibility() == View.VISIBLE) {
            bannerHeight = adContainer.getHeight();
        } else {
            bannerHeight = findViewById(R.id.real_bar).getHeight();
        }
        int marginTop = (int) (screenHeight - bannerHeight - hintLabel.getHeight() * 1.5);
        int marginBot = bannerHeight + hintLabel.getHeight() / 2;
        if (ScreenUtil.pxToDp(marginBot) >= 50) {
            lp.height = hintLabel.getHeight();
            lp.setMargins(lp.leftMargin, marginTop, lp.rightMargin, marginBot);
            hintLabel.setLayoutParams(lp);
        }
    }

    /**
     * Stores the level as the string "0", "1" or "2"; gameState only takes it when the next game
     * starts.
     */
    public void OnDialogModeClick(View v) {
        if (!v.isSelected()) {
            settingsDialog.findViewById(R.id.dialog_mode_left).setSelected(false);
            settingsDialog.findViewById(R.id.dialog_mode_middle).setSelected(false);
            settingsDialog.findViewById(R.id.dialog_mode_right).setSelected(false);
            v.setSelected(true);
            SharedPreferences.Editor editor = prefs.edit();
            if (v.getId() == R.id.dialog_mode_left) {
                editor.putString("level", "0");
                level = 0;
            } else if (v.getId() == R.id.dialog_mode_middle) {
                editor.putString("level", "1");
                level = 1;
            } else {
                editor.putString("level", "2");
                level = 2;
            }
            editor.commit();
            showModeMessage();
        }
    }

    /**
     * Flips the switch's selected state and applies the matching setting at once; every switch
     * plays the same click sound.
     */
    public void OnDialogSwitchClick(View v) {
        v.setSelected(!v.isSelected());
        switch (v.getId()) {
            case R.id.dialog_sound_switch:
                settings.setSound(v.isSelected());
                break;
            case R.id.dialog_time_switch:
                settings.setTimeMoves(v.isSelected());
                timeLabel.setVisibility(settings.getTimeMoves() ? View.VISIBLE : View.INVISIBLE);
                moveLabel.setVisibility(settings.getTimeMoves() ? View.VISIBLE : View.INVISIBLE);
                break;
            case R.id.dialog_orient_switch:
                // Turning the lock on fixes the orientation the screen is in now; turning it off
                // lets it follow the device.
                if (v.isSelected()) {
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        settings.setOrientation("2");
                        ScreenUtil.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    } else {
                        settings.setOrientation("1");
                        ScreenUtil.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                } else {
                    settings.setOrientation("0");
                    ScreenUtil.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                }
                ScreenUtil.applyRequestedOrientation(this);
                break;
            case R.id.dialog_autoon_switch:
                settings.setTapMove(v.isSelected());
                break;
            case R.id.dialog_victory_anim:
                settings.setVictoryAnim(v.isSelected());
                break;
            case R.id.dialog_auto_hint:
                settings.setAutoHint(v.isSelected());
                break;
            // Left-handed mode moves slots and cards at once and reverses the bottom bar.
            case R.id.dialog_left_hand:
                settings.setLeftHand(v.isSelected());
                layoutCardSlots(0);
                playMove(0, Move.Position.POS_NONE, -1);
                setBottomBarOrder(v.isSelected());
                break;
            default:
                break;
        }
        gameServices.playSound(3);
    }

    public void incrementMoveCount() {
        gameState.setMoveCount(gameState.getMoveCount() + 1);
    }

    /**
     * Fades the hint label in over 100 ms, holds it 700 ms and fades it out over 100 ms.
     */
    public void flashHintLabel() {
        AnimatorSet fadeSet = new AnimatorSet();
        ValueAnimator alpha = ObjectAnimator.ofFloat(hintLabel, "alpha", 0.0F, 1.0F);
        alpha.setDuration(ANIM_DURATION_SHORT);
        ValueAnimator alpha2 = ObjectAnimator.ofFloat(hintLabel, "alpha", 1.0F, 0.0F);
        alpha2.setDuration(ANIM_DURATION_SHORT);
        alpha2.setStartDelay(ANIM_DURATION_LONG);
        fadeSet.playSequentially(alpha, alpha2);
        fadeSet.start();
    }

    /**
     * Cancels the timer, which stops the refresh and banner tasks, and releases the touch listener
     * and update checker.
     */
    void releaseResources() {
        touchListener.release();
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
        timerTask = null;
        refreshTask = null;
        updateChecker.release();
    }

    /**
     * Confirming finishes the activity; cancelling only closes the dialog.
     */
    void showExitDialog() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.simple_msg, null);
        ((TextView) dialogView.findViewById(R.id.tvMsg)).setText(R.string.quit);
        dialogView.findViewById(R.id.tvOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        exitDialog = builder.create();
        dialogView.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
            }
        });
        if (canShowDialogs()) {
            exitDialog.show();
            exitDialog.getWindow().setLayout(getDialogWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Closes every dialog this class keeps a field for, used before an orientation rebuild.
     */
    void dismissAllDialogs() {
        closeNewGameDialog();
        if (settingsDialog != null) {
            settingsDialog.dismiss();
        }
        if (themeDialog != null) {
            themeDialog.dismiss();
        }
        if (rulesDialog != null) {
            rulesDialog.dismiss();
        }
        if (statsDialog != null) {
            statsDialog.dismiss();
        }
        if (storeDialog != null) {
            storeDialog.dismiss();
        }
        if (newGameDialog != null) {
            newGameDialog.dismiss();
        }
        if (exitDialog != null) {
            exitDialog.dismiss();
        }
        dismissRateDialog();
    }

    void hideHintLabel() {
        ValueAnimator anim = ObjectAnimator.ofFloat(hintLabel, "alpha", 1.0F, 0.0F);
        anim.setDuration(ANIM_DURATION_SHORT);
        anim.start();
    }

    /**
     * A null game counts as over.
     */
    public boolean isGameOver() {
        return gameState == null || gameState.isWon();
    }

    public boolean isHintShowing() {
        return hintShowing;
    }

    public GameState getGameState() {
        return gameState;
    }

    public int getFaceUpStep() {
        return (int) faceUpStep;
    }

    public boolean isBusy() {
        return busy;
    }

    public PileState getDailyChallenge() {
        return dailyChallenge;
    }

    /**
     * The settings card file is applied first and the passed style second, so the argument is the
     * style left in effect.
     */
    @Override
    public void onCardFaceChanged(int style) {
        Card.setCardStyle(settings.getNewCardFile());
        Card.setCardStyle(style);
        refreshCardImages();
    }

    public void animateView(int duration, View view, Point point) {
        animateView(duration, view, point, null);
    }

    public void animateView(int duration, View view, Point point, CardRestoreListener listener) {
        ArrayList<View> views = new ArrayList<View>();
        ArrayList<Point> points = new ArrayList<Point>();
        views.add(view);
        points.add(point);
        animateView(duration, views, points, listener);
    }

    /**
     * Target points are absolute, but movement is by translation relative to the layout left and
     * top; a view at left 100 sent to x 250 animates translationX to 150. Views not measured yet
     * are laid out at the target directly, and when nothing animates the listener is ended with
     * null so follow-up logic still runs.
     */
    public void animateView(int duration, ArrayList<View> views, ArrayList<Point> points,
                            CardRestoreListener listener) {
        animSet = new AnimatorSet();
        ArrayList<com.nineoldandroids.animation.Animator> anims = new ArrayList<com.nineoldandroids.animation.Animator>();
        ArrayList<View> animatedViews = new ArrayList<View>();
        if (cascading) {
            raiseHighlightViews();
        }
        int order = 0;
        for (int i = 0; i < views.size(); i++) {
            View view = views.get(i);
            Point point = points.get(i);
            int x = point.x;
            int y = point.y;
            float currentX = ViewHelper.getX(view);
            float currentY = ViewHelper.getY(view);
            float translationX = ViewHelper.getTranslationX(view);
            float translationY = ViewHelper.getTranslationY(view);
            float targetX = x - view.getLeft();
            float targetY = y - view.getTop();
            // Views already at their target are left out, so the listener only restores views that
            // moved.
            if (x != currentX || y != currentY) {
                if (view.getWidth() != 0 && view.getHeight() != 0) {
                    if (translationX != targetX) {
                        ValueAnimator moveX = ObjectAnimator.ofFloat(view, "translationX", translationX, targetX);
                        if (cascading) {
                            moveX.setStartDelay(order * 80);
                        }
                        anims.add(moveX);
                    }
                    if (translationY != targetY) {
                        ValueAnimator moveY = ObjectAnimator.ofFloat(view, "translationY", translationY, targetY);
                        if (cascading) {
                            moveY.setStartDelay(order * 80);
                        }
                        anims.add(moveY);
                    }
                    animatedViews.add(view);
                    order++;
                } else {
                    view.layout(x, y, CardImageView.getCardWidth() + x,
                            CardImageView.getCardHeight() + y);
                }
            }
        }
        if (anims.size() > 0) {
            animSet.playTogether(anims);
            if (listener != null) {
                listener.setViews(animatedViews);
                animSet.addListener(listener);
            } else {
                animSet.addListener(new CardRestoreListener(animatedViews));
            }
            animSet.setDuration(cascading ? 500L : duration);
            if (useAccelerate) {
                animSet.setInterpolator(ACCELERATE_INTERPOLATOR);
            }
            animSet.start();
        } else if (listener != null) {
            listener.onAnimationEnd(null);
        }
    }

    /**
     * Animates every view, even ones already in place; the delays are used only when the list
     * matches the views one for one, each unit being 5 ms.
     */
    public void animateCardsTo(int duration, ArrayList<View> views, ArrayList<Point> points,
                               ArrayList<Integer> delays, CardRestoreListener listener) {
        ArrayList<com.nineoldandroids.animation.Animator> anims = new ArrayList<com.nineoldandroids.animation.Animator>();
        for (int i = 0; i < views.size(); i++) {
            ValueAnimator moveX = ObjectAnimator.ofFloat(views.get(i), "translationX",
                    ViewHelper.getTranslationX(views.get(i)), points.get(i).x - views.get(i).getLeft());
            ValueAnimator moveY = ObjectAnimator.ofFloat(views.get(i), "translationY",
                    ViewHelper.getTranslationY(views.get(i)), points.get(i).y - views.get(i).getTop());
            moveX.setDuration(duration);
            moveY.setDuration(duration);
            int delay = 0;
            if (delays.size() == views.size()) {
                delay = delays.get(i);
            }
            moveX.setStartDelay(delay * 5);
            moveY.setStartDelay(delay * 5);
            anims.add(moveX);
            anims.add(moveY);
            if (i == views.size() - 1) {
                moveY.addListener(new com.nineoldandroids.animation.AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                        super.onAnimationEnd(animation);
                    }
                });
            }
        }
        AnimatorSet moveSet = new AnimatorSet();
        moveSet.playTogether(anims);
        if (listener != null) {
            listener.setViews(views);
            moveSet.addListener(listener);
        } else {
            moveSet.addListener(new CardRestoreListener(views));
        }
        moveSet.start();
    }

    /**
     * Replaces any show and dismiss listeners already on the dialog.
     */
    public void registerDialogListeners(Dialog dialog) {
        if (dialog != null) {
            dialog.setOnDismissListener(dismissListener);
            dialog.setOnShowListener(showListener);
        }
    }

    /**
     * The no-moves layout has the magic stick button and the other layout the store and test
     * buttons; it reads newGameDialog, so it must be called after that field is set.
     */
    public void populateDialogButtons(View dialogView, boolean noMoves) {
        String[] playTexts = getResources().getStringArray(R.array.play_action_array);
        TextView tvRandom = (TextView) dialogView.findViewById(R.id.tvRandom);
        TextView tvWinning = (TextView) dialogView.findViewById(R.id.tvWinning);
        TextView tvReplay = (TextView) dialogView.findViewById(R.id.tvReplay);
        TextView tvDaily = (TextView) dialogView.findViewById(R.id.tvDaily);
        if (!noMoves) {
            final ImageView testImage = (ImageView) findViewById(R.id.ivTest);
            ((TextView) dialogView.findViewById(R.id.tvControlTestBtnVisibility))
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setTestVisibility(testImage.getVisibility() != View.VISIBLE);
                        }
                    });
            TextView tvStore = (TextView) dialogView.findViewById(R.id.tvStore);
            tvStore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    newGameDialog.dismiss();
                    showStoreDialog();
                }
            });
            setAdButtonText(tvStore);
        }
        TextView dialogTitle = (TextView) newGameDialog.findViewById(R.id.title);
        // Japanese titles shrink by 4 sp on tablets and 8 sp on phones.
        if (JapaneseLocale.isJapanese()) {
            dialogTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                    ScreenUtil.pxToSp((int) dialogTitle.getTextSize()) - (tablet ? 4 : 8));
        }
        tvRandom.setText(playTexts[1]);
        tvWinning.setText(playTexts[2]);
        tvReplay.setText(playTexts[3]);
        tvDaily.setText(R.string.daily_title);
        tvDaily.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCalendarDialog();
                closeNewGameDialog();
            }
        });
        if (noMoves) {
            TextView magic = (TextView) dialogView.findViewById(R.id.magicStick);
            magic.setVisibility(View.VISIBLE);
            magic.setText(getResources().getText(R.string.magic_stick_label) +
                    "(" + settings.getMagicStickNum() + ")");
            magic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMagicStick();
                    closeNewGameDialog();
                }
            });
        }
    }

    /**
     * Writes the board on a new thread so startup does not wait for it.
     */
    public void saveBoardAsync(final Board board) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                GameStorage.saveBoard(board);
            }
        }).start();
    }

    /**
     * Starts the view's flip animation; a card already face up is left alone.
     */
    public void flipIfFaceDown(Card card) {
        if (card != null && !card.isFaceUp()) {
            cardViewMap.get(card).flip();
        }
    }

    /**
     * Replaces the whole view map, so every card view is created fresh and the slots animate to
     * their places over 200 ms.
     */
    public void attachGameState(GameState gameState) {
        this.gameState = gameState;
        cardViewMap = new HashMap<Card, CardImageView>();
        cardParent.removeAllViews();
        createEmptySlots();
        addCardViewsFromPiles();
        layoutCardSlots(200);
        updateUndoButton();
        updateHintButton();
    }

    @Override
    public void onCardBackChanged(String oldBack) {
        gameServices.applyBackground();
        invalidateCardViews();
    }

    /**
     * Reuses the list and fills it with the views of the given cards in their order.
     */
    void setHighlightCards(List<Card> cards) {
        if (highlightViews == null) {
            highlightViews = new ArrayList<View>();
        } else {
            highlightViews.clear();
        }
        for (Card card : cards) {
            highlightViews.add(cardViewMap.get(card));
        }
    }

    /**
     * Refused during a hint, a board move or while already open; after a win it first cancels the
     * victory animation and fades the cards back in.
     */
    void showNewGameDialog(final boolean noMoves) {
        if (!isHintShowing() && !busy && (newGameDialog == null || !newGameDialog.isShowing())) {
            if (gameState.isWon()) {
                if (victoryAnim != null) {
                    victoryAnim.cancel();
                }
                ViewAnimator.fadeIn(getCardViewList(), 0, 0);
            }
            resetIdle();
            SettingDialog.Builder builder = new SettingDialog.Builder(this);
            View dialogView = LayoutInflater.from(this)
                    .inflate(noMoves ? R.layout.new_game_no_moves
                            : R.layout.new_game_store, null);
            newGameDialog = builder.setCustomView(dialogView)
                    .setTitle(R.string.new_game_title)
                    .setPositiveButton(R.string.dialog_close,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    if (noMoves) {
                                        // Closing the no-moves dialog points the player at undo by
                                        // bouncing its button.
                                        bounceUndoButton();
                                    }
                                }
                            })
                    .create();
            populateDialogButtons(dialogView, noMoves);
            registerDialogListeners(newGameDialog);
            newGameDialog.getWindow().setLayout(CardSizes.getScaledWidth(2),
                    CardSizes.getScaledHeight(2));
            if (canShowDialogs()) {
                try {
                    newGameDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public boolean onCardTouched(CardImageView v, Point oldPoint, Point newPoint, boolean dragged) {
        boolean handled;
        // While cards are moving the touch is not handled.
        if (animating) {
            handled = false;
        } else {
            if (!dragged) {
                // A tap during a hint only stops the hint and returns false.
                if (hintShowing) {
                    stopHint();
                    return false;
                }
                // Tap-to-move: the chain of cards to move comes back from gameState, which also
                // lists cards to turn face up; a move costs a point, counts one move and is timed
                // from the last history entry.
                if (settings.getTapMove()) {
                    ArrayList<Card> flippedCards = new ArrayList<Card>();
                    pendingCards = gameState.collectChain(v.getCard(), flippedCards);
                    for (int i = 0; i < flippedCards.size(); i++) {
                        flipCardFaceUp(flippedCards.get(i));
                    }
                    if (pendingCards != null && pendingCards.size() > 0) {
                        gameServices.playSound(2);
                        incrementMoveCount();
                        gameState.setScore(gameState.getScore() - 1);
                        updateUndoButton();
                        playMove(computeMoveDuration(gameState.getMoveHistory()
                                        .get(gameState.getMoveHistory().size() - 1)),
                                Move.Position.POS_NONE, -1);
                        return true;
                    }
                    // Nothing moved, so the tapped sequence wiggles.
                    animateSequence(v);
                }
            }
            Card card = v.getCard();
            // Cards in completed-run piles only refresh the undo button.
            if (gameState.findWasteIndex(card) < 0) {
                boolean releaseSlot = false;
                for (int i = 0; i < 10; i++) {
                    if (gameState.getTableauPile(i).contains(card)) {
                        ArrayList<Card> movable = gameState.getMovableRun(i);
                        // Tapping a card above the movable run toggles that pile's spacing between
                        // packed and full.
                        if (movable != null && !movable.contains(card)) {
                            slotReleased[i] = !slotReleased[i];
                            releaseSlot = true;
                            break;
                        }
                    }
                }
                ArrayList<Move> moves = new ArrayList<Move>();
                // Touching any deal pile deals from the pile gameState targets.
                int deckIndex = gameState.findFoundationIndex(card);
                if (deckIndex >= 0 && deckIndex != gameState.getTargetPile()) {
                    deckIndex = gameState.getTargetPile();
                }
                int mode;
                boolean moved;
                if (deckIndex >= 0) {
                    // When dealing is not allowed a message flashes and nothing moves.
                    if (!gameState.canDeal()) {
                        hintLabel.setText(getResources().getString(R.string.can_not_deal));
                        positionHintLabel();
                        flashHintLabel();
                        updateUndoButton();
                        return true;
                    }
                    pendingCards = gameState.takeDealCards();
                    moves.add(new Move(Move.Action.ACTION_MOVE,
                            Move.Position.POS_STOCK, Move.Position.POS_TABEAU,
                            gameState.getFoundationPile(deckIndex).size(), deckIndex, -1));
                    mode = MODE_DEAL;
                    moved = true;
                } else {
                    // Drop area covers the dragged run from the view's current place; a 3-card run
                    // with cardHeight 150 and faceUpStep 55 covers 260 px.
                    ArrayList<Card> run = gameState.getRunFor(card);
                    float deltaPx = run != null && run.size() > 0
                            ? cardHeight + (run.size() - 1) * faceUpStep : cardHeight;
                    Rect rect = new Rect(v.getLeft(), v.getTop(), (int) (v.getLeft() + cardWidth),
                            (int) (deltaPx + v.getTop()));
                    boolean success = false;
                    GameState.MoveOrigin origin = gameState.getMoveOrigin(v.getCard());
                    Move.Position pos = origin.position;
                    int index = origin.index;
                    if (run != null) {
                        success = false;
                        for (int i = 0; i < 10; i++) {
                            ArrayList<Card> tabeauPile = gameState.getTableauPile(i);
                            CardImageView btmInnerCard;
                            if (tabeauPile.size() > 0) {
                                btmInnerCard = cardViewMap.get(tabeauPile.get(tabeauPile.size() - 1));
                            } else {
                                btmInnerCard = null;
                            }
                            // The pile whose last card is the run's last card is its own pile and
                            // is skipped; an empty pile is tested through its slot view.
                            if (btmInnerCard != cardViewMap.get(run.get(run.size() - 1))) {
                                if (tabeauPile.size() == 0) {
                                    btmInnerCard = emptySlots[i];
                                }
                                if (Rect.intersects(new Rect(btmInnerCard.getLeft(), btmInnerCard.getTop(),
                                        (int) (btmInnerCard.getLeft() + cardWidth),
                                        (int) (btmInnerCard.getTop() + cardHeight)), rect)) {
                                    // The first overlapping pile that accepts the run wins.
                                    success = tryMoveRun(run, i);
                                    if (success) {
                                        moves.add(new Move(Move.Action.ACTION_MOVE, pos,
                                                Move.Position.POS_TABEAU, run.size(), index, i));
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    if (success) {
                        // A successful move also records a face-up step for the source pile.
                        moves.add(new Move(Move.Action.ACTION_FACEUP, pos, pos, 1, index, index));
                        moved = true;
                    } else {
                        moved = false;
                    }
                    // Whether or not it moved, the run is raised and relaid, so a failed drop
                    // snaps back.
                    pendingCards = run;
                    mode = -1;
                }
                if (moved) {
                    gameServices.playSound(2);
                    incrementMoveCount();
                    gameState.setScore(gameState.getScore() - 1);
                } else if (!releaseSlot && !dragged && settings.getTapMove()) {
                    gameServices.playSound(4);
                }
                if (moves.size() > 0) {
                    gameState.recordMoves(moves);
                }
                updateUndoButton();
                playMoveMode(30, Move.Position.POS_NONE, 0, mode);
                return true;
            }
            updateUndoButton();
            handled = true;
        }
        return handled;
    }

    /**
     * Starts idle auto-play after 16 seconds without a touch; autoPlaying is set even when there
     * are no hints, so it does not retry every second until a touch clears it.
     */
    void onAutoHintTick() {
        idleTicks++;
        if (idleTicks > 15 && !autoPlaying && !hintShowing && settings.getAutoHint()) {
            autoPlaying = true;
            ArrayList<Move> hints = gameState.getHints();
            if (hints.size() > 0) {
                autoPlayer.setHints(hints);
                autoPlayer.start();
            }
        }
    }

    /**
     * Scales the undo button up and back every 500 ms until stopBounce cancels it; does nothing
     * when nothing can be undone.
     */
    void bounceUndoButton() {
        if (gameState.canUndo()) {
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(undoLayout, "scaleX", 1.0F, 1.08F, 1.0F);
            scaleX.setDuration(500L);
            scaleX.setRepeatCount(ValueAnimator.INFINITE);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(undoLayout, "scaleY", 1.0F, 1.08F, 1.0F);
            scaleY.setDuration(500L);
            scaleY.setRepeatCount(ValueAnimator.INFINITE);
            bounceSet = new AnimatorSet();
            bounceSet.playTogether(scaleX, scaleY);
            bounceSet.addListener(new com.nineoldandroids.animation.AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
                    super.onAnimationStart(animation);
                    bouncing = true;
                }

                @Override
                public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                    super.onAnimationEnd(animation);
                    bouncing = false;
                }
            });
            bounceSet.start();
        }
    }

    /**
     * Cancelling ends the set, whose listener clears bouncing.
     */
    void stopBounce() {
        if (bounceSet != null) {
            bounceSet.cancel();
        }
    }

    /**
     * Counts only after a win with no bounce or dialog; at six seconds it restarts the count and
     * bounces the play button.
     */
    void onIdleTick() {
        if (gameState.isWon() && !bouncing && !dialogShowing) {
            idleBounceTicks++;
        }
        if (idleBounceTicks > 5 && !dialogShowing) {
            idleBounceTicks = 0;
            bouncePlayButton();
        }
    }

    void bouncePlayButton() {
        // The status bar comes back first so the bouncing bar is visible.
        restoreStatusBar();
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(playLayout, "scaleX", 1.0F, 1.08F, 1.0F);
        scaleX.setDuration(500L);
        scaleX.setRepeatCount(ValueAnimator.INFINITE);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(playLayout, "scaleY", 1.0F, 1.08F, 1.0F);
        scaleY.setDuration(500L);
        scaleY.setRepeatCount(ValueAnimator.INFINITE);
        bounceSet = new AnimatorSet();
        bounceSet.playTogether(scaleX, scaleY);
        bounceSet.addListener(new com.nineoldandroids.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
                super.onAnimationStart(animation);
                bouncing = true;
            }

            @Override
            public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                super.onAnimationEnd(animation);
                bouncing = false;
            }
        });
        bounceSet.start();
    }

    /**
     * Draws cards, turns up exposed tops, counts one move and animates the result over 200 ms.
     */
    void dealFromStock() {
        addPendingCards(gameState.drawStock());
        faceUpTopCards();
        incrementMoveCount();
        playMove(200, Move.Position.POS_NONE, -1);
        updateUndoButton();
    }

    /**
     * Spends a coin to deal; without coins the store opens instead.
     */
    void onMagicStick() {
        if (gameServices.hasCoins()) {
            gameServices.spendCoin();
            dealFromStock();
        } else {
            showStoreDialog();
        }
    }

    void showStoreDialog() {
        SettingDialog.Builder builder = new SettingDialog.Builder(this);
        // The ad-free store layout is used once ads are blocked, and the remove-ads image is
        // hidden.
        int layoutId = AdHelper.isAdBlocked(prefs) ? R.layout.store_no_ad : R.layout.store_ad;
        View dialogView = LayoutInflater.from(this).inflate(layoutId, null);
        builder.setCustomView(dialogView);
        builder.setTitle(R.string.store_title);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        if (AdHelper.isAdBlocked(prefs)) {
            dialogView.findViewById(R.id.ivRmAds).setVisibility(View.GONE);
        }
        storeDialog = builder.create();
        registerDialogListeners(storeDialog);
        storeDialog.getWindow().setLayout(CardSizes.getScaledWidth(5), CardSizes.getScaledHeight(5));
        if (canShowDialogs()) {
            storeDialog.show();
        }
    }

    /**
     * Only the first win for a date is stored; the date and request code are appended together to
     * keep the lists parallel, then saved and reported.
     */
    public void recordDailyWin() {
        if (!dailyChallenge.getNames().contains(calendarDialog.getSelectedDate())) {
            dailyChallenge.getNames().add(calendarDialog.getSelectedDate());
            dailyChallenge.getValues().add(calendarDialog.getRequestCode());
            GameStorage.saveDailyChallenge(dailyChallenge);
            gameServices.submitCrownCount();
            gameServices.submitAchievements();
        }
    }

    /**
     * A new calendar each time; its selected date and request code are read later by
     * startDailyGame and recordDailyWin.
     */
    public void showCalendarDialog() {
        calendarDialog = new CalendarDialog(this);
        dailyDialog = calendarDialog.createDialog(dailyChallenge, gamesHelper);
        if (canShowDialogs()) {
            dailyDialog.show();
        }
    }

    /**
     * An unfinished game counts as a loss; the deal comes from the calendar's request code, and
     * cards are moved above the top centre so the relayout deals them in.
     */
    public void startDailyGame() {
        if (!gameState.isWon()) {
            lostCount++;
            recordLoss();
        }
        if (level != gameState.getLevel()) {
            gameState.setLevel(level);
        }
        gameState.setupDeal(false);
        gameState.loadDeal(winMatrix, calendarDialog.getRequestCode());
        resetSlotFlags();
        startNewGame();
        ViewAnimator.moveToPoint(getCardViewList(), new Point((int) (screenWidth / 2.0F), (int) -cardHeight), 0, 0);
        ViewAnimator.popIn(getCardViewList(), 0, 0);
        refreshCardViews();
    }

    /**
     * Hides the recommend button once it should no longer show.
     */
    public void checkRecommendReveal() {
        if (!gameServices.shouldShowRatePrompt() && recLayout != null) {
            setRecVisible(false);
        }
    }

    /**
     * Sizes the recommend container to the undo button's height and the image to its width, then
     * fades it in over one second.
     */
    public void showRecommendButton() {
        if (gameServices.shouldShowRatePrompt()) {
            recLayout = (LinearLayout) findViewById(R.id.llRec);
            recImage = (ImageView) findViewById(R.id.ivRec);
            recImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRecommend(v);
                    gameServices.setHasRated(true);
                }
            });
            recLayout.setVisibility(View.VISIBLE);
            com.nineoldandroids.animation.Animator anim = ObjectAnimator.ofFloat(recLayout, "alpha", 0.0F, 1.0F);
            anim.setDuration(1000L);
            anim.start();
            int undoHeight = undoBtn.getHeight();
            AppLog.logDevDelta("ls: " + undoHeight);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) recLayout.getLayoutParams();
            if (lp == null) {
                lp = new RelativeLayout.LayoutParams(undoHeight, undoHeight);
            }
            lp.width = undoHeight;
            lp.height = undoHeight;
            recLayout.setLayoutParams(lp);
            int recImgWidth = undoBtn.getWidth();
            LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) recImage.getLayoutParams();
            if (lp2 == null) {
                lp2 = new LinearLayout.LayoutParams(recImgWidth, recImgWidth);
            }
            lp2.width = recImgWidth;
            lp2.height = recImgWidth;
            lp2.gravity = Gravity.CENTER;
            recImage.setLayoutParams(lp2);
        }
    }

    public void showRecIfReady() {
        if (gameServices.shouldRecommend()) {
            openRecActivity();
        }
    }

    /**
     * Opens the recommendation screen in a new task and counts the showing.
     */
    public void openRecActivity() {
        Intent intent = new Intent(this, RecActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        gameServices.incrementRecommendTime();
        AdHelper.logMobInterShown("??");
        startActivity(intent);
    }

    /**
     * Dialogs are shown only while the activity is not finishing.
     */
    public boolean canShowDialogs() {
        return !isFinishing();
    }

    /**
     * Returns views in card order; a card without a view gives a null entry.
     */
    List<View> viewsFor(List<Card> cards) {
        List<View> views = new ArrayList<View>();
        for (Card card : cards) {
            views.add(cardViewMap.get(card));
        }
        return views;
    }

    /**
     * Creates the banner manager once and loads banner and interstitial only while ads are not
     * blocked.
     */
    public void loadAds() {
        if (!isAdBlockedNow()) {
            if (bannerAds == null) {
                bannerAds = new AdManager();
            }
            bannerAds.loadBanner();
            if (!isAdBlockedNow()) {
                bannerAds.loadInterstitial();
                bannerAds.setListener(new BannerListener() {
                    @Override
                    public void onLoaded(Banner banner) {
                    }

                    @Override
                    public void onFailed(Banner banner) {
                    }

                    @Override
                    public void onClicked(Banner banner) {
                    }
                });
                bannerAds.setContainer(adContainer);
            }
        }
    }

    /**
     * Like animateView, but each view listed in laterViews starts order * duration later; with 200
     * ms the fourth new top card (order 3) starts at 600 ms, and views not listed start at once.
     */
    public void animateLayoutViews(int duration, ArrayList<View> views, ArrayList<Point> points,
                                   ArrayList<View> laterViews, CardRestoreListener listener) {
        AnimatorSet layoutSet = new AnimatorSet();
        ArrayList<com.nineoldandroids.animation.Animator> anims = new ArrayList<com.nineoldandroids.animation.Animator>();
        ArrayList<View> animatedViews = new ArrayList<View>();
        for (int i = 0; i < views.size(); i++) {
            View view = views.get(i);
            if (points.get(i).x != ViewHelper.getX(view) || points.get(i).y != ViewHelper.getY(view)) {
                int width = view.getWidth();
                int height = view.getHeight();
                if (width != 0 && height != 0) {
                    int order = laterViews.indexOf(view);
                    if (ViewHelper.getTranslationX(view) != points.get(i).x - views.get(i).getLeft()) {
                        ValueAnimator moveX = ObjectAnimator.ofFloat(view, "translationX",
                                ViewHelper.getTranslationX(view), points.get(i).x - views.get(i).getLeft());
                        if (order >= 0) {
                            moveX.setStartDelay(order * duration);
                        }
                        moveX.setDuration(duration);
                        anims.add(moveX);
                    }
                    if (ViewHelper.getTranslationY(views.get(i)) != points.get(i).y - views.get(i).getTop()) {
                        ValueAnimator moveY = ObjectAnimator.ofFloat(view, "translationY",
                                ViewHelper.getTranslationY(view), points.get(i).y - views.get(i).getTop());
                        if (order >= 0) {
                            moveY.setStartDelay(order * duration);
                        }
                        moveY.setDuration(duration);
                        anims.add(moveY);
                    }
                    animatedViews.add(view);
                } else {
                    view.layout(points.get(i).x, points.get(i).y, width + points.get(i).x,
                            points.get(i).y + height);
                }
            }
        }
        if (anims.size() > 0) {
            layoutSet.playTogether(anims);
            if (listener != null) {
                listener.setViews(animatedViews);
                layoutSet.addListener(listener);
            } else {
                layoutSet.addListener(new CardRestoreListener(animatedViews));
            }
            layoutSet.addListener(new com.nineoldandroids.animation.AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                    super.onAnimationEnd(animation);
                }
            });
            layoutSet.start();
        } else if (listener != null) {
            listener.onAnimationEnd(null);
        }
    }

    /**
     * Copies the board rows into winMatrix row by row.
     */
    public void loadBoard(final Board board) {
        // Filled before returning: loadGameState builds the new game from winMatrix right after.
        new Runnable() {
            @Override
            public void run() {
                ArrayList<int[]> rows = board.getRows();
                winMatrix = new int[rows.size()][];
                for (int i = 0; i < rows.size(); i++) {
                    winMatrix[i] = rows.get(i);
                }
            }
        }.run();
    }

    /**
     * Sets the card face up and repaints without the flip animation that flipIfFaceDown uses.
     */
    public void flipCardFaceUp(Card card) {
        if (card != null && !card.isFaceUp()) {
            card.setFaceUp(true);
            cardViewMap.get(card).postInvalidate();
        }
    }

    @Override
    public void onGameBackChanged(String oldBack) {
        updateBackground();
    }

    /**
     * Order matters: screen size, then top margin, then orientation metrics, then the steps
     * derived from cardHeight; maxBoardHeight leaves 45 dp below the pile area, and every call
     * schedules a delayed effects layout.
     */
    public void updateLayoutMetrics(boolean measure) {
        if (measure) {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels;
        }
        topMargin = ScreenUtil.dpToPx(25);
        if (ScreenUtil.isTablet()) {
            topMargin = ScreenUtil.dpToPx(30);
        }
        if (screenWidth > screenHeight) {
            measureLandscape();
        } else {
            measurePortrait();
        }
        iconSize = Math.min(ScreenUtil.dpToPx(40), iconSize);
        // Derived steps: rowGap a third of a card height, face-down cards cardHeight / 8 apart.
        rowGap = (float) (cardHeight / 3.0);
        faceDownStep = cardHeight / 8.0F;
        CardImageView.setCardWidth((int) cardWidth);
        CardImageView.setCardHeight((int) cardHeight);
        maxBoardHeight = screenHeight - ScreenUtil.dpToPx(45) - topMargin;
        CardSizes.setScaleX(screenWidth);
        CardSizes.setScaleY(screenHeight);
        scheduleLayoutTick();
    }

    /**
     * Tablets get four fifths of the width in portrait and half in landscape; phones wrap content.
     */
    public int getDialogWidth() {
        int dw;
        if (tablet) {
            dw = OrientationUtils.isPortrait() ? (int) screenWidth / 5 * 4 : (int) screenWidth / 2;
        } else {
            if (OrientationUtils.isPortrait()) {
                int portraitWidth = (int) screenWidth / 8 * 7;
            } else {
                int landscapeWidth = (int) screenWidth / 12 * 7;
            }
            dw = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        return dw;
    }

    public CardImageView getCardView(Card card) {
        return cardViewMap.get(card);
    }

    /**
     * One-button message dialog; the text is also written to the log.
     */
    public void showAlert(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.simple_msg, null);
        builder.setView(dialogView);
        ((TextView) dialogView.findViewById(R.id.tvMsg)).setText(msg);
        dialogView.findViewById(R.id.tvCancel).setVisibility(View.GONE);
        final AlertDialog msgDialog = builder.create();
        dialogView.findViewById(R.id.tvOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                msgDialog.dismiss();
            }
        });
        if (canShowDialogs()) {
            msgDialog.show();
        }
        AppLog.logBd("Showing alert dialog: " + msg);
    }

    /**
     * After a win the dialog offers rating, feedback and cancel; otherwise it offers rating and
     * cancel, and rating then also marks ads as blocked.
     */
    void showRateDialog(final boolean won) {
        ThreeButtonDialog.Builder rateDialogBuilder = new ThreeButtonDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_rt_content, null);
        rateDialogBuilder
                .setTitle(getResources().getString(R.string.rt_title))
                .setPositiveButton(R.string.rt_rt,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ratePrompt.openStore(MainActivity.this);
                                if (!won) {
                                    AdHelper.setAdBlocked(prefs, true);
                                }
                                dismissRateDialog();
                                RateLogger.logRatedResult(won, VersionInfo.getVersion());
                            }
                        })
                .setNegativeButton(R.string.rt_cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                dismissRateDialog();
                            }
                        })
                .setCustomView(dialogView);
        if (won) {
            rateDialogBuilder
                    .setNeutralButton(R.string.rt_fb,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ratePrompt.sendFeedback(MainActivity.this, "mailto:feedback@mail.example");
                                    dismissRateDialog();
                                    RateLogger.logFeedback(true, VersionInfo.getVersion());
                                }
                            });
        }
        rateDialog = rateDialogBuilder.create();
        registerDialogListeners(rateDialog);
        TextView msg1 = (TextView) rateDialog.findViewById(R.id.msg);
        TextView msg2 = (TextView) rateDialog.findViewById(R.id.msgTwo);
        if (won) {
            msg1.setVisibility(View.VISIBLE);
            msg2.setVisibility(View.GONE);
        } else {
            msg1.setVisibility(View.GONE);
            msg2.setVisibility(View.VISIBLE);
        }
        if (canShowDialogs()) {
            rateDialog.show();
            RateLogger.logRateType(won, VersionInfo.getVersion());
        }
    }

    public void closeNewGameDialog() {
        if (newGameDialog != null) {
            newGameDialog.dismiss();
        }
    }

    public void logError(String msg) {
        AppLog.logBd("**** ???? Error: " + msg);
    }

    public void setDialogShowing(boolean showing) {
        dialogShowing = showing;
    }

    /**
     * Any touch resets the idle count; during auto-play or a hint the touch is swallowed and only
     * stops them.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        idleTicks = 0;
        boolean dispatched;
        if (!autoPlaying && !isHintShowing()) {
            dispatched = super.dispatchTouchEvent(ev);
        } else {
            if (autoPlaying) {
                resetTransientState();
            }
            if (isHintShowing()) {
                stopHint();
            }
            dispatched = true;
        }
        return dispatched;
    }

    /**
     * Tablets get 19 sp for every label and button; the hint label is faded out first.
     */
    public void applyTextSizes() {
        hideHintLabel();
        if (ScreenUtil.isTablet()) {
            scoreLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
            timeLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
            moveLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
            settingBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
            themeBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
            playBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
            hintBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
            undoBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
            hintLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
        }
    }

    public void showError(String msg) {
        AppLog.logBd("**** ???? Error: " + msg);
        showAlert("Error: " + msg);
    }

    /**
     * Left-handed play reverses the five button groups.
     */
    void setBottomBarOrder(boolean leftHand) {
        View[] views = new View[]{settingsLayout, themeLayout, playLayout,
                hintLayout, undoLayout};
        bottomBar.removeAllViews();
        if (leftHand) {
            for (int i = 4; i >= 0; i--) {
                bottomBar.addView(views[i]);
            }
        } else {
            for (int i = 0; i < 5; i++) {
                bottomBar.addView(views[i]);
            }
        }
        bottomBar.postInvalidate();
    }

    /**
     * Needs prefs and tablet already set; ends by loading the deal data that loadGameState uses.
     */
    public void loadSettings() {
        settings = GameSettings.getInstance(prefs, tablet);
        applyOrientation();
        if (!settings.getTimeMoves()) {
            timeLabel.setVisibility(View.INVISIBLE);
            moveLabel.setVisibility(View.INVISIBLE);
        }
        if (!settings.getHints()) {
            hintBtn.setVisibility(View.INVISIBLE);
        }
        lostCount = settings.getLostCount();
        Card.setCardStyle(settings.getNewCardFile());
        level = settings.getLevel();
        loadWinMatrix();
    }

    public void setTestVisibility(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        ImageView hintTest = (ImageView) findViewById(R.id.ivTest);
        ImageView hintTestLeft = (ImageView) findViewById(R.id.ivTestLeft);
        ImageView hintTestRight = (ImageView) findViewById(R.id.ivTestRight);
        List<ImageView> testViews = new ArrayList<ImageView>();
        testViews.add(hintTest);
        testViews.add(hintTestLeft);
        testViews.add(hintTestRight);
        for (ImageView testVis : testViews) {
            if (testVis != null) {
                testVis.setVisibility(visibility);
            }
        }
    }

    /**
     * "0" follows the device, "1" locks portrait, "2" locks landscape.
     */
    public void applyOrientation() {
        String orientation = settings.getOrientation();
        if (orientation.equals("0")) {
            ScreenUtil.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else if (orientation.equals("1")) {
            ScreenUtil.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (orientation.equals("2")) {
            ScreenUtil.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        ScreenUtil.applyRequestedOrientation(this);
    }

    public void setRecVisible(boolean vis) {
        if (recLayout != null) {
            recLayout.setVisibility(vis ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * First run reads the raw resource and saves it as a board on a background thread; later runs
     * load the saved board and fill winMatrix from it.
     */
    public void loadWinMatrix() {
        Board board = GameStorage.loadBoard();
        if (board == null) {
            Board newBoard = new Board();
            ArrayList<int[]> initList = new ArrayList<int[]>();
            winMatrix = IntMatrixLoader.loadIntMatrix(R.raw.win);
            for (int i = 0; i < winMatrix.length; i++) {
                initList.add(winMatrix[i]);
            }
            newBoard.setRows(initList);
            saveBoardAsync(newBoard);
        } else {
            loadBoard(board);
        }
    }

    /**
     * Refills and returns the shared list, so callers must not keep it across changes.
     */
    List<View> getCardViewList() {
        refreshAllViews();
        return allCardViews;
    }

    // splits all card views into four groups for the victory animation
    List<List<View>> getCardViewGroups() {
        // Tableau views come first, then deal piles and completed runs; each group holds
        // views.size() / 4 views, so with 106 views each holds 26 and the last two belong to none.
        AppLog.logDevAlpha("??");
        refreshAllViews();
        List<View> views = new ArrayList<View>();
        for (int i = 0; i < 10; i++) {
            List<Card> pile = gameState.getTableauPile(i);
            for (int j = 0; j < pile.size(); j++) {
                views.add(cardViewMap.get(pile.get(j)));
            }
        }
        for (int i = 0; i < 5; i++) {
            List<Card> pile = gameState.getFoundationPile(i);
            for (int j = 0; j < pile.size(); j++) {
                views.add(cardViewMap.get(pile.get(j)));
            }
        }
        for (int i = 0; i < 8; i++) {
            List<Card> pile = gameState.getWastePile(i);
            for (int j = 0; j < pile.size(); j++) {
                views.add(cardViewMap.get(pile.get(j)));
            }
        }
        List<List<View>> groups = new ArrayList<List<View>>();
        AppLog.logDevAlpha("all size: " + views.size());
        int groupSize = views.size() / 4;
        for (int i = 0; i < 4; i++) {
            int start = groupSize * i;
            List<View> group = new ArrayList<View>();
            for (int j = 0; j < groupSize; j++) {
                group.add(views.get(j + start));
            }
            groups.add(group);
            AppLog.logDevAlpha("single views.size: " + group.size());
        }
        return groups;
    }

    /**
     * In portrait bottomWidth is -1: the bar gets MATCH_PARENT and the status view, cast to -1,
     * the same value; an open calendar dialog is rebuilt to fit the new size.
     */
    public void updateBottomBarLayout() {
        int barWidth = bottomWidth > 0.0F ? (int) bottomWidth : ViewGroup.LayoutParams.MATCH_PARENT;
        ViewGroup.LayoutParams barParams = bottomBar.getLayoutParams();
        barParams.width = barWidth;
        bottomBar.setLayoutParams(barParams);
        ViewGroup.LayoutParams statusParams = statusView.getLayoutParams();
        statusParams.width = (int) bottomWidth;
        statusView.setLayoutParams(statusParams);
        if (firstLaunch) {
        }
        shrinkIcon(settingBtn);
        shrinkIcon(themeBtn);
        shrinkIcon(playBtn);
        shrinkIcon(hintBtn);
        shrinkIcon(undoBtn);
        if (victoryDialog != null) {
            victoryDialog.refresh();
        }
        if (dailyDialog != null && dailyDialog.isShowing()) {
            dailyDialog.dismiss();
            showCalendarDialog();
        }
    }

    public float getScreenWidthPx() {
        return screenWidth;
    }

    public float getScreenHeightPx() {
        return screenHeight;
    }

    /**
     * With ads blocked only the event is logged; otherwise a ready interstitial shows, or else a
     * recommendation when due.
     */
    void showAdOrRecommend() {
        if (isAdBlockedNow()) {
            AnalyticsLogger.logEvent("Ad Block");
        } else if (bannerAds.isInterstitialReady()) {
            showInterstitial();
        } else {
            showRecIfReady();
        }
    }

    /**
     * An unfinished game counts as a loss and a won one resets the streak; random and winning
     * deals both load request 0 with a different setupDeal flag, replay reuses the current deal,
     * and cards start above the screen so the deal animation brings them in.
     */
    public void newGameAction(View view) {
        int viewId = view.getId();
        if (!gameState.isWon()) {
            lostCount++;
            recordLoss();
        } else {
            lostCount = 0;
        }
        if (lostCount >= 2) {
        }
        settings.setLostCount(lostCount);
        if (R.id.tvRandom == viewId) {
            if (level != gameState.getLevel()) {
                gameState.setLevel(level);
            }
            gameState.setupDeal(true);
            gameState.loadDeal(winMatrix, 0);
        } else if (R.id.tvWinning == viewId) {
            if (level != gameState.getLevel()) {
                gameState.setLevel(level);
            }
            gameState.setupDeal(false);
            gameState.loadDeal(winMatrix, 0);
        } else if (R.id.tvReplay == viewId) {
            gameState.replayGame();
        }
        CalendarDialog.setPlayed(false);
        resetSlotFlags();
        startNewGame();
        Point dropPoint = new Point((int) (screenWidth - cardWidth) / 2, (int) -cardHeight);
        ViewAnimator.moveToPoint(getCardViewList(), dropPoint, 0, 0);
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshCardViews();
            }
        }, 0L);
        closeNewGameDialog();
    }

    /**
     * Shows an ad or recommendation only when AdHelper allows it now.
     */
    void showAdIfAllowed() {
        if (AdHelper.shouldShowAd()) {
            showAdOrRecommend();
        }
    }

    /**
     * Codes 1 and 2 come from the image picker for card back and game background; 10001 goes to
     * game services. The card back is decoded at 104 by 145 and the background at 600 wide by 600
     * rounded down to the scale factor, for example 595 with a factor of 7.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        int width = 600;
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 1 && requestCode != 2) {
            if (10001 == requestCode) {
                gameServices.onActivityResult(requestCode, resultCode, data);
            }
        } else if (resultCode == RESULT_OK) {
            Uri uri = data.getData();
            int height = 145;
            if (requestCode == 2) {
                height = 600 / ScreenUtil.getScaleFactor() * ScreenUtil.getScaleFactor();
            } else {
                width = 104;
            }
            Bitmap bitmap = ImageUtils.decodeBitmap(ImageUtils.getPath(uri, this), width, height);
            if (bitmap != null && themeDialog != null) {
                ImageUtils.saveBitmap(bitmap,
                        requestCode == 1 ? themeDialog.getCardBack() : themeDialog.getGameBack(), this);
                if (requestCode == 1) {
                    themeDialog.refreshCardBack();
                } else {
                    themeDialog.refreshGameBack();
                }
            }
        }
    }

    /**
     * Back asks before quitting.
     */
    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    public void onBuyRmAds(View view) {
        gameServices.launchPurchase("com.beltenex.solitaire.noads");
    }

    public void onBuyTie1(View view) {
        gameServices.launchPurchase("com.beltenex.solitaire.tie1");
    }

    public void onBuyTie10(View view) {
        gameServices.launchPurchase("com.beltenex.solitaire.tie10");
    }

    public void onBuyTie3(View view) {
        gameServices.launchPurchase("com.beltenex.solitaire.tie3");
    }

    public void onBuyTie5(View view) {
        gameServices.launchPurchase("com.beltenex.solitaire.tie5");
    }

    /**
     * Rebuilds only when the stored sides and the new ones disagree in shape; views are recreated,
     * slots and cards placed without animation and ads reloaded, and the orientation is recorded
     * either way.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        AnalyticsLogger.logOrientation();
        if (configuration.orientation != orientation) {
            deferAutoMove = true;
            setRecVisible(false);
            cancelMoveAnimation();
            stopHint();
            resetTransientState();
            dismissAllDialogs();
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            if (screenWidth > screenHeight && metrics.widthPixels < metrics.heightPixels
                    || screenWidth < screenHeight && metrics.widthPixels > metrics.heightPixels) {
                screenWidth = metrics.widthPixels;
                screenHeight = metrics.heightPixels;
                updateLayoutMetrics(true);
                cardParent.removeAllViews();
                CardImageView.recycleAll();
                if (cardViewMap != null) {
                    cardViewMap.clear();
                } else {
                    cardViewMap = new HashMap<Card, CardImageView>();
                }
                createEmptySlots();
                layoutCardSlots(0);
                addCardViewsFromPiles();
                playMove(0, Move.Position.POS_NONE, -1);
                updateBackground();
                updateBottomBarLayout();
                loadAds();
                if (!isAdBlockedNow() && !AdHelper.isAdDisabled()) {
                    bannerAds.refreshBanner();
                }
            }
        }
        orientation = configuration.orientation;
        super.onConfigurationChanged(configuration);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getItemId() == cardParent.getId() && item.getOrder() == 1) {
        }
        return super.onContextItemSelected(item);
    }

    /**
     * The layout is chosen from the saved left-hand preference before settings are loaded.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsLogger.logOrientation();
        prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        setContentView(prefs.getBoolean("leftHand", false) ? R.layout.activity_main_left
                : R.layout.activity_main);
        ScreenUtil.init(this);
        bindViews();
        initGame();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        if (view == cardParent) {
        }
    }

    /**
     * Frees card bitmaps, the receiver, billing and the timer.
     */
    @Override
    protected void onDestroy() {
        CardImageView.recycleAll();
        if (cardViewMap != null) {
            for (Map.Entry<Card, CardImageView> entry : cardViewMap.entrySet()) {
                entry.getValue().recycleFace();
            }
        }
        unregisterReceiver(screenOffReceiver);
        gameServices.disposeBilling();
        releaseResources();
        super.onDestroy();
    }

    /**
     * Throttled to one per second and refused after a win, during a hint, undo or board move;
     * every tenth press shows an ad instead, and no hint at all opens the new-game dialog with the
     * magic stick.
     */
    public void onHint(View view) {
        if (System.currentTimeMillis() - lastHintTime >= 1000L && !gameState.isHintDisabled()
                && !gameState.isWon() && !isHintShowing() && !undoInProgress && !busy) {
            lastHintTime = System.currentTimeMillis();
            resetIdle();
            hintCount++;
            if (hintCount % 10 == 0) {
                HintFlag.setHint(true);
                showAdIfAllowed();
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        HintFlag.setHint(false);
                    }
                }, 1000L);
            } else {
                ArrayList<Move> hints = gameState.getHints();
                if (hints.size() == 0) {
                    showNewGameDialog(true);
                } else {
                    autoPlayer.setHints(hints);
                    if (autoPlaying) {
                        resetTransientState();
                    }
                    hintShowing = true;
                    autoPlayer.start();
                }
            }
        }
    }

    /**
     * Stops the clock and releases sounds.
     */
    @Override
    protected void onPause() {
        super.onPause();
        gameServices.releaseSounds();
        paused = true;
    }

    public void onRecommend(View view) {
        UpdateChecker.openMarket("blue.panda.studios.piano.gametiles");
    }

    /**
     * After the grant, opens the picker for the choice that asked for it; a denial does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PermissionRequester.REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (5002 == pendingPermission) {
                        startActivityForResult(new Intent(Intent.ACTION_PICK,
                                MediaStore.Images.Media.INTERNAL_CONTENT_URI), 2);
                        break;
                    }
                    if (5001 == pendingPermission) {
                        startActivityForResult(new Intent(Intent.ACTION_PICK,
                                MediaStore.Images.Media.INTERNAL_CONTENT_URI), 1);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * First launch builds the overlays and bar and shows the splash; every resume reloads the
     * background and restarts the clock.
     */
    @Override
    protected void onResume() {
        super.onResume();
        gameServices.initSounds();
        if (firstLaunch) {
            createCardPool();
            updateBottomBarLayout();
            showSplash();
        }
        updateBackground();
        paused = false;
    }

    /**
     * Built once per opening and cleared when closed; it reuses the measured settings dialog size.
     */
    public void onRules(View view) {
        if (rulesDialog == null || !rulesDialog.isShowing()) {
            rulesDialog = new SettingDialog.Builder(this).setTitle(R.string.help_rules)
                    .setNegativeButton(R.string.dialog_close, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (rulesDialog != null) {
                                rulesDialog.dismiss();
                                rulesDialog = null;
                            }
                        }
                    }).setCustomViewLayout(R.layout.dialog_rules_content).create();
            TextView content = (TextView) rulesDialog.findViewById(R.id.text_content);
            content.setText(getResources().getString(R.string.game_rules_spider));
            content.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                    getResources().getInteger(R.integer.rules_tv_font_size));
            if (canShowDialogs()) {
                if (settingsDialog != null) {
                    settingsDialog.dismiss();
                }
                rulesDialog.show();
                rulesDialog.getWindow().setLayout(dialogWidth, dialogHeight);
            }
        }
    }

    /**
     * Refused during a move or hint; 400 ms after showing, the dialog's size is measured for the
     * other dialogs.
     */
    public void onSetting(View view) {
        if (!busy && !isHintShowing()) {
            resetIdle();
            SettingDialog.Builder builder = new SettingDialog.Builder(this);
            final View content = LayoutInflater.from(this).inflate(R.layout.dialog_setting_content, null);
            settingsDialog = builder.setTitle(R.string.setting_title)
                    .setNegativeButton(R.string.dialog_close, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (settingsDialog != null) {
                                settingsDialog.dismiss();
                                settingsDialog = null;
                            }
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            onSettingsClosed();
                        }
                    }).setCustomView(content).create();
            initSettingsDialog();
            registerDialogListeners(settingsDialog);
            settingsDialog.getWindow().setLayout(CardSizes.getScaledWidth(0), CardSizes.getScaledHeight(0));
            if (canShowDialogs()) {
                settingsDialog.show();
            }
            // measure the settings dialog once it is laid out, other dialogs reuse its size
            content.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dialogWidth = content.getWidth();
                    if (settingsDialog != null) {
                        dialogHeight = settingsDialog.getWindow().getDecorView().getHeight();
                        AppLog.logDevGamma("setting_dialog_height: dialog  " + dialogHeight);
                    }
                }
            }, 400L);
        }
    }

    /**
     * Shows an ad or recommendation if a resume asked for one, then clears the request.
     */
    @Override
    protected void onStart() {
        super.onStart();
        paused = false;
        bindPlayButton();
        FlurryAgent.onStartSession(this);
        if (ResumeAdFlag.isPending()) {
            showAdOrRecommend();
        }
        ResumeAdFlag.setPending(false);
        gamesHelper.connect();
    }

    /**
     * Uses StatsDialog; reset asks for confirmation and saves statistics.
     */
    public void onStatistics(View view) {
        DialogInterface.OnClickListener resetListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showResetConfirm();
                saveStats();
            }
        };
        statsDialog = new StatsDialog(piles, resetListener).createDialog(this);
        registerDialogListeners(statsDialog);
        if (canShowDialogs()) {
            if (settingsDialog != null) {
                settingsDialog.dismiss();
            }
            statsDialog.show();
            statsDialog.getWindow().setLayout(dialogWidth, dialogHeight);
        }
    }

    /**
     * Builds one table per level, each with nine label and value rows; the win rate adds 1e-6 to
     * the divisor so 0 games show 0.00%, and 3 wins with 1 loss show 75.00%.
     */
    public void onStatistics0(View view) {
        new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showResetConfirm();
                saveStats();
            }
        };
        if (statsDialog == null || !statsDialog.isShowing()) {
            statsDialog = new SettingDialog.Builder(this).setTitle(R.string.statistics)
                    .setPositiveButton(R.string.reset_stat, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (statsDialog != null) {
                                showResetConfirm();
                                statsDialog.dismiss();
                                statsDialog = null;
                                saveStats();
                            }
                        }
                    }).setNegativeButton(R.string.dialog_close, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (statsDialog != null) {
                                statsDialog.dismiss();
                                statsDialog = null;
                            }
                        }
                    }).setCustomViewLayout(R.layout.dialog_statistics_content).create();
            ScrollViewWithMaxHeight scrollView =
                    (ScrollViewWithMaxHeight) statsDialog.findViewById(R.id.max_height_scroll);
            TableLayout easyTable = (TableLayout) statsDialog.findViewById(R.id.easy_table);
            TableLayout mediumTable = (TableLayout) statsDialog.findViewById(R.id.med_table);
            TableLayout hardTable = (TableLayout) statsDialog.findViewById(R.id.hard_table);
            LevelStats stats = null;
            for (int level = 0; level < 3; level++) {
                if (level == 0) {
                    stats = piles.getEasyStats();
                } else if (level == 1) {
                    stats = piles.getMediumStats();
                } else if (level == 2) {
                    stats = piles.getHardStats();
                }
                for (int row = 0; row < 9; row++) {
                    TableRow tableRow = new TableRow(this);
                    String label = "";
                    String value = "";
                    switch (row) {
                        case 0:
                            label = getResources().getString(R.string.stat_won);
                            value = String.format(Locale.getDefault(), "%d(%.2f%%)", stats.getWon(),
                                    100.0 * stats.getWon() / (stats.getWon() + stats.getLostCount() + 1e-06));
                            break;
                        case 1:
                            label = getResources().getString(R.string.stat_lose);
                            value = String.valueOf(stats.getLostCount());
                            break;
                        case 2:
                            label = getResources().getString(R.string.stat_swtime);
                            value = String.format(Locale.getDefault(), "%d:%02d", stats.getShortestWinTime() / 60,
                                    stats.getShortestWinTime() % 60);
                            break;
                        case 3:
                            label = getResources().getString(R.string.stat_lwtime);
                            value = String.format(Locale.getDefault(), "%d:%02d", stats.getLongestWinTime() / 60,
                                    stats.getLongestWinTime() % 60);
                            break;
                        case 4:
                            label = getResources().getString(R.string.stat_awtime);
                            value = String.format(Locale.getDefault(), "%d:%02d", stats.getAverageWinTime() / 60,
                                    stats.getAverageWinTime() % 60);
                            break;
                        case 5:
                            label = getResources().getString(R.string.stat_fwmove);
                            value = String.valueOf(stats.getFewestWinMoves());
                            break;
                        case 6:
                            label = getResources().getString(R.string.stat_mwmove);
                            value = String.valueOf(stats.getMostWinMoves());
                            break;
                        case 7:
                            label = getResources().getString(R.string.stat_nundo);
                            value = String.valueOf(stats.getUndoCount());
                            break;
                        case 8:
                            label = getResources().getString(R.string.stat_highest_score).replace(":", "");
                            value = String.valueOf(stats.getHighestScore());
                            break;
                        default:
                            break;
                    }
                    TextView labelView = new TextView(this);
                    labelView.setTextColor(Color.WHITE);
                    labelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                            getResources().getInteger(R.integer.statistics_tv_font_size));
                    labelView.setText(label);
                    TableRow.LayoutParams labelParams = new TableRow.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                    labelParams.weight = 3.0F;
                    labelView.setLayoutParams(labelParams);
                    TextView valueView = new TextView(this);
                    valueView.setTextColor(Color.WHITE);
                    valueView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                            getResources().getInteger(R.integer.statistics_tv_font_size));
                    valueView.setText(value);
                    valueView.setGravity(Gravity.RIGHT);
                    TableRow.LayoutParams valueParams = new TableRow.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                    valueParams.weight = 2.0F;
                    valueView.setLayoutParams(valueParams);
                    tableRow.addView(labelView);
                    tableRow.addView(valueView);
                    if (level == 0) {
                        easyTable.addView(tableRow);
                    } else if (level == 1) {
                        mediumTable.addView(tableRow);
                    } else if (level == 2) {
                        hardTable.addView(tableRow);
                    }
                }
            }
            if (canShowDialogs()) {
                if (settingsDialog != null) {
                    settingsDialog.dismiss();
                }
                statsDialog.show();
                statsDialog.getWindow().setLayout(dialogWidth, dialogHeight);
            }
        }
    }

    /**
     * Saves game, statistics, replay log and settings so the next onCreate can resume them.
     */
    @Override
    protected void onStop() {
        paused = true;
        if (hintShowing) {
            stopHint();
        }
        GameStorage.saveGame(gameState);
        saveStats();
        GameStorage.saveReplayLog(faceState, dailyPlayed);
        settings.setLevel(level);
        settings.save();
        super.onStop();
        FlurryAgent.onEndSession(this);
        gamesHelper.disconnect();
    }

    public void onTest(View view) {
        gameServices.consumeAllOwned();
    }

    public void onTestLeft(View view) {
        openRecActivity();
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showVictoryDialog();
            }
        }, 1000L);
    }

    public void onTestRight(View view) {
        DebugTrigger.trigger(5);
    }

    public void onTheme(View view) {
        resetIdle();
        themeDialog = ThemeDialog.create(this, settings, this, uiHandler);
        if (canShowDialogs()) {
            themeDialog.show();
        }
    }

    public void onThemeDialogClick(View view) {
        if (themeDialog != null) {
            themeDialog.onThemeDialogClick(view);
        }
    }

    /**
     * Throttled to one per 500 ms and refused during a move or another undo; a showing hint is
     * stopped instead of undoing.
     */
    public void onUndo(View view) {
        if (System.currentTimeMillis() - lastUndoTime >= 500L && gameState.canUndo() && !busy && !undoInProgress) {
            if (isHintShowing()) {
                stopHint();
            } else {
                lastUndoTime = System.currentTimeMillis();
                resetIdle();
                undoInProgress = true;
                pendingCards = gameState.undo();
                if (pendingCards != null && pendingCards.size() > 0) {
                    playMove(200, Move.Position.POS_NONE, -1);
                }
                updateUndoButton();
                // When gameState flags the undo, a second relayout runs, the undo is counted for
                // the level and the flag is cleared.
                if (gameState.isUndoFlagged()) {
                    playMove(200, Move.Position.POS_NONE, -1);
                    gameServices.trackUndo(1);
                    gameState.setUndoFlag(false);
                }
                undoInProgress = false;
            }
        }
    }

    /**
     * Shows an ad or recommendation once, and only before the first new game of the run.
     */
    public void onSettingsClosed() {
        if (rateCheckPending && allowRate && !isAdBlockedNow()) {
            rateCheckPending = false;
            showAdOrRecommend();
        }
    }

    public void showInterstitial() {
        if (bannerAds != null) {
            bannerAds.showInterstitial();
        }
    }

    /**
     * Each switch and mode button starts in the state the settings hold.
     */
    public void initSettingsDialog() {
        TextView tvRmAds = (TextView) settingsDialog.findViewById(R.id.tvRmAds);
        setAdButtonText(tvRmAds);
        tvRmAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                settingsDialog.dismiss();
                showStoreDialog();
            }
        });
        ImageView autoOnSwitch = (ImageView) settingsDialog.findViewById(R.id.dialog_autoon_switch);
        if (settings.getTapMove()) {
            autoOnSwitch.setSelected(true);
        }
        ImageView timeSwitch = (ImageView) settingsDialog.findViewById(R.id.dialog_time_switch);
        if (settings.getTimeMoves()) {
            timeSwitch.setSelected(true);
        }
        ImageView soundSwitch = (ImageView) settingsDialog.findViewById(R.id.dialog_sound_switch);
        if (settings.getSound()) {
            soundSwitch.setSelected(true);
        }
        ImageView orientSwitch = (ImageView) settingsDialog.findViewById(R.id.dialog_orient_switch);
        if (!settings.getOrientation().equals("0")) {
            orientSwitch.setSelected(true);
        }
        ImageView victorySwitch = (ImageView) settingsDialog.findViewById(R.id.dialog_victory_anim);
        if (settings.getVictoryAnim()) {
            victorySwitch.setSelected(true);
        }
        ImageView autoHintSwitch = (ImageView) settingsDialog.findViewById(R.id.dialog_auto_hint);
        if (settings.getAutoHint()) {
            autoHintSwitch.setSelected(true);
        }
        ImageView leftHandSwitch = (ImageView) settingsDialog.findViewById(R.id.dialog_left_hand);
        if (settings.getLeftHand()) {
            leftHandSwitch.setSelected(true);
        }
        Button modeLeft = (Button) settingsDialog.findViewById(R.id.dialog_mode_left);
        if (level == 0) {
            modeLeft.setSelected(true);
        } else {
            modeLeft.setSelected(false);
        }
        Button modeMiddle = (Button) settingsDialog.findViewById(R.id.dialog_mode_middle);
        if (level == 1) {
            modeMiddle.setSelected(true);
        } else {
            modeMiddle.setSelected(false);
        }
        Button modeRight = (Button) settingsDialog.findViewById(R.id.dialog_mode_right);
        if (level == 2) {
            modeRight.setSelected(true);
        } else {
            modeRight.setSelected(false);
        }
    }

    public int getScreenWidthInt() {
        return (int) screenWidth;
    }

    /**
     * Confirming resets statistics in memory; cancelling closes the dialog.
     */
    void showResetConfirm() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.simple_msg, null);
        builder.setView(dialogView);
        final AlertDialog msgDialog = builder.create();
        ((TextView) dialogView.findViewById(R.id.tvMsg)).setText(R.string.confirm_reset_game_stat);
        dialogView.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                msgDialog.dismiss();
            }
        });
        dialogView.findViewById(R.id.tvOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                piles.reset();
                msgDialog.dismiss();
            }
        });
        if (canShowDialogs()) {
            msgDialog.show();
            msgDialog.getWindow().setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onCardBackReset() {
        pendingPermission = 5001;
        launchImagePicker();
    }

    @Override
    public void onGameBackReset() {
        pendingPermission = 5002;
        launchImagePicker();
    }

    /**
     * Without storage permission it asks and continues in onRequestPermissionsResult; otherwise it
     * opens the picker for the pending choice.
     */
    void launchImagePicker() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            new PermissionRequester().request(this);
        } else if (5001 == pendingPermission) {
            startActivityForResult(new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.INTERNAL_CONTENT_URI), 1);
        } else if (5002 == pendingPermission) {
            startActivityForResult(new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.INTERNAL_CONTENT_URI), 2);
        }
    }

    public void clearHintsAnim() {
        hintAnimator.clearHints(gameBoard);
    }

    /**
     * Hides overlays and label and ends the user hint; playNext then stops at its next call.
     */
    public void stopHint() {
        clearMoveAnimations();
        hintShowing = false;
    }

    /**
     * Disabled after a win with a grey icon.
     */
    void updateHintButton() {
        if (gameState.isWon()) {
            hintBtn.setEnabled(false);
            setIconButton(hintBtn, R.drawable.hint_disable, Color.argb(255, 115, 115, 115));
        } else {
            hintBtn.setEnabled(true);
            setIconButton(hintBtn, R.drawable.hint, Color.WHITE);
        }
    }

    // steps through hint moves, either shown to the user or played automatically when idle
    private class AutoHintPlayer {
        /**
         * Index of the next hint to play.
         */
        private int step;
        private ArrayList<Move> hints = null;

        public AutoHintPlayer() {
        }

        /**
         * Auto-play highlights the cards with hintAnimator; the last step clears the highlights
         * and ends auto-play, and earlier steps go on to the next one.
         */
        private void animateHint(ArrayList<Card> cards, final int total, final int current) {
            hintAnimator.showHint(tablet, OrientationUtils.isPortrait(), viewsFor(cards),
                    gameBoard, 3, new com.nineoldandroids.animation.Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                            if (total - 1 == current) {
                                clearHintsAnim();
                                autoPlaying = false;
                            }
                            if (autoPlaying) {
                                autoPlayer.playNext();
                            }
                        }

                        @Override
                        public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {
                        }
                    });
        }

        /**
         * Needs hints and card views; restarts at the first hint.
         */
        public void start() {
            if (hints != null && cardViewMap != null) {
                step = 0;
                playNext();
            }
        }

        void setHints(ArrayList<Move> hints) {
            this.hints = hints;
            step = 0;
        }

        /**
         * Runs only while a hint or auto-play is active; past the last hint it clears hintShowing,
         * and in auto-play it calls onAutoHintTick again, which restarts auto-play while still
         * idle.
         */
        public void playNext() {
            if (hintShowing || autoPlaying) {
                if (step >= hints.size()) {
                    hintShowing = false;
                    if (autoPlaying) {
                        autoPlaying = false;
                        onAutoHintTick();
                    }
                } else {
                    Move move = hints.get(step);
                    Move.Position to = move.getTo();
                    // A move from a deal pile targets POS_STOCK so overlays go one under each
                    // tableau pile.
                    if (move.getFrom() == Move.Position.POS_STOCK) {
                        to = Move.Position.POS_STOCK;
                    }
                    int toIndex = move.getToIndex();
                    ArrayList<Card> cards = new ArrayList<Card>();
                    switch (move.getFrom()) {
                        case POS_TABEAU: {
                            // A tableau move carries the last getCount cards of its source pile; a
                            // deal carries the whole deal pile.
                            int size = gameState.getTableauPile(move.getFromIndex()).size();
                            for (int i = size - move.getCount(); i < size; i++) {
                                cards.add(gameState.getTableauPile(move.getFromIndex()).get(i));
                            }
                            break;
                        }
                        case POS_STOCK: {
                            cards.addAll(gameState.getFoundationPile(move.getFromIndex()));
                            break;
                        }
                        default:
                            break;
                    }
                    // Auto-play shows highlights, a user hint shows the numbered label and moving
                    // overlays.
                    if (autoPlaying) {
                        animateHint(cards, hints.size(), step);
                    } else {
                        showHintText(cards, to, toIndex, step + 1, hints.size());
                    }
                    step++;
                }
            }
        }
    }
}

/*
 * Connects the main activity to in-app billing, leaderboards and achievements, sound playback, a
 * scheduled reminder notification, card back and background images, and the recommend and rate
 * prompts that depend on launch counts. The constructor takes the activity, player settings and
 * preferences and records a launch. The leaderboard helper, score tracker and game state arrive
 * later through setters and must be set before the score, statistics and inactivity methods run.
 * Billing runs in this order: initBilling, then the setup callback, which consumes owned coin
 * items, then launchPurchase, which stores a random payload that the purchase callback checks
 * before crediting coins. Coins are kept as the magic stick count in the player settings, and the
 * ad-blocked flag is kept in shared preferences.
 */
package com.beltenex.solitaire.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.util.SparseIntArray;

import com.beltenex.solitaire.R;
import com.beltenex.solitaire.activity.MainActivity;
import com.beltenex.solitaire.cards.Piles;
import com.beltenex.solitaire.game.GameSettings;
import com.beltenex.solitaire.game.GameState;
import com.beltenex.solitaire.support.GamesHelper;
import com.beltenex.solitaire.util.BitmapUtil;
import com.beltenex.solitaire.util.ScreenUtil;
import com.beltenex.solitaire.util.NetworkUtils;
import com.beltenex.solitaire.util.NotificationScheduler;
import com.beltenex.solitaire.view.CalendarDialog;
import com.beltenex.solitaire.view.CardImageView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.UUID;

import org.common.lib.billing.BillingHelper;
import org.common.lib.billing.BillingResult;
import org.common.lib.billing.Inventory;
import org.common.lib.billing.Purchase;
import org.a.a.util.AdHelper;
import org.a.a.util.AnalyticsLogger;
import org.a.a.util.AppContext;
import org.a.a.util.AppLog;
import org.a.a.util.LaunchCounter;
import org.a.a.util.PackageChecker;

public class GameServices {

  /**
   * Application context from AppContext, used for strings, resources, sound loading and private
   * file reads, so these do not depend on the activity.
   */
  final Context appContext;
  /**
   * Holds the ad-blocked flag written by the billing listeners and the RECOMMEND_TIME counter.
   */
  SharedPreferences preferences;
  /**
   * Set only through setHasRated; while true, shouldShowRatePrompt returns false.
   */
  boolean hasRated;
  /**
   * Null until setLeaderboards is called; submitScores, submitAchievements and submitCrownCount
   * call it directly.
   */
  GamesHelper leaderboards;
  MainActivity mainActivity;
  GameSettings playerData;
  /**
   * Created only by initBilling when the device is online; otherwise it stays null, which
   * isBillingReady and every billing listener check for.
   */
  BillingHelper billingHelper;
  GameState gameState;
  Piles scoreTracker;
  /**
   * Random payload of the most recent launchPurchase; verifyPayload compares a finished purchase
   * against it.
   */
  String purchasePayload;
  /**
   * Elapsed game time stored by setLastPlayTime and used as the starting point in isInactive.
   */
  int lastPlayTime;
  
  //------------------------------------------------
  
  public GameServices (MainActivity mainActivity, GameSettings playerData, SharedPreferences preferences) {
    
    this.appContext = AppContext.getAppContext();
    this.mainActivity = mainActivity;
    this.playerData = playerData;
    this.preferences = preferences;
    // Each construction counts as one launch, and shouldRecommend and shouldShowRatePrompt read
    // that count.
    LaunchCounter.recordLaunch();
  }
  
  /**
   * Adds the given number of coins
   */
  public void addCoins(int coinValue) {
    // The value is added as given, so a negative argument lowers the stored count.
    playerData.setMagicStickNum(playerData.getMagicStickNum() + coinValue);
  } 
	
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Passes the activity result to the billing helper so that a purchase flow started by
    // launchPurchase can complete and reach purchaseFinishedListener.
    billingHelper.handleActivityResult(requestCode, resultCode, data);
  }
  
  public void setLeaderboards(GamesHelper leaderboards) {
    this.leaderboards = leaderboards;
  }
  
  public void setScoreTracker(Piles scoreTracker) {
    this.scoreTracker = scoreTracker;
  }
  
  public void setGameState(GameState gameState) {
    this.gameState = gameState;
  }
  
  /**
   * Launch the store purchase flow on the given item
   */
  public void launchPurchase(String sku) {
    // When billing is not ready, isBillingReady has already shown an error, so no flow starts.
    if (isBillingReady()) {
      // A fresh payload is made for each purchase, so purchaseFinishedListener rejects a result
      // that carries any other payload.
      purchasePayload = UUID.randomUUID().toString();
      billingHelper.launchPurchaseFlow(mainActivity, sku, 10001, purchaseFinishedListener, purchasePayload);
    }
  }
  
  public void setHasRated(boolean hasRated) {
	    this.hasRated = hasRated;
	  }
  
  /**
   * Submit scores to the leaderboard
   */
  public void submitScores(int[] score) {
    // Slot 0 is time, 1 is moves and 2 is score, matching the order of the score array; if no mode
    // matches, all slots stay 0.
    int[] leaderboardsIds = new int[3];
    if (gameState.isEasyMode()) {
      leaderboardsIds[0] = R.string.leaderboard_1_shortest_time;
      leaderboardsIds[1] = R.string.leaderboard_1_fewest_moves;
      leaderboardsIds[2] = R.string.leaderboard_1_highest_score;

    } else if (gameState.isMediumMode()) {
      leaderboardsIds[0] = R.string.leaderboard_2_shortest_time;
      leaderboardsIds[1] = R.string.leaderboard_2_fewest_moves;
      leaderboardsIds[2] = R.string.leaderboard_2_highest_score;

    } else if (gameState.isHardMode()) {
      leaderboardsIds[0] = R.string.leaderboard_4_shortest_time;
      leaderboardsIds[1] = R.string.leaderboard_4_fewest_moves;
      leaderboardsIds[2] = R.string.leaderboard_4_highest_score;
    }

    // Only slot 2 is sent. For example, scores {120, 85, 640} in medium mode submit 640 to
    // leaderboard_2_highest_score, and the other two values are ignored.
    if (score[0] != 0) {
      //TODO submit time score???
    }
    if (score[1] != 0) {
      //TODO submit moves score???
    }
    if (score[2] != 0) {
      leaderboards.submitScore(appContext.getString(leaderboardsIds[2]), score[2]);
    }
  }
  
  /**
   * Determine if user has at least one coin
   */
  public boolean hasCoins() {
    // A count of 1 or more gives true; zero or a negative count gives false.
    return playerData.getMagicStickNum() > 0;
  }
  
  /**
   * Verifies the developer payload of a purchase.
   */
  boolean verifyPayload(Purchase p) {
    String payload = p.getDeveloperPayload();
    // Matches only when the purchase carries exactly the payload stored by the latest
    // launchPurchase.
    return purchasePayload.equals(payload);
  }
  
  /**
   * Spends one coin
   */
  public void spendCoin() {
    // Subtracts exactly one without reading hasCoins; the balance check is left to hasCoins.
    playerData.setMagicStickNum(playerData.getMagicStickNum() - 1);
  }

  /**
   * Null until initSounds runs and again after releaseSounds; playSound does nothing while it is
   * null.
   */
  private SoundPool soundPool = null;
  /**
   * Maps the game's sound numbers 1 to 4 to the ids that SoundPool.load returned.
   */
  private SparseIntArray soundIds;
  
  public void playSound(int soundId) {
    if (playerData.getSound()) {
      if (soundPool != null) {
        // Plays at full left and right volume, priority 1, with no loop and normal rate; an
        // unmapped number gives 0 from the SparseIntArray.
        soundPool.play(soundIds.get(soundId), 1, 1, 1, 0, 1f);
      }
    }
  }
  
  /**
   * Initialize in app billing.
   */
  public void initBilling() {
    // Offline, billingHelper stays null, so later billing calls show the not-ready error.
    if (NetworkUtils.isOnline()) {
      billingHelper = new BillingHelper(mainActivity, "YOUR_BASE64_ENCODED_PUBLIC_KEY");  
      // Setup runs asynchronously; setupFinishedListener is called when it ends.
      billingHelper.startSetup(setupFinishedListener);
    }
  }
  
  /** 
   * Records the play time used to detect inactivity.
   */
  public void setLastPlayTime(int lastPlayTime) {
    this.lastPlayTime = lastPlayTime;
  }
  
  /**
   * Get an inventory of coins owned and consume them
   */
  public void consumeCoinsOwned() {
    if (isBillingReady()) {
      AppLog.logPurchase("consumeCoinsOwned");
      // The query result is handled by coinsOwnedListener.
      billingHelper.queryInventoryAsync(coinsOwnedListener);
    }
  }
  
  /**
   * Dispose all billing processing
   */
  public void disposeBilling() {
    if (billingHelper != null) {
      // Does nothing when initBilling never created a helper.
      billingHelper.dispose();
    }
  }
  
  /**
   * Get an inventory of all items owned and consume them
   */
  public void consumeAllOwned() {
    if (isBillingReady()) {
      AppLog.logPurchase("consumeAllOwned");
      // Unlike consumeCoinsOwned, this routes to allOwnedListener, which consumes every owned
      // item, including the no-ads one.
      billingHelper.queryInventoryAsync(allOwnedListener);
    }
  }
  
  /**
   * Check that billing is set up ok.
   *
   * @return True if billing set up correctly; false otherwise.
   */
  public boolean isBillingReady() {
    // Covers both the case where no helper exists (offline start) and a setup that has not
    // finished or did not succeed; showing the error is a side effect of the check.
    if (billingHelper == null || !billingHelper.isSetupDone()) {
      mainActivity.showError(mainActivity.getResources().getString(R.string.google_play_error_try_again));
      AppLog.logPurchase("checkGooglePlayOk-- bad");
      return false;
    }
    return true;
  }
  
  public void onGameLost() {
    // Increment the lost count of the current game type
    if (gameState.getLevel() == 0) {
      scoreTracker.getEasyStats().setLostCount(scoreTracker.getEasyStats().getLostCount() + 1);
    } else if (gameState.getLevel() == 1) {
      scoreTracker.getMediumStats().setLostCount(scoreTracker.getMediumStats().getLostCount() + 1);
    } else if (gameState.getLevel() == 2) {
      scoreTracker.getHardStats().setLostCount(scoreTracker.getHardStats().getLostCount() + 1);
    }
    AnalyticsLogger.logEvent("Lost");
  }

  public void trackUndo(int count) {
    // Add the undos to the statistics of the current game type
    if (gameState.getLevel() == 0) {
      scoreTracker.getEasyStats().setUndoCount(scoreTracker.getEasyStats().getUndoCount() + count);
    } else if (gameState.getLevel() == 1) {
      scoreTracker.getMediumStats().setUndoCount(scoreTracker.getMediumStats().getUndoCount() + count);
    } else if (gameState.getLevel() == 2) {
      scoreTracker.getHardStats().setUndoCount(scoreTracker.getHardStats().getUndoCount() + count);
    }
  }
  
  /**
   * Callback for when a purchase is finished
   */
  BillingHelper.PurchaseFinishedListener purchaseFinishedListener = new BillingHelper.PurchaseFinishedListener() {
    @Override
    public void onIabPurchaseFinished(BillingResult result, Purchase purchase) {
      AppLog.logPurchase("Purchase finished: " + result + ", purchase: " + purchase);
      // A null helper means billing was never set up here, so the result is ignored.
      if (billingHelper == null) {
        return;
      }
      int coins = 0;
      String errMsg = result.toString();
      AppLog.logPurchase("mPurchaseFinishedListener errMsg: " + errMsg);
     
      if (result.isFailure()) {
        // A failed no-ads purchase whose result text reports the item as already owned is treated
        // as owned: ads are blocked and the user is told.
        if ((purchase != null) && "com.beltenex.solitaire.noads".equals(purchase.getSku()) && errMsg.contains("7:Item Already Owned")) {
          AdHelper.setAdBlocked(preferences, true);
          mainActivity.showAlert(mainActivity.getResources().getString(R.string.already_no_ads));
        } else if (!errMsg.contains("User Canceled")) {
          mainActivity.showError(mainActivity.getResources().getString(R.string.purchasing_error_try_again));
        }
        return;
      }
      // A payload mismatch stops the flow before any coins or flags change.
      if (!verifyPayload(purchase)) {
        mainActivity.showError(mainActivity.getResources().getString(R.string.purchasing_error_try_again));
        return;
      }
      
      String sku = purchase.getSku();

      // The amounts are fixed per item; for example, tie5 gives 60 coins.
      if ("com.beltenex.solitaire.tie1".equals(sku)) {
        coins = 10;
      } else if ("com.beltenex.solitaire.tie3".equals(sku)) {
        coins = 30;
      } else if ("com.beltenex.solitaire.tie5".equals(sku)) {
        coins = 60;
      } else if ("com.beltenex.solitaire.tie10".equals(sku)){
        coins = 150;
      } else if ("com.beltenex.solitaire.noads".equals(sku)) {
        AdHelper.setAdBlocked(preferences, true);
      }

      // Packs worth 30, 60 or 150 coins also block ads, so tie1 (10 coins) is the only coin pack
      // that leaves ads on.
      if (coins != 0) {
        addCoins(coins);
        if (150 == coins || 60 == coins || 30 == coins) {
          AdHelper.setAdBlocked(preferences, true);
        }
      }

      // Message for in-app purchase
      String msg = mainActivity.getResources().getString(R.string.buy_succeed) + coins;

      // Coin items are consumed so they can be bought again, while the no-ads item stays owned and
      // the user is asked to restart. An unknown sku is also consumed and shows the success text
      // with 0 coins.
      if (!"com.beltenex.solitaire.noads".equals(sku)) {
        // Coin purchases are consumed
        billingHelper.consumeAsync(purchase, consumeFinishedListener);     
        mainActivity.showAlert(msg);
      } else {
        mainActivity.showAlert(mainActivity.getResources().getString(R.string.restart_app_rm_ads));
      }
      AppLog.logPurchase("Purchase successful.");
    }
  };
  
  /**
   * Callback called when initialization of billing finishes.
   */
  BillingHelper.SetupFinishedListener setupFinishedListener = new BillingHelper.SetupFinishedListener() {
    @Override
    public void onIabSetupFinished(BillingResult result) {
      // A failed setup returns silently; later billing calls then report the error through
      // isBillingReady.
      if (!result.isSuccess() || billingHelper == null) {
        return;
      } else {
        AppLog.logPurchase("Setup successful.");
        // Runs the coin inventory query as soon as billing is usable, which also restores the ad
        // block from an owned no-ads item.
        consumeCoinsOwned();
      }
    }
  };
  
  /**
   * Callback for when consumption of a purchase is finished
   */
  BillingHelper.ConsumeFinishedListener consumeFinishedListener = new BillingHelper.ConsumeFinishedListener() {
    @Override
    public void onConsumeFinished(Purchase purchase, BillingResult result) {
      if (billingHelper == null) {
        return;
      }
      // A failure is only logged, and the purchase remains owned.
      if (result.isFailure()) {
        // Handle error
        mainActivity.logError("Error consuming: " + result);
      }
    }
  };
  
  /**
   * Listener for getting the in app purchases that the user owns and consume them.
   */
  BillingHelper.QueryInventoryListener coinsOwnedListener = new BillingHelper.QueryInventoryListener() {
    public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
      if (billingHelper == null) {
        return;
      }
      if (result.isFailure()) {
        // Handle failure
        mainActivity.logError("Error Query: " + result);
      } else {
        List<Purchase> purchases = inventory.getAllPurchases();
        List<String> ownedSkus = inventory.getOwnedSkus("inapp");
        AppLog.logPurchase("clearCoinsOwnedListener   purchases.size: " + purchases.size() + "\nownedSkus: " + ownedSkus.size());
        for(Purchase purchase:purchases) {
          String sku = purchase.getSku();
          // Only purchases whose sku appears in the owned inapp list are handled.
          if (ownedSkus.contains(sku)) {
            if ("com.beltenex.solitaire.noads".equals(sku)) {
              // The no-ads item is kept, not consumed
              AdHelper.setAdBlocked(preferences, true);
              // Skipping here keeps the no-ads item owned while still restoring the flag.
              continue;
            }
            // Owning tie10, tie5 or tie3 blocks ads, matching the packs that block ads in
            // purchaseFinishedListener; tie1 is consumed without changing the flag.
            if ("com.beltenex.solitaire.tie10".equals(sku) ||
                "com.beltenex.solitaire.tie5".equals(sku) ||
                "com.beltenex.solitaire.tie3".equals(sku) ) {
              AdHelper.setAdBlocked(preferences, true);
            }
            // No coins are credited on this path; the item is only consumed.
            billingHelper.consumeAsync(purchase, consumeFinishedListener);
          } 
        }
      }
    }     
  };
  
  /**
   * Listener for getting all in app purchases that the user owns and consume them. 
   */
  BillingHelper.QueryInventoryListener allOwnedListener = new BillingHelper.QueryInventoryListener() {
    @Override
    public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
      if (billingHelper == null) {
        return;
      }
      if (result.isFailure()) {
        // Handle failure
        mainActivity.logError("Error Query: " + result);
      } else {
        List<Purchase> purchases = inventory.getAllPurchases();
        List<String> ownedSkus = inventory.getOwnedSkus("inapp");
        AppLog.logPurchase("clearAllOwnedListener   purchases.size: " + purchases.size() + "\nownedSkus: " + ownedSkus.size());
        for(Purchase purchase:purchases) {
          // Every owned sku is consumed, no-ads included, and the ad flag is left unchanged.
          if (ownedSkus.contains(purchase.getSku())) {
            billingHelper.consumeAsync(purchase, consumeFinishedListener);
          }
        }
      }
    }        
  };
  
  /******************* Sounds ************************/
  
  public void initSounds() {
    // Repeated calls keep the existing pool and its loaded sounds.
    if (soundPool == null) {
      // Allows up to 4 streams at once on the music stream; the last argument is the sample-rate
      // quality.
      soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
      soundIds = new SparseIntArray();
      // Keys 1 to 4 are the numbers callers pass to playSound.
      soundIds.put(1, soundPool.load(appContext, R.raw.shuffle, 1));
      soundIds.put(2, soundPool.load(appContext, R.raw.flip_card_5, 1));
      soundIds.put(3, soundPool.load(appContext, R.raw.click_quick, 1));
      soundIds.put(4, soundPool.load(appContext, R.raw.error, 1));
    }
  }
  
  public void releaseSounds() {
    if (soundPool != null) {
      soundPool.release();
      // Setting the pool to null lets initSounds build a new pool later and makes playSound do
      // nothing in the meantime.
      soundPool = null;
    }
  }


  /******************* Notifications *****************/
  
  public void scheduleNotification() {
    // Devices from one manufacturer, matched ignoring case, get no notification.
    if(!(Build.MANUFACTURER.equalsIgnoreCase("Xiaomi"))) {
      NotificationScheduler notifyService = new NotificationScheduler(appContext);
      int delay;
      int times;
      // Debuggable builds use a short delay
      if (AppContext.isDebuggable()) {
        delay = 15000;
        times = 2;
      } else {
        // 432000000 is 28800 times the debuggable delay of 15000. times goes to schedule as the
        // number of showings (the notification id is always NotificationScheduler.notificationId):
        // twice on debuggable builds, once on others.
        delay = 432000000;
        times = 1;
      }
      // A new scheduler is built on each call, and the text comes from notification_push.
      notifyService.schedule(notifyService.buildNotification(appContext.getResources().getString(R.string.notification_push)), delay,  times);
    }
  }
  
  /******************* Achievements ******************/
  
  /**
  * Submit scores to all leaderboards.
  */
  public void submitBestScores() {
    int[] scores = new int[3];
    // scores stays {0,0,0} for a level outside 0 to 2, which the check below treats as nothing to
    // submit.
    if (gameState.getLevel() == 0) {
      scores = scoreTracker.getEasyStats().updateBestScores(gameState.getElapsed(), gameState.getMoveCount(),
                                        gameState.getScore(), gameState.isWon());
    } else if (gameState.getLevel() == 1) {
      scores = scoreTracker.getMediumStats().updateBestScores(gameState.getElapsed(), gameState.getMoveCount(),
                                        gameState.getScore(), gameState.isWon());
    } else if (gameState.getLevel() == 2) {
      scores = scoreTracker.getHardStats().updateBestScores(gameState.getElapsed(), gameState.getMoveCount(),
                                        gameState.getScore(), gameState.isWon());
    }
    // Scores are sent only when CalendarDialog reports played and at least one entry is non-zero.
    // For example, {0,0,0} is skipped, while {0,0,500} reaches submitScores, where only 500 is
    // sent.
    if (CalendarDialog.isPlayed()) {
      boolean submit = false;
      for (int i : scores) {
        if (i != 0) {
          submit = true;
          break;
        }
      }
      if (submit) {
        submitScores(scores);
      }
    }
  }

  /**
  * Submit new achievements to the leader boards
  */
  public void submitAchievements() {
    int numberOfAchievements = 6;
    
    int[] achievementIds = new int[numberOfAchievements];

    // Achievement ids are consecutive string resources
    for (int i = 0; i < numberOfAchievements; i++) {
      // public.xml keeps the six achievement strings' ids in a row. Each achievement is
      // incremented by 1 on every call.
      achievementIds[i] = R.string.achievement_daily_1 + i;
      // Each call adds 1 to all six achievements; trim strips surrounding whitespace from the
      // resource string before it is used as the id.
      leaderboards.incrementAchievement(appContext.getString(achievementIds[i]).trim(), 1);
    }
  }
  
  /**
   * Submit the number of crowns to the leaderboard
   */
  public void submitCrownCount() {
    // Sends the full number of daily challenge names as the crown score each time, not a
    // difference.
    leaderboards.submitScore(appContext.getString(R.string.leaderboard_crown_sum),
                       mainActivity.getDailyChallenge().getNames().size());
  }
  
  public void applyBackground() {

    // The default is picked by the ordinal of the current flavor, so cardBacks needs one entry per
    // flavor value.
    String defaultCardBack = ScreenUtil.cardBacks[ScreenUtil.flavor.ordinal()];
    
    String backgroundPreference = playerData.getCardBack();
    // Names starting with userdefined are files in app private storage; other names are looked up
    // as drawable resource names.
    if (backgroundPreference.startsWith("userdefined")) {
      InputStream is = null;
      try {
        is = appContext.openFileInput(backgroundPreference);
        CardImageView.setCardBack(appContext, backgroundPreference, is);
        is.close();
      } catch (FileNotFoundException e) {
        // A missing file resets the saved preference to the default, while an IOException leaves
        // the preference as it is.
        CardImageView.setCardBack(appContext, defaultCardBack, null);
        playerData.setCardBack(defaultCardBack);
        e.printStackTrace();
      } catch (IOException e) {
        //TODO: if there was an io error say so and don't overwrite the preference.
        e.printStackTrace();
      }
    } else if (appContext.getResources().getIdentifier(backgroundPreference, "drawable", appContext.getPackageName()) != 0) {
      // A name that resolves to a drawable id is used directly; otherwise the default is applied
      // and saved.
      CardImageView.setCardBack(appContext, backgroundPreference, null);
    } else {
      CardImageView.setCardBack(appContext, defaultCardBack, null);
      playerData.setCardBack(defaultCardBack);
    }
  }
  
  public BitmapDrawable loadBackgroundDrawable() {
    // Uses the same flavor-ordinal lookup as applyBackground, here in the backgrounds table.
    String defaultBack = ScreenUtil.backgrounds[ScreenUtil.flavor.ordinal()];
    String backgroundPreference = playerData.getBackground();
    BitmapDrawable backgroundImage = null;

    // Create background  
    if (backgroundPreference.startsWith("userdefined")) {        
      InputStream is = null;
      try {
        is = appContext.openFileInput(backgroundPreference);
        // Decoded with sampling toward the screen size to limit the bitmap's memory.
        Bitmap bitmap = BitmapUtil.decodeSampledStream(is, mainActivity.getScreenWidthInt(), (int)mainActivity.getScreenHeightPx());
        backgroundImage = new BitmapDrawable(appContext.getResources(), bitmap);
        is.close();
        //TODO:  Post message about lost image
      } catch (FileNotFoundException e) {         
        e.printStackTrace();
        // The picture is gone: the default background is kept and shown instead.
        playerData.setBackground(defaultBack);
        // The second call reads the saved default; as long as that name does not start with
        // userdefined, it takes the resource branch and does not recurse again.
        return loadBackgroundDrawable();
      } catch (IOException e) { 
        // If the read fails before the drawable is built, backgroundImage is still null and the
        // caller receives null.
        e.printStackTrace();
      }
    } else {
      int resId = appContext.getResources().getIdentifier(backgroundPreference, "drawable", appContext.getPackageName());
      // An unknown resource name resets the stored background to the default and loads the default
      // instead.
      if (resId == 0) {
        resId = appContext.getResources().getIdentifier(defaultBack, "drawable", appContext.getPackageName());
        playerData.setBackground(defaultBack);
      }
      // Image based background
      Bitmap bitmap = BitmapUtil.decodeSampledResource(appContext.getResources(),
                  resId, (int)mainActivity.getScreenWidthPx(), (int)mainActivity.getScreenHeightPx());
      backgroundImage = new BitmapDrawable(bitmap);        
    }  
    return backgroundImage;
  }
 
	public void incrementRecommendTime() {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("RECOMMEND_TIME", getRecommendTime() + 1);
		// commit writes synchronously; the counter starts from 0 when nothing is stored, so the
		// first call stores 1.
		editor.commit();
	}
  
	public int getRecommendTime() {
		return preferences.getInt("RECOMMEND_TIME", 0);
	}
	
	public boolean shouldRecommend() {
		// True only when the other package is absent, fewer than 5 recommendations are counted and
		// more than 4 launches are recorded; for example, launch 5 with a count of 2 gives true.
		if (!isPianoGameInstalled() && getRecommendTime() < 5 && LaunchCounter.getLaunchCount() > 4) {
			return true;
		} else {
			return false;
		}
	}
  
  public boolean shouldShowRatePrompt () {
    // All four conditions must hold: ads not blocked, not rated, the other package absent, and the
    // player not inactive.
    if (!AdHelper.isAdBlocked(preferences) && !hasRated && !isPianoGameInstalled() && !isInactive()) {
      int launchCount = LaunchCounter.getLaunchCount();
      // The prompt appears only on exactly these launch counts; for example, launch 8 gives true
      // and launch 9 gives false.
      int[] milestones = {5, 8, 12, 16};
      for (int i : milestones) {
        if (i == launchCount) {
          return true;
        }
      }
    }
    return false;
  }
  
  public boolean isInactive() {
    int newPlayTime = gameState.getElapsed();
    int inactiveTime = newPlayTime - lastPlayTime;
    // Elapsed time 1000 with lastPlayTime 650 gives 350, which is over 300, so the player counts
    // as inactive; a gap of exactly 300 gives false.
    if (inactiveTime > 300) {
      return true;
    } else {
      return false;
    }
  }
  
  public boolean isPianoGameInstalled () {
    // Checks for one fixed package name through PackageChecker.
    return PackageChecker.isPackageInstalled("blue.panda.studios.piano.gametiles");
	}
}

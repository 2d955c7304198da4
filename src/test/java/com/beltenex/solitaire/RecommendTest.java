/*
 * Drives the recommendation of another app through a started MainActivity: while the stored
 * RECOMMEND_TIME count stays under five, a new game opens RecActivity and adds one to that count.
 * RecActivity's image sends a view intent for the other app's store page, and its close button
 * only finishes the screen. Once the other app's package is installed, neither the board's
 * recommend row nor the screen appears. Each test reads what was started through
 * RateTest.nextStarted.
 */
package com.beltenex.solitaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;

import com.beltenex.solitaire.activity.MainActivity;
import com.beltenex.solitaire.activity.RecActivity;

import org.a.a.state.AtBeginFlag;
import org.a.a.util.LaunchCounter;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The recommend button and RecActivity open the store page of the other app. */
@RunWith(RobolectricTestRunner.class)
public class RecommendTest {
    /**
     * The package name must match the one installed in the second test, and the click's intent is
     * compared against this whole URI.
     */
    static final String OTHER_APP_PAGE = RateTest.STORE_PAGE + "blue.panda.studios.piano.gametiles";

    @Before
    public void setUp() {
        AtBeginFlag.setAtBegin(false);
        // Paired with quietSettings(false) in tearDown so the switch does not carry into later
        // tests.
        RateTest.quietSettings(true);
    }

    @After
    public void tearDown() {
        RateTest.quietSettings(false);
    }

    @Test
    public void recommendationScreenAtNewGameOpensTheOtherAppsPage() {
        LaunchCounter.setLaunchCount(5);
        MainActivity activity = StartTest.start().get();
        // no interstitial to show: a new game opens the recommendation instead
        AdsTest.newGame(activity);
        Intent intent = RateTest.nextStarted();
        assertEquals(RecActivity.class.getName(), intent.getComponent().getClassName());
        // One showing of the screen leaves the counter at 1.
        assertEquals(1, RateTest.prefs().getInt("RECOMMEND_TIME", 0));

        RecActivity rec = Robolectric.buildActivity(RecActivity.class, intent).setup().get();
        rec.findViewById(R.id.ivRec).performClick();
        intent = RateTest.nextStarted();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(OTHER_APP_PAGE, intent.getDataString());
        assertTrue(rec.isFinishing());
        // A second RecActivity, built without the intent, checks the close path on its own because
        // the first one has already finished.
        rec = Robolectric.buildActivity(RecActivity.class).setup().get();
        rec.findViewById(R.id.ivClose).performClick();
        assertTrue(rec.isFinishing());
        assertNull(RateTest.nextStarted());
    }

    @Test
    public void noRecommendationAfterFiveOrWithTheOtherAppInstalled() {
        LaunchCounter.setLaunchCount(5);
        MainActivity activity = StartTest.start().get();
        // Games 1 to 5 each open the screen and raise the counter, and the sixth finds it at 5 and
        // starts nothing.
        for (int game = 1; game <= 6; game++) {
            AdsTest.newGame(activity);
            Intent intent = RateTest.nextStarted();
            assertEquals(game <= 5, intent != null);
        }
        assertEquals(5, RateTest.prefs().getInt("RECOMMEND_TIME", 0));

        // the other app installed: at launch 5 neither the board button nor the screen
        PackageInfo other = new PackageInfo();
        other.packageName = "blue.panda.studios.piano.gametiles";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(other);
        // Resetting the counter to 0 leaves the installed package as the only reason for the
        // missing recommendation.
        RateTest.prefs().edit().putInt("RECOMMEND_TIME", 0).commit();
        LaunchCounter.setLaunchCount(4);
        activity = StartTest.start().get();
        // Three seconds of idling let start-up finish before the recommend row is checked.
        RateTest.idle(3000);
        assertEquals(View.GONE, activity.findViewById(R.id.llRec).getVisibility());
        AdsTest.newGame(activity);
        assertNull(RateTest.nextStarted());
    }
}

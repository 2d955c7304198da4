/*
 * Renders the app once for a person to look at. It sets screen qualifiers from system properties
 * and may store the left-hand preference. It then builds MainActivity, idles past the splash and
 * draws the decor view into a bitmap saved as PNG. Last it prints the screen size, the splash
 * state, each tableau pile, the deal pile and completed-run sizes, and the score, moves and time
 * labels. NATIVE graphics mode is what makes the Canvas draw real pixels into the bitmap.
 */
package com.beltenex.solitaire;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beltenex.solitaire.activity.MainActivity;
import com.beltenex.solitaire.cards.Card;
import com.beltenex.solitaire.game.GameState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.List;

/**
 * The app's start command (see README), not part of the test run: starts App and MainActivity
 * under Robolectric, runs past the splash, saves the window as target/board-ORIENTATION.png and
 * prints what the board holds. -Dorientation=land starts in landscape, -DleftHand=true in the
 * left-handed layout.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShowBoard {
    @Test
    public void start() throws Exception {
        String orientation = System.getProperty("orientation", "port");
        // Any value other than "land" gives the 480x800dp portrait screen, but the raw value still
        // names the file: -Dorientation=foo draws portrait into target/board-foo.png.
        RuntimeEnvironment.setQualifiers(orientation.equals("land") ? "w800dp-h480dp-land" : "w480dp-h800dp-port");
        // Boolean.getBoolean is true only when the system property reads "true", ignoring case;
        // the preference is committed before the activity is built so it is loaded at start.
        if (Boolean.getBoolean("leftHand")) {
            RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.PREFS_NAME, 0)
                    .edit().putBoolean("leftHand", true).commit();
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Three seconds of looper time carry the start past the splash, as StartTest.start does.
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);

        View root = activity.getWindow().getDecorView();
        // The bitmap takes the laid-out size of the decor view; ARGB_8888 keeps full color for the
        // PNG.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // No frames are drawn while the looper idles, so the gone splash would still be drawn
        // as the fade-out's first frame: end the fade before drawing.
        View splash = activity.findViewById(R.id.splash_image);
        splash.clearAnimation();
        ((ViewGroup) splash.getParent()).clearDisappearingChildren();
        root.draw(new Canvas(bitmap));
        // For example -Dorientation=land -DleftHand=true gives target/board-land-left.png; the
        // target directory must exist or FileOutputStream throws.
        String file = "target/board-" + orientation + (Boolean.getBoolean("leftHand") ? "-left" : "") + ".png";
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        GameState state = activity.getGameState();
        StringBuilder text = new StringBuilder();
        text.append("screen ").append(root.getWidth()).append('x').append(root.getHeight())
                .append(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                        ? " landscape" : " portrait")
                .append(", saved as ").append(file).append('\n');
        // Visibility is read again after the idle; "gone" is expected, as StartTest asserts.
        text.append("splash ").append(activity.findViewById(R.id.splash_image).getVisibility() == View.VISIBLE
                ? "showing" : "gone").append('\n');
        for (int i = 0; i < 10; i++) {
            text.append("tableau ").append(i).append(": ").append(describe(state.getTableauPile(i))).append('\n');
        }
        for (int i = 0; i < 5; i++) {
            text.append("deal pile ").append(i).append(": ").append(state.getFoundationPile(i).size()).append(" cards\n");
        }
        for (int i = 0; i < 8; i++) {
            text.append("completed run ").append(i).append(": ").append(state.getWastePile(i).size()).append(" cards\n");
        }
        text.append(((TextView) activity.findViewById(R.id.score_label)).getText()).append(" | ")
                .append(((TextView) activity.findViewById(R.id.move_label)).getText()).append(" | ")
                .append(((TextView) activity.findViewById(R.id.time_label)).getText()).append('\n');
        System.out.print(text);
    }

    /**
     * One line per pile, e.g. "6 cards, face up:" then the image name of each face-up card in pile
     * order; face-down cards only count toward the size.
     */
    private static String describe(List<Card> pile) {
        StringBuilder s = new StringBuilder(pile.size() + " cards, face up:");
        for (Card card : pile) {
            if (card.isFaceUp()) {
                s.append(' ').append(card.getImageName());
            }
        }
        return s.toString();
    }
}

package org.common.core.victory;

import android.animation.Animator;
import android.view.View;

import org.a.a.util.AppLog;
import org.common.core.effects.EffectBounds;
import org.raltaria.effects.ArrowPattern;
import org.raltaria.effects.BasePattern;
import org.raltaria.effects.HexagonPattern;
import org.raltaria.effects.OrbitAnimator;
import org.raltaria.effects.PathTraceAnimator;
import org.raltaria.effects.PentagonPattern;
import org.raltaria.effects.QuadrantAnimator;
import org.raltaria.effects.RectanglePattern;
import org.raltaria.effects.WaveAnimator;

import java.util.List;
import java.util.Random;

/**
 * Picks one of the victory patterns at random and builds it over the card views.
 */
public class VictoryAnimFactory {
    /**
     * The patterns are laid out for the whole deck in four groups of 26 cards (ArrowPattern reads
     * views 0 to 25 of its side groups).
     */
    static final int GROUP_COUNT = 4;
    static final int GROUP_SIZE = 26;

    private static final Random random = new Random();

    /**
     * The area and card size come from EffectBounds once the board has set them, otherwise from
     * the arguments. Returns null when the views do not fill the four groups, in which case there
     * is no animation to play; listener hears the start and the end of the animation otherwise.
     */
    public static VictoryAnim create(List<List<View>> viewGroups, int itemWidth, int itemHeight,
                                     float areaWidth, float areaHeight, Animator.AnimatorListener listener) {
        if (viewGroups == null || viewGroups.size() < GROUP_COUNT) {
            return null;
        }
        for (List<View> group : viewGroups) {
            if (group.size() < GROUP_SIZE) {
                return null;
            }
        }
        if (EffectBounds.getWidth() > 0 && EffectBounds.getHeight() > 0) {
            areaWidth = EffectBounds.getWidth();
            areaHeight = EffectBounds.getHeight();
            itemWidth = EffectBounds.getCardWidth();
            itemHeight = EffectBounds.getCardHeight();
        }
        BasePattern pattern;
        switch (random.nextInt(8)) {
            case 0:
                pattern = new ArrowPattern();
                break;
            case 1:
                pattern = new HexagonPattern();
                break;
            case 2:
                pattern = new OrbitAnimator();
                break;
            case 3:
                pattern = new PathTraceAnimator();
                break;
            case 4:
                pattern = new PentagonPattern();
                break;
            case 5:
                pattern = new QuadrantAnimator();
                break;
            case 6:
                pattern = new RectanglePattern();
                break;
            default:
                pattern = new WaveAnimator();
                break;
        }
        AppLog.logAnim("victory pattern: " + pattern.getClass().getSimpleName());
        return new VictoryAnim(pattern.createAnimators(viewGroups.subList(0, GROUP_COUNT), itemWidth, itemHeight,
                areaWidth, areaHeight, listener));
    }
}

package org.common.core.victory;

import android.animation.AnimatorSet;

import org.raltaria.effects.PatternResult;

/**
 * One victory animation, ready to play: start plays all the pattern's sets together.
 */
public class VictoryAnim {
    private final PatternResult result;

    VictoryAnim(PatternResult result) {
        this.result = result;
    }

    public void start() {
        for (AnimatorSet animatorSet : result.getAnimatorSets()) {
            animatorSet.start();
        }
    }

    public void cancel() {
        for (AnimatorSet animatorSet : result.getAnimatorSets()) {
            animatorSet.cancel();
        }
    }
}

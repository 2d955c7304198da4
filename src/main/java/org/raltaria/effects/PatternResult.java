package org.raltaria.effects;

import android.animation.AnimatorSet;

import java.util.List;

/**
 * The animator sets a pattern built; they are meant to be started together.
 */
public class PatternResult {
    private final List<AnimatorSet> animatorSets;

    public PatternResult(List<AnimatorSet> animatorSets) {
        this.animatorSets = animatorSets;
    }

    public List<AnimatorSet> getAnimatorSets() {
        return animatorSets;
    }
}

package org.raltaria.effects;

import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * A listener bound to the view its animator moves; subclasses reach that view as target.
 */
public class ViewAnimatorListener extends AnimatorListenerAdapter {
    protected final View target;

    public ViewAnimatorListener(View target) {
        this.target = target;
    }
}

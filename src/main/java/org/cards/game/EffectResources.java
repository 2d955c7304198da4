package org.cards.game;

import com.beltenex.solitaire.R;

/**
 * Drawables the effects draw with.
 */
public class EffectResources {

    /**
     * Particle sprites of the four suits (meihua clubs, fang diamonds, aixin hearts, heitao
     * spades), small (25) and large (40).
     */
    public static class Sprites {
        public static final int meihua_25 = R.drawable.meihua_25;
        public static final int meihua_40 = R.drawable.meihua_40;
        public static final int fang_25 = R.drawable.fang_25;
        public static final int fang_40 = R.drawable.fang_40;
        public static final int aixin_25 = R.drawable.aixin_25;
        public static final int aixin_40 = R.drawable.aixin_40;
        public static final int heitao_25 = R.drawable.heitao_25;
        public static final int heitao_40 = R.drawable.heitao_40;
    }
}

package org.common.core.effects;

/**
 * The area the victory effects play in (the card area without the ad container) and the card size,
 * set by MainActivity once the board is laid out.
 */
public class EffectBounds {
    private static int width;
    private static int height;
    private static int cardWidth;
    private static int cardHeight;

    public static void set(int width, int height, int cardWidth, int cardHeight) {
        EffectBounds.width = width;
        EffectBounds.height = height;
        EffectBounds.cardWidth = cardWidth;
        EffectBounds.cardHeight = cardHeight;
    }

    public static int getWidth() {
        return width;
    }

    public static int getHeight() {
        return height;
    }

    public static int getCardWidth() {
        return cardWidth;
    }

    public static int getCardHeight() {
        return cardHeight;
    }
}

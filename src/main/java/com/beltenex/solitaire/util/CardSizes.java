/*
 * Turns per-layout size fractions into pixel sizes for six layout slots. One of four tables is
 * chosen by tablet versus phone and portrait versus landscape. Fractions are multiplied by the
 * scale factors stored through setScaleX and setScaleY, so those must be set before sizes are
 * read.
 */
package com.beltenex.solitaire.util;

import android.view.ViewGroup;

import org.a.a.util.OrientationUtils;

public class CardSizes {
    static float scaleX;
    static float scaleY;
    static final float[] tabletPortraitHeights = { -2, -2, -2, -2, -2, -2};
    static final float[] tabletLandscapeHeights = { -2, 0.8f, -2, -2, -2, 0.95f};
    static final float[] phonePortraitHeights = { 0.75f, 0.75f, -2, 0.75f, 0.75f, 0.75f};
    static final float[] phoneLandscapeHeights = { 0.95f, 0.95f, 0.95f, 0.75f, 0.75f, 0.95f};
    static final float[] tabletPortraitWidths = { 0.8f, 0.8f, -2, 0.8f, 0.8f, -2};
    static final float[] tabletLandscapeWidths = { 0.8f, 0.8f, 0.5f, 0.5f, 0.5f, 0.5f};
    static final float[] phonePortraitWidths = { -2, -2, -2, -2, -2, -2};
    static final float[] phoneLandscapeWidths = { 0.9f, 0.9f, -2, 0.9f, 0.9f, 0.9f};

    // -2 in the tables stands for WRAP_CONTENT
    public static int getScaledHeight(int index) {
        // index must be 0 to 5, and the cast truncates: 0.95 with scaleY 333 gives 316 px.
        boolean tablet = ScreenUtil.isTablet();
        boolean portrait = OrientationUtils.isPortrait();
        // A fraction of 0.75 with scaleY 400 gives 300 px.
        float height = (tablet ? portrait ? tabletPortraitHeights : tabletLandscapeHeights
                : portrait ? phonePortraitHeights : phoneLandscapeHeights)[index];

        if (-2f == height)
            return ViewGroup.LayoutParams.WRAP_CONTENT;
        else
            return (int) (height * scaleY);
    }

    public static void setScaleX(float x) { scaleX = x; }
    /**
     * Example: a phone in landscape at index 2 gets WRAP_CONTENT, while index 0 with scaleX 1000
     * gets 900 px.
     */
    public static int getScaledWidth(int index){
        boolean tablet = ScreenUtil.isTablet();
        boolean portrait = OrientationUtils.isPortrait();
        // Fractions are multiplied by scaleX.
        float width = (tablet ? portrait ? tabletPortraitWidths : tabletLandscapeWidths
                : portrait ? phonePortraitWidths : phoneLandscapeWidths)[index];
        return -2f == width ? ViewGroup.LayoutParams.WRAP_CONTENT
                :(int)(width * scaleX);
    }
    public static void setScaleY(float y) { scaleY = y; }
}

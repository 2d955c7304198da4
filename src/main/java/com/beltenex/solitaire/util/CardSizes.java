package com.beltenex.solitaire.util;

import android.view.ViewGroup;

import org.a.a.util.OrientationUtils;

/**
 * Returned sizes are 0 until setScaleX and setScaleY are called. Each table has six entries, so
 * index must be 0 to 5.
 */
public class CardSizes {
    static float scaleX;
    static float scaleY;
    static final float[] fullWidthsPlain = { -2, -2, -2, -2, -2, -2};
    static final float[] fullWidthsBoost = { -2, 0.8f, -2, -2, -2, 0.95f};
    static final float[] halfWidthsPlain = { 0.75f, 0.75f, -2, 0.75f, 0.75f, 0.75f};
    static final float[] halfWidthsBoost = { 0.95f, 0.95f, 0.95f, 0.75f, 0.75f, 0.95f};
    static final float[] tightWidths = { 0.8f, 0.8f, -2, 0.8f, 0.8f, -2};
    static final float[] tightHeights = { 0.8f, 0.8f, 0.5f, 0.5f, 0.5f, 0.5f};
    static final float[] wrapAll = { -2, -2, -2, -2, -2, -2};
    static final float[] wideWidths = { 0.9f, 0.9f, -2, 0.9f, 0.9f, 0.9f};

    // -2 in the tables stands for WRAP_CONTENT
    public static int getScaledWidth(int index) {
        boolean tablet = ScreenUtil.isTablet();
        boolean portrait = OrientationUtils.isPortrait();
        // Tablets use the full tables and phones the half tables, with the boost variant in
        // landscape. A fraction of 0.75 with scaleY 400 gives 300 px.
        float width = (tablet ? portrait ? fullWidthsPlain : fullWidthsBoost
                : portrait ? halfWidthsPlain : halfWidthsBoost)[index];

        if (-2f == width)
            return ViewGroup.LayoutParams.WRAP_CONTENT;
        else
            return (int) (width * scaleY);
    }

    public static void setScaleX(float x) { scaleX = x; }
    public static int getScaledHeight(int index){
        boolean tablet = ScreenUtil.isTablet();
        boolean portrait = OrientationUtils.isPortrait();
        // Tablets use the tight tables. Phones use wrapAll in portrait and wideWidths in
        // landscape. Fractions are multiplied by scaleX.
        float height = (tablet ? portrait ? tightWidths : tightHeights
                : portrait ? wrapAll : wideWidths)[index];
        return -2f == height ? ViewGroup.LayoutParams.WRAP_CONTENT
                :(int)(height * scaleX);
    }
    public static void setScaleY(float y) { scaleY = y; }
}

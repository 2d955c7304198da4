/*
 * Holds static screen facts and app-wide display settings. init copies the window's metrics and
 * tablet status from an Activity, and the conversion helpers and getters then use them. It also
 * stores the build flavor with per-flavor default asset names, and a requested orientation that
 * applyRequestedOrientation pushes to an activity.
 */
package com.beltenex.solitaire.util;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

public class ScreenUtil {
	public enum Flavor { 
		original,  
		zbnetwork,
        lelenetwork,
		tigerllc,
		wolfllc,
        eagleinc,
		amber_moore
	}
    static boolean screenReady = false;

	private static int screenWidth = 0;
	private static int screenHeight = 0;

	private static  boolean isTablet = false;
	
	private static  float density;

    private static float scaledDensity;

    /**
     * The system decides until setRequestedOrientation is called.
     */
    private static int requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

	/**
	 * Rounds to nearest by adding 0.5 before truncating: 15 dp at density 1.5 gives 22.5 + 0.5 =
	 * 23 px.
	 */
	public static int dpToPx(int dp) { 
		return (int) (dp * density + 0.5); 
	} 

	public static void init( Activity a){
		DisplayMetrics metrics = new DisplayMetrics();
		a.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		density = metrics.density;
        scaledDensity = metrics.scaledDensity;

		// Large and extra-large screen layouts both count as tablets; density plays no part.
		boolean is10InchTablet = (a.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) == 
				Configuration.SCREENLAYOUT_SIZE_XLARGE;
		
		boolean is7InchTablet = (a.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) == 
				Configuration.SCREENLAYOUT_SIZE_LARGE;

		isTablet = is10InchTablet || is7InchTablet;
        screenReady = true;
	}

	public static boolean isTablet() {
		return isTablet;
	}
	
	public static int getScreenWidth() {
		return screenWidth;
	}

	/**
	 * The display density as a whole factor, at least 1 (also before init runs).
	 */
	public static int getScaleFactor() {
		// Example: density 1.5 rounds to 2, and 0.75 rounds to 1.
		return Math.max(1, Math.round(density));
	}

	public static int pxToDp(int px) { 
		return (int) (px / density + 0.5); 
	}

    public static void applyRequestedOrientation(Activity a) {
        a.setRequestedOrientation(requestedOrientation);
    }

    public static int getScreenHeight() {
		return screenHeight;
	}

    public static int pxToSp(int px) {
        return (int) (px / scaledDensity + 0.5);
    }

    public static void setRequestedOrientation(int ro) {
        requestedOrientation = ro;
    }

    public static Flavor flavor = Flavor.original;

	/**
	 * Indexed by Flavor ordinal, so each array needs one entry per Flavor constant, seven here.
	 */
	public static String[] backgrounds = { "bg0", "bg0", "bg0", "bg0", "bg0", "bg0", "bg0"};
	public static String[] cardBacks = { "cardback21", "cardback21", "cardback21", "cardback21", "cardback21", "cardback21", "cardback21"};
}

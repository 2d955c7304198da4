/*
 * Makes ad-related decisions and logs ad impressions. A stored "adblk" preference records whether
 * ads are blocked. Two locale tests decide the region rules: isRestrictedRegion matches the
 * default country against a fixed list, and isFrenchOrGermanLocale needs both the country and the
 * language to be French or German codes. logMobInterShown reads the splash, hint and second-start
 * flags to pick which analytics events to send, and it can also switch AtBeginFlag on.
 */
package org.a.a.util;

import android.content.SharedPreferences;

import org.a.a.state.AtBeginFlag;
import org.a.a.state.HintFlag;
import org.a.a.state.SecondAtBeginFlag;
import org.a.a.state.SplashFlag;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class AdHelper {


    /**
     * commit writes synchronously before returning.
     */
    public static void setAdBlocked(SharedPreferences settings, boolean b) {
        SharedPreferences.Editor ed = settings.edit();
        ed.putBoolean("adblk", b);
        ed.commit();
    }

    public static void logMobInterShown(String id) {
        // When the second-start flag is clear, the impression is logged as an end ad and
        // AtBeginFlag is turned on for later readers; otherwise it is logged as a start ad and no
        // flag changes.
        if (!SecondAtBeginFlag.isSecondAtBegin()) {
            AnalyticsLogger.logEventSimple("end mob ad");
            AtBeginFlag.setAtBegin(true);
        } else {
            AnalyticsLogger.logEventSimple("begin mob ad");

        }
        // The hint and splash events are independent extras, so one call sends up to four events,
        // always ending with the id event.
        if (HintFlag.isHint()) {
            AnalyticsLogger.logEventSimple("hint ad");
        }
        if (SplashFlag.isSplash()) {
            AnalyticsLogger.logEventSimple("splash ad");
        }
        AnalyticsLogger.logEvent("MOB_INTER_ID:" + id);
    }


    public static boolean isRestrictedRegion() {
        // Compares the lowercase country code of the default locale; a locale with no country
        // gives an empty string, which is not in the list.
        String country = Locale.getDefault().getCountry().toLowerCase();
        String[] restricted = {"ru", "br", "hi", "mx", "ar", "cl", "in", "co", "ua", "tr", "pe"};
        List<String> resList = new ArrayList<String>();
        resList.addAll(Arrays.asList(restricted));
        if (resList.contains(country)) {
            return true;
        } else {
            return false;
        }
    }


    public static boolean isAdBlocked(SharedPreferences settings) {
        return settings.getBoolean("adblk", false);
    }

    /**
     * The ads right after the splash and at every tenth hint are shown only in the permitted French
     * or German locales.
     */
    public static boolean shouldShowAd() {
        return isFrenchOrGermanLocale();
    }

    /**
     * In the restricted regions no banner is shown at all.
     */
    public static boolean isAdDisabled() {
        return isRestrictedRegion();
    }

    public static boolean isFrenchOrGermanLocale() {
        String country = Locale.getDefault().getCountry().toLowerCase();
        String lang = Locale.getDefault().getLanguage().toLowerCase();
        String[] permitedcountry = {"fr", "de"};
        String[] permitedLanguages = {"fr", "de"};
        List<String> resList = new ArrayList<String>();
        List<String> langList = new ArrayList<String>();
        resList.addAll(Arrays.asList(permitedcountry));
        langList.addAll(Arrays.asList(permitedLanguages));
        boolean lang_sub = false;
        for (String l : langList) {
            Locale ll = new Locale(l);
            if (ll.getLanguage().equals(lang)) {
                lang_sub = true;
            }
        }
        // Country and language are tested separately, so fr_DE and de_FR pass as well as fr_FR and
        // de_DE, while fr_CA fails on the country.
        if (resList.contains(country) && lang_sub) {
            return true;
        } else {
            return false;
        }
    }

}

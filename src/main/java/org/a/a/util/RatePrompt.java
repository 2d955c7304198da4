/*
 * Decides when to ask for a rating and carries out the player's choice: it opens the store page or
 * starts a feedback email. init must run first, because the other public methods read prefs. Both
 * actions store "rted", after which shouldShowRate and shouldPromptLate return false; those checks
 * combine the win total, launch count and first-launch time.
 */
package org.a.a.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class RatePrompt {
	SharedPreferences prefs;
	List<Boolean> moduleFlags;

	/**
	 * True once openStore or sendFeedback has written "rted".
	 */
	private boolean hasRated() {
		return prefs.getBoolean("rted", false);
	}


	public void openStore(Context ctx) {
		// "rted" is committed before any launch is tried, so the prompt stops even if no store or
		// browser opens.
		SharedPreferences.Editor ed = prefs.edit();
		ed.putBoolean("rted", true);
		ed.commit();
		String url = "market://details?id=" + ctx.getPackageName();
		final Intent marketIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
		List<ResolveInfo> ril = ctx.getPackageManager().queryIntentActivities(marketIntent,PackageManager.MATCH_DEFAULT_ONLY);
		boolean gpAvail = false;
		// Targets the Play Store app explicitly if it handles the market link; the first match
		// ends the search, and after a match a failed launch is only printed.
		for (int i = 0; i < ril.size(); i++) {
			if (ril.get(i).activityInfo.packageName
					.equals("com.android.vending")) {
				gpAvail = true;
				Intent gp_view = new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("market://details?id=" + ctx.getPackageName()));
				gp_view.setClassName(ril.get(i).activityInfo.packageName,
						ril.get(i).activityInfo.name);
				try {
					ctx.startActivity(gp_view);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				break;
			}

		}
		// Without the store app, the same page opens as a web link.
		if (!gpAvail) {
			Intent nogp_view = new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("https://play.google.com/store/apps/details?id="
							+ ctx.getPackageName()));
			try {
				ctx.startActivity(nogp_view);
			} catch (Exception ecx) {
				ecx.printStackTrace();
			}

		}
	}

	public void sendFeedback(Context ctx, String mailto) {
		SharedPreferences.Editor ed = prefs.edit();
		ed.putBoolean("rted", true);
		ed.commit();
		Intent feedback = new Intent(Intent.ACTION_SENDTO);
		feedback.setData(Uri.parse(mailto));
		feedback.putExtra(Intent.EXTRA_SUBJECT, "Solitaire Support");
		feedback.putExtra(Intent.EXTRA_TEXT, "Edit My Suggestion");
		try {
			ctx.startActivity(feedback);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void init(SharedPreferences prefs, List<Boolean> moduleFlags) {
		this.prefs = prefs;
		this.moduleFlags = moduleFlags;
	}

	public boolean shouldShowRate() {
		if (hasRated()) {
			return false;
		}
		// Same early exits as shouldPromptLate: a set FLAG_TEN, or a true entry at index 8 or 9 of
		// a non-null moduleFlags, blocks the prompt. Such a list needs at least ten entries.
		if (prefs.getBoolean("FLAG_TEN", false)) {
			return false;
		}
		if (moduleFlags != null) {
			if (moduleFlags.get(9)
					|| moduleFlags.get(8)) {
				return false;
			}
		}
		long firstin = prefs.getLong("firstin", 0);
		// A missing first-launch time reads as 0, which makes this true; debuggable builds wait 10
		// minutes instead of an hour.
		boolean hasMoreThan1Hour = System.currentTimeMillis() - firstin > (AppContext.isDebuggable() ? 10 * 60 * 1000
				: 3600000);

		boolean isFive = false;
		int winCnt = getWinTotal();
		if (5 == winCnt) {
			isFive = true;
		}

		// Exactly five wins shows the prompt at once, whatever the time or launch count.
		if (isFive) {
			return true;
		}

		boolean specialWinNum = false;
		if (12 == winCnt || 20 == winCnt || 30 == winCnt) {
			specialWinNum = true;
		}
		boolean moreThanTwice = prefs.getInt("LAUNCH_CNT", 0) >= 2;
		// Other win counts need all three conditions: 20 wins, two launches and a first launch 90
		// minutes ago give true, while 21 wins or a single launch give false.
		boolean shouldShow = specialWinNum && hasMoreThan1Hour && moreThanTwice;
		return shouldShow;
	}

	public int getWinTotal() {
		return prefs.getInt("KEY_WIN_TOTAL", 0);
	}

	boolean isRegionEligible() {
		boolean eligible = true;
		if (!Locale.getDefault().getCountry().toLowerCase().equals("us")) {
			// Integer division truncates the raw offset, which excludes daylight saving, toward
			// zero: UTC-3:30 gives -3.
			int offset = TimeZone.getDefault().getRawOffset() / (3600 * 1000);
			String currentLanguage = Locale.getDefault().getLanguage();
			// Outside the US, only truncated offsets from -6 to -9 stay eligible, and a language
			// starting with "pt" always disqualifies. Country "ca" at -8 with "en" is eligible; at
			// -5 it is not.
			if (offset >= -5 || offset <= -10) {
				eligible = false;
			}

			if (currentLanguage.toLowerCase().indexOf("pt") == 0) {
				eligible = false;
			}
		}
		return eligible;
	}

	public boolean shouldPromptNow() {
		boolean eligible = false;
		if (5 == getWinTotal()) {
			eligible = true;
		} else if (isRegionEligible() || Locale.SIMPLIFIED_CHINESE.equals(Locale.getDefault())) {
			eligible = true;
		}
		return eligible;
	}

	public boolean shouldPromptLate() {

		if (hasRated()) {
			return false;
		}

		if (prefs.getBoolean("FLAG_TEN", false)) {
			return false;
		}
		
		if (moduleFlags != null) {
			if (moduleFlags.get(9)
					|| moduleFlags.get(8)) {
				return false;
			}
		}

		int winCount = getWinTotal();
		long firstIn = prefs.getLong("firstin", 0);
		long baseTime = AppContext.isDebuggable() ? 10 * 60 * 1000 : 3600000;
		boolean hasMoreThan1Hour = System.currentTimeMillis() - firstIn > baseTime;

		boolean isFive = false;
		if (5 == winCount) {
			isFive = true;
		}
		if (isFive) {
			return true;
		}

		boolean specialWinNum = false;
		// Same rules as shouldShowRate, except that the later milestones are 8, 16 and 24 wins.
		if (8 == winCount || 16 == winCount || 24 == winCount) {
			specialWinNum = true;
		}

		boolean moreThanTwice = prefs.getInt("LAUNCH_CNT", 0) >= 2;

		boolean shouldShow = specialWinNum && hasMoreThan1Hour && moreThanTwice;
		return shouldShow;
	}
}

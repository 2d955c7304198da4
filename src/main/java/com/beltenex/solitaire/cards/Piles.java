/*
 * Groups three LevelStats objects, one each for easy, medium and hard. The no-argument constructor
 * creates all three. reset clears them through their own reset methods, so the same objects are
 * kept. The three are parcelled as nested Parcelables in a fixed order, and the Parcel constructor
 * reads them back in that order.
 */
package com.beltenex.solitaire.cards;

import android.os.Parcel;
import android.os.Parcelable;

public class Piles implements Parcelable {
	private LevelStats easy;
	private LevelStats medium;
	private LevelStats hard;
	public Piles() {
		easy = new LevelStats();
		medium = new LevelStats();
		hard = new LevelStats();
	}
	public void reset() {
		easy.reset();
		medium.reset();
		hard.reset();
	}
	public LevelStats getEasyStats() {
		return easy;
	}
	public LevelStats getMediumStats() {
		return medium;
	}
	public LevelStats getHardStats() {
		return hard;
	}
	public Piles(Parcel in) {
		// Read order must match writeToParcel: easy, medium, then hard.
		easy = in.readParcelable(LevelStats.class.getClassLoader());
		medium = in.readParcelable(LevelStats.class.getClassLoader());
		hard = in.readParcelable(LevelStats.class.getClassLoader());
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Each LevelStats is written as a nested Parcelable along with its class name. This is how
		// readParcelable, given the LevelStats class loader, rebuilds it.
		dest.writeParcelable(easy, flags);
		dest.writeParcelable(medium, flags);
		dest.writeParcelable(hard, flags);
	}
	public static final Parcelable.Creator<Piles> CREATOR = new Parcelable.Creator<Piles>() {
		@Override
		public Piles createFromParcel(Parcel in) {
			return new Piles(in);
		}
		@Override
		public Piles[] newArray(int size) {
			return new Piles[size];
		}
	};
}

package com.beltenex.solitaire.cards;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * All three fields are non-null after the no-argument constructor.
 */
public class Piles implements Parcelable {
	private LevelStats stock;
	private LevelStats waste;
	private LevelStats foundation;
	public Piles() {
		stock = new LevelStats();
		waste = new LevelStats();
		foundation = new LevelStats();
	}
	/**
	 * Resets the held objects in place, so references from the getters see the change.
	 */
	public void reset() {
		stock.reset();
		waste.reset();
		foundation.reset();
	}
	/**
	 * Returns the live object, not a copy.
	 */
	public LevelStats getStock() {
		return stock;
	}
	public LevelStats getWaste() {
		return waste;
	}
	public LevelStats getFoundation() {
		return foundation;
	}
	public Piles(Parcel in) {
		// Read order must match writeToParcel: stock, waste, then foundation.
		stock = in.readParcelable(LevelStats.class.getClassLoader());
		waste = in.readParcelable(LevelStats.class.getClassLoader());
		foundation = in.readParcelable(LevelStats.class.getClassLoader());
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(stock, flags);
		dest.writeParcelable(waste, flags);
		dest.writeParcelable(foundation, flags);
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

/*
 * Holds a list of names and a list of integer values for a pile, and passes them through a Parcel.
 * writeToParcel writes the names first and then the values. The Parcel constructor reads them back
 * in that same order, so the two sides must change together.
 */
package com.beltenex.solitaire.cards;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class PileState implements Parcelable {
	List<Integer> values;
	List<String> names;
	/**
	 * Leaves both lists null until their setters are called.
	 */
	public PileState() {}
	public List<Integer> getValues() {
		return values;
	}
	public void setValues(List<Integer> values) {
		this.values = values;
	}
	public List<String> getNames() {
		return names;
	}
	public void setNames(List<String> names) {
		this.names = names;
	}
	@Override
	public int describeContents() {return 0;}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeStringList(names);
		dest.writeList(values);	
	}
	protected PileState(Parcel in) {
		// Builds a new string list from the data that writeStringList wrote.
		names = in.createStringArrayList();
		values = new ArrayList<Integer>();
		// Passes the Integer class loader so that readList can rebuild the stored values.
		in.readList(values, Integer.class.getClassLoader());
	}
	public static final Parcelable.Creator<PileState> CREATOR = new Parcelable.Creator<PileState>() {
		@Override
		public PileState createFromParcel(Parcel in) {
			return new PileState(in);
		}

		@Override
		public PileState[] newArray(int size) {
			return new PileState[size];
		}
	};
}

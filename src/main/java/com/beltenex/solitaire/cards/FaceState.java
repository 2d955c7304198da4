/*
 * Carries a list of face-up flags and a list of locked flags through a Parcel. writeToParcel
 * writes faceUps and then lockedFlags. The Parcel constructor reads them back, in that same order,
 * into new ArrayLists.
 */
package com.beltenex.solitaire.cards;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class FaceState implements Parcelable{
	List<Boolean> faceUps;
	List<Boolean> lockedFlags;
	/**
	 * Leaves both lists null until setFaceUps is called.
	 */
	public FaceState() {}
	public List<Boolean> getFaceUps() {
		return faceUps;
	}
	public void setFaceUps(List<Boolean> faceUps) {
		this.faceUps = faceUps;
	}
	@Override
	public int describeContents() {return 0;}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeList(faceUps);
		dest.writeList(lockedFlags);
	}
	protected FaceState(Parcel in) {
		faceUps = new ArrayList<Boolean>();
		// Passes the Boolean class loader so that readList can rebuild the stored values.
		in.readList(faceUps, Boolean.class.getClassLoader());
		lockedFlags = new ArrayList<Boolean>();
		in.readList(lockedFlags, Boolean.class.getClassLoader());
	}
	public static final Parcelable.Creator<FaceState> CREATOR = new Parcelable.Creator<FaceState>() {
		@Override
		public FaceState createFromParcel(Parcel in) {return new FaceState(in);}
		@Override
		public FaceState[] newArray(int size) {return new FaceState[size];}
	};
}

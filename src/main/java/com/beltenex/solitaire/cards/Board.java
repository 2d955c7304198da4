package com.beltenex.solitaire.cards;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * The winnable deals read from res/raw/win, one int row per deal, kept in board.dat so later
 * starts need not parse the raw file again.
 */
public class Board implements Parcelable {
	private ArrayList<int[]> rows;
	public Board() {
		rows = new ArrayList<int[]>();
	}
	public ArrayList<int[]> getRows() {
		return rows;
	}
	public void setRows(ArrayList<int[]> rows) {
		this.rows = rows;
	}
	protected Board(Parcel in) {
		// The row count comes first, then each row as an int array.
		int size = in.readInt();
		rows = new ArrayList<int[]>(size);
		for (int i = 0; i < size; i++) {
			rows.add(in.createIntArray());
		}
	}
	@Override
	public int describeContents() {return 0;}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(rows.size());
		for (int[] row : rows) {
			dest.writeIntArray(row);
		}
	}
	public static final Parcelable.Creator<Board> CREATOR = new Parcelable.Creator<Board>() {
		@Override
		public Board createFromParcel(Parcel in) {
			return new Board(in);
		}
		@Override
		public Board[] newArray(int size) {
			return new Board[size];
		}
	};
}

/*
 * Models one playing card with a rank, a suit, an index within its stack, and face-up and locked
 * flags. getImageName turns these into an image resource name, using a card style that every card
 * shares. The natural ordering puts higher ranks first. The card is saved and restored through a
 * Parcel, with the fields written and read in one fixed order.
 */
package com.beltenex.solitaire.cards;

import android.os.Parcel;
import android.os.Parcelable;

public class Card implements Parcelable, Comparable {
	/**
	 * A static flag, so it is shared by every Card; it is changed only through setFaceUpOverride.
	 */
	public static boolean faceUpOverride = false;
	/**
	 * A static style shared by every Card; -1 means no style is chosen, so getImageName falls back
	 * to style "1".
	 */
	public static int cardStyle = -1;
	private int suit;
	private int rank;
	private int stackIndex;
	private boolean faceUp;
	private boolean locked;
	public static enum PileType {
		TYPE_EMPTY, TYPE_STOCK, TYPE_FOUNDATION
	}
	public Card(int rank, int suit, int stackIndex) {
		this.rank = rank;
		this.suit = suit;
		this.stackIndex = stackIndex;
		this.faceUp = false;
		this.locked = false;
	}
	public static void setCardStyle(int style) {
		cardStyle = style;
	}
	public static void setFaceUpOverride(boolean visible) {
		faceUpOverride = visible;
	}
	/**
	 * Clears only the face-up and locked flags; rank, suit and stack index are kept, so a card can
	 * be dealt again as it is.
	 */
	public void reset() {
		this.faceUp = false;
		this.locked = false;
	}
	//compares by rank, higher ranks first
	public int compareByRank(Card o) {
		// Stays 0 for equal ranks; for example, this rank 13 against rank 5 gives -1, so a king
		// sorts ahead of a five.
		int compare = 0;
		int comparison = o.getRank();
		if(this.rank > comparison) {
			compare = -1;
		} else if(this.rank < comparison) {
			compare = 1;
		}
		return compare;
	}
	//get the file name of the appropriate image to pull up
	public String getImageName() {
		String value = "";
		// A rank or suit of -1 marks a card with no identity, and such a card always shows the
		// card back.
		if(this.rank == -1 || this.suit == -1) {
			value = "cardback_greenpattern";
		} else {
			String tmpSuit = "";
			switch(this.suit) {
				case 0: tmpSuit = "c";
						break;
				case 1: tmpSuit = "d";
						break;
				case 2: tmpSuit = "h";
						break;
				case 3: tmpSuit = "s";
						break;
				// A suit outside 0 to 3 still builds a name, with "Unknown" as its prefix.
				default: tmpSuit = "Unknown";
			}
			String tmpRank = "";
			switch(this.rank){
				case 1:	tmpRank = "1";
						break;
				case 11:tmpRank = "11";
						break;
				case 12:tmpRank = "12";
						break;
				case 13:tmpRank = "13";
						break;
				default:tmpRank = Integer.toString(this.rank);
			}
			String style = "1";
			if(cardStyle != -1) {
				switch(cardStyle) {
				case 0: style = "0";
						break;
				case 1: style = "1";
						break;
				// Styles 2 and 3 change only ranks above 10; cards ranked 10 or lower keep style
				// "1".
				case 2: if(rank <= 10) {
							style = "1";
						} else {
							style = "2";
						}
						break;
				case 3: if(rank <= 10) {
							style = "1";
						} else {
							style = "3";
						}
						break;
				case 4: style = "4";
						break;
				case 5: style = "5";
						break;
				default: style = "1";
				}
			}
			
			// For example, suit 2, rank 12 and cardStyle 3 give "h12_3"; rank 5 with the same
			// style gives "h5_1".
			value = tmpSuit + tmpRank + "_" + style;
		}
		return value;
	}
	public void setRank(int rank) {
		this.rank = rank;
	}
	public void setSuit(int suit) {
		this.suit = suit;
	}
	public void setFaceUp(boolean faceUp) {
		this.faceUp = faceUp;
	}
	public void setLocked(boolean locked) {
		this.locked = locked;
	}
	public void setStackIndex(int stackIndex) {
		this.stackIndex = stackIndex;
	}
	public int getRank() {
		return this.rank;
	}
	public int getSuit() {
		return this.suit;
	}
	public boolean isFaceUp() {
		return this.faceUp;
	}
	public boolean isLocked() {
		return this.locked;
	}
	public int getStackIndex() {
		return this.stackIndex;
	}
	
	//Parcelling to allow card creation from parcel, parcel creation from card
	public Card(Parcel in) {
		setSuit(in.readInt());
		setRank(in.readInt());
		setStackIndex(in.readInt());
		// Only a byte equal to 1 counts as true; any other value reads as false.
		setFaceUp(in.readByte() == 1);
		setLocked(in.readByte() == 1);
	}
	@Override
	public int describeContents() {return 0;}
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(this.suit);
		out.writeInt(this.rank);
		out.writeInt(this.stackIndex);
		out.writeByte((byte) (this.faceUp ? 1 : 0));
		out.writeByte((byte) (this.locked ? 1 : 0));
	}
	public static final Parcelable.Creator<Card> CREATOR = new Parcelable.Creator<Card>() {
		@Override
		public Card createFromParcel(Parcel in) {
			return new Card(in);
		}
		@Override
		public Card[] newArray(int size) {
			return new Card[size];
		}
	};
	@Override
	public int compareTo(Object o) {
		// Casts its argument to Card, so comparing with any other type throws ClassCastException.
		return this.compareByRank((Card) o);
	}
}

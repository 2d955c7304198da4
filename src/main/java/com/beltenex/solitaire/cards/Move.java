/*
 * Describes one game action: moving a count of cards, or turning a card face up, between two pile
 * positions with their indexes. It can also carry a sequence number and whether the card ends face
 * up. Moves are saved and restored through a Parcel. The enums are stored by ordinal, and -1
 * stands for null.
 */
package com.beltenex.solitaire.cards;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Contains all information about a move.
 */
public class Move implements Parcelable  {
	public enum Action {
		ACTION_MOVE, ACTION_FACEUP
	}
	public enum Position {
		POS_NONE, POS_STOCK, POS_WASTE, POS_TABEAU, POS_FOUNDATION
	}
	private Action action;
	private Position from;
	private Position to;
	private int fromIndex;
	private int toIndex;
	private int count;
	/**
	 * Stays -1 when the six-argument constructor is used, and faceUpAfter then stays false.
	 */
	private int sequence = -1;
	private boolean faceUpAfter;
	/**
	 * The parameter order here is count, fromIndex, toIndex. The eight-argument constructor takes
	 * fromIndex, toIndex, count instead, so callers must match the order to the constructor they
	 * use.
	 */
	public Move(Action action, Position from, Position to, int count, int fromIndex, int toIndex) {
		this.action = action;
		this.from = from;
		this.to = to;
		this.fromIndex = fromIndex;
		this.toIndex = toIndex;
		this.count = count;
	}
	public Move(Action action, Position from, Position to, int fromIndex, int toIndex, int count, int sequence, boolean faceUpAfter) {
		this.action = action;
		this.from = from;
		this.to = to;
		this.fromIndex = fromIndex;
		this.toIndex = toIndex;
		this.count = count;
		this.sequence = sequence;
		this.faceUpAfter = faceUpAfter;
	}
	public int getSequence() {
		return sequence;
	}
	public boolean isFaceUpAfter() {
		return faceUpAfter;
	}
	public Action getAction() {
		return action;
	}
	public Position getFrom() {
		return from;
	}
	public Position getTo() {
		return to;
	}
	public int getFromIndex() {
		return fromIndex;
	}
	public int getToIndex() {
		return toIndex;
	}
	public int getCount() {
		return count;
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// A null enum is written as -1 and any other as its ordinal; for example, POS_WASTE is
		// written as 2.
		dest.writeInt(this.action == null ? -1 : this.action.ordinal());
		dest.writeInt(this.from == null ? -1 : this.from.ordinal());
		dest.writeInt(this.to == null ? -1 : this.to.ordinal());
		dest.writeInt(this.fromIndex);
		dest.writeInt(this.toIndex);
		dest.writeInt(this.count);
		dest.writeInt(this.sequence);
		dest.writeByte((byte) (this.faceUpAfter ? 1 : 0));
	}
	@SuppressWarnings("unused")
    public static final Parcelable.Creator<Move> CREATOR = new Parcelable.Creator<Move>() {
        @Override
        public Move createFromParcel(Parcel in) {
            return new Move(in);
        }

        @Override
        public Move[] newArray(int size) {
            return new Move[size];
        }
    };
	/**
	 * Reads the fields in the order writeToParcel wrote them. Ordinals are looked up in values(),
	 * so reordering or inserting enum constants changes which constant a saved move decodes to.
	 */
	protected Move(Parcel in) {
		int tmpAction = in.readInt();
		this.action = tmpAction == -1 ? null : Action.values()[tmpAction];
		int tmpFrom = in.readInt();
		this.from = tmpFrom == -1 ? null : Position.values()[tmpFrom];
		int tmpTo = in.readInt();
		this.to = tmpTo == -1 ? null : Position.values()[tmpTo];
		this.fromIndex = in.readInt();
		this.toIndex = in.readInt();
		this.count = in.readInt();
		this.sequence = in.readInt();
		// Any nonzero byte reads as true.
		this.faceUpAfter = in.readByte() != 0;
	}
}

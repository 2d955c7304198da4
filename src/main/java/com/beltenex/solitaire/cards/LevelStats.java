package com.beltenex.solitaire.cards;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Statistics of one level: games won and lost, win times in seconds, win moves, undos and the
 * highest score. A value of 0 in a best field means no game has set it yet.
 */
public class LevelStats implements Parcelable {
	private int won;
	private int lostCount;
	private int shortestWinTime;
	private int longestWinTime;
	private int totalWinTime;
	private int fewestWinMoves;
	private int mostWinMoves;
	private int undoCount;
	private int highestScore;
	public LevelStats() {}
	public void reset() {
		won = 0;
		lostCount = 0;
		shortestWinTime = 0;
		longestWinTime = 0;
		totalWinTime = 0;
		fewestWinMoves = 0;
		mostWinMoves = 0;
		undoCount = 0;
		highestScore = 0;
	}
	/**
	 * Records one finished game. A win updates the counts and bests; the result holds the new
	 * bests as {shortest time, fewest moves, highest score}, 0 where the game set no new best.
	 */
	public int[] updateBestScores(int time, int moves, int score, boolean result) {
		int[] bests = new int[3];
		if (!result) {
			lostCount++;
			return bests;
		}
		won++;
		totalWinTime += time;
		if (shortestWinTime == 0 || time < shortestWinTime) {
			shortestWinTime = time;
			bests[0] = time;
		}
		if (time > longestWinTime) {
			longestWinTime = time;
		}
		if (fewestWinMoves == 0 || moves < fewestWinMoves) {
			fewestWinMoves = moves;
			bests[1] = moves;
		}
		if (moves > mostWinMoves) {
			mostWinMoves = moves;
		}
		if (score > highestScore) {
			highestScore = score;
			bests[2] = score;
		}
		return bests;
	}
	public int getWon() {
		return won;
	}
	public int getLostCount() {
		return lostCount;
	}
	public void setLostCount(int lostCount) {
		this.lostCount = lostCount;
	}
	public int getShortestWinTime() {
		return shortestWinTime;
	}
	public int getLongestWinTime() {
		return longestWinTime;
	}
	/**
	 * Whole seconds, 0 before the first win.
	 */
	public int getAverageWinTime() {
		return won == 0 ? 0 : totalWinTime / won;
	}
	public int getFewestWinMoves() {
		return fewestWinMoves;
	}
	public int getMostWinMoves() {
		return mostWinMoves;
	}
	public int getUndoCount() {
		return undoCount;
	}
	public void setUndoCount(int undoCount) {
		this.undoCount = undoCount;
	}
	public int getHighestScore() {
		return highestScore;
	}
	protected LevelStats(Parcel in) {
		// Read in the order writeToParcel writes.
		won = in.readInt();
		lostCount = in.readInt();
		shortestWinTime = in.readInt();
		longestWinTime = in.readInt();
		totalWinTime = in.readInt();
		fewestWinMoves = in.readInt();
		mostWinMoves = in.readInt();
		undoCount = in.readInt();
		highestScore = in.readInt();
	}
	@Override
	public int describeContents() {return 0;}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(won);
		dest.writeInt(lostCount);
		dest.writeInt(shortestWinTime);
		dest.writeInt(longestWinTime);
		dest.writeInt(totalWinTime);
		dest.writeInt(fewestWinMoves);
		dest.writeInt(mostWinMoves);
		dest.writeInt(undoCount);
		dest.writeInt(highestScore);
	}
	public static final Parcelable.Creator<LevelStats> CREATOR = new Parcelable.Creator<LevelStats>() {
		@Override
		public LevelStats createFromParcel(Parcel in) {
			return new LevelStats(in);
		}
		@Override
		public LevelStats[] newArray(int size) {
			return new LevelStats[size];
		}
	};
}

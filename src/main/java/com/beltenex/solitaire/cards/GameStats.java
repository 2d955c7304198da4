package com.beltenex.solitaire.cards;

/**
 * The figures of one won game shown by the victory dialog: moves, score, time in seconds and the
 * best score of the level.
 */
public class GameStats {
	private int moves;
	private int score;
	private int time;
	private int topScore;
	public GameStats(int moves, int score, int time, int topScore) {
		this.moves = moves;
		this.score = score;
		this.time = time;
		this.topScore = topScore;
	}
	public int getMoves() {
		return moves;
	}
	public int getScore() {
		return score;
	}
	public int getTime() {
		return time;
	}
	public int getTopScore() {
		return topScore;
	}
}

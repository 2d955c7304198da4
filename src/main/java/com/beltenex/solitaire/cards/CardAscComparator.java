/*
 * Orders cards by ascending rank for sorting; compare casts both arguments to Card, and equal
 * ranks give 0.
 */
package com.beltenex.solitaire.cards;

import java.util.Comparator;

public class CardAscComparator implements Comparator {
	public int compare(Object obj1, Object obj2) {
		return compareByRank((Card)obj1, (Card)obj2);
	}
	public int compareByRank(Card o1, Card o2) {
		int compare = 0;
		if(o1.getRank() > o2.getRank()) {
			compare = 1;
		} else if(o1.getRank() < o2.getRank()) {
			compare = -1;
		}
		return compare;
	}
}

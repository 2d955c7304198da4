/*
 * Tests whether the current card ranks exactly one below the previous card, optionally also
 * requiring equal suits: for example, rank 7 then 6 passes and 7 then 5 fails.
 */
package com.beltenex.solitaire.support;

import com.beltenex.solitaire.cards.Card;

public class CardRules {

    public static boolean isSequential(Card prev, Card current) {
        return prev.getRank() -1 == current.getRank();
    }

    public static boolean isSequentialSameSuit(Card prev, Card current) {
        return prev.getRank() -1 == current.getRank() && prev.getSuit() == current.getSuit();
    }
}

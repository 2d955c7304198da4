package com.beltenex.solitaire;

import static org.junit.Assert.assertEquals;

import com.beltenex.solitaire.cards.Card;
import com.beltenex.solitaire.cards.Move;
import com.beltenex.solitaire.game.GameState;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** GameState.getHints: which moves count as hints, in what order, and none on a blocked board. */
public class HintRulesTest {
    /**
     * A board of ten tableau piles written as cards bottom first ("7s" rank and suit c/d/h/s, an "x"
     * before it for a face-down card, "" for an empty pile); the deal piles get dealCards cards.
     */
    static GameState board(int dealCards, String... piles) {
        GameState state = new GameState(null);
        for (int i = 0; i < 5; i++) {
            state.getFoundationPile(i).clear();
        }
        for (int i = 0; i < dealCards; i++) {
            state.getFoundationPile(4 - i / 10).add(new Card(1, 0, i));
        }
        for (int i = 0; i < 10; i++) {
            List<Card> pile = state.getTableauPile(i);
            pile.clear();
            for (String name : piles[i].split(" ")) {
                if (name.isEmpty()) {
                    continue;
                }
                boolean down = name.startsWith("x");
                String rankSuit = down ? name.substring(1) : name;
                Card card = new Card(Integer.parseInt(rankSuit.substring(0, rankSuit.length() - 1)),
                        "cdhs".indexOf(rankSuit.charAt(rankSuit.length() - 1)), pile.size());
                card.setFaceUp(!down);
                pile.add(card);
            }
        }
        return state;
    }

    static List<String> hints(GameState state) {
        List<String> names = new ArrayList<String>();
        for (Move move : state.getHints()) {
            names.add((move.getFrom() == Move.Position.POS_STOCK ? "deal" : "") + move.getFromIndex()
                    + ">" + move.getToIndex() + "/" + move.getCount());
        }
        return names;
    }

    @Test
    public void usefulMovesInOrderSuitOtherEmptyThenDeal() {
        GameState state = board(0,
                "x1c 7s",      // 7s: onto 8s (suit), onto 8h (uncovers), to the empty pile (uncovers)
                "8h",          // onto 9h (suit)
                "8d 7c",       // already on an 8: onto 8h or 8s would gain nothing
                "10s 9s 8s",   // the three-card run onto the jack (frees the pile)
                "x3c 9h",      // to the empty pile only
                "11d",         // nowhere
                "",
                "x4c 13s",     // the king to the empty pile
                "12c 5d",      // onto 6c (uncovers the queen)
                "x1c 6c");     // onto 7c (suit), onto 7s, to the empty pile
        assertEquals(List.of("0>3/1", "1>4/1", "9>2/1",
                "0>1/1", "3>5/3", "8>9/1", "9>0/1",
                "0>6/1", "4>6/1", "7>6/1", "9>6/1"), hints(state));

        // with no pile empty and cards left to deal, the deal comes last
        state = board(20, "x1c 7s", "8s", "13s", "13s", "13s", "13s", "13s", "13s", "13s", "13s");
        assertEquals(List.of("0>1/1", "deal4>-1/10"), hints(state));
    }

    @Test
    public void noHintOnABlockedBoard() {
        // a pile is empty, so no deal; nothing moves onto a card and no run uncovers a card
        GameState state = board(50, "3s 13s", "3s 13s", "3s 13s", "3s 13s", "3s 13s", "3s 13s",
                "3s 13s", "3s 13s", "5h 1s", "");
        assertEquals(List.of(), hints(state));
        // no cards left to deal
        state = board(0, "x1c 13s", "13s", "13s", "13s", "13s", "13s", "13s", "13s", "x1c 11d", "x1c 11d");
        assertEquals(List.of(), hints(state));
    }
}

package com.beltenex.solitaire.game;

import android.os.Parcel;
import android.os.Parcelable;

import com.beltenex.solitaire.cards.Card;
import com.beltenex.solitaire.cards.Move;
import com.beltenex.solitaire.support.CardRules;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * One game of Spider: ten tableau piles, five deal piles (getFoundationPile, ten cards each at the
 * start) and eight piles for completed runs (getWastePile), with score, moves, time and the undo
 * history. Levels 0, 1 and 2 play with 1, 2 and 4 suits of two decks.
 * <p>
 * A deal is 104 card numbers 0 to 51 (each twice): rank is n % 13 + 1, suit n / 13 (0 clubs, 1
 * diamonds, 2 hearts, 3 spades), folded to spades alone at level 0 and to spades and hearts at
 * level 1. The first 54 numbers fill the tableau pile by pile from the bottom (6, 6, 6, 6, 5, 5,
 * 5, 5, 5, 5), the other 50 are the five deals in the order they are dealt, each giving its cards
 * to tableau piles 0 to 9. A row of res/raw/win is such a deal.
 * <p>
 * The undo history keeps one group of moves per player action, with the score and move count
 * from before that action.
 */
public class GameState implements Parcelable {
    /**
     * Where a card lies: the kind of pile and its index.
     */
    public static class MoveOrigin {
        public Move.Position position;
        public int index;

        public MoveOrigin(Move.Position position, int index) {
            this.position = position;
            this.index = index;
        }
    }

    static final int START_SCORE = 500;
    static final int[] TABLEAU_SIZES = {6, 6, 6, 6, 5, 5, 5, 5, 5, 5};
    static final Random random = new Random();

    private ArrayList<ArrayList<Card>> tableau;
    private ArrayList<ArrayList<Card>> stock;
    private ArrayList<ArrayList<Card>> runs;
    private ArrayList<ArrayList<Move>> moveHistory;
    /**
     * {score, moves} before each group of moveHistory.
     */
    private ArrayList<int[]> undoScores;
    private int[] deal;
    private int level;
    private int score;
    private int moveCount;
    private int elapsed;
    private boolean won;
    private boolean randomDeal;
    private boolean undoFlag;

    /**
     * Starts a winnable deal from the rows of res/raw/win (a random one when there are none) at
     * level 0.
     */
    public GameState(int[][] winMatrix) {
        setupDeal(false);
        loadDeal(winMatrix, 0);
    }

    /**
     * Clears the board, score, moves, time and history for a new deal; random chooses a shuffled
     * deck over a row of the winnable deals for the next loadDeal.
     */
    public void setupDeal(boolean random) {
        randomDeal = random;
        tableau = newPiles(10);
        stock = newPiles(5);
        runs = newPiles(8);
        moveHistory = new ArrayList<ArrayList<Move>>();
        undoScores = new ArrayList<int[]>();
        score = START_SCORE;
        moveCount = 0;
        elapsed = 0;
        won = false;
        undoFlag = false;
    }

    /**
     * Deals at the current level. A winnable deal takes row requestCode % rows when a request code
     * (daily challenge) is given, a random row otherwise; a random deal, or one with no rows,
     * shuffles the deck, seeded by the request code when there is one.
     */
    public void loadDeal(int[][] winMatrix, int requestCode) {
        if (!randomDeal && winMatrix != null && winMatrix.length > 0) {
            int row = requestCode > 0 ? requestCode % winMatrix.length : random.nextInt(winMatrix.length);
            deal = winMatrix[row].clone();
        } else {
            ArrayList<Integer> deck = new ArrayList<Integer>();
            for (int i = 0; i < 104; i++) {
                deck.add(i % 52);
            }
            Collections.shuffle(deck, requestCode > 0 ? new Random(requestCode) : random);
            deal = new int[104];
            for (int i = 0; i < 104; i++) {
                deal[i] = deck.get(i);
            }
        }
        dealCards();
    }

    /**
     * Starts the current deal again from the beginning.
     */
    public void replayGame() {
        int[] same = deal;
        setupDeal(randomDeal);
        deal = same;
        dealCards();
    }

    /**
     * Called on a game read back from storage: a top card caught in its turn is laid face up.
     */
    public void resume() {
        undoFlag = false;
        for (ArrayList<Card> pile : tableau) {
            if (!pile.isEmpty()) {
                pile.get(pile.size() - 1).setFaceUp(true);
            }
        }
    }

    private void dealCards() {
        int n = 0;
        for (int i = 0; i < 10; i++) {
            for (int j = 0; j < TABLEAU_SIZES[i]; j++) {
                tableau.get(i).add(newCard(n++));
            }
            tableau.get(i).get(TABLEAU_SIZES[i] - 1).setFaceUp(true);
        }
        // the first deal goes to pile 4, which is dealt first
        for (int k = 0; k < 5; k++) {
            for (int j = 0; j < 10; j++) {
                stock.get(4 - k).add(newCard(n++));
            }
        }
    }

    private Card newCard(int n) {
        int suit = deal[n] / 13;
        if (level == 0) {
            suit = 3;
        } else if (level == 1) {
            suit = suit == 0 || suit == 3 ? 3 : 2;
        }
        return new Card(deal[n] % 13 + 1, suit, n);
    }

    private static ArrayList<ArrayList<Card>> newPiles(int count) {
        ArrayList<ArrayList<Card>> piles = new ArrayList<ArrayList<Card>>();
        for (int i = 0; i < count; i++) {
            piles.add(new ArrayList<Card>());
        }
        return piles;
    }

    public ArrayList<Card> getTableauPile(int index) {
        return tableau.get(index);
    }

    /**
     * Deal pile index, 0 to 4.
     */
    public ArrayList<Card> getFoundationPile(int index) {
        return stock.get(index);
    }

    /**
     * Completed-run pile index, 0 to 7.
     */
    public ArrayList<Card> getWastePile(int index) {
        return runs.get(index);
    }

    public Card getTableauTop(int index) {
        ArrayList<Card> pile = tableau.get(index);
        return pile.isEmpty() ? null : pile.get(pile.size() - 1);
    }

    /**
     * The card at the end of each tableau pile, the ones that lie face up.
     */
    public ArrayList<Card> getTopCards() {
        ArrayList<Card> cards = new ArrayList<Card>();
        for (ArrayList<Card> pile : tableau) {
            if (!pile.isEmpty()) {
                cards.add(pile.get(pile.size() - 1));
            }
        }
        return cards;
    }

    // the end card counts as face up: it turns over once the board settles
    private static boolean isUp(List<Card> pile, int i) {
        return pile.get(i).isFaceUp() || i == pile.size() - 1;
    }

    /**
     * The run of one suit in descending order at the end of tableau pile index; null for an
     * empty pile.
     */
    public ArrayList<Card> getMovableRun(int index) {
        ArrayList<Card> pile = tableau.get(index);
        if (pile.isEmpty()) {
            return null;
        }
        int start = pile.size() - 1;
        while (start > 0 && isUp(pile, start - 1)
                && CardRules.isSequentialSameSuit(pile.get(start - 1), pile.get(start))) {
            start--;
        }
        return new ArrayList<Card>(pile.subList(start, pile.size()));
    }

    /**
     * The cards from card to the end of its tableau pile when they form a movable run, else null.
     */
    public ArrayList<Card> getRunFor(Card card) {
        int index = indexOfPile(card);
        if (index < 0) {
            return null;
        }
        ArrayList<Card> pile = tableau.get(index);
        int start = pile.indexOf(card);
        if (!isUp(pile, start)) {
            return null;
        }
        for (int i = start + 1; i < pile.size(); i++) {
            if (!CardRules.isSequentialSameSuit(pile.get(i - 1), pile.get(i))) {
                return null;
            }
        }
        return new ArrayList<Card>(pile.subList(start, pile.size()));
    }

    /**
     * The cards a drag takes along: card and every card after it in its tableau pile; null for a
     * card outside the tableau, which stays in place.
     */
    public ArrayList<Card> getCardsFrom(Card card) {
        List<Card> pile = getPileOf(card);
        if (pile == null) {
            return null;
        }
        return new ArrayList<Card>(pile.subList(pile.indexOf(card), pile.size()));
    }

    private List<Card> findPile(Card card) {
        MoveOrigin origin = getMoveOrigin(card);
        switch (origin.position) {
            case POS_TABEAU:
                return tableau.get(origin.index);
            case POS_STOCK:
                return stock.get(origin.index);
            case POS_FOUNDATION:
                return runs.get(origin.index);
            default:
                return null;
        }
    }

    private static int indexIn(ArrayList<ArrayList<Card>> piles, Card card) {
        for (int i = 0; i < piles.size(); i++) {
            if (piles.get(i).contains(card)) {
                return i;
            }
        }
        return -1;
    }

    public MoveOrigin getMoveOrigin(Card card) {
        int index = indexIn(tableau, card);
        if (index >= 0) {
            return new MoveOrigin(Move.Position.POS_TABEAU, index);
        }
        index = indexIn(stock, card);
        if (index >= 0) {
            return new MoveOrigin(Move.Position.POS_STOCK, index);
        }
        index = indexIn(runs, card);
        if (index >= 0) {
            return new MoveOrigin(Move.Position.POS_FOUNDATION, index);
        }
        return new MoveOrigin(Move.Position.POS_NONE, -1);
    }

    /**
     * Tableau pile holding card, or -1.
     */
    public int indexOfPile(Card card) {
        return indexIn(tableau, card);
    }

    /**
     * Deal pile holding card, or -1.
     */
    public int findFoundationIndex(Card card) {
        return indexIn(stock, card);
    }

    /**
     * Completed-run pile holding card, or -1.
     */
    public int findWasteIndex(Card card) {
        return indexIn(runs, card);
    }

    /**
     * The tableau pile holding card, or null.
     */
    public List<Card> getPileOf(Card card) {
        int index = indexOfPile(card);
        return index < 0 ? null : tableau.get(index);
    }

    public int indexInPile(Card card) {
        List<Card> pile = findPile(card);
        return pile == null ? -1 : pile.indexOf(card);
    }

    /**
     * pileIndex if the run may go onto tableau pile pileIndex: onto a card one rank higher (of the
     * run's suit when sameSuit), or onto an empty pile when not sameSuit; else -1.
     */
    public int findMove(ArrayList<Card> run, int pileIndex, boolean sameSuit) {
        ArrayList<Card> pile = tableau.get(pileIndex);
        if (run == null || run.isEmpty() || pile.contains(run.get(0))) {
            return -1;
        }
        if (pile.isEmpty()) {
            return sameSuit ? -1 : pileIndex;
        }
        Card top = pile.get(pile.size() - 1);
        if (CardRules.isSequential(top, run.get(0)) && (!sameSuit || top.getSuit() == run.get(0).getSuit())) {
            return pileIndex;
        }
        return -1;
    }

    /**
     * Moves the run from its pile to the end of tableau pile pileIndex; nothing is recorded.
     */
    public void applyMove(ArrayList<Card> run, int pileIndex) {
        List<Card> from = findPile(run.get(0));
        if (from != null) {
            from.removeAll(run);
        }
        tableau.get(pileIndex).addAll(run);
    }

    /**
     * Tap move: moves the run starting at card to the first pile that takes it (a card of its suit,
     * then any card one rank higher, then an empty pile) and records it. A card this uncovers that
     * is face down goes into flippedCards for the caller to turn. Returns the moved cards, or null.
     */
    public ArrayList<Card> collectChain(Card card, ArrayList<Card> flippedCards) {
        ArrayList<Card> run = getRunFor(card);
        if (run == null) {
            return null;
        }
        int from = indexOfPile(card);
        int target = -1;
        for (int pass = 0; pass < 3 && target < 0; pass++) {
            for (int i = 0; i < 10 && target < 0; i++) {
                boolean empty = tableau.get(i).isEmpty();
                if (pass < 2 && !empty) {
                    target = findMove(run, i, pass == 0);
                } else if (pass == 2 && empty && tableau.get(from).get(0) != card) {
                    target = findMove(run, i, false);
                }
            }
        }
        if (target < 0) {
            return null;
        }
        applyMove(run, target);
        ArrayList<Move> moves = new ArrayList<Move>();
        moves.add(new Move(Move.Action.ACTION_MOVE, Move.Position.POS_TABEAU, Move.Position.POS_TABEAU,
                run.size(), from, target));
        Card top = getTableauTop(from);
        if (top != null && !top.isFaceUp()) {
            moves.add(new Move(Move.Action.ACTION_FACEUP, Move.Position.POS_TABEAU, Move.Position.POS_TABEAU,
                    1, from, from));
            flippedCards.add(top);
        }
        // the caller counts the move and the point afterwards
        addGroup(moves, score, moveCount);
        return run;
    }

    /**
     * Highest deal pile that still holds cards, or -1.
     */
    public int getTargetPile() {
        for (int i = 4; i >= 0; i--) {
            if (!stock.get(i).isEmpty()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A deal needs cards in the deal piles and none of the tableau piles empty.
     */
    public boolean canDeal() {
        if (getTargetPile() < 0) {
            return false;
        }
        for (ArrayList<Card> pile : tableau) {
            if (pile.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Deals the target pile, card i face down onto tableau pile i, and returns the dealt cards;
     * the caller records the deal.
     */
    public ArrayList<Card> takeDealCards() {
        ArrayList<Card> cards = new ArrayList<Card>();
        int target = getTargetPile();
        if (target >= 0) {
            ArrayList<Card> pile = stock.get(target);
            for (int i = 0; i < pile.size() && i < 10; i++) {
                tableau.get(i).add(pile.get(i));
                cards.add(pile.get(i));
            }
            pile.removeAll(cards);
        }
        return cards;
    }

    /**
     * Magic stick: deals the target pile even onto empty tableau piles and records the deal.
     * Returns the dealt cards, none when the deal piles are empty.
     */
    public List<Card> drawStock() {
        int target = getTargetPile();
        ArrayList<Card> cards = takeDealCards();
        if (target >= 0) {
            ArrayList<Move> moves = new ArrayList<Move>();
            moves.add(new Move(Move.Action.ACTION_MOVE, Move.Position.POS_STOCK, Move.Position.POS_TABEAU,
                    cards.size(), target, -1));
            addGroup(moves, score, moveCount);
        }
        return cards;
    }

    private boolean isCompleteRun(ArrayList<Card> pile) {
        if (pile.size() < 13) {
            return false;
        }
        int start = pile.size() - 13;
        if (pile.get(start).getRank() != 13 || !isUp(pile, start)) {
            return false;
        }
        for (int i = start + 1; i < pile.size(); i++) {
            if (!CardRules.isSequentialSameSuit(pile.get(i - 1), pile.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * True while a tableau pile ends in a King to Ace run of one suit.
     */
    public boolean hasAutoMoves() {
        if (countFoundationNotEmpty() == 8) {
            return false;
        }
        for (ArrayList<Card> pile : tableau) {
            if (isCompleteRun(pile)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Moves the first completed run to the next free completed-run pile and returns {tableau pile,
     * completed-run pile}, or {-1, -1} when there is none. The caller records it and adds the
     * score.
     */
    public int[] nextAutoMove() {
        int free = countFoundationNotEmpty();
        for (int i = 0; i < 10 && free < 8; i++) {
            ArrayList<Card> pile = tableau.get(i);
            if (isCompleteRun(pile)) {
                List<Card> run = pile.subList(pile.size() - 13, pile.size());
                for (Card card : run) {
                    card.setFaceUp(true);
                }
                runs.get(free).addAll(run);
                run.clear();
                return new int[]{i, free};
            }
        }
        return new int[]{-1, -1};
    }

    /**
     * Number of completed runs.
     */
    public int countFoundationNotEmpty() {
        int count = 0;
        for (ArrayList<Card> pile : runs) {
            if (!pile.isEmpty()) {
                count++;
            }
        }
        return count;
    }

    /**
     * All eight runs are completed.
     */
    public boolean isFinished() {
        return countFoundationNotEmpty() == 8;
    }

    /**
     * Finished and not yet recorded as won.
     */
    public boolean canWin() {
        return isFinished() && !won;
    }

    public boolean isHintDisabled() {
        return isFinished();
    }

    /**
     * Each run that may go somewhere useful, as a tableau move of getCount cards (onto a card of
     * its suit first, then onto another card when that frees a pile or a card, then onto an empty
     * pile when that uncovers a face-down card), then the deal when it is allowed.
     */
    public ArrayList<Move> getHints() {
        ArrayList<Move> suitHints = new ArrayList<Move>();
        ArrayList<Move> otherHints = new ArrayList<Move>();
        ArrayList<Move> emptyHints = new ArrayList<Move>();
        for (int from = 0; from < 10; from++) {
            ArrayList<Card> run = getMovableRun(from);
            if (run == null) {
                continue;
            }
            ArrayList<Card> pile = tableau.get(from);
            int start = pile.size() - run.size();
            Card first = run.get(0);
            Card above = start > 0 ? pile.get(start - 1) : null;
            boolean frees = above == null || !above.isFaceUp() || !CardRules.isSequential(above, first);
            boolean emptyDone = false;
            for (int to = 0; to < 10; to++) {
                if (to == from || findMove(run, to, false) < 0) {
                    continue;
                }
                Move hint = new Move(Move.Action.ACTION_MOVE, Move.Position.POS_TABEAU, Move.Position.POS_TABEAU,
                        run.size(), from, to);
                if (tableau.get(to).isEmpty()) {
                    if (!emptyDone && above != null && !above.isFaceUp()) {
                        emptyHints.add(hint);
                        emptyDone = true;
                    }
                } else if (getTableauTop(to).getSuit() == first.getSuit()) {
                    suitHints.add(hint);
                } else if (frees) {
                    otherHints.add(hint);
                }
            }
        }
        ArrayList<Move> hints = new ArrayList<Move>(suitHints);
        hints.addAll(otherHints);
        hints.addAll(emptyHints);
        if (canDeal()) {
            hints.add(new Move(Move.Action.ACTION_MOVE, Move.Position.POS_STOCK, Move.Position.POS_TABEAU,
                    10, getTargetPile(), -1));
        }
        return hints;
    }

    private void addGroup(ArrayList<Move> moves, int scoreBefore, int movesBefore) {
        moveHistory.add(new ArrayList<Move>(moves));
        undoScores.add(new int[]{scoreBefore, movesBefore});
    }

    /**
     * Records the moves of a drag or deal as a new undo group. The caller has already taken the
     * point and counted the move, so the group keeps the score and moves from before them. A
     * face-up entry whose pile shows no face-down card is left out, so undo turns nothing back.
     */
    public void recordMoves(ArrayList<Move> moves) {
        ArrayList<Move> group = new ArrayList<Move>();
        for (Move move : moves) {
            if (move.getAction() == Move.Action.ACTION_FACEUP) {
                Card top = getTableauTop(move.getFromIndex());
                if (top == null || top.isFaceUp()) {
                    continue;
                }
            }
            group.add(move);
        }
        addGroup(group, score + 1, moveCount - 1);
    }

    /**
     * Adds the moves to the last undo group (turned cards after a deal, completed runs after a
     * move), so one undo takes them back together.
     */
    public void mergeMoves(ArrayList<Move> moves) {
        if (moves.isEmpty()) {
            return;
        }
        if (moveHistory.isEmpty()) {
            addGroup(moves, score, moveCount);
        } else {
            moveHistory.get(moveHistory.size() - 1).addAll(moves);
        }
    }

    public ArrayList<ArrayList<Move>> getMoveHistory() {
        return moveHistory;
    }

    public boolean canUndo() {
        return !won && !moveHistory.isEmpty();
    }

    /**
     * Takes back the last group: turned cards face down, moved cards, dealt cards and completed
     * runs back where they were, score and moves as before it. Returns the cards it touched,
     * turned ones first, or null when there is nothing to undo.
     */
    public ArrayList<Card> undo() {
        if (!canUndo()) {
            return null;
        }
        ArrayList<Move> group = moveHistory.remove(moveHistory.size() - 1);
        int[] before = undoScores.remove(undoScores.size() - 1);
        ArrayList<Card> cards = new ArrayList<Card>();
        for (int i = group.size() - 1; i >= 0; i--) {
            Move move = group.get(i);
            if (move.getAction() == Move.Action.ACTION_FACEUP) {
                Card top = getTableauTop(move.getFromIndex());
                if (top != null) {
                    top.setFaceUp(false);
                    cards.add(top);
                }
            } else if (move.getFrom() == Move.Position.POS_STOCK) {
                ArrayList<Card> dealt = new ArrayList<Card>();
                for (int j = 0; j < 10; j++) {
                    ArrayList<Card> pile = tableau.get(j);
                    Card card = pile.remove(pile.size() - 1);
                    card.setFaceUp(false);
                    dealt.add(card);
                }
                stock.get(move.getFromIndex()).addAll(dealt);
                cards.addAll(dealt);
            } else if (move.getTo() == Move.Position.POS_FOUNDATION) {
                ArrayList<Card> run = runs.get(move.getToIndex());
                tableau.get(move.getFromIndex()).addAll(run);
                cards.addAll(run);
                run.clear();
            } else {
                ArrayList<Card> pile = tableau.get(move.getToIndex());
                List<Card> run = pile.subList(pile.size() - move.getCount(), pile.size());
                ArrayList<Card> moved = new ArrayList<Card>(run);
                run.clear();
                tableau.get(move.getFromIndex()).addAll(moved);
                cards.addAll(moved);
            }
        }
        score = before[0];
        moveCount = before[1];
        undoFlag = true;
        return cards;
    }

    /**
     * Set by each undo until the caller has counted it.
     */
    public boolean isUndoFlagged() {
        return undoFlag;
    }

    public void setUndoFlag(boolean undoFlag) {
        this.undoFlag = undoFlag;
    }

    public int getLevel() {
        return level;
    }

    /**
     * Takes effect with the next deal.
     */
    public void setLevel(int level) {
        this.level = level;
    }

    public boolean isEasyMode() {
        return level == 0;
    }

    public boolean isMediumMode() {
        return level == 1;
    }

    public boolean isHardMode() {
        return level == 2;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getMoveCount() {
        return moveCount;
    }

    public void setMoveCount(int moveCount) {
        this.moveCount = moveCount;
    }

    /**
     * Seconds played.
     */
    public int getElapsed() {
        return elapsed;
    }

    public void setElapsed(int elapsed) {
        this.elapsed = elapsed;
    }

    public boolean isWon() {
        return won;
    }

    public void setWon(boolean won) {
        this.won = won;
    }

    private static void writePiles(Parcel dest, ArrayList<ArrayList<Card>> piles) {
        dest.writeInt(piles.size());
        for (ArrayList<Card> pile : piles) {
            dest.writeTypedList(pile);
        }
    }

    private static ArrayList<ArrayList<Card>> readPiles(Parcel in) {
        int size = in.readInt();
        ArrayList<ArrayList<Card>> piles = new ArrayList<ArrayList<Card>>();
        for (int i = 0; i < size; i++) {
            piles.add(in.createTypedArrayList(Card.CREATOR));
        }
        return piles;
    }

    protected GameState(Parcel in) {
        // Read in the order writeToParcel writes.
        level = in.readInt();
        score = in.readInt();
        moveCount = in.readInt();
        elapsed = in.readInt();
        won = in.readByte() != 0;
        randomDeal = in.readByte() != 0;
        undoFlag = in.readByte() != 0;
        deal = in.createIntArray();
        tableau = readPiles(in);
        stock = readPiles(in);
        runs = readPiles(in);
        int groups = in.readInt();
        moveHistory = new ArrayList<ArrayList<Move>>();
        undoScores = new ArrayList<int[]>();
        for (int i = 0; i < groups; i++) {
            moveHistory.add(in.createTypedArrayList(Move.CREATOR));
            undoScores.add(in.createIntArray());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(level);
        dest.writeInt(score);
        dest.writeInt(moveCount);
        dest.writeInt(elapsed);
        dest.writeByte((byte) (won ? 1 : 0));
        dest.writeByte((byte) (randomDeal ? 1 : 0));
        dest.writeByte((byte) (undoFlag ? 1 : 0));
        dest.writeIntArray(deal);
        writePiles(dest, tableau);
        writePiles(dest, stock);
        writePiles(dest, runs);
        dest.writeInt(moveHistory.size());
        for (int i = 0; i < moveHistory.size(); i++) {
            dest.writeTypedList(moveHistory.get(i));
            dest.writeIntArray(undoScores.get(i));
        }
    }

    public static final Parcelable.Creator<GameState> CREATOR = new Parcelable.Creator<GameState>() {
        @Override
        public GameState createFromParcel(Parcel in) {
            return new GameState(in);
        }

        @Override
        public GameState[] newArray(int size) {
            return new GameState[size];
        }
    };
}

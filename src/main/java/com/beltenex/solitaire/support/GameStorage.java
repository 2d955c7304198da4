/*
 * Persists game objects to app-private files and reads them back. To save, each object is written
 * into an Android Parcel, marshalled to bytes and written to a file; to load, the bytes are read,
 * unmarshalled, and the value is rebuilt with its class's loader. Each type has its own file, and
 * a save pairs with the load that uses the same name: game.dat, board.dat, stat.dat, RtLog.dat and
 * daily.dat. Saves report I/O failure by returning false, and loads return null on any exception,
 * including a missing file. Every Parcel obtained is recycled in a finally block.
 */
package com.beltenex.solitaire.support;

import android.content.Context;
import android.os.Parcel;

import com.beltenex.solitaire.cards.Board;
import com.beltenex.solitaire.cards.FaceState;
import com.beltenex.solitaire.cards.PileState;
import com.beltenex.solitaire.cards.Piles;
import com.beltenex.solitaire.game.App;
import com.beltenex.solitaire.game.GameState;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class GameStorage {
    /**
     * Returns true only when the write, flush and close all complete; any IOException leaves
     * isSaved false.
     */
    public static boolean saveGame(GameState gameState) {
        boolean isSaved = false;
        Parcel parcel = Parcel.obtain();
        FileOutputStream fos;
        try {
            // writeValue records the value's type ahead of its data, which lets readValue in
            // loadGame rebuild a GameState without being told the type.
            parcel.writeValue(gameState);
            // MODE_PRIVATE replaces any earlier game.dat, so only the latest save is kept.
            fos = App.getContext().openFileOutput("game.dat", Context.MODE_PRIVATE);
            fos.write(parcel.marshall());
            fos.flush();
            fos.close();
            isSaved = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Returns the Parcel to the shared pool on success and failure alike; it must not be
            // touched after this.
            parcel.recycle();
        }
        return isSaved;
    }

    /**
     * Same write path as saveGame, but into board.dat; loadBoard reads the same file.
     */
    public static boolean saveBoard(Board board) {
        boolean isSaved = false;
        Parcel parcel = Parcel.obtain();
        FileOutputStream fos;
        try {
            parcel.writeValue(board);
            fos = App.getContext().openFileOutput("board.dat", Context.MODE_PRIVATE);
            fos.write(parcel.marshall());
            fos.flush();
            fos.close();
            isSaved = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            parcel.recycle();
        }
        return isSaved;
    }

    /**
     * Written to daily.dat; loadDailyChallenge reads it back as a PileState.
     */
    public static boolean saveDailyChallenge(PileState daily) {
        boolean isSaved = false;
        Parcel parcel = Parcel.obtain();
        FileOutputStream fos;
        try {
            parcel.writeValue(daily);
            fos = App.getContext().openFileOutput("daily.dat", Context.MODE_PRIVATE);
            fos.write(parcel.marshall());
            fos.flush();
            fos.close();
            isSaved = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            parcel.recycle();
        }
        return isSaved;
    }

    /**
     * Statistics are stored as a Piles object in stat.dat, matching what loadStats casts to.
     */
    public static boolean saveStats(Piles piles) {
        boolean isSaved = false;
        Parcel parcel = Parcel.obtain();
        FileOutputStream fos;
        try {
            parcel.writeValue(piles);
            fos = App.getContext().openFileOutput("stat.dat", Context.MODE_PRIVATE);
            fos.write(parcel.marshall());
            fos.flush();
            fos.close();
            isSaved = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            parcel.recycle();
        }
        return isSaved;
    }

    /**
     * Copies faceUps into rtLog before writing, so the saved log carries them. If either argument
     * is null, nothing is written, no Parcel is obtained and false is returned.
     */
    public static boolean saveReplayLog(FaceState rtLog, List<Boolean> faceUps) {
        boolean isSaved = false;
        Parcel parcel;
        FileOutputStream fos;
        if (rtLog != null && faceUps != null) {
            rtLog.setFaceUps(faceUps);
            // Obtained only inside the null check, so the finally block recycles exactly the
            // Parcel taken here.
            parcel = Parcel.obtain();
            try {
                parcel.writeValue(rtLog);
                fos = App.getContext().openFileOutput("RtLog.dat", Context.MODE_PRIVATE);
                fos.write(parcel.marshall());
                fos.flush();
                fos.close();
                isSaved = true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                parcel.recycle();
            }
        }
        return isSaved;
    }

    /**
     * Returns null when game.dat is absent or unreadable, or holds something other than a
     * GameState; every exception, including a ClassCastException from the cast, is caught.
     */
    public static GameState loadGame() {
        GameState gameState = null;
        Parcel parcel = Parcel.obtain();
        FileInputStream fis;
        try {
            fis = App.getContext().openFileInput("game.dat");
            // The whole file is read with one read call into a buffer sized by available().
            byte[] buffer = new byte[fis.available()];
            fis.read(buffer);
            fis.close();

            // unmarshall leaves the read position after the copied bytes, so the position must be
            // reset to 0 before readValue or there would be nothing left to read.
            parcel.unmarshall(buffer, 0, buffer.length);
            parcel.setDataPosition(0);
            // Passing GameState's class loader lets readValue find the concrete Parcelable class
            // named in the data.
            gameState = (GameState) parcel.readValue(GameState.class.getClassLoader());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            parcel.recycle();
        }
        return gameState;
    }

    /**
     * Mirror of saveBoard; returns null on any failure.
     */
    public static Board loadBoard() {
        Board board = null;
        Parcel parcel = Parcel.obtain();
        FileInputStream fis;
        try {
            fis = App.getContext().openFileInput("board.dat");
            byte[] buffer = new byte[fis.available()];
            fis.read(buffer);
            fis.close();

            parcel.unmarshall(buffer, 0, buffer.length);
            parcel.setDataPosition(0);
            board = (Board)parcel.readValue(Board.class.getClassLoader());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            parcel.recycle();
        }
        return board;
    }

    /**
     * Reads the Piles object that saveStats wrote to stat.dat.
     */
    public static Piles loadStats() {
        Piles stats = null;
        Parcel parcel = Parcel.obtain();
        FileInputStream fis;
        try {
            fis = App.getContext().openFileInput("stat.dat");
            byte[] buffer = new byte[fis.available()];
            fis.read(buffer);
            fis.close();

            parcel.unmarshall(buffer, 0, buffer.length);
            parcel.setDataPosition(0);
            stats = (Piles) parcel.readValue(Piles.class.getClassLoader());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            parcel.recycle();
        }
        return stats;
    }

    /**
     * Returns the FaceState from saveReplayLog, including the face-up list set there, or null if
     * it cannot be read.
     */
    public static FaceState loadReplayLog() {
        FaceState faceState = null;
        Parcel parcel = Parcel.obtain();
        FileInputStream fis;
        try {
            fis = App.getContext().openFileInput("RtLog.dat");
            byte[] buffer = new byte[fis.available()];
            fis.read(buffer);
            fis.close();

            parcel.unmarshall(buffer, 0, buffer.length);
            parcel.setDataPosition(0);
            faceState = (FaceState) parcel.readValue(FaceState.class.getClassLoader());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            parcel.recycle();
        }
        return faceState;
    }

    /**
     * Mirror of saveDailyChallenge on daily.dat.
     */
    public static PileState loadDailyChallenge() {
        PileState dailyChallenge = null;
        Parcel parcel = Parcel.obtain();
        FileInputStream fis;
        try {
            fis = App.getContext().openFileInput("daily.dat");
            byte[] buffer = new byte[fis.available()];
            fis.read(buffer);
            fis.close();

            parcel.unmarshall(buffer, 0, buffer.length);
            parcel.setDataPosition(0);
            dailyChallenge = (PileState) parcel.readValue(PileState.class.getClassLoader());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            parcel.recycle();
        }
        return dailyChallenge;
    }
}

/*
 * Keeps the game's user options in memory, backed by a SharedPreferences file. A single instance
 * is built by getInstance, and its constructor calls load to read every key with defaults that
 * depend on the build flavor and on debug mode; the getters then return the fields. Most setters
 * update their field and commit its key at once, while save writes a batch of fields together.
 * level is stored only by save, and card back, background, orientation and magic-stick count only
 * by their own setters.
 */
package com.beltenex.solitaire.game;

import android.content.SharedPreferences;

import com.beltenex.solitaire.util.ScreenUtil;

import org.a.a.util.AppContext;

public class GameSettings {
	private String cardBack;
	private String background;
	private String orientation;
	private boolean sound;
	private boolean timeMoves;
	private boolean hints;
	private boolean tapMove;
	private boolean classic;
	private int newCardFile;
	private boolean animate;
	private boolean victoryAnim;
    private boolean autoHint;
    private boolean leftHand;
	
	private int magicStickNum;
	private int lostCount;
	private boolean gameCenter;
	private boolean holiday;
	private boolean congra;
	private SharedPreferences preferences;
	/**
	 * Decides classic only while the preferences hold no "classic" key yet.
	 */
	private boolean defaultClassic;
	/**
	 * Package-visible, and persisted as a string under "level", only by save.
	 */
	int level;

	private static GameSettings instance = null;
	
	private GameSettings(SharedPreferences preferences, boolean classic){
		this.preferences = preferences;
		this.defaultClassic = classic;
		this.load();
	}

	/**
	 * Lazily builds the single instance; the preferences and classic flag matter only on the first
	 * call, and later calls return the same object whatever they pass.
	 */
	public static GameSettings getInstance(SharedPreferences preferences, boolean classic) {
	      if(instance == null) {
	         instance = new GameSettings(preferences, classic);
	      }
	      return instance;
	}
	
	/**
	 * Load the setting back from persistent storage. refer to <code>save</code>
	 */
	public void load() {
		// Default card back and background are picked by the flavor's ordinal, so ScreenUtil's
		// arrays need one entry per Flavor constant.
		String defCardBack = ScreenUtil.cardBacks[ScreenUtil.flavor.ordinal()];
        cardBack = preferences.getString("cardback", defCardBack);
		
		String defBackground = ScreenUtil.backgrounds[ScreenUtil.flavor.ordinal()];
        background = preferences.getString("background", defBackground);
		
		// Sound is stored as the string "1" or "0"; any other stored value leaves sound at its
		// previous value, which is false on the first load.
		String sd = preferences.getString("sound_value", "1");
		
		if (sd.equals("0"))
			sound = false;
		else if (sd.equals("1"))
			sound = true;
		
		orientation = "0";
		
		// Default orientation code depends on the flavor: zbnetwork "1", amber_moore "2", all
		// others "0"; a stored value wins in every case.
		if ( ScreenUtil.flavor == ScreenUtil.Flavor.zbnetwork)
		{
			orientation = preferences.getString("orientation", "1");
		}
		else if( ScreenUtil.flavor == ScreenUtil.Flavor.amber_moore){
			orientation = preferences.getString("orientation", "2");
		}
		else {
			orientation = preferences.getString("orientation", "0");
		}
		
		timeMoves = preferences.getBoolean("timemoves", true);
		hints = preferences.getBoolean("hints", true);
		tapMove = preferences.getBoolean("tapmove", true);
		
		gameCenter = preferences.getBoolean("gamecenter", true);
		holiday = preferences.getBoolean("holiday", true);
		congra = preferences.getBoolean("congra", true);
		
		// contains is checked so that an absent key falls back to the constructor's default rather
		// than to true.
		if (preferences.contains("classic"))
			classic = preferences.getBoolean("classic", true);
		else {
			if (this.defaultClassic)
				classic = true;
			else {
				classic = false;
			}
		}
        if(preferences.contains("new_card_file"))
            newCardFile = preferences.getInt("new_card_file", 1);
        else
            newCardFile = 1;

		animate = preferences.getBoolean("animate", true);
		lostCount = preferences.getInt("lost_cnt", 0);

        // With no stored key, debuggable builds start with 1000 magic sticks and release builds
        // with 5.
        if(AppContext.isDebuggable()){
            magicStickNum = preferences.getInt("magicStickNum", 1000);
        } else {
            magicStickNum = preferences.getInt("magicStickNum", 5);
        }
        victoryAnim = preferences.getBoolean("victoryAnim", true);
        autoHint = preferences.getBoolean("autoHint", true);
        leftHand = preferences.getBoolean("leftHand", false);

        // level is kept as a string; a value that does not parse, such as "x", resets it to 0.
        String newLevel = preferences.getString("level", "0");
        try{
            level = Integer.parseInt(newLevel);
        }
        catch (NumberFormatException e){
            level = 0;
        }
	}
	
	/**
	 * Like the other committing setters, it writes with commit, which is synchronous, so the value
	 * is on disk when the call returns.
	 */
	public void setCardBack(String cb) {
		cardBack = cb;

		SharedPreferences.Editor edit =  preferences.edit();
		edit.putString("cardback", cb);
		edit.commit();
	}
	
	/**
	 * Always returns true; the commit result is not checked.
	 */
	public boolean setSound(boolean sound) {
		this.sound = sound;
		
		SharedPreferences.Editor edit =  preferences.edit();
		if (this.sound)
			edit.putString("sound_value", "1");
		else
			edit.putString("sound_value", "0");
		edit.commit();
		
		return true;
	}

	public int getLevel() {
		return level;
	}

	/**
	 * Changes only memory; call save to keep the level.
	 */
	public void setLevel(int l){
		level = l;
	}

	public void setLostCount(int lc) {
		lostCount = lc;
		SharedPreferences.Editor edit =  preferences.edit();
		edit.putInt("lost_cnt", lc);
		edit.commit();
	}

	public void setBackground(String bg) {
		background = bg;

		SharedPreferences.Editor edit =  preferences.edit();
		edit.putString("background", bg);
		edit.commit();
	}
	
	public boolean setTimeMoves(boolean timemoves) {
		timeMoves = timemoves;
		
		SharedPreferences.Editor edit =  preferences.edit();
		edit.putBoolean("timemoves", timeMoves);
		edit.commit();
		
		return true;
	}

    public int getMagicStickNum() {
        return magicStickNum;
    }

    public void setMagicStickNum(int magicStickNum) {
        this.magicStickNum = magicStickNum;

        SharedPreferences.Editor edit =  preferences.edit();
        edit.putInt("magicStickNum", magicStickNum);
        edit.commit();
    }

    public boolean setOrientation(String orientation) {
		this.orientation = orientation;
		
		SharedPreferences.Editor edit =  preferences.edit();
		edit.putString("orientation", this.orientation);
		edit.commit();
		
		return true;
	}
	
	public boolean setTapMove(boolean tm) {
		tapMove = tm;
		
		SharedPreferences.Editor edit =  preferences.edit();
		edit.putBoolean("tapmove", tapMove);
		edit.commit();
		
		return true;
	}

	public int getLostCount() {
		return lostCount;
	}

	public boolean setNewCardFile(int ncf){
		newCardFile = ncf;
		
		SharedPreferences.Editor edit =  preferences.edit();
		edit.putInt("new_card_file", ncf);
		edit.commit();
		
		return true;
	}

	public boolean setClassic(boolean cls) {
		classic = cls;
		
		SharedPreferences.Editor edit =  preferences.edit();
		edit.putBoolean("classic", classic);
		edit.commit();
		
		return true;
	}
	
	public String getCardBack() { return cardBack; }
	public void setVictoryAnim(boolean victoryAnim) {
		this.victoryAnim = victoryAnim;
		
		SharedPreferences.Editor edit =  preferences.edit();
		edit.putBoolean("victoryAnim", victoryAnim);
		edit.commit();
	}
	
	public String getBackground() { return background; }

    /**
     * Commits before updating the field, the reverse order of the other setters; the end state is
     * the same.
     */
    public void setAutoHint(boolean autoHint) {
        SharedPreferences.Editor edit =  preferences.edit();
        edit.putBoolean("autoHint", autoHint);
        edit.commit();

        this.autoHint = autoHint;
    }

    public void setLeftHand(boolean leftHand) {
        SharedPreferences.Editor edit =  preferences.edit();
        edit.putBoolean("leftHand", leftHand);
        edit.commit();

        this.leftHand = leftHand;
    }

    public boolean getSound() { return sound; }
	public String getOrientation() { return orientation; }
	public boolean getTimeMoves() { return timeMoves; }
	public boolean getHints() { return hints; }
	public boolean getTapMove() { return tapMove; }
	public boolean getClassic() { return classic; }
	public int getNewCardFile() { return newCardFile; }

	public boolean getAnimate() { return animate; }
	
	/**
	 * One batch with a single commit. gameCenter, holiday, animate, card back, background,
	 * orientation and magic-stick count are not written here.
	 */
	public void save() {
		SharedPreferences.Editor edit =  preferences.edit();
		
		if (sound)
			edit.putString("sound_value", "1");
		else
			edit.putString("sound_value", "0");
		
		edit.putBoolean("timemoves", timeMoves);
		edit.putBoolean("hints", hints);
		edit.putBoolean("tapmove", tapMove);
		
		edit.putBoolean("congra", congra);
		
		edit.putBoolean("classic", classic);
		edit.putInt("new_card_file", newCardFile);
		
		edit.putInt("lost_cnt", lostCount);
		
		edit.putBoolean("victoryAnim", victoryAnim);
        edit.putBoolean("autoHint", autoHint);
        edit.putBoolean("leftHand", leftHand);

		edit.putString("level", String.valueOf(level));
		
		edit.commit();
	}

	/**
	 * Reads straight from preferences rather than a field, so it reflects setUserDefinedBackcard
	 * as soon as that commits.
	 */
	public boolean isUserDefinedBackcard() {      
		return preferences.getBoolean("userdefined-backcard", false);
	}
	
	public boolean isUserDefinedBackground() {
		return preferences.getBoolean("userdefined-background", false);
	}

	/**
	 * Only ever sets the flag to true; no method here clears it.
	 */
	public void setUserDefinedBackcard() {
		SharedPreferences.Editor edit =  preferences.edit();
		edit.putBoolean("userdefined-backcard", true);
		edit.commit();
	}
	
	public void setUserDefinedBackgroundFlag() {
		SharedPreferences.Editor edit =  preferences.edit();
		edit.putBoolean("userdefined-background", true);
		edit.commit();
	}

    public boolean getVictoryAnim() {
        return victoryAnim;
    }

    public boolean getAutoHint() {
        return autoHint;
    }

    public boolean getLeftHand(){
        return leftHand;
    }
}

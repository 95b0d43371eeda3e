package beldelin.save;

import beldelin.audio.Music;
import beldelin.audio.SoundEffect;
import beldelin.save.actor.Actor;
import beldelin.save.actor.GhostActor;
import beldelin.save.actor.IvoryActor;
import beldelin.save.actor.MonkeyActor;
import beldelin.save.actor.NinjaActor;
import beldelin.save.actor.QueenActor;
import beldelin.util.Utils;
import beldelin.view.AndroidDevice;

import java.io.FileInputStream;

/**
 * Manages the saved game data retrieved as well as saves the updated data
 * 
 */
public final class SaveManager {
	/**
	 * Saved data of each level
	 */
	public static byte[][] saveData; 
	
	/**
	 * What each of the four shop items costs, one row per item: the four marker scores it takes.
	 */
	public static final int[][] itemCosts = {
		{100, 20, 250, 130},
		{180, 150, 500, 500},
		{280, 200, 500, 500},
		{450, 400, 999, 450}
	};
	
	/**
	 * Stored as one byte per entry, so values must fit in -128..127. Five entries give the first 5
	 * bytes of the save file.
	 */
	public static int[] unlocks = { 0, -1, -1, -1, -1 };
	
	/**
	 * Each score is stored as 4 big-endian bytes after the unlock bytes.
	 */
	public static int[] scores = new int[4]; 
	
	/**
	 * upper 2 bytes - score
	 * lower 2 bytes - length of the level's saved data
	 */
	public static int[] levelInfo = { 
		(1 << 16) + 9, (0 << 16) + 9, (0 << 16) + 5
	};
	
	private static Music music;
	
	/**
	 * The characters in team slots 0 to 2, that is the positions in unlocks holding the values 0
	 * to 2, packed from the start, -1 for the rest
	 */
	public static int[] team = new int[3];
	
	/**
	 * Read once, when the class loads. Call refreshSoundSetting or refreshShakeSetting after the
	 * setting changes.
	 */
	private static boolean soundEnabled = AndroidDevice.settings.getBoolean("sound");
	private static boolean shakeEnabled = AndroidDevice.settings.getBoolean("shake");
	
	/**
	 * The order fixes the ids for playSound, 0 to 4. Any other id throws.
	 */
	private static SoundEffect[] sounds = new SoundEffect[] {
		AndroidDevice.soundManager.loadSound("sound/key.ogg"),
		AndroidDevice.soundManager.loadSound("sound/cramp.ogg"),
		AndroidDevice.soundManager.loadSound("sound/thorn.ogg"),
		AndroidDevice.soundManager.loadSound("sound/wind.ogg"),
		AndroidDevice.soundManager.loadSound("sound/fire.ogg")
	};
	
	/**
	 * Returns a byte of the saved data of a level
	 * 
	 * @param level The level index
	 * @param position The 1-based position of the byte
	 * 
	 * @return The saved byte
	 */
	public static int readSaveByte(int level, int position) {
		// position is 1-based, so 1 reads the first byte.
		return saveData[level][position - 1];
	}

	public static void refreshShakeSetting() {
		shakeEnabled = AndroidDevice.settings.getBoolean("shake");
	}
	
	/**
	 * Plays the specified sound
	 * 
	 * @param id The sound id
	 */
	public static void playSound(int id) {
		if (soundEnabled) sounds[id].play();
	}
	
	public static void writeSaveByte(int level, int position, byte data) {
		saveData[level][position - 1] = data;
	}
	
	/**
	 * Ids 0 to 4 map to an actor. Any other id returns null.
	 */
	public static Actor createActor(int id) {
		Actor a = null;
		switch (id) {
		case 0: a = new IvoryActor(); break;
		case 1: a = new MonkeyActor(); break;
		case 2: a = new GhostActor(); break;
		case 3: a = new NinjaActor(); break;
		case 4: a = new QueenActor(); break;
		}
		return a;
	}
	
	public static int getLevelScore(int index) {
		// The score sits in the upper 16 bits, so (1 << 16) + 9 gives 1.
		return (levelInfo[index] >> 16) & 0xFFFF;
	}
	
	public static void updateLevelScore(int index, int score) {
		if (score > getLevelScore(index)) {
			// Only a higher score replaces the old one, and the length in the low 16 bits is kept.
			// Only 16 bits of the score are read back and saved.
			levelInfo[index] = (score << 16) | (levelInfo[index] & 0xFFFF);
		}
	}
	
	public static int getLevelLength(int index) {
		return levelInfo[index] & 0xFFFF;
	}
	
	public static void refreshSoundSetting() {
		soundEnabled = AndroidDevice.settings.getBoolean("sound");
	}
	
	public static void vibrate() {
		if (shakeEnabled) AndroidDevice.vibrate();
	}
	
	/**
	 * Releases the music and stops all sound effects
	 */
	public static void stopAllSound() {
		if (music != null) {
			music.release();
			music = null;
		}
		for (int i=0; i < sounds.length; i++)
			sounds[i].stopAll();
	}
	
	/**
	 * Writes the save data on a background thread
	 */
	public static void saveAsync() {
		synchronized ("FF_save") { new SaveWriter().start(); }
	}
	
	/**
	 * Loads the saved game data from the save file, using empty data when it can't be read
	 */
	public static void load() {
		FileInputStream stream = null;

		// One array per levelInfo entry, three levels.
		saveData = new byte[levelInfo.length][];
		
		try {
			stream = AndroidDevice.instance.openFileInput("FF_save");
			
			// File order: 5 unlock bytes, 4 scores of 4 bytes, 2 score bytes per level, then each
			// level's data. At end of file read() returns -1 rather than throwing, so a short file
			// leaves -1 unlocks. The byte cast keeps a saved -1 as -1. A -1 read makes a whole
			// score negative, and then the score in memory stays.
			for (int i=0; i < unlocks.length; i++)
				unlocks[i] = (byte) stream.read();
			
			for (int i=0; i < scores.length; i++) {
				int score = (stream.read() << 24) | (stream.read() << 16) | (stream.read() << 8) | stream.read();
				if (score >= 0) scores[i] = score;
			}
			
			for (int i=0; i < levelInfo.length; i++) {
				int score = (stream.read() << 8) | stream.read();
				if (score >= 0) levelInfo[i] = score << 16 | (levelInfo[i] & 0xFFFF);
			}
			
			for (int i=0; i < saveData.length; i++) {
				byte[] data = new byte[levelInfo[i] & 0xFFFF];
				// Bytes not supplied by the stream stay zero.
				stream.read(data);
				saveData[i] = data;
			}
		} catch (Exception e) {
			// Every level gets zero-filled data of its built-in length. Values read before the
			// failure are kept.
			for (int i=0; i < saveData.length; i++)
				saveData[i] = new byte[levelInfo[i] & 0xFFFF];
		} finally {
			Utils.closeQuietly(stream);
		}
		
		// Example: unlocks {0, -1, -1, -1, -1} gives team {0, -1, -1}.
		for (int i=0, j=0; i < 3; i++) {
			team[i] = -1;
			int index = Utils.indexOfInt(unlocks, i);
			if (index != -1) 
				team[j++] = index;
		}
	}
	
	public static void playMusic(String musicName, boolean force) {
		playMusic(musicName, true, force);
	}
	
	public static void playMusic(String musicName, boolean loop, boolean force) {
		if (soundEnabled) {
			if (music != null) {
				// Without force, asking for the track already loaded keeps it playing without
				// restarting.
				if (force || !music.getPath().equals(musicName)) {
					music.release();
					music = null;
					music = AndroidDevice.soundManager.loadMusic(musicName);
					music.setLooping(loop);
					music.play();
				}
			} else {
				music = AndroidDevice.soundManager.loadMusic(musicName);
				music.setLooping(loop);
				music.play();
			}
		} else
			stopAllSound();
	}
	
	public static int getLevelCount() {
		return levelInfo.length;
	}
}

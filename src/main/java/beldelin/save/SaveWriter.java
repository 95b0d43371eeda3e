/*
 * Writes the save file on its own thread, in the byte order that SaveManager.load reads back:
 * unlock bytes, four 4-byte big-endian scores, two bytes per level score, then each level's data.
 */
package beldelin.save;

import android.content.Context;

import beldelin.util.Utils;
import beldelin.view.AndroidDevice;

import java.io.FileOutputStream;

/**
 * Saves the data on another thread
 * 
 */
final class SaveWriter extends Thread {
	/**
	 * Writes the save file
	 */
	@Override
	public final void run() {
		FileOutputStream stream = null;
		try {
			stream = AndroidDevice.instance.openFileOutput("FF_save", Context.MODE_PRIVATE);

			for (int i=0; i < SaveManager.unlocks.length; i++)
				stream.write((byte) SaveManager.unlocks[i]);
			
			for (int i=0; i < SaveManager.scores.length; i++) {
				stream.write((byte) (SaveManager.scores[i] >> 24));
				stream.write((byte) (SaveManager.scores[i] >> 16));
				stream.write((byte) (SaveManager.scores[i] >> 8));
				stream.write((byte) (SaveManager.scores[i] >> 0));
			}
			
			for (int i=0; i < SaveManager.levelInfo.length; i++) {
				// Keeps only the score half of levelInfo, so (1 << 16) + 9 gives d = 1, written as
				// bytes 0 then 1. Level lengths are not stored; load takes them from levelInfo.
				short d = (short) (SaveManager.levelInfo[i] >> 16);
				stream.write((byte) (d >> 8));
				stream.write((byte) (d >> 0));
			}
			
			for (int i=0; i < SaveManager.saveData.length; i++)
				stream.write(SaveManager.saveData[i]);
		} catch (Exception e) { 
			e.printStackTrace();
		} finally {
			Utils.closeQuietly(stream);
		}
	}
}

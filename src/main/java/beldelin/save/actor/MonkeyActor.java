/*
 * Builds the monkey actor over monkeyImage cut into 13 equal cells across its width, with a
 * polygon set through setEffect and the cramp, dead and thorn frame sequences.
 */
package beldelin.save.actor;

import beldelin.anim.Tag;
import beldelin.math.Polygon;
import beldelin.save.Sprites;

/**
 * The monkey actor
 * 
 */
public final class MonkeyActor extends Actor {
	/**
	 * Creates a new monkey actor
	 */
	public MonkeyActor() {
		super("monkey", 
				Sprites.monkeyImage, 
				Sprites.monkeyImage.getWidth() / 13, 
				Sprites.monkeyImage.getHeight());
		
		// Four points, paired by index: (40, 5), (58, 16) and so on.
		float[] xpoints = {40, 58, 51, 24};
		float[] ypoints = {5, 16, 56, 58};
		
		setEffect(new Polygon(xpoints, ypoints));
		addAnimation(new Tag("cramp", new int[] {1, 2, 3, 4}));
		addAnimation(new Tag("dead", new int[] {5, 6, 7, 8, 9, 10, 11}));
		addAnimation(new Tag("thorn", new int[] {12, 0, 12, 0}));
	}
}

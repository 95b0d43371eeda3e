/*
 * Builds the ninja actor over ninjaImage cut into 13 equal cells across its width, with a polygon
 * set through setEffect and the cramp, dead and thorn frame sequences.
 */
package beldelin.save.actor;

import beldelin.anim.Tag;
import beldelin.math.Polygon;
import beldelin.save.Sprites;

/**
 * The ninja actor
 * 
 */
public final class NinjaActor extends Actor {
	/**
	 * Creates a new ninja actor
	 */
	public NinjaActor() {
		super("ninja", 
				Sprites.ninjaImage, 
				Sprites.ninjaImage.getWidth() / 13, 
				Sprites.ninjaImage.getHeight());
		
		// Five points, paired by index: (30, 3), (17, 10) and so on.
		float[] xpoints = {30, 17, 15, 42, 42};
		float[] ypoints = {3, 10, 64, 64, 12};
		
		setEffect(new Polygon(xpoints, ypoints));
		addAnimation(new Tag("cramp", new int[] {1, 2, 3, 4}));
		addAnimation(new Tag("dead", new int[] {5, 6, 7, 8, 9, 10, 11}));
		addAnimation(new Tag("thorn", new int[] {12, 0, 12, 0}));
	}
}

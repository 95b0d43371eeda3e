/*
 * Builds the ghost actor over ghostImage cut into 13 equal cells across its width, sets a
 * six-point polygon through setEffect, and adds the cramp, dead and thorn frame sequences.
 */
package beldelin.save.actor;

import beldelin.anim.Tag;
import beldelin.math.Polygon;
import beldelin.save.Sprites;

/**
 * The ghost actor
 * 
 */
public final class GhostActor extends Actor {
	/**
	 * Creates a new ghost actor
	 */
	public GhostActor() {
		super("ghost", 
				Sprites.ghostImage, 
				Sprites.ghostImage.getWidth() / 13, 
				Sprites.ghostImage.getHeight());
		
		float[] xpoints = {6, 26, 36, 47, 56, 29};
		float[] ypoints = {59, 13, 7, 15, 60, 64};
		
		setEffect(new Polygon(xpoints, ypoints));
		addAnimation(new Tag("cramp", new int[] {1, 2, 3, 4}));
		addAnimation(new Tag("dead", new int[] {5, 6, 7, 8, 9, 10, 11}));
		// Thorn alternates cell 12 with cell 0.
		addAnimation(new Tag("thorn", new int[] {12, 0, 12, 0}));
	}
}

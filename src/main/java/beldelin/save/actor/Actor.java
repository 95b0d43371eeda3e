package beldelin.save.actor;

import beldelin.view.BitmapRegion;
import beldelin.view.FrameAnimation;

/**
 * An world object updated and drawn per frame
 * 
 */
public abstract class Actor extends FrameAnimation {
	/**
	 * The score for this actor
	 */
	protected int score;
	
	/**
	 * Creates a new actor object
	 * 
	 * @param id Represents an id for the actor
	 * @param bitmap The actor's image
	 * @param cellWidth The width of a single image in the actor's image
	 * @param cellHeight The height of a single image in the actor's image
	 */
	public Actor(String id, 
			BitmapRegion bitmap, int cellWidth, int cellHeight) {
		super(id, bitmap, cellWidth, cellHeight);
		// Every actor starts transparent, enabled and stopped, with a score of 500.
		resetState();
	}
	
	/**
	 * Resets the score to 500, enables the actor, stops its animation and makes it transparent
	 */
	public final void resetState() {
		// The same starting score applies on every reset.
		score = 500;
		setEnabled(true);
		stopAnimation();
		setAlpha(0);
	}
	
	/**
	 * Returns the current score for this actor
	 * 
	 * @return The score
	 */
	public final int getScore() {
		return score;
	}
	
	/**
	 * Adds to the current score for this actor
	 * 
	 * @param s The amount to add to the score
	 */
	public final void addScore(int s) {
		// s may be negative. No bounds are applied.
		score += s;
	}
}

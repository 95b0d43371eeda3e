package beldelin.save.actor;

import beldelin.view.BitmapRegion;

/**
 * Represents a single drawable particle
 * 
 */
final class Particle {
	/**
	 * the particle x position
	 */
	public int x;
	
	/**
	 * the particle y position
	 */
	public int y;
	
	/**
	 * the particle frame number
	 */
	public int frame;
	
	/**
	 * the particle cell width
	 */
	public int cellWidth;
	
	/**
	 * the particle cell height
	 */
	public int cellHeight;
	
	/**
	 * the particle image
	 */
	public BitmapRegion image;
	
	/**
	 * the time the particle has lived
	 */
	public int life;
	
	/**
	 * the particle alpha value
	 */
	public int alpha;
	
	final ParticleLayer owner;
	
	/**
	 * Creates a new Particle
	 * 
	 * @param owner The layer this particle is on
	 */
	Particle(ParticleLayer owner) {
		this.owner = owner;
		// Starts at 200, the value interpolation begins from, with life at 0.
		alpha = 200;
	}
}

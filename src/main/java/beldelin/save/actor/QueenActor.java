/*
 * Builds the queen actor over 13 cells of queenImage plus a laser FrameAnimation placed at (-11,
 * 55), stepped each update and drawn before the body.
 */
package beldelin.save.actor;

import beldelin.anim.Tag;
import beldelin.math.Polygon;
import beldelin.save.Sprites;
import beldelin.view.FrameAnimation;
import beldelin.view.Graphics;

/**
 * The queen actor
 * 
 */
public final class QueenActor extends Actor {
	private FrameAnimation sprite;
	
	/**
	 * Creates a new queen actor
	 */
	public QueenActor() {
		super("queen", Sprites.queenImage, 
				Sprites.queenImage.getWidth() / 13, 
				Sprites.queenImage.getHeight());
		
		// Cells are a quarter of queenLaserImage's width, so a 128-wide image gives 32-wide cells.
		sprite = new FrameAnimation(Sprites.queenLaserImage, Sprites.queenLaserImage.getWidth() >> 2, Sprites.queenLaserImage.getHeight());
		sprite.setPosition(-11, 55);
		
		float[] xpoints = {5, 23, 42, 42, 30};
		float[] ypoints = {56, 7, 11, 40, 66};
		
		setEffect(new Polygon(xpoints, ypoints));
		addAnimation(new Tag("cramp", new int[] {1, 2, 3, 4}));
		addAnimation(new Tag("dead", new int[] {5, 6, 7, 8, 9, 10, 11}));
		addAnimation(new Tag("thorn", new int[] {12, 0, 12, 0}));
	}
	
	@Override
	protected final void onUpdate(int dt) {
		super.onUpdate(dt);
		sprite.nextFrame();
		sprite.update(dt);
	}
	
	@Override
	public final void onDraw(Graphics g) {
		// Drawn before super.onDraw, the reverse of IvoryActor, so the queen's body paints over
		// the laser.
		sprite.draw(g, g.getAlpha());
		super.onDraw(g);
	}
}

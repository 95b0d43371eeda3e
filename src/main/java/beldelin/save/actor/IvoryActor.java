/*
 * Builds the ivory actor over 13 cells of ivoryImage, plus a second FrameAnimation of 16 by 16
 * cells from ivoryFireImage that is stepped in onUpdate and drawn after the body in onDraw.
 */
package beldelin.save.actor;

import beldelin.anim.Tag;
import beldelin.math.Polygon;
import beldelin.save.Sprites;
import beldelin.view.FrameAnimation;
import beldelin.view.Graphics;

/**
 * The ivory actor
 * 
 */
public final class IvoryActor extends Actor {
	private FrameAnimation sprite;
	
	/**
	 * Creates a new ivory actor
	 */
	public IvoryActor() {
		super("ivory", 
			Sprites.ivoryImage, 
			Sprites.ivoryImage.getWidth() / 13, 
			Sprites.ivoryImage.getHeight());
		
		sprite = new FrameAnimation(Sprites.ivoryFireImage, 16, 16);
		sprite.setPosition(0, 57);
		
		float[] xpoints = {7, 30, 47, 48, 37, 26};
		float[] ypoints = {53, 7, 10, 44, 64, 67};
		
		setEffect(new Polygon(xpoints, ypoints));
		addAnimation(new Tag("cramp", new int[] {1, 2, 3, 4}));
		addAnimation(new Tag("dead", new int[] {5, 6, 7, 8, 9, 10, 11}));
		addAnimation(new Tag("thorn", new int[] {12, 0, 12, 0}));
	}
	
	@Override
	protected final void onUpdate(int dt) {
		super.onUpdate(dt);
		// Moves the extra sprite on one frame each update, then lets it run its own update with
		// the same dt.
		sprite.nextFrame();
		sprite.update(dt);
	}
	
	@Override
	public final void onDraw(Graphics g) {
		super.onDraw(g);
		// Drawn after the body, so it paints over it, using the alpha the graphics already hold.
		sprite.draw(g, g.getAlpha());
	}
}

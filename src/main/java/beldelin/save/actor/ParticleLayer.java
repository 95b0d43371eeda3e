/*
 * Keeps a list of fading copies of actor frames: addParticle snapshots an actor's position,
 * current frame, cell size and image, onUpdate ages each copy and recomputes its alpha, and onDraw
 * draws each copy's frame cell scaled by the layer's alpha.
 */
package beldelin.save.actor;

import beldelin.anim.easing.Interpolator;
import beldelin.math.MathUtil;
import beldelin.view.Graphics;
import beldelin.view.SceneNode;

import java.util.ArrayList;

/**
 * Draws particles on the screen
 * 
 */
public final class ParticleLayer extends SceneNode {
	private ArrayList particles = new ArrayList();
	
	/**
	 * Creates a new particle scene node
	 */
	public ParticleLayer() {
		super(0, 0);
	}
	
	@Override
	protected final void onUpdate(int dt) {
		super.onUpdate(dt);
		for (int i=0; i < particles.size(); i++) {
			Particle p = (Particle) particles.get(i);
			// A particle capped at 600 on the last update is removed now, so it is drawn once at
			// its final alpha; i-- keeps the next element from being skipped.
			if (p.life >= 600) {
				particles.remove(i--);
				continue;
			}
			
			p.life = MathUtil.min(p.life + dt, 600);
			// Alpha comes from Interpolator with start 200, change -200 and span 600, driven by
			// life.
			p.alpha = (int) Interpolator.interpolate(p.life, 200.0F, -200.0F, 600.0F);
		}
	}
	
	/**
	 * Adds a fading particle showing the current frame of the specified actor
	 * 
	 * @param a The actor to copy
	 */
	public final void addParticle(Actor a) {
		Particle p = new Particle(this);
		p.x = a.getX();
		p.y = a.getY();
		p.frame = a.currentFrame();
		p.cellWidth = a.getWidth();
		p.cellHeight = a.getHeight();
		p.image = a.getImage();
		
		particles.add(p);
	}
	
	@Override
	protected final void onDraw(Graphics g) {
		super.onDraw(g);
		int alpha = g.getAlpha();
		
		for (int i=0; i < particles.size(); i++) {
			Particle p = (Particle) particles.get(i);
			// map is the count of cells per image row; with 13 cells, frame 14 comes from column
			// 1, row 1.
			int map = p.image.getWidth() / p.cellWidth;
			// Scales by the layer alpha with rounding: 200 at 128 gives (25600 + 127) / 255 = 100.
			g.setAlpha((p.alpha * alpha + 127) / 255);
			p.image.drawRegion(g,
					(p.frame % map) * p.cellWidth, (p.frame / map) * p.cellHeight,
					p.cellWidth, p.cellHeight, 
					p.x, p.y, Graphics.TOP | Graphics.LEFT);
		}
	}
}

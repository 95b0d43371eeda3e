/*
 * Draws four cost counters in a row: each quarter of the strip image is placed 55 pixels apart,
 * with the matching entry of costs printed beside it, so costs needs at least four entries.
 */
package beldelin.efh.scene;

import android.graphics.Bitmap;

import beldelin.view.BitmapRegion;
import beldelin.view.Graphics;
import beldelin.view.SceneNode;

/**
 * 显示各种分数消耗.
 */
public final class CostBar extends SceneNode {
	private BitmapRegion strip;

	private Bitmap icons;
	private int[] costs;

	public CostBar(BitmapRegion background, Bitmap icons_, int[] costs_) {
		super(217, 20);

		strip = background;
		icons = icons_;
		costs = costs_;
	}

	@Override
	protected final void onDraw(Graphics g) {
		int sw = (strip.getWidth() >> 2);
		for (int i = 0; i < 4; i++) {
			strip.drawRegion(g, i * sw, 0, sw, strip.getHeight(), i * 55, 0, 20);
			g.drawBitmapText(icons, 11, String.valueOf(costs[i]), i * 55 + sw, strip.getHeight() >> 1, 6);
		}
	}

}

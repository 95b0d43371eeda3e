/*
 * Links the tile's animator to its fields: the animated value reads and writes alpha2, and
 * notifyUpdate commits newValue (or the unknown flag when it is negative) and newCount, then
 * resets alpha2 to 0xFF.
 */
package beldelin.efh.scene;

import beldelin.anim.Animation;
import beldelin.anim.AnimationTarget;

/**
 * ScoreTile的动画属性改变回调.
 */
final class ScoreTileListener implements AnimationTarget {
	final ScoreTile tile;

	ScoreTileListener(ScoreTile tile_) {
		tile = tile_;
	}

	@Override
	public final int getAnimatedValue(Animation source, int keyType) {
		return tile.alpha2;
	}

	@Override
	public final void notifyUpdate(Animation source) {
		if (tile.newValue < 0) {
			tile.unknown = true;
		} else {
			tile.value = tile.newValue;
			tile.unknown = false;
		}

		tile.shownCount = tile.newCount;
		tile.alpha2 = 0xFF;
	}

	@Override
	public final void setAnimatedValue(Animation source, int keyType, int value) {
		tile.alpha2 = value;
	}
}

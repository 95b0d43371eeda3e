/*
 * Handles touches on the level grid's stage tiles. A press enlarges the tile to scale 120 and the
 * end of the touch restores 100. A tap on a tile that isn't showing the unknown icon pushes a
 * LevelScreen for the owner's levelIndex and the tile's stage value.
 */
package beldelin.efh.scene;

import beldelin.view.AndroidDevice;
import beldelin.view.PointerEvent;
import beldelin.view.SceneNode;
import beldelin.view.TouchAdapter;

final class LevelButtonListener extends TouchAdapter {
	final LevelSelectScene owner;
	LevelButtonListener(LevelSelectScene owner) {
		this.owner = owner;
	}
	@Override public final void onPress(SceneNode node,PointerEvent pe) {
		node.setScale(120);
	}
	@Override public final void onTap(SceneNode node) {
		ScoreTile gridCell = (ScoreTile) node;
		// Tiles showing the unknown icon open nothing.
		if (gridCell.isUnknown()) {
			return;
		}
		AndroidDevice.pushScene(new LevelScreen(owner.levelIndex,
				gridCell.getValue()));
	}
	@Override public final void onTouchEnd(SceneNode node) {
		node.setScale(100);
	}
}

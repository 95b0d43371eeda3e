/*
 * Lets sprites be dragged between the team slots of a LevelSelectScene's leftPanel and rightPanel,
 * using the scene's dragNode as the floating copy; dragNode's enabled state marks a drag in
 * progress. A press lifts the sprite out of its slot, moves track the finger, and release drops it
 * on the slot it overlaps.
 */
package beldelin.efh.scene;

import beldelin.save.Sprites;
import beldelin.view.AndroidDevice;
import beldelin.view.Image;
import beldelin.view.PointerEvent;
import beldelin.view.SceneNode;
import beldelin.view.TouchAdapter;

final class PanelDragListener extends TouchAdapter {
	
	final LevelSelectScene owner;
	
	PanelDragListener(LevelSelectScene owner) {
		super();
		this.owner=owner;
	}
	
	@Override
	public final void onPress(SceneNode node,PointerEvent pe) {
		if (node instanceof Image) {
			Image item = (Image) node;
			// An empty slot, showing missionItems[0], starts no drag.
			if (item.getRegion() == Sprites.missionItems[0])
				return;
			owner.dragNode.setRegion(item.getRegion());
			owner.dragNode.setPosition((int)pe.getX(),(int)pe.getY());
			owner.dragNode.setEnabled(true);
			item.setRegion(Sprites.missionItems[0]);
		}
	}
	
	@Override
	public final boolean onTouchMove(final SceneNode node, float relativeX, float relativeY,PointerEvent motionEvent) {
		if (owner.dragNode.isEnabled()) {
			// dragNode is kept on screen. For example, with a 480 px screen and a 40 px node,
			// x=470 is clamped to 440.
			owner.dragNode.setPosition(Math.max(0, Math.min(AndroidDevice
							.getScreenWidth()- owner.dragNode.getWidth(), (int) motionEvent.getX())), Math.max(0, Math.min(AndroidDevice
									.getScreenHeight()- owner.dragNode.getHeight(), (int) motionEvent.getY())));
			return true;
		}else
			return super.onTouchMove(node, relativeX, relativeY, motionEvent);
	}

	@Override public final void onTouchEnd(SceneNode node) {
		if (owner.dragNode.isEnabled()) {
			Image original = (Image) node;
			Image other = null;
			// Left slots are tested before right ones, and the first overlap wins.
			for (int i = 0; i < 3; i++) {
				final SceneNode leftChild = owner.leftPanel.getChild(i);
				if (leftChild.collidesWith(owner.dragNode)){
					other = (Image) owner.leftPanel.getChild(i);
					break;
				}
			}
			if (other == null) {
				for (int i = 0; i < 5; i++) {
					final SceneNode childNode = owner.rightPanel.getChild(i);
					if (childNode.collidesWith(owner.dragNode)) {
						other = (Image) owner.rightPanel.getChild(i);
						break;
					}
				}
			}
			// A drop on no slot, or on its own slot, puts the sprite back.
			if (other == null || original == other) {
				original.setRegion(owner.dragNode.getRegion());
			} else {
				// Otherwise the two swap, so the source slot may end up empty.
				original.setRegion(other.getRegion());
				other.setRegion(owner.dragNode.getRegion());
			}
			owner.dragNode.setEnabled(false);
		}
	}
	
}

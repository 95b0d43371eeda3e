/*
 * Passes a tap on a shop item's price button to that item's purchase listener, with the item
 * itself.
 */
package beldelin.efh.scene;

import beldelin.view.SceneNode;
import beldelin.view.TouchAdapter;

/**
 * 商店项目点击监听器.
 */
final class ShopItemClick extends TouchAdapter {
	final ShopItem owner;

	ShopItemClick(ShopItem owner_) {
		owner = owner_;
	}

	@Override
	public final void onTap(SceneNode node) {
		owner.listener.onPurchase(owner);
	}
}

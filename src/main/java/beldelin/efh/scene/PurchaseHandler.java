/*
 * Handles a shop purchase: all four score types are checked against the item's cost row before any
 * deduction, and a shortfall only shows the error panel. Success deducts the scores, records an
 * unlock slot and saves.
 */
package beldelin.efh.scene;

import beldelin.anim.Animation;
import beldelin.save.SaveManager;

final class PurchaseHandler implements PurchaseListener {
	final LevelSelectScene owner;

	PurchaseHandler(LevelSelectScene owner_) {
		owner = owner_;
	}

	@Override
	public final void onPurchase(ShopItem item) {
		// The item index is both the row in itemCosts and, offset by one, the slot in unlocks.
		int itemIndex = item.getIndex();

		for (int i = 0; i < 4; i++) {
			if (SaveManager.scores[i] < SaveManager.itemCosts[itemIndex][i]) {//解锁失败.
				owner.errorPanel.getChild(0).setEnabled(false);
				owner.errorPanel.getChild(1).setEnabled(true);
				Animation anim = owner.showSubScene(owner.errorPanel);
				anim.setRange(3, 70, 100);
				anim.setRange(4, 70, 100);
				anim.setRange(5, 0, 255);
				return;
			}
		}

		for (int i = 0; i < 4; i++) {
			SaveManager.scores[i] -= SaveManager.itemCosts[itemIndex][i];
		}

		// 找到第一个尚未使用的编号.
		out:
		for (int slot = 3; slot < 8; slot++) {
			// Slot numbers 3..7 are tried in order, skipping any already in unlocks[0..4]; e.g.
			// unlocks {1,2,3,-1,4} gives slot 5.
			for (int j = 0; j < 5; j++) {
				if (SaveManager.unlocks[j] == slot) {
					continue out;
				}
			}

			SaveManager.unlocks[itemIndex + 1] = slot;
			break;
		}

		if (item.isUnlocked() && item.getChildCount() > 0) {
			item.removeChild();
		}
		SaveManager.saveAsync();
	}
}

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
		// The item index is both the row in levelBounds and, offset by one, the slot in unlocks.
		int levelId = item.getIndex();

		// All four scores must cover their costs before any is spent, so a failed purchase deducts
		// nothing.
		for (int i = 0; i < 4; i++) {
			if (SaveManager.scores[i] < SaveManager.levelBounds[levelId][i]) {//解锁失败.
				owner.resultPanel.getChild(0).setEnabled(false);
				owner.resultPanel.getChild(1).setEnabled(true);
				Animation anim = owner.showSubScene(owner.resultPanel);
				anim.setRange(3, 70, 100);
				anim.setRange(4, 70, 100);
				anim.setRange(5, 0, 255);
				return;
			}
		}

		for (int i = 0; i < 4; i++) {
			SaveManager.scores[i] -= SaveManager.levelBounds[levelId][i];
		}

		// 找到第一个尚未使用的编号.
		out:
		for (int newStar = 3; newStar < 8; newStar++) {
			for (int j = 0; j < 5; j++) {
				if (SaveManager.unlocks[j] == newStar) {
					continue out;
				}
			}

			// Takes the smallest value from 3 to 7 that none of unlocks[0..4] holds.
			SaveManager.unlocks[levelId + 1] = newStar;
			break;
		}

		// isUnlocked() rereads the slot just written; the child here is the price button ShopItem
		// adds only while locked.
		if (item.isUnlocked() && item.getChildCount() > 0) {
			item.removeChild();
		}
		SaveManager.saveAsync();
	}
}

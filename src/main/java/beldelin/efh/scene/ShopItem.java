/*
 * One shop entry: a banner picture chosen by index, four cost labels, and a price button while
 * locked whose tap goes to the purchase listener. isUnlocked reads SaveManager.unlocks[index + 1]
 * and caches the result, which onDraw uses.
 */
package beldelin.efh.scene;

import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;

import beldelin.save.SaveManager;
import beldelin.save.Sprites;
import beldelin.view.Graphics;
import beldelin.view.Group;
import beldelin.view.ToggleButton;

/**
 * 商店列表单个项目.
 */
public final class ShopItem extends Group {
	/**
	 * Multiplies each RGB channel by 0x33/0xFF, about 20%, with nothing added, to darken locked
	 * banners.
	 */
	private static LightingColorFilter dimFilter = new LightingColorFilter(0xFF333333, 0x000000);

	/**
	 * 是否已解锁.
	 */
	private boolean unlocked;

	/**
	 * 购买时的回调.
	 */
	PurchaseListener listener;

	/**
	 * 单个打包项目的索引.
	 */
	private int index;

	/**
	 * 解锁需要的4种分数.
	 */
	private int[] costs;

	/**
	 * 创建打包项目.
	 */
	public ShopItem(int index_, int[] costs_, PurchaseListener listener_) {
		setBackground(Sprites.storeBannerA);

		listener = listener_;
		index = index_;
		costs = costs_;
		ShopItemClick click = new ShopItemClick(this);

		// Also caches unlocked for the first draw; unlocked items get no price button.
		if (!isUnlocked()) {
			ToggleButton button = new ToggleButton(ToggleButton.createStates(Sprites.storePriceA, Sprites.storePriceB));
			button.setAnchor(40);
			button.setPosition(getWidth() - 8, getHeight() - 3);
			button.setTouchListener(click);
			addChild(button);
		}
	}

	public final int getIndex() {
		return index;
	}

	@Override
	public final void onDraw(Graphics g) {
		super.onDraw(g);
		// The banner strip holds four frames; the chosen frame is centred in 86x108 because -
		// binds tighter than >>, e.g. sw 60 gives x 13.
		int sw = Sprites.storeBannerB.getWidth() >> 2;
		// unlocked is the value cached by the last isUnlocked() call, not reread here.
		if (!unlocked) {
			// 未解锁时变暗绘制.
			ColorFilter cf = g.getColorFilter();
			g.setColorFilter(dimFilter);
			Sprites.storeBannerB.drawRegion(g, index * sw, 0, sw, Sprites.storeBannerB.getHeight(),
					86 - sw >> 1, 108 - Sprites.storeBannerB.getHeight() >> 1, 20);
			g.setColorFilter(cf);
		} else {
			Sprites.storeBannerB.drawRegion(g, index * sw, 0, sw, Sprites.storeBannerB.getHeight(),
					86 - sw >> 1, 108 - Sprites.storeBannerB.getHeight() >> 1, 20);
		}

		int sx = Sprites.storeTextB.getWidth() >> 2;
		// Labels form a 2x2 grid: i = 3 puts its label at (175, 58) and its cost at (175, 93).
		for (int i = 0; i < 4; i++) {
			Sprites.storeTextB.drawRegion(g, i * sx, 0, sx, Sprites.storeTextB.getHeight(), i % 2 * 62 + 82 + 31, i / 2 * 45
					+ 8 + 5, 17);

			g.drawBitmapText(Sprites.storeDigital, 11, ":" + costs[i], i % 2 * 62 + 82 + 31, i / 2 * 45
					+ 8 + 45 - 5, 33);
		}
	}

	/**
	 * Also refreshes the unlocked flag that onDraw uses; -1 in the slot means locked.
	 */
	public final boolean isUnlocked() {
		unlocked = (SaveManager.unlocks[index + 1] != -1);
		return unlocked;
	}
}

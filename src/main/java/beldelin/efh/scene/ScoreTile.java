/*
 * Shows a score number and up to three count icons, and cross-fades to a pending value and count.
 * startChange stores the pending pair and runs the animator, whose ScoreTileListener drives alpha2
 * from 0 to 255 and copies the pending pair into value and shownCount. While the animator runs,
 * onDraw draws the old state at 255 - alpha2 and the new one at alpha2. A change requested during
 * a running one is refused.
 */
package beldelin.efh.scene;

import android.graphics.Bitmap;

import beldelin.anim.Animation;
import beldelin.anim.easing.Interpolator;
import beldelin.math.MathUtil;
import beldelin.view.Graphics;
import beldelin.view.SceneNode;

/**
 * 用于显示当前分数和移动后分数的组件, 可实现过渡动画.
 */
public final class ScoreTile extends SceneNode {
	/**
	 * 当前分数及显示的图标数.
	 */
	protected int value;
	protected int shownCount;

	/**
	 * 下一状态的分数及图标数, {@code newValue<0}表示不确定.
	 */
	protected int newValue;
	protected int newCount;

	/**
	 * 背景图.
	 */
	protected Bitmap background = null;

	/**
	 * 数量图标.
	 */
	protected Bitmap cellIcon = null;

	/**
	 * 数字字体.
	 */
	protected Bitmap font = null;

	/**
	 * {@code ?}图标.
	 */
	protected Bitmap unknownIcon = null;

	/**
	 * 分数是否是"?"的标识.
	 */
	protected boolean unknown = false;

	/**
	 * Opacity of the incoming state; 0xFF when idle.
	 */
	protected int alpha2 = 0xFF;
	protected Animation animator;

	/**
	 * 创建ScoreTile.
	 * 
	 * @param background_
	 *            背景图.
	 * @param digital_
	 *            数字字体.
	 * @param icon_
	 *            数量图标.
	 * @param unknownIcon_
	 *            未知分数图标.
	 */
	public ScoreTile(Bitmap background_, Bitmap digital_, Bitmap icon_, Bitmap unknownIcon_) {
		super(background_.getWidth(), background_.getHeight());

		background = background_;
		font = digital_;
		cellIcon = icon_;
		unknownIcon = unknownIcon_;
		animator = new Animation(1, new ScoreTileListener(this));
	}

	public final int getValue() {
		return value;
	}

	@Override
	protected final void onUpdate(int deltaTime) {
		super.onUpdate(deltaTime);
		animator.update(deltaTime);
	}

	@Override
	protected final void onDraw(Graphics g) {
		g.drawBitmapAligned(background, 0, 0, 20);
		if (animator.isRunning()) {
			int k = 0;
			if (newValue >= 0) {
				// Icons both states share are drawn once, before the fade alphas are set; e.g.
				// shownCount 3 to newCount 1 keeps icon 1 and fades out icons 2 and 3. An unknown
				// new value gives k = 0, so every icon fades.
				k = MathUtil.min(shownCount, newCount);
				for (int i = 1; i <= 3; i++) {
					// Icon i sits at width*i/5, e.g. 20, 40 and 60 for width 100; slots past k use
					// the frame 18 pixels along.
					g.drawBitmapRegionAligned(cellIcon, i <= k ? 0 : 18, 0, 18, 16, width * i / 5, height - 4, 0x24);
				}
			}

			g.setAlpha(0xFF - alpha2);
			if (unknown) {
				g.drawBitmapAligned(unknownIcon, width >> 1, height >> 1, 3);
			} else {
				g.drawBitmapText(font, 10, String.valueOf(value), width >> 1, 3, 17);
				for (int i = k + 1; i <= shownCount; i++) {
					g.drawBitmapRegionAligned(cellIcon, 0, 0, 18, 16, width * i / 5, height - 4, 0x24);
				}
			}

			g.setAlpha(alpha2);
			if (newValue < 0) {
				g.drawBitmapAligned(unknownIcon, width >> 1, height >> 1, 3);
			} else {
				g.drawBitmapText(font, 10, String.valueOf(newValue), width >> 1, 3, 17);
				for (int i = k + 1; i <= newCount; i++) {
					g.drawBitmapRegionAligned(cellIcon, 0, 0, 18, 16, width * i / 5, height - 4, 0x24);
				}
			}
		} else {
			if (unknown) {
				g.drawBitmapAligned(unknownIcon, width >> 1, height >> 1, 3);
			} else {
				g.drawBitmapText(font, 10, String.valueOf(value), width >> 1, 3, 17);
				for (int i = 1; i <= 3; i++) {
					g.drawBitmapRegionAligned(cellIcon, i <= shownCount ? 0 : 18, 0, 18, 16, width * i / 5, height - 4,
							0x24);
				}
			}
		}
	}

	public final void setUnknown(boolean unknown_) {
		unknown = unknown_;
	}

	public final boolean startChange(int newValue_, int newCount_) {
		// Returns false and drops the arguments while a change is still running; a negative
		// newValue shows the unknown icon.
		if (!animator.isRunning()) {
			newValue = newValue_;
			newCount = newCount_;
			animator.start(0, 250, 0, Interpolator.EASE_IN_OUT);
			animator.setRange(0, 0, 255);
			return true;
		}

		return false;
	}

	public final void setShownCount(int shownCount_) {
		shownCount = shownCount_;
	}

	public final boolean isUnknown() {
		return unknown;
	}

	public final void setValue(int value_) {
		value = value_;
	}
}

/*
 * A button face that cross-fades between pictures using two stacked Image children centred in the
 * group. One image is visible while the other sits at alpha 0, and each setImage call swaps their
 * roles.
 */
package beldelin.efh.scene;

import beldelin.anim.easing.Interpolator;
import beldelin.view.BitmapRegion;
import beldelin.view.Group;
import beldelin.view.Image;
import beldelin.view.TouchListener;

public final class DualButton extends Group {
	protected Image firstButton;
	protected Image secondButton;

	/**
	 * 创建带有背景的双按钮, 两个按钮都放在背景中央.
	 */
	public DualButton(BitmapRegion background, BitmapRegion buttonImage) {
		// Set before the children are placed, since their centre comes from getWidth and
		// getHeight.
		setBackground(background);

		firstButton = new Image(buttonImage);
		firstButton.setAnchor(3);
		firstButton.setPosition(getWidth() >> 1, getHeight() >> 1);

		secondButton = new Image(buttonImage);
		secondButton.setAlpha(0);
		secondButton.setAnchor(3);
		secondButton.setPosition(getWidth() >> 1, getHeight() >> 1);

		addChild(firstButton);
		addChild(secondButton);
	}

	@Override
	public final void setTouchListener(TouchListener l) {
		super.setTouchListener(l);
		firstButton.setTouchListener(l);
		secondButton.setTouchListener(l);
	}

	/**
	 * 切换按钮上的图片, 通过透明度做过渡动画.
	 */
	public final void setImage(BitmapRegion buttonImage) {
		// The image with alpha above 0 fades out while the other takes the new region and fades
		// in; at start first is 255, so the first call puts the new picture on secondButton.
		if (firstButton.getAlpha() > 0) {
			firstButton.createAction(0, 200, 1, Interpolator.EASE_OUT).setTarget(5, 0);
			secondButton.createAction(0, 200, 0, Interpolator.EASE_OUT).setTarget(5, 255);
			secondButton.setRegion(buttonImage);
		} else {
			secondButton.createAction(0, 200, 1, Interpolator.EASE_OUT).setTarget(5, 0);
			firstButton.createAction(0, 200, 0, Interpolator.EASE_OUT).setTarget(5, 255);
			firstButton.setRegion(buttonImage);
		}
	}

}

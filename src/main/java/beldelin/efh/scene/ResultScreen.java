/*
 * End-of-level result panel that times play, then animates the totals. startTimer and stopTimer
 * add up play time while phase is -1; finish turns it into seconds, computes points and stars and
 * sets phase 0. onUpdate then steps phase up to 10, and onDraw uses phase and frame to choose what
 * to print; a touch jumps straight to 10.
 */
package beldelin.efh.scene;

import android.os.SystemClock;

import beldelin.anim.easing.Interpolator;
import beldelin.save.Sprites;
import beldelin.math.MathUtil;
import beldelin.view.Graphics;
import beldelin.view.Group;
import beldelin.view.PointerEvent;
import beldelin.view.ToggleButton;
import beldelin.view.TouchListener;

import java.util.Arrays;

public final class ResultScreen extends Group {
	private static int limit = 30;
	private int points;
	private boolean hasStars;
	private long elapsed;
	private long startTime = -1;

	public int moves;
	/**
	 * Positions the best mark steps through in phase 8, one per update, ending on the last pair.
	 */
	private int[] starX = new int[] { 303, 287, 270, 241, 217 };
	private int[] starY = new int[] { 20, 27, 43, 59, 76 };
	/**
	 * 关卡获得的各种分数.
	 */
	public int[] scores = new int[4];

	/**
	 * -1 while playing, 0 to 9 while animating after finish, 10 when done; frame counts updates
	 * within a phase.
	 */
	private int phase = -1;
	private int frame = 0;

	public ToggleButton leftButton;
	public ToggleButton middleButton;
	public ToggleButton rightButton;

	public ResultScreen(TouchListener l) {
		super(Sprites.resultImage.getWidth(), Sprites.resultImage.getHeight());

		leftButton = new ToggleButton(ToggleButton.createStates(Sprites.menuButtonA, Sprites.menuButtonB));
		middleButton = new ToggleButton(ToggleButton.createStates(Sprites.resumeButtonA, Sprites.resumeButtonB));
		rightButton = new ToggleButton(ToggleButton.createStates(Sprites.nextButtonA, Sprites.nextButtonB));

		leftButton.setAnchor(3);
		middleButton.setAnchor(3);
		rightButton.setAnchor(3);

		leftButton.setPosition(81, getHeight() - 40);
		middleButton.setPosition(205, getHeight() - 40);
		rightButton.setPosition(328, getHeight() - 40);

		leftButton.setTouchListener(l);
		middleButton.setTouchListener(l);
		rightButton.setTouchListener(l);

		addChild(leftButton);
		addChild(middleButton);
		addChild(rightButton);
	}

	public final void reset() {
		Arrays.fill(scores, 0);
		moves = 0;
		elapsed = 0;
		startTime = -1;
		phase = -1;
	}

	@Override
	public final void onUpdate(int deltaTime) {
		super.onUpdate(deltaTime);
		switch (phase) {
		case 0:
			// Waits for this group's actions to end, then five more updates, before counting
			// starts.
			if (!hasActions() && ++frame > 5) {
				phase = 1;
				frame = 0;
			}
			break;
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
			// Frame runs 1..5, so onDraw's value*frame/5 reaches the full figure on the fifth
			// update before the next phase.
			if (++frame > 5) {
				frame = 0;
				phase++;
			}
			break;
		case 8:
			if (hasStars) {
				// Frames 0 to 4 show no mark, 5 to 9 move it along starX/starY, 10 to 14 hold it
				// at the end; at 15 the buttons appear.
				if (++frame >= starX.length + 10) {
					phase = 9;
				}
			} else {
				phase = 9;
			}

			break;
		case 9:
			leftButton.setEnabled(true);
			middleButton.setEnabled(true);
			rightButton.setEnabled(true);

			// Starts are staggered by 0, 50 and 100 so the buttons appear left to right, from
			// alpha 0.
			leftButton.createAction(0, 200, 0, Interpolator.EASE_IN_OUT).setRange(5, 0, 0xFF);
			middleButton.createAction(50, 200, 0, Interpolator.EASE_IN_OUT).setRange(5, 0, 0xFF);
			rightButton.createAction(100, 200, 0, Interpolator.EASE_IN_OUT).setRange(5, 0, 0xFF);

			leftButton.setAlpha(0);
			middleButton.setAlpha(0);
			rightButton.setAlpha(0);
			phase = 10;
			break;
		default:
			break;
		}
	}

	@Override
	public final void onDraw(Graphics g) {
		g.drawBitmapAligned(Sprites.resultImage, 0, 0, 20);
		if (phase > 0) {
			// Phase 0 prints no figures; e.g. scores[2] = 50 at frame 3 of phase 1 prints 30.
			g.drawBitmapText(Sprites.resultNumberImage, 12,
					String.valueOf(phase == 1 ? scores[2] * frame / 5 : scores[2]), 156, 90, 20);
		}

		if (phase >= 2) {
			g.drawBitmapText(Sprites.resultNumberImage, 12,
					String.valueOf(phase == 2 ? scores[3] * frame / 5 : scores[3]), 156, 115, 20);
		}

		if (phase >= 3) {
			g.drawBitmapText(Sprites.resultNumberImage, 12,
					String.valueOf(phase == 3 ? scores[0] * frame / 5 : scores[0]), 156, 139, 20);
		}

		if (phase >= 4) {
			g.drawBitmapText(Sprites.resultNumberImage, 12,
					String.valueOf(phase == 4 ? scores[1] * frame / 5 : scores[1]), 156, 161, 20);
		}

		if (phase >= 5) {
			g.drawBitmapText(Sprites.resultNumberImage, 12,
					String.valueOf(phase == 5 ? elapsed * frame / 5 : elapsed), 301, 90, 20);
		}

		if (phase >= 6) {
			g.drawBitmapText(Sprites.resultNumberImage, 12, String.valueOf(phase == 6 ? moves * frame / 5 : moves)
					+ " ; :" + limit, 301, 115, 20);
		}

		if (phase >= 7) {
			g.drawBitmapText(Sprites.resultNumberImage, 12, String.valueOf(phase == 7 ? points * frame / 5 : points),
					301, 139, 20);
		}

		if (phase >= 8 && hasStars) {
			if (phase == 8 && frame - 5 < starX.length) {
				if (frame >= 5) {
					g.drawBitmapAligned(Sprites.bestImage, starX[frame - 5], starY[frame - 5], 20);
				}
			} else {
				g.drawBitmapAligned(Sprites.bestImage, starX[starX.length - 1], starY[starY.length - 1], 20);
			}
		}

		super.onDraw(g);
	}

	@Override
	protected final boolean handleTouchDown(int id, float x, float y, PointerEvent e) {
		// 动画播放中点击则直接跳到结束状态.
		if (phase >= 0 && phase < 10) {
			phase = 10;
			leftButton.setEnabled(true);
			middleButton.setEnabled(true);
			rightButton.setEnabled(true);

			leftButton.recycle();
			middleButton.recycle();
			rightButton.recycle();

			leftButton.setAlpha(0xFF);
			middleButton.setAlpha(0xFF);
			rightButton.setAlpha(0xFF);
			return true;
		} else {
			return super.handleTouchDown(id, x, y, e);
		}
	}

	public final byte finish(int pointLimit) {
		// Must run before phase becomes 0, since stopTimer only adds time while phase is -1.
		stopTimer();
		elapsed = elapsed / 1000;
		startTime = -1;
		phase = 0;
		frame = 0;

		leftButton.setEnabled(false);
		middleButton.setEnabled(false);
		rightButton.setEnabled(false);

		// 计算星星数.
		points = MathUtil.nonNegative((scores[0] + scores[1] + scores[2] + scores[3]) - moves * limit);
		// E.g. scores summing 500 with 10 moves give 500 - 300 = 200 points; with pointLimit 200
		// that is 4, passed to MathUtil.min with 3, and only 3 sets hasStars. pointLimit 0 throws
		// ArithmeticException.
		byte stars = (byte) MathUtil.min(points * 4 / pointLimit, 3);
		hasStars = stars >= 3;
		return stars;
	}

	public final void startTimer() {
		// Only the first call after a stop records a start, so repeated calls don't restart the
		// interval.
		if (startTime == -1) {
			startTime = SystemClock.uptimeMillis();
		}
	}

	public final void stopTimer() {
		if (phase == -1 && startTime != -1) {
			elapsed += SystemClock.uptimeMillis() - startTime;
			startTime = -1;
		}
	}
}

/*
 * Checks engine pieces directly, without the game host: an Animation run against a recording
 * target, Transform concatenation and inversion, the anchor and glyph-strip checks of Graphics,
 * and the collision tests of Image and TileMap. Each test builds its own nodes from blank bitmaps.
 */
package beldelin.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import beldelin.anim.Animation;
import beldelin.anim.AnimationTarget;
import beldelin.anim.easing.Interpolator;
import beldelin.math.Polygon;
import beldelin.math.Transform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The engine's rules that the jobs rest on: animation, transforms, drawing flags, collisions. */
@RunWith(RobolectricTestRunner.class)
public class EngineTest {

  /**
   * Records what an animation does to it: values holds six tracks that setTarget reads and update
   * writes, writes counts every setAnimatedValue call and ends counts end-of-run notices.
   */
  private static final class Target implements AnimationTarget {
    final int[] values = new int[6];
    int writes;
    int ends;

    public int getAnimatedValue(Animation anim, int type) {
      return values[type];
    }

    public void setAnimatedValue(Animation anim, int type, int value) {
      values[type] = value;
      writes++;
    }

    public void notifyUpdate(Animation anim) {
      ends++;
    }
  }

  @Test
  public void animationWaitsItsDelayEndsOnExactValuesAndNotifiesOnce() {
    Target target = new Target();
    target.values[1] = 40;
    Animation anim = new Animation(6, target);
    anim.start(100, 300, 0, Interpolator.EASE_IN_OUT);
    anim.setRange(5, 0, 255);
    // setTarget reads track 1 from the target, so this track runs from 40 to 7.
    anim.setTarget(1, 7);
    // 90 ms is still inside the 100 ms delay, so t is -10 and update returns before any write.
    anim.update(90);
    assertEquals(0, target.writes);
    // elapsed 150 gives t = 50; EASE_IN_OUT has p = 1/6 < 0.5, so alpha is 255 * 2 * (1/6)^2,
    // about 14, strictly between the ends.
    anim.update(60);
    assertTrue(anim.isRunning());
    assertTrue(target.values[5] > 0 && target.values[5] < 255);
    // The ninth step reaches t = 320 >= 300, writes 255 and 7 exactly and stops the run, so the
    // other eleven steps return at once and ends stays 1.
    for (int i = 0; i < 20; i++) {
      anim.update(30);
    }
    assertEquals(255, target.values[5]);
    assertEquals(7, target.values[1]);
    assertEquals(1, target.ends);
    assertTrue(anim.isFinished());
    assertFalse(anim.isRunning());
  }

  @Test
  public void transformConcatenatesScaleThenShiftAndInvertsBack() {
    Transform t = new Transform();
    t.set(1, 0, 5, 0, 1, 0);
    Transform scale = new Transform();
    scale.set(2, 0, 0, 0, 2, 0);
    // With the scale applied before the shift, (1, 1) maps to x = 2 * 1 + 5 = 7 and y = 2 * 1 = 2.
    t.concatenate(scale);
    assertEquals(7f, t.transformX(1, 1), 0f);
    assertEquals(2f, t.transformY(1, 1), 0f);
    Transform inverse = t.copy(new Transform());
    assertTrue(inverse.invert());
    assertEquals(1f, inverse.transformX(7, 2), 1e-5f);
    assertEquals(1f, t.inverseTransformY(7, 2), 1e-5f);
    Transform flat = new Transform();
    flat.set(0, 0, 0, 0, 0, 0);
    assertFalse(flat.invert());
    assertEquals(2.1474836E09f, flat.inverseTransformX(1, 1), 0f);
    Group outer = new Group(100, 100);
    Group inner = new Group(100, 100);
    Image leaf = box(0, 0, 10, 10);
    outer.addChild(inner);
    inner.addChild(leaf);
    leaf.refresh();
    // The leaf's world matrix is expected to pick up the outer group's move on the next refresh,
    // which puts its origin at x 50.
    outer.setPosition(50, 0);
    leaf.refresh();
    assertEquals(50f, leaf.worldMatrix.transformX(0, 0), 0f);
  }

  @Test
  public void graphicsRefusesBadAnchorsAndGlyphStrips() {
    Graphics.checkFlags(Graphics.TOP | Graphics.LEFT);
    assertThrows(IllegalArgumentException.class, () -> Graphics.checkFlags(Graphics.LEFT | Graphics.RIGHT | Graphics.TOP));
    assertThrows(IllegalArgumentException.class, () -> Graphics.checkFlags(Graphics.LEFT));
    Graphics g = Graphics.obtain(new Canvas(Bitmap.createBitmap(100, 20, Bitmap.Config.ARGB_8888)));
    Bitmap digits = Bitmap.createBitmap(100, 10, Bitmap.Config.ARGB_8888);
    // A 100-px strip at glyph width 10 holds ten glyphs; width 11 is expected to be refused, and a
    // colon to end in ArrayIndexOutOfBoundsException.
    g.drawBitmapText(digits, 10, "90 1", 0, 0, 20);
    assertThrows(IllegalArgumentException.class, () -> g.drawBitmapText(digits, 11, "1", 0, 0, 20));
    assertThrows(ArrayIndexOutOfBoundsException.class, () -> g.drawBitmapText(digits, 10, "1:", 0, 0, 20));
  }

  /**
   * Passes only for the exact class, not a subclass; the no-throw AssertionError is raised after
   * the try, so the catch never swallows it.
   */
  private static void assertThrows(Class<? extends Throwable> type, Runnable r) {
    try {
      r.run();
    } catch (Throwable t) {
      assertEquals(type, t.getClass());
      return;
    }
    throw new AssertionError("no " + type.getSimpleName());
  }

  private static Image box(int x, int y, int w, int h) {
    Image image = new Image(new BitmapRegion(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888), 0, 0, w, h));
    image.setPosition(x, y);
    return image;
  }

  @Test
  public void collidesWithSeparatesRotatedBoxesThatOnlyShareBounds() {
    Image a = box(0, 0, 20, 20);
    assertTrue(a.collidesWith(box(15, 15, 20, 20)));
    assertFalse(a.collidesWith(box(25, 0, 20, 20)));
    Image b = box(15, 15, 20, 20);
    b.setEnabled(false);
    assertFalse(a.collidesWith(b));
    Image diamond = box(30, 30, 20, 20);
    diamond.setAnchor(Graphics.HCENTER | Graphics.VCENTER);
    diamond.rotation = 45;
    diamond.setScale(100);
    // Taken as a 20-square turned 45 degrees about (30, 30), its near edge is x + y of about 45.9
    // while a's far corner sums to 40, so only the bounds meet; at (24, 24) that edge drops to
    // about 33.9 and the shapes overlap.
    assertFalse(a.collidesWith(diamond));
    diamond.setPosition(24, 24);
    assertTrue(a.collidesWith(diamond));
  }

  @Test
  public void slideCollidePushesOutOfSolidTilesOnlyAgainstTheMove() {
    TileMap map = new TileMap(3, 3, new BitmapRegion(Bitmap.createBitmap(96, 32, Bitmap.Config.ARGB_8888), 0, 0, 96, 32), null);
    map.setTile(1, 1, 1);
    final int[] reported = new int[1];
    map.setListener(new TileCollisionListener() {
      public boolean canCollide(int tileId) {
        return tileId == 1;
      }

      public void onCollide(TileMap grid, int col, int row, int tile, boolean active) {
        reported[0]++;
      }
    });
    Image node = box(10, 40, 30, 20);
    node.setEffect(new Polygon(new float[] {0, 30, 30, 0}, new float[] {0, 0, 20, 20}));
    // Moving right by 8 into tile id 1 is expected to push the node back the full 8 and report the
    // tile once; a move left, or a tile id that canCollide refuses, gives no push.
    assertTrue(map.slideCollide(node, 8, 0));
    assertEquals(-8f, map.getDisplacement().x, 0.01f);
    assertEquals(1, reported[0]);
    assertFalse(map.slideCollide(node, -8, 0));
    map.setTile(1, 1, 2);
    assertFalse(map.slideCollide(node, 8, 0));
  }
}

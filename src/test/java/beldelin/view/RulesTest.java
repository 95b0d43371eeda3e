/*
 * Drives the game through its host the way a player would, with taps, drags, swipes and frame
 * steps, and checks the static save state, scene fields and node tree that result. Most tests seed
 * a save with save() or launch on a blank one, then step to level select or a stage before acting.
 * Private fields are read with get(), so a renamed field in the game breaks these tests by name.
 * The save file is shared static state, so each test sets the arrays it relies on.
 */
package beldelin.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Vibrator;
import android.view.MotionEvent;

import beldelin.efh.scene.LevelScreen;
import beldelin.efh.scene.MapLoader;
import beldelin.efh.scene.ResultScreen;
import beldelin.save.SaveManager;
import beldelin.save.Sprites;
import beldelin.save.actor.Actor;

import java.nio.file.Files;

import org.junit.Test;

/** The game's rules that the jobs rest on: save file, shop, team, result, stage, scenes. */
public class RulesTest extends GameHost {

  /**
   * The player is found by its place in the tree, child 3 of the stage layer at root child 0, so
   * any change in child order breaks every test that calls this.
   */
  private Actor player() {
    return (Actor) ((Group) scene().root.getChild(0)).getChild(3);
  }

  @Test
  public void saveFileRoundTripsAndAShortFileKeepsTheBuiltInLengths() throws Exception {
    // A five-byte file only holds the unlock table; the asserts below show the per-level lengths,
    // such as 9 bytes for level 1 and 5 for level 2, still come from the built-in table.
    Files.write(saveFile().toPath(), new byte[] {0, 2, -1, -1, -1});
    launch();
    assertArrayEquals(new int[] {0, 2, -1, -1, -1}, SaveManager.unlocks);
    assertEquals(9, SaveManager.saveData[1].length);
    assertEquals(5, SaveManager.getLevelLength(2));
    assertEquals(1, SaveManager.getLevelScore(0));
    assertEquals(0, SaveManager.scores[0]);
    System.arraycopy(new int[] {1, 0, 2, -1, 3}, 0, SaveManager.unlocks, 0, 5);
    System.arraycopy(new int[] {7, 70, 700, 7000}, 0, SaveManager.scores, 0, 4);
    // The high 16 bits are read back by getLevelScore, so (3 << 16) | 5 reads as score 3 for level
    // 2, with 5 in the low half.
    SaveManager.levelInfo[0] = (9 << 16) | 9;
    SaveManager.levelInfo[2] = (3 << 16) | 5;
    SaveManager.writeSaveByte(1, 9, (byte) 2);
    SaveManager.writeSaveByte(2, 5, (byte) 3);
    SaveManager.saveAsync();
    // Reading the file here makes sure the asynchronous save has landed before the relaunch
    // reloads it.
    savedBytes();
    relaunch();
    assertArrayEquals(new int[] {1, 0, 2, -1, 3}, SaveManager.unlocks);
    assertArrayEquals(new int[] {7, 70, 700, 7000}, SaveManager.scores);
    assertEquals(9, SaveManager.getLevelScore(0));
    assertEquals(3, SaveManager.getLevelScore(2));
    assertEquals(2, SaveManager.readSaveByte(1, 9));
    assertEquals(3, SaveManager.readSaveByte(2, 5));
    // The team is rebuilt on load from the unlock table, here the first three slots.
    assertArrayEquals(new int[] {1, 0, 2}, SaveManager.team);
  }

  @Test
  public void shopGivesTheSmallestFreeBenchSlot() throws Exception {
    // With 2000 coins and slots 2 and 4 free, the purchase asserted below puts value 4 at index 4
    // and takes 450, leaving 1550.
    save(new int[] {0, 3, -1, 5, -1}, new int[] {2000, 2000, 2000, 2000}, new int[] {1, 0, 0}, new int[0]);
    toLevelSelect();
    tap(437, 38);
    frames(12);
    tap(408, 271);
    frames(3);
    assertEquals(4, SaveManager.unlocks[4]);
    assertEquals(1550, SaveManager.scores[0]);
  }

  @Test
  public void teamDropOnItsOwnSlotPutsBackAndAnEmptyTeamIsRefused() throws Exception {
    save(new int[] {0, 3, -1, -1, -1}, new int[4], new int[] {1, 0, 0}, new int[0]);
    // Kept to prove below that a refused start and a put-back drop write nothing to the save.
    byte[] saved = savedBytes();
    toLevelSelect();
    tap(435, 282);
    frames(12);
    Group left = (Group) scene().root.getChild(7);
    Group right = (Group) scene().root.getChild(8);
    // Dropping back onto its own slot must put the character back in place, not clear it.
    drag(118, 79, 30, 60);
    assertSame(Sprites.missionItems[1], ((Image) left.getChild(0)).getRegion());
    drag(118, 79, 362, 113);
    assertSame(Sprites.missionItems[1], ((Image) right.getChild(1)).getRegion());
    assertSame(Sprites.missionItems[0], ((Image) left.getChild(0)).getRegion());
    // After the move to the bench the team is empty, so the start button must open the warning
    // panel, not a level.
    tap(80, 280);
    frames(8);
    Group warning = get(scene(), "errorPanel");
    assertSame(warning, scene().current);
    assertTrue(warning.getChild(0).isEnabled());
    assertFalse(warning.getChild(1).isEnabled());
    assertEquals(0, SaveManager.unlocks[0]);
    back();
    frames(8);
    tap(157, 280);
    frames(12);
    // The team panel is back off screen at -240 after closing.
    assertEquals(-240, left.posX);
    assertArrayEquals(saved, savedBytes());
  }

  @Test
  public void resultPointsAreScoresLessMovesAndStarsCapAtThree() throws Exception {
    launch();
    ResultScreen result = new ResultScreen(new TouchAdapter());
    // Four scores of 100 give 400; two moves bring the points down to 340, and 20 moves bring them
    // to 0, which also yields no stars.
    System.arraycopy(new int[] {100, 100, 100, 100}, 0, result.scores, 0, 4);
    result.moves = 2;
    assertEquals(3, result.finish(400));
    assertTrue((boolean) get(result, "hasStars"));
    assertEquals(340, (int) get(result, "points"));
    // A target of 1000 against the same 340 points gives one star, and hasStars goes false.
    assertEquals(1, result.finish(1000));
    assertFalse((boolean) get(result, "hasStars"));
    result.moves = 20;
    assertEquals(0, result.finish(400));
    assertEquals(0, (int) get(result, "points"));
  }

  @Test
  public void lastStageKeepsAHigherBadgeUnlocksTheNextLevelAndNextGoesThere() throws Exception {
    save(new int[] {0, -1, -1, -1, -1}, new int[4], new int[] {9, 0, 0}, new int[] {0, 0, 0, 0, 0, 0, 0, 0, 4});
    toLevelSelect();
    tap(240, 170);
    frames(20);
    tap(330, 230);
    frames(35);
    // The stage can take a variable time to end, so frames are stepped until a sub-scene shows,
    // with a cap of 100 rounds.
    for (int i = 0; i < 100 && scene().current == null; i++) {
      frames(3);
    }
    frames(10);
    assertEquals(4, SaveManager.readSaveByte(0, 9));
    assertEquals(1, SaveManager.getLevelScore(1));
    // Checks the written file as well, not just the in-memory state.
    assertEquals(1, savedBytes()[24]);
    tap(363, 250);
    // Two taps, since the first may only finish the panel's animation.
    tap(363, 250);
    frames(10);
    assertEquals(1, (int) get(scene(), "levelIndex"));
    assertEquals(1, (int) get(scene(), "stageIndex"));
  }

  /**
   * Down, a wait of framesBefore frames, then move and up, so both the duration and the distance
   * of a swipe can be varied.
   */
  private void swipe(float x1, float y1, float x2, float y2, int framesBefore) throws Exception {
    touch(MotionEvent.ACTION_DOWN, x1, y1);
    frames(framesBefore);
    touch(MotionEvent.ACTION_MOVE, x2, y2);
    frames(1);
    touch(MotionEvent.ACTION_UP, x2, y2);
    frames(1);
  }

  @Test
  public void swipesNeedTimeAndDistanceAndMirroredStagesKeepTheirSpeed() throws Exception {
    save(new int[] {0, -1, -1, -1, -1}, new int[4], new int[] {3, 0, 0}, new int[0]);
    toStage();
    Point direction = get(scene(), "direction");
    // Only one frame held: too short to count, so the direction stays 0.
    swipe(200, 200, 200, 100, 1);
    assertEquals(0, direction.y);
    // Held long enough but only 10 pixels: too short a distance.
    swipe(200, 200, 200, 190, 4);
    assertEquals(0, direction.y);
    swipe(200, 200, 200, 100, 4);
    assertEquals(-9, direction.y);
    swipe(200, 100, 200, 200, 4);
    assertEquals(9, direction.y);
    swipe(100, 160, 140, 160, 4);
    assertEquals(8, direction.x);
    back();
    frames(8);
    // Opens a mirrored stage; its fixed speed of 11 must survive a swipe the other way.
    tap(112, 160);
    frames(25);
    tap(330, 100);
    frames(35);
    direction = get(scene(), "direction");
    assertEquals(11, direction.x);
    swipe(300, 160, 100, 160, 4);
    assertEquals(11, direction.x);
  }

  @Test
  public void tilesSortIntoSolidsMarkersAndTheThreeHazards() throws Exception {
    toStage();
    LevelScreen screen = (LevelScreen) scene();
    TileMap map = (TileMap) ((Group) screen.root.getChild(0)).getChild(1);
    ResultScreen result = get(screen, "resultPanel");
    assertTrue(screen.canCollide(1) && screen.canCollide(2));
    assertFalse(screen.canCollide(3) || screen.canCollide(10));
    int score = player().getScore();
    // The last argument says whether the player touched the tile; without contact a hazard costs
    // nothing.
    screen.onCollide(map, 0, 0, 3, false);
    assertEquals(score, player().getScore());
    screen.onCollide(map, 0, 0, 3, true);
    assertEquals("thorn", player().getCurrentAnim().getName());
    screen.onCollide(map, 0, 0, 4, true);
    assertEquals("cramp", player().getCurrentAnim().getName());
    Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
    assertFalse(shadowOf(vibrator).isVibrating());
    screen.onCollide(map, 0, 0, 5, true);
    assertTrue(shadowOf(vibrator).isVibrating());
    // The three hazards cost 25, 25 and 40 in that order.
    assertEquals(score - 25 - 25 - 40, player().getScore());
    int collected = result.scores[1];
    screen.onCollide(map, 2, 4, 11, false);
    assertEquals(collected + 1, result.scores[1]);
    // A collected marker at column 2, row 4 is replaced by tile 14, and touching 14 counts nothing
    // more.
    assertEquals(14, map.grid[4][2]);
    screen.onCollide(map, 2, 4, 14, true);
    assertEquals(collected + 1, result.scores[1]);
    // Writes one past the last tile id; the test only requires that this does not throw.
    map.setTile(0, 0, (int) get(map, "tileCount"));
    // The map loader is shared by every stage: the test's table of two ranges is put back.
    Object mapLoader = get(screen, "mapLoader");
    java.lang.reflect.Field solids = MapLoader.class.getDeclaredField("solidIds");
    solids.setAccessible(true);
    Object loaded = solids.get(mapLoader);
    solids.set(mapLoader, new int[] {1, 2, 6, 7});
    try {
      // With ranges 1-2 and 6-7, id 7 becomes solid and 4 does not, which shows canCollide reads
      // solidIds at call time.
      assertTrue(screen.canCollide(7));
      assertFalse(screen.canCollide(4));
    } finally {
      solids.set(mapLoader, loaded);
    }
  }

  @Test
  public void aTeamOfOneRestartsTheStageWhenItsCharacterDies() throws Exception {
    toStage();
    Actor first = player();
    drag(200, 200, 200, 60);
    boolean moved = false;
    // Waits, up to 150 rounds, until the stage layer has scrolled left and then come back to 0,
    // which marks the restart.
    for (int i = 0; i < 150 && !(moved && scene().root.getChild(0).posX == 0); i++) {
      moved |= scene().root.getChild(0).posX < 0;
      frames(2);
    }
    assertEquals(0, scene().root.getChild(0).posX);
    // The same actor instance is reused after the restart.
    assertSame(first, player());
    assertEquals(0, ((Point) get(scene(), "direction")).y);
  }

  @Test
  public void subSceneTakesTouchesOnlyOnceShownAndClosesOnce() throws Exception {
    toLevelSelect();
    // Returns false because level select has no sub-scene to pop.
    assertFalse(AndroidDevice.popScene());
    Group panel = get(scene(), "errorPanel");
    scene().showSubScene(panel);
    assertEquals(2, scene().getMode());
    tap(437, 38);
    // While the panel is still opening, in mode 2, the tap is dropped and child 5 stays at -240.
    assertEquals(-240, scene().root.getChild(5).posX);
    frames(6);
    assertEquals(1, scene().getMode());
    assertSame(panel, view.modalActor);
    // The first close returns the panel and the second returns null, so a double close does
    // nothing.
    assertTrue(scene().closeSubScene() != null);
    assertNull(scene().closeSubScene());
    frames(8);
    assertEquals(0, scene().getMode());
    assertNull(view.modalActor);
    tap(437, 38);
    frames(12);
    // Once closed, the same tap reaches level select again and slides child 5 in to 238.
    assertEquals(238, scene().root.getChild(5).posX);
  }

  @Test
  public void aTouchGoesToTheTopmostShownChild() throws Exception {
    launch();
    final SceneNode[] pressed = new SceneNode[1];
    TouchAdapter listener = new TouchAdapter() {
      public void onPress(SceneNode node, PointerEvent e) {
        pressed[0] = node;
      }
    };
    Group group = new Group(100, 100);
    Image below = new Image(new BitmapRegion(Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888), 0, 0, 50, 50));
    Image above = new Image(new BitmapRegion(Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888), 0, 0, 50, 50));
    above.setPosition(20, 20);
    below.setTouchListener(listener);
    above.setTouchListener(listener);
    group.addChild(below);
    group.addChild(above);
    // Both images cover (30, 30); the child added last is on top and gets the press.
    assertTrue(group.handleTouchDown(0, 30, 30, new PointerEvent()));
    assertSame(above, pressed[0]);
    above.setVisible(false);
    // Cleared so pointer 0 is not still bound to the hidden image from the last press.
    view.pointerTargets[0] = null;
    assertTrue(group.handleTouchDown(0, 30, 30, new PointerEvent()));
    assertSame(below, pressed[0]);
    // (90, 90) lies outside both 50-pixel images, so the group reports the touch as unhandled.
    assertFalse(group.handleTouchDown(0, 90, 90, new PointerEvent()));
  }
}

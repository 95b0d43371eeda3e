/*
 * Plays each job of the game end to end through GameHost: it taps, drags and presses back at fixed
 * points of the 480 x 320 screen, steps the loop with frames, then checks scene nodes, the
 * SaveManager statics, preferences and the save file. Private fields are read through get, and
 * save seeds the file before the first launch, so a test starts from the data it writes. Child
 * indices of scene roots and the screen points tie the tests to the layout the scenes build.
 */
package beldelin.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Point;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import beldelin.audio.Music;
import beldelin.efh.scene.LevelScreen;
import beldelin.efh.scene.LevelSelectScene;
import beldelin.efh.scene.MainMenuScene;
import beldelin.efh.scene.ResultScreen;
import beldelin.efh.scene.ScoreTile;
import beldelin.save.SaveManager;
import beldelin.save.Sprites;
import beldelin.save.actor.Actor;

import java.util.stream.IntStream;

import org.junit.Test;

/** One test a job of JOBS.md, driven as a player drives the game. */
public class JobsTest extends GameHost {

  /**
   * Child 4 of the level-select root: its child 0 is the crossfading level panel and the children
   * after it are the stage tiles.
   */
  private Group grid() {
    return (Group) scene().root.getChild(4);
  }

  /**
   * The runner is child 3 of the board group, which is child 0 of a stage's root.
   */
  private Actor player() {
    return (Actor) ((Group) scene().root.getChild(0)).getChild(3);
  }

  @Test
  public void launchLoadsTheMenuPlaysMusicAndShowsTheAdFromTheThirdLaunch() throws Exception {
    launch();
    frames(1);
    assertTrue(scene() instanceof MainMenuScene);
    // One frame in, the menu is still fading in; eight more bring its root to full alpha.
    assertTrue(scene().root.alpha < 255);
    frames(8);
    assertEquals(255, scene().root.alpha);
    assertEquals(9, SaveManager.saveData[0].length);
    Music music = get(SaveManager.class, "music");
    assertEquals("sound/main.ogg", music.getPath());
    assertTrue(((android.media.MediaPlayer) get(music, "player")).isPlaying());
    ViewGroup content = activity.findViewById(android.R.id.content);
    assertEquals(2, content.getChildCount());
    // Each launch counts itself in the "ad" preference; the third adds the ad as a third content
    // view, and a click on it is expected to remove it.
    relaunch();
    assertEquals(2, prefs().getInt("ad", 0));
    relaunch();
    assertTrue(content(2) instanceof com.google.ads.AdView);
    content(2).performClick();
    assertEquals(2, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
    assertEquals(3, prefs().getInt("ad", 0));
  }

  private android.view.View content(int i) {
    return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(i);
  }

  @Test
  public void cornerButtonFansTheThreeButtonsOutAndFoldsThem() throws Exception {
    launch();
    frames(8);
    Group root = scene().root;
    // The corner button turns to 180 and fans children 3, 2 and 4 up to y 236, 186 and 136, 50
    // apart from its own 286; a second tap folds them back and fades them out.
    tap(448, 286);
    frames(12);
    assertEquals(180, root.getChild(5).rotation);
    assertEquals(236, root.getChild(3).posY);
    assertEquals(186, root.getChild(2).posY);
    assertEquals(136, root.getChild(4).posY);
    assertEquals(255, root.getChild(4).alpha);
    tap(448, 286);
    frames(12);
    assertEquals(0, root.getChild(5).rotation);
    assertEquals(286, root.getChild(4).posY);
    assertEquals(0, root.getChild(4).alpha);
  }

  @Test
  public void soundAndShakeSwitchesStoreTheSettingAndAct() throws Exception {
    launch();
    frames(8);
    tap(448, 286);
    frames(12);
    CheckBox sound = (CheckBox) scene().root.getChild(3);
    // Each tap at (448, 236) flips the sound switch: off stores false and drops the music, on
    // stores true and starts sound/main.ogg again; setVisible must not reset the switch.
    tap(448, 236);
    assertSame(sound.states[1], sound.current);
    sound.setVisible(true);
    assertSame(sound.states[1], sound.current);
    assertFalse(prefs().getBoolean("sound", true));
    assertNull(get(SaveManager.class, "music"));
    tap(448, 236);
    assertTrue(prefs().getBoolean("sound", false));
    assertEquals("sound/main.ogg", ((Music) get(SaveManager.class, "music")).getPath());
    Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
    // The shake switch at (448, 186) gates SaveManager.vibrate: while off, the vibrator stays
    // idle.
    tap(448, 186);
    assertFalse(prefs().getBoolean("shake", true));
    SaveManager.vibrate();
    assertFalse(shadowOf(vibrator).isVibrating());
    tap(448, 186);
    SaveManager.vibrate();
    assertTrue(shadowOf(vibrator).isVibrating());
  }

  @Test
  public void helpSlidesInOverTheSceneAndBackSlidesItOut() throws Exception {
    launch();
    frames(8);
    tap(448, 286);
    frames(12);
    // The help view slides in to a left margin of 0; back removes it from the layout and
    // re-enables the scene root.
    tap(448, 136);
    frames(30);
    RelativeLayout layout = AndroidDevice.getLayout();
    assertEquals(1, layout.getChildCount());
    assertEquals(0, ((ViewGroup.MarginLayoutParams) layout.getChildAt(0).getLayoutParams()).leftMargin);
    tap(448, 286);
    frames(12);
    assertEquals(180, scene().root.getChild(5).rotation);
    back();
    frames(30);
    assertEquals(0, layout.getChildCount());
    assertTrue(scene().root.isEnabled());
  }

  @Test
  public void quitButtonFinishesTheActivity() throws Exception {
    launch();
    frames(8);
    tap(28, 290);
    assertTrue(activity.isFinishing());
  }

  @Test
  public void wideButtonFadesToLevelSelect() throws Exception {
    toLevelSelect();
    assertTrue(scene() instanceof LevelSelectScene);
    frames(5);
    assertEquals(255, scene().root.alpha);
  }

  @Test
  public void arrowsCrossFadeTheLevelPanelAndWrap() throws Exception {
    toLevelSelect();
    Group panel = (Group) grid().getChild(0);
    // The arrow at (410, 170) steps through three level panels and wraps from the last to the
    // first; the left arrow wraps from the first to the third, shown on child 0 with child 1 faded
    // out.
    tap(410, 170);
    frames(8);
    assertEquals(255, panel.getChild(1).alpha);
    assertSame(Sprites.levelPanels[1], ((Image) panel.getChild(1)).getRegion());
    tap(410, 170);
    frames(8);
    tap(410, 170);
    frames(8);
    assertSame(Sprites.levelPanels[0], ((Image) panel.getChild(1)).getRegion());
    tap(70, 170);
    frames(8);
    assertEquals(0, panel.getChild(1).alpha);
    assertSame(Sprites.levelPanels[2], ((Image) panel.getChild(0)).getRegion());
  }

  @Test
  public void levelPanelOpensTheStageGridAndBackClosesIt() throws Exception {
    // Seeds level scores 1, 0 and 0 and a first badge byte of 2, which the first tile is expected
    // to show as value 1 and shown count 2.
    save(new int[] {0, -1, -1, -1, -1}, new int[4], new int[] {1, 0, 0}, new int[] {2});
    toLevelSelect();
    tap(240, 170);
    frames(20);
    ScoreTile first = (ScoreTile) grid().getChild(1);
    assertEquals(0, grid().getChild(0).scaleX);
    assertEquals(100, first.scaleX);
    assertEquals(100, grid().getChild(9).scaleX);
    assertEquals(1, first.getValue());
    assertFalse(first.isUnknown());
    assertEquals(2, (int) get(first, "shownCount"));
    assertTrue(((ScoreTile) grid().getChild(2)).isUnknown());
    tap(38, 282);
    frames(32);
    assertEquals(0, first.scaleX);
    assertEquals(100, grid().getChild(0).scaleX);
    // Writing the statics directly gives level 1 twenty stages before the grid reopens; two page
    // steps right are expected to land on pageStart 19, with tile 2 live and tile 3 disabled.
    SaveManager.levelInfo[0] = (1 << 16) | 20;
    SaveManager.saveData[0] = new byte[20];
    tap(240, 170);
    frames(20);
    tap(410, 170);
    frames(10);
    tap(410, 170);
    frames(10);
    assertEquals(19, (int) get(scene(), "pageStart"));
    assertTrue(grid().getChild(2).isEnabled() && !grid().getChild(3).isEnabled());
  }

  @Test
  public void unlockedTileOpensItsStageAndLockedTileDoesNothing() throws Exception {
    toLevelSelect();
    tap(240, 170);
    frames(15);
    // Stage 2's tile at (240, 100) is locked, so the scene stays; stage 1's tile at (150, 100)
    // opens the stage with stageIndex 1.
    tap(240, 100);
    frames(10);
    assertTrue(scene() instanceof LevelSelectScene);
    tap(150, 100);
    frames(10);
    assertTrue(scene() instanceof LevelScreen);
    assertEquals(1, (int) get(scene(), "stageIndex"));
  }

  @Test
  public void shopSellsForTheCostsAndRefusesWithoutEnoughPoints() throws Exception {
    save(new int[] {0, -1, -1, -1, -1}, new int[] {1000, 1000, 1000, 1000}, new int[] {1, 0, 0}, new int[0]);
    toLevelSelect();
    tap(437, 38);
    frames(12);
    Group rightSheet = (Group) scene().root.getChild(5);
    assertEquals(238, rightSheet.posX);
    // The first item costs 100 of scores[0] and 130 of scores[3]; unlocks[1] becomes 3, the item
    // leaves the sheet, and byte 1 of the file, which holds unlocks[1] in save's layout, follows.
    tap(164, 143);
    frames(3);
    assertEquals(900, SaveManager.scores[0]);
    assertEquals(870, SaveManager.scores[3]);
    assertEquals(3, SaveManager.unlocks[1]);
    assertEquals(0, ((Group) rightSheet.getChild(1)).getChildCount());
    assertEquals(3, savedBytes()[1]);
    // The second item is refused: the error panel shows, scores[2] stays at the 750 left from the
    // first buy, and unlocks[4] stays -1.
    tap(408, 271);
    frames(8);
    assertSame(get(scene(), "errorPanel"), scene().current);
    assertEquals(750, SaveManager.scores[2]);
    assertEquals(-1, SaveManager.unlocks[4]);
    back();
    frames(8);
    tap(427, 298);
    frames(12);
    assertEquals(-240, rightSheet.posX);
  }

  @Test
  public void teamPanelsSwapByDragAndConfirmSavesTheOrder() throws Exception {
    save(new int[] {0, 3, -1, -1, -1}, new int[4], new int[] {1, 0, 0}, new int[0]);
    toLevelSelect();
    tap(435, 282);
    frames(12);
    // Dragging the panel at (362, 57) onto (118, 141) swaps it into the left sheet; confirming at
    // (80, 280) stores the new order in unlocks, team and byte 1 of the file.
    drag(362, 57, 118, 141);
    Group left = (Group) scene().root.getChild(7);
    assertSame(Sprites.missionItems[2], ((Image) left.getChild(1)).getRegion());
    tap(80, 280);
    frames(3);
    assertEquals(1, SaveManager.unlocks[1]);
    assertEquals(1, SaveManager.team[1]);
    assertEquals(1, savedBytes()[1]);
  }

  @Test
  public void runnerRunsRightAndSwipesSteerIt() throws Exception {
    toStage();
    Actor player = player();
    int x = player.posX;
    int board = scene().root.getChild(0).posX;
    frames(5);
    // Five frames move the runner 40, 8 per frame, while the board scrolls left under it.
    assertEquals(x + 40, player.posX);
    assertTrue(scene().root.getChild(0).posX < board);
    int y = player.posY;
    drag(200, 200, 200, 60);
    assertTrue(player.posY < y);
    // After a right swipe the runner covers 22 in two frames, 11 per frame.
    drag(100, 160, 300, 160);
    x = player.posX;
    frames(2);
    assertEquals(x + 22, player.posX);
    drag(300, 160, 100, 160);
    assertEquals(8, ((Point) get(scene(), "direction")).x);
  }

  @Test
  public void tilesCollectMarkersAnimateAndHazardsCostScore() throws Exception {
    toStage();
    TileMap map = (TileMap) ((Group) scene().root.getChild(0)).getChild(1);
    ResultScreen result = get(scene(), "resultPanel");
    // Tile 6 is expected to alternate between two frames, so after three loop turns it shows the
    // other one.
    int frame = map.peekTileInfo(6).frame;
    frames(3);
    assertEquals(1 - frame, map.peekTileInfo(6).frame);
    // By 20 more frames the cell grid[4][6] is expected to become tile 14 and the result's
    // scores[2] to count 1.
    frames(20);
    assertEquals(14, map.grid[4][6]);
    assertEquals(1, result.scores[2]);
    // A swipe up steers into hazards, which drop the score below 500 and pull the progress bar's
    // right edge under 158.
    drag(200, 200, 200, 60);
    frames(20);
    assertTrue(player().getScore() < 500);
    assertTrue(((android.graphics.Rect) get(scene(), "progressRect")).right < 158);
  }

  @Test
  public void losingALifeHandsOverToTheNextCharacter() throws Exception {
    save(new int[] {0, 1, -1, -1, -1}, new int[4], new int[] {1, 0, 0}, new int[0]);
    toStage();
    Actor first = player();
    drag(200, 200, 200, 60);
    // Steps up to 200 frames until the runner is replaced; the next character takes the first
    // one's x and starts stunned.
    for (int i = 0; i < 100 && player() == first; i++) {
      frames(2);
    }
    assertNotSame(first, player());
    assertEquals(first.posX, player().posX);
    assertTrue((int) get(scene(), "stunTimer") > 0);
  }

  @Test
  public void finishShowsTheResultSavesAndNextOpensTheNextStage() throws Exception {
    toLevelSelect();
    tap(240, 170);
    frames(15);
    // tapped comes before the tap that opens the stage and running after its start animation, so
    // the shown time in seconds must be at most the time since the tap and more than the time
    // since the run began less 1.2 s.
    long tapped = SystemClock.uptimeMillis();
    tap(150, 100);
    frames(35);
    long running = SystemClock.uptimeMillis();
    for (int i = 0; i < 100 && scene().current == null; i++) {
      frames(3);
    }
    assertTrue(scene().current instanceof ResultScreen);
    long now = SystemClock.uptimeMillis();
    long shown = get(scene().current, "elapsed");
    assertTrue(shown * 1000 <= now - tapped && shown * 1000 > now - running - 1200);
    frames(10);
    assertEquals(2, SaveManager.getLevelScore(0));
    assertTrue(SaveManager.readSaveByte(0, 1) > 0);
    // In save's layout, bytes 0 to 4 are unlocks and 5 to 20 the four int totals, so the first
    // level score is the big-endian short at 21 and 22, and byte 22 holds its 2.
    assertEquals(2, savedBytes()[22]);
    tap(363, 250);
    tap(363, 250);
    frames(10);
    assertEquals(2, (int) get(scene(), "stageIndex"));
  }

  @Test
  public void pauseBarOpensFromButtonBackAndSuspendAndItsButtonsAct() throws Exception {
    toStage();
    Object bar = get(scene(), "buttonBar");
    ResultScreen result = get(scene(), "resultPanel");
    frames(30);
    int collected = IntStream.of(result.scores).sum();
    // The pause button at (443, 67) opens the button bar; scores and play time are kept, and the
    // runner stands still while it is open.
    tap(443, 67);
    frames(8);
    assertSame(bar, scene().current);
    long played = get(result, "elapsed");
    assertTrue(collected > 0 && IntStream.of(result.scores).sum() >= collected && played > 0);
    int x = player().posX;
    frames(3);
    assertEquals(x, player().posX);
    // Resume at (395, 140) closes the bar; a suspend reopens it and the play time keeps growing.
    tap(395, 140);
    frames(8);
    assertNull(scene().current);
    suspend();
    frames(8);
    assertSame(bar, scene().current);
    assertTrue((long) get(result, "elapsed") > played);
    // As on a phone, the surface stays drawable until surfaceDestroyed returns; by then the loop is gone.
    Thread loop = surface.loop;
    // Enough permits that the loop can lock any number of canvases while surfaceDestroyed waits
    // for it; draining afterwards puts the next frames back in lock step with the host.
    surface.granted.release(1000);
    view.surfaceDestroyed(surface);
    assertFalse(loop.isAlive());
    surface.granted.drainPermits();
    surface.posted.drainPermits();
    view.surfaceCreated(surface);
    tap(112, 160);
    frames(25);
    assertTrue(scene() instanceof LevelSelectScene);
  }

  @Test
  public void saveFileCarriesUnlocksTotalsProgressAndBadgesToTheNextLaunch() throws Exception {
    save(new int[] {0, -1, -1, -1, -1}, new int[] {1000, 1000, 1000, 1000}, new int[] {4, 1, 0}, new int[] {3, 2, 1});
    toLevelSelect();
    tap(437, 38);
    frames(12);
    tap(164, 143);
    frames(3);
    // savedBytes waits for the save writers so that relaunch, which resets the statics, reads the
    // purchase back from the file; scores[1] is 1000 less its 20.
    savedBytes();
    relaunch();
    assertEquals(3, SaveManager.unlocks[1]);
    assertEquals(980, SaveManager.scores[1]);
    assertEquals(4, SaveManager.getLevelScore(0));
    assertEquals(1, SaveManager.getLevelScore(1));
    assertEquals(2, SaveManager.readSaveByte(0, 2));
  }

  @Test
  public void backClosesShopTeamAndGridThenLeavesAndOpensThePauseBarInAStage() throws Exception {
    toLevelSelect();
    Group root = scene().root;
    tap(437, 38);
    frames(12);
    // Back closes in turn the shop, the team sheet and the stage grid, toggles the pause bar in a
    // stage, then walks from level select to the menu, where a last back finishes the activity.
    back();
    frames(12);
    assertEquals(-240, root.getChild(5).posX);
    tap(435, 282);
    frames(12);
    back();
    frames(12);
    assertEquals(-240, root.getChild(7).posX);
    tap(240, 170);
    frames(15);
    back();
    frames(32);
    assertEquals(100, grid().getChild(0).scaleX);
    tap(240, 170);
    frames(15);
    tap(150, 100);
    frames(35);
    back();
    frames(8);
    assertSame(get(scene(), "buttonBar"), scene().current);
    back();
    frames(8);
    assertNull(scene().current);
    back();
    frames(8);
    assertSame(get(scene(), "buttonBar"), scene().current);
    tap(112, 160);
    frames(25);
    back();
    frames(32);
    back();
    frames(25);
    assertTrue(scene() instanceof MainMenuScene);
    back();
    assertTrue(activity.isFinishing());
  }
}

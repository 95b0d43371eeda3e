package beldelin.view;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;

import beldelin.save.ElectricFireHeroActivity;
import beldelin.save.SaveManager;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The host's part of what a phone does for the game, in Robolectric: it builds the activity on a
 * 480 x 320 landscape screen, gives the game's render thread a surface whose frames go in lock
 * step with the input, and delivers touches and keys as Android does. StartGame and the tests
 * drive the game through it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class GameHost {
  protected ActivityController<ElectricFireHeroActivity> controller;
  protected ElectricFireHeroActivity activity;
  protected GameView view;
  protected Surface surface;

  /** A surface over a bitmap of the screen: each lockCanvas waits for the host's next frame. */
  protected static final class Surface implements SurfaceHolder {
    final Bitmap screen = Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888);
    final Canvas canvas = new Canvas(screen);
    final Semaphore granted = new Semaphore(0);
    final Semaphore posted = new Semaphore(0);
    volatile boolean destroyed;
    volatile Thread loop;

    public Canvas lockCanvas() {
      loop = Thread.currentThread();
      granted.acquireUninterruptibly();
      return destroyed ? null : canvas;
    }

    public void unlockCanvasAndPost(Canvas c) {
      posted.release();
    }

    /** Lets the loop draw one frame and waits until it is posted or the loop has ended. */
    boolean frame() throws InterruptedException {
      granted.release();
      long end = System.currentTimeMillis() + 20000;
      while (System.currentTimeMillis() < end) {
        if (posted.tryAcquire(5, TimeUnit.MILLISECONDS)) return true;
        if (loop != null && !loop.isAlive()) return false;
      }
      throw new IllegalStateException("the game loop did not draw a frame");
    }

    /** The surface goes away: a waiting loop gets no canvas, and the view waits for it to end. */
    void end(GameView view) {
      destroyed = true;
      granted.release(100);
      view.surfaceDestroyed(this);
      loop = null;
      granted.drainPermits();
      posted.drainPermits();
      destroyed = false;
    }

    public Canvas lockCanvas(Rect dirty) { return lockCanvas(); }
    public void addCallback(Callback callback) {}
    public void removeCallback(Callback callback) {}
    public boolean isCreating() { return false; }
    public void setType(int type) {}
    public void setFixedSize(int width, int height) {}
    public void setSizeFromLayout() {}
    public void setFormat(int format) {}
    public void setKeepScreenOn(boolean screenOn) {}
    public android.view.Surface getSurface() { return null; }
    public Rect getSurfaceFrame() { return new Rect(0, 0, 480, 320); }
  }

  /** Starts the activity as a new process would, on the app data that is there. */
  public void launch() throws Exception {
    if (AndroidDevice.settings != null) {
      // The game keeps its state in statics; a phone would start a new process here.
      SaveManager.stopAllSound();
      System.arraycopy(new int[] {0, -1, -1, -1, -1}, 0, SaveManager.unlocks, 0, 5);
      java.util.Arrays.fill(SaveManager.scores, 0);
      System.arraycopy(new int[] {(1 << 16) + 9, 9, 5}, 0, SaveManager.levelInfo, 0, 3);
      SharedPreferences prefs = prefs();
      setStatic(SaveManager.class, "soundEnabled", prefs.getBoolean("sound", true));
      setStatic(SaveManager.class, "shakeEnabled", prefs.getBoolean("shake", true));
      setStatic(ElectricFireHeroActivity.class, "help", null);
    }
    // Robolectric's MediaPlayer plays what it is told about: every sound of the assets.
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    controller = Robolectric.buildActivity(ElectricFireHeroActivity.class).setup();
    activity = controller.get();
    ViewGroup content = activity.findViewById(android.R.id.content);
    view = (GameView) content.getChildAt(0);
    surface = new Surface();
    view.holder = surface;
    view.surfaceCreated(surface);
    idle();
  }

  private static void setStatic(Class<?> type, String name, Object value) throws Exception {
    Field f = type.getDeclaredField(name);
    f.setAccessible(true);
    f.set(null, value);
  }

  /** A field of the game's, private or not: of an object, or static of a class. */
  @SuppressWarnings("unchecked")
  public static <T> T get(Object owner, String name) throws Exception {
    Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
    Field f = type.getDeclaredField(name);
    f.setAccessible(true);
    return (T) f.get(owner instanceof Class ? null : owner);
  }

  public Scene scene() {
    return view.scene;
  }

  /** Writes the app's save file before a launch: unlocks, four totals, level scores, badges. */
  public static void save(int[] unlocks, int[] totals, int[] levelScores, int[] badges) throws Exception {
    java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
    java.io.DataOutputStream out = new java.io.DataOutputStream(b);
    for (int u : unlocks) out.writeByte(u);
    for (int t : totals) out.writeInt(t);
    for (int s : levelScores) out.writeShort(s);
    for (int i = 0; i < 23; i++) out.writeByte(i < badges.length ? badges[i] : 0);
    Files.write(saveFile().toPath(), b.toByteArray());
  }

  /** The save file's bytes once every save the game started has been written. */
  public static byte[] savedBytes() throws Exception {
    for (Thread t : Thread.getAllStackTraces().keySet()) {
      if (t.getClass().getSimpleName().equals("SaveWriter")) t.join(10000);
    }
    return Files.readAllBytes(saveFile().toPath());
  }

  public static File saveFile() {
    return RuntimeEnvironment.getApplication().getFileStreamPath("FF_save");
  }

  /** From the menu to level select, as a player taps. */
  public void toLevelSelect() throws Exception {
    if (controller == null) launch();
    frames(8);
    tap(240, 300);
    frames(20);
  }

  /** From the menu through the stage grid into stage 1 of level 1, past its start animation. */
  public void toStage() throws Exception {
    toLevelSelect();
    tap(240, 170);
    frames(15);
    tap(150, 100);
    frames(35);
  }

  public static SharedPreferences prefs() {
    return RuntimeEnvironment.getApplication().getSharedPreferences("ElectricFireHero", Context.MODE_PRIVATE);
  }

  /** Runs what was posted to the main looper, as 33 ms of the clock. */
  void idle() {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(33));
  }

  /** Turns of the game loop, each with 33 ms for the UI thread. */
  public void frames(int n) throws Exception {
    for (int i = 0; i < n && !activity.isFinishing(); i++) {
      idle();
      if (!surface.frame()) break;
    }
    idle();
  }

  protected void touch(int action, float x, float y) {
    long now = SystemClock.uptimeMillis();
    MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
    activity.dispatchTouchEvent(e);
    e.recycle();
  }

  public void tap(float x, float y) throws Exception {
    touch(MotionEvent.ACTION_DOWN, x, y);
    frames(1);
    touch(MotionEvent.ACTION_UP, x, y);
    frames(2);
  }

  public void drag(float x1, float y1, float x2, float y2) throws Exception {
    touch(MotionEvent.ACTION_DOWN, x1, y1);
    frames(1);
    for (int i = 1; i <= 4; i++) {
      touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 4, y1 + (y2 - y1) * i / 4);
      frames(1);
    }
    touch(MotionEvent.ACTION_UP, x2, y2);
    frames(2);
  }

  public void back() throws Exception {
    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    frames(2);
  }

  /** What the screen shows: the last frame with the activity's own views drawn over it. */
  public Bitmap screen() {
    Bitmap shot = surface.screen.copy(Bitmap.Config.ARGB_8888, true);
    Canvas c = new Canvas(shot);
    ViewGroup content = activity.findViewById(android.R.id.content);
    for (int i = 0; i < content.getChildCount(); i++) {
      View child = content.getChildAt(i);
      if (child != view && child.getVisibility() == View.VISIBLE) {
        c.save();
        c.translate(child.getLeft(), child.getTop());
        child.draw(c);
        c.restore();
      }
    }
    return shot;
  }

  public void suspend() throws Exception {
    surface.end(view);
    view.surfaceCreated(surface);
    frames(1);
  }

  public void relaunch() throws Exception {
    end();
    launch();
  }

  @After
  public void end() throws Exception {
    if (controller != null) {
      surface.end(view);
      if (!activity.isDestroyed()) controller.pause().stop().destroy();
      controller = null;
    }
  }
}

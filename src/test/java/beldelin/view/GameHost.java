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
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;

import beldelin.save.ElectricFireHeroActivity;
import beldelin.save.SaveManager;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The start: runs the game in Robolectric, its host here, doing what a phone does for it. It
 * builds the activity on a 480 x 320 landscape screen, gives the game's render thread a surface
 * whose frames go in lock step with the input, and plays a file of lines:
 * tap X Y, drag X1 Y1 X2 Y2, back, wait N (frames), shot NAME (a PNG), suspend, relaunch, and,
 * before a launch, save FILE (copied into the app's files as FF_save) and setting KEY VALUE.
 * Run it with: mvn -q test -Dtest=GameHost -Dinput=FILE [-Dshots=DIR]
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameHost {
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

    void end() throws InterruptedException {
      destroyed = true;
      granted.release(100);
      if (loop != null) loop.join(10000);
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

  private void touch(int action, float x, float y) {
    long now = SystemClock.uptimeMillis();
    MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
    view.dispatchTouchEvent(e);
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
    surface.end();
    view.surfaceDestroyed(surface);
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
      view.surfaceDestroyed(surface);
      surface.end();
      if (!activity.isDestroyed()) controller.pause().stop().destroy();
      controller = null;
    }
  }

  /** Plays the lines of -Dinput; screenshots go to -Dshots (target/shots). */
  @Test
  public void play() throws Exception {
    File shots = new File(System.getProperty("shots", "target/shots"));
    shots.mkdirs();
    List<String> lines = Files.readAllLines(Paths.get(System.getProperty("input")));
    for (String line : lines) {
      String[] w = line.trim().split("\\s+");
      if (w[0].isEmpty() || w[0].startsWith("#")) continue;
      if (w[0].equals("save")) {
        Files.copy(Paths.get(w[1]), RuntimeEnvironment.getApplication().getFileStreamPath("FF_save").toPath(),
            java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        continue;
      }
      if (w[0].equals("setting")) {
        SharedPreferences.Editor e = prefs().edit();
        if (w[2].equals("true") || w[2].equals("false")) e.putBoolean(w[1], Boolean.parseBoolean(w[2]));
        else e.putInt(w[1], Integer.parseInt(w[2]));
        e.commit();
        continue;
      }
      if (controller == null) launch();
      System.out.println("> " + line.trim());
      switch (w[0]) {
        case "tap": tap(Float.parseFloat(w[1]), Float.parseFloat(w[2])); break;
        case "drag": drag(Float.parseFloat(w[1]), Float.parseFloat(w[2]), Float.parseFloat(w[3]), Float.parseFloat(w[4])); break;
        case "back": back(); break;
        case "wait": frames(Integer.parseInt(w[1])); break;
        case "suspend": suspend(); break;
        case "relaunch": relaunch(); break;
        case "shot":
          File f = new File(shots, w[1] + ".png");
          try (FileOutputStream out = new FileOutputStream(f)) {
            screen().compress(Bitmap.CompressFormat.PNG, 100, out);
          }
          System.out.println("  wrote " + f);
          break;
        default: throw new IllegalArgumentException("unknown step: " + line);
      }
      if (activity.isFinishing()) {
        System.out.println("  the game quit");
        return;
      }
    }
  }
}

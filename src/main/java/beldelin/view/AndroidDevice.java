/*
 * Runs the game as a single Android activity and gives the rest of the code static access to it
 * through the instance field. onCreate fills the shared statics (display metrics, resources,
 * assets, settings, sound), builds a GameView around the scene that createScene returns, and
 * creates an offscreen bitmap of the design size. The static methods read instance, so they only
 * work once onCreate has run. The scene methods all work the same way: each stores a transition
 * code and the next scene in the view, prepares that scene, then pauses the view.
 */
package beldelin.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.google.ads.AdView;

import beldelin.audio.SoundManager;
import beldelin.util.SettingsStore;
import beldelin.util.Timer;

public abstract class AndroidDevice extends Activity implements com.google.ads.b {

    /**
     * Called once from onCreate with designRect, before scaleX, scaleY and the offscreen canvas
     * are set.
     */
    public abstract Scene createScene(Rect screenRect);

    public static final boolean DEBUG = false;
    public static boolean running = false;
    public static AndroidDevice instance = null;

    public static DisplayMetrics displayMetrics = null;
    public static Resources resources = null;
    public static SettingsStore settings = null;
    public static AssetManager assets = null;
    public static SoundManager soundManager = null;
    Timer timer;

    private RelativeLayout layout;
    private GameView gameView;
    Rect screenRect;
    Rect designRect;
    private Display display;
    /**
     * Screen width divided by design width; designRect copies the screen size, so both scales come
     * out as 1.0.
     */
    float scaleX;
    float scaleY;

    private Vibrator vibrator;

    Bitmap canvasBitmap;
    Graphics canvas;

    public static void replaceScene(Scene scene) {
        requireScene(scene);
        // Each scene method stores its own code (8 here, 2 for push, 16 for open, 4 for pop);
        // setRunning(true) later unpauses the view.
        instance.gameView.pendingTransition = 8;
        instance.gameView.nextScene = scene;
        instance.gameView.nextScene.prepare();
        instance.gameView.setPaused(true);
    }

    public static void setRunning(boolean running) {
        instance.gameView.setPaused(!running);
    }

    public static boolean claimFocus(SceneNode actor) {
        return instance.gameView.claimFocus(actor);
    }

    public static boolean claimPointer(PointerEvent touchEvent, SceneNode actor) {
        return instance.gameView.claimPointer(touchEvent, actor);
    }

    static void releaseActor(SceneNode actor) {
        instance.gameView.releaseActor(actor);
    }

    public static void pushScene(Scene scene) {
        requireScene(scene);
        instance.gameView.pendingTransition = 2;
        instance.gameView.nextScene = scene;
        instance.gameView.nextScene.prepare();
        instance.gameView.setPaused(true);
    }

    public static void openScene(Scene scene) {
        requireScene(scene);
        instance.gameView.pendingTransition = 16;
        instance.gameView.nextScene = scene;
        instance.gameView.nextScene.prepare();
        instance.gameView.setPaused(true);
    }

    private static void requireScene(Scene scene) {
        if (scene == null) {
            throw new NullPointerException("scene must not null");
        }
    }

    public static RelativeLayout getLayout() {
        return instance.layout;
    }

    public static Scene getCurrentScene() {
        return instance.gameView.scene;
    }

    public static int getFrameRate() {
        return 30;
    }

    /**
     * Returns false and changes nothing when the stack is empty; otherwise the popped scene
     * becomes the next scene.
     */
    public static boolean popScene() {
        boolean result;

        if (!instance.gameView.sceneStack.isEmpty()) {
            instance.gameView.pendingTransition = 4;
            instance.gameView.nextScene = (Scene)instance.gameView.sceneStack.pop();
            instance.gameView.nextScene.prepare();
            instance.gameView.setPaused(true);
            result = true;
        } else {
            result = false;
        }

        return result;
    }

    public static void quit() {
        instance.exitApp();
    }

    /**
     * Returns the design size, not the physical one, although the two are equal as onCreate sets
     * them up.
     */
    public static int getScreenWidth() {
        return instance.designRect.width();
    }

    public static int getScreenHeight() {
        return instance.designRect.height();
    }

    public static void vibrate() {
        instance.vibrator.vibrate(100L);
    }

    private AdView adView;

    @Override
    public final void a() {
        addContentView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public final void b() {
        // Rebuilds the content the same way onCreate does, so the game view and the hidden layout
        // are stacked again.
        setContentView(gameView);
        addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        settings.putInt("ad", settings.getInt("ad") + 1);

        // Gives the game view focus again after the content was replaced.
        gameView.requestFocus();
    }

    public final void exitApp() {
        // The view is marked DEAD before finish, and the process is then killed, so no code after
        // this call runs.
        gameView.state = GameView.DEAD;
        finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        // Set first so that the static helpers already work while createScene runs below.
        instance = this;
        timer = new Timer();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        display = getWindowManager().getDefaultDisplay();

        displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);

        resources = getResources();
        assets = resources.getAssets();
        settings = new SettingsStore(this);
        soundManager = new SoundManager(this);
        screenRect = new Rect(0, 0, display.getWidth(), display.getHeight());

        designRect = new Rect(0, 0, screenRect.width(), screenRect.height());
        layout = new RelativeLayout(this);
        // The layout starts hidden and only holds extra views on top of the game.
        layout.setVisibility(View.GONE);

        gameView = new GameView(this, this, createScene(designRect));
        scaleX = ((float)screenRect.width()) / (float)designRect.width();
        scaleY = ((float)screenRect.height()) / (float)designRect.height();
        // Uses four bytes per pixel, so an 800 by 480 design size takes 1,536,000 bytes.
        canvasBitmap = Bitmap.createBitmap(designRect.width(), designRect.height(), Bitmap.Config.ARGB_8888);
        canvas = Graphics.obtain(new Canvas(canvasBitmap));

        vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
        setContentView(gameView);
        addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The first scene is prepared only after the views are attached.
        gameView.scene.prepare();

        int ad = settings.getInt("ad");
        // Below 2 the counter is only raised, so a stored 0 becomes 1 and then 2; from 2 on,
        // adView is built and the counter is left unchanged here.
        if (ad >= 2) {
            adView = new AdView(this, com.google.ads.f.a, "YOUR_AD_UNIT_ID");
            com.google.ads.c req = new com.google.ads.c();
            adView.a(req);
            adView.a(this);
        } else {
            settings.putInt("ad", ad + 1);
        }
    }
}

/*
 * Runs the game on an Android surface: the UI thread queues key and touch events as pooled objects
 * under the view's lock, and a render thread started from surfaceCreated drains them once per
 * frame. Events go to the current scene, to the node holding the key focus, or on release to the
 * node that claimed the pointer; the scene is then updated, drawn into the device's offscreen
 * canvas and scaled onto the surface. Scene changes staged in pendingTransition and nextScene
 * apply only after both scenes finish evolving, then clear queued input, claims and focus.
 * surfaceDestroyed sets SUSPENDED and joins the thread.
 */
package beldelin.view;

import android.content.Context;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import beldelin.util.ObjectPool;
import beldelin.util.Utils;

import java.util.ArrayList;
import java.util.Stack;

public final class GameView extends SurfaceView implements SurfaceHolder.Callback, View.OnKeyListener, Runnable {
  private static final int FPS = 30;
  /**
   * Frame budget in whole milliseconds: 1000 / 30 truncates to 33, so the loop aims at slightly
   * over 30 frames a second.
   */
  private static final int MILLSEC_PER_FRAME = 1000 / FPS;
  private static final int IDLE = 0;
  private static final int SUSPENDED = 1;
  private static final int RUNNING = 2;
  /**
   * Once set, neither surfaceCreated nor surfaceDestroyed changes it, no new loop is started, and
   * the loop ends without calling onSuspend.
   */
  static final int DEAD = 3;

  final AndroidDevice device;

  /**
   * Both pools are drawn from in enqueueKey and enqueueTouch and handed back through secure in
   * run, each time inside synchronized (this).
   */
  protected ObjectPool keyPool = new KeyEventPool(this);
  protected ObjectPool touchPool = new PointerEventPool(this);

  protected SurfaceHolder holder = null;
  /**
   * Volatile because the render thread polls it every pass while surfaceDestroyed writes it from
   * another thread.
   */
  protected volatile int state = IDLE;
  /**
   * The render thread that surfaceCreated started last; surfaceDestroyed waits for it to end.
   */
  private Thread loop;
  protected Scene scene = null;
  // 1: no transition pending, 2: push, 4: pop, 8: pop all, 16: replace.
  protected int pendingTransition = 1;
  protected Scene nextScene = null;

  /**
   * Filled by onKey and onTouchEvent under the view's lock and drained, then cleared, by run under
   * the same lock.
   */
  protected ArrayList keyEvents = new ArrayList();
  protected ArrayList touchEvents = new ArrayList();
  /**
   * One claiming node per pointer id; enqueueTouch drops ids of 2 and up, so they never index past
   * this array.
   */
  protected SceneNode[] pointerTargets = new SceneNode[2];

  protected Stack sceneStack = new Stack();
  // Actor holding the key focus.
  protected SceneNode modalActor = null;
  /**
   * Uptime in ms at which pausing began, or Long.MAX_VALUE when not paused; while set, claims are
   * refused and events whose gesture began after it are dropped.
   */
  protected long pausedSince = Long.MAX_VALUE;

  public GameView(AndroidDevice device, Context context, Scene scene) {
    super(context);
    this.device = device;

    holder = getHolder();
    holder.addCallback(this);
    this.scene = scene;

    // Tells the view to listen for key events. Without this, onKey() will not be invoked.
    setOnKeyListener(this);
    // Allows the view to receive events when it is in the "touch mode".
    setClickable(true);
    // Makes sure the view can receive events due to the invocation of requestFocus().
    setFocusableInTouchMode(true);
    requestFocus();
  }

  private void enqueueKey(KeyEvent e, long time, int action, char character, int keyCode) {
    // A key pressed after the pause began is ignored, while one already down when pausing began
    // still delivers its release.
    if (pausedSince < e.getDownTime()) {
      return;
    }

    KeyEvent2 key = (KeyEvent2) keyPool.get();
    key.time = time;
    key.action = action;
    key.character = character;
    key.keyCode = keyCode;
    keyEvents.add(key);
  }

  private void enqueueTouch(MotionEvent e, long time, int id, int action, float x, float y) {
    if (pausedSince < e.getDownTime() || id >= 2) {
      return;
    }

    PointerEvent touch = (PointerEvent) touchPool.get();
    touch.time = time;
    touch.pointerId = id;
    touch.action = action;
    // Transform the coordinates.
    touch.x = x / device.scaleX;
    touch.y = y / device.scaleY;
    // Save the actual coordinates.
    touch.sceneX = touch.x;
    touch.sceneY = touch.y;
    touchEvents.add(touch);
  }

  public final void setPaused(boolean paused) {
    if (paused) {
      // Keeps the first pause time, so repeated setPaused(true) calls do not move the cutoff
      // later.
      if (pausedSince == Long.MAX_VALUE) {
        pausedSince = SystemClock.uptimeMillis();
      }
    } else {
      pausedSince = Long.MAX_VALUE;
    }
  }

  /**
   * Hands the key focus to the node after resetting the previous holder; refused while paused.
   */
  public final boolean claimFocus(SceneNode sceneNode) {
    if (pausedSince != Long.MAX_VALUE) {
      return false;
    }

    if (modalActor != null) {
      modalActor.reset();
    }
    modalActor = sceneNode;
    return true;
  }

  public final boolean claimPointer(PointerEvent e, SceneNode sceneNode) {
    // First claim wins: an occupied slot, or any claim while paused, is refused until the slot is
    // cleared by the next down for this id, a scene switch or releaseActor.
    if (pointerTargets[e.pointerId] != null || pausedSince != Long.MAX_VALUE) {
      return false;
    }

    pointerTargets[e.pointerId] = sceneNode;
    return true;
  }

  /**
   * Clears every pointer slot and the key focus held by this node, notifying it through
   * onPointerLost with each pointer id.
   */
  final void releaseActor(SceneNode pointerActor) {
    for (int i = 0; i < pointerTargets.length; i++) {
      if (pointerTargets[i] == pointerActor) {
        pointerTargets[i].onPointerLost(i);
        pointerTargets[i] = null;
      }
    }

    if (modalActor == pointerActor) {
      modalActor.reset();
      modalActor = null;
    }
  }

  @Override
  public final boolean onKey(View v, int keyCode, KeyEvent e) {
    synchronized (this) {
      // getUnicodeChar gives 0 for keys without a printable character, so character is then the
      // char 0.
      char character = (char) e.getUnicodeChar();
      long time = System.nanoTime();

      // Other actions fall through without being queued, yet the key is still reported as
      // consumed.
      switch (e.getAction()) {
        case KeyEvent.ACTION_DOWN:
          enqueueKey(e, time, 0, character, keyCode);
          break;

        case KeyEvent.ACTION_UP:
          enqueueKey(e, time, 1, character, keyCode);
          break;
      }
    }
    // Returning true consumes every key, Back included; Back is acted on in run when the scene
    // does not handle it.
    return true;
  }

  @Override
  public final boolean onTouchEvent(MotionEvent e) {
    synchronized (this) {
      long time = System.nanoTime();
      int action = e.getAction() & MotionEvent.ACTION_MASK;
      // Index of the pointer that went down or up; a second finger down gives POINTER_DOWN with
      // index 1, while MOVE reads every pointer in the loop below.
      int index = (e.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
      int id = e.getPointerId(index);

      switch (action) {
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_POINTER_DOWN:
          enqueueTouch(e, time, id, 0, e.getX(index), e.getY(index));
          break;

        case MotionEvent.ACTION_MOVE: {
          final int pointerCount = e.getPointerCount();
          for (int i = 0; i < pointerCount; i++) {
            id = e.getPointerId(i);
            enqueueTouch(e, time, id, 2, e.getX(i), e.getY(i));
          }
        }
        break;

        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_POINTER_UP:
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_OUTSIDE:
          // UP, CANCEL and OUTSIDE all map to release code 1, so a cancelled gesture arrives as an
          // ordinary touch-up.
          enqueueTouch(e, time, id, 1, e.getX(index), e.getY(index));
          break;
      }
    }

    // Throttle the delivery of touch events.
    try {
      Thread.sleep(30L);
    } catch (InterruptedException e2) {
    }

    return true;
  }

  @Override
  public final void run() {
    state = RUNNING;
    while (state == RUNNING) {
      Canvas canvas = holder.lockCanvas();
      long sysTime = System.currentTimeMillis();
      if (canvas != null) {
        // Advances the frame timer and clears the shared offscreen canvas before anything is
        // drawn.
        device.timer.tick();
        device.canvas.clearScreen();

        // The lock is held only while input is dispatched, so onKey and onTouchEvent never wait
        // for update and drawing.
        synchronized (this) {
          // Process the recent touch events.
          final int touchEventSize = touchEvents.size();
          for (int i = 0; i < touchEventSize; i++) {
            PointerEvent touch = (PointerEvent) touchEvents.get(i);
            int id = touch.pointerId;

            switch (touch.action) {
              case 0:
                // Forget the previous target of this pointer.
                pointerTargets[id] = null;
                // Clearing first matters: a release leaves its slot filled and claimPointer
                // refuses an occupied slot, so without it the previous claimant would block every
                // new claim for this id.
                scene.onTouch(id, touch.x, touch.y, touch);
                break;

              case 2:
                scene.onTouchMove(id, touch.x, touch.y, touch);
                break;

              case 1:
                // A release goes straight to the node that claimed this pointer, with the position
                // mapped into its local space through the inverse of its worldMatrix after refresh
                // is called; unclaimed releases reach no node.
                SceneNode pointerTarget = pointerTargets[id];
                if (pointerTarget != null) {
                  pointerTarget.refresh();
                  touch.setLocal(pointerTarget.worldMatrix.inverseTransformX(touch.x, touch.y), pointerTarget.worldMatrix.inverseTransformY(
                      touch.x, touch.y));
                  pointerTarget.handleTouchUp(id, touch.x, touch.y, touch);
                }
                break;
            }

            touchPool.secure(touch);
          }

          // Process the recent key event.
          int keyEventSize = keyEvents.size();
          for (int i = 0; i < keyEventSize; i++) {
            KeyEvent2 key = (KeyEvent2) keyEvents.get(i);
            int keyCode = key.keyCode;

            // Key downs reach only the focused node; releases reach it and then the scene, and a
            // Back release the scene leaves unhandled pops a scene, or exits the app when popScene
            // returns false.
            if (key.action == 0) {
              if (modalActor != null) {
                modalActor.onKeyDown();
              }
            } else if (key.action == 1) {
              if (modalActor != null) {
                modalActor.onKeyUp();
              }

              if (!scene.onKey(keyCode, key)) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                  if (!AndroidDevice.popScene()) {
                    device.exitApp();
                  }
                  // This leaves the key loop, so keys queued after Back in the same frame are not
                  // dispatched and are cleared below.
                  break;
                }
              }
            }
            keyPool.secure(key);
          }

          touchEvents.clear();
          keyEvents.clear();
        }

        // Update and draw run outside the lock, so input arriving meanwhile waits in the queues
        // for the next frame.
        scene.update(FPS);
        scene.draw(device.canvas);

        if (pendingTransition != 1) {
          // The switch happens only once the incoming scene is no longer EVOLVING_IN and the
          // current one no longer EVOLVING_OUT; until then the incoming scene is updated while
          // evolving in and drawn over the current one every frame.
          if (nextScene.getState() != Scene.EVOLVING_IN && scene.getState() != Scene.EVOLVING_OUT) {
            if (pendingTransition == 2) {
              // Push keeps the old scene on sceneStack, pop-all empties the stack first, replace
              // only switches, and pop also calls onLeave on the scene that becomes current.
              sceneStack.push(scene);
              scene = nextScene;
            } else if (pendingTransition == 4) {
              scene = nextScene;
              scene.onLeave();
            } else if (pendingTransition == 8) {
              sceneStack.removeAllElements();
              scene = nextScene;
            } else if (pendingTransition == 16) {
              scene = nextScene;
            }

            pendingTransition = 1;
            nextScene = null;

            // After any switch the pause is lifted and stale input, pointer claims and key focus
            // are dropped so nothing from the old scene reaches the new one; each claimant gets
            // onPointerLost and the focus holder reset.
            pausedSince = Long.MAX_VALUE;
            keyEvents.clear();
            touchEvents.clear();

            // Release the pointer.
            for (int i = 0; i < pointerTargets.length; i++) {
              if (pointerTargets[i] != null) {
                pointerTargets[i].onPointerLost(i);
                pointerTargets[i] = null;
              }
            }

            if (modalActor != null) {
              modalActor.reset();
              modalActor = null;
            }

            // The new scene is updated and drawn at once, over the old scene's image, so this
            // frame already shows it.
            scene.update(FPS);
            scene.draw(device.canvas);
          } else {
            if (nextScene.getState() == Scene.EVOLVING_IN) {
              nextScene.update(FPS);
            }

            nextScene.draw(device.canvas);
          }
        }

        if (AndroidDevice.DEBUG) {
          device.canvas.resetTextSize();
          device.canvas.setRed();
          device.canvas.drawText("Total MEM: " + Utils.getTotalMemory(), 0, 0, Graphics.TOP | Graphics.LEFT);
          device.canvas.drawText("Free MEM: " + Utils.getFreeMemory(), 0, 20, Graphics.TOP | Graphics.LEFT);
          device.canvas.drawText("Active TrdC: " + Thread.activeCount(), 0, 40, Graphics.TOP | Graphics.LEFT);
          device.canvas.drawText("FPS:" + device.timer.getFrameRate(), device.designRect.right, 0,
              Graphics.TOP | Graphics.RIGHT);
        }

        // Scales the design-sized offscreen bitmap onto the surface, with designRect as source and
        // screenRect as destination.
        canvas.drawBitmap(device.canvasBitmap, device.designRect, device.screenRect, null);
        holder.unlockCanvasAndPost(canvas);
        // Sleeps off the rest of the 33 ms budget: a 20 ms frame sleeps 13 ms, and a frame over
        // budget starts the next at once.
        sysTime = MILLSEC_PER_FRAME - (System.currentTimeMillis() - sysTime);

        if (sysTime > 0) {
          try {
            Thread.sleep(sysTime);
          } catch (Exception e) {
          }
        }
      } else if (state != DEAD) {
        state = SUSPENDED;
        break;
      }
    }

    // onSuspend runs on the render thread only when the loop ended suspended, not when DEAD.
    if (state == SUSPENDED) {
      scene.onSuspend();
    }
  }

  @Override
  public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
  }

  @Override
  public final void surfaceCreated(SurfaceHolder holder) {
    // Starts a render thread only from IDLE or SUSPENDED; surfaceDestroyed has waited for the
    // old one to end.
    if (state != DEAD && (state == IDLE || state == SUSPENDED)) {
      loop = new Thread(this);
      loop.start();
    }
  }

  @Override
  public final void surfaceDestroyed(SurfaceHolder holder) {
    if (state != DEAD) {
      state = SUSPENDED;
    }
    // The surface goes away on return, so the loop must have drawn its last frame by then, and a
    // new surface then starts the only loop.
    if (loop != null) {
      try {
        loop.join();
      } catch (InterruptedException e) {
      }
    }
  }
}

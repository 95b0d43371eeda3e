/*
 * Base class for a screen: it owns a root Group, runs enter and leave transitions on the whole
 * scene and can overlay one modal sub-scene node. state moves the scene through EVOLVING_IN or
 * EVOLVING_OUT to STEADY or DEAD, animating the values array via sceneTimeline and SceneIntStore.
 * mode moves the sub-scene through 2 (showing), 1 (shown, focused) and 3 (closing) back to 0,
 * animating the node via subSceneTimeline and SceneNodeStore. update, touch, key and draw each
 * branch on these two fields.
 */
package beldelin.view;

import android.view.KeyEvent;

import beldelin.anim.Animation;
import beldelin.anim.Transition;
import beldelin.anim.AnimationTarget;
import beldelin.anim.easing.Interpolator;
import beldelin.math.MathUtil;

/**
 * 一个表示场景的类(定义于动画Animation之上),提供touch事件和简单动画支持,
 * 用于场景切换和弹出短暂的弹出窗口处理.
 */
public abstract class Scene {
    public static final int STEADY = 0;
    public static final int EVOLVING_IN = 1;
    public static final int EVOLVING_OUT = 2;
    public static final int DEAD = 3;

    /**
     * Read by playEnter through its duration, direction, easing and tracks fields.
     */
    public final Transition sceneIn = new Transition("sceneIn", 200, 0, Interpolator.DEFAULT);
    public final Transition sceneOut = new Transition("sceneOut", 400, 1, Interpolator.DEFAULT);

    // 弹出层
    public final Transition showDialog = new Transition("showDialog", 150, 0, Interpolator.DEFAULT);
    /**
     * Used by closeSubScene, while showDialog is used by showSubScene.
     */
    public final Transition closeDialog = new Transition("closeDialog", 150, 1, Interpolator.DEFAULT);

    /**
     * Sub-scene phase: 0 none, 2 entering, 1 shown, 3 closing.
     */
    private int mode;
    /**
     * One of STEADY, EVOLVING_IN, EVOLVING_OUT or DEAD.
     */
    private int state;

    /**
     * Routes sceneTimeline's track reads and writes into values.
     */
    private final AnimationTarget intStore = new SceneIntStore(this);
    /**
     * Writes go to the current sub-scene node, so subSceneTimeline may only run while current is
     * non-null.
     */
    private final AnimationTarget nodeStore = new SceneNodeStore(this);

    // 0: x, 1: y, 2: 旋转, 3: 缩放x, 4: 缩放y, 5: alpha
    int[] values = new int[6];
    {
        values[0] = values[1] = 0;
        // Scale tracks are in percent, so 100 means 1.0 (draw divides by 100f), and alpha starts
        // opaque at 255.
        values[3] = values[4] = 100;
        values[5] = 255;
    }

    /**
     * Makes prepare run onEnter only once per Scene instance.
     */
    private boolean initialized;

    /**
     * 场景内的Node组.
     */
    public Group root = null;

    /**
     * 当前场景轨迹.
     */
    private Animation sceneTimeline = new Animation(6, intStore);
    /**
     * Both timelines have six tracks, matching the indices of values.
     */
    private Animation subSceneTimeline = new Animation(6, nodeStore);

    /**
     * 指示弹出层.
     */
    SceneNode current = null;
    private boolean inputEnabled = true;

    public Scene() {
        root = new Group("root", AndroidDevice.getScreenWidth(), AndroidDevice.getScreenHeight());
    }

    final void prepare() {
        if (!initialized) {
            onEnter();
            initialized = true;
        }

        // Lets an enter transition started before prepare keep running, and otherwise forces
        // STEADY, including from EVOLVING_OUT or DEAD.
        if (state != EVOLVING_IN) {
            state = STEADY;
        }
    }

    public void onEnter() {
    }

    public void update(int dt) {
        switch (state) {
        case STEADY:
            // While a sub-scene exists, root only runs updateActions, not a full update. The
            // sub-scene itself is updated only in mode 1.
            if (mode != 0) {
                switch (mode) {
                case 1:
                    current.update(dt);
                    break;

                case 2: // IN
                    subSceneTimeline.update(dt);
                    if (subSceneTimeline.isFinished()) {
                        // Focus moves to the sub-scene only after it has finished entering.
                        AndroidDevice.claimFocus(current);
                        mode = 1;
                    }
                    break;

                case 3: // OUT
                    subSceneTimeline.update(dt);
                    if (subSceneTimeline.isFinished()) {
                        // Release and notify happen before current is cleared, so
                        // onSubSceneRemoved still receives the node.
                        AndroidDevice.releaseActor(current);
                        onSubSceneRemoved(current);
                        current = null;
                        mode = 0;
                    }
                    break;

                default:
                    break;

                }

                root.updateActions(dt);
                break;
            }
            root.update(dt);
            break;
        // During scene transitions neither root nor the sub-scene updates, and only the timeline
        // advances.
        case EVOLVING_IN:
            sceneTimeline.update(dt);
            if (sceneTimeline.isFinished()) {
                state = STEADY;
            }
            break;

        case EVOLVING_OUT:
            sceneTimeline.update(dt);
            if (sceneTimeline.isFinished()) {
                state = DEAD;
            }
            break;
        }
    }

    public void onTouch(int id, float x, float y, PointerEvent evt) {
        // Touches are dropped in modes 2 and 3. Root gets touches only with no sub-scene and in
        // STEADY.
        if (mode != 0) {
            if (mode == 1)
                current.handleTouchDown(id, x, y, evt);
        }
        else if (state == STEADY)
            root.handleTouchDown(id, x, y, evt);
    }

    protected void onLeaveStarted(Animation timeline) {
    }

    protected void onSubSceneRemoved(SceneNode sub) {
    }

    public final void draw(Graphics gfx) {
        if (state == STEADY) {
            if (mode != 0) {
                // Root alpha is computed from the sub-scene's current alpha via MathUtil.remap.
                // Root is drawn first so the sub-scene paints on top at full alpha.
                root.draw(gfx, MathUtil.remap(current.getAlpha(), 255, 255, 102));
                current.draw(gfx, 255);
            } else {
                root.draw(gfx, 255);
            }
        } else if (state != DEAD)
        {
            // save and restoreCount bracket the transforms so they apply only to root, and the
            // sub-scene draws after the restore without them.
            int count = gfx.save();

            int x, y, sx, sy, alpha;
            // Tracks the transition does not animate fall back to identity: scale 100, no
            // rotation, offset 0, alpha 255.
            sx = sceneTimeline.hasTrack(3) ? sceneTimeline.getValue(3) : 100;
            sy = sceneTimeline.hasTrack(4) ? sceneTimeline.getValue(4) : 100;
            if (sx != 100 || sy != 100) {
                gfx.scale(sx / 100f, sy / 100f);
            }

            if (sceneTimeline.hasTrack(2)) {
                // Track 2 holds degrees, which are converted to radians for rotate.
                gfx.rotate(sceneTimeline.getValue(2) * 3.1415927f / 180f);
            }

            x = sceneTimeline.hasTrack(0) ? sceneTimeline.getValue(0) : 0;
            y = sceneTimeline.hasTrack(1) ? sceneTimeline.getValue(1) : 0;
            if (x != 0 || y != 0) {
                gfx.translate(x, y);
            }

            // Alpha is taken from values[5], which intStore writes, instead of from getValue.
            alpha = sceneTimeline.hasTrack(5) ? values[5] : 255;
            root.draw(gfx, alpha);

            gfx.restoreCount(count);

            if (mode != 0) {
                current.draw(gfx, alpha);
            }
        }
    }

    /**
     * 设置根节点背景图片.
     *
     * @param img 背景图片.
     */
    public final void setBackground(BitmapRegion img) {
        root.setBackground(img);
    }

    public final void setInputEnabled(boolean enabled) {
        inputEnabled = enabled;
    }

    public boolean onKey(int key, KeyEvent2 e) {
        // With a sub-scene, every key is consumed (returns true), but only back closes it, and
        // only when input is enabled. Without a sub-scene, keys are consumed only while the scene
        // is transitioning.
        if (mode != 0) {
            // 4: 返回键
            if (key == KeyEvent.KEYCODE_BACK && inputEnabled) {
                Animation timeline = closeSubScene();
                // closeSubScene returns null when closing has already started, so onLeaveStarted
                // fires once per close.
                if (timeline != null)
                    onLeaveStarted(timeline);
            }
        } else return state != STEADY;
        return true;
    }

    public void onLeave() {
    }

    public void onTouchMove(int id, float x, float y, PointerEvent evt) {
        if (mode != 0) {
            if (mode == 1)
                current.onTouchMove(id, x, y, evt);
        }
        else if (state == STEADY)
            root.onTouchMove(id, x, y, evt);
    }

    public void onSuspend() {

    }

    /**
     * 开始场景进入动画.
     */
    public Animation playEnter() {
        // Root stops receiving updates and touches until sceneTimeline finishes.
        state = EVOLVING_IN;
        sceneTimeline.start(sceneIn.duration, sceneIn.direction, sceneIn.easing, sceneIn.tracks);
        return sceneTimeline;
    }

    public final Animation showSubScene(SceneNode in) {
        if (in == null) throw new NullPointerException();

        mode = 2;
        // current is assigned before the timeline starts because nodeStore writes go to current.
        current = in;
        subSceneTimeline.start(showDialog.duration, showDialog.direction, showDialog.easing, showDialog.tracks);
        return subSceneTimeline;
    }

    public final void addElement(SceneNode in) {
        root.addChild(in);
    }

    public final Animation closeSubScene() {
        Animation timeline = null;
        // Returns null when there is no sub-scene or it is already closing, so callers can detect
        // a repeated close.
        if (current != null && mode != 3) {
            mode = 3;
            subSceneTimeline.start(closeDialog.duration, closeDialog.direction, closeDialog.easing, closeDialog.tracks);
            timeline = subSceneTimeline;
        }
        return timeline;
    }

    public final int getState() {
        return state;
    }

    public final int getMode() {
        return mode;
    }

    public final boolean hasSubScene() {
        return current != null;
    }

    public final Group getRoot() {
        return root;
    }

}

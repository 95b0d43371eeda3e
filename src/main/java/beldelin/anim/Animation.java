package beldelin.anim;

import beldelin.anim.easing.Interpolator;
import beldelin.util.ObjectPool;

/**
 * Drives up to trackCount int values of a target over time. For a node, tracks 0 to 5 are x, y,
 * rotation, scale x, scale y and alpha. A run waits delay ms, then eases every track from its
 * start to its end value over duration ms, writing each through the target; the last update
 * writes the end values exactly and tells the target once that the run ended.
 */
public final class Animation {
    private static final ObjectPool pool = new ObjectPool() {
        @Override
        protected final Object newObject() {
            return new Animation(6, null);
        }
    };

    private AnimationTarget target;
    private final boolean[] active;
    private final int[] from;
    private final int[] to;
    private final int[] values;

    private int delay;
    private int duration;
    private Interpolator easing = Interpolator.DEFAULT;
    private int elapsed;
    private boolean running;
    private boolean finished;

    public Animation(int trackCount, AnimationTarget target) {
        this.target = target;
        active = new boolean[trackCount];
        from = new int[trackCount];
        to = new int[trackCount];
        values = new int[trackCount];
    }

    /**
     * Takes a six-track animation of the target from the pool; release puts it back.
     */
    public static Animation obtain(AnimationTarget target) {
        Animation anim = (Animation) pool.get();
        anim.target = target;
        return anim;
    }

    public final void release() {
        // Clears the tracks; the next obtain starts from nothing.
        start(0, 0, 0, Interpolator.DEFAULT);
        running = false;
        target = null;
        pool.secure(this);
    }

    /**
     * Clears the tracks and starts a new run; the caller adds the tracks. direction is the
     * caller's word for the run and does not change the curve.
     */
    public final void start(int delay, int duration, int direction, Interpolator easing) {
        this.delay = delay;
        this.duration = duration;
        this.easing = easing;
        elapsed = 0;
        running = true;
        finished = false;
        for (int i = 0; i < active.length; i++) {
            active[i] = false;
        }
    }

    public final void start(int duration, int direction, Interpolator easing, int[][] tracks) {
        start(0, duration, direction, easing);
        for (int i = 0; i < tracks.length; i++) {
            setRange(tracks[i][0], tracks[i][1], tracks[i][2]);
        }
    }

    /**
     * Adds a track from the given value to the given value.
     */
    public final void setRange(int track, int start, int end) {
        active[track] = true;
        from[track] = start;
        to[track] = end;
        values[track] = start;
    }

    /**
     * Adds a track from the target's current value to the given value.
     */
    public final void setTarget(int track, int end) {
        setRange(track, target.getAnimatedValue(this, track), end);
    }

    public final void update(int dt) {
        if (!running) {
            return;
        }
        elapsed += dt;
        int t = elapsed - delay;
        if (t < 0) {
            return;
        }
        boolean end = t >= duration;
        for (int i = 0; i < active.length; i++) {
            if (active[i]) {
                values[i] = end ? to[i] : (int) easing.ease(t, from[i], to[i] - from[i], duration);
                target.setAnimatedValue(this, i, values[i]);
            }
        }
        if (end) {
            running = false;
            finished = true;
            target.notifyUpdate(this);
        }
    }

    public final boolean isFinished() {
        return finished;
    }

    public final boolean isRunning() {
        return running;
    }

    public final boolean hasTrack(int track) {
        return active[track];
    }

    public final int getValue(int track) {
        return values[track];
    }

    public final AnimationTarget getTarget() {
        return target;
    }
}

package beldelin.anim;

import beldelin.anim.easing.Interpolator;

/**
 * The timing of a scene's enter or dialog animation. tracks holds {track, from, to} rows that a
 * start adds; the callers add theirs after it.
 */
public final class Transition {
    public final String name;
    public final int duration;
    public final int direction;
    public final Interpolator easing;
    public final int[][] tracks = new int[0][];

    public Transition(String name, int duration, int direction, Interpolator easing) {
        this.name = name;
        this.duration = duration;
        this.direction = direction;
        this.easing = easing;
    }
}

package beldelin.anim;

/**
 * What an animation drives: it reads and writes a track's value through this, and is told once
 * when a run ends.
 */
public interface AnimationTarget {

    int getAnimatedValue(Animation anim, int type);

    void setAnimatedValue(Animation anim, int type, int value);

    void notifyUpdate(Animation anim);
}

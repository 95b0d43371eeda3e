/*
 * Adapts a Scene's values array to AnimationTarget, so sceneTimeline reads and writes track values
 * by index directly in it, with target in 0..5. notifyUpdate does nothing.
 */
package beldelin.view;

import beldelin.anim.Animation;
import beldelin.anim.AnimationTarget;

final class SceneIntStore implements AnimationTarget {
    final Scene owner;

    SceneIntStore(Scene owner)
    {
        super();
        this.owner = owner;
    }

    @Override
    public final int getAnimatedValue(Animation ta, int target)
    {
        return owner.values[target];
    }

    @Override
    public final void setAnimatedValue(Animation ta, int target, int value)
    {
        owner.values[target] = value;
    }

    @Override
    public final void notifyUpdate(Animation ta)
    {
    }

}

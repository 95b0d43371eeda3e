/*
 * Adapts the Scene's current sub-scene node to AnimationTarget, forwarding subSceneTimeline's
 * reads and writes to that node's own animated values. Each call looks up owner.current afresh, so
 * the animated node is whichever one showSubScene last assigned. notifyUpdate does nothing.
 */
package beldelin.view;

import beldelin.anim.Animation;
import beldelin.anim.AnimationTarget;

final class SceneNodeStore implements AnimationTarget {
    final Scene owner;

    SceneNodeStore(Scene owner)
    {
        super();
        this.owner = owner;
    }

    @Override
    public final int getAnimatedValue(Animation ta, int target)
    {
        return owner.current.getAnimatedValue(ta, target);
    }

    @Override
    public final void setAnimatedValue(Animation ta, int target, int value)
    {
        owner.current.setAnimatedValue(ta, target, value);
    }

    @Override
    public final void notifyUpdate(Animation ta)
    {
    }

}

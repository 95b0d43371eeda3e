package beldelin.view;

import beldelin.anim.Animation;
import beldelin.anim.AbstractValueStore;

/**
 * Forwards every animated value to the owner's current sub-scene node. current must be non-null
 * whenever an animation using this store updates.
 */
final class SceneNodeStore extends AbstractValueStore {
    final Scene owner;

    SceneNodeStore(Scene owner)
    {
        super();
        this.owner = owner;
    }

    @Override
    public final int getValue(Animation ta, int target)
    {
        return ((Scene) owner).current.getValue(ta, target);
    }

    @Override
    public final void setValue(Animation ta, int target, int value)
    {
        ((Scene) owner).current.setValue(ta, target, value);
    }

}

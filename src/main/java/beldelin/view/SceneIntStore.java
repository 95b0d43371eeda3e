package beldelin.view;

import beldelin.anim.Animation;
import beldelin.anim.AbstractValueStore;

/**
 * Animates the owner's values array. The target must be 0..5: x, y, rotation, scale x, scale y,
 * alpha.
 */
final class SceneIntStore extends AbstractValueStore {
    final Scene owner;

    SceneIntStore(Scene owner)
    {
        super();
        this.owner = owner;
    }

    @Override
    public final int getValue(Animation ta, int target)
    {
        return ((Scene) owner).values[target];
    }

    @Override
    public final void setValue(Animation ta, int target, int value)
    {
        ((Scene) owner).values[target] = value;
    }

}

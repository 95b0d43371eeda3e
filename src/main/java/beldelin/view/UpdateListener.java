package beldelin.view;

/**
 * Used to listen to an animation's updates.
 */
public interface UpdateListener {

    /**
     * Performs subsequent actions when an <code>animation</code> is updated.
     *
     * @param anim the animation that is running now
     */
    void onUpdate(beldelin.anim.Animation anim);
}

package beldelin.view;

/**
 * A convenience class to be extended when making an adapter with default
 * implementations.
 */
public class TouchAdapter implements TouchListener {

    /**
     * Does nothing.
     */
    @Override
    public void onPress(SceneNode actor, PointerEvent touch) {}

    /**
     * Does nothing.
     */
    @Override
    public void onTouchEnd(SceneNode actor) {}

    /**
     * Does nothing.
     */
    @Override
    public void onTap(SceneNode actor) {}

    /**
     * Does nothing and reports the touch as not handled.
     *
     * @return false
     */
    @Override
    public boolean onTouchMove(SceneNode actor, float x, float y, PointerEvent touch) { return false; }
}

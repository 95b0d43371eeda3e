package beldelin.view;

/**
 * A listener that allows to receive signals of touch.
 */
public interface TouchListener {

    /**
     * Called when a touch lands inside the component.
     *
     * @param actor a touchable component
     * @param touch event
     */
    void onPress(SceneNode actor, PointerEvent touch);

    /**
     * Called when a touch on the component is released.
     *
     * @param actor a touchable component
     */
    void onTouchEnd(SceneNode actor);

    /**
     * Called when a touch is released inside the component.
     *
     * @param actor a touchable component
     */
    void onTap(SceneNode actor);

    /**
     * Called when a pointer moves, until one listener reports it handled.
     *
     * @param actor a touchable component
     * @param x - the pointer's x coordinate
     * @param y - the pointer's y coordinate
     * @param touch event
     * @return true if the touch was handled
     */
    boolean onTouchMove(SceneNode actor, float x, float y, PointerEvent touch);
}

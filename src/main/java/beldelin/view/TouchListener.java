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
     * Called to let the listener handle a touch first.
     *
     * @param actor a touchable component
     * @param x - Click events x coordinate
     * @param y - Click events y coordinate
     * @param touch event
     * @return true if the touch was handled
     */
    boolean onTouchBegin(SceneNode actor, float x, float y, PointerEvent touch);
}

package beldelin.view;

/**
 * A touch queued for processing on the game loop thread. x and y are the point in the coordinates
 * of the node it is handed to; sceneX and sceneY keep the point on the scene.
 */
public final class PointerEvent {
  long time;
  int pointerId;
  /**
   * 0 for down, 2 for move and 1 for up, as set in GameView.onTouchEvent.
   */
  int action;
  float x;
  float y;
  float sceneX;
  float sceneY;

  final void setLocal(float x, float y) {
    this.x = x;
    this.y = y;
  }

  public final float getX() {
    return sceneX;
  }

  public final float getY() {
    return sceneY;
  }
}

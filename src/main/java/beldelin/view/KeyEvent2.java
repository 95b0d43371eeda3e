package beldelin.view;

/**
 * A key event queued for processing on the game loop thread.
 */
public final class KeyEvent2 {
  long time;
  /**
   * 0 for key down and 1 for key up, as set in GameView.onKey.
   */
  int action;
  int keyCode;
  char character;
}

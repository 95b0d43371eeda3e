/*
 * Pool that creates KeyEvent2 objects on demand for GameView's key queue.
 */
package beldelin.view;

import beldelin.util.ObjectPool;

final class KeyEventPool extends ObjectPool {
  final GameView view;

  KeyEventPool(GameView view) {
    super(16, 50);
    this.view = view;
  }

  @Override
  protected final Object newObject() {
    return new KeyEvent2();
  }
}

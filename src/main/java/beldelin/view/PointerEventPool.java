/*
 * Pool that creates PointerEvent objects on demand for GameView's touch queue.
 */
package beldelin.view;

import beldelin.util.ObjectPool;

final class PointerEventPool extends ObjectPool {
  final GameView view;

  PointerEventPool(GameView view) {
    super(16, 50);
    this.view = view;
  }

  @Override
  protected final Object newObject() {
    return new PointerEvent();
  }
}

/*
 * Pool of Paint objects made with anti-aliasing and bitmap filtering on; Graphics takes its one
 * paint from it.
 */
package beldelin.view;

import android.graphics.Paint;

import beldelin.util.ObjectPool;

final class PaintPool extends ObjectPool {

  PaintPool() {
    super(3, 12);
  }

  @Override
  protected final Object newObject() {
    final Paint p = new Paint();
    p.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    return p;
  }
}

/*
 * Image that draws its region as a horizontal tile aligned to multiples of the node width,
 * covering one width from the clip's left edge.
 */
package beldelin.view;

import android.graphics.Rect;

public final class TiledImage extends Image {

  public TiledImage(BitmapRegion region) {
    super(region);
  }

  @Override
  protected final void onDraw(Graphics g) {
    Rect rect = g.getClipBounds(); // Obtain the current clip rectangle.
    // With width 100 and clip left 250, startX is 50: columns 50 to 99 go at 250 and columns 0 to
    // 49 at 300; a negative remainder is wrapped into range first.
    int startX = rect.left % width;
    if (startX < 0) {
      startX = width + startX;
    }
    int startXDst = width - startX;
    if (startX > 0) {
      region.drawRegion(g, 0, 0, startX, height, rect.left + startXDst, 0, Graphics.TOP | Graphics.LEFT);
    }
    if (startXDst > 0) {
      region.drawRegion(g, startX, 0, startXDst, height, rect.left, 0, Graphics.TOP | Graphics.LEFT);
    }
  }
}

/*
 * Scene node showing one bitmap region at the region's size; setRegion resizes the node whenever
 * the region changes, and getPixel returns 0 for coordinates outside the region instead of reading
 * it.
 */
package beldelin.view;

/**
 * A scene node that displays a BitmapRegion.
 */
public class Image extends SceneNode {
  protected BitmapRegion region;

  public Image(BitmapRegion region) {
    super(null, region.getWidth(), region.getHeight());
    this.region = region;
  }

  public final BitmapRegion getRegion() {
    return region;
  }

  @Override
  protected void onDraw(Graphics g) {
    region.draw(g);
  }

  public final void setRegion(BitmapRegion region) {
    if (this.region != region) {
      this.region = region;
      super.setSize(region.getWidth(), region.getHeight());
    }
  }

  @Override
  public final int getPixel(int x, int y) {
    return x >= 0 && y >= 0 && x < region.getWidth() && y < region.getHeight() ? region.getPixel(x, y) : 0;
  }
}

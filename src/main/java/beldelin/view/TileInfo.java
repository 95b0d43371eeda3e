package beldelin.view;

/**
 * What a tile id of a TileMap adds to the plain square: its shape in the map's shape list and,
 * for an animated tile, the tile ids it steps through.
 */
public final class TileInfo {
  final TileMap map;
  int shapeIndex;
  int[] frames;
  int frame;

  TileInfo(TileMap map) {
    this.map = map;
  }

  public final void setShape(int shapeIndex) {
    this.shapeIndex = shapeIndex;
  }

  public final void setExtra(int[] frames) {
    this.frames = frames;
    frame = 0;
  }

  public final boolean isActive() {
    return frames != null;
  }

  /**
   * Steps to the next frame, wrapping to the first.
   */
  public final void onUpdate() {
    frame = (frame + 1) % frames.length;
  }
}

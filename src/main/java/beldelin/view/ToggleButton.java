/*
 * Button node that shows its up region normally and its down region while pressed, with an
 * optional label drawn by a BitmapFont at its centre. When the base class accepts a touch down and
 * the lowest bit of flags is set, it switches to the down region; a touch-up or loss of the
 * pointer switches back, and every switch resizes the node to the region shown.
 */
package beldelin.view;

import beldelin.text.BitmapFont;

public final class ToggleButton extends SceneNode {
  protected BitmapFont font = null;
  protected BitmapRegion[] states;
  protected BitmapRegion current;
  protected String label;

  public ToggleButton(BitmapRegion[] stateList) {
    super(null, stateList[0].getWidth(), stateList[0].getHeight());
    this.states = stateList;
    current = states[0];
  }

  private void showReleased() {
    if (current == states[1]) {
      current = states[0];
      super.setSize(current.getWidth(), current.getHeight());
    }
  }

  public final static BitmapRegion[] createStates(BitmapRegion up, BitmapRegion down) {
    return new BitmapRegion[] { up, down, null, null };
  }

  @Override
  protected final void onDraw(Graphics g) {
    current.draw(g);

    if (label != null && font != null) {
      font.drawText(g, label, width >> 1, height >> 1);
    }
  }

  @Override
  protected final boolean handleTouchDown(int id, float x, float y, PointerEvent e) {
    if (super.handleTouchDown(id, x, y, e)) {
      if ((flags & 1) != 0) {
        current = states[1];
        super.setSize(current.getWidth(), current.getHeight());
      }
      return true;
    }
    return false;
  }

  @Override
  public final void setVisible(boolean v) {
    super.setVisible(v);
    // Hidden shows the fourth region when one is given; otherwise, and whenever visible, the up
    // region.
    current = (v || states.length < 4) || states[3] == null ? states[0] : states[3];
    super.setSize(current.getWidth(), current.getHeight());
  }

  @Override
  protected final void handleTouchUp(int id, float x, float y, PointerEvent e) {
    super.handleTouchUp(id, x, y, e);
    showReleased();
  }

  @Override
  public final void onPointerLost(int id) {
    super.onPointerLost(id);
    showReleased();
  }
}

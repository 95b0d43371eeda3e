/*
 * Draws one of two bitmap regions according to a checked flag and flips the flag when a touch is
 * released inside its bounds. setChecked and setVisible both choose the region to show and resize
 * the node to it, and setVisible can show an optional third region instead while visible.
 */
package beldelin.view;

public final class CheckBox extends SceneNode {
  protected BitmapRegion[] states = null;
  protected BitmapRegion current;
  protected boolean checked = true;

  public CheckBox(BitmapRegion[] states) {
    super(0, 0);
    this.states = states;
    setChecked(true);
  }

  public final static BitmapRegion[] createStates(BitmapRegion checked, BitmapRegion unchecked) {
    // The third slot, when set, is shown by setVisible while visible.
    return new BitmapRegion[] { checked, unchecked, null };
  }

  @Override
  protected final void onDraw(Graphics g) {
    current.draw(g);
  }

  /**
   * While hidden only the flag changes; the shown region catches up the next time setVisible is
   * called.
   */
  public final void setChecked(boolean c) {
    checked = c;

    if (isVisible()) {
      current = c ? states[0] : states[1];
      super.setSize(current.getWidth(), current.getHeight());
    }
  }

  public final boolean isChecked() {
    return checked;
  }

  @Override
  public final void setVisible(boolean v) {
    super.setVisible(v);
    current = (v && states.length > 2 && states[2] != null) ? states[2] : checked ? states[0] : states[1];
    super.setSize(current.getWidth(), current.getHeight());
  }

  @Override
  protected final void handleTouchUp(int id, float x, float y, PointerEvent e) {
    if (containsPoint(x, y)) {
      setChecked(!checked);
    }
    super.handleTouchUp(id, x, y, e);
  }
}

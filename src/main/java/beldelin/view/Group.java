/*
 * A scene node holding an array of child nodes, updating them in order and drawing them over an
 * optional background with the alpha read from the graphics. Touch downs and moves are offered to
 * children from last to first, with the event's local coordinates switched into the group's space
 * during the search and restored afterward. Each add or remove replaces the children array instead
 * of editing it, and an added child gets this group as parent and parentVersion -1.
 */
package beldelin.view;

public class Group extends SceneNode {
  protected BitmapRegion background = null;
  protected SceneNode[] children = new SceneNode[0];
  protected int matrixVersion = 0;

  public Group() {
    super(null, 0, 0);
  }

  public Group(int width, int height) {
    super(null, width, height);
  }

  public Group(String id, int width, int height) {
    super(id, width, height);
  }

  @Override
  public void onUpdate(int msPerFrame) {
    SceneNode[] childs = children;
    for (int i = 0; i < childs.length; i++) {
      childs[i].update(msPerFrame);
    }
  }

  @Override
  public void onDraw(Graphics g) {
    if (background != null) {
      background.drawAt(g, width, height);
    }

    SceneNode[] childs = children;
    int alpha = g.getAlpha();
    for (int i = 0; i < childs.length; i++) {
      childs[i].draw(g, alpha);
    }
  }

  @Override
  protected boolean handleTouchDown(int id, float x, float y, PointerEvent e) {
    // An empty or non-interactive group rejects the touch without asking any child.
    if (isEmpty() || !isInteractive()) {
      return false;
    }

    SceneNode[] childs = children;
    e.setLocal(toLocalX(x, y), toLocalY(x, y));
    // Walks from the end because later children are drawn on top, so the topmost one gets the
    // first chance at the touch.
    for (int i = childs.length - 1; i >= 0; i--) {
      SceneNode c = childs[i];
      if (c.handleTouchDown(id, e.x, e.y, e)) {
        // The local coordinates are put back on both paths so the caller sees the values it passed
        // in.
        e.setLocal(x, y);
        return true;
      }
    }
    e.setLocal(x, y);
    return false;
  }

  public final void setSlot(SceneNode actor) {
    SceneNode[] childs = children;
    // Needs at least four children; the one at index 3 is detached and replaced.
    if (3 >= childs.length) {
      throw new ArrayIndexOutOfBoundsException(3);
    }

    childs[3].parent = null;
    actor.parentVersion = -1;
    actor.parent = this;
    childs[3] = actor;
  }

  public final void setBackground(BitmapRegion bg) {
    if (background != bg) {
      background = bg;
      if (bg != null) {
        super.setSize(Math.max(bg.getWidth(), width), Math.max(bg.getHeight(), height));
      }
    }
  }

  @Override
  protected final boolean onTouchMove(int id, float x, float y, PointerEvent e) {
    if (isEmpty() || !isInteractive()) {
      return false;
    }
    SceneNode[] childs = children;
    e.setLocal(toLocalX(x, y), toLocalY(x, y));
    for (int i = childs.length - 1; i >= 0; i--) {
      SceneNode c = childs[i];
      if (c.onTouchMove(id, e.x, e.y, e)) {
        e.setLocal(x, y);
        return true;
      }
    }
    e.setLocal(x, y);
    return false;
  }

  public final SceneNode getChild(int idx) {
    SceneNode[] childs = children;
    return (idx >= 0 && idx < childs.length ? childs[idx] : null);
  }

  @Override
  protected final void handleTouchUp(int id, float x, float y, PointerEvent e) {
  }

  public final void addChild(SceneNode actor) {
    // A node can belong to only one group at a time, so it must be detached first.
    if (actor.parent != null) {
      throw new IllegalStateException("The specified actor already has a parent. ");
    }
    SceneNode[] oldChilds = children;
    // The actor is always appended.
    int i = oldChilds.length;

    SceneNode[] newChilds = new SceneNode[oldChilds.length + 1];
    System.arraycopy(oldChilds, 0, newChilds, 0, i);
    newChilds[i] = actor;
    System.arraycopy(oldChilds, i, newChilds, i + 1, oldChilds.length - i);
    children = newChilds;
    actor.parentVersion = -1;
    actor.parent = this;
  }

  public final int getChildCount() {
    return children.length;
  }

  /**
   * Removes and returns the first child, or null when there are none, clearing its parent so it
   * can be added elsewhere.
   */
  public final SceneNode removeChild() {
    SceneNode[] oldChilds = children;
    if (oldChilds.length > 0) {
      oldChilds[0].parent = null;
      SceneNode[] newChilds = new SceneNode[oldChilds.length - 1];
      System.arraycopy(oldChilds, 1, newChilds, 0, newChilds.length);
      children = newChilds;
      return oldChilds[0];
    }
    return null;
  }
}

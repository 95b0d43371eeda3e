package beldelin.view;

import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

import beldelin.anim.Animation;
import beldelin.anim.AnimationTarget;
import beldelin.anim.easing.Interpolator;
import beldelin.math.MathUtil;
import beldelin.math.Polygon;
import beldelin.math.Transform;
import beldelin.math.Vector2;
import beldelin.util.LinkedDeque;

public abstract class SceneNode implements AnimationTarget {


    /**
     * These are scratch objects shared by every node. collidesWith writes its bounding boxes into
     * tmpRectA and tmpRectB, so their contents hold only until the next call.
     */
    static final Transform tmpMatrix = new Transform();
    static final RectF tmpRectA = new RectF();
    static final RectF tmpRectB = new RectF();
    static final Vector2 tmpPoint = new Vector2();

    /**
     * Prefix increment, so generated names start at "instance1".
     */
    private static int instanceCount = 0;

    protected String name = null;
    protected int tag = 0;

    protected int posX;
    protected int posY;
    protected int width;
    protected int height;
    /**
     * Scale is in percent: 100 is natural size, and 150 becomes a factor of 1.5 in updateMatrix.
     */
    protected int scaleX = 100;
    protected int scaleY = 100;
    protected int offsetX;
    protected int offsetY;
    protected int rotation;
    /**
     * Only anchor bits 1, 2, 8 and 32 move the component. 20 sets none of them, so by default the
     * position is the top-left corner.
     */
    protected int anchor = Graphics.TOP | Graphics.LEFT;
    protected int alpha = 255;
    protected Transform matrix = new Transform();
    protected RectF clipRect = null;
    /**
     * Bits: 1 set by a successful touch down and cleared on release or onPointerLost, 4 hidden, 8
     * disabled, 16 local matrix out of date, 32 pixel hit test, 64 clip, 128 touchable, 256 skip
     * onUpdate, 512 suppress quick repeated taps.
     */
    protected int flags;
    /**
     * With pixel hit testing, a point hits only where the pixel's alpha is at least this value.
     * The default 255 needs a fully opaque pixel.
     */
    protected int minHitAlpha = 255;

    protected LinkedDeque actions = null;
    protected UpdateListener updateListener = null;
    protected TouchListener touchListener = null;

    protected Transform worldMatrix = new Transform();
    /**
     * Compared with parent.matrixVersion to tell whether the parent's matrix was rebuilt since the
     * world matrix was last computed.
     */
    protected int parentVersion = 0;
    protected Group parent;
    protected Rect clipBounds = null;
    protected Polygon effect = null;
    protected long lastClickTime;

    /**
     * Constructs a new visual component instance with the specified width and height.
     *
     * @param width the initial width of the view
     * @param height the initial height of the view
     */
    public SceneNode(int width, int height) {
        this(null, width, height);
    }

    /**
     * Constructs a new visual component instance with the specified name, width and height.
     *
     * @param name the view name or null if it should be auto-generated
     * @param width the initial width of the view
     * @param height the initial height of the view
     */
    public SceneNode(String name, int width, int height) {
        this.name = name == null ? "instance" + ++instanceCount : name;
        setSize(width, height);
    }

    /**
     * Called from {@link #update(int)} after the component's actions have been advanced,
     * unless such calls are suppressed by flag 256.
     *
     * @param delta the elapsed time passed to {@link #update(int)}
     */
    protected void onUpdate(int delta) {}

    /**
     * Returns the current value of a property that an animation can drive.
     *
     * @param anim the animation asking for the value
     * @param type 0 for x, 1 for y, 2 for rotation, 3 for horizontal scale,
     * 4 for vertical scale, 5 for alpha; any other value yields 0
     * @return the current property value
     */
    @Override
    public final int getAnimatedValue(Animation anim, int type) {
        int value;
        switch (type) {
            case 0: value = posX; break;
            case 1: value = posY; break;
            case 2: value = rotation; break;
            case 3: value = scaleX; break;
            case 4: value = scaleY; break;
            case 5: value = alpha; break;
            default: value = 0; break;
        }
        return value;
    }

    /**
     * Sets up an animation of this component and returns it.
     *
     * The caller then adds its tracks, as in {@link #getAnimatedValue(Animation, int)}.
     *
     * @param delay the time before the animation starts, in ms
     * @param duration the animation duration, in ms
     * @param direction the caller's word for the run, passed on
     * @param interpolator the animation interpolator
     * @return the animation
     */
    public final Animation createAction(int delay, int duration, int direction, Interpolator interpolator) {
        if (actions == null) {
            actions = new LinkedDeque();
        }
        // Reuses the last pooled animation if there is one. A second call before it finishes
        // re-targets that animation instead of running two.
        Animation anim = (Animation)actions.peek();
        if (anim == null) {
            anim = Animation.obtain(this);
            actions.add(anim);
        }

        anim.start(delay, duration, direction, interpolator);
        return anim;
    }

    /**
     * Sets the clip rectangle used while drawing this component.
     * With a rectangle, drawing is clipped to it; with null, clipping is turned off.
     *
     * @param rect the clip rectangle in local coordinates, or null
     */
    public final void setClip(Rect rect) {
        clipBounds = rect;
        // Only bit 64 changes; while it is set, draw clips to clipBounds.
        updateFlags(rect == null ? 0 : 64, 64);
    }

    /**
     * Forwards an animation notification to the update listener, if any.
     *
     * @param anim the animation
     */
    @Override
    public final void notifyUpdate(Animation anim) {
        if (updateListener != null) {
            updateListener.onUpdate(anim);
        }
    }

    /**
     * Applies a value produced by an animation.
     *
     * @param anim the animation
     * @param type the animated property, as in {@link #getAnimatedValue(Animation, int)}
     * @param value the new value
     */
    @Override
    public final void setAnimatedValue(Animation anim, int type, int value) {
        switch (type) {
            case 0: posX = value; break;
            case 1: posY = value; break;
            case 2: rotation = value; break;
            case 3: scaleX = value; break;
            case 4: scaleY = value; break;
            // Alpha is not part of the matrix, so this returns without marking the matrix out of
            // date.
            case 5: alpha = value; return;
            default: return;
        }
        updateFlags(16, 16);
    }

    /**
     * Defines the image effect
     */
    public void setEffect(Polygon effect) {
        this.effect = effect;
    }

    public final void setUpdateListener(UpdateListener l) {
        updateListener = l;
    }

    /**
     * Sets the listener that receives touch notifications.
     * 
     * @param l the listener, or null to remove
     */
    public void setTouchListener(TouchListener l) {
        touchListener = l;
    }

    public void reset() {}

    /**
     * Called when a key is released while this component holds the key focus.
     */
    public boolean onKeyUp() {
        return false;
    }

    /**
     * Called when a key is pressed while this component holds the key focus.
     */
    public boolean onKeyDown() {
        return false;
    }

    /**
     * Returns the color of a pixel of this component in <code>ARGB32</code> format.
     * 
     * <p>When pixel-accurate hit testing is on, a point counts as inside this
     * component only if the alpha of its pixel is at least the minimum hit alpha.
     * The default implementation returns 0.
     * 
     * @param x the x-coordinate of the testing pixel
     * @param y the y-coordinate of the testing pixel
     * @return the pixel value in <code>ARGB32</code> format
     */
    public int getPixel(int x, int y) {
        return 0x00000000;
    }

    /**
     * Draws this component's content on the specified graphics.
     * 
     * <p>It is called by {@link #draw(Graphics, int)} with this component's
     * transform, clip and alpha already applied.
     * 
     * @param canvas the graphics instance
     */
    protected void onDraw(Graphics canvas) {}

    /**
     * Draws this component on the specified graphics.
     *
     * @param canvas the graphics instance
     * @param parentOpacity the opacity value derived from this component's parent
     */
    public final void draw(Graphics canvas, int parentOpacity) {
        if (!isEmpty() && isEnabled()) {
            // With true, the world matrix is brought up to date as well as the local one.
            updateMatrix(true);

            int saveCount = canvas.save();
            matrix.applyTo(canvas);

            if ((flags & 64) != 0) {
                if (clipBounds != null) {
                    // REPLACE discards any clip set by ancestors, so a clipped child can draw
                    // outside its parent's clip.
                    canvas.clipRect(clipBounds.left, clipBounds.top, clipBounds.right, clipBounds.bottom, Region.Op.REPLACE);
                } else {
                    canvas.clipRect(0, 0, width, height, Region.Op.REPLACE);
                }
            }
            
            // Multiplies the two 0..255 opacities with rounding: 128 and 128 give (16384 + 127) /
            // 255 = 64.
            canvas.setAlpha((alpha * parentOpacity + 127) / 255);
            onDraw(canvas);
            // Restored to the parent's opacity so later siblings are not drawn with this
            // component's alpha.
            canvas.setAlpha(parentOpacity);

            canvas.restoreCount(saveCount);
        }
    }

    /**
     * Returns the x-coordinate which is relative to this component, and corresponds to the
     * specified screen's x-coordinate.
     * 
     * @param x the screen's x-coordinate
     * @param y the screen's y-coordinate
     * @return the component's x-coordinate
     */
    public final float toLocalX(float x, float y) {
        // Only the local matrix is refreshed and inverted; parents and the world matrix play no
        // part.
        updateMatrix(false);
        return matrix.inverseTransformX(x, y);
    }

    /**
     * Returns the y-coordinate which is relative to this component, and corresponds to the
     * specified screen's y-coordinate.
     * 
     * @param x the screen's x-coordinate
     * @param y the screen's y-coordinate
     * @return the component's y-coordinate
     */
    public final float toLocalY(float x, float y) {
        updateMatrix(false);
        return matrix.inverseTransformY(x, y);
    }

    protected void handleTouchUp(int pid, float x, float y, PointerEvent touch) {
        if (touchListener != null) {
            // onTouchEnd runs on every release while a listener is set, even outside the bounds;
            // onTap runs only inside.
            touchListener.onTouchEnd(this);
            if (containsPoint(x, y)) {
                long time = System.currentTimeMillis();
                // with flag 512 set, a second release within 300 ms does not count as a tap
                if ((flags & 512) == 0 || time - lastClickTime > 300) {
                    touchListener.onTap(this);
                }
                // This is updated on every release inside the bounds. With flag 512, releases at
                // 0, 200 and 400 ms give one tap, since each gap is measured from the previous
                // release.
                lastClickTime = time;
            }
        }
        // Bit 1 is cleared whether or not a listener is set.
        updateFlags(0, 1);
    }

    protected boolean handleTouchDown(int pid, float x, float y, PointerEvent touch) {
        // A pid of 0 or less skips the touchable check. Visibility, enablement and non-zero scale
        // and alpha are always required.
        if ((pid <= 0 || isTouchable()) && !isEmpty() && isInteractive()) {
            boolean touched;
            if (width > 0 && height > 0) {
                updateMatrix(true);
                float localX = matrix.inverseTransformX(x, y);
                float localY = matrix.inverseTransformY(x, y);
                // A coordinate equal to Integer.MAX_VALUE from the inverse transform counts as a miss.
                touched = (localX != Integer.MAX_VALUE && localY != Integer.MAX_VALUE) && containsPoint(localX, localY);
            } else {
                touched = false;
            }
            if (touched) {
                updateFlags(1, 1);
                AndroidDevice.claimPointer(touch, this);
                if (touchListener != null) {
                    touchListener.onPress(this, touch);
                }
                return true;
            }
        }
        return false;
    }

    protected boolean onTouchMove(int pid, float x, float y, PointerEvent touch) {
        boolean result = false;
        // The listener gets this chance under the same touchable, visible, enabled and non-empty
        // conditions. Without a listener the touch is reported as unhandled.
        if ((pid <= 0 || isTouchable()) && !isEmpty() && isInteractive() && touchListener != null) {
            result = touchListener.onTouchMove(this, x, y, touch);
        }

        return result;
    }

    public void onPointerLost(int pid) {
        updateFlags(0, 1);
    }

    /**
     * Tests whether this component overlaps the specified one.
     * 
     * <p>The transformed bounding boxes are compared first, then the separating
     * axis test is run on both (possibly rotated) rectangles. If either component
     * uses pixel-accurate hit testing, the overlapping area is also checked
     * pixel by pixel.
     * 
     * @param component the component to test against
     * @return true if this component collides with the specified component,
     *              false otherwise
     */
    public boolean collidesWith(SceneNode component) {
        // checks whether either of the components is disabled
        if (!isEnabled() || !component.isEnabled()) return false;
        // checks whether either of the components has zero size
        if (width <= 0 || height <= 0 || component.width <= 0 || component.height <= 0) return false;

        // Both world matrices are brought up to date, parents first, because the tests below read
        // worldMatrix directly.
        refresh();
        component.refresh();

        Transform matrix1 = worldMatrix;
        Transform matrix2 = component.worldMatrix;

        int w1 = width;
        int h1 = height;
        int w2 = component.width;
        int h2 = component.height;

        boolean pixelTest = isPixelHitTest() || component.isPixelHitTest();

        RectF bounds1 = matrix1.transformBounds(w1, h1, tmpRectA);
        RectF bounds2 = matrix2.transformBounds(w2, h2, tmpRectB);

        if (RectF.intersects(bounds1, bounds2)) {
            // this component's corners
            Vector2[] corners1 = {
                new Vector2(0, 0), new Vector2(w1, 0), new Vector2(w1, h1), new Vector2(0, h1)
            };
            // the other component's corners
            Vector2[] corners2 = {
                new Vector2(0, 0), new Vector2(w2, 0), new Vector2(w2, h2), new Vector2(0, h2)
            };

            for (int i = 0; i < corners2.length; ++i) {
                Vector2 corner = corners2[i];
                // bring the other component's corner into this component's local space
                matrix2.transformPoint(corner);
                // After this loop corners2 holds the other rectangle in this component's local
                // space, where this one is the box 0..w1, 0..h1. A failed inversion ends the test
                // as no collision.
                if (!matrix1.inverseTransformPoint(corner)) return false;
            }

            // Separating Axis Theorem
            Vector2[] sa1 = {
                new Vector2(corners1[1].y - corners1[0].y, corners1[0].x - corners1[1].x),
                new Vector2(corners1[3].y - corners1[0].y, corners1[0].x - corners1[3].x),
                new Vector2(corners2[1].y - corners2[0].y, corners2[0].x - corners2[1].x),
                new Vector2(corners2[3].y - corners2[0].y, corners2[0].x - corners2[3].x),
            };

            // calculate axis lengths
            float len1 = w1;
            // The first two axes come from this unrotated box, (0, -w1) and (h1, 0), so their
            // lengths are simply w1 and h1.
            float len2 = h1;
            float len3 = sa1[2].length();
            float len4 = sa1[3].length();

            float[] lengths = {len1, len2, len3, len4};

            for (int i = 0; i < sa1.length; ++i) {
                // These start beyond any projected coordinate, so the first corner sets both
                // bounds.
                float min1 = 9.223372E18F;
                float max1 = -9.223372E18F;
                float len = lengths[i];
                Vector2 sa = sa1[i];

                // A zero-length axis means a transformed edge collapsed; that counts as no
                // collision.
                if (len <= 0) return false;

                for (int j = 0; j < corners1.length; ++j) {
                    // Dividing by the axis length projects onto the unit axis, so both intervals
                    // are in the same units.
                    float dot = sa.dot(corners1[j]) / len;
                    if (dot < min1) min1 = dot;
                    if (dot > max1) max1 = dot;
                }

                float max2 = -9.223372E18F;
                float min2 = 9.223372E18F;
                
                for (int j = 0; j < corners2.length; ++j) {
                    float dot = sa.dot(corners2[j]) / len;
                    if (dot < min2) min2 = dot;
                    if (dot > max2) max2 = dot;
                }

                // Disjoint projections on any one axis separate the rectangles.
                if (max1 < min2 || min1 > max2) {
                    return false;
                }
            }

            // intersect() shrinks tmpRectA to the overlap, then every unit point in it is tested.
            // A 50 x 40 overlap costs up to 2000 points, each with four inverse transforms. The
            // first point inside both gives true.
            if (pixelTest && bounds1.intersect(bounds2)) {
                for (float y = bounds1.top; y < bounds1.bottom; ++ y) {
                    for (float x = bounds1.left; x < bounds1.right; ++ x) {
                        float x1 = matrix1.inverseTransformX(x, y);
                        float y1 = matrix1.inverseTransformY(x, y);
                        if (x1 == Integer.MAX_VALUE || y1 == Integer.MAX_VALUE) return false;

                        float x2 = matrix2.inverseTransformX(x, y);
                        float y2 = matrix2.inverseTransformY(x, y);
                        if (x2 == Integer.MAX_VALUE || y2 == Integer.MAX_VALUE) return false;

                        if (containsPoint(x1, y1) && component.containsPoint(x2, y2)) return true;
                    }
                }
                return false;
            }
        } else return false;

        // Reached only when no axis separates the rectangles and no pixel test is needed.
        return true;
    }

    final boolean containsPoint(float x, float y) {
        boolean result;

        if (x >= 0 && y >= 0 && x < width && y < height) {
            // Bounds are half-open, 0 <= x < width. The top byte of the hit code is its alpha.
            // With the default getPixel of 0, flag 32 never hits while minHitAlpha is above 0.
            result = !isPixelHitTest() || (getPixel((int)x, (int)y) >> 24 & 255) >= minHitAlpha;
        } else {
            result = false;
        }

        return result;
    }

    private boolean isPixelHitTest() {
        return (flags & 32) != 0;
    }

    /**
     * Returns the parent component.
     *
     * @return the parent group object or null if no parent assigned
     */
    public final Group getParent() {
        return parent;
    }

    /**
     * Indicates whether this component is visible or not.
     *
     * @return true if component is visible, false otherwise
     * @see #setVisible(boolean)
     */
    public final boolean isVisible() {
        return (flags & 4) == 0;
    }

    /**
     * Sets the component's visibility.
     *
     * @param visible true to make this component visible, false otherwise
     * @see #isVisible()
     */
    public void setVisible(boolean visible) {
        updateFlags(visible ? 0 : 4, 4);
    }

    /**
     * Sets the transparency level for this component.
     *
     * @param alpha the transparency level
     */
    public final void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    /**
     * Returns this component's transparency level.
     *
     * @return the transparency value
     * @see #setAlpha(int)
     */
    public final int getAlpha() {
        return alpha;
    }

    /**
     * Indicates whether this component is currently enabled or disabled.
     *
     * @return true if this component is enabled, false otherwise
     * @see #setEnabled(boolean)
     */
    public final boolean isEnabled() {
        return (flags & 8) == 0;
    }

    private boolean isTouchable() {
        return (flags & 128) != 0;
    }

    /**
     * Enables or disables this actor.
     * 
     * <p>A disabled component is not drawn, does not receive touch events and
     * does not collide with other actors.
     * 
     * @param enabled true to enable the actor, false otherwise
     * @see #isEnabled()
     */
    public final void setEnabled(boolean enabled) {
        updateFlags(enabled ? 0 : 8, 8);
    }

    /**
     * Indicates whether this component is interactive, that is visible and enabled.
     *
     * @return true if component is interactive, false otherwise
     */
    public final boolean isInteractive() {
        return (flags & (4 | 8)) == 0;
    }
    
    final boolean isEmpty() {
        // collidesWith does not consult this, so an empty component can still collide.
        return scaleX == 0 || scaleY == 0 || alpha == 0;
    }
    
    final void setSize(int width, int height) {
        // Negative sizes are rejected. Zero is allowed, and such a component is never hit and
        // never collides.
        if (width < 0 || height < 0) throw new IllegalArgumentException();

        this.width = width;
        this.height = height;

        // With the default anchor 20 the size does not enter the matrix, so no rebuild is needed.
        if (anchor != (Graphics.TOP | Graphics.LEFT)) {
            updateFlags(16, 16);
        }
    }

    /**
     * Moves this component to the specified location in the <tt>(x, y)</tt>
     * plane.
     *
     * @param x the x-coordinate of the moved component
     * @param y the y-coordinate of the moved component
     * @see #getX()
     * @see #getY()
     */
    public final void setPosition(int x, int y) {
        posX = x;
        posY = y;
        updateFlags(16, 16);
    }

    /**
     * Gets the current x-coordinate of this component's position in
     * the <tt>(x, y)</tt> coordinate plane.
     *
     * @return the current component's x-coordinate
     * @see #setPosition(int, int)
     */
    public final int getX() {
        return posX;
    }

    /**
     * Gets the current y-coordinate of this component's position in
     * the <tt>(x, y)</tt> coordinate plane.
     *
     * @return the current component's y-coordinate
     * @see #setPosition(int, int)
     */
    public final int getY() {
        return posY;
    }

    /**
     * Gets the horizontal position of this component's center in
     * the <tt>(x, y)</tt> coordinate plane.
     *
     * @return the current component's center x-coordinate
     * @see #setPosition(int, int)
     * @see #getCenterY()
     */
    public final int getCenterX() {
        // Integer division, ignoring anchor, offset and scale: width 5 at posX 10 gives 12.
        return posX + (width / 2);
    }

    /**
     * Gets the vertical position of this component's center in
     * the <tt>(x, y)</tt> coordinate plane.
     *
     * @return the current component's center y-coordinate
     * @see #setPosition(int, int)
     * @see #getCenterX()
     */
    public final int getCenterY() {
        return posY + (height / 2);
    }

    /**
     * Returns the width of this component.
     *
     * @return the current component's width
     * @see #getHeight()
     */
    public final int getWidth() {
        return width;
    }

    /**
     * Returns the height of this component.
     *
     * @return the current component's height
     * @see #getWidth()
     */
    public final int getHeight() {
        return height;
    }

    /**
     * Sets both the horizontal and the vertical scale of this component.
     * 
     * @param scale the scale in percent, 100 being the natural size
     */
    public final void setScale(int scale) {
        scaleX = scale;
        scaleY = scale;
        updateFlags(16, 16);
    }

    /**
     * Moves this component by the specified distances in
     * the <tt>(x, y)</tt> screen's coordinate plane.
     *
     * @param dx specifies the distance to be moved along the x axis
     * @param dy specifies the distance to be moved along the y axis
     * @see #setPosition(int, int)
     */
    public final void translate(int dx, int dy) {
        posX += dx;
        posY += dy;
        updateFlags(16, 16);
    }
    
    /**
     * Sets a new anchor point for this component.
     * 
     * <p>The anchor point decides which point of the component is placed at its
     * position and is also the center of its rotation and scaling.
     * 
     * @param anchor the anchor flags
     */
    public final void setAnchor(int anchor) {
        Graphics.checkFlags(anchor);
        this.anchor = anchor;
        updateFlags(16, 16);
    }

    /**
     * Sets the flags piece specified by the mask.
     *
     * @param value the flags value
     * @param mask the flags mask
     */
    final void updateFlags(int value, int mask) {
        // Bits outside the mask keep their value: flags 6, value 0, mask 4 gives 2.
        flags = (flags & ~mask) | (value & mask);
    }

    private void updateMatrix(boolean updateWorld) {        
        boolean dirty = (flags & 16) != 0;

        if (dirty) {
            int x = posX;
            int y = posY;

            // Rotation is stored in degrees.
            float cos = MathUtil.cos(rotation * 3.1415927F / 180.0F);
            float sin = MathUtil.sin(rotation * 3.1415927F / 180.0F);

            float rx = scaleX / 100f;
            float ry = scaleY / 100f;
            float a = rx * cos;
            float b = -ry * sin;
            float c = rx * sin;
            float d = ry * cos;
            
            int ax = offsetX;
            int ay = offsetY;

            // The anchor shifts the origin before scale and rotation. Bit 1 with width 100 moves
            // the origin 50 left, so unrotated, the horizontal center sits at posX.
            if ((anchor & Graphics.RIGHT) != 0) {
                ax -= width;
            } else if ((anchor & Graphics.HCENTER) != 0) {
                ax -= width / 2;
            }
            if ((anchor & Graphics.BOTTOM) != 0) {
                ay -= height;
            } else if ((anchor & Graphics.VCENTER) != 0) {
                ay -= height / 2;
            }

            // The offset and anchor shift are scaled and rotated before the position is added, so
            // they turn with the component.
            matrix.set(a, b, ax * a + ay * b + x, c, d, ax * c + ay * d + y);

            updateFlags(0, 16);

            // A group's matrixVersion is bumped on every rebuild, and on every new world matrix
            // below, so children notice a changed parent matrix through parentVersion.
            if (this instanceof Group) {
                ((Group)this).matrixVersion++;
            }
        }
        
        if (updateWorld) {
            if (parent != null) {
                // parent.worldMatrix is read as it stands and must be current; refresh() ensures
                // this by walking up first.
                if (dirty || parent.matrixVersion != parentVersion) {
                    worldMatrix.set(parent.worldMatrix);
                    worldMatrix.concatenate(matrix);
                    parentVersion = parent.matrixVersion;
                    if (this instanceof Group) {
                        ((Group)this).matrixVersion++;
                    }
                }
            } else if (dirty) {
                worldMatrix.set(matrix);
            }
        }
    }

    public final void setTouchable() {
        // Sets bit 128, the bit isTouchable reads.
        updateFlags(128, 128);
    }

    /**
     * Brings the world matrix of this component up to date, starting from its parents.
     */
    final void refresh() {
        if (parent != null) {
            // Going up first means each parent's world matrix is current before a child reads it.
            parent.refresh();
        }
        updateMatrix(true);
    }

    public final boolean hasActions() {
        return actions != null && !actions.isEmpty();
    }

    /**
     * Advances this component's actions by the specified time and then,
     * unless suppressed by flag 256, calls {@link #onUpdate(int)}.
     * 
     * @param delta the elapsed time
     * @see #createAction(int, int, int, Interpolator)
     */
    public final void update(int delta) {
        // Actions run first, so onUpdate sees the values after this step's animation.
        updateActions(delta);
        if ((flags & 256) == 0) {
            onUpdate(delta);
        }
    }

    final void updateActions(int delta) {
        if (actions != null && !actions.isEmpty()) {
            actions.resetCursor();
            Animation anim;
            // Finished animations are released and removed through the list's cursor during the
            // walk.
            while ((anim = (Animation)actions.next()) != null) {
                anim.update(delta);
                if (anim.isFinished()) {
                    anim.release();
                    actions.remove();
                }
            }
        }
    }

    /**
     * Stops and removes all actions of this component.
     */
    public final void recycle() {
        if (actions != null && !actions.isEmpty()) {
            actions.resetCursor();
            Animation anim;
            while ((anim = (Animation)actions.next()) != null) {
                // Every action is released, finished or not.
                anim.release();
                actions.remove();
            }
        }
    }
}

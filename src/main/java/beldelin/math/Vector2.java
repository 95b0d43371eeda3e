package beldelin.math;

import beldelin.util.ObjectPool;

/**
 * A 2D vector with mutable x and y components, supporting simple operations like add, scale, length or dot product.
 */
public final class Vector2 {
    private static final ObjectPool pool = new VectorPool();

    /** The x-component. */
    public float                    x;

    /** The y-component. */
    public float                    y;

    /** Constructs a vector at (0,0) */
    public Vector2() {
    }

    /** Constructs a vector with the given components
     * @param x The x-component
     * @param y The y-component */
    public Vector2(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /** @return The euclidean length */
    public final float length() {
        // For comparing distances, lengthSquared gives the same ordering without the square root.
        return (float)Math.sqrt((x * x + y * y));
    }

    /** @return The squared euclidean length */
    public final float lengthSquared() {
        return (x * x + y * y);
    }

    /** @return The angle in degrees of the direction of this vector (point) relative to the x-axis, in the range [0, 360). */
    public final float angle() {
        // atan2 returns (-180, 180] in degrees, so negative results are shifted up. For example,
        // (0, -1) gives -90, which becomes 270. The zero vector gives 0.
        float angle = MathUtil.toDegrees((float)Math.atan2(y, x));
        if (angle < 0) angle += 360;
        return angle;
    }

    /** This method mutates this vector.
     * @param scalar scala multiplier */
    public final void scale(float scalar) {
        x *= scalar;
        y *= scalar;
    }

    /** The dot product between the given float components and this vector.
     * @param x The x-component
     * @param y The y-component
     * @return The dot product */
    public final float dot(float x, float y) {
        return this.x * x + this.y * y;
    }

    /** This method mutates this vector.
     * @param x the x-component
     * @param y the y-component */
    public final void set(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /** Adds the given vector to this vector
     * @param v The other vector */
    public final void add(Vector2 v) {
        x += v.x;
        y += v.y;
    }

    /** The dot product of this vector and the other vector.
     * @param v The other vector
     * @return dot product */
    public final float dot(Vector2 v) {
    	return x * v.x + y * v.y;
    }

    /** Sets the x and y components of this vector to zero */
    public final void setZero() {
        this.x = 0;
        this.y = 0;
    }

    /** @return whether both components of this vector are zero */
    public final boolean isZero() {
        return x == 0 && y == 0;
    }

    /** Only other Vector2 instances with the same coordinates are equal.
	 * @param o the other vector
	 * @return whether the objects are equal */
	@Override
    public final boolean equals (Object o) {
		if (o == this) return true;
		if (o instanceof Vector2) {
            Vector2 other = (Vector2)o;
			// The comparison uses float ==, so 0.0 equals -0.0, and a vector with a NaN component
			// equals only itself by reference.
			return other.x == x && other.y == y;
		} else
			return false;
	}

	@Override
    public final int hashCode () {
		// Combines the raw bits of both components with factor 31. For example, (0, 0) hashes to
		// 961. Adding 0 turns -0.0 into 0.0, which equals treats as the same.
		int hash = 31 + Float.floatToIntBits(x + 0f);
		hash = hash * 31 + Float.floatToIntBits(y + 0f);
		return hash;
	}

    /** @return a string representation of this vector */
    @Override
    public final String toString() {
        return "[ " + x + ", " + y + " ]";
    }
}

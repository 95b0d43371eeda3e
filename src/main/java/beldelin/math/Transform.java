package beldelin.math;

import android.graphics.Matrix;
import android.graphics.RectF;

import beldelin.util.ObjectPool;
import beldelin.view.Graphics;

/**
 * This class represents a 2D affine transform. It can be used to transform points and rectangles, and can be applied to a
 * {@link Graphics} context via {@link #applyTo(Graphics)}. <br>
 * <br>
 * The transformation is given by the top two rows of a 3x3 matrix and treats points as column vectors:
 *
 * <pre>
 *         | m00 m01 m02 |   | x |   | x'|
 *         | m10 m11 m12 | * | y | = | y'|
 *         |  0   0   1  |   | 1 |   | 1 |
 * </pre>
 *
 * A transform can be concatenated with another transform using the {@link #concatenate(Transform)} method. A transform can also
 * be inverted if its determinant is not zero via the {@link #invert()} method.
 */
public final class Transform {
    /**
     * Scratch objects are shared by every instance and overwritten by applyTo and equals, so those
     * calls must not overlap across threads.
     */
    private static final Matrix      tmpMatrix = new Matrix();
    private static final float[]    values    = new float[] { 1, 0, 0, 0, 1, 0, 0, 0, 1 };
    /**
     * Supplies the instance returned by copy(null).
     */
    private static final ObjectPool pool      = new TransformPool();

    private float                   m00       = 1;
    private float                   m01       = 0;
    private float                   m02       = 0;
    private float                   m10       = 0;
    private float                   m11       = 1;
    private float                   m12       = 0;

    public final void applyTo(Graphics graphics) {
        // Android's Matrix takes nine values in row-major order, so the six fields map directly
        // and the last row becomes 0, 0, 1.
        values[0] = m00;
        values[1] = m01;
        values[2] = m02;
        values[3] = m10;
        values[4] = m11;
        values[5] = m12;
        values[6] = 0;
        values[7] = 0;
        values[8] = 1;
        tmpMatrix.setValues(values);
        graphics.concat(tmpMatrix);
    }

    /** Concatenates the given transform to this transform (this = this * other).
     * @param other the other transform. */
    public final void concatenate(Transform other) {
        // The other transform is read into locals first, so concatenate(this) still uses the
        // unmodified values.
        float o00 = other.m00;
        float o01 = other.m01;
        float o02 = other.m02;
        float o10 = other.m10;
        float o11 = other.m11;
        float o12 = other.m12;
        // The old first-row values are kept because m00 and m01 are overwritten before m02 needs
        // them. For example, translate(5,0) concatenated with scale 2 gives m00 = 2 and m02 = 5,
        // so points are scaled first and then shifted.
        float a00 = this.m00;
        float a01 = this.m01;

        this.m00 = o00 * a00 + o10 * a01;
        this.m01 = o01 * a00 + o11 * a01;
        this.m02 = a00 * o02 + a01 * o12 + this.m02;

        float a10 = this.m10;
        float a11 = this.m11;
        this.m10 = o00 * a10 + o10 * a11;
        this.m11 = o01 * a10 + o11 * a11;
        this.m12 += o02 * a10 + o12 * a11;
    }

    /** Transforms the given x,y coordinate and returns the X' ordinate of the transformed point.
     * @param x x-coordinate
     * @param y y-coordinate
     * @return transformed x-coordinate */
    public final float transformX(float x, float y) {
        return m00 * x + m01 * y + m02;
    }

    /** Transforms the given x,y coordinate and returns the Y' ordinate of the transformed point.
     * @param x x-coordinate
     * @param y y-coordinate
     * @return transformed y-coordinate */
    public final float transformY(float x, float y) {
        return m10 * x + m11 * y + m12;
    }

    /** @return the x-coordinate under the inverse transform, or 0x7FFFFFFF if the determinant is zero */
    public final float inverseTransformX(float x, float y) {
        float det = determinant();
        // The translation is removed first, and then the inverse of the 2x2 part is applied.
        x -= m02;
        y -= m12;
        // The int sentinel converts to the float 2^31. inverseTransformPoint compares against the
        // same conversion, so both sides match.
        return det == 0.0f ? 0x7FFFFFFF : (x * m11 - y * m01) / det;
    }

    /** @return the y-coordinate under the inverse transform, or 0x7FFFFFFF if the determinant is zero */
    public final float inverseTransformY(float x, float y) {
        float det = determinant();
        x -= m02;
        y -= m12;
        return det == 0.0f ? 0x7FFFFFFF : (y * m00 - x * m10) / det;
    }

    /** Returns the determinant of this transform.
     * @return the determinant */
    private float determinant() {
        return m00 * m11 - m01 * m10;
    }

    /** Transforms the point in place using this transform.
     * @param point the point to be transformed */
    public final void transformPoint(Vector2 point) {
        // Both coordinates are computed from the original point before set, because transformY
        // still needs the old x.
        float x = transformX(point.x, point.y);
        float y = transformY(point.x, point.y);
        point.set(x, y);
    }

    /** Transforms the point in place using the inverse transform of this.
     * @param point the point to be transformed
     * @return false if the transform is not invertible and the point was left unchanged */
    public final boolean inverseTransformPoint(Vector2 point) {
        float x = inverseTransformX(point.x, point.y);
        float y = inverseTransformY(point.x, point.y);
        if (x == 0x7FFFFFFF || y == 0x7FFFFFFF) return false;
        point.set(x, y);
        return true;
    }

    /** Transforms the given rectangle bounds using this matrix and produces a new set of bounds that is axis aligned.
     * @param bounds the bounds to transform. Will be set to the transformed bounds.
     * @return bounds */
    public final RectF transformBounds(int width, int height, RectF bounds) {
        if (bounds == null) bounds = new RectF();
        // The corners (0,0), (w,0), (0,h) and (w,h) are transformed. For example, a 90-degree
        // rotation (m01 = -1, m10 = 1) with w = 10 and h = 5 gives bounds (-5, 0, 0, 10).
        float x = this.m02, y = this.m12;
        float x2 = x + this.m00 * width, y2 = y + this.m10 * width;
        float x3 = x + this.m01 * height, y3 = y + this.m11 * height;
        float x4 = x + this.m00 * width + this.m01 * height, y4 = y + this.m10 * width + this.m11 * height;

        bounds.set(Math.min(Math.min(x, x2), Math.min(x3, x4)), Math.min(Math.min(y, y2), Math.min(y3, y4)),
                Math.max(Math.max(x, x2), Math.max(x3, x4)), Math.max(Math.max(y, y2), Math.max(y3, y4)));
        return bounds;
    }

    /** @param other a Transform or an android Matrix
     * @return true if the transformation matrix of other is equal to this */
    @Override
    public final boolean equals(Object other) {
        if (other == this) return true;
        if (other instanceof Transform) {
            Transform o = (Transform)other;
            return this.m00 == o.m00 && this.m01 == o.m01 && this.m02 == o.m02 && this.m10 == o.m10 && this.m11 == o.m11
                    && this.m12 == o.m12;
        } else if (other instanceof Matrix) {
            ((Matrix)other).getValues(values);
            return this.m00 == values[0] && this.m01 == values[1] && this.m02 == values[2] && this.m10 == values[3]
                    && this.m11 == values[4] && this.m12 == values[5];
        }
        return false;
    }

    /** Inverts the transform if its determinant is not 0.
     * @return whether the inverse could be calculated. */
    public final boolean invert() {
        float det = determinant();
        // Any determinant whose magnitude is at or below the smallest positive float counts as
        // singular, and the transform is then left unchanged.
        if (Math.abs(det) <= Float.MIN_VALUE) return false;
        float c1 = this.m00;
        float c2 = this.m01;
        float c3 = this.m02;
        float c4 = this.m10;
        float c5 = this.m11;
        float c6 = this.m12;

        this.m00 = c5 / det;
        this.m01 = -c2 / det;
        this.m02 = (c2 * c6 - c5 * c3) / det;

        this.m10 = -c4 / det;
        this.m11 = c1 / det;
        this.m12 = (c4 * c3 - c1 * c6) / det;
        return true;
    }

    /** @return string representation of this transform */
    @Override
    public final String toString() {
        return "[" + m00 + "," + m01 + "," + m02 + "] \n[" + m10 + "," + m11 + "," + m12 + "]";
    }

    /** Sets the six elements of this transform. */
    public final void set(float m00, float m01, float m02, float m10, float m11, float m12) {
        this.m00 = m00;
        this.m01 = m01;
        this.m02 = m02;
        this.m10 = m10;
        this.m11 = m11;
        this.m12 = m12;
    }

    public final void set(Transform other) {
        set(other.m00, other.m01, other.m02, other.m10, other.m11, other.m12);
    }

    public final Transform copy(Transform result) {
        // A null result takes an instance from the pool; otherwise the given instance is
        // overwritten and returned.
        if (result == null) result = (Transform)pool.get();
        result.m00 = m00;
        result.m01 = m01;
        result.m02 = m02;
        result.m10 = m10;
        result.m11 = m11;
        result.m12 = m12;
        return result;
    }
}

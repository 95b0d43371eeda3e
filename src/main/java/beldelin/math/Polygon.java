/*
 * Keeps the given vertex arrays and computes once, in the constructor, their bounding box and a
 * center point. It needs two equal-length arrays with at least three vertices.
 */
package beldelin.math;

/**
 * Polygon vertices together with their integer-truncated average point and bounding box.
 */
public final class Polygon {
    public final float[] xs;
    public final float[] ys;
    public final float   centerX;
    public final float   centerY;
    public final float   minX;
    public final float   maxX;
    public final float   minY;
    public final float   maxY;

    public Polygon(float[] xs, float[] ys) {
        if (xs.length != ys.length) throw new IllegalArgumentException("vertex X and Y must match");
        if (xs.length <= 2) throw new IllegalArgumentException("vertex length must > 2");
        this.xs = xs;
        this.ys = ys;

        // The compound += narrows each running sum back to int, and the later divide is integer
        // division; xs {1, 2, 4} gives 7/3 = 2.
        int cx = 0;
        int cy = 0;
        // Opposite extremes ensure the first vertex replaces every bound.
        float mnX = Float.MAX_VALUE;
        float mxX = -Float.MAX_VALUE;
        float mnY = Float.MAX_VALUE;
        float mxY = -Float.MAX_VALUE;
        for (int i = 0, len = xs.length; i < len; i++) {
            cx += xs[i];
            cy += ys[i];
            mnX = MathUtil.min(xs[i], mnX);
            mxX = MathUtil.max(xs[i], mxX);
            mnY = MathUtil.min(ys[i], mnY);
            mxY = MathUtil.max(ys[i], mxY);
        }

        this.centerX = cx / xs.length;
        this.centerY = cy / xs.length;
        this.minX = mnX;
        this.maxX = mxX;
        this.minY = mnY;
        this.maxY = mxY;

    }

}

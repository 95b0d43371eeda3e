/*
 * Float and int helpers: trig wrappers narrowing Math results to float, min and max, clamping at
 * zero, linear rescaling and radians to degrees.
 */
package beldelin.math;

import java.util.Random;

/**
 * Small math helper methods.
 */
public final class MathUtil {
    private static final Random random = new Random();

    public static final float cos(float rad) {
        return (float)Math.cos(rad);
    }

    public static final float max(float a, float b) {
        return a > b ? a : b;
    }

    public static final int nonNegative(int v) {
        return v > 0 ? v : 0;
    }

    public static final int min(int a, int b) {
        return a < b ? a : b;
    }

    /**
     * Integer math, multiplying before dividing: remap(5, 10, 0, 100) = 5*100/10 + 0 = 50. A
     * maxValue of zero throws ArithmeticException.
     */
    public static final int remap(int value, int maxValue, int newMin, int newMax) {
        return value * (newMax - newMin) / maxValue + newMin;
    }

    public static final float toDegrees(float radians) {
        // The factor is 180/π as a float.
        return 57.295776f * radians;
    }

    public static final float sin(float rad) {
        return (float)Math.sin(rad);
    }

    public static final float min(float a, float b) {
        return a < b ? a : b;
    }
}

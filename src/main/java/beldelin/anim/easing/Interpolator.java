package beldelin.anim.easing;

/**
 * Easing curves in the (time, begin, change, duration) form: ease(0, b, c, d) is b and
 * ease(d, b, c, d) is b + c.
 */
public final class Interpolator {
    public static final Interpolator DEFAULT = new Interpolator(0);
    public static final Interpolator EASE_IN = new Interpolator(1);
    public static final Interpolator EASE_OUT = new Interpolator(2);
    public static final Interpolator EASE_IN_OUT = new Interpolator(3);
    /**
     * Decelerates harder than EASE_OUT, for things that arrive.
     */
    public static final Interpolator ENTER = new Interpolator(4);
    /**
     * Accelerates harder than EASE_IN, for things that go.
     */
    public static final Interpolator LEAVE = new Interpolator(5);

    private final int curve;

    private Interpolator(int curve) {
        this.curve = curve;
    }

    public final float ease(float t, float b, float c, float d) {
        float p = t / d;
        switch (curve) {
            case 1: return c * p * p + b;
            case 2: return -c * p * (p - 2) + b;
            case 3: return p < 0.5f ? c * 2 * p * p + b : -c * (2 * p * p - 4 * p + 1) + b;
            case 4: p -= 1; return c * (p * p * p + 1) + b;
            case 5: return c * p * p * p + b;
            default: return c * p + b;
        }
    }

    /**
     * Linear, as DEFAULT.
     */
    public static float interpolate(float t, float b, float c, float d) {
        return DEFAULT.ease(t, b, c, d);
    }
}

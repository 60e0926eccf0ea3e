package uk.co.quarator.android.iplayerradiov2.util;

/**
 * Small numeric helpers for fractions, signs, degree-to-radian conversion and a non-negative float
 * modulo.
 */
public final class MathUtils {

    public static double fractionalPart(double value){
        // The cast truncates toward zero, so the result keeps the input's sign: -2.75 gives -0.75.
        return value - ((long) value);
    }

    public static double sign(double value) {
        if (value > 0) {
            return 1d;
        }
        if (value < 0) {
            return -1d;
        }
        return 0d;
    }

    public static float toRadians(float degrees) {
        return (3.1415927f * degrees) / 180f;
    }

    /**
     * For positive y the result lies in [0, y). For example, -1 % 3 is -1, and adding 3 gives 2.
     */
    public static float floorMod(float x, float y) {
        float mod = x % y;
        // This comparison is also true for positive zero, so either zero ends up as positive zero.
        if (mod == -0.0f) {
            mod = 0.0f;
        }
        if (mod < 0f) {
            mod += y;
        }
        return mod;
    }


}

package unnamed;

/**
 * Static 20.12 fixed-point helpers: 4096 is 1.0, and angles are fixed-point radians, so pi is
 * 12868 and a quarter turn 6434.
 */
public class FixedMath {
    public static final int SHIFT = 12;
    public static final int ONE = 1 << SHIFT;
    public static final int HALF = ONE >> 1;
    /**
     * pi times 4096 is 12867.96, rounded to 12868.
     */
    public static final int PI = 12868;

    /**
     * Whole number to fixed point.
     */
    public static int toFixed(int i) {
        return i << SHIFT;
    }

    /**
     * Fixed point to the nearest whole number; halves round up, so -1.5 gives -1.
     */
    public static int roundFixed(int f) {
        // Adding half before the arithmetic shift rounds up at .5: 1.5 is 6144, plus 2048 gives
        // 8192, which shifts to 2.
        return (f + HALF) >> SHIFT;
    }

    /**
     * Fixed point to a whole number, dropping the fraction (towards minus infinity).
     */
    public static int toInt(int f) {
        return f >> SHIFT;
    }

    /**
     * Product of two fixed-point values; the intermediate is a long, so it does not overflow.
     */
    public static int mulFixed(int a, int b) {
        // Example: 1.5 times 2.0 is 6144 * 8192 = 50331648, shifted by 12 gives 12288, which is
        // 3.0. Results must stay within about 524288 either side of zero to fit the int.
        return (int) (((long) a * b) >> SHIFT);
    }

    /**
     * Quotient of two fixed-point values; a zero divisor throws ArithmeticException.
     */
    public static int divFixed(int a, int b) {
        // Example: 3.0 / 2.0 is (12288 << 12) / 8192 = 6144, which is 1.5.
        return (int) (((long) a << SHIFT) / b);
    }

    /**
     * Square root of a fixed-point value, rounded; zero for zero or a negative value.
     */
    public static int sqrtFixed(int f) {
        if (f <= 0) {
            return 0;
        }
        // The root of f * 4096 is the fixed-point root: 4.0 is 16384, 16384 * 4096 = 67108864,
        // whose root 8192 is 2.0.
        return (int) (Math.sqrt((double) f * ONE) + 0.5);
    }

    /**
     * Sine of an angle in fixed radians, as a rounded fixed-point value.
     */
    public static int sinFixed(int angle) {
        return (int) Math.floor(Math.sin((double) angle / ONE) * ONE + 0.5);
    }

    /**
     * Cosine of an angle in fixed radians, as a rounded fixed-point value.
     */
    public static int cosFixed(int angle) {
        return (int) Math.floor(Math.cos((double) angle / ONE) * ONE + 0.5);
    }

    /**
     * Whole degrees to fixed radians: 180 gives PI.
     */
    public static int scaleFixed(int degrees) {
        // 90 gives 90 * 12868 / 180 = 6434; the product leaves the int range above about 166000
        // degrees.
        return degrees * PI / 180;
    }

    /**
     * Decimal text such as "4", "1.5" or "-2.25" to fixed point; the fraction is rounded to the
     * nearest 1/4096.
     */
    public static int parseFixed(String text) {
        text = text.trim();
        boolean negative = text.startsWith("-");
        if (negative || text.startsWith("+")) {
            text = text.substring(1);
        }
        int dot = text.indexOf('.');
        String whole = dot < 0 ? text : text.substring(0, dot);
        String fraction = dot < 0 ? "" : text.substring(dot + 1);
        int value = whole.length() == 0 ? 0 : toFixed(Integer.parseInt(whole));
        if (fraction.length() > 0) {
            long scale = 1;
            for (int i = 0; i < fraction.length(); i++) {
                scale *= 10;
            }
            // Rounded by adding half the scale: "1.5" gives (5 * 4096 + 5) / 10 = 2048. More than
            // 18 fraction digits no longer fit a long.
            value += (int) ((Long.parseLong(fraction) * ONE + scale / 2) / scale);
        }
        // The sign applies to the whole value, so "-2.25" gives -(8192 + 1024) = -9216.
        return negative ? -value : value;
    }
}

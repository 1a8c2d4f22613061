import java.util.Random;

/**
 * Static geometry and chance helpers. Boxes are {left, top, right, bottom};
 * angles run on a 0..255 circle: 0 right, 64 down, 128 left, 192 up.
 */
public final class Collision {

    /* One shared generator for every roll in the game.
     */
    private static final Random random = new Random();

    /* Quarter circle of sine values scaled by 1024, 65 steps of the 256-step circle.
     */
    private static final short[] SINE = {
            0, 25, 50, 75, 100, 125, 150, 175, 200, 224, 249, 273, 297, 321, 345, 369,
            392, 415, 438, 460, 483, 505, 526, 548, 569, 590, 610, 630, 650, 669, 688, 706,
            724, 742, 759, 775, 792, 807, 822, 837, 851, 865, 878, 891, 903, 915, 926, 936,
            946, 955, 964, 972, 980, 987, 993, 999, 1004, 1009, 1013, 1016, 1019, 1021, 1023, 1024,
            1024
    };

    /**
     * True with the given percent chance.
     */
    public static final boolean chance(int percent) {
        // Percent 0 is never true, and 100 or more is always true.
        return random(100) < percent;
    }

    /**
     * Uniform int in [0, n); 0 when n is 0 or less.
     */
    public static final int random(int n) {
        // Random.nextInt throws for n <= 0, so this guard keeps callers from needing to check.
        if (n <= 0) {
            return 0;
        }
        return random.nextInt(n);
    }

    /**
     * True if (x, y) lies in the rectangle, edges included.
     */
    public static final boolean contains(int x, int y, int left, int top, int right, int bottom) {
        return left <= x && x <= right && top <= y && y <= bottom;
    }

    /**
     * True if the two boxes overlap; touching edges and zero-size boxes do not.
     */
    public static final boolean intersects(short[] a, short[] b) {
        // Without the first line a zero-size box strictly inside the other would still hit.
        return a[0] < a[2] && a[1] < a[3] && b[0] < b[2] && b[1] < b[3]
                && a[0] < b[2] && b[0] < a[2] && a[1] < b[3] && b[1] < a[3];
    }

    /**
     * Moves the box in place by (dx, dy).
     */
    public static final void translate(short[] box, int dx, int dy) {
        box[0] += dx;
        box[2] += dx;
        box[1] += dy;
        box[3] += dy;
    }

    /**
     * Direction of (dx, dy) on the 0..255 circle, +y down; (0, 0) gives 0.
     */
    public static final int angleTo(int dx, int dy) {
        // Of the steps pointing the same way (positive dot product), the one with the
        // smallest cross product, i.e. the least angle off (dx, dy).
        int best = 0;
        // A strict less-than keeps the smaller angle on ties. This is a full scan of 256 steps per
        // call.
        int bestCross = Integer.MAX_VALUE;
        for (int a = 0; a < 256; a++) {
            // Cosine is the sine a quarter circle (64 steps) ahead.
            int cosA = sin(a + 64);
            int sinA = sin(a);
            // Without the dot-product test the opposite direction, which has the same zero cross
            // product, could win.
            if (dx * cosA + dy * sinA > 0) {
                int cross = Math.abs(dy * cosA - dx * sinA);
                if (cross < bestCross) {
                    bestCross = cross;
                    best = a;
                }
            }
        }
        return best;
    }

    /**
     * speed * cos(angle), rounded to the nearest int.
     */
    public static final int projectX(int speed, int angle) {
        // Worked example: projectX(10, 0) = (10240 + 512) >> 10 = 10, and projectY(10, 32) = (7240
        // + 512) >> 10 = 7.
        return scale(speed * sin(angle + 64));
    }

    /**
     * speed * sin(angle), rounded to the nearest int; +y is down.
     */
    public static final int projectY(int speed, int angle) {
        return scale(speed * sin(angle));
    }

    /* Sine of a 0..255 angle, scaled by 1024.
     */
    private static int sin(int angle) {
        // Masking wraps any int, negatives included, onto the circle: -1 becomes 255.
        angle &= 255;
        if (angle < 64) {
            return SINE[angle];
        } else if (angle < 128) {
            return SINE[128 - angle];
        } else if (angle < 192) {
            return -SINE[angle - 128];
        }
        return -SINE[256 - angle];
    }

    /* Divides by 1024, rounding half away from zero.
     */
    private static int scale(int value) {
        // The magnitude is rounded and then negated, because a plain shift would floor. Worked
        // example: -1536 gives -2, the mirror of 1536 giving 2.
        return value >= 0 ? (value + 512) >> 10 : -((-value + 512) >> 10);
    }
}

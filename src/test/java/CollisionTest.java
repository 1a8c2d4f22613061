/*
 * Checks Collision's helpers: angles on a 256-step circle that start at +x and grow towards +y,
 * projections of a length along such an angle rounded to whole pixels, inclusive point-in-box
 * tests, strict box overlap, in-place box translation, and the chance and random helpers at their
 * 0 and 100 ends.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Collision: the 256-step circle, boxes {left, top, right, bottom} and chance. */
public class CollisionTest {
    @Test
    public void anglesRunFromRightThroughDown() {
        assertEquals(0, Collision.angleTo(5, 0));
        assertEquals(32, Collision.angleTo(5, 5));
        assertEquals(64, Collision.angleTo(0, 5));
        assertEquals(128, Collision.angleTo(-5, 0));
        assertEquals(192, Collision.angleTo(0, -5));
        // A zero vector gives angle 0 rather than failing.
        assertEquals(0, Collision.angleTo(0, 0));
        for (int a = 0; a < 256; a += 8) {
            // Projecting a radius of 1000 at every eighth step and taking the angle back must
            // return the same step, so angleTo and the projections agree all the way round.
            assertEquals(a, Collision.angleTo(Collision.projectX(1000, a), Collision.projectY(1000, a)));
        }
    }

    @Test
    public void projectionsRoundToTheNearestPixel() {
        assertEquals(100, Collision.projectX(100, 0));
        assertEquals(0, Collision.projectY(100, 0));
        assertEquals(100, Collision.projectY(100, 64));
        assertEquals(-100, Collision.projectX(100, 128));
        assertEquals(-10, Collision.projectY(10, 192));
        // At step 32, an eighth turn, 100 times cos 45 degrees is about 70.7, which rounds to 71
        // rather than truncating to 70.
        assertEquals(71, Collision.projectX(100, 32));
        assertEquals(-71, Collision.projectX(100, 96));
    }

    @Test
    public void boxesAndPoints() {
        assertTrue(Collision.contains(10, 20, 10, 20, 30, 40)); // edges count
        assertFalse(Collision.contains(31, 20, 10, 20, 30, 40));
        short[] a = {0, 0, 10, 10};
        assertTrue(Collision.intersects(a, new short[] {9, 9, 20, 20}));
        // Sharing only the edge at x 10 does not count as overlap, and a zero-size box overlaps
        // nothing even when it lies inside the other.
        assertFalse(Collision.intersects(a, new short[] {10, 0, 20, 10})); // touching
        assertFalse(Collision.intersects(a, new short[] {5, 5, 5, 5})); // empty
        Collision.translate(a, 10, -5);
        assertArrayEquals(new short[] {10, -5, 20, 5}, a);
        assertFalse(Collision.chance(0));
        assertTrue(Collision.chance(100));
        assertEquals(0, Collision.random(0));
    }
}

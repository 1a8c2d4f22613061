/*
 * Checks the bullet pool and a bullet's flight. The first test expects spawn to return null at
 * angle 360 and once all 40 slots are taken, then expects releaseAll to empty the pool so slots
 * are handed out again lowest first. The second fires a bullet downward from 100 pixels above the
 * player and follows its layer-3 cell mark until it passes the bottom of the view.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** The pool of 40 bullets and their flight. */
public class BulletTest {
    @Before
    public void setUp() {
        Midp.world();
    }

    /**
     * Only position, angle and speed vary; every other spawn argument is the same for each test
     * bullet.
     */
    private static Bullet shoot(int x, int y, int angle, int speed) {
        return Bullet.spawn(null, 1, 0, 5, -1, x, y, 0, 0, angle, speed, null);
    }

    @Test
    public void poolHandsOutFortyAndReusesTheLowestFreeSlot() {
        assertNull(shoot(100, 100, 360, 5));
        for (int i = 0; i < 40; i++) {
            assertSame(Bullet.pool[i], shoot(100, 100, 0, 5));
        }
        assertEquals(40, Bullet.count);
        assertNull(shoot(100, 100, 0, 5));
        Bullet.moveAll(); // the animation cursors move on
        Bullet.releaseAll();
        assertEquals(0, Bullet.count);
        Bullet b = shoot(100, 100, 0, 5);
        assertSame(Bullet.pool[0], b);
        assertArrayEquals(new short[2], b.pos); // a reused slot starts its animation afresh
        assertSame(Bullet.pool[1], shoot(100, 100, 0, 5));
    }

    @Test
    public void bulletsFlyMarkTheirCellAndEndAtTheViewEdge() {
        Hero p = GameWorld.player;
        Bullet b = shoot(p.stats[8], p.stats[9] - 100, 90, 10); // down
        Bullet.moveAll();
        assertEquals(p.stats[8], b.attrs[6]);
        // One move at speed 10 takes the bullet from 100 to 90 pixels above the player.
        assertEquals(p.stats[9] - 90, b.attrs[7]);
        assertEquals(-127 + b.attrs[0], TileMap2.getLayerData((byte) 3, b.attrs[6], b.attrs[7]));
        // The cap of 40 moves keeps the loop finite if the bullet never ends.
        for (int i = 0; i < 40 && b.attrs[0] >= 0; i++) {
            Bullet.moveAll();
        }
        assertEquals(-1, b.attrs[0]);
        assertTrue(b.attrs[7] + 10 > GameWorld.viewBounds[3]);
        assertEquals(0, TileMap2.getLayerData((byte) 3, b.attrs[6], b.attrs[7]));
    }
}

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;

/** KeyInput: a press shows for one frame, a hold for as long as it lasts, a quick second press is a tap. */
public class KeyInputTest {
    @Before
    public void setUp() {
        KeyInput.reset();
    }

    private static void frame(int keys) {
        KeyInput.idleState = keys;
        KeyInput.update();
    }

    @Test
    public void pressShowsOnceWhileHoldLasts() {
        frame(8);
        assertTrue(KeyInput.isJustPressed(8) && KeyInput.isHeld(8) && KeyInput.anyPressed());
        frame(8 | 16384);
        assertFalse(KeyInput.isJustPressed(8));
        assertTrue(KeyInput.isJustPressed(16384) && KeyInput.isHeld(8));
        frame(0);
        assertFalse(KeyInput.isHeld(8) || KeyInput.anyPressed());
        // With no keys down, isJustPressed(0) holds.
        assertTrue(KeyInput.isJustPressed(0));
        assertEquals(KeyInput.keyToBit(4), KeyInput.keyToBit(54)); // arrow and digit walk alike
        assertEquals(16384, KeyInput.keyToBit(5));
        assertEquals(2048, KeyInput.keyToBit(35));
        assertEquals(0, KeyInput.keyToBit(99));
    }

    @Test
    public void aSecondPressWithinThreeFramesIsATap() throws Exception {
        // tapKey is private, so it is read by reflection.
        Field tap = KeyInput.class.getDeclaredField("tapKey"); // nothing reads it yet
        tap.setAccessible(true);
        for (int gap = 1; gap <= 3; gap++) {
            KeyInput.reset();
            frame(4);
            for (int i = 0; i < gap; i++) {
                frame(0);
            }
            frame(4);
            // One or two idle frames between presses give a tap of key 4; three idle frames are
            // too long.
            assertEquals(gap < 3 ? 4 : 0, tap.getInt(null));
            frame(4);
            // Holding for a third frame clears the tap again.
            assertEquals(0, tap.getInt(null)); // a tap lasts one frame
        }
    }
}

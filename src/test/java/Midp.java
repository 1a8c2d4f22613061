import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

/** MicroEmulator's own MIDP runtime, in-process and headless, and a fresh world for each test. */
public final class Midp {
    private static short[][] skillLevels;
    private static byte[] hotkeyTargets;

    /** Installs the large 240x320 device (images, fonts) and in-memory record stores, once. */
    public static synchronized void init() {
        // skillLevels is set last, so it marks init as done. If init throws, it stays null and the
        // next call retries.
        if (skillLevels != null) {
            return;
        }
        try {
            // Headless builds MicroEmulator's no-UI context (J2SE display and fonts) and its Common.
            Field f = Headless.class.getDeclaredField("emulator");
            f.setAccessible(true);
            Common emulator = (Common) f.get(new Headless());
            // "--rms memory" keeps the record stores in memory for the test run.
            emulator.initParams(new ArrayList(Arrays.asList(new String[] {"--rms", "memory"})),
                new DeviceEntry("Large", null, "org/microemu/device/large/device.xml", true, false), J2SEDevice.class);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // Snapshots of the skill levels and hotkey targets, taken before any load, which world()
        // puts back.
        skillLevels = new short[Item.skillLevels.length][];
        for (int i = 0; i < skillLevels.length; i++) {
            // Each row is cloned so later writes to Item.skillLevels do not reach the snapshot.
            skillLevels[i] = Item.skillLevels[i].clone();
        }
        hotkeyTargets = GameWorld.hotkeyTargets.clone();
    }

    /** A freshly loaded level, with the statics loadLevel does not reset put back first. */
    public static void world() {
        init();
        for (int i = 0; i < skillLevels.length; i++) {
            Item.skillLevels[i] = skillLevels[i].clone(); // Hero.initStats adds 10 skill-0 levels per load
        }
        GameWorld.hotkeyTargets = hotkeyTargets.clone();
        Circler.released = false;
        Circler.cornerIndex = 0;
        GameMenu.focusIndex = 0;
        GameMenu.showHotkeys = GameMenu.showBars = true;
        GameMenu.showLevel = false;
        KeyInput.reset();
        Bullet.releaseAll();
        Arrays.fill(GameWorld.itemSlots, null);
        GameWorld.activeScript = null;
        GameWorld.activeTrigger = null;
        // loadLevel runs last so it starts from the statics reset above.
        GameWorld.loadLevel();
    }

    static void steps(int n) {
        while (n-- > 0) {
            GameWorld.step();
        }
    }

    /** Holds the keys for one frame, then lets them go (the release shows on the next frame). */
    static void press(int keys) {
        KeyInput.idleState = keys;
        GameWorld.step();
        // Cleared after the step, so KeyInput only sees the release on the following step.
        KeyInput.idleState = 0;
    }

    static int distance(Actor a, Actor b) {
        // Manhattan distance in pixels.
        return Math.abs(a.stats[8] - b.stats[8]) + Math.abs(a.stats[9] - b.stats[9]);
    }
}

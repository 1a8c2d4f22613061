/*
 * Plays the shipped level through GameWorld.step() with scripted key states and checks the
 * results. It covers the starting cast and turn count, walking into a wall while the camera
 * follows, a melee fight up to an enemy's death and its drops, hotkey skills and consumables, and
 * damage up to the player's death. It also covers enemies with no target, boss hit checks, the
 * companion catching up, pickups with a full bag or full slot table, trigger zones with their
 * scripts, the HUD cycle and saving to record stores. KeyInput.idleState is the key state that the
 * next step reads, and @Before builds a fresh level for each test.
 */
import static org.junit.Assert.*;

import java.util.HashSet;
import java.util.Set;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

/** What a player does in the game, played through GameWorld.step() on the shipped data. */
public class GameplayTest {
    /**
     * The player hero of the current world; it must be read again whenever the world is reloaded.
     */
    private Hero p;

    @Before
    public void setUp() {
        Midp.world();
        p = GameWorld.player;
    }

    @Test
    public void start() {
        // heroes[0] is the player, and heroes[1] is a ChaseMonster companion that carries flag
        // 8192.
        assertSame(GameWorld.heroes[0], p);
        assertEquals(5, p.stats[0]);
        assertTrue(GameWorld.heroes[1] instanceof ChaseMonster && GameWorld.heroes[1].hasFlag(8192));
        Set kinds = new HashSet();
        // actorIndex maps the first actorCount positions to actor slots, so this collects the
        // class name of each indexed actor.
        for (int i = 0; i < GameWorld.actorCount; i++) {
            kinds.add(GameWorld.actors[GameWorld.actorIndex[i]].getClass().getName());
        }
        String all = "Hero ChaseMonster Enemy Monster Brute Chaser Hunter Spawner Tank Boss PathChaser TargetChaser"
            + " Turret Guardian Idler Circler BorderWalker WaitingActor Villager TriggerZone";
        for (String kind : all.split(" ")) {
            assertTrue(kind, kinds.contains(kind));
        }
        assertTrue(kinds.contains(Circler.instance.getClass().getName()));
        int turn = GameWorld.turnCount;
        Midp.steps(10);
        assertEquals(turn + 10, GameWorld.turnCount);
        // Ten steps from a fresh level leave both heroes with a tickCount of 10, matching the ten
        // added turns.
        assertEquals(10, p.tickCount);
        assertEquals(10, GameWorld.heroes[1].tickCount);
        // What CMIDlet shows: the canvas paints map, actors and HUD headless.
        Image screen = Image.createImage(240, 320);
        new GameWorld().paint(screen.getGraphics());
        int[] px = new int[240 * 320];
        screen.getRGB(px, 0, 240, 0, 0, 240, 320);
        Set colours = new HashSet();
        for (int c : px) {
            colours.add(new Integer(c));
        }
        // More than three distinct colours shows that something was drawn over the blank screen.
        assertTrue(colours.size() > 3);
    }

    @Test
    public void walk() {
        int x = p.stats[8];
        KeyInput.idleState = 8; // right
        Midp.steps(3);
        assertTrue(p.stats[8] > x);
        Midp.steps(20);
        // Twenty more steps are enough to reach the wall, and the hero's x divided by the tile
        // width stays at column 15.
        assertEquals(15, p.stats[8] / TileMap2.tileWidth); // the wall column at tile 16 stops it
        assertTrue(TileMap2.isBlocked(16 * TileMap2.tileWidth, p.stats[9]));
        // The camera keeps the hero 120 pixels from the left and 160 from the top of the 240x320
        // screen.
        assertEquals(p.stats[8] - 120, GameWorld.panelX);
        assertEquals(p.stats[9] - 160, GameWorld.panelY);
    }

    @Test
    public void fight() {
        // In the shipped level, slot 2 holds an Enemy.
        Actor e = GameWorld.actors[2];
        assertTrue(e instanceof Enemy);
        e.stats[18] = 100; // the level's drop chance, made certain
        e.params[23] = 0; // and no dodging
        // Records the enemy's params[4] and the player's params[12] before the fight so that the
        // changes can be measured.
        int hp = e.params[4], exp = p.params[12];
        // 16384 is the bit that KeyInput maps key 5 to, and one press puts the player in state 5
        // (stats[3]).
        Midp.press(16384);
        assertEquals(5, p.stats[3]);
        Midp.steps(5);
        Midp.press(16384); // a second 5 during the swing chains the follow-up
        // The step loop runs until the player's kind becomes 8, and the cap of 10 keeps the test
        // from hanging if it never does.
        for (int i = 0; i < 10 && p.kind != 8; i++) {
            GameWorld.step();
        }
        assertEquals(8, p.kind);
        // Whenever the player is back in state 0, the enemy is moved 24 pixels below the player
        // and another attack is pressed. Otherwise the world steps, until the enemy carries flag
        // 128 or 300 rounds pass.
        for (int i = 0; i < 300 && !e.hasFlag(128); i++) {
            if (p.stats[3] == 0) {
                e.setPosition(p.stats[8], (short) (p.stats[9] + 24));
                Midp.press(16384);
            } else {
                GameWorld.step();
            }
        }
        assertTrue(e.params[4] < hp);
        assertTrue(e.hasFlag(128));
        // The enemy ends in state 8, and the player has gained at least the enemy's params[12].
        assertEquals(8, e.stats[3]);
        assertTrue(p.params[12] >= exp + e.params[12]);
        KeyInput.idleState = 1; // walk off so the drops stay on the ground
        // While the player walks away, up to 60 steps wait for the enemy to get flag 256.
        for (int i = 0; i < 60 && !e.hasFlag(256); i++) {
            GameWorld.step();
        }
        assertTrue(e.hasFlag(256));
        int drops = 0;
        for (int i = 0; i < GameWorld.itemSlots.length; i++) {
            drops += GameWorld.itemSlots[i] != null ? 1 : 0;
        }
        assertTrue(drops >= 2); // an item or potion, and gold
    }

    @Test
    public void hotkeys() {
        // On a fresh level, hotkey 0 targets skill 0.
        assertEquals(0, GameWorld.hotkeyTargets[0]);
        int mp = p.params[6];
        Midp.press(32); // '1': skill 0
        assertEquals(5, p.stats[3]);
        // Using the skill sets cooldown 0 to the skill's cooldown and takes its MP cost from
        // params[6].
        assertEquals(Item.getSkillCooldown((byte) 0), p.cooldowns[0]);
        assertEquals(mp - Item.getSkillMpCost((byte) 0), p.params[6]);
        assertEquals(13 + 3, GameWorld.hotkeyTargets[1]); // '3': consumable 3, a health potion
        p.itemCounts[3] = 1;
        // With one potion and params[4] at 1000, key bit 64 uses the potion: 1000 becomes 1500 and
        // the count drops to 0.
        p.params[4] = 1000;
        Midp.press(64);
        assertEquals(0, p.itemCounts[3]);
        assertEquals(1500, p.params[4]);
        // The extra step separates the two presses, so the second one is seen as a new press.
        GameWorld.step();
        Midp.press(64); // none left: nothing happens
        assertEquals(1500, p.params[4]);
        p.itemCounts[12] = 1; // '9': the teleport scroll puts the portal three tiles off the hero
        Midp.press(512);
        // Midp.distance adds the x gap and the y gap, and the total must come to exactly three
        // tile widths.
        assertEquals(3 * TileMap2.tileWidth, Midp.distance(p, Circler.instance));
    }

    @Test
    public void enemies() {
        Actor e = GameWorld.actors[2];
        p.params[33] = 0; // no regeneration, so every blow shows
        GameWorld.heroes[1].setFlag(1024); // the companion stays unhurt, so the blows fall on the player
        // A bullet spawned 48 pixels right of and 12 above the player, with the enemy as its last
        // argument, must lower the player's HP within 10 steps.
        assertNotNull(Bullet.spawn(null, 5, e.stats[6], 31, -1, p.stats[8] + 48, p.stats[9] - 12, 0, 0, 180, 15, e));
        for (int i = 0; i < 10 && p.params[4] == p.params[5]; i++) {
            GameWorld.step();
        }
        int hp = p.params[4];
        assertTrue(hp < p.params[5]);
        // Moving the enemy 32 pixels below the player lets its own attack land within 300 steps.
        e.setPosition(p.stats[8], (short) (p.stats[9] + 32));
        for (int i = 0; i < 300 && p.params[4] == hp; i++) {
            GameWorld.step();
        }
        assertTrue(p.params[4] < hp);
        // At 1 HP, the next blow leaves HP at exactly 0 rather than below it. The player then
        // takes state 8 and flag 128, and gets flag 256 within 30 more steps.
        p.params[4] = 1;
        for (int i = 0; i < 300 && !p.hasFlag(128); i++) {
            GameWorld.step();
        }
        assertEquals(0, p.params[4]);
        assertEquals(8, p.stats[3]);
        Midp.steps(30);
        assertTrue(p.hasFlag(256));
    }

    @Test
    public void enemiesCarryOnWithNoHeroToTarget() {
        int[] states = {0, 5, 9, 10, 11}; // stand, cast, chase, then the retreat and flee states
        // From slot 2 on, each hunting actor, or actor of a dormant type, runs 60 updates from
        // each listed state: hunters use all five states and the others the first four. There are
        // no asserts, so the test passes if nothing throws.
        for (int i = 2; i < GameWorld.actorCount; i++) {
            Actor a = GameWorld.actors[i];
            boolean hunts = a instanceof Enemy || a instanceof PathChaser;
            if (!hunts && !(a instanceof Hunter || a instanceof Brute || a instanceof Spawner || a instanceof Tank)) {
                continue;
            }
            for (int k = 0; k < (hunts ? 5 : 4); k++) {
                // The world is reloaded for each state so that one run's changes do not carry into
                // the next. a and p are then read again from the new level.
                Midp.world();
                GameWorld.gameFlags[39] = GameWorld.gameFlags[40] = 1; // the dormant types wake
                a = GameWorld.actors[i];
                p = GameWorld.player;
                a.setPosition(p.stats[8], (short) (p.stats[9] + 20));
                p.setFlag(256); // both heroes out of play: no target qualifies
                GameWorld.heroes[1].setFlag(256);
                a.setState((short) states[k]);
                for (int n = 0; n < 60; n++) {
                    a.update();
                }
            }
        }
    }

    @Test
    public void bossBlowsReachActorsOfTypeFiftyNineOnlyWhereTheyStand() {
        for (int i = 0; i < GameWorld.actorCount; i++) {
            if (GameWorld.actors[i] instanceof Boss) {
                Boss boss = (Boss) GameWorld.actors[i];
                Actor t = GameWorld.actors[2];
                // The target becomes type 59 through stats[0]. Placed 100 pixels from the boss it
                // is not hit, but on the boss's own position it is.
                t.stats[0] = 59;
                boss.setPosition((short) (p.stats[8] + 200), p.stats[9]);
                t.setPosition((short) (p.stats[8] + 100), p.stats[9]);
                assertFalse(boss.collidesWithActor());
                t.setPosition(boss.stats[8], boss.stats[9]);
                assertTrue(boss.collidesWithActor());
            }
        }
    }

    @Test
    public void companion() {
        // The player walks up for 14 steps and stops. The companion must have fallen more than 60
        // pixels behind, then close over half that gap within 30 steps.
        Hero c = GameWorld.heroes[1];
        KeyInput.idleState = 1; // the player walks up, away
        Midp.steps(14);
        KeyInput.idleState = 0;
        int far = Midp.distance(p, c);
        assertTrue(far > 60);
        Midp.steps(30);
        assertTrue(Midp.distance(p, c) < far / 2);
    }

    @Test
    public void pickups() {
        assertNull(PickupItem.create((byte) -1, 99)); // a roll on no drop table gives its slot back
        assertNull(GameWorld.itemSlots[0]);
        int gold = p.getGold(), potions = 0;
        // Gold worth 50 placed on the player and a consumable 9 pixels to the right are both
        // collected in one step, which frees slots 0 and 1.
        PickupItem coins = PickupItem.create((byte) 2, 50);
        coins.setPosition(p.stats[8], p.stats[9]);
        PickupItem.create((byte) -1, 0).setPosition((short) (p.stats[8] + 9), p.stats[9]); // a consumable
        GameWorld.step();
        assertEquals(gold + 50, p.getGold());
        for (int i = 0; i < p.itemCounts.length; i++) {
            potions += p.itemCounts[i];
        }
        assertEquals(1, potions);
        assertNull(GameWorld.itemSlots[0]);
        assertNull(GameWorld.itemSlots[1]);
        // With more than 50 kinds in the bag, the equipment pickup fails: it stays in the slot
        // named by its stats[1], and the bag does not grow.
        for (int i = 0; p.items.size() <= 50; i++) {
            p.items.put("full" + i, p.getItem(0));
        }
        int kinds = p.items.size();
        PickupItem gear = PickupItem.create((byte) -1, 6); // equipment, with the bag full
        gear.setPosition(p.stats[8], p.stats[9]);
        Midp.steps(2);
        assertSame(gear, GameWorld.itemSlots[gear.stats[1]]);
        assertEquals(kinds, p.items.size());
        // One-gold pickups fill every free slot, so no drop can be placed anywhere.
        while (GameWorld.findFreeSlot() >= 0) {
            PickupItem.create((byte) 2, 1);
        }
        for (int i = 0; i < GameWorld.actorCount; i++) {
            if (GameWorld.actors[i] instanceof Spawner) { // a death with every slot taken drops nothing
                Spawner s = (Spawner) GameWorld.actors[i];
                // The Spawner is made active, with stats[28] at 100, flag 128 and state 8. It must
                // still reach flag 256 within 60 updates.
                s.active = true;
                s.stats[28] = 100;
                s.setFlag(128);
                s.setState((short) 8);
                for (int n = 0; n < 60 && !s.hasFlag(256); n++) {
                    s.update();
                }
                assertTrue(s.hasFlag(256));
            }
        }
    }

    @Test
    public void triggers() {
        KeyInput.idleState = 2; // walk down into the zone
        // Walks down until a script starts. The player must then be inside the active zone's
        // bounds, and the script must be the one that the zone's stats[1] looks up.
        for (int i = 0; i < 30 && GameWorld.activeScript == null; i++) {
            GameWorld.step();
        }
        Actor zone = GameWorld.activeTrigger;
        short[] b = zone.getBounds();
        assertTrue(Collision.contains(p.stats[8], p.stats[9], b[0], b[1], b[2], b[3]));
        assertSame(GameWorld.findScript(zone.stats[1]), GameWorld.activeScript);
        // Starting the script clears the key state that was being held.
        assertEquals(0, KeyInput.idleState);
        int y = p.stats[9], lines = GameWorld.activeScript.length, presses = 0;
        GameWorld.step();
        assertEquals(0, GameWorld.scriptStep);
        // Each key-5 press advances the script by one line, and both heroes stay in state 0 until
        // it ends. So the press count equals the line count, and the player does not move.
        while (GameWorld.activeScript != null && presses < 20) {
            assertEquals(0, p.stats[3]);
            assertEquals(0, GameWorld.heroes[1].stats[3]);
            Midp.press(16384);
            GameWorld.step();
            presses++;
        }
        assertEquals(lines, presses);
        assertEquals(y, p.stats[9]);
        Midp.steps(3); // the zone does not fire again at once
        assertNull(GameWorld.activeScript);
        // A second zone with the same stats, updated while the player stands in it, becomes the
        // active trigger, and the old zone gets flag 256.
        TriggerZone next = new TriggerZone(); // another zone where the player stands takes over
        next.stats = zone.stats.clone();
        next.update();
        assertSame(next, GameWorld.activeTrigger);
        assertTrue(zone.hasFlag(256));
        assertFalse(next.hasFlag(256));
    }

    @Test
    public void hud() {
        // Key bit 2048 moves GameMenu.focusIndex from 0 through 5 and back to 0. Hotkeys show
        // except at focus 4, bars show below focus 3, and the level shows only at focus 1.
        GameWorld canvas = new GameWorld();
        Image screen = Image.createImage(240, 320);
        int[] px = new int[1];
        for (int i = 1; i <= 6; i++) {
            Midp.press(2048);
            GameWorld.step();
            int f = GameMenu.focusIndex;
            assertEquals(i % 6, f);
            assertEquals(f != 4, GameMenu.showHotkeys);
            assertEquals(f < 3, GameMenu.showBars);
            assertEquals(f == 1, GameMenu.showLevel);
            canvas.paint(screen.getGraphics());
            // Pixel (3, 3) is the colour 0xd02020 only while the bars are shown.
            screen.getRGB(px, 0, 1, 3, 3, 1, 1);
            assertEquals(f < 3, (px[0] & 0xffffff) == 0xd02020); // the HP bar
        }
    }

    @Test
    public void exit() throws Exception {
        // A non-zero gameFlags[3] makes the saved flags differ from a fresh level's.
        GameWorld.gameFlags[3] = 7;
        GameWorld.saveRecordStore("RMS_CONFIG_test", 1);
        GameWorld.saveRecordStore("RMS_VARIATES", 1);
        GameWorld.saveRecordStore("RMS_VARIATES", 1); // a second exit rewrites record 1
        // The config store holds hotkeyTargets and RMS_VARIATES holds gameFlags, each as its only
        // record, number 1.
        assertArrayEquals(GameWorld.hotkeyTargets, record("RMS_CONFIG_test"));
        assertArrayEquals(GameWorld.gameFlags, record("RMS_VARIATES"));
    }

    /**
     * Opens an existing store without creating it, checks that it holds exactly one record, and
     * returns the bytes of record 1 after closing the store.
     */
    private static byte[] record(String name) throws Exception {
        RecordStore store = RecordStore.openRecordStore(name, false);
        assertEquals(1, store.getNumRecords());
        byte[] data = store.getRecord(1);
        store.closeRecordStore();
        return data;
    }
}

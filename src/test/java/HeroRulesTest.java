/*
 * Checks the player hero's rules on a fresh level, where the player starts at level 30. It covers
 * experience thresholds and level-ups capped at 80, equipment that swaps stat bonuses and needs a
 * level, gold held in a short up to 59999, and spending stat and skill points.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** Hero rules: levels, equipment, gold, stat and skill points (the level-30 start hero). */
public class HeroRulesTest {
    private Hero h;

    @Before
    public void setUp() {
        Midp.world();
        h = GameWorld.player;
    }

    @Test
    public void experienceRaisesLevelsUpTo80() {
        assertEquals(30, h.params[0]);
        // Leaving level 30 costs 30*30*5+25 = 4525, and leaving level 31 costs 31*31*5+25 = 4830.
        // Their sum plus 7 therefore gives two levels with 7 left over.
        assertEquals(30 * 30 * 5 + 25, h.params[25]);
        int maxHp = h.params[5], points = h.params[26];
        h.params[12] = (short) (h.params[25] + 31 * 31 * 5 + 25 + 7); // two levels and 7 over
        h.params[4] = 1;
        assertEquals(32, h.checkLevelUp());
        assertEquals(7, h.params[12]);
        // Each level adds 120 max HP and one stat point, refills HP to the new maximum, and sets
        // levelUpPending.
        assertEquals(maxHp + 2 * 120, h.params[5]);
        assertEquals(h.params[5], h.params[4]); // refilled
        assertEquals(points + 2, h.params[26]);
        assertTrue(h.levelUpPending);
        // At level 80, experience equal to the threshold is zeroed instead of giving a level, and
        // no level-up stays pending.
        h.params[0] = 80;
        h.params[12] = h.params[25];
        assertEquals(80, h.checkLevelUp());
        assertEquals(80, h.params[0]);
        assertEquals(0, h.params[12]);
        assertFalse(h.levelUpPending);
    }

    @Test
    public void equipmentSwapsBonusesAndNeedsTheLevel() {
        short[] before = h.params.clone();
        assertEquals(0, h.params[28]); // the start weapon
        Item sword = Item.createCategoryItem((byte) 2);
        h.addItem(sword);
        int key = h.items.size() - 1;
        assertTrue(h.equipItem(key));
        assertEquals(key, h.params[28]);
        // params[8] loses the start weapon's attributes[0] and ten times its attributes[5], and
        // gains the sword's attributes[0].
        assertEquals(before[8] - h.getItem(0).attributes[0] - h.getItem(0).attributes[5] * 10
            + sword.attributes[0], h.params[8]);
        assertTrue(h.equipItem(0));
        // Putting item 0 back on restores every param exactly.
        assertArrayEquals(before, h.params);
        Item heavy = Item.createCategoryItem((byte) 0);
        // With attributes[24] at 99 the item cannot be equipped, so equipItem fails and every
        // param stays the same.
        heavy.attributes[24] = 99;
        h.addItem(heavy);
        assertFalse(h.equipItem(key + 1));
        assertArrayEquals(before, h.params);
    }

    @Test
    public void goldIsAnUnsignedShortKeptBelow60000() {
        h.setGold(40000);
        assertEquals(40000, h.getGold());
        assertTrue(h.addGold(100));
        assertEquals(40100, h.getGold());
        // 40100 + 19900 = 60000 is over the limit, so addGold returns false and the gold is left
        // at 59999.
        assertFalse(h.addGold(19900));
        assertEquals(59999, h.getGold());
    }

    @Test
    public void pointsAreSpentOneAtATime() {
        h.params[26] = 1;
        int attack = h.params[8], defence = h.params[9];
        h.addAttackPoint();
        assertEquals(attack + 10, h.params[8]);
        assertEquals(0, h.params[26]);
        h.addDefensePoint();
        // With no stat point left, addDefensePoint changes nothing.
        assertEquals(defence, h.params[9]);
        h.params[27] = 1;
        int maxHp = h.params[5];
        assertTrue(h.upgradeSkill((byte) 2));
        // Skill 2's first level adds 130 max HP, and a second upgrade with no skill point left
        // fails.
        assertEquals(maxHp + 130, h.params[5]); // skill 2, first level
        assertFalse(h.upgradeSkill((byte) 2));
        assertEquals(1, Item.getSkillLevel((byte) 2));
    }
}

/*
 * Checks item generation against the static tables. Drop rows below 6 put a consumable id in the
 * vector, and later rows return equipment whose attributes[23] is listed in the row. It also
 * checks that generated items carry their suffix and stats, and that the bag refuses new kinds
 * once full.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

/** Item generation, drops and stacking. */
public class ItemRulesTest {
    /**
     * Linear search for a value in one drop table row.
     */
    private static boolean in(byte[] row, int value) {
        for (int i = 0; i < row.length; i++) {
            if (row[i] == value) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void dropRowsGiveConsumablesThenEquipment() {
        for (int row = 0; row < Item.dropTable.length; row++) {
            // Twenty rolls per row so that the random choices get sampled.
            for (int n = 0; n < 20; n++) {
                Vector drops = new Vector();
                Item item = Item.rollDrop(row, drops);
                if (row < 6) {
                    assertNull(item);
                    // The consumable comes back as its decimal id string at element 0. The id must
                    // appear in the row and be a valid index into consumableInfo.
                    int id = Integer.parseInt((String) drops.elementAt(0));
                    assertTrue(in(Item.dropTable[row], id) && id < Item.consumableInfo.length);
                } else {
                    assertEquals(0, drops.size());
                    assertTrue(in(Item.dropTable[row], item.attributes[23]));
                }
            }
        }
        // The row one past the last gives null.
        assertNull(Item.rollDrop(Item.dropTable.length, null));
    }

    @Test
    public void generatedEquipmentCarriesItsSuffixAndStats() {
        for (int suffix = 0; suffix < 16; suffix++) {
            Item item = Item.createItem(suffix);
            assertEquals(suffix, item.type);
            assertTrue(item.getType() >= 0 && item.getType() <= 4);
            assertTrue(item.getLevel() > 0 && item.name.length() >= 2);
            // toAttributeArray(39) places item attributes 0, 1 and 5 at params 8, 9 and 22.
            short[] bonus = item.toAttributeArray(39); // as Hero.equipItem applies it
            assertEquals(item.attributes[0], bonus[8]);
            assertEquals(item.attributes[1], bonus[9]);
            assertEquals(item.attributes[5], bonus[22]);
        }
    }

    @Test
    public void theBagTakesNewKindsUntilItHoldsMoreThan50() {
        Hero h = new Hero();
        Item a = Item.createCategoryItem((byte) 9);
        assertTrue(Item.sameAs(a, Item.createCategoryItem((byte) 9))); // its stats are fixed
        assertTrue(h.addItem(a));
        // The first add sets the count in attributes[25] to 1 and stores the item under key 0.
        assertEquals(1, a.attributes[25]);
        assertSame(a, h.getItem(0));
        // Once the bag holds more than 50 kinds, addItem refuses a new kind.
        for (int i = 0; h.items.size() <= 50; i++) {
            h.items.put("x" + i, a);
        }
        assertFalse(h.addItem(Item.createCategoryItem((byte) 10)));
    }
}

/*
 * Creates ground pickups for rolled drops, consumables and gold, each held in a slot of
 * GameWorld.itemSlots, and collects them when the player comes near. create claims a free slot and
 * records its index in stats[1]. update clears that same slot once the pickup is collected or
 * expires, and this is the only way the pickup leaves the world.
 */
import java.util.Vector;

public final class PickupItem extends Actor {
    private int pickupType;
    private Item item;
    private short itemId;
    private int lifetime = 10000;
    private boolean showFullMessage;
    /**
     * Holds the same values for entries 4 to 9 that create writes into each pickup's own stats
     * array.
     */
    private static final short[] defaultStats = new short[15];

    static {
        defaultStats[4] = 0;
        defaultStats[5] = -1;
        defaultStats[6] = (short)GameWorld.packIndices[1];
        defaultStats[7] = 0;
        defaultStats[8] = 0;
        defaultStats[9] = 0;
    }

    /**
     * With kind -1, a drop is rolled from arg: a consumable id reported through the vector,
     * otherwise an item, otherwise nothing. With kind 2, the pickup is gold worth arg. stats[7]
     * gets 13 for a consumable, 14 for gold, and 8 to 12 depending on the item type.
     */
    public static final PickupItem create(byte kind, int arg) {
        int slot;
        if ((slot = GameWorld.findFreeSlot()) == -1) {
            return null;
        }
        PickupItem pickup = new PickupItem();
        GameWorld.itemSlots[slot] = pickup;
        pickup.stats = new short[15];
        pickup.stats[1] = (short)slot;
        pickup.stats[4] = 0;
        pickup.stats[5] = -1;
        pickup.stats[6] = (short)GameWorld.packIndices[1];
        pickup.stats[7] = 0;
        pickup.stats[8] = 0;
        pickup.stats[9] = 0;
        pickup.setFlag(8);
        pickup.setFlag(16);
        pickup.showFullMessage = true;
        switch (kind) {
            case -1:
                Vector vector = new Vector();
                pickup.item = Item.rollDrop(arg, vector);
                if (vector.size() > 0) {
                    pickup.itemId = (short)Integer.parseInt((String)vector.elementAt(0));
                    pickup.stats[7] = 13;
                    pickup.pickupType = 1;
                    break;
                }
                if (pickup.item != null) {
                    // The item is rolled a second time with no vector, and this second roll is the
                    // one that is kept.
                    pickup.item = Item.rollDrop(arg, null);
                    switch (pickup.item.getType()) {
                        case 0:
                            pickup.stats[7] = 8;
                            break;
                        case 1:
                            pickup.stats[7] = 10;
                            break;
                        case 2:
                            pickup.stats[7] = 9;
                            break;
                        case 3:
                            pickup.stats[7] = 11;
                            break;
                        case 4:
                            pickup.stats[7] = 12;
                            break;
                    }
                    pickup.pickupType = 0;
                    break;
                }
                // Nothing dropped: the slot claimed above is given back.
                GameWorld.itemSlots[slot] = null;
                return null;
            case 2:
                pickup.itemId = (short)arg;
                pickup.stats[7] = 14;
                pickup.pickupType = 2;
        }
        return pickup;
    }

    public final boolean update() {
        int done = 0;
        boolean picked = false;
        // Collection requires the player to be less than one tile width and one tile height away
        // on stats[8] and stats[9].
        if (Math.abs(getPlayer().stats[8] - this.stats[8]) < TileMap2.tileWidth && Math.abs(getPlayer().stats[9] - this.stats[9]) < TileMap2.tileHeight) {
            switch (pickupType) {
                case 0:
                    if (picked = getPlayer().addItem(item)) {
                        getPlayer().addPopup(0, item.name);
                    }
                    break;
                case 1:
                    if (picked = getPlayer().addItemCount(itemId, 1)) {
                        getPlayer().addPopup(0, Item.consumableInfo[itemId][0]);
                    }
                    break;
                case 2:
                    if (picked = getPlayer().addGold(itemId)) {
                        getPlayer().addPopup(0, new StringBuffer().append("金钱").append(itemId).toString());
                    }
                    break;
            }
            // A failed collection shows the popup only once, because showFullMessage is cleared,
            // and the pickup stays on the ground.
            if (!picked && showFullMessage) {
                GameWorld.player.addPopup(0, "装备栏已满！");
                done = 0;
                showFullMessage = false;
            } else if (picked) {
                done = 1;
            }
        }
        // The counter is post-decremented from 10000, so the 10001st call still sees 0 and the
        // 10002nd call sees -1 and removes the pickup.
        if (lifetime-- < 0) {
            done = 1;
        }
        if (done != 0) {
            GameWorld.itemSlots[this.stats[1]] = null;
        }
        // Always returns true; removal happens only through the cleared slot.
        return true;
    }

    public final byte[][] getFrameTable() {
        return null;
    }

    public final void onStateChanged() {
    }

    public final Hero getPlayer() {
        return GameWorld.player;
    }

    public final void onReset() {
    }
}

/**
 * Places the actor three tiles from the player, cycling through four sides. All the placement
 * state lives in static fields that every instance shares. moveToNextCorner sets the position,
 * advances cornerIndex and records the result in lastX and lastY, along with the turn count. Once
 * released is set, onReset puts a fresh instance at originX and originY with flags 8 and 16 set.
 */
public final class Circler extends Actor {

    public static boolean active;
    public static boolean released;
    public static boolean launched;
    public static int originX;
    public static int originY;
    public static int lastX;
    public static int lastY;
    public static int savedCounter;
    public static int cornerIndex;
    public static Circler instance;
    public static final short[][] frameTable = {
        {0, 0, 0, 0}, 
        new short[0], 
        new short[0], 
        new short[0], 
        new short[0], 
        new short[0], 
        new short[0], 
        new short[0], 
        new short[0]
    };

    public final void onReset() {
        params = new short[18];
        // This only applies after moveToNextCorner has set released, and it uses originX and
        // originY exactly as they are stored.
        if (released) {
            this.stats[8] = (short) originX;
            this.stats[9] = (short) originY;
            this.setFlag(8);
            this.setFlag(16);
        }
    }

    public final void onStateChanged() {
        int i = 0;
        this.setAnimIndex(frameTable[stats[3]][(i << 2) + stats[14]]);
    }

    public final void moveToNextCorner() {
        released = true;
        this.setFlag(8);
        this.setFlag(16);
        launched = true;
        savedCounter = GameWorld.turnCount;
        // place three tiles away from the player, cycling left, right, up, down
        switch (cornerIndex) {
            case 0: {
                this.stats[8] = (short) (this.getPlayer().stats[8] - TileMap2.tileWidth * 3);
                this.stats[9] = this.getPlayer().stats[9];
                break;
            }
            case 1: {
                this.stats[8] = (short) (this.getPlayer().stats[8] + TileMap2.tileWidth * 3);
                this.stats[9] = this.getPlayer().stats[9];
                break;
            }
            case 2: {
                this.stats[8] = this.getPlayer().stats[8];
                this.stats[9] = (short) (this.getPlayer().stats[9] - TileMap2.tileHeight * 3);
                break;
            }
            case 3: {
                this.stats[8] = this.getPlayer().stats[8];
                this.stats[9] = (short) (this.getPlayer().stats[9] + TileMap2.tileHeight * 3);
                break;
            }
        }
        // The index wraps from 3 back to 0, so four calls visit left, right, above and below, and
        // the fifth call returns to the left.
        ++cornerIndex;
        if (cornerIndex > 3) {
            cornerIndex = 0;
        }
        // These are saved after the switch, so they hold the new placement. If cornerIndex were
        // outside 0..3, the switch would do nothing and the old position would be recorded.
        lastX = this.stats[8];
        lastY = this.stats[9];
    }

    public final Actor getPlayer() {
        return GameWorld.player;
    }

    public final byte[][] getFrameTable() {
        return null;
    }
}

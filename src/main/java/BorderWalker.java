/**
 * Moves the actor straight along its facing direction by a fixed step on each walk tick, and
 * switches it to state 8 once its position leaves the map's pixel area. onReset takes the step
 * from stats[16] and starts the actor in state 1. onStateChanged picks the animation from
 * frameTable, using the state as the row and the direction as the column.
 */
public final class BorderWalker extends Actor {

    public static final short[][] frameTable = {
        {0, 0, 0, 0}, 
        {0, 0, 0, 0}, 
        new short[0], 
        new short[0], 
        new short[0], 
        new short[0], 
        new short[0], 
        new short[0], 
        {0, 0, 0, 0}
    };

    public final void onReset() {
        params = new short[18];
        // onWalk adds this step to, or subtracts it from, one axis on each tick.
        params[2] = stats[16];
        stats[3] = 1;
    }

    public final void onStateChanged() {
        int i = 0;
        setAnimIndex(frameTable[stats[3]][(i << 2) + stats[14]]);
    }

    public final void onWalk() {
        switch (stats[14]) {
            case 0: {
                stats[8] = (short) (stats[8] - params[2]);
                break;
            }
            case 1: {
                stats[8] = (short) (stats[8] + params[2]);
                break;
            }
            case 2: {
                stats[9] = (short) (stats[9] - params[2]);
                break;
            }
            case 3: {
                stats[9] = (short) (stats[9] + params[2]);
                break;
            }
        }
        // The test uses strict greater-than, so a position exactly on pixelWidth or pixelHeight
        // still counts as inside.
        if (this.stats[8] < 0 || this.stats[8] > TileMap2.pixelWidth || this.stats[9] < 0 || this.stats[9] > TileMap2.pixelHeight) {
            this.setState((short) 8);
        }
    }

    public final byte[][] getFrameTable() {
        return new byte[][]{Actor.flagCodes, new byte[0]};
    }
}

/**
 * Stays in place: onStand does nothing, and onRecover returns to state 0 once the animation is
 * idle after its first tick. Only states 0 and 5 have animation rows, and the facing direction
 * selects the entry.
 */
public final class WaitingActor extends Actor {

    public static final short[][] frameTable = {
        {0, 0, 1, 1}, 
        new short[0], 
        new short[0], 
        new short[0], 
        new short[0], 
        {2, 2, 3, 3}, 
        new short[0], 
        new short[0], 
        new short[0]
    };

    public final void onReset() {
        params = new short[18];
    }

    public final void onStateChanged() {
        int i = 0;
        setAnimIndex(frameTable[stats[3]][(i << 2) + stats[14]]);
    }

    public final void onStand() {
    }

    public final void onRecover() {
        ++tick;
        if (tick > 1 && this.isIdle()) {
            this.setState((short) 0);
        }
    }

    public final byte[][] getFrameTable() {
        return new byte[][]{Actor.flagCodes, new byte[0]};
    }
}

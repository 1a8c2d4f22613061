/**
 * Rests in state 0 and, once its delay runs out, reacts to the player according to the behavior
 * value from the constructor. Behavior 0 wanders in a random direction, or turns by x and enters
 * state 9 when the player is in its near box. Behavior 1 starts moving when the player enters the
 * zone, stepping y down and x by the facing, and snaps home when the home point leaves the view.
 * Behavior 2 starts walking when the player is within one tile and not in state 0. update adds
 * state 9, which finishWait runs.
 */
public final class TargetChaser extends Actor {

    public static final short[][] frameTable = {
        {0, 0, 0, 0}, 
        {1, 1, 1, 1}, 
        {0, 0, 0, 0}, 
        {1, 1, 1, 1}, 
        {1, 1, 1, 1}, 
        new short[0], 
        new short[0], 
        new short[0], 
        {0, 0, 0, 0}, 
        {1, 1, 1, 1}
    };
    private int delay;
    private int behavior;

    public TargetChaser(int b) {
        behavior = b;
    }

    public final void onReset() {
        params = new short[20];
        params[2] = stats[16];
        // Width and height of the box that isNearTarget centres on the actor.
        params[18] = 100;
        params[19] = 100;
    }

    public final void onStateChanged() {
        int i = 0;
        setAnimIndex(frameTable[stats[3]][(i << 2) + stats[14]]);
    }

    public final boolean update() {
        if (!super.update()) {
            return false;
        }
        switch (stats[3]) {
            case 9: {
                this.finishWait();
                return false;
            }
            default: {
                return true;
            }
        }
    }

    public final void onStand() {
        // Any remaining delay blocks every behavior until it reaches zero.
        if (delay > 0) {
            --this.delay; 
            return;
        }
        switch (this.behavior) {
            case 0: {
                boolean near = this.isNearTarget();
                if (near) {
                    // Both checks run, but they are opposite tests, so exactly one of them sets
                    // the direction.
                    if (this.stats[8] > this.getTarget().stats[8]) {
                        this.setDir((short) 1);
                    }
                    if (this.stats[8] <= this.getTarget().stats[8]) {
                        this.setDir((short) 0);
                    }
                    this.setState((short) 9);
                } else {
                    this.setDir((short) Collision.random(2));
                    this.setState((short) 1);
                }
                break;
            }
            case 1: {
                boolean targetSeen = this.isTargetInZone();
                if (targetSeen) {
                    if (this.getTarget().stats[8] < this.stats[8]) {
                        this.setDir((short) 1);
                    } else {
                        this.setDir((short) 0);
                    }
                    this.setState((short) 1);
                }
                break;
            }
            case 2: {
                int tileDistY;
                int tileDistX = Math.abs(this.getTarget().stats[8] / TileMap2.tileWidth - this.stats[8] / TileMap2.tileWidth);
                tileDistY = Math.abs(this.getTarget().stats[9] / TileMap2.tileHeight - this.stats[9] / TileMap2.tileHeight);
                // Example: a player in tile (4,7) and the actor in tile (5,6) differ by one on
                // each axis, so diagonal neighbours count as close.
                if (tileDistX <= 1 && tileDistY <= 1 && this.getTarget().stats[3] != 0) {
                    this.setState((short) 1);
                }
            }
        }
    }

    public final void onWalk() {
        ++tick;
        switch (this.behavior) {
            case 0: {
                // A blocked move or leaving the zone steps back once and restores the facing
                // before resting for 10 ticks.
                boolean moved = this.tryMove(stats[14]);
                if (moved && this.isInZone()) {
                    if (this.isIdle()) {
                        this.delay = 10;
                        this.setState((short) 0);
                    }
                } else {
                    this.setDir((short) this.getOppositeDirection());
                    this.tryMove(stats[14]);
                    this.setDir((short) this.getOppositeDirection());
                    this.delay = 10;
                    this.setState((short) 0);
                }
                break;
            }
            case 1: {
                int nextX = 0;
                int nextY = 0;
                // Only directions 0 and 1 set a step. Any other direction leaves nextX and nextY
                // at 0, and those values go to setPosition.
                if (this.stats[14] == 1) {
                    nextX = this.stats[8] + this.params[2];
                    nextY = this.stats[9] - this.params[2];
                } else if (this.stats[14] == 0) {
                    nextX = this.stats[8] - this.params[2];
                    nextY = this.stats[9] - this.params[2];
                }
                // The bounds check uses the position from before this tick's step. While the actor
                // is outside, flag 16 stays cleared and its position is not changed here.
                if (this.stats[8] < 0 || this.stats[8] >= TileMap2.pixelWidth || this.stats[9] < 0 || this.stats[9] >= TileMap2.pixelHeight) {
                    this.clearFlag(16);
                } else {
                    this.setPosition((short) nextX, (short) nextY);
                }
                // As soon as the home point falls outside GameWorld.viewBounds, the actor is put
                // back home with flag 16 set and returns to state 0.
                boolean homeVisible = Collision.contains(this.homeX, this.homeY, GameWorld.viewBounds[0], GameWorld.viewBounds[1], GameWorld.viewBounds[2], GameWorld.viewBounds[3]);
                if (!homeVisible) {
                    this.setPosition(this.homeX, this.homeY);
                    this.setFlag(16);
                    this.setState((short) 0);
                }
                break;
            }
            case 2: {
                Math.abs(this.getTarget().stats[8] / TileMap2.tileWidth - this.stats[8] / TileMap2.tileWidth);
                Math.abs(this.getTarget().stats[9] / TileMap2.tileHeight - this.stats[9] / TileMap2.tileHeight);
                boolean idle = this.isIdle();
                if (idle) {
                    this.setState((short) 0);
                }
            }
        }
    }

    /**
     * Runs state 9, moving in the facing direction every tick until the animation goes idle, then
     * returning to state 0 with no delay.
     */
    public final void finishWait() {
        ++tick;
        this.tryMove(stats[14]);
        boolean idle = this.isIdle();
        if (idle) {
            this.delay = 0;
            this.setState((short) 0);
        }
    }

    public final boolean isInZone() {
        short[] bounds = this.getBounds();
        return Collision.contains(this.stats[8], this.stats[9], bounds[0], bounds[1], bounds[2], bounds[3]);
    }

    public final boolean isTargetInZone() {
        short[] bounds = this.getBounds();
        return Collision.contains(this.getTarget().stats[8], this.getTarget().stats[9], bounds[0], bounds[1], bounds[2], bounds[3]);
    }

    public final boolean isNearTarget() {
        // Example: params[18] and params[19] of 100 give a box reaching 50 pixels each side of the
        // actor.
        int left = this.stats[8] - (this.params[18] >> 1);
        int top = this.stats[9] - (this.params[19] >> 1);
        int right = this.stats[8] + (this.params[18] >> 1);
        int bottom = this.stats[9] + (this.params[19] >> 1);
        if (Collision.contains(this.getTarget().stats[8], this.getTarget().stats[9], left, top, right, bottom)) {
            return true;
        }
        return false;
    }

    /**
     * Only GameWorld.player is tracked.
     */
    public final Actor getTarget() {
        return GameWorld.player;
    }

    public final byte[][] getFrameTable() {
        return new byte[][]{Actor.flagCodes, new byte[0]};
    }
}

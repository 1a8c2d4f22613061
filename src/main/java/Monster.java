/**
 * 怪物敌人类。
 */
public final class Monster extends Actor {
    /**
     * Rows are indexed by state stats[3] and columns by direction stats[14]; only states 0 to 4
     * have entries.
     */
    public static final short[][] actionTable = {
        {0, 0, 1, 2}, {0, 0, 1, 2}, {0, 0, 1, 2},
        {0, 0, 1, 2}, {0, 0, 1, 2}, {}, {}, {}, {}
    };
    /**
     * Same layout as actionTable for variant 2, but states 1 and 4 use animations 3 to 5.
     */
    public static final short[][] moveTable = {
        {0, 0, 1, 2}, {3, 3, 4, 5}, {0, 0, 1, 2},
        {0, 0, 1, 2}, {3, 3, 4, 5}, {}, {}, {}, {}
    };
    private int variant;
    /**
     * Ticks left before onStand acts again; onWalk sets it to 30 when stopping.
     */
    private int cooldown;

    public Monster(int variant) {
        this.variant = variant;
    }

    /**
     * Copies stats[16] into params[2] and stats[15] into the state slot stats[3].
     */
    public final void onReset() {
        params = new short[18];
        params[2] = stats[16];
        stats[3] = stats[15];
    }

    public final boolean update() {
        if (!super.update()) {
            return false;
        }
        return true;
    }

    /**
     * Variant 0 always shows animation 0, variant 1 reads actionTable and variant 2 moveTable by
     * state and direction; other variants leave it unchanged.
     */
    public final void onStateChanged() {
        switch (this.variant) {
            case 0:
                super.setAnimIndex(actionTable[0][0]);
                break;
            case 1:
                super.setAnimIndex(actionTable[this.stats[3]][0 + stats[14]]);
                break;
            case 2:
                super.setAnimIndex(moveTable[this.stats[3]][0 + stats[14]]);
                break;
            default:
                break;
        }
    }

    /**
     * While cooldown is positive each call only counts down. Then, for stats[0] == 1, flag 16
     * tracks whether the nearest hero is inside the bounds; variant 2 picks a random direction 0
     * to 3 and starts walking.
     */
    public final void onStand() {
        if (this.cooldown > 0) {
            this.cooldown--;
            return;
        }
        if (this.stats[0] == 1) {
            if (this.isNearestInRange()) {
                this.setFlag(16);
            } else {
                this.clearFlag(16);
            }
        }
        if (this.variant == 2) {
            setDir((short) Collision.random(4));
            this.setState((short) 1);
        }
    }

    /**
     * Keeps walking while the move succeeds and its own position lies in getBounds, resting 30
     * ticks at state 0 once idle. Otherwise it turns round, steps back once, restores its facing
     * and rests 30 ticks.
     */
    public final void onWalk() {
        boolean moved = tryMove((int) this.stats[14]);
        if (this.isPlayerInRange() && moved) {
            if (isIdle()) {
                this.cooldown = 30;
                this.setState((short) 0);
            }
        } else {
            // 转向反方向退回一步，再恢复原方向
            this.setDir((short) getOppositeDirection());
            this.tryMove((int) this.stats[14]);
            this.setDir((short) getOppositeDirection());
            this.cooldown = 30;
            this.setState((short) 0);
        }
    }

    public final byte[][] getFrameTable() {
        return new byte[][] {flagCodes, new byte[0]};
    }

    public final boolean isPlayerInRange() {
        short[] b = this.getBounds();
        return Collision.contains(this.stats[8], this.stats[9], b[0], b[1],
            b[2], b[3]);
    }

    /**
     * Tests the nearest hero's position against this monster's bounds.
     */
    public final boolean isNearestInRange() {
        short[] b = this.getBounds();
        return Collision.contains(this.findNearestHero().stats[8],
            this.findNearestHero().stats[9], b[0], b[1], b[2], b[3]);
    }

    /**
     * Manhattan distance to each hero, starting from 10000; ties keep the earliest, and null
     * results when all are 10000 or more away.
     */
    public final Hero findNearestHero() {
        int bestDist = 10000;
        Hero nearest = null;
        for (int idx = 0; idx < GameWorld.heroes.length; idx++) {
            int dist = Math.abs(this.stats[8] -
                GameWorld.heroes[idx].stats[8])
                + Math.abs(this.stats[9] -
                    GameWorld.heroes[idx].stats[9]);
            if (bestDist > dist) {
                bestDist = dist;
                nearest = GameWorld.heroes[idx];
            }
        }
        return nearest;
    }
}

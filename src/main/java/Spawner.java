// Actor that periodically clones itself into a shared pool of up to 6 instances; only the first instance created spawns clones.
public final class Spawner extends Actor {

    private int lastX;
    private int lastY;
    private int cooldown;
    /**
     * Counted on every update of an active spawner, even when the base update fails, and reset to
     * 0 when a pool slot is reserved.
     */
    private long idleTicks;
    /**
     * Six clone slots shared by all spawners; the first create() allocates it.
     */
    private static Spawner[] pool;
    /**
     * Cooldown set after each clone.
     */
    public int cooldownReset = 10;
    /**
     * Hits counted by takeHit; onStand checks it against 3.
     */
    private int hitCount;
    private boolean charging;
    /**
     * Only the instance made by the first create() starts active. spawnClone sets each clone to
     * false, so only an active spawner counts idleTicks, clones itself and drops items on death.
     */
    public boolean active;
    /**
     * Slot reserved by onStand for spawnClone to fill, or -1 when none was found.
     */
    public static int poolIndex = -1;
    /**
     * Counts create() calls. The pool is allocated and the spawner marked active only when this
     * reaches 1.
     */
    private static int poolCount;

    public static final Spawner create() {
        poolCount++;
        Spawner spawner = new Spawner();
        if (poolCount == 1) {
            spawner.active = true;
            pool = new Spawner[6];
            poolIndex = -1;
        }
        return spawner;
    }

    public final void onReset() {
        // Mirrors Hunter's setup, but the dodge chance goes to params[27], and params[28] = 80
        // sets how many idle ticks must pass between clones.
        params = new short[29];
        params[8] = stats[16];
        params[9] = stats[17];
        params[10] = stats[18];
        params[11] = stats[19];
        params[15] = stats[21];
        params[17] = stats[22];
        params[14] = stats[20];
        params[16] = stats[23];
        params[2] = stats[24];
        params[4] = stats[25];
        params[5] = params[4];
        params[18] = stats[26];
        params[12] = stats[29];
        params[13] = stats[30];
        params[27] = stats[35];
        params[19] = stats[31];
        params[20] = stats[32];
        params[23] = stats[33];
        params[24] = stats[34];
        params[1] = 1;
        params[28] = 80;
    }

    /**
     * Private, so instances come only from create() or other code in this class.
     */
    private Spawner() {
    }

    public final void setState(short stateId) {
        super.setState(stateId);
    }

    public final void onStateChanged() {
        int j = 0;
        switch (stats[3]) {
            default:
                break;

            case 5:
                j = kind;
                break;

            case 6:
                j = hitType;
                break;
        }
        // The column is (j << 2) + direction, where j is kind in state 5, hitType in state 6 and 0
        // otherwise.
        super.setAnimIndex(frameTable[stats[3]][(j << 2) + (int) stats[14]]);
    }

    public final boolean update() {
        // Incremented before the base update, so the clone timer runs even on updates that return
        // early.
        if (active) {
            idleTicks += 1L;
        }
        if (!super.update()) {
            return false;
        }
        switch (stats[3]) {
            case 9:
                handleTargetTracking();
                return false;

            case 10:
                return false;

            case 11:
                // State 11 is the cloning state, driven by spawnClone each update.
                spawnClone();
                return false;
        }
        return true;
    }

    public final void onStand() {
        if (cooldown > 0) {
            cooldown--;
            return;
        }

        // Only when the timer passes params[28] does the spawner look for a slot. A slot is free
        // if it is null or its spawner has flag 256 set. With slots 0 and 1 live and slot 2 null,
        // poolIndex becomes 2.
        if (active && idleTicks > (long) params[28]) {
            poolIndex = -1;
            for (int k = 0; k < pool.length; k++) {
                if (pool[k] == null
                        || pool[k] != null
                        && pool[k].hasFlag(256)) {
                    poolIndex = k;
                    break;
                }
            }
            // idleTicks resets only when a slot was reserved, so with a full pool the spawner
            // retries on every stand update.
            if (poolIndex != -1) {
                setState((short) 11);
                idleTicks = 0L;
                return;
            } else {
                // While effectActive[3] is set, the spawner takes no action and stays standing.
                if (effectActive[3]) {
                } else {
                    if (hitCount >= 3) {
                        hitCount = 0;
                        setState((short) 5);
                    }
                    if (touchesTarget()) {
                        setState((short) 9);
                        return;
                    }
                    // With no hero in reach, it walks in a direction from Collision.random(4).
                    setDir((short) Collision.random(4));
                    setState((short) 1);
                    return;
                }
            }
        } else if (effectActive[3]) {
        } else {
            if (hitCount >= 3) {
                hitCount = 0;
                setState((short) 5);
            }
            if (touchesTarget()) {
                setState((short) 9);
                return;
            } else {
                setDir((short) Collision.random(4));
                setState((short) 1);
                return;
            }
        }
    }

    // Clones this actor into the reserved pool slot and pushes the clone and this actor 5 pixels apart.
    public final void spawnClone() {
        tick++;
        // Waits at least two ticks and for isIdle, so the clone appears once the cloning animation
        // has played.
        if (isIdle() && tick > 1) {

            Actor clone = GameWorld.spawnActor(this);
            clone.stats[5] = -1;
            // The cast needs spawnActor to return a Spawner. The clone is stored in the slot
            // onStand reserved and made inactive, so clones never clone.
            pool[poolIndex] = (Spawner) clone;
            pool[poolIndex].active = false;
            // Directions 0 and 1 separate the pair along y, and 2 and 3 along x. Each moves 5
            // pixels the opposite way, so they end 10 pixels apart.
            switch (stats[14]) {
                case 0: // '\0'
                    clone.stats[9] -= 5;
                    stats[9] += 5;
                    break;

                case 1: // '\001'
                    clone.stats[9] += 5;
                    stats[9] -= 5;
                    break;

                case 2: // '\002'
                    clone.stats[8] -= 5;
                    stats[8] += 5;
                    break;

                case 3: // '\003'
                    clone.stats[8] += 5;
                    stats[8] -= 5;
                    break;
            }
            // The spawner stands for cooldownReset updates before onStand runs its checks again.
            cooldown = cooldownReset;
            setState((short) 0);
            return;
        }
    }

    public final void onWalk() {
        boolean flag = tryMove(stats[14]);
        // As in Hunter, a failed step or leaving the zone makes the actor step back once, facing
        // unchanged, and stand with a 10-update cooldown.
        if (isInsideZone() && flag) {
            if (isIdle()) {
                cooldown = 10;
                setState((short) 0);
            }
            return;
        } else {
            setDir((short) getOppositeDirection());
            tryMove(stats[14]);
            setDir((short) getOppositeDirection());
            cooldown = 10;
            setState((short) 0);
            return;
        }
    }

    public final void onMoveTo() {
        moveTowardTarget();
    }

    public final void onCast() {
        if (isStrikeRow()) {
            strikeWithPower();
            // A strike frame that hits no hero advances frameIndex[1] by getRange(), as in Hunter.
            if (canHit() && !collidesWithActor()) {
                frameIndex[1] += getRange();
            }
        }
        // There is no follow-up attack. When the animation ends the spawner stands with cooldown
        // params[18].
        if (isIdle()) {
            cooldown = params[18];
            setState((short) 0);
            return;
        }
    }

    public final void onDie() {
        // Only the active spawner drops items; clones drop nothing, though super.onDie runs for
        // all.
        if (isIdle() && active) {
            int k = (stats[8] / TileMap2.tileWidth) * TileMap2.tileWidth + 1;
            int l = (stats[9] / TileMap2.tileHeight) * TileMap2.tileHeight + 1;
            int i1 = (k + TileMap2.tileWidth) - 2;
            int j1 = (l + TileMap2.tileHeight) - 2;
            if (Collision.chance(stats[28])) {
                PickupItem bonus = PickupItem.create((byte) -1, stats[27]);
                if (bonus != null)
                    bonus.setPosition((short) k, (short) l);
            }
            if (Collision.chance(stats[28])) {
                PickupItem gold = PickupItem.create((byte) 2, params[13]);
                if (gold != null)
                    gold.setPosition((short) i1, (short) j1);
            }
        }
        super.onDie();
    }

    public final void onRecover() {
        tick++;
        strikeWithPrevDir();
        // Unlike Hunter, recovery ends with a 5-update cooldown.
        if (tick > 1 && isIdle()) {
            cooldown = 5;
            setState((short) 0);
            hitType = 0;
            lastX = stats[8];
            lastY = stats[9];
        }
        // Widens the zone edges stats[10] to stats[13] by one tile past the position when a push
        // left the actor outside them.
        if (!isInsideZone()) {
            if (stats[8] < stats[10]) {
                stats[10] = (short) (stats[8] - TileMap2.tileWidth);
            } else if (stats[8] > stats[12]) {
                stats[12] = (short) (stats[8] + TileMap2.tileWidth);
            }
            if (stats[9] < stats[11]) {
                stats[11] = (short) (stats[9] - TileMap2.tileHeight);
                return;
            }
            if (stats[9] > stats[13]) {
                stats[13] = (short) (stats[9] + TileMap2.tileHeight);
                return;
            }
        }
    }

    public final void onGuard() {
        if (isIdle()) {
            if (charging) {
                setState((short) 5);
                charging = false;
                return;
            } else {
                setState((short) 0);
                return;
            }
        } else {
            return;
        }
    }

    public final boolean takeHit(Actor attacker, boolean interrupt) {
        // State 11 is also immune, so a clone in progress cannot be interrupted by a hit. Unlike
        // Hunter, gameFlags[39] is not checked.
        if (stats[3] == 7 || stats[3] == 5 || stats[3] == 11 || stats[3] == 6) {
            return false;
        }
        // A dodge with chance params[27] faces the attacker and leaves hitCount unchanged.
        if (Collision.chance(params[27])) {
            setDir(directionToActor(attacker));
            setState((short) 7);
            return false;
        } else {
            hitCount++;
            return super.takeHit(attacker, interrupt);
        }
    }

    private void handleTargetTracking() {
        tick++;
        // The actor re-aims at the nearest hero on the first tick and whenever isIdle is true.
        if ((tick == 1 || isIdle()) && findNearestTarget() != null) {
            setDir(directionToActor(findNearestTarget()));
        }
        boolean flag = tryMove(stats[14]);
        if (isInsideZone() && flag) {
            if (inAttackBox()) {
                setState((short) 5);
                return;
            }
            // Here touchesTarget is the reach rectangle, so tracking ends with a 10-update
            // cooldown when the nearest hero leaves it.
            if (!touchesTarget()) {
                cooldown = 10;
                setState((short) 0);
            }
            return;
        } else {
            setDir((short) getOppositeDirection());
            tryMove(stats[14]);
            setDir((short) getOppositeDirection());
            cooldown = 10;
            setState((short) 0);
            return;
        }
    }

    public final boolean collidesWithActor() {
        boolean flag = false;
        // Every hero is tested; the result is true if any receiveAttack returned true.
        for (int i = 0; i < GameWorld.heroes.length; i++) {
            if (Collision.intersects(getHitBox(), GameWorld.heroes[i].getCollisionBox())
                    && GameWorld.heroes[i].receiveAttack(this)) {
                flag = true;
            }
        }

        if (flag == true) {
            return true;
        } else {
            return false;
        }
    }

    public final boolean inAttackBox() {
        int x1 = 0;
        int y1 = 0;
        int x2 = 0;
        int y2 = 0;
        // The box reaches params[20] in the facing direction and is params[19] wide, centred
        // across it; directions outside 0 to 3 give an empty box at the origin.
        switch (stats[14]) {
            case 0: // '\0'
                x1 = stats[8] - params[20];
                y1 = stats[9] - (params[19] >> 1);
                x2 = x1 + params[20];
                y2 = y1 + params[19];
                break;

            case 1: // '\001'
                x1 = stats[8];
                y1 = stats[9] - (params[19] >> 1);
                x2 = x1 + params[20];
                y2 = y1 + params[19];
                break;

            case 2: // '\002'
                x1 = stats[8] - (params[19] >> 1);
                y1 = stats[9] - params[20];
                x2 = x1 + params[19];
                y2 = y1 + params[20];
                break;

            case 3: // '\003'
                x1 = stats[8] - (params[19] >> 1);
                y1 = stats[9];
                x2 = x1 + params[19];
                y2 = y1 + params[20];
                break;
        }
        for (int i = 0; i < GameWorld.heroes.length; i++) {
            if (Collision.contains(
                    GameWorld.heroes[i].stats[8],
                    GameWorld.heroes[i].stats[9], x1, y1, x2, y2)) {
                return true;
            }
        }

        return false;
    }


    public final boolean touchesTarget() {
        // Unlike Hunter's version, this uses the reach rectangle of params[23] by params[24]
        // centred on this actor, not the bounds box.
        int x1 = stats[8] - (params[23] >> 1);
        int y1 = stats[9] - (params[24] >> 1);
        int x2 = stats[8] + (params[23] >> 1);
        int y2 = stats[9] + (params[24] >> 1);
        return findNearestTarget() != null && Collision.contains(findNearestTarget().stats[8], findNearestTarget().stats[9], x1, y1, x2, y2);
    }

    // Returns true if actor's position is inside the movement zone
    public final boolean isInsideZone() {
        short[] box = getBounds();
        return Collision.contains(stats[8], stats[9], box[0], box[1], box[2], box[3]);
    }

    // Nearest hero by Manhattan distance; skips heroes with flag 0x100 set or without flags 0x08 and 0x10
    public final Hero findNearestTarget() {
        // Heroes 10000 or more away are never picked; ties keep the earlier slot.
        int bestDistance = 10000;
        int distance = 0;
        Hero nearest = null;
        for (int i = 0; i < GameWorld.heroes.length; i++) {
            if (GameWorld.heroes[i] == null || (GameWorld.heroes[i].stats[2] & 0x100) == 256 || (GameWorld.heroes[i].stats[2] & 8) != 8 || (GameWorld.heroes[i].stats[2] & 0x10) != 16) {
                continue;
            }
            distance = Math.abs(stats[8] - GameWorld.heroes[i].stats[8])
                    + Math.abs(stats[9] - GameWorld.heroes[i].stats[9]);
            if (bestDistance > distance) {
                bestDistance = distance;
                nearest = GameWorld.heroes[i];
            }
        }

        return nearest;
    }

    public final byte[][] getFrameTable() {
        return new byte[][]{
                Actor.flagCodes,
                null
        };
    }

    /**
     * Row 11 holds the cloning animation used in state 11; columns follow (j << 2) + direction.
     */
    public static final short frameTable[][] =
            {
                    {0, 0, 1, 2},
                    {3, 3, 4, 5},
                    {0, 0, 1, 2},
                    {0, 0, 1, 2},
                    {3, 3, 4, 5},
                    {6, 6, 7, 8},
                    {9, 9, 10, 11},
                    {0, 0, 1, 2},
                    {15, 15, 16, 17},
                    {3, 3, 4, 5},
                    {3, 3, 4, 5},
                    {20, 20, 18, 19}
            };
}

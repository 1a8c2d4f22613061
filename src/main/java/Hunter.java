/**
 * Drives an enemy that keeps to a home tile and attacks the nearest eligible hero. onStand waits
 * out its cooldown and does nothing while gameFlags[39] is 0. When a hero enters its bounds it
 * enters state 9, and otherwise it walks back to its home tile. In state 9, handleTargetTracking
 * turns toward the nearest hero and moves until a hero is in the attack box in front, then attacks
 * in state 5, where kind selects the animation set. takeHit either dodges into state 7 or counts
 * the hit, and three counted hits set charging and force a kind 1 attack.
 */
public final class Hunter extends Actor {

    private int lastX;
    private int lastY;
    /**
     * Updates that onStand skips. It is set to 10 after walking or tracking ends, to params[18]
     * after an attack, and to 0 after recovery.
     */
    private int cooldown;
    /**
     * Counts hits that got through takeHit; reaching 3 forces a kind 1 attack from onStand.
     */
    private int attackCount;
    private boolean charging;
    /**
     * The column is (kind << 2) + direction. Row 5 has eight entries, so kind 1 uses columns 4 to
     * 7: kind 1 facing direction 2 gives index 6, animation 19.
     */
    public static final short frameTable[][] =
            {
                    {0, 0, 1, 2},
                    {3, 3, 4, 5},
                    {0, 0, 1, 2},
                    {0, 0, 1, 2},
                    {3, 3, 4, 5},
                    {6, 6, 7, 8, 18, 18, 19, 20},
                    {9, 9, 10, 11},
                    {12, 12, 13, 14},
                    {15, 15, 16, 17},
                    {3, 3, 4, 5},
                    {3, 3, 4, 5}
            };

    public Hunter() {
    }

    public final void onReset() {
        params = new short[26];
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
        params[25] = stats[35];
        params[19] = stats[31];
        params[20] = stats[32];
        params[23] = stats[33];
        params[24] = stats[34];
        params[1] = 1;
    }

    public final void onStateChanged() {
        int i = 0;
        switch (stats[3]) {
            default:
                break;

            case 5:
                // Only state 5 uses kind; every other state reads the first four columns.
                i = kind;
                break;
        }
        super.setAnimIndex(frameTable[stats[3]][(i << 2) + (int) stats[14]]);
    }

    public final boolean update() {
        if (!super.update()) {
            return false;
        }
        switch (stats[3]) {
            case 9:
                handleTargetTracking();
                return false;

            case 10:
                return false;
        }
        return true;
    }

    public final void onStand() {
        if (cooldown > 0) {
            cooldown--;
            return;
        }
        // While gameFlags[39] is 0 the actor stays passive, and takeHit ignores hits as well.
        if (GameWorld.gameFlags[39] == 0) {
            return;
        }
        if (attackCount >= 3) {
            attackCount = 0;
            charging = true;
            kind = 1;
            setState((short) 5);
            return;
        }
        if (touchesTarget()) {
            setState((short) 9);
            return;
        }
        // Compares tile cells, not pixels, so any offset within the home tile counts as home. With
        // tileWidth 16, x = 40 and homeX = 35 both fall in column 2, so the actor does not move.
        if (stats[8] / TileMap2.tileWidth != homeX / TileMap2.tileWidth || stats[9] / TileMap2.tileHeight != homeY / TileMap2.tileHeight) {
            startMove(homeX, homeY, (short) 3, false);
            return;
        } else {
            return;
        }
    }

    public final void onWalk() {
        // tryMove reports whether the step succeeded. On failure, or when the actor left its zone,
        // it flips direction, steps back once and flips again, so it keeps its facing and then
        // stands.
        boolean flag = tryMove(stats[14]);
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
        if (charging) {
            charging = false;
        }
        if (isStrikeRow()) {
            strikeWithPower();
            if (canHit() && !collidesWithActor()) {
                // When canHit holds but collidesWithActor found no hero on a strike frame,
                // frameIndex[1] is advanced by getRange().
                frameIndex[1] += getRange();
            }
        }
        if (kind == 1) {
            TileMap tilemap = Actor.animPacks[stats[6]];
            // For kind 1 the effect plays when frameIndex[0] reaches the last frame of the row
            // stats[7] in the current animation pack, and only while frameIndex[1] is 0.
            if (frameIndex[0] + 1 >= tilemap.tileRowCounts[stats[7]]
                    && frameIndex[1] == 0) {
                GameWorld.showEffect(4, 300);
            }
        }
        if (isIdle()) {
            // A finished kind 0 attack may chain straight into a kind 1 attack with
            // Collision.chance(25); otherwise the actor stands with cooldown params[18].
            if (kind == 0 && Collision.chance(25)) {
                kind = 1;
                setState((short) 5);
                return;
            } else {
                cooldown = params[18];
                setState((short) 0);
                return;
            }
        } else {
            return;
        }
    }

    public final void onDie() {
        if (isIdle()) {
            // Drop points are the top-left and bottom-right corners of the actor's tile, inset by
            // 1 pixel. With a tile width of 16 and x = 37, the x values are 33 and 47.
            int i = (stats[8] / TileMap2.tileWidth) * TileMap2.tileWidth + 1;
            int j = (stats[9] / TileMap2.tileHeight) * TileMap2.tileHeight + 1;
            int k = (i + TileMap2.tileWidth) - 2;
            int l = (j + TileMap2.tileHeight) - 2;
            // Both drops roll stats[28] independently, so none, one or both may appear.
            if (Collision.chance(stats[28])) {
                PickupItem bonus = PickupItem.create((byte) -1, stats[27]);
                if (bonus != null)
                    bonus.setPosition((short) i, (short) j);
            }
            if (Collision.chance(stats[28])) {
                PickupItem gold = PickupItem.create((byte) 2, params[13]);
                if (gold != null)
                    gold.setPosition((short) k, (short) l);
            }
        }
        super.onDie();
    }

    public final void onRecover() {
        tick++;
        strikeWithPrevDir();
        // Waits at least two ticks and for isIdle before standing again with no cooldown.
        if (tick > 1 && isIdle()) {
            cooldown = 0;
            setState((short) 0);
            hitType = 0;
            lastX = stats[8];
            lastY = stats[9];
        }
        // If a push left the actor outside its zone, the zone edges stats[10] to stats[13] are
        // widened one tile past its position. With x = 5, left edge 10 and tile width 16, the left
        // edge becomes -11.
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
            // Once the animation ends, a pending charge turns into the state 5 attack; otherwise
            // the actor stands.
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
        if (GameWorld.gameFlags[39] == 0) {
            return false;
        }
        // States 7, 5 and 6 ignore hits and report false.
        if (stats[3] == 7 || stats[3] == 5 || stats[3] == 6) {
            return false;
        }
        // A dodge with chance params[25] turns the actor toward the attacker and does not count
        // toward attackCount.
        if (Collision.chance(params[25])) {
            setDir(directionToActor(attacker));
            setState((short) 7);
            return false;
        } else {
            attackCount++;
            return super.takeHit(attacker, interrupt);
        }
    }

    private void handleTargetTracking() {
        tick++;
        // The actor faces the nearest hero on the first tick and each time isIdle is true; between
        // those it keeps its heading.
        if ((tick == 1 || isIdle()) && findNearestTarget() != null) {
            setDir(directionToActor(findNearestTarget()));
        }
        boolean flag = tryMove(stats[14]);
        if (isInsideZone() && flag) {
            if (inAttackBox()) {
                // kind 1 is chosen with Collision.chance(25), and kind 0 otherwise.
                if (Collision.chance(25)) {
                    kind = 1;
                } else {
                    kind = 0;
                }
                setState((short) 5);
                return;
            }
            // Tracking ends with a 10-update cooldown when the nearest hero leaves the reach
            // rectangle.
            if (!inReachOfTarget()) {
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
        // Unlike Boss, this checks every hero and returns true if any receiveAttack returned true.
        // It never tests other actors.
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

    // Returns true if any hero stands inside the attack box in front of this actor
    public final boolean inAttackBox() {
        int x1 = 0;
        int y1 = 0;
        int x2 = 0;
        int y2 = 0;
        // The box is params[20] deep in the facing direction and params[19] wide, centred across
        // it. Direction 0 extends toward smaller x, 1 toward larger x, 2 toward smaller y and 3
        // toward larger y. With x = 100, depth 30 and direction 1, x spans 100 to 130. Any other
        // direction leaves the box at 0,0,0,0.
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

    // Returns true if the nearest hero is within the reach rectangle centred on this actor
    public final boolean inReachOfTarget() {
        // params[23] is the width and params[24] the height, halved by the shift, so an odd size
        // loses one pixel.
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

    public final boolean touchesTarget() {
        short[] box = getBounds();
        // Tests the nearest eligible hero against this actor's bounds box, and gives false if
        // there is none.
        return findNearestTarget() != null && Collision.contains(findNearestTarget().stats[8], findNearestTarget().stats[9], box[0], box[1], box[2], box[3]);

    }

    // Nearest hero by Manhattan distance; skips heroes with flag 0x100 set or without flags 0x08 and 0x10
    public final Hero findNearestTarget() {
        // Starting at 10000 means a hero that far away or farther is never chosen; on a tie the
        // earlier hero slot is kept.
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
}

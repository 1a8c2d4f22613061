public final class Hunter extends Actor {

    private int lastX;
    private int lastY;
    private int cooldown;
    private int attackCount;
    private boolean charging;
    public static final short frameTable10[][] =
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

    public final void initStats() {
        stats = new short[26];
        stats[8] = props[16];
        stats[9] = props[17];
        stats[10] = props[18];
        stats[11] = props[19];
        stats[15] = props[21];
        stats[17] = props[22];
        stats[14] = props[20];
        stats[16] = props[23];
        stats[2] = props[24];
        stats[4] = props[25];
        stats[5] = stats[4];
        stats[18] = props[26];
        stats[12] = props[29];
        stats[13] = props[30];
        stats[25] = props[35];
        stats[19] = props[31];
        stats[20] = props[32];
        stats[23] = props[33];
        stats[24] = props[34];
        stats[1] = 1;
    }

    public final void updateAnim() {
        int i = 0;
        switch (props[3]) {
            default:
                break;

            case 5:
                i = kind;
                break;
        }
        super.setAnimIndex(frameTable10[props[3]][(i << 2) + (int) props[14]]);
    }

    public final boolean update() {
        if (!super.update()) {
            return false;
        }
        switch (props[3]) {
            case 9:
                handleTargetTracking();
                return false;

            case 10:
                return false;
        }
        return true;
    }

    public final void onIdle() {
        if (cooldown > 0) {
            cooldown--;
            return;
        }
        if (Level.switches[39] == 0) {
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
        if (props[8] / GameCanvas.tileWidth != homeX / GameCanvas.tileWidth || props[9] / GameCanvas.tileHeight != homeY / GameCanvas.tileHeight) {
            startMove(homeX, homeY, (short) 3, false);
            return;
        } else {
            return;
        }
    }

    public final void onWalk() {
        boolean flag = tryMove(props[14]);
        if (isInsideZone() && flag) {
            if (isIdle()) {
                cooldown = 10;
                setState((short) 0);
            }
            return;
        } else {
            setDir((short) getOppositeDirection());
            tryMove(props[14]);
            setDir((short) getOppositeDirection());
            cooldown = 10;
            setState((short) 0);
            return;
        }
    }

    public final void onMoveTo() {
        moveTowardTarget();
    }


    public final void onAttack() {
        if (charging) {
            charging = false;
        }
        if (isAnimDone()) {
            strikeWithPower();
            if (canHit() && !collidesWithActor()) {
                animFrame[1] += getRange();
            }
        }
        if (kind == 1) {
            TileMap tilemap = Actor.animPacks[props[6]];
            if (animFrame[0] + 1 >= tilemap.tileRowCounts[props[7]]
                    && animFrame[1] == 0) {
                Level.showMessage(4, 300);
            }
        }
        if (isIdle()) {
            if (kind == 0 && Collision.chance(25)) {
                kind = 1;
                setState((short) 5);
                return;
            } else {
                cooldown = stats[18];
                setState((short) 0);
                return;
            }
        } else {
            return;
        }
    }

    public final void onDie() {
        if (isIdle()) {
            int i = (props[8] / GameCanvas.tileWidth) * GameCanvas.tileWidth + 1;
            int j = (props[9] / GameCanvas.tileHeight) * GameCanvas.tileHeight + 1;
            int k = (i + GameCanvas.tileWidth) - 2;
            int l = (j + GameCanvas.tileWidth) - 2;
            if (Collision.chance(props[28])) {
                PickupItem bonus = PickupItem.create((byte) -1, props[27]);
                bonus.setPosition((short) i, (short) j);
            }
            if (Collision.chance(props[28])) {
                PickupItem bonus1 = PickupItem.create((byte) 2, stats[13]);
                bonus1.setPosition((short) k, (short) l);
            }
        }
        super.onDie();
    }

    public final void onHurt() {
        tick++;
        strikeWithPrevDir();
        if (tick > 1 && isIdle()) {
            cooldown = 0;
            setState((short) 0);
            hitType = 0;
            lastX = props[8];
            lastY = props[9];
        }
        if (!isInsideZone()) {
            if (props[8] < props[10]) {
                props[10] = (short) (props[8] - GameCanvas.tileWidth);
            } else if (props[8] > props[12]) {
                props[12] = (short) (props[8] + GameCanvas.tileWidth);
            }
            if (props[9] < props[11]) {
                props[11] = (short) (props[9] - GameCanvas.tileHeight);
                return;
            }
            if (props[9] > props[13]) {
                props[13] = (short) (props[9] + GameCanvas.tileHeight);
                return;
            }
        }
    }

    public final void onDodge() {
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

    public final boolean attackTarget(Actor obj, boolean flag) {
        if (Level.switches[39] == 0) {
            return false;
        }
        if (props[3] == 7 || props[3] == 5 || props[3] == 6) {
            return false;
        }
        if (Collision.chance(stats[25])) {
            setDir(directionToActor(obj));
            setState((short) 7);
            return false;
        } else {
            attackCount++;
            return super.attackTarget(obj, flag);
        }
    }

    private void handleTargetTracking() {
        tick++;
        if (tick == 1 || isIdle()) {
            setDir(directionToActor(findNearestTarget()));
        }
        boolean flag = tryMove(props[14]);
        if (isInsideZone() && flag) {
            if (inAttackBox()) {
                if (Collision.chance(25)) {
                    kind = 1;
                } else {
                    kind = 0;
                }
                setState((short) 5);
                return;
            }
            if (!inReachOfTarget()) {
                cooldown = 10;
                setState((short) 0);
            }
            return;
        } else {
            setDir((short) getOppositeDirection());
            tryMove(props[14]);
            setDir((short) getOppositeDirection());
            cooldown = 10;
            setState((short) 0);
            return;
        }
    }

    public final boolean collidesWithActor() {
        boolean flag = false;
        for (int i = 0; i < Level.actors.length; i++) {
            if (Collision.boxesOverlap(getHitBox(), Level.actors[i].getCollisionBox())
                    && Level.actors[i].attack(this)) {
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
        switch (props[14]) {
            case 0: // '\0'
                x1 = props[8] - stats[20];
                y1 = props[9] - (stats[19] >> 1);
                x2 = x1 + stats[20];
                y2 = y1 + stats[19];
                break;

            case 1: // '\001'
                x1 = props[8];
                y1 = props[9] - (stats[19] >> 1);
                x2 = x1 + stats[20];
                y2 = y1 + stats[19];
                break;

            case 2: // '\002'
                x1 = props[8] - (stats[19] >> 1);
                y1 = props[9] - stats[20];
                x2 = x1 + stats[19];
                y2 = y1 + stats[20];
                break;

            case 3: // '\003'
                x1 = props[8] - (stats[19] >> 1);
                y1 = props[9];
                x2 = x1 + stats[19];
                y2 = y1 + stats[20];
                break;
        }
        for (int i = 0; i < Level.actors.length; i++) {
            if (Collision.pointInRect(
                    Level.actors[i].props[8],
                    Level.actors[i].props[9], x1, y1, x2, y2)) {
                return true;
            }
        }

        return false;
    }

    // Returns true if the nearest hero is within the reach rectangle centred on this actor
    public final boolean inReachOfTarget() {
        int x1 = props[8] - (stats[23] >> 1);
        int y1 = props[9] - (stats[24] >> 1);
        int x2 = props[8] + (stats[23] >> 1);
        int y2 = props[9] + (stats[24] >> 1);
        return Collision.pointInRect(findNearestTarget().props[8], findNearestTarget().props[9], x1, y1, x2, y2);
    }

    // Returns true if actor's position is inside the movement zone
    public final boolean isInsideZone() {
        short[] box = getBounds();
        return Collision.pointInRect(props[8], props[9], box[0], box[1], box[2], box[3]);
    }

    public final boolean touchesTarget() {
        short[] box = getBounds();
        return Collision.pointInRect(findNearestTarget().props[8], findNearestTarget().props[9], box[0], box[1], box[2], box[3]);

    }

    // Nearest hero by Manhattan distance; skips heroes with flag 0x100 set or without flags 0x08 and 0x10
    public final Hero findNearestTarget() {
        int index = 0;
        int index1 = 0;
        int k = 10000;
        int l = 0;
        Hero player = null;
        for (int i = 0; i < Level.actors.length; i++) {
            if (Level.actors[i] == null || (Level.actors[i].props[2] & 0x100) == 256 || (Level.actors[i].props[2] & 8) != 8 || (Level.actors[i].props[2] & 0x10) != 16) {
                continue;
            }
            l = Math.abs(props[8] - Level.actors[i].props[8])
                    + Math.abs(props[9] - Level.actors[i].props[9]);
            if (k > l) {
                k = l;
                player = Level.actors[i];
            }
        }

        return player;
    }

    public final byte[][] getFrameTable() {
        return new byte[][]{
                Actor.flagCodes,
                null
        };
    }
}

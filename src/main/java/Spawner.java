// Actor that periodically clones itself into a shared pool of up to 6 instances; only the first instance created spawns clones.
public final class Spawner extends Actor {

    private int lastX;
    private int lastY;
    private int cooldown;
    private long idleTicks;
    private static Spawner[] pool;
    public int cooldownReset = 10;
    private int hitCount;
    private boolean charging;
    public boolean active;
    public static int poolIndex = -1;
    private static int poolCount;

    public static final Spawner create() {
        poolCount++;
        Spawner bouncingShot = new Spawner();
        if (poolCount == 1) {
            bouncingShot.active = true;
            pool = new Spawner[6];
            poolIndex = -1;
        }
        return bouncingShot;
    }

    public final void initStats() {
        stats = new short[29];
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
        stats[27] = props[35];
        stats[19] = props[31];
        stats[20] = props[32];
        stats[23] = props[33];
        stats[24] = props[34];
        stats[1] = 1;
        stats[28] = 80;
    }

    private Spawner() {
    }

    public final void setState(short stateId) {
        super.setState(stateId);
    }

    public final void updateAnim() {
        int j = 0;
        switch (props[3]) {
            default:
                break;

            case 5:
                j = kind;
                break;

            case 6:
                j = hitType;
                break;
        }
        super.setAnimIndex(frameTable11[props[3]][(j << 2) + (int) props[14]]);
    }

    public final boolean update() {
        if (active) {
            idleTicks += 1L;
        }
        if (!super.update()) {
            return false;
        }
        switch (props[3]) {
            case 9:
                handleTargetTracking();
                return false;

            case 10:
                return false;

            case 11:
                spawnShot();
                return false;
        }
        return true;
    }

    public final void onIdle() {
        if (cooldown > 0) {
            cooldown--;
            return;
        }

        if (active && idleTicks > (long) stats[28]) {
            poolIndex = -1;
            for (int k = 0; k < pool.length; k++) {
                if (pool[k] == null
                        || pool[k] != null
                        && pool[k].hasFlag(256)) {
                    poolIndex = k;
                    break;
                }
            }
            if (poolIndex != -1) {
                setState((short) 11);
                idleTicks = 0L;
                return;
            } else {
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
                    setDir((short) Collision.randomInt(4));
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
                setDir((short) Collision.randomInt(4));
                setState((short) 1);
                return;
            }
        }
    }

    // Clones this actor into the reserved pool slot and pushes the clone and this actor 5 pixels apart.
    public final void spawnShot() {
        tick++;
        if (isIdle() && tick > 1) {

            Actor shot = null;
            shot = Level.spawnActor(this);
            shot.props[5] = -1;
            pool[poolIndex] = (Spawner) shot;
            pool[poolIndex].active = false;
            switch (props[14]) {
                case 0: // '\0'
                    shot.props[9] -= 5;
                    props[9] += 5;
                    break;

                case 1: // '\001'
                    shot.props[9] += 5;
                    props[9] -= 5;
                    break;

                case 2: // '\002'
                    shot.props[8] -= 5;
                    props[9] += 5;
                    break;

                case 3: // '\003'
                    shot.props[8] += 5;
                    props[9] -= 5;
                    break;
            }
            cooldown = cooldownReset;
            setState((short) 0);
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
        if (isAnimDone()) {
            strikeWithPower();
            if (canHit() && !collidesWithActor()) {
                animFrame[1] += getRange();
            }
        }
        if (isIdle()) {
            cooldown = stats[18];
            setState((short) 0);
            return;
        }
    }

    public final void onDie() {
        if (isIdle() && active) {
            int k = (props[8] / GameCanvas.tileWidth) * GameCanvas.tileWidth + 1;
            int l = (props[9] / GameCanvas.tileHeight) * GameCanvas.tileHeight + 1;
            int i1 = (k + GameCanvas.tileWidth) - 2;
            int j1 = (l + GameCanvas.tileWidth) - 2;
            if (Collision.chance(props[28])) {
                PickupItem bonus = PickupItem.create((byte) -1, props[27]);
                bonus.setPosition((short) k, (short) l);
            }
            if (Collision.chance(props[28])) {
                PickupItem bonus1 = PickupItem.create((byte) 2, stats[13]);
                bonus1.setPosition((short) i1, (short) j1);
            }
        }
        super.onDie();
    }

    public final void onHurt() {
        tick++;
        strikeWithPrevDir();
        if (tick > 1 && isIdle()) {
            cooldown = 5;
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
        if (props[3] == 7 || props[3] == 5 || props[3] == 11 || props[3] == 6) {
            return false;
        }
        if (Collision.chance(stats[27])) {
            setDir(directionToActor(obj));
            setState((short) 7);
            return false;
        } else {
            hitCount++;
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
                setState((short) 5);
                return;
            }
            if (!touchesTarget()) {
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


    public final boolean touchesTarget() {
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

    // Nearest hero by Manhattan distance; skips heroes with flag 0x100 set or without flags 0x08 and 0x10
    public final Hero findNearestTarget() {
        int index = 0;
        int index1 = 0;
        int k = 10000;
        int l = 0;
        Hero pickedTargetActor = null;
        for (int i = 0; i < Level.actors.length; i++) {
            if (Level.actors[i] == null || (Level.actors[i].props[2] & 0x100) == 256 || (Level.actors[i].props[2] & 8) != 8 || (Level.actors[i].props[2] & 0x10) != 16) {
                continue;
            }
            l = Math.abs(props[8] - Level.actors[i].props[8])
                    + Math.abs(props[9] - Level.actors[i].props[9]);
            if (k > l) {
                k = l;
                pickedTargetActor = Level.actors[i];
            }
        }

        return pickedTargetActor;
    }

    public final byte[][] getFrameTable() {
        return new byte[][]{
                Actor.flagCodes,
                null
        };
    }

    public static final short frameTable11[][] =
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

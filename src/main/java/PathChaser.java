/**
 * Drives an enemy through a state machine keyed on stats[3]. The states cover standing, walking,
 * following a tile path, striking with an optional aimed shot, recovering and dying with item
 * drops, plus states 9 to 12, which update dispatches after the base update. Most states end by
 * returning to state 0 with a cooldown, which onStand counts down before it reacts again.
 * findNearestTarget supplies the target: the closest hero by Manhattan distance among those that
 * qualify by flags. The zone from getBounds limits walking, and onGuard and onRecover widen
 * stats[10..13] when the actor ends up outside it.
 */
public final class PathChaser extends Actor {

    /**
     * Rows are indexed by state and hold one animation index per direction, 0 to 3. Row 2 is
     * empty, so onStateChanged cannot run while stats[3] is 2.
     */
    public static final short[][] stateFrames = {
        {0, 0, 1, 2}, 
        {3, 3, 4, 5}, 
        new short[0], 
        {0, 0, 1, 2}, 
        {3, 3, 4, 5}, 
        {6, 6, 7, 8}, 
        {9, 9, 10, 11}, 
        {12, 12, 13, 14}, 
        {15, 15, 16, 17}, 
        {3, 3, 4, 5}, 
        {3, 3, 4, 5}, 
        {18, 18, 18, 18}, 
        {19, 19, 19, 19}
    };
    /**
     * Ticks left before onStand reacts again. The walk, chase, wait, flee, recovery and guard
     * endings each set it.
     */
    private int cooldown;
    /**
     * Directions from PathFinder.findPath for the current onMoveTo trip; pathStep consumes one
     * entry per tile crossed.
     */
    public byte[] path = null;
    public int pathStep = 0;
    /**
     * Variant chosen in the constructor; only mode 2 fires shots from onGuard.
     */
    private int mode;

    public PathChaser(int m) {
        mode = m;
    }

    public final void onStateChanged() {
        byte i = 0;
        switch (stats[3]) {

            case 5:
                // In state 5 the column is kind times four plus the direction, so kind 0 uses
                // columns 0 to 3.
                i = kind;
                break;
        }
        setAnimIndex(stateFrames[stats[3]][(i << 2) + stats[14]]);
    }

    public final void onReset() {
        // Slots 18 to 23 copy stats 21 to 26: 18 is the cooldown after guarding, 19 and 20 size
        // the reach box, 23 gates the counter in takeHit.
        params = new short[24];
        short level = stats[16];
        params[2] = stats[20];
        // params[4] and params[5] both start as stats[19]. onDie later restores params[4] from
        // params[5] when the actor revives.
        params[5] = (params[4] = stats[19]);
        params[18] = stats[21];
        params[19] = stats[22];
        params[20] = stats[23];
        params[21] = stats[24];
        params[22] = stats[25];
        params[23] = stats[26];
        params[1] = 1;
        setLevel(level);
        // The actor starts in the state named by stats[15], not in state 0.
        stats[3] = stats[15];
    }

    public final boolean update() {
        // The base update must succeed first. States 9 to 12 are handled here and report false;
        // every other state reports true.
        if (!super.update()) {
            return false;
        }
        switch (stats[3]) {

            case 9:
                chaseTarget();
                return false;
            case 10:
                fleeOrTurn();
                return false;
            case 11:
                this.onPatrol();
                return false;
            case 12:
                waitAfterChase();
                return false;
            default:
                return true;
        }
    }

    public final void onStand() {
        // A running cooldown takes priority over everything else, so no zone or home check happens
        // while it is above zero.
        if (this.cooldown > 0) {
            --this.cooldown;
            return;
        }
        // While effectActive[3] is set, the actor neither starts a chase nor heads home.
        if (this.effectActive[3]) {
            return;
        }
        if (this.isTargetInZone()) {
            this.setState((short) 9);
            return;
        }
        // Tile cells are compared, not pixels, so the actor walks home only when it is in a
        // different tile. For example, with 16-pixel tiles, x 40 and home x 47 are both in tile 2
        // and count as home.
        if (this.stats[8] / TileMap2.tileWidth != this.homeX / TileMap2.tileWidth || this.stats[9] / TileMap2.tileHeight != this.homeY / TileMap2.tileHeight) {
            this.targetX = this.homeX;
            this.targetY = this.homeY;
            this.setState((short) 4);
        }
    }

    public final void onWalk() {
        boolean moved = this.tryMove(stats[14]);
        // A blocked move or a position outside the zone falls through to the back-off below.
        // Otherwise the walk ends only when the animation goes idle.
        if (this.isInZone() && moved) {
            if (this.isIdle()) {
                this.cooldown = 10;
                this.setState((short) 0);
            }
            return;
        }
        // The actor turns around, makes one move the opposite way, then turns back to its original
        // facing before resting for 10 ticks.
        this.setDir((short) this.getOppositeDirection());
        this.tryMove(stats[14]);
        this.setDir((short) this.getOppositeDirection());
        this.cooldown = 10;
        this.setState((short) 0);
    }

    public final void onMoveTo() {
        ++tick;
        // The path is computed only on the first tick of this state; later ticks just follow it.
        if (tick == 1) {
            int tileX = this.stats[8] / TileMap2.tileWidth;
            int tileY = this.stats[9] / TileMap2.tileHeight;
            int goalX = this.targetX / TileMap2.tileWidth;
            int goalY = this.targetY / TileMap2.tileHeight;
            // Example: start tile (5,2) and goal tile (1,6) give a box of x 1..5 and y 2..6. The
            // margin grows this to x -3..9 and y -2..10, which passes a width of 13 and a height
            // of 13.
            int minX = tileX <= goalX ? tileX : goalX;
            int minY = tileY <= goalY ? tileY : goalY;
            int maxX = tileX > goalX ? tileX : goalX;
            int maxY = tileY > goalY ? tileY : goalY;
            // search area: bounding box of start and goal plus a 4-tile margin
            minX -= 4;
            minY -= 4;
            maxX += 4;
            maxY += 4;
            // Width and height count tiles inclusively, which is why one is added.
            this.path = PathFinder.findPath(TileMap2.getObstacleMap(), minX, minY, maxX - minX + 1, maxY - minY + 1, tileX, tileY, goalX, goalY);
            // With no route the actor snaps back to its home position instead of walking;
            // pathStep is left as it was.
            if (this.path == null) {
                this.setPosition(this.homeX, this.homeY);
                this.setState((short) 0);
                return;
            }
            this.pathStep = 0;
        }
        // The tiles before and after the move decide whether the current path step is complete.
        int fromX = this.stats[8] / TileMap2.tileWidth;
        int fromY = this.stats[9] / TileMap2.tileHeight;
        // setDir is called only when the path asks for a different direction than the current
        // facing.
        if (this.stats[14] != this.path[this.pathStep]) {
            this.setDir((short) this.path[this.pathStep]);
        }
        this.tryMove(stats[14]);
        int toX = this.stats[8] / TileMap2.tileWidth;
        int toY = this.stats[9] / TileMap2.tileHeight;
        boolean stepDone = this.isStepValid(this.path[this.pathStep], fromX, fromY, toX, toY);
        // A step completes once the move crosses into a neighbouring tile that passes isStepValid.
        // Moves within a tile leave pathStep unchanged.
        if (stepDone) {
            ++this.pathStep;
            // Reaching the end of the path finishes the trip in state 0.
            if (this.pathStep >= this.path.length) {
                this.setState((short) 0);
            }
        } else {
            // While a step is still in progress, a target inside the zone interrupts the trip and
            // switches to chase state 9.
            boolean targetSeen = this.isTargetInZone();
            if (targetSeen) {
                this.setState((short) 9);
            }
        }
    }

    // the cases fall through, so a later direction's check also applies
    public final boolean isStepValid(byte direction, int fromX, int fromY, int toX, int toY) {
        boolean valid = false;
        // The differences are from minus to. Example: a move from tile (3,4) to (2,4) gives dx 1
        // and dy 0, which passes the direction 0 test.
        int dx = fromX - toX;
        int dy = fromY - toY;
        switch (direction) {
            case 0: {
                if (dx > 0 && dy == 0) {
                    valid = true;
                }
            }
            case 1: {
                if (dx < 0 && dy == 0) {
                    valid = true;
                }
            }
            case 2: {
                if (dx == 0 && dy > 0) {
                    valid = true;
                }
            }
            case 3: {
                if (dx == 0 && dy < 0) {
                    valid = true;
                }
            }
        }
        return valid;
    }

    public final void onGuard() {
        boolean idle;
        // The strike, the bounds widening and the shot happen only on strike rows. The idle check
        // below runs on every tick.
        if (this.isStrikeRow()) {
            this.strikeWithPower();
            // Guarding can carry the actor outside its zone, so the matching bound is moved to one
            // tile beyond its position. Example: with 16-pixel tiles, x 10 against a left bound of
            // 32 sets the left bound to -6.
            if (!this.isInZone()) {
                if (this.stats[8] < this.stats[10]) {
                    this.stats[10] = (short) (this.stats[8] - TileMap2.tileWidth);
                } else if (this.stats[8] > this.stats[12]) {
                    this.stats[12] = (short) (this.stats[8] + TileMap2.tileWidth);
                }
                if (this.stats[9] < this.stats[11]) {
                    this.stats[11] = (short) (this.stats[9] - TileMap2.tileHeight);
                } else if (this.stats[9] > this.stats[13]) {
                    this.stats[13] = (short) (this.stats[9] + TileMap2.tileHeight);
                }
            }
            boolean hit = this.canHit();
            if (hit) {
                boolean collided = this.collidesWithAny();
                // When no hero accepted the strike, frameIndex[1] is advanced by getRange.
                if (!collided) {
                    this.frameIndex[1] += this.getRange();
                }
                if (this.mode == 2 && this.findNearestTarget() != null) {
                    // With no hero that qualifies there is nothing to aim at, so no shot.
                    int angle = Collision.angleTo(this.findNearestTarget().stats[8] - this.stats[8], this.findNearestTarget().stats[9] - this.stats[9]);
                    // 256-step angle converted to degrees
                    int degrees = angle * 360 / 256;
                    // The spawn point is one tile toward the facing direction. Facing 0 also lifts
                    // it by 26 pixels, and facing 1 passes a different first bullet argument.
                    switch (this.stats[14]) {
                        case 0: {
                            Bullet.spawn(null, 5, this.stats[6], 18, -1, this.stats[8] - TileMap2.tileWidth, this.stats[9] - 26, 0, 0, degrees, 15, this);
                            break;
                        }
                        case 1: {
                            Bullet.spawn(null, 37, this.stats[6], 18, -1, this.stats[8] + TileMap2.tileWidth, this.stats[9], 0, 0, degrees, 15, this);
                            break;
                        }
                        case 2: {
                            Bullet.spawn(null, 5, this.stats[6], 18, -1, this.stats[8], this.stats[9] - TileMap2.tileHeight, 0, 0, degrees, 15, this);
                            break;
                        }
                        case 3: {
                            Bullet.spawn(null, 5, this.stats[6], 18, -1, this.stats[8], this.stats[9] + TileMap2.tileHeight, 0, 0, degrees, 15, this);
                            break;
                        }
                    }
                }
            }
        }
        // Once the guard animation is idle, the cooldown is taken from params[18], which onReset
        // copied from stats[21].
        idle = this.isIdle();
        if (idle) {
            this.cooldown = this.params[18];
            this.setState((short) 0);
        }
    }

    public final void onDie() {
        // Drops and revival wait until the death animation is idle; before that, only super.onDie
        // runs.
        if (this.isIdle()) {
            short slot = this.stats[27];
            // stats[27] holds the slot of a linked actor, and -1 means there is none.
            if (slot != -1) {
                // If the linked actor exists, has flag 8 and lacks flags 256 and 128, this actor
                // revives instead of dying. It clears flag 128, restores params[4] and returns to
                // state 0, skipping the drops and super.onDie.
                if (GameWorld.actors[slot] != null && !GameWorld.actors[slot].hasFlag(256) && GameWorld.actors[slot].hasFlag(8) && !GameWorld.actors[slot].hasFlag(128)) {
                    this.clearFlag(128);
                    this.params[4] = this.params[5];
                    this.setState((short) 0);
                    return;
                }
            }
            // The drop box is the current tile inset by one pixel.
            int left = this.stats[8] / TileMap2.tileWidth * TileMap2.tileWidth + 1;
            // Example: with 16-pixel tiles, x 37 is in tile 2, so left is 33 and right is 33 + 16
            // - 2 = 47.
            int top = this.stats[9] / TileMap2.tileHeight * TileMap2.tileHeight + 1;
            int right = left + TileMap2.tileWidth - 2;
            int bottom = top + TileMap2.tileHeight - 2;
            // Each drop rolls the stats[18] chance on its own, so zero, one or both items can
            // appear.
            if (Collision.chance(this.stats[18])) {
                PickupItem item = PickupItem.create((byte) -1, this.stats[17]);
                // create can return null, in which case nothing is placed.
                if (item != null)
                    item.setPosition((short) left, (short) top);
            }
            if (Collision.chance(this.stats[18])) {
                Actor drop = PickupItem.create((byte) 2, this.params[13]);
                // Actors with stats[0] equal to 34 drop at the player's position instead of the
                // tile corner.
                if (drop != null && this.stats[0] == 34) {
                    drop.setPosition(GameWorld.player.stats[8], GameWorld.player.stats[9]);
                } else if (drop != null) {
                    drop.setPosition((short) right, (short) bottom);
                }
            }
        }
        super.onDie();
    }

    public final boolean takeHit(Actor attacker, boolean interrupt) {
        // States 5, 6 and 7 ignore hits entirely and report false.
        if (this.stats[3] == 7 || this.stats[3] == 5 || this.stats[3] == 6) {
            return false;
        }
        // With chance params[23], the actor turns to the attacker and enters state 7 instead of
        // taking the hit. State 7 is one of the ignored states, so further hits are refused until
        // it leaves that state.
        if (Collision.chance(this.params[23])) {
            this.setDir(this.directionToActor(attacker));
            this.setState((short) 7);
            return false;
        }
        return super.takeHit(attacker, interrupt);
    }

    public final void onRecover() {
        ++tick;
        this.strikeWithPrevDir();
        // tick must pass 1, so the first recovery frame never ends the state, even if the
        // animation is already idle.
        if (tick > 1 && this.isIdle()) {
            this.cooldown = 10;
            this.setState((short) 0);
            this.hitType = 0;
        }
        // This repeats onGuard's widening of stats[10..13] on every recovery tick.
        if (!this.isInZone()) {
            if (this.stats[8] < this.stats[10]) {
                this.stats[10] = (short) (this.stats[8] - TileMap2.tileWidth);
            } else if (this.stats[8] > this.stats[12]) {
                this.stats[12] = (short) (this.stats[8] + TileMap2.tileWidth);
            }
            if (this.stats[9] < this.stats[11]) {
                this.stats[11] = (short) (this.stats[9] - TileMap2.tileHeight);
            } else if (this.stats[9] > this.stats[13]) {
                this.stats[13] = (short) (this.stats[9] + TileMap2.tileHeight);
            }
        }
    }

    private void chaseTarget() {
        ++tick;
        // Facing is refreshed on the first tick and each time the animation goes idle, not on
        // every tick.
        if ((tick == 1 || this.isIdle()) && this.findNearestTarget() != null) {
            this.setDir(this.directionToActor(this.findNearestTarget()));
        }
        boolean moved = this.tryMove(this.stats[14]);
        // A hero inside the reach box from overlapsObject switches the actor to state 5. Losing
        // sight of every target rests it for 5 ticks.
        if (this.isInZone() && moved) {
            boolean inReach = this.overlapsObject();
            if (inReach) {
                this.setState((short) 5);
                return;
            }
            boolean targetSeen = this.isTargetInZone();
            if (!targetSeen) {
                this.cooldown = 5;
                this.setState((short) 0);
            }
            return;
        }
        // A blocked move or leaving the zone triggers the same back-off as onWalk.
        this.setDir((short) this.getOppositeDirection());
        this.tryMove(stats[14]);
        this.setDir((short) this.getOppositeDirection());
        this.cooldown = 10;
        this.setState((short) 0);
    }

    private void waitAfterChase() {
        boolean idle = this.isIdle();
        // The actor waits for the animation to finish, then rests for 10 ticks.
        if (idle) {
            this.cooldown = 10;
            this.setState((short) 0);
        }
    }

    private void fleeOrTurn() {
        ++tick;
        if ((tick == 1 || this.isIdle()) && this.findNearestTarget() != null) {
            // face the target, then turn away from it
            this.setDir(this.directionToActor(this.findNearestTarget()));
            this.setDir((short) this.getOppositeDirection());
        }
        boolean moved = this.tryMove(stats[14]);
        // When the flight is blocked or leaves the zone, the actor turns onto the other axis.
        // Along x it picks 2 if its y is not greater than the target's, otherwise 3. Along y it
        // picks 0 if its x is not greater than the target's, otherwise 1.
        if ((!this.isInZone() || !moved) && this.findNearestTarget() != null) {
            short selfX = this.stats[8];
            short selfY = this.stats[9];
            short targetPosX = this.findNearestTarget().stats[8];
            short targetPosY = this.findNearestTarget().stats[9];
            switch (this.stats[14]) {
                case 0: 
                case 1: {
                    if (selfY <= targetPosY) {
                        this.setDir((short) 2);
                    } else {
                        this.setDir((short) 3);
                    }
                    break;
                }
                case 2: 
                case 3: {
                    if (selfX <= targetPosX) {
                        this.setDir((short) 0);
                    } else {
                        this.setDir((short) 1);
                    }
                }
            }
        }
        boolean idle = this.isIdle();
        if (idle) {
            // Unlike the other states, fleeing ends with no cooldown.
            this.cooldown = 0;
            this.setState((short) 0);
        }
    }

    public final void onPatrol() {
        // stats[28] and stats[29] size a box centred on the actor. A qualifying hero inside it
        // moves the actor to state 12.
        boolean inRange = this.isNearestInRange();
        if (inRange) {
            this.setState((short) 12);
        }
    }

    public final boolean collidesWithAny() {
        int hit = 0;
        for (int i = 0; i < GameWorld.heroes.length; ++i) {
            if (Collision.intersects(this.getHitBox(), GameWorld.heroes[i].getCollisionBox()) && GameWorld.heroes[i].receiveAttack(this)) {
                hit = 1;
            }
        }
        if (hit == 1) {
            return true;
        }
        return false;
    }

    public final boolean overlapsObject() {
        int left = 0;
        int top = 0;
        int right = 0;
        int bottom = 0;
        switch (this.stats[14]) {
            case 0: {
                // Directions 0 and 1 place a box of length params[20] before or after x;
                // directions 2 and 3 do the same along y. The cross size params[19] is centred, so
                // a value of 20 gives 10 pixels either side.
                left = this.stats[8] - this.params[20];
                top = this.stats[9] - (this.params[19] >> 1);
                right = left + this.params[20];
                bottom = top + this.params[19];
                break;
            }
            case 1: {
                left = this.stats[8];
                top = this.stats[9] - (this.params[19] >> 1);
                right = left + this.params[20];
                bottom = top + this.params[19];
                break;
            }
            case 2: {
                left = this.stats[8] - (this.params[19] >> 1);
                top = this.stats[9] - this.params[20];
                right = left + this.params[19];
                bottom = top + this.params[20];
                break;
            }
            case 3: {
                left = this.stats[8] - (this.params[19] >> 1);
                top = this.stats[9];
                right = left + this.params[19];
                bottom = top + this.params[20];
                break;
            }
        }
        // Only hero positions are tested, not their boxes, and the first hero inside ends the
        // search.
        for (int i = 0; i < GameWorld.heroes.length; ++i) {
            if (!Collision.contains(GameWorld.heroes[i].stats[8], GameWorld.heroes[i].stats[9], left, top, right, bottom)) continue;
            return true;
        }
        return false;
    }

    public final boolean isInZone() {
        short[] bounds = this.getBounds();
        return Collision.contains(this.stats[8], this.stats[9], bounds[0], bounds[1], bounds[2], bounds[3]);
    }

    public final boolean isTargetInZone() {
        short[] bounds = this.getBounds();
        // With no qualifying hero, this returns false before the bounds are checked.
        return this.findNearestTarget() != null && Collision.contains(this.findNearestTarget().stats[8], this.findNearestTarget().stats[9], bounds[0], bounds[1], bounds[2], bounds[3]);
    }

    public final boolean isNearestInRange() {
        // The halves use integer division, so a width of 25 reaches 12 pixels either side.
        if (this.findNearestTarget() != null && Collision.contains(this.findNearestTarget().stats[8], this.findNearestTarget().stats[9], this.stats[8] - this.stats[28] / 2, this.stats[9] - this.stats[29] / 2, this.stats[8] + this.stats[28] / 2, this.stats[9] + this.stats[29] / 2)) {
            return true;
        }
        return false;
    }

    public final Hero findNearestTarget() {
        int dx = 0;
        int dy = 0;
        int best = 10000;
        int dist = 0;
        Hero nearest = null;
        for (int i = 0; i < GameWorld.heroes.length; ++i) {
            // Skips empty slots, heroes with flag 256 and heroes missing flag 8 or 16, reading the
            // flags directly from stats[2].
            if (GameWorld.heroes[i] == null || (GameWorld.heroes[i].stats[2] & 256) == 256 || (GameWorld.heroes[i].stats[2] & 8) != 8 || (GameWorld.heroes[i].stats[2] & 16) != 16) continue;
            dx = Math.abs(this.stats[8] - GameWorld.heroes[i].stats[8]);
            dy = Math.abs(this.stats[9] - GameWorld.heroes[i].stats[9]);
            dist = dx + dy;
            // The strict comparison keeps the first hero on a tie, and a hero 10000 or more away
            // is never picked. Example: dx 3 and dy 4 give a distance of 7.
            if (best <= dist) continue;
            best = dist;
            nearest = GameWorld.heroes[i];
        }
        return nearest;
    }

    public final byte[][] getFrameTable() {
        return new byte[][]{Actor.flagCodes, new byte[0]};
    }
}

/* Represents an enemy actor in the game. Handles state transitions,
 * pathfinding, attack behaviors, and drop items.
 */
public final class Enemy extends Actor {

	/* Animation frame map for the enemy states.
	 * Used to set animation indexes based on current state and direction.
	 */
    public static final short[][] frameTable = 
    	{
        {0, 0, 1, 2},
        {3, 3, 4, 5},
        {0, 0, 1, 2},
        {0, 0, 1, 2},
        {3, 3, 4, 5},
        {6, 6, 7, 8},
        {9, 9, 10, 11, 12, 12, 13, 14, 15, 15, 16, 17},
        {18, 18, 19, 20},
        {21, 21, 22, 23},
        {3, 3, 4, 5},
        {24, 24, 25, 26},
        {3, 3, 4, 5},
        {29, 29, 28, 30}
    };


    /* Mode of the enemy, determining its behavior (e.g., special attack patterns).
     */
    private int mode;

    /* Internal cooldown timer used to space out actions.
     */
    private int cooldown;

    /* Byte array representing a path for enemy movement. Default is null (no path set).
     */
    public byte[] path;

    /*Current step (index) in the enemy's path.
     */
    public int pathStep;


    /* Constructs a new Enemy with the specified mode.
     */
    public Enemy(int mode) {
    	//Initialize fields
        this.path = null;
        // Stays 0 until a path is computed on the first tick of the move state.
        this.pathStep = 0;

        this.mode = mode;
    }

    /* Updates enemy logic. If not active, returns early.
     * Delegates to state-specific methods for certain states.
     */
    public final boolean update() {
        // The base update decides first; false from it skips all enemy-specific handling.
        if (!super.update()) {
            return false;
        }
        // States 9 to 12 are handled here and return false; every other state returns true.
        switch (this.stats[3]) {
            case 9:
                this.chaseState();
                return false;
            case 10:
            	this.retreatState();
            	return false;
            case 11:
            	this.fleeState();
            	return false;
	        //This is a passive state, so no action is needed.
            case 12:
                return false;
        }
        return true;
    }

    /* Initializes enemy parameters from its stats and sets the initial state.
     */
    public final void onReset() {
        // The 24 slots include params[19] to params[23], which are read by the attack box and
        // attack chance checks.
        this.params = new short[24];
        short value = this.stats[16];
        this.params[2] = this.stats[20];
        // params[4] and params[5] start out equal.
        this.params[5] = this.params[4] = this.stats[19];
        this.params[18] = this.stats[21]; //Cooldown after casting
        this.params[19] = this.stats[22]; //Attack Box
        this.params[20] = this.stats[23];
        this.params[21] = this.stats[24];
        this.params[22] = this.stats[25];
        this.params[23] = this.stats[26];
        // The start state comes from stats[15], so it must be a valid row of frameTable.
        this.stats[3] = this.stats[15];
        this.params[1] = 1;
        this.setLevel(value);
    }

    /* Updates the animation frame based on the current state 
     * and its assigned animation table.
     */
    public final void onStateChanged() {
        byte sub = 0;
        switch (this.stats[3]) {
            case 5: {
                sub = this.kind;
                break;
            }
            case 6: {
                sub = this.hitType;
                break;
            }
        }
        // Each row holds four directions per group; sub picks the group, so row 6 with sub 2 and
        // direction 1 gives entry 9, which is frame 16.
        this.setAnimIndex(frameTable[this.stats[3]][(sub << 2) + this.stats[14]]);
    }

    /* Defines idle behavior.
     * Handles cooldown and transitions to states (e.g., chase or return home).
     */
    public final void onStand() {
    	//If cooldown is active, do nothing.
        if (this.cooldown > 0) {
            // The cooldown is counted down one frame at a time, and no other idle check runs until
            // it reaches 0.
            --this.cooldown;
            return;
        }
        //Enemy types 26 and 27 stay passive while world flag 40 is not set.
        if ((this.stats[0] == 26 || this.stats[0] == 27) && GameWorld.gameFlags[40] == 0) {
            return;
        }
        if (this.effectActive[3]) {
            return;
        }
        //If the nearest target is within bounds, start chasing.
        if (this.isTargetNear()) {
            this.setState((short) 9);
            return;
        }
        //If away from the home tile, head back home.
        if (this.stats[8] / TileMap2.tileWidth != this.homeX / TileMap2.tileWidth || this.stats[9] / TileMap2.tileHeight != this.homeY / TileMap2.tileHeight) {
            this.targetX = this.homeX;
            this.targetY = this.homeY;
            this.setState((short) 4);
        }
    }

    /* Moves in the facing direction while inside the safe zone;
     * otherwise steps back and returns to idle.
     */
    public final void onWalk() {
        // stats[14] is the facing direction, 0 to 3.
        boolean moved = this.tryMove((int) this.stats[14]);
        // If in safe zone, return to idle state
        if (this.isInSafeZone() && moved) {
            if (this.isIdle()) {
                this.cooldown = 10;
                this.setState((short) 0);
            }
        } else {
        	// Move outside safe zone (reverse direction)
            this.setDir((short) this.getOppositeDirection());
            this.tryMove((int) this.stats[14]);
            this.setDir((short) this.getOppositeDirection());
            this.cooldown = 10;
            this.setState((short) 0);
        }
    }

    /* Behavior when moving toward a target position.
     * Follows a computed path to the target tile.
     */
    public final void onMoveTo() {
    	// With flag 512 the base movement is used
    	if (this.hasFlag(512)) {
            super.onMoveTo();
            return;
        }
        // tick is counted per state; it is 1 only on the first update after entering the state.
        ++this.tick;
        int startTx;
        int startTy;
        if (this.tick == 1) {
        	//on the first tick of this state, cache the enemy's current tile coordinates (startTx, startTy),
        	// along with their target tile coordinates (endTx, endTy).
            startTx = this.stats[8] / TileMap2.tileWidth;
            startTy = this.stats[9] / TileMap2.tileHeight;
            int endTx = this.targetX / TileMap2.tileWidth;
            int endTy = this.targetY / TileMap2.tileHeight;
            // Determine bounding box for pathfinding (expand by 4 tiles in all directions).
            int xMin = (startTx <= endTx ? startTx : endTx) - 4;
            int yMin = (startTy <= endTy ? startTy : endTy) - 4;
            int xMax = (startTx > endTx ? startTx : endTx) + 4;
            int yMax = (startTy > endTy ? startTy : endTy) + 4;
            // Attempt to compute a path using PathFinder.
            this.path = PathFinder.findPath(TileMap2.getObstacleMap(),
                    xMin, yMin,
                    xMax - xMin + 1, yMax - yMin + 1,
                    startTx, startTy,
                    endTx, endTy);
            //If no path is found, go back home and idle
            if (this.path == null) {
            	// With no route the enemy jumps straight home instead of walking.
            	this.setPosition(this.homeX, this.homeY);
                this.setState((short) 0);
                return;
            }
            //reset pathStep to 0. The actor will follow this.path step by step.
            this.pathStep = 0;
        }
        startTx = this.stats[8] / TileMap2.tileWidth;
        startTy = this.stats[9] / TileMap2.tileHeight;
        // path holds one direction byte per tile step.
        if (this.stats[14] != this.path[this.pathStep]) {
            this.setDir((short) this.path[this.pathStep]);
        }
        this.tryMove((int) this.stats[14]);
        int nowTx = this.stats[8] / TileMap2.tileWidth;
        int nowTy = this.stats[9] / TileMap2.tileHeight;
        // A step counts as done only once the tile changed in that step's direction; otherwise the
        // same step is tried again next frame.
        if (this.isFacing(this.path[this.pathStep], startTx, startTy, nowTx, nowTy)) {
            ++this.pathStep;
            if (this.pathStep >= this.path.length) {
            	//When pathStep exceeds the number of nodes in the path, assume the enemy has reached the target. Idle
                this.setState((short) 0);
            }
        } else if (this.isTargetNear()) {
            this.setState((short) 9);
        }
    }

    /* Enemy attack logic while in cast state.
     * Strikes nearby targets; modes 1 and 3 also fire a projectile towards the nearest target.
     */
    public final void onCast() {
        // The strike happens only on a strike row of the cast animation.
        if (this.isStrikeRow()) {
            this.strikeWithPower();
            if (this.canHit()) {
                if (!this.isOverlapping()) {
                    // When no hero was hit, frameIndex[1] is increased by getRange().
                    this.frameIndex[1] += this.getRange();
                }
                if ((this.mode == 1 || this.mode == 3) && this.nearestTarget() != null) {
                    // angleTo works on a 0 to 255 circle, so it is scaled to degrees because spawn
                    // rejects angles outside 0 to 359; for example 64 becomes 90.
                    final int angle2 = Collision.angleTo(this.nearestTarget().stats[8] - this.stats[8], this.nearestTarget().stats[9] - this.stats[9]) * 360 / 256;
                    switch (this.stats[14]) {
                        case 0: {
                            // The spawn point is moved one tile toward the facing side; up and
                            // down use the tile height.
                            Bullet.spawn(null, 5, this.stats[6], 31, -1, this.stats[8] - TileMap2.tileWidth, this.stats[9] - 26, 0, 0, angle2, 15, this);
                            break;
                        }
                        case 1: {
                            Bullet.spawn(null, 37, this.stats[6], 31, -1, this.stats[8] + TileMap2.tileWidth, this.stats[9], 0, 0, angle2, 15, this);
                            break;
                        }
                        case 2: {
                            Bullet.spawn(null, 5, this.stats[6], 32, -1, this.stats[8], this.stats[9] - TileMap2.tileHeight, 0, 0, angle2, 15, this);
                            break;
                        }
                        case 3: {
                            Bullet.spawn(null, 5, this.stats[6], 33, -1, this.stats[8], this.stats[9] + TileMap2.tileHeight, 0, 0, angle2, 15, this);
                            break;
                        }
                    }
                }
            }
        }
        if (this.isIdle()) {
            // The wait before the next action comes from stats[21], copied in onReset.
            this.cooldown = this.params[18];
            this.setState((short) 0);
        }
    }

    /* Takes a hit from the attacker.
     * Overrides the base behavior in Actor.java.
     * In state 12, the linked actor stored in stats[27] is switched to state 2.
     * @return true if the hit was taken.
     */
    public final boolean takeHit(final Actor attacker, final boolean interrupt) {
        // Enemy types 26 and 27 cannot be hit while world flag 40 is 0.
        if ((this.stats[0] == 26 || this.stats[0] == 27) && GameWorld.gameFlags[40] == 0) {
            return false;
        }
        short index;
        // stats[27] is an actor index, and -1 means none; that actor must exist and carry flag 8
        // but neither 256 nor 128.
        if (this.stats[3] == 12 && (index = this.stats[27]) != -1 && GameWorld.actors[index] != null && !GameWorld.actors[index].hasFlag(256) && GameWorld.actors[index].hasFlag(8) && !GameWorld.actors[index].hasFlag(128)) {
            GameWorld.actors[index].setState((short) 2);
        }
        // States 5, 6 and 7 ignore new hits, so an attack or recovery is not interrupted.
        if (this.stats[3] == 7 || this.stats[3] == 5 || this.stats[3] == 6) {
            return false;
        }
        // params[23] is the percent chance of turning toward the attacker and entering state 7
        // instead of taking the hit.
        if (Collision.chance(this.params[23])) {
            this.setDir(this.directionToActor(attacker));
            this.setState((short) 7);
            return false;
        }
        return super.takeHit(attacker, interrupt);
    }

    /* Post-attack recovery logic.
     * Manages various recovery behaviors depending on hit type.
     */
    public final void onRecover() {
        ++this.tick;
        boolean forceRetreat = false;
        switch (this.hitType) {
            case 0: {
                this.strikeWithPrevDir();
                break;
            }
            case 1: {
                this.dash();
                break;
            }
            case 2: {
                this.dash();
                // Hit type 2 can end early, at a one percent chance per frame, once the last frame
                // is reached and frameIndex[1] is over 20.
                if (this.frameIndex[0] + 1 >= Actor.animPacks[this.stats[6]].tileRowCounts[this.stats[7]] && this.frameIndex[1] > 20 && Collision.chance(1)) {
                    forceRetreat = true;
                    break;
                }
                break;
            }
        }
        // tick > 1 makes sure the animation ran for at least one frame before isIdle is trusted.
        if (forceRetreat || this.tick > 1 && this.isIdle()) {
            if (this.hitType == 2) {
                this.setState((short) 10);
            } else {
                this.cooldown = 10;
                this.setState((short) 0);
            }
            // hitType is cleared only after it has picked the next state.
            this.hitType = 0;
        }
        if (this.isInSafeZone()) {
            return;
        }
        // When knocked outside its bounds the enemy widens them to one tile past its position, so
        // the safe zone follows it.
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

    /* Enemy death logic.
     * Handles item drop spawn logic
     */
    public final void onDie() {
        if (this.isIdle()) {
        	// Tile-aligned with a one-pixel inset; for example x 37 with 16-pixel tiles gives 33.
        	short x = (short) (this.stats[8] / TileMap2.tileWidth * TileMap2.tileWidth + 1);
            short y = (short) (this.stats[9] / TileMap2.tileHeight * TileMap2.tileHeight + 1);
            short fx = (short) (x + TileMap2.tileWidth - 2);
            short fy = (short) (y + TileMap2.tileHeight - 2);
            // Both drops roll separately against the same chance in stats[18], so none, one or
            // both can drop.
            if (Collision.chance(this.stats[18])) {
            	PickupItem item = PickupItem.create((byte) -1, this.stats[17]);
                if (item != null)
                    item.setPosition(x, y);
            }
            if (Collision.chance(this.stats[18])) {   
	            PickupItem pickup = PickupItem.create((byte) 2, this.params[13]);
	            if (pickup != null)
	                pickup.setPosition(fx, fy);
	        }
        }
        // The base death handling always runs, whether or not a drop was made.
        super.onDie();
    }

    /* Chase mode: tracks the nearest target.
     * Attacks if in range, or resumes idle if target leaves.
     */
    private void chaseState() {
        ++this.tick;
        // The enemy turns toward the target only on entry and whenever its animation is idle.
        if ((this.tick == 1 || this.isIdle()) && this.nearestTarget() != null) {
            this.setDir(this.directionToActor(this.nearestTarget()));
        }
        boolean moved = this.tryMove(this.stats[14]);//step in the facing direction
        // If in safe zone, return to idle state
        if (this.isInSafeZone() && moved) {
            if (this.isInAttackRange()) {
            	//If the enemy in range, attacks
                this.setState((short) 5);
            } else if (!this.isTargetNear()) {
            	//If the target left the bounds, idle with a short cooldown
                this.cooldown = 5;
                this.setState((short) 0);
            }
        } else {
            //otherwise step back and idle
            this.setDir((short) this.getOppositeDirection());
            this.tryMove(this.stats[14]);
            this.setDir((short) this.getOppositeDirection());
            this.cooldown = 10;
            this.setState((short) 0);
        }
    }

    /* Waits for the animation to finish, then returns to idle.
     */
    private void retreatState() {
        if (this.isIdle()) {
            this.setState((short) 0);
        }
    }

    /* Moves away from the nearest target.
     * Switches to state 1 if the target is farther than 80, and to idle if blocked.
     */
    private void fleeState() {
        // Compared squared to avoid a square root; a target 60 and 60 away gives 7200, more than
        // 6400, so state 1.
        int squaredMaxProbe = 6400 /*80^2*/;
        // With no hero to aim at it goes on as when the target is out of reach.
        if (this.nearestTarget() == null) {
            this.setState((short) 1);
            return;
        }
        int relativeDeltaX = Math.abs(this.stats[8] - this.nearestTarget().stats[8]);
        int relativeDeltaY = Math.abs(this.stats[9] - this.nearestTarget().stats[9]);
        if (relativeDeltaX * relativeDeltaX + relativeDeltaY * relativeDeltaY > squaredMaxProbe) {
            this.setState((short) 1);
            return;
        }
        this.setDir(this.directionToActor(this.nearestTarget()));
        // Faces the target and then turns around, so the step leads away from it.
        this.setDir((short) this.getOppositeDirection());
        boolean moved = this.tryMove(this.stats[14]);
        if (!moved) {
            this.setState((short) 0);
        }
    }

    /* Determines whether the enemy is currently overlapping with any other actors.
     * If so, attempts to attack.
     *
     * @return true if overlapping with any attackable targets.
     */
    public final boolean isOverlapping() {
        boolean result = false;
        for (int i = 0; i < GameWorld.heroes.length; ++i) {
            // Every hero is tested with no early exit, so one strike can hit several heroes.
            if (Collision.intersects(this.getHitBox(), GameWorld.heroes[i].getCollisionBox()) && GameWorld.heroes[i].receiveAttack(this)) {
                result = true;
            }
        }
        return result;
    }

    /* Checks whether any target stands in the attack box in front of the enemy.
     *
     * @return true if at least one target is within range.
     */
    public final boolean isInAttackRange() {
        int x = 0;
        int y = 0;
        int fx = 0;
        int fy = 0;
        switch (this.stats[14]) {
	        //if face left
            case 0: {
                // Facing left, the box lies to the left of the enemy; params[20] is its reach and
                // params[19] its width across the facing.
                x = this.stats[8] - this.params[20];//initial x = e_curpos_x-e_width
                y = this.stats[9] - (this.params[19] >> 1);//initial y = e_curpos_y-(csh/2)
                fx = x + this.params[20];//final x = initial x+ width
                fy = y + this.params[19];// final y = initial y+ csh
                break;
            }
            //if face right
            case 1: {
                x = this.stats[8];//initial x = e_curpos_x
                y = this.stats[9] - (this.params[19] >> 1);//initial y = e_curpos_y-(csh/2)
                fx = x + this.params[20];//final x = initial x+width
                fy = y + this.params[19];//final y = initial y+ csh
                break;
            }
            case 2: {
                x = this.stats[8] - (this.params[19] >> 1);//initial x = e_curpos_x-(csh/2)
                y = this.stats[9] - this.params[20];//initial y = e_curpos_y-width
                fx = x + this.params[19];//final x = initial x+cs
                fy = y + this.params[20];//final y = initial y+width
                break;
            }
            case 3: {
                x = this.stats[8] - (this.params[19] >> 1);//initial x = e_curpos_x-(csh/2)
                y = this.stats[9];//initial y = e_curpos_y
                fx = x + this.params[19];// final x = initial x+csh
                fy = y + this.params[20];// final y = initial y+width
                break;
            }
        }
        int i = 0;
        while (i < GameWorld.heroes.length) {
            // Only the hero's anchor point is tested, not its full box.
            if (Collision.contains(GameWorld.heroes[i].stats[8], GameWorld.heroes[i].stats[9], x, y, fx, fy)) {
                return true;
            }
            ++i;
        }
        return false;
    }

    /* Check whether the enemy is inside of its safe zone.
     *
     * @return true if current position is within safe zone.
     */
    public final boolean isInSafeZone() {
        final short[] value = this.getBounds();
        return Collision.contains(this.stats[8], this.stats[9], value[0], value[1], value[2], value[3]);
    }

    /* Determines if the nearest target is within the enemy's safe zone.
     *
     * @return true if current target is within safe zone.
     */
    public final boolean isTargetNear() {
        final short[] value = this.getBounds();
        return this.nearestTarget() != null && Collision.contains(this.nearestTarget().stats[8], this.nearestTarget().stats[9], value[0], value[1], value[2], value[3]);
    }

    /* Checks whether the move from the start tile to the current tile went in the given direction.
     * The cases fall through, so lower directions also accept moves in the later ones.
     *
     * @param direction The path step direction.
     * @param startTx   The start X tile coordinate.
     * @param startTy   The start Y tile coordinate.
     * @param targetTx  The current tile X coordinate.
     * @param targetTy  The current tile Y coordinate.
     * @return true if the tile changed in the given direction.
     */
    public final boolean isFacing(final byte direction, final int startTx, final int startTy, final int targetTx, final int targetTy) {
        int deltaX = startTx - targetTx;
        int deltaY = startTy - targetTy;
        switch (direction) {
            // The cases fall through, so direction 0 also accepts moves matching directions 1 to
            // 3.
            case 0: {
                if (deltaX > 0 && deltaY == 0) {
                    return true;
                }
            }
            case 1: {
                if (deltaX < 0 && deltaY == 0) {
                    return true;
                }
            }
            case 2: {
                if (deltaX == 0 && deltaY > 0) {
                    return true;
                }
            }
            case 3: {
                if (deltaX == 0 && deltaY < 0) {
                    return true;
                }
                break;
            }
        }
        return false;
    }

    /* Finds the closest valid target actor, using Manhattan distance.
     * Only considers actors whose stats[2] flags exclude 0x100 and include 0x8 and 0x10.
     *
     * @return The nearest valid Actor, or null if none found.
     */
    public final Hero nearestTarget() {
        // Heroes 10000 or more away by Manhattan distance are never chosen, so the result can be
        // null.
        int curDistance = 10000;
        int actDistance = 0;
        Hero best = null;
        int i = 0;
        while (i < GameWorld.heroes.length) {
            if (GameWorld.heroes[i] != null && (GameWorld.heroes[i].stats[2] & 0x100) != 0x100 && (GameWorld.heroes[i].stats[2] & 0x8) == 0x8 && (GameWorld.heroes[i].stats[2] & 0x10) == 0x10) {
                actDistance = Math.abs(this.stats[8] - GameWorld.heroes[i].stats[8]) + Math.abs(this.stats[9] - GameWorld.heroes[i].stats[9]);
                if (curDistance > actDistance) {
                    curDistance = actDistance;
                    best = GameWorld.heroes[i];
                }
            }
            ++i;
        }
        return best;
    }

    /* Returns the animation frame map used by this enemy.
     */
	public final byte[][] getFrameTable() {
	    // A new array is built on every call.
	    return new byte[][]{Actor.flagCodes, new byte[0]};
	}
}

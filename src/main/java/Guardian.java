/* Non-hostile actor that steps towards the hero's direction
 * and reacts when hit by the player.
 */
public final class Guardian extends Actor {

    /**
     * Frame index table used for animation.
     * Index based on Actor state and last valid direction.
     */
    public static final short[][] frameTable = 
    	{
        {0, 0, 0, 0},
        {0, 0, 0, 0},
        new short[0],
        new short[0],
        new short[0],
        new short[0],
        {1, 1, 1, 1},
        new short[0],
        {2, 2, 2, 2},
        {3, 3, 3, 3}
    };

    /* Initializes parameters; params[18] holds the remaining hits.
     */
    public final void onReset() {
        this.params = new short[19];
        this.params[2] = 2;
        // The Guardian takes 20 hits before it switches to state 8.
        this.params[18] = 20;
    }

    public final void onStateChanged() {
        // Only rows that are not empty may be reached; states 2 to 5 and 7 have no frames here.
        this.setAnimIndex(frameTable[this.stats[3]][this.stats[14]]);
    }

    public final boolean update() {
        if (!super.update()) {
            return false;
        }
        switch (this.stats[3]) {
            case 9: {
                return false;
            }
        }
        return true;
    }

    public final void onStand() {
        int direction;
        // -1 means the hero is not inside the hit box, so the Guardian does not move.
        if ((direction = this.chooseDirection(this.getTarget())) != -1) {
            this.tryMove(direction);
        }
    }

    public final void onRecover() {
        ++this.tick;
        if (this.isIdle() && this.tick > 1) {
            this.setState((short) 0);
        }
    }

    public final void onDie() {
        ++this.tick;
        if (this.isIdle() && this.tick > 1) {
            this.setState((short) 9);
            this.setMoveMode((short) 50);
        }
    }

    /* Reacts only to attackers of type 2 or 3.
     * Each hit lowers params[18]; when it runs out the state becomes 8,
     * otherwise 6.
     */
	public final boolean takeHit(final Actor attacker, final boolean interrupt) {

		if (this.stats[3] == 9) {
		    return false;
		}
		// Only attackers of type 2 or 3 count; all others are ignored and return false.
		if (attacker.stats[0] != 2 && attacker.stats[0] != 3) {
		    return false;
		}
	
		this.params[18]--;
	
	    if (this.params[18]<=0) {
		this.setState((short) 8);
	    } else {
		this.setState((short) 6);
		
	    }
	return true;
    }

    /* Applies simple AI, predictable.
     */
    public final int chooseDirection(Actor actor) {
        int pick = -1;
        short px = this.getTarget().stats[8];
        short py = this.getTarget().stats[9];
        short xs = this.getHitBox()[0];
        short ys = this.getHitBox()[1];
        short xe = this.getHitBox()[2];
        short ye = this.getHitBox()[3];
        // Direction 2 counts only while key bit 1 is held; the others need only the hero inside
        // the box.
        if (Collision.contains(px, py, xs, ys, xe, ye) && KeyInput.isHeld(1) && actor.directionTo(px, py) == 2) {
            pick = 2;
        } else if (Collision.contains(px, py, xs, ys, xe, ye) && actor.directionTo(px, py) == 3) {
            pick = 3;
        } else if (Collision.contains(px, py, xs, ys, xe, ye) && actor.directionTo(px, py) == 1) {
            pick = 1;
        } else if (Collision.contains(px, py, xs, ys, xe, ye) && actor.directionTo(px, py) == 0) {
            pick = 0;
        }
        return pick;
    }

    public final Hero getTarget() {
        return GameWorld.heroes[0];
    }

    public final byte[][] getFrameTable() {
        return null;
    }
}

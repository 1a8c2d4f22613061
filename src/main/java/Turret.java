/* Stationary actor with three variants.
 * Variant 0 reacts to the player's action key; the others
 * switch to state 8 when hit.
 */
public final class Turret extends Actor {

    /**
     * Frame index table used for animation.
     * Index based on Actor state and last valid direction.
     */
    public static final short[][] 
    		framesType0 = 
    	{
        {0, 0, 0, 0},
        new short[0],
        {1, 1, 1, 1},
        {1, 1, 1, 1},
        new short[0],
        new short[0],
        new short[0],
        new short[0],
        {1, 1, 1, 1}
    };
    
    public static final short[][] 
    		framesType1 = 
    	{
        {0, 0, 0, 0},
        new short[0],
        new short[0],
        new short[0],
        new short[0],
        new short[0],
        new short[0],
        new short[0],
        {2, 2, 2, 2}
    };
    
    public static final short[][] 
    		framesType2 = 
    	{
        {1, 1, 1, 1},
        new short[0],
        new short[0],
        new short[0],
        new short[0],
        new short[0],
        new short[0],
        new short[0],
        {2, 2, 2, 2}
    };

    /**
     * Turret variant (0, 1 or 2); selects the frame table and behaviour.
     */
    private int variant;

    /* The turret variant is used in most of the stack, stored in a private int
     */
    public Turret(int variant) {
        this.variant = variant;
    }
    
    /* Called upon creation.
     */
    public final void onReset() {
        this.params = new short[18];
    }
    
    public final void onStateChanged() {
    	switch (this.variant) {
    	case 0:
    		// Variant 0 has no frames for states 1 and 4 to 7, so it must never be set to those
    		// states.
    		this.setAnimIndex(framesType0[this.stats[3]][this.stats[14]]);
            break;
    	case 1:
    		this.setAnimIndex(framesType1[this.stats[3]][this.stats[14]]);
            break;
    	case 2:
    		this.setAnimIndex(framesType2[this.stats[3]][this.stats[14]]);
            break;
    			
    	}
    	
    }
    

    /* Variant 0 ignores attacks; the others switch to state 8.
     * Overrides the base behavior in Actor.java.
     * @return true if the hit was taken.
     */
    public final boolean takeHit(final Actor attacker, final boolean interrupt) {
        if (this.variant == 0) {
            return false;
        }
        if (this.stats[3] == 8) {
            return false;
        }
        this.setState((short) 8);
        return true;
    }
    

    /* Variant 0: when the player faces it within one tile
     * and presses the action key, switches to state 8.
     */
    public final void onStand() {
        if (this.variant == 0) {
            final short direction = this.directionToActor(this.getTarget());
            final short opposed = this.getTarget().stats[14];
            // The player must face the turret, that is, look in the direction opposite to the one
            // from the turret to the player.
            if (direction == 2 && opposed == 3 || direction == 3 && opposed == 2 || direction == 1 && opposed == 0 || direction == 0 && opposed == 1) {
                final int xOffset = Math.abs(this.stats[8] - this.getTarget().stats[8]);
                final int yOffset = Math.abs(this.stats[9] - this.getTarget().stats[9]);
                // The player must be within one tile on each axis.
                if (xOffset > TileMap2.tileWidth || yOffset > TileMap2.tileHeight) {
                    return;
                }
                if (KeyInput.isJustPressed(16384)) {
                    // Resetting the input makes sure the same press cannot trigger anything else.
                    KeyInput.reset();
                    this.setState((short) 8);
                    this.setMoveMode((short) 50);
                }
            }
        }
    }
    
    /* Death event.
     * May drop an item below the turret; variant 0 switches back to state 2.
     */
    public final void onDie() {
        ++this.tick;
        // The drop is rolled on every idle frame while dying, and it lands one tile below.
        if (this.isIdle() && Collision.chance(this.stats[17])) {
        	PickupItem item = PickupItem.create((byte) -1, this.stats[16]);
            if (item != null)
                item.setPosition(this.stats[8], (short) (this.stats[9] + TileMap2.tileHeight));
        }
        if (this.variant == 0) {
            // Variant 0 never dies; it goes back to state 2 and stays there.
            this.setState((short) 2);
            return;
        }
        super.onDie();
    }
    
    public final Actor getTarget() {
        return GameWorld.player;
    }
    
    public final byte[][] getFrameTable() {
        return new byte[][]{Actor.flagCodes, new byte[0]};
    }
}

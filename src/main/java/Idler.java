/**
 * Stands still until the first hero enters its bounds zone, then walks in its facing direction.
 * While it stays inside the zone and keeps moving, it hits any hero whose collision box overlaps
 * its hit box. When a move fails or the actor leaves the zone, applyStatusFlags clears flags 128,
 * 8 and 16 and sets flag 256.
 */
public final class Idler extends Actor {

    public static final short[][] frameTable = {
        {0, 0, 0, 0}, 
        {1, 1, 1, 1}, 
        new short[0], 
        new short[0], 
        new short[0], 
        new short[0], 
        new short[0], 
        new short[0], 
        {0, 0, 0, 0}
    };

    public final void onStateChanged() {
        int i = 0;
        setAnimIndex(frameTable[stats[3]][(i << 2) + stats[14]]);
    }

    public final void onReset() {
        params = new short[18];
        params[2] = stats[16];
        params[8] = stats[17];
        params[1] = 1;
    }

    public final void onStand() {
        if (this.isTargetInZone()) {
            this.setState((short) 1);
        }
    }

    public final void onWalk() {
        boolean moved = this.tryMove(stats[14]);
        // Both conditions must hold for the walk to continue: a blocked move or a position outside
        // the zone ends it through applyStatusFlags.
        if (this.isInZone() && moved) {
            if (this.canHit()) {
                this.collidesWithAny();
            }
        } else {
            this.applyStatusFlags();
        }
    }

    public final void applyStatusFlags() {
        this.clearFlag(128);
        this.setFlag(256);
        this.clearFlag(8);
        this.clearFlag(16);
    }

    public final boolean collidesWithAny() {
        int hit = 0;
        // Every hero is checked instead of stopping at the first hit, so one swing can reach
        // several heroes. The method returns true if any of them accepted the attack.
        for (int i = 0; i < GameWorld.heroes.length; ++i) {
            if (!Collision.intersects(this.getHitBox(), GameWorld.heroes[i].getCollisionBox()) || !GameWorld.heroes[i].receiveAttack(this)) continue;
            hit = 1;
        }
        if (hit == 1) {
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
        // Only heroes[0] is tested, whatever the other heroes are doing.
        return Collision.contains(this.getTarget().stats[8], this.getTarget().stats[9], bounds[0], bounds[1], bounds[2], bounds[3]);
    }

    public final Hero getTarget() {
        return GameWorld.heroes[0];
    }

    public final byte[][] getFrameTable() {
        return null;
    }
}

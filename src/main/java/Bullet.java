import javax.microedition.lcdui.Graphics;

/* Represents a projectile fired by player or enemies.
 * Each bullet has physical properties, movement logic, and animation frames.
 * Contains a static object pool of 40 instances.
 */
public final class Bullet {
	 /* 
     * Global pool of 40 pre-allocated bullet instances.
     */
    public static Bullet[] pool = new Bullet[40];
    
    /* The Actor that created this bullet (used to prevent self-collision and apply stats).
     */
    private Actor owner;
    
    /* Array containing bullet attributes:
     * [0] = Index in pool (-1 = free), [1] = finishing, [2] = flags, [3] = graphics pack,
     * [4] = current frame, [5] = frame after a hit (-1 = release), [6] = X,
     * [7] = Y, [8] = speed, [9] = acceleration,
     * [10] = X velocity, [11] = Y velocity, [12] = X acceleration, [13] = Y acceleration,
     * [14] = acceleration angle, [15] = velocity angle, [16] = extra value, [17] = extra flag
     */
    public int[] attrs = new int[18];
    
    /* Animation cursor of the bullet.
     */
    public short[] pos = new short[2];

    /* Tracks the next free index in the bullet pool.
     */
    private static int nextFree = 0;

    /* Tracks the number of currently active bullets.
     */
    public static int count = 0;

    //Initilaize bullet pool
    static {
        // attrs[0] of -1 marks a slot as free.
        for (int i = 0; i < 40; i++) {
            pool[i] = new Bullet();
            pool[i].attrs[0] = -1;
        }
    }

    /* Releases all currently active bullets by calling their release().
     */
    public static final void releaseAll() {
        for (int i = 0; i < 40; i++) {
            if (pool[i].attrs[0] >= 0) {
                pool[i].release();
            }
        }
    }

    /* Spawns a new bullet at the specified position and with specified trajectory.
     * Angles are in degrees and converted into 0–255 internal mapping. 
     * Returns the bullet instance or null if it cannot be created.
     */
    public static final Bullet spawn(String name, int flags, int pack, int startFrame, int returnFrame,
                                     int startX, int startY, int accelAngle, int accel, int angle, int speed, Actor owner) {
        // Checked in degrees before the 0 to 255 conversion.
        if (accelAngle < 0 || accelAngle >= 360 || angle < 0 || angle >= 360) {
            System.out.println("Bullet:add() illegal angle!");
            return null;
        }

        // nextFree equal to 40 means the pool is full.
        if (nextFree == 40) {
            return null;
        }

        // With flag 2, no bullet is spawned on a tile where layer 1 is set.
        if ((flags & 2) == 2 && TileMap2.getLayerData((byte) 1, startX, startY) > -1) {
            return null;
        }

        // For example 90 degrees becomes 64, and 359 becomes 255.
        accelAngle = accelAngle * 256 / 360;
        angle = angle * 256 / 360;

        Bullet b = pool[nextFree];
        b.attrs[0] = nextFree;
        b.attrs[1] = 0;
        b.attrs[2] = flags;
        b.attrs[3] = pack;
        b.attrs[4] = startFrame;
        b.attrs[5] = returnFrame;
        b.pos[0] = b.pos[1] = 0;
        b.attrs[14] = accelAngle;
        b.attrs[15] = angle;
        b.attrs[6] = startX;
        b.attrs[7] = startY;
        // speed is the starting speed along angle, and accel is a per-frame change along
        // accelAngle.
        b.attrs[8] = speed;
        b.attrs[9] = accel;
        b.attrs[12] = Collision.projectX(accel, accelAngle);
        b.attrs[13] = Collision.projectY(accel, accelAngle);
        b.attrs[10] = Collision.projectX(speed, angle);
        b.attrs[11] = Collision.projectY(speed, angle);
        b.owner = owner;
        // Layer 3 marks the bullet's pool slot, stored as -127 plus the index.
        TileMap2.setLayerData((byte) 3, b.attrs[6], b.attrs[7], (byte) (-127 + b.attrs[0]));

        // Move to next free index
        nextFree++;
        // Searches forward for the next free slot; if none is left nextFree ends at 40, which
        // means full.
        for (int i = nextFree; i < 40; i++) {
            if (pool[i].attrs[0] < 0) {
                nextFree = i;
                break;
            }
            nextFree++;
        }

        count++;
        return b;
    }

    /* Spawns a bullet with additional metadata.
     * Sets attrs[16] and attrs[17].
     *
     * @param extraFlag Stored in attrs[17] as 1 or 0.
     */
    public static final Bullet spawnWithFlags(String name, int flags, int pack, int startFrame, int returnFrame,
                                              int startX, int startY, int accelAngle, int accel, int angle, int speed,
                                              Actor owner, int extraValue, boolean extraFlag) {
        Bullet b;
        if ((b = spawn(name, flags, pack, startFrame, returnFrame, startX, startY, accelAngle, accel, angle, speed, owner)) != null) {
            b.attrs[16] = extraValue;
            b.attrs[17] = (extraFlag ? 1 : 0);
        }
        return b;
    }

    /* Advances to the next animation frame or releases the bullet if at the end.
     * If attrs[5] == -1, releases the bullet;  otherwise continues the animation.
     */
    public final void advanceFrame() {
        if (this.attrs[5] == -1) {
            this.release();
            return;
        }
        this.attrs[4] = this.attrs[5];
        this.attrs[1] = 1;
    }

    /* Releases the bullet back to the pool.
     * Resets attrs[0] = -1 and decrements active count.
     */
    private void release() {
        // Moving nextFree back keeps it pointing at the lowest free slot.
        if (this.attrs[0] < nextFree) {
            nextFree = this.attrs[0];
            if (this.attrs[0] < 0) {
                System.out.println("destroy(): error!");
            }
        }
        this.attrs[0] = -1;
        this.owner = null;
        --count;
        // Clears the layer 3 mark at the last position; this must happen after every move so no
        // old mark is left.
        TileMap2.setLayerData((byte) 3, this.attrs[6], this.attrs[7], (byte) 0);
    }

    /* Determines if the bullet animation has ended.
     * True if both pos values are 0.
     */
    private boolean isStopped() {
        return this.pos[0] == 0 && this.pos[1] == 0;
    }

    /* Updates the current animation frame, maps attrs[4] to a pack
     * using the animPacks[] array.
     */
    private void updateFrame() {
        Actor.animPacks[this.attrs[3]].advanceCursor((short) this.attrs[4], this.pos);
    }

    /* Renders the bullet on screen.
     * Frame is drawn flipped if flag 0x20 is set in attrs[2].
     */
    public final void draw(Graphics g, final int x, final int y) {
        Actor.animPacks[this.attrs[3]].draw(g, this.attrs[4], this.pos[0], x, y, (this.attrs[2] & 0x20) == 0x20);
    }

    /* Moves all active bullets each frame, checks for hits,
     * and ends bullets that hit something or leave the bounds.
     */
    public static final void moveAll() {
        int index = 0;
        short[] hitBox = null;
        boolean collided = false;
        // Runs from the top down, and any release lowers nextFree.
        for (int i = 39; i >= 0; --i) {
            if (pool[i].attrs[0] >= 0) {
                (pool[i]).updateFrame();
                Bullet bullet = pool[i];
                // attrs[1] set means the bullet is playing its hit frame; it is released when that
                // animation comes back to its start.
                if (bullet.attrs[1] == 1) {
                    if (bullet.isStopped()) {
                        bullet.release();
                    }
                } else {
                    hitBox = Actor.animPacks[bullet.attrs[3]].getBank((byte) 2, bullet.attrs[4], bullet.pos[0]);
                    Collision.translate(hitBox, bullet.attrs[6], bullet.attrs[7]);
                    collided = false;

                    if ((bullet.attrs[2] & 4) == 4) {
                        for (index = 0; index < GameWorld.heroes.length; ++index) {
                            if (Collision.intersects(hitBox, GameWorld.heroes[index].getCollisionBox()) &&
                                    GameWorld.heroes[index].receiveAttack(bullet.owner) &&
                                    (bullet.attrs[2] & 0x40) != 64) {
                                collided = true;
                            }
                        }
                    }

                    if ((bullet.attrs[2] & 8) == 8 || (bullet.attrs[2] & 16) == 16) {
                        for (index = 0; index < GameWorld.actorCount; ++index) {
                            Actor target;
                            if ((target = GameWorld.actors[GameWorld.actorIndex[index]]) != null &&
                                    (!target.hasFlag(128) || !target.hasFlag(256)) &&
                                    (GameWorld.actorFlags[target.stats[0]] & 1) == 1 &&
                                    !target.hasFlag(128) &&
                                    Collision.intersects(hitBox, target.getCollisionBox()) &&
                                    target.takeHit(bullet.owner, true) &&
                                    (bullet.attrs[2] & 0x40) != 64) {
                                collided = true;
                                break;
                            }
                        }
                    }

                    if ((bullet.attrs[2] & 0x40) == 64 && bullet.isStopped()) {
                        collided = true;
                    }
                    if (!collided) {
                        if ((bullet.attrs[2] & 0x100) == 256) {
                            int angle;
                            // Flag 0x100 re-aims the bullet at the player every frame; this
                            // rebuilds both velocity and acceleration, so the built-up speed is
                            // lost.
                            bullet.attrs[14] = (angle = Collision.angleTo(
                                    GameWorld.player.stats[8] - bullet.attrs[6],
                                    GameWorld.player.stats[9] - bullet.attrs[7]));
                            bullet.attrs[15] = angle;
                            int startSpeed = bullet.attrs[9];
                            int endSpeed = bullet.attrs[8];
                            bullet.attrs[12] = Collision.projectX(startSpeed, angle);
                            bullet.attrs[13] = Collision.projectY(startSpeed, angle);
                            bullet.attrs[10] = Collision.projectX(endSpeed, angle);
                            bullet.attrs[11] = Collision.projectY(endSpeed, angle);
                        }

                        int x = bullet.attrs[6];
                        int y = bullet.attrs[7];
                        // The move uses the velocity from before this frame's acceleration is
                        // added.
                        int rx = x + bullet.attrs[10];
                        int ry = y + bullet.attrs[11];

                        bullet.attrs[10] += bullet.attrs[12];
                        bullet.attrs[11] += bullet.attrs[13];
                        if (Collision.contains(rx, ry, GameWorld.viewBounds[0], GameWorld.viewBounds[1],
                                GameWorld.viewBounds[2], GameWorld.viewBounds[3])) {
                            // Without flag 1 the bullet stops unless it has flag 2 and the next
                            // tile is open.
                            if ((bullet.attrs[2] & 1) != 1 &&
                                    ((bullet.attrs[2] & 2) != 2 || TileMap2.isBlocked(rx, ry))) {
                                bullet.advanceFrame();
                                continue;
                            }

                            TileMap2.setLayerData((byte) 3, bullet.attrs[6], bullet.attrs[7], (byte) 0);
                            bullet.attrs[6] = rx;
                            bullet.attrs[7] = ry;
                            TileMap2.setLayerData((byte) 3, bullet.attrs[6], bullet.attrs[7],
                                    (byte) (-127 + bullet.attrs[0]));
                            continue;
                        }
                    }
                    // A hit or leaving the view ends the bullet, either with its hit frame or by
                    // releasing it.
                    bullet.advanceFrame();
                }
            }
        }
    }

}

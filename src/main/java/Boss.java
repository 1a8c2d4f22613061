/*
 * Drives an actor that drops onto a hero from the side. While standing it counts down a cooldown.
 * Once hero 0 stands inside its bounds, setState(9) picks a landing point and moves the actor 240
 * pixels sideways and above it. Each update in state 9 calls fall, which steps diagonally until
 * the landing height is passed or something is hit, then switches to state 10, where land waits
 * before standing again. landingX and landingY are shared by setState, fall and paint.
 */
import javax.microedition.lcdui.Graphics;

public final class Boss extends Actor {

    private byte phase;
    private short speedX;
    private short speedY;
    private short stepX;
    private short stepY;
    private short landingX;
    private short landingY;
    private int cooldown;
    private int hitCount;
    /**
     * onStateChanged reads this as frameTable[state][direction], so rows 0, 1, 9 and 10 hold one
     * animation index for each direction 0 to 3.
     */
    public static final short frameTable[][] =
            {
                    {
                            0, 0, 0, 0
                    },
                    {
                            0, 0, 0, 0
                    },
                    new short[0],
                    new short[0],
                    new short[0],
                    new short[0],
                    new short[0],
                    new short[0],
                    new short[0],
                    {
                            0, 0, 0, 0
                    },
                    {
                            1, 1, 1, 1
                    }
            };

    public Boss() {
    }

    public final void onReset() {
        // params[2] and params[21] both get stats[16], so the drop moves at the same speed on both
        // axes: with stats[16] = 8, each fall step is 8 pixels across and 8 down.
        params = new short[22];
        params[18] = stats[17]; // cooldown after landing
        params[19] = 24;
        params[2] = stats[16];
        params[8] = stats[19];
        params[20] = stats[18]; // chance to aim at the hero instead of a random point
        params[21] = params[2];
        params[1] = 1;
        speedX = params[21];
        speedY = params[21];
    }

    // Entering state 9 picks a landing point and places this actor 240 pixels to the side,
    // high enough that its fall reaches the landing height when it arrives there.
    public final void setState(short stateId) {
        // Done for every state, so land counts from zero each time state 10 is entered.
        hitCount = 0;
        switch (stateId) {
            case 9: // '\t'
            {
                stepX = speedX;
                stepY = speedY;
                // With chance params[20] the landing point is the hero's position. Otherwise it is
                // a random point in this actor's bounds, read as left, top, right, bottom.
                if (Collision.chance(params[20])) {
                    landingX = getTarget().stats[8];
                    landingY = getTarget().stats[9];
                } else {
                    short[] objBounds = getBounds();
                    landingX = (short) (objBounds[0] + Collision.random(objBounds[2] - objBounds[0]));
                    landingY = (short) (objBounds[1] + Collision.random(objBounds[3] - objBounds[1]));
                }
                // Steps needed to cover the 240-pixel offset. speedX must not be 0, or the
                // division throws ArithmeticException; with speedX = 8 this gives 30 steps.
                int frameCount = 240 / Math.abs(speedX);
                // Direction 0 starts to the right of the landing point because fall moves it left,
                // and direction 1 starts to the left.
                if (stats[14] == 0) {
                    stats[8] = (short) (landingX + 240);
                } else if (stats[14] == 1) {
                    stats[8] = (short) (landingX - 240);
                }
                // The start lies frameCount steps of speedY above landingY: 30 steps of 8 put it
                // 240 pixels higher, so x and y reach the landing point together.
                stats[9] = (short) (landingY - frameCount * speedY);
                break;
            }
        }
        super.setState(stateId);
    }

    public final void onStateChanged() {
        byte animType = 0;
        super.setAnimIndex(frameTable[stats[3]][animType + (int) stats[14]]);
    }

    public final boolean update() {
        if (!super.update()) {
            return false;
        }
        switch (stats[3]) {
            case 10: // '\n'
                land();
                return false;

            case 9: // '\t'
                fall();
                return false;
        }
        return true;
    }

    public final void onStand() {
        if (cooldown > 0) {
            cooldown--;
            return;
        }
        if (touchesTarget()) {
            setState((short) 9);
            setFlag(16);
        }
    }

    public final void fall() {
        int newX = stats[8];
        int newY = stats[9];
        if (stats[14] == 0) {
            newX -= stepX;
            newY += stepY;
        } else if (stats[14] == 1) {
            newX += stepX;
            newY += stepY;
        }
        // Overshoot is clamped. With landingY = 100, y = 96 and a step of 8, the next y of 104
        // snaps the actor to (landingX, 100) and ends the fall.
        if (newY > landingY) {
            setPosition(landingX, landingY);
            setState((short) 10);
        } else {
            setPosition((short) newX, (short) newY);
        }
        // A hit inside the bounds ends the fall where the actor is. This can call setState(10) a
        // second time in one update.
        if (isInsideZone() && collidesWithActor()) {
            setState((short) 10);
        }
    }

    public final void land() {
        hitCount++;
        if (hitCount == 1 && phase == 0) {
            GameWorld.showEffect(4, 200);
        }
        // From the second update of the landing on, the actor stands again once isIdle is true,
        // restarts the cooldown and clears flag 16, which onStand set.
        if (hitCount > 1 && isIdle()) {
            setState((short) 0);
            cooldown = params[18];
            clearFlag(16);
            return;
        }
    }

    /**
     * Heroes are tested first, then actors whose stats[0] is 59. The first overlap takes the
     * attack and the search stops, so each call hits at most one target.
     */
    public final boolean collidesWithActor() {
        for (int i = 0; i < GameWorld.heroes.length; i++) {
            if (Collision.intersects(GameWorld.heroes[i].getCollisionBox(), getHitBox())) {
                GameWorld.heroes[i].receiveAttack(this);
                return true;
            }
        }

        for (int i = 0; i < GameWorld.actorCount; i++) {
            if (GameWorld.actors[GameWorld.actorIndex[i]] != null && GameWorld.actors[GameWorld.actorIndex[i]].stats[0] == 59) {
                Actor pickup = GameWorld.actors[GameWorld.actorIndex[i]];
                if (Collision.intersects(
                        pickup.getCollisionBox(),
                        getHitBox())) {
                    GameWorld.actors[GameWorld.actorIndex[i]].takeHit(this, true);
                    return true;
                }
            }
        }

        return false;
    }

    // Returns true if actor's position is inside the movement zone
    public final boolean isInsideZone() {
        short[] box = getBounds();
        return Collision.contains(stats[8], stats[9], box[0], box[1], box[2], box[3]);
    }

    public final boolean touchesTarget() {
        // Tests the hero's position, not this actor's, against this actor's bounds.
        short[] box = getBounds();
        return Collision.contains(getTarget().stats[8], getTarget().stats[9], box[0], box[1], box[2], box[3]);

    }

    public final Actor getTarget() {
        return GameWorld.heroes[0];
    }

    // Draws the standard sprite; while falling (state 9) also draws a shadow at the landing height:
    //   type 2: a filled ellipse, type 3: a short horizontal line.
    public final void paint(Graphics g, int offsetX, int offsetY) {
        super.paint(g, offsetX, offsetY);
        // The shadow follows the current x but stays at landingY, shifted by the panel scroll.
        // Other stats[0] values draw no shadow.
        if (stats[3] == 9) {
            g.setColor(0);
            switch (stats[0]) {
                case 2: // '\002'
                    g.fillArc(stats[8] - GameWorld.panelX, landingY - GameWorld.panelY, 16, 8, 0, 360);
                    break;

                case 3: // '\003'
                    g.drawLine(stats[8] - GameWorld.panelX, landingY - GameWorld.panelY, stats[8] + 8 - GameWorld.panelX, landingY - GameWorld.panelY);
                    break;
            }
        }
    }

    public final byte[][] getFrameTable() {
        return new byte[][]{
                Actor.flagCodes,
                new byte[0]
        };
    }
}

import javax.microedition.lcdui.Graphics;

public final class Boss extends Actor {

    private byte phase;
    private short speedX;
    private short speedY;
    private short shotDx;
    private short shotDy;
    private short targetX3;
    private short targetY3;
    private int cooldown;
    private int hitCount;
    public static final short frameTable12[][] =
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

    public final void initStats() {
        stats = new short[22];
        stats[18] = props[17]; // cooldown after landing
        stats[19] = 24;
        stats[2] = props[16];
        stats[8] = props[19];
        stats[20] = props[18]; // chance to aim at the hero instead of a random point
        stats[21] = stats[2];
        stats[1] = 1;
        speedX = stats[21];
        speedY = stats[21];
    }

    // Entering state 9 picks a landing point and places this actor 240 pixels to the side,
    // high enough that its fall reaches the landing height when it arrives there.
    public final void setState(short stateId) {
        hitCount = 0;
        switch (stateId) {
            case 9: // '\t'
            {
                shotDx = speedX;
                shotDy = speedY;
                if (Collision.chance(stats[20])) {
                    targetX3 = getTarget().props[8];
                    targetY3 = getTarget().props[9];
                } else {
                    short[] objBounds = getBounds();
                    targetX3 = (short) (objBounds[0] + Collision.randomInt(objBounds[2] - objBounds[0]));
                    targetY3 = (short) (objBounds[1] + Collision.randomInt(objBounds[3] - objBounds[1]));
                }
                int frameCount = 240 / Math.abs(speedX);
                if (props[14] == 0) {
                    props[8] = (short) (targetX3 + 240);
                } else if (props[14] == 1) {
                    props[8] = (short) (targetX3 - 240);
                }
                props[9] = (short) (targetY3 - frameCount * speedY);
                break;
            }
        }
        super.setState(stateId);
    }

    public final void updateAnim() {
        byte animType = 0;
        super.setAnimIndex(frameTable12[props[3]][animType + (int) props[14]]);
    }

    public final boolean update() {
        if (!super.update()) {
            return false;
        }
        switch (props[3]) {
            case 10: // '\n'
                spawnShot();
                return false;

            case 9: // '\t'
                moveAndShoot();
                return false;
        }
        return true;
    }

    public final void onIdle() {
        if (cooldown > 0) {
            cooldown--;
            return;
        }
        if (touchesTarget()) {
            setState((short) 9);
            setFlag(16);
        }
    }

    public final void moveAndShoot() {
        int newX = props[8];
        int newY = props[9];
        if (props[14] == 0) {
            newX -= shotDx;
            newY += shotDy;
        } else if (props[14] == 1) {
            newX += shotDx;
            newY += shotDy;
        }
        if (newY > targetY3) {
            setPosition(targetX3, targetY3);
            setState((short) 10);
        } else {
            setPosition((short) newX, (short) newY);
        }
        if (isInsideZone() && collidesWithActor()) {
            setState((short) 10);
        }
    }

    public final void spawnShot() {
        hitCount++;
        if (hitCount == 1 && phase == 0) {
            Level.showMessage(4, 200);
        }
        if (hitCount > 1 && isIdle()) {
            setState((short) 0);
            cooldown = stats[18];
            clearFlag(16);
            return;
        }
    }

    public final boolean collidesWithActor() {

        Actor actor = null;
        Actor actor2 = null;
        for (int i = 0; i < Level.actors.length; i++) {
            if (Collision.boxesOverlap(Level.actors[i].getCollisionBox(), getHitBox())) {
                Level.actors[i].attack(this);
                return true;
            }
        }

        for (int i = 0; i < Level.extraCount; i++) {
            if (Level.extraActors[Level.extraIndex[i]] != null && Level.extraActors[Level.extraIndex[i]].props[0] == 59) {
                Actor pickup = Level.extraActors[Level.extraIndex[i]];
                if (Collision.boxesOverlap(
                        pickup.getCollisionBox(),
                        pickup.getHitBox())) {
                    Level.extraActors[Level.extraIndex[i]].attackTarget(this, true);
                    return true;
                }
            }
        }

        return false;
    }

    // Returns true if actor's position is inside the movement zone
    public final boolean isInsideZone() {
        short[] box = getBounds();
        return Collision.pointInRect(props[8], props[9], box[0], box[1], box[2], box[3]);
    }

    public final boolean touchesTarget() {
        short[] box = getBounds();
        return Collision.pointInRect(getTarget().props[8], getTarget().props[9], box[0], box[1], box[2], box[3]);

    }

    public final Actor getTarget() {
        return Level.actors[0];
    }

    // Draws the standard sprite; while falling (state 9) also draws a shadow at the landing height:
    //   type 2: a filled ellipse, type 3: a short horizontal line.
    public final void paint2(Graphics g, int offsetX, int offsetY) {
        super.paint2(g, offsetX, offsetY);
        if (props[3] == 9) {
            g.setColor(0);
            switch (props[0]) {
                case 2: // '\002'
                    g.fillArc(props[8] - Level.offsetX2, targetY3 - Level.offsetY2, 16, 8, 0, 360);
                    break;

                case 3: // '\003'
                    g.drawLine(props[8] - Level.offsetX2, targetY3 - Level.offsetY2, props[8] + 8 - Level.offsetX2, targetY3 - Level.offsetY2);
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

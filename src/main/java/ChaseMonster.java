/**
 * Makes a monster follow the player and aim at other nearby actors. onStand, onWalk and onCast
 * each handle one state. Standing either plans a tile path toward the player and switches to state
 * 1, or picks the nearest eligible actor, turns toward it and switches to state 5. Walking
 * consumes the path one direction byte per tile crossed. onCast fires a bullet at the chosen
 * target and then sets a pause that onStand counts down. When no path exists, the monster is
 * placed on the player's position. onReset rebuilds params and then calls setLevel(1).
 */
public final class ChaseMonster extends Hero {
	/** Animation frame table: [state][(variant << 2) + direction] */
	public static final short[][] frameTable = {
		{0, 0, 1, 2}, {3, 3, 4, 5}, {0, 0, 1, 2}, {0, 0, 1, 2},
		{3, 3, 4, 5}, {6, 6, 7, 8}, {9, 9, 10, 11}, {0, 0, 1, 2},
		{12, 12, 13, 14}};
	/**
	 * Direction bytes from PathFinder.findPath, one per tile step, in the same 0 to 3 encoding as
	 * stats[14]; null when no route was found.
	 */
	private byte[] path;
	private int pathLeft;
	private int pathTop;
	private int startTileX;
	private int startTileY;
	private int pathTilesW;
	private int pathTilesH;
	/**
	 * Holds the monster's own tile, which is handed to the path finder together with the player's
	 * tile.
	 */
	private int targetTileX;
	private int targetTileY;
	private int playerTileX;
	private int playerTileY;
	/**
	 * Index of the next entry of path to follow; computePath resets it to 0.
	 */
	private int pathStep;
	/**
	 * Set from params[39] when a cast ends; while it is positive, onStand only counts down.
	 */
	private int idleTicks;
	private Actor target;

    public final void onReset() {
        // A fresh array makes every stat start at zero before setLevel(1) adds the level-one
        // values.
        this.params = new short[48];

		this.params[39] = 10;

        // Pixel width and height of the box around the monster in which findNearestTarget accepts
        // actors.
        this.params[40] = 240;
        this.params[41] = 320;
        this.params[42] = 240;
        this.params[43] = 320;
        // Player range box is 100 by 100, so 50 pixels on each side; the path search window is 200
        // by 200.
        this.params[44] = 100;
        this.params[45] = 100;
        this.params[46] = 200;
        this.params[47] = 200;
        this.params[2] = 7;
        this.params[12] = 0;
        this.params[33] = 10;
        this.params[34] = 5;
        setFlag(8192);

		setLevel((short)1);
    }

    /**
     * Adds only the difference between each formula at level and at level - 1, taking the whole
     * formula at level 1. Calls must therefore come once per level, in rising order from 1, on a
     * freshly reset array; repeating a level adds its increment again. Example: params[5] gets 410
     * at level 1, then 620 - 410 = 210 at level 2.
     */
    public final void setLevel(short level) {
        this.params[0] = level;

        this.params[5] += level * 210 + 200 - (level - 1 == 0 ? 0 : ((level - 1) * 210 + 200));
        this.params[7] += level * 70 + 150 - (level - 1 == 0 ? 0 : ((level - 1) * 70 + 150));

        // Integer halving makes this alternate: level 1 gives 9 / 2 = 4, level 2 gives 5 - 4 = 1,
        // and level 3 gives 5 - 5 = 0.
        int bonusGain = (level + 8) / 2 - (level - 1 == 0 ? 0 : ((level - 1 + 8) / 2));
        this.params[22] += bonusGain;
        this.addAttack(bonusGain);

        // Level 1 gives 10; level 2 gives 11 - 10 = 1 because 16 / 10 = 1.
        int gain23 = level * 8 / 10 + 10 - (level - 1 == 0 ? 0 : ((level - 1) * 8 / 10 + 10));
        this.params[23] += gain23;
        this.params[9] += (short)(gain23 * 10);

        int gain24 = level * 8 / 10 + 12 - (level - 1 == 0 ? 0 : ((level - 1) * 8 / 10 + 12));
        this.params[24] += gain24;
        this.params[11] += (short)(gain24 * 10 * 2);

        short scaledGain24 = (short)(gain24 * 10);
        this.params[18] += scaledGain24;
        this.params[19] += scaledGain24;
        this.params[20] += scaledGain24;
        this.params[21] += scaledGain24;

        // params[10] and params[25] are recomputed, not accumulated: params[10] is 200 at level 1
        // and is the value onCast passes to its bullet, and params[25] is 35 at level 1 and 65 at
        // level 2.
        this.params[10] = (short)(this.params[23] * 20);
        this.params[25] = (short)(level * level * 10 + 25);
        this.params[26]++;
        this.params[27]++;
        this.params[4] = this.params[5];
        this.params[6] = this.params[7];
    }

    public final void onStand() {
		if (this.idleTicks > 0) {
			this.idleTicks--;
		} else {
			this.target = null;
			// Chases only when the player is outside the params[44] by params[45] box and flag
			// 8192 is set; otherwise it looks for an actor to face.
			if (!this.isPlayerInRange() && this.hasFlag(8192)) {
				this.computePath();
				if (this.path != null) {
					this.setState((short)1);
				} else {
					// No route: the monster jumps onto the player's position and then tries two
					// moves in its current facing.
					this.stats[8] = GameWorld.player.stats[8];
					this.stats[9] = GameWorld.player.stats[9];
					this.tryMove((int)this.stats[14]);
					this.tryMove((int)this.stats[14]);
				}
			} else if ((this.target = this.findNearestTarget()) != null) {
				this.tryMove(this.directionToActor(this.target));
				this.setState((short)5);
			}
		}
	}

    public final void onWalk() {
		if (this.path == null) {
			this.setState((short)0);
		} else {
			int oldTileX = this.stats[8] / TileMap2.tileWidth;
			int oldTileY = this.stats[9] / TileMap2.tileHeight;
			// Turns only when the facing differs from the step's direction.
			if (this.stats[14] != this.path[this.pathStep]) {
				this.setDir((short)this.path[this.pathStep]);
			}

			if (this.tryMove((int)this.stats[14])) {
				int newTileX = this.stats[8] / TileMap2.tileWidth;
				int newTileY = this.stats[9] / TileMap2.tileHeight;
				// pathStep advances only once the move crosses into a neighbouring tile; movement
				// within one tile keeps the same step.
				if (this.canStep(this.path[this.pathStep], oldTileX, oldTileY, newTileX, newTileY)) {
					this.pathStep++;
					// End of path: stand if the player is now close; otherwise plan again, where a
					// new path keeps state 1 and starts from step 0.
					if (this.pathStep >= this.path.length) {
						if (this.isPlayerInRange() && this.hasFlag(8192)) {
							this.setState((short)0);
						} else {
							this.computePath();
							if (this.path == null) {
								this.stats[8] = GameWorld.player.stats[8];
								this.stats[9] = GameWorld.player.stats[9];
								this.tryMove((int)this.stats[14]);
								this.tryMove((int)this.stats[14]);
								this.setState((short)0);
							}
						}
					}
				}
			} else {
				// A blocked move drops back to standing, where onStand plans again.
				this.setState((short)0);
			}

		}
	}

    public final void onCast() {
		int angle;
		int direction;
		if (this.isStrikeRow()) {
			this.strikeWithPower();
			if (this.canHit()) {
				if (!this.fightEnemies()) {
					this.frameIndex[1] += this.getRange();
				}

				direction = Collision.angleTo(this.target.stats[8] - this.stats[8], this.target.stats[9] - this.stats[9]);
				// angleTo works in 256 units per turn, so 64 becomes 90 degrees.
				angle = direction * 360 / 256;
				// Bullet origin is offset toward the facing: 0 left, 1 right, 2 up, 3 down.
				switch (this.stats[14]) {
					case 0:
						Bullet.spawnWithFlags(null, 25, (int)this.stats[6], 15, 16, this.stats[8] - 36, this.stats[9] - 26, 0, 0, angle, 15, this, (int)this.params[10], false);
						break;
					case 1:
						Bullet.spawnWithFlags(null, 25, (int)this.stats[6], 15, 16, this.stats[8] + 36, this.stats[9] - 26, 0, 0, angle, 15, this, (int)this.params[10], false);
						break;
					case 2:
						Bullet.spawnWithFlags(null, 25, (int)this.stats[6], 15, 16, this.stats[8], this.stats[9] - 41, 0, 0, angle, 15, this, (int)this.params[10], false);
						break;
					case 3:
						Bullet.spawnWithFlags(null, 25, (int)this.stats[6], 15, 16, this.stats[8], this.stats[9] + TileMap2.tileHeight, 0, 0, angle, 15, this, (int)this.params[10], false);
				}
			}
		}

		// After the cast animation, onStand waits params[39] calls (10 by default) before choosing
		// again.
		if (this.isIdle()) {
			this.idleTicks = this.params[39];
			this.setState((short)0);
		}

	}

    /**
     * Turns the old tile into old-minus-new deltas and reports whether that tile change matches
     * dir. Example: tile (5,5) to (4,5) gives deltas 1 and 0, which is true for dir 3 and 0 but
     * false for 1 and 2. An unchanged tile is false for every dir.
     */
    public final boolean canStep(byte dir, int oldX, int oldY, int newX, int newY) {
		oldX -= newX;
		oldY -= newY;
		// Each case falls through into the checks of the cases below it.
		switch (dir) {
			case 3:
				if (oldX == 0 && oldY < 0) {
					return true;
				}
			case 0:
				if (oldX > 0 && oldY == 0) {
					return true;
				}
			case 1:
				if (oldX < 0 && oldY == 0) {
					return true;
				}
			case 2:
				if (oldX == 0 && oldY > 0) {
					return true;
				}
				break;
			default:
				break;
		}
		return false;
	}

    public final void onStateChanged() {
		byte variant = 0;
		// Only state 6 takes a variant; all other rows use the facing alone as column.
		switch (this.stats[3]) {
			case 5:
				variant = 0;
				break;
			case 6:
				variant = this.hitType;
		}

		super.setAnimIndex(frameTable[this.stats[3]][(variant << 2) + this.stats[14]]);
	}

	/**
	 * Centres a params[46] by params[47] pixel window on the monster and converts it to tiles.
	 * Example with 16-pixel tiles and the monster at x = 300: pathLeft is 200, startTileX is 12
	 * and pathTilesW is 12.
	 */
	public final void computePath() {
        this.pathStep = 0;
		this.pathLeft = (int)this.stats[8] - this.params[46] / 2;
		this.pathTop = (int)this.stats[9] - this.params[47] / 2;
		this.startTileX = this.pathLeft / TileMap2.tileWidth;
		this.startTileY = this.pathTop / TileMap2.tileHeight;
		this.pathTilesW = this.params[46] / TileMap2.tileWidth;
		this.pathTilesH = this.params[47] / TileMap2.tileHeight;
		this.targetTileX = this.stats[8] / TileMap2.tileWidth;
		this.targetTileY = this.stats[9] / TileMap2.tileHeight;
		this.playerTileX = GameWorld.player.stats[8] / TileMap2.tileWidth;
		this.playerTileY = GameWorld.player.stats[9] / TileMap2.tileHeight;
		this.path = PathFinder.findPath(TileMap2.getObstacleMap(), this.startTileX, this.startTileY, this.pathTilesW, this.pathTilesH, this.targetTileX, this.targetTileY, this.playerTileX, this.playerTileY);
	}

	/**
	 * Picks, by sum of x and y distance, the closest actor that passes every filter: type flag bit
	 * 4 or 2, types 26 and 27 only while gameFlags[40] is set, type 41 only while gameFlags[39] is
	 * set, flag 8 set and 256 clear, inside the target box, and neither the player nor this
	 * monster. A tie keeps the earlier actor, and actors 10000 or more away are never picked.
	 */
	public final Actor findNearestTarget() {
		int bestDistance = 10000;
		int distance = 0;
		Actor nearest = null;

		for(byte i = 0; i < GameWorld.actorCount; ++i) {
			Actor candidate;
			if ((candidate = GameWorld.actors[GameWorld.actorIndex[i]]) != null && ((GameWorld.actorFlags[candidate.stats[0]] & 4) == 4 || (GameWorld.actorFlags[candidate.stats[0]] & 2) == 2) && (candidate.stats[0] != 26 && candidate.stats[0] != 27 || GameWorld.gameFlags[40] != 0) && (candidate.stats[0] != 41 || GameWorld.gameFlags[39] != 0) && candidate.hasFlag(8) && !candidate.hasFlag(256) && bestDistance > (distance = Math.abs(candidate.stats[8] - this.stats[8]) + Math.abs(candidate.stats[9] - this.stats[9])) && this.isTargetInRange(candidate) && candidate != GameWorld.player && candidate != this) {
				bestDistance = distance;
				nearest = candidate;
			}
		}

		return nearest;
	}

	public final boolean isPlayerInRange() {
		int left = (int)this.stats[8] - (this.params[44] >> 1);
		int top = (int)this.stats[9] - (this.params[45] >> 1);
		int right = (int)this.stats[8] + (this.params[44] >> 1);
		int bottom = (int)this.stats[9] + (this.params[45] >> 1);
		return Collision.contains(GameWorld.player.stats[8], GameWorld.player.stats[9], left, top, right, bottom);
	}

	/**
	 * With defaults the actor must lie within 120 pixels horizontally and 160 vertically.
	 */
	public final boolean isTargetInRange(Actor actor) {
		int left = this.stats[8] - (this.params[40] >> 1);
		int top = this.stats[9] - (this.params[41] >> 1);
		int right = this.stats[8] + (this.params[40] >> 1);
		int bottom = this.stats[9] + (this.params[41] >> 1);
		return Collision.contains(actor.stats[8], actor.stats[9], left, top, right, bottom);
	}
}

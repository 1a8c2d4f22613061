/**
 * Enemy actor that only tracks heroes[0]. While standing it waits out a cooldown until that hero
 * is inside its bounds, then walks, reversing whenever a move is blocked. When it is within one
 * tile of the hero horizontally and more than 30 updates have passed since its last attack, it
 * enters state 5. In that state the cast strikes overlapping heroes and drops a bullet straight
 * down. takeHit accepts only hits it deals to itself, credited to the player.
 */
public final class Chaser extends Actor {
	public static final short[][] chaserFrameTable = { { 0, 0, 0, 0 },
			{ 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 },
			{ 2, 2, 2, 2 }, { 3, 3, 3, 3 }, { 0, 0, 0, 0 }, { 4, 4, 4, 4 },
			{ 0, 0, 0, 0 }, { 0, 0, 0, 0 }, };
	private int savedX;
	private int savedY;
	private int cooldown;
	private boolean attackPending;
	private int idleTicks;
	private short pendingAction = 0;

	public final void onReset() {
		params = new short[28];
		params[8] = stats[16];
		params[9] = stats[17];
		params[10] = stats[18];
		params[11] = stats[19];
		params[15] = stats[21];
		params[17] = stats[22];
		params[14] = stats[20];
		params[16] = stats[23];
		params[2] = stats[24];
		params[5] = params[4] = stats[25];
		params[18] = stats[26];
		params[12] = stats[29];
		params[13] = stats[30];
		params[27] = stats[35];
		params[19] = stats[31];
		params[20] = stats[32];
		params[23] = stats[33];
		params[24] = stats[34];
		params[1] = 2;
	}

	public final void onStateChanged() {
		byte variant = 0;
		switch (stats[3]) {
		case 5:
			variant = kind;
			break;

		case 6:
			variant = hitType;
			break;
		}
		super
				.setAnimIndex(chaserFrameTable[stats[3]][(variant << 2)
						+ stats[14]]);
	}

	public final boolean update() {
		// Counted before super.update, so the attack interval keeps running even on updates that
		// stop early.
		idleTicks++;
		if (!super.update())
			return false;

		switch (stats[3]) {
		case 9:
			return false;

		case 10:
			return false;
		}
		return true;
	}

	public final void onStand() {
		if (cooldown > 0) {
			cooldown--;
			return;
		}
		if (isOnTarget()) {
			// After an attack, the next walk starts in a direction from Collision.random(2).
			if (attackPending) {
				setDir((short) Collision.random(2));
			}
			setState((short) 1);
		}
	}

	public final void onWalk() {
		// Only the x distance matters. idleTicks resets only here, so attacks are at least 31
		// updates apart.
		if (Math.abs(stats[8] - getTarget().stats[8]) <= TileMap2.tileWidth
				&& idleTicks > 30) {
			idleTicks = 0;
			setState((short) 5);
			return;
		}

		if (!tryMove(stats[14]))
			setDir((short) getOppositeDirection());

		if (isIdle())
			attackPending = false;
	}

	public final void onMoveTo() {
		moveTowardTarget();
	}

	public final void onCast() {
		if (isStrikeRow()) {
			if (canHit()) {
				boolean f = isOverlappingOther();
				if (!f) {
					frameIndex[1] += getRange();
				}
				// Fires at angle 90 from one tile below the actor on the strike frame, whether or
				// not the melee hit landed.
				Bullet.spawn("", 133, stats[6], 6, 7, stats[8], stats[9]
						+ TileMap2.tileHeight, 0, 0, 90, 15, this);
			}
		}
		if (isIdle()) {
			cooldown = params[18];
			setState((short) 0);
			// Set after every cast so that onStand picks a new heading.
			attackPending = true;
		}
	}

	public final void onRecover() {
		tick++;
		if (tick > 1 && isIdle()) {
			setDir(pendingAction);
			cooldown = 5;
			setState((short) 0);
			hitType = 0;
			savedX = stats[8];
			savedY = stats[9];
		}
	}

	public final void onDie() {
		if (isIdle()) {
			int x0 = stats[8] / TileMap2.tileWidth * TileMap2.tileWidth + 1;
			int y0 = stats[9] / TileMap2.tileHeight * TileMap2.tileHeight + 1;
			int x1 = x0 + TileMap2.tileWidth - 2;
			int y1 = y0 + TileMap2.tileHeight - 2;

			if (Collision.chance(stats[28])) {
				PickupItem pickup = PickupItem.create((byte) -1, stats[27]);
				if (pickup != null)
					pickup.setPosition((short) x0, (short) y0);
			}
			if (Collision.chance(stats[28])) {
				PickupItem pickup = PickupItem.create((byte) 2, params[13]);
				if (pickup != null)
					pickup.setPosition((short) x1, (short) y1);
			}
		}

		super.onDie();
	}

	public final boolean takeHit(Actor attacker, boolean interrupt) {
		// Hits from any other actor are ignored; self-hits are applied as if from
		// GameWorld.player.
		if (attacker != this) {
			return false;
		}
		return super.takeHit(GameWorld.player, interrupt);
	}

	public final boolean isOverlappingOther() {
		int hit = 0;
		for (int idx = 0; idx < GameWorld.heroes.length; idx++) {
			if ((Collision.intersects(getHitBox(), GameWorld.heroes[idx].getCollisionBox()))
					&& (GameWorld.heroes[idx].receiveAttack(this)))
				hit = 1;
		}
		if (hit == 1)
			return true;
		return false;
	}

	public final boolean isOnTarget() {
		short[] box = getBounds();
		return Collision.contains(getTarget().stats[8], getTarget().stats[9],
				box[0], box[1], box[2], box[3]);
	}

	/**
	 * Always the first hero, with none of the flag checks Brute applies.
	 */
	public final Hero getTarget() {
		return GameWorld.heroes[0];
	}

	public final byte[][] getFrameTable() {
		return new byte[][] { Actor.flagCodes, null };
	}
}

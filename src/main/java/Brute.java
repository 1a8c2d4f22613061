/**
 * Enemy actor whose hooks form a state machine keyed on stats[3]. While standing it counts down a
 * cooldown, and after three unblocked hits it goes straight to state 5 with kind 1. Otherwise it
 * charges (state 9) when a qualifying hero is inside its bounds, or walks back to its home tile.
 * State 9 closes in and switches to state 5 once a hero is in the facing attack zone. State 10
 * backs away from the nearest hero. The cast handler strikes overlapping heroes and, for kind 0,
 * fires a bullet. Blocked or out-of-bounds moves step back and stand for ten ticks.
 */
public final class Brute extends Actor {
	/**
	 * Rows are picked by stats[3] and columns by variant*4 + stats[14]. Only row 5 has a second
	 * set of four, so only there does kind change the frame; e.g. kind 1 facing 2 reads index 6,
	 * frame 19.
	 */
	public static final short[][] bruteFrameTable = { { 0, 0, 1, 2 },
			{ 3, 3, 4, 5 }, { 0, 0, 1, 2 }, { 0, 0, 1, 2 }, { 3, 3, 4, 5 },
			{ 6, 6, 7, 8, 18, 18, 19, 20 }, { 9, 9, 10, 11 },
			{ 12, 12, 13, 14 }, { 15, 15, 16, 17 }, { 3, 3, 4, 5 },
			{ 3, 3, 4, 5 } };
	private int lastX;
	private int lastY;
	private int cooldown;
	private int hitCount;
	private boolean enraged;

	/**
	 * Copies tuning values from stats into the slots read later: params[18] is the post-cast
	 * cooldown, params[19] and params[20] size the attack zone, params[23] and params[24] the near
	 * box, params[25] the block chance and params[13] the second drop.
	 */
	public final void onReset() {
		params = new short[26];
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
		params[25] = stats[35];
		params[19] = stats[31];
		params[20] = stats[32];
		params[23] = stats[33];
		params[24] = stats[34];
		params[1] = 2;
	}

	public final void setState(short state) {
		super.setState(state);
		switch (state) {
		case 0:
			Collision.random(100);
			break;

		case 1:
			Collision.random(100);
			break;
		}
		getIdleDelay();
	}

	public final void onStateChanged() {
		byte variant = 0;
		switch (stats[3]) {
		case 5:
			variant = kind;
			break;
		}
		// Variant stays 0 outside state 5, so every other row uses only its first four entries.
		super
				.setAnimIndex(bruteFrameTable[stats[3]][(variant << 2)
						+ stats[14]]);
	}

	public final boolean update() {
		if (!super.update())
			return false;
		// States 9 and 10 are driven from here on each update and report false; other states
		// report true.
		switch (stats[3]) {
		case 9:
			attackOrFlee();
			return false;

		case 10:
			pursueNearest();
			return false;
		}
		return true;
	}

	public final void onStand() {
		if (cooldown > 0) {
			cooldown--;
			return;
		}
		// Three hits taken without blocking trigger a strike with kind 1, which never fires a
		// bullet.
		if (hitCount >= 3) {
			hitCount = 0;
			enraged = true;
			setState((short) 5);
			kind = 1;
			return;
		}
		if (isTargetInBounds()) {
			setState((short) 9);
			return;
		}
		// Compares tile coordinates, so any point on the home tile counts as home; e.g. with
		// 16-wide tiles, x 33 and homeX 47 are both column 2.
		if ((stats[8] / TileMap2.tileWidth != homeX
				/ TileMap2.tileWidth)
				|| (stats[9] / TileMap2.tileHeight != homeY
						/ TileMap2.tileHeight)) {
			startMove(homeX, homeY, (short) 3, false);
			return;
		}
	}

	public final void onWalk() {
		boolean moved = tryMove(stats[14]);
		// A failed move or leaving the bounds undoes the step by moving once the other way, then
		// turns back so the facing is unchanged.
		if ((isInsideBounds()) && (moved)) {
			if (isIdle()) {
				cooldown = 10;
				setState((short) 0);
			}
		} else {
			setDir((short) getOppositeDirection());
			tryMove(stats[14]);
			setDir((short) getOppositeDirection());
			cooldown = 10;
			setState((short) 0);
		}
	}

	public final void onMoveTo() {
		moveTowardTarget();
	}

	public final void onCast() {
		if (enraged) {
			enraged = false;
		}
		// isStrikeRow and canHit gate the strike. When no hero accepts the melee hit,
		// frameIndex[1] advances by getRange().
		if (isStrikeRow()) {
			strikeWithPower();

			if (canHit()) {
				boolean f = isOverlappingOther();
				if (!f) {
					frameIndex[1] += getRange();
				}
				// Only kind 0 spawns a bullet, one tile out in the facing direction and 26 units
				// up for sideways shots, at angles 180, 0, 270 and 90 for directions 0 to 3.
				if (kind == 0)
					switch (stats[14]) {
					case 0:
						Bullet.spawn(null, 5, stats[6], 21, -1, stats[8]
								- TileMap2.tileWidth, stats[9] - 26, 0, 0,
								180, 10, this);
						break;

					case 1:
						Bullet.spawn(null, 37, stats[6], 21, -1, stats[8]
								+ TileMap2.tileWidth, stats[9] - 26, 0, 0, 0,
								10, this);
						break;

					case 2:
						Bullet.spawn(null, 5, stats[6], 22, -1, stats[8],
								stats[9] - TileMap2.tileHeight, 0, 0, 270,
								10, this);
						break;

					case 3:
						Bullet.spawn(null, 5, stats[6], 23, -1, stats[8],
								stats[9] + TileMap2.tileHeight, 0, 0, 90, 10,
								this);
					}
			}
		}
		if (isIdle()) {
			cooldown = params[18];
			setState((short) 0);
		}
	}

	public final void onDie() {
		if (isIdle()) {
			// Snaps to the tile's top-left corner plus 1, and the two drops go to opposite inset
			// corners; e.g. x 37 with width 16 gives 33 and 47. Each drop rolls stats[28]
			// separately.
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

	private void pursueNearest() {
		// With no hero to flee from it gives up as when the target is far.
		if (findNearestTarget() == null) {
			setState((short) 1);
			return;
		}
		// A squared distance over 10000 means the hero is more than 100 away; dx 60 and dy 80 give
		// exactly 10000, so it keeps backing away.
		int dx = Math.abs(stats[8] - findNearestTarget().stats[8]);
		int dy = Math.abs(stats[9] - findNearestTarget().stats[9]);
		if (dx * dx + dy * dy > 10000) {
			setState((short) 1);
			return;
		}
		setDir(directionToActor(findNearestTarget()));

		// Faces the hero and then turns around, so the move goes directly away from it.
		setDir((short) getOppositeDirection());

		boolean moved;
		// A blocked retreat makes it stand for 3 ticks.
		if (moved = tryMove(stats[14])) {
		} else {
			cooldown = 3;
			setState((short) 0);
		}
	}

	public final void onRecover() {
		tick++;
		strikeWithPrevDir();
		// After the first tick, once isIdle holds it stands with no cooldown and records its
		// position in lastX and lastY.
		if (tick > 1) {
			if (isIdle()) {
				cooldown = 0;
				setState((short) 0);
				hitType = 0;
				lastX = stats[8];
				lastY = stats[9];
			}
		}

		// widen the roaming area when pushed outside of it
		if (!isInsideBounds()) {
			// Each violated edge is moved one tile past the current position; e.g. x 40 against a
			// left edge of 48 with width 16 makes the edge 24. The y checks return as soon as one
			// edge is moved.
			if (stats[8] < stats[10]) {
				stats[10] = (short) (stats[8] - TileMap2.tileWidth);
			} else if (stats[8] > stats[12]) {
				stats[12] = (short) (stats[8] + TileMap2.tileWidth);
			}

			if (stats[9] < stats[11]) {
				stats[11] = (short) (stats[9] - TileMap2.tileHeight);
				return;
			}
			if (stats[9] > stats[13]) {
				stats[13] = (short) (stats[9] + TileMap2.tileHeight);
				return;
			}
		}
	}

	public final boolean takeHit(Actor attacker, boolean interrupt) {
		// States 5, 6 and 7 ignore hits. In any other state params[25] is the block chance: a
		// block faces the attacker, enters state 7 and reports no hit. An unblocked hit counts
		// toward the three that trigger the enraged strike.
		if ((stats[3] != 7) && (stats[3] != 5) && (stats[3] != 6)) {
			if (Collision.chance(params[25])) {
				setDir(directionToActor(attacker));
				setState((short) 7);
				return false;
			}
			hitCount++;
			return super.takeHit(attacker, interrupt);
		}
		return false;
	}

	public final void onGuard() {
		if (isIdle()) {
			kind = 1;
			setState((short) 5);
		}
	}

	private void attackOrFlee() {
		tick++;
		// Re-aims only on the first tick or when isIdle holds, so between those ticks it keeps its
		// heading.
		if (((tick == 1) || (isIdle())) && findNearestTarget() != null) {
			setDir(directionToActor(findNearestTarget()));
		}
		boolean moved = tryMove(stats[14]);
		if ((isInsideBounds()) && (moved)) {
			if (isInAttackZone() && findNearestTarget() != null) {
				int dx = Math
						.abs(stats[8] - findNearestTarget().stats[8]);
				int dy = Math
						.abs(stats[9] - findNearestTarget().stats[9]);
				// Kind 0 (with bullet) is chosen when the hero is at least two tiles away on both
				// axes, or otherwise unless Collision.chance(30) succeeds; the other case gives
				// kind 1.
				if (((dx >= 2 * TileMap2.tileWidth) && (dy >= 2 * TileMap2.tileWidth))
						|| (!Collision.chance(30))) {
					kind = 0;
				} else
					kind = 1;
				setState((short) 5);
				return;
			}
			// Losing the hero from the near box ends the charge with a 10-tick stand.
			if (!isNearTarget()) {
				cooldown = 10;
				setState((short) 0);
			}
			return;
		}
		// Same step-back as onWalk when the move fails or leaves the bounds.
		setDir((short) getOppositeDirection());
		tryMove(stats[14]);
		setDir((short) getOppositeDirection());
		cooldown = 10;
		setState((short) 0);
	}

	public final int getIdleDelay() {
		return 40 + Collision.random(20);
	}

	/**
	 * Every hero whose collision box meets the hit box is sent receiveAttack, not just the first;
	 * the result says whether any hero accepted it.
	 */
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

	public final boolean isInAttackZone() {
		int x0 = 0;
		int y0 = 0;
		int x1 = 0;
		int y1 = 0;

		// Builds a box reaching params[20] ahead in the facing direction and params[19] wide,
		// centred across it; e.g. facing 1 at (100, 50) with 40 and 20 spans x 100 to 140 and y 40
		// to 60. Every hero is tested, including ones findNearestTarget would skip.
		switch (stats[14]) {
		case 0:
			x0 = stats[8] - params[20];
			y0 = stats[9] - (params[19] >> 1);
			x1 = x0 + params[20];
			y1 = y0 + params[19];
			break;

		case 1:
			x0 = stats[8];
			y0 = stats[9] - (params[19] >> 1);
			x1 = x0 + params[20];
			y1 = y0 + params[19];
			break;

		case 2:
			x0 = stats[8] - (params[19] >> 1);
			y0 = stats[9] - params[20];
			x1 = x0 + params[19];
			y1 = y0 + params[20];
			break;

		case 3:
			x0 = stats[8] - (params[19] >> 1);
			y0 = stats[9];
			x1 = x0 + params[19];
			y1 = y0 + params[20];
		}

		for (int idx = 0; idx < GameWorld.heroes.length; idx++) {
			if (Collision.contains(GameWorld.heroes[idx].stats[8],
					GameWorld.heroes[idx].stats[9], x0, y0, x1, y1))
				return true;
		}
		return false;
	}

	public final boolean isNearTarget() {
		// Box of params[23] by params[24] centred on this actor; only the nearest target is
		// tested.
		int x0 = stats[8] - (params[23] >> 1);
		int y0 = stats[9] - (params[24] >> 1);
		int x1 = stats[8] + (params[23] >> 1);
		int y1 = stats[9] + (params[24] >> 1);

		return findNearestTarget() != null && Collision.contains(findNearestTarget().stats[8],
				findNearestTarget().stats[9], x0, y0, x1, y1);
	}

	public final boolean isInsideBounds() {
		short[] box = getBounds();
		return Collision.contains(stats[8], stats[9], box[0], box[1], box[2],
				box[3]);
	}

	public final boolean isTargetInBounds() {
		short[] box = getBounds();
		return findNearestTarget() != null && Collision.contains(findNearestTarget().stats[8],
				findNearestTarget().stats[9], box[0], box[1], box[2],
				box[3]);
	}

	/**
	 * Picks the nearest hero by Manhattan distance among those with flags 8 and 16 set and 256
	 * clear, out to 9999. Returns null when none qualify.
	 */
	public final Hero findNearestTarget() {
		int idx = 0;
		int idx2 = 0;
		int minDist = 10000;
		int maxDist = 0;
		Hero nearest = null;
		for (int i = 0; i < GameWorld.heroes.length; i++) {
			if ((GameWorld.heroes[i] != null)
					&& ((GameWorld.heroes[i].stats[2] & 0x100) != 256)
					&& ((GameWorld.heroes[i].stats[2] & 0x8) == 8)
					&& ((GameWorld.heroes[i].stats[2] & 0x10) == 16)) {
				int dist = Math.abs(stats[8] - GameWorld.heroes[i].stats[8])
						+ Math.abs(stats[9] - GameWorld.heroes[i].stats[9]);
				if (minDist > dist) {
					minDist = dist;
					nearest = GameWorld.heroes[i];
				}
			}
		}
		return nearest;
	}

	public final byte[][] getFrameTable() {
		return new byte[][] { Actor.flagCodes, null };
	}
}

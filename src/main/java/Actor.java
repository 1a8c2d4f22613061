import javax.microedition.lcdui.Graphics;

/**
 * Base of every character, pickup and trigger. stats[] is the record the level gives (0 type, 1 id,
 * 2 flags, 3 state, 4 blocking, 6 pack, 7 animation, 8/9 position, 10..13 zone, 14 facing) and
 * params[] the values each class derives from it in onReset (2 speed, 4/5 HP, 6/7 MP, 8 attack,
 * 9 defence, 12 exp, 13 gold).
 */
public abstract class Actor {
	public static TileMap[] animPacks;
	public static byte[] flagCodes;
	public short[] stats;
	public short[] params;
	public byte kind;
	public byte hitType;
	public int tick;
	/** Animation cursor: [0] the row, [1] the sub-frame within it. */
	public int[] frameIndex = new int[2];
	/** Status effects: 0 freeze, 1 burn, 2 poison, 3 stun. */
	public boolean[] effectActive = new boolean[4];
	public short homeX;
	public short homeY;
	public short targetX;
	public short targetY;
	public short prevDir;
	public int pathIndex;
	private int[] statusTicks = new int[4];
	private short[] palette;
	private String[] popupText = new String[4];
	private int[] popupAge = new int[4];

	public abstract void onReset();

	public abstract void onStateChanged();

	/**
	 * Returns false while the actor is out of play; otherwise advances the animation cursor, runs
	 * the status effects and the hook of states 0 to 8, and returns true. States 9 to 12 belong to
	 * the subclasses.
	 */
	public boolean update() {
		// Flag 8 must be set and flag 256 clear. onDie clears 8 and sets 256, so a dead actor
		// stays here until both are changed back.
		if (!hasFlag(8) || hasFlag(256)) {
			return false;
		}
		// The cursor rule of TileMap.advanceCursor: the row length sits in bits 10 to 14 of the
		// row's even attribute short, and both counters wrap to zero after the last row.
		TileMap pack = animPacks[stats[6]];
		// Worked example: an attribute short of 0x1400 gives 0x1400 >> 10 & 0x1f = 5 sub-frames in
		// the row.
		if (++frameIndex[1] >= (pack.tileAttributes[pack.tileStart[stats[7]] + (frameIndex[0] << 1)] >> 10 & 0x1f)) {
			frameIndex[1] = 0;
			if (++frameIndex[0] >= pack.tileRowCounts[stats[7]]) {
				frameIndex[0] = 0;
			}
		}
		for (int i = 0; i < 4; i++) {
			if (effectActive[i]) {
				// Burn and poison take a little HP every 15 ticks but never the last point.
				if ((i == 1 || i == 2) && statusTicks[i] % 15 == 0 && params[4] > 1) {
					// Worked example: max HP 200 takes 200 / 50 + 1 = 5 a time, but at 3 HP only
					// min(5, 2) = 2, leaving 1. A fresh 45-tick status hits at 45, 30 and 15.
					changeHp(-Math.min(params[5] / 50 + 1, params[4] - 1));
				}
				// The counter is checked after it drops, so the status ends on the tick it reaches
				// 0. Freeze and stun only time out.
				if (--statusTicks[i] <= 0) {
					endStatus((byte) i);
				}
			}
		}
		for (int i = 0; i < 4; i++) {
			// A popup is cleared when its age passes 20, so it lives 21 ticks. Its age also lifts
			// it one pixel a tick in paint.
			if (popupText[i] != null && ++popupAge[i] > 20) {
				popupText[i] = null;
			}
		}
		// State 3 and states 9 to 12 get no hook here; subclasses handle them in their own update.
		switch (stats[3]) {
		case 0:
			onStand();
			break;
		case 1:
			onWalk();
			break;
		case 2:
			onPatrol();
			break;
		case 4:
			onMoveTo();
			break;
		case 5:
			onCast();
			break;
		case 6:
			onRecover();
			break;
		case 7:
			onGuard();
			break;
		case 8:
			onDie();
			break;
		}
		return true;
	}

	public void onStand() {
	}

	/** State 1: walking. */
	public void onWalk() {
	}

	public void onPatrol() {
	}

	public void onMoveTo() {
		moveTowardTarget();
	}

	/**
	 * Cast, recover and guard all fall back to standing once the animation cursor wraps to its
	 * start.
	 */
	public void onCast() {
		if (isIdle()) {
			setState((short) 0);
		}
	}

	public void onRecover() {
		if (isIdle()) {
			setState((short) 0);
		}
	}

	public void onGuard() {
		if (isIdle()) {
			setState((short) 0);
		}
	}

	/** Once the death animation has played, the actor leaves play. */
	public void onDie() {
		if (isIdle()) {
			setFlag(256);
			clearFlag(8);
			clearFlag(16);
		}
	}

	/**
	 * Takes a hit from attacker the way Hero.receiveAttack does; interrupt false deals the damage without
	 * interrupting the actor. Returns true when the hit was taken.
	 */
	public boolean takeHit(Actor attacker, boolean interrupt) {
		// Hits are refused in the death state, at zero HP (flag 128) and out of play (flag 256).
		if (stats[3] == 8 || hasFlag(128) || hasFlag(256)) {
			return false;
		}
		// With flag 1024 the hit counts as taken but deals no damage, shows no popup and starts no
		// status.
		if (!hasFlag(1024)) {
			// params[1] selects the attacker's power: 2 takes params[10], otherwise params[8].
			int damage = rollDamage(attacker.params[1] == 2 ? attacker.params[10] : attacker.params[8], params[9]);
			addPopup(damage, null);
			// A killing blow goes straight to state 8 and passes the kill to attackAndGain; there
			// is no knock-back or status.
			if (hasFlag(128)) {
				setState((short) 8);
				GameWorld.player.attackAndGain(this);
				return true;
			}
			// The attacker's facing is kept so strikeWithPrevDir pushes the actor along it.
			prevDir = attacker.stats[14];
			if (interrupt) {
				startHurt(attacker, 0);
			}
			applyStatusEffect(attacker);
		}
		return true;
	}

	/** Applies a blow of attack against defence, marks the actor dead at 0 HP and returns the damage. */
	public int rollDamage(int attack, int defense) {
		// Worked example: attack 80 against defence 30 scales to 72..88, minus 15, so 57..73. Any
		// result below 1 is raised to 1.
		int damage = attack * (90 + Collision.random(21)) / 100 - defense / 2;
		if (damage < 1) {
			damage = 1;
		}
		// HP never goes below 0, and reaching 0 is what sets flag 128.
		params[4] = (short) Math.max(0, params[4] - damage);
		if (params[4] == 0) {
			setFlag(128);
		}
		return damage;
	}

	/** Enters the hurt state 6 with the given hit type, facing the attacker. */
	public void startHurt(Actor attacker, int type) {
		hitType = (byte) type;
		stats[14] = directionToActor(attacker);
		setState((short) 6);
	}

	/** Each of the attacker's status attacks params[14..17] is a per-mille chance to start it. */
	public void applyStatusEffect(Actor attacker) {
		for (int i = 0; i < 4; i++) {
			// Attackers with 17 or fewer params never inflict a status. Worked example: a value of
			// 450 gives a 45% chance. A repeat hit resets the status to 45 ticks.
			if (attacker.params.length > 17 && Collision.random(1000) < attacker.params[14 + i]) {
				effectActive[i] = true;
				statusTicks[i] = 45;
			}
		}
	}

	public void endStatus(byte status) {
		effectActive[status] = false;
		statusTicks[status] = 0;
	}

	public void changeHp(int amount) {
		// HP is clamped to 0..params[5].
		params[4] = (short) Math.max(0, Math.min(params[5], params[4] + amount));
	}

	public void changeMp(int amount) {
		params[6] = (short) Math.max(0, Math.min(params[7], params[6] + amount));
	}

	public void clampStats() {
		// A change of 0 only re-applies the bounds, which is needed after a maximum drops below
		// the current value.
		changeHp(0);
		changeMp(0);
	}

	/** Derives attack, defence, exp reward and gold from the level. */
	public void setLevel(short level) {
		params[0] = level;
		params[8] = (short) (20 + level * 12);
		params[9] = (short) (level * 6);
		params[12] = (short) (10 + level * 10);
		params[13] = (short) (5 + level * 5);
	}

	public void setState(short state) {
		stats[3] = state;
		// Only tick resets here; the animation cursor carries on unless setAnimIndex is called.
		tick = 0;
		onStateChanged();
	}

	public void setAnimIndex(short index) {
		stats[7] = index;
		frameIndex[0] = 0;
		frameIndex[1] = 0;
	}

	/** Sets one entry {sprite, group, frame} of this actor's own palette; sprite -1 is none. */
	public void setFrameEntries(short[] entry) {
		if (entry[0] < 0) {
			return;
		}
		if (palette == null) {
			palette = animPacks[stats[6]].getPalette();
		}
		// Group goes in the high byte and frame in the low byte. Worked example: group 3, frame 7
		// packs to 0x0307.
		palette[entry[0]] = (short) (entry[1] << 8 | entry[2]);
	}

	public boolean hasFlag(int flag) {
		// Every bit of flag must be set; a mask of several bits needs all of them.
		return (stats[2] & flag) == flag;
	}

	public void setFlag(int flag) {
		stats[2] |= flag;
	}

	public void clearFlag(int flag) {
		stats[2] &= ~flag;
	}

	public boolean isFinished() {
		return hasFlag(256);
	}

	/** The animation cursor stands at its start: the animation has not begun or has wrapped. */
	public boolean isIdle() {
		return frameIndex[0] == 0 && frameIndex[1] == 0;
	}

	/** The current row is a strike row (its flag short is positive). */
	public boolean isStrikeRow() {
		return animPacks[stats[6]].isSolid(stats[7], frameIndex[0]);
	}

	/** A strike lands on the first sub-frame of a strike row. */
	public boolean canHit() {
		return isStrikeRow() && frameIndex[1] == 0;
	}

	/** Sub-frames a missed strike skips: the second nibble of the row flags. */
	public int getRange() {
		return animPacks[stats[6]].getSecondNibble(stats[7], frameIndex[0]);
	}

	/** The strike lunges forward by the low nibble of the row flags. */
	public void strikeWithPower() {
		if (canHit()) {
			// The lunge happens on the first sub-frame only, so once per strike row.
			step(stats[14], animPacks[stats[6]].getLowNibble(stats[7], frameIndex[0]));
		}
	}

	/** Knock-back along the attacker's facing during the first row of the hurt animation. */
	public void strikeWithPrevDir() {
		if (frameIndex[0] == 0) {
			// The push is 2 pixels on every tick that the cursor stays in row 0.
			step(prevDir, 2);
		}
	}

	public void dash() {
		if (frameIndex[0] == 0) {
			step(prevDir, params[2]);
		}
	}

	public short[] getBounds() {
		return new short[] { stats[10], stats[11], stats[12], stats[13] };
	}

	public short[] getHitBox() {
		return placeBox(animPacks[stats[6]].getBank((byte) 2, stats[7], frameIndex[0]));
	}

	public short[] getCollisionBox() {
		return placeBox(animPacks[stats[6]].getBank((byte) 1, stats[7], frameIndex[0]));
	}

	/** Copies a pack box to the actor's position, mirrored when the actor faces right. */
	private short[] placeBox(short[] bank) {
		// Mirroring swaps and negates the horizontal edges. Worked example: {-10, -20, 4, 0}
		// facing right becomes {-4, -20, 10, 0}.
		short[] box = stats[14] == 1 ? new short[] { (short) -bank[2], bank[1], (short) -bank[0], bank[3] }
				: new short[] { bank[0], bank[1], bank[2], bank[3] };
		Collision.translate(box, stats[8], stats[9]);
		return box;
	}

	public void setDir(short dir) {
		if (stats[14] != dir) {
			stats[14] = dir;
			onStateChanged();
		}
	}

	public int getOppositeDirection() {
		// XOR with 1 pairs 0 with 1 and 2 with 3.
		return stats[14] ^ 1;
	}

	public short directionToActor(Actor actor) {
		return directionTo(actor.stats[8], actor.stats[9]);
	}

	/** 0 left, 1 right, 2 up, 3 down, along the longer axis of the way to (x, y). */
	public short directionTo(int x, int y) {
		int dx = x - stats[8];
		int dy = y - stats[9];
		// Equal distances go horizontal. Worked example: dx 5, dy -5 gives 1 (right).
		if (Math.abs(dx) >= Math.abs(dy)) {
			return (short) (dx < 0 ? 0 : 1);
		}
		return (short) (dy < 0 ? 2 : 3);
	}

	/** Steps params[2] pixels in a direction; false when the way is blocked or the actor is frozen. */
	public boolean tryMove(int dir) {
		return step(dir, params[2]);
	}

	private boolean step(int dir, int distance) {
		if (effectActive[0]) {
			return false;
		}
		// A dir outside 0..3 leaves the position unchanged and still returns true.
		int x = stats[8] + (dir == 0 ? -distance : dir == 1 ? distance : 0);
		int y = stats[9] + (dir == 2 ? -distance : dir == 3 ? distance : 0);
		// The actor's own cell never blocks it, whatever stands registered there.
		if ((x / TileMap2.tileWidth != stats[8] / TileMap2.tileWidth || y / TileMap2.tileHeight != stats[9] / TileMap2.tileHeight)
				&& (x < 0 || y < 0 || TileMap2.isBlocked(x, y))) {
			return false;
		}
		stats[8] = (short) x;
		stats[9] = (short) y;
		return true;
	}

	public void setPosition(short x, short y) {
		stats[8] = x;
		stats[9] = y;
	}

	public void setMoveMode(short mode) {
		stats[4] = mode;
	}

	/** Heads for (x, y) in state 4; the last two arguments keep the callers' form. */
	public void startMove(int x, int y, short unusedMode, boolean unusedFlag) {
		// The target is set before the state changes, so onStateChanged already sees it.
		targetX = (short) x;
		targetY = (short) y;
		setState((short) 4);
	}

	/** Walks straight toward targetX/targetY along the longer axis; arrival or a wall ends in state 0. */
	public void moveTowardTarget() {
		int dx = targetX - stats[8];
		int dy = targetY - stats[9];
		if (dx == 0 && dy == 0) {
			setState((short) 0);
			return;
		}
		short dir = directionTo(targetX, targetY);
		setDir(dir);
		// The step is capped at what is left on that axis, so the actor lands on the target line
		// instead of passing it. Worked example: speed 4 with dx 3 steps 3. A freeze also makes
		// step fail and so ends the move.
		if (!step(dir, Math.min(params[2], dir < 2 ? Math.abs(dx) : Math.abs(dy)))) {
			setState((short) 0);
		}
	}

	/** A floating number, or the text when it is not null, drawn above the actor for a while. */
	public void addPopup(int value, String text) {
		// The first free slot, or else the oldest popup, takes the new one.
		int slot = 0;
		// A free slot found later still wins over older popups already scanned.
		for (int i = 0; i < 4; i++) {
			if (popupText[i] == null) {
				slot = i;
				break;
			}
			if (popupAge[i] > popupAge[slot]) {
				slot = i;
			}
		}
		popupText[slot] = text != null ? text : String.valueOf(value);
		popupAge[slot] = 0;
	}

	/** Draws the current frame at the screen position when shown (flag 16), then the popups. */
	public void paint(Graphics g, int x, int y) {
		if (!hasFlag(16)) {
			return;
		}
		// Left and right share one animation; facing right draws it mirrored.
		animPacks[stats[6]].draw(g, stats[7], frameIndex[0], x, y, stats[14] == 1, palette);
		g.setFont(UiFonts.fontSmall10);
		for (int i = 0; i < 4; i++) {
			if (popupText[i] != null) {
				g.setColor(0);
				// The black copy sits one pixel right of and below the yellow one to act as a
				// shadow.
				g.drawString(popupText[i], x + 1, y - 27 - popupAge[i], Graphics.BOTTOM | Graphics.HCENTER);
				g.setColor(0xffff40);
				g.drawString(popupText[i], x, y - 28 - popupAge[i], Graphics.BOTTOM | Graphics.HCENTER);
			}
		}
	}
}

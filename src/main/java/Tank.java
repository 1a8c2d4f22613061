/**
 * Drives an enemy tank through a state machine kept in stats[3], with position in
 * stats[8]/stats[9] and facing in stats[14]. Standing waits out a cooldown, then arms a counter
 * after three counted hits, enters encounter state 9 when the nearest hero is inside the zone
 * bounds, or heads back to its home cell. Encounter turns toward the nearest hero and steps
 * forward, switching to state 5 when a hero is in the forward rectangle. Casting fires bullets at
 * an aim point captured early in the animation. Recovery can widen the zone, and death may drop
 * items.
 */
public final class Tank extends Actor {
    /**
     * Copied from the position when recovery ends.
     */
    private int savedX;
    private int savedY;
    /**
     * Number of onStand calls to skip before acting; set to 10 after a walk or encounter ends, 5
     * after recovery and params[18] after a cast.
     */
    private int cooldown;
    /**
     * Counts hits that were not dodged; onStand turns three of them into a counter attack and
     * resets it.
     */
    private int hitCount;
    /**
     * Set with the counter attack and cleared by onCast after it forces the two extra bullets, so
     * it applies to one volley.
     */
    private boolean counterArmed;
    /**
     * Last captured aim point; it keeps its value across casts when no target is found.
     */
    private int aimX;
    private int aimY;

	// 动画索引表: [状态][(kind << 2) + 方向]
    public static final short[][] FRAME_TABLE = {
            {0, 0, 1, 2},
            {3, 3, 4, 5},
            {0, 0, 1, 2},
            {0, 0, 1, 2},
            {3, 3, 4, 5},
            {6, 6, 7, 8},
            {9, 9, 10, 11},
            {9, 9, 10, 11},
            {15, 15, 16, 17},
            {3, 3, 4, 5},
            {3, 3, 4, 5}
    };


	/**
	 * 复位
	 */
	public final void onReset() {
		// Builds a fresh params array from stats, so it must run before isTargetInRange,
		// isHitInFront or onCast read params; params[4] and params[5] both take stats[25].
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

	/**
	 * 更换状态
	 */
    public final void onStateChanged() {
        // Only state 5 selects a column group by kind; every other state uses group 0.
        byte kind = 0;
        switch (stats[3]) {
            case 5:
                kind = this.kind;
        }
        // Column is (kind << 2) + direction; for example state 1 with kind 0 and facing 3 gives
        // column 3 and frame 5.
        super.setAnimIndex(FRAME_TABLE[stats[3]][(kind << 2) + stats[14]]);
    }

	/**
	 * 更新属性
	 */
	public final boolean update() {
		// When the base update reports false, no state handling runs.
		if(!super.update()) {
			return false;
		}
        // States 9 and 10 both report false to the caller; only state 9 does work here.
        switch (stats[3]) {
            // 遇敌
            case 9:
				handleEncounter();
                return false;
            case 10:
                return false;
        }
        return true;
    }

	/**
	 * 站立
	 */
    public final void onStand() {
        // Checks run in priority order: cooldown, then counter attack, then encounter, then
        // returning home.
        if (cooldown > 0) {
            cooldown--;
            return;
        }
        if (hitCount >= 3) {
            counterArmed = true;
			hitCount = 0;
            setState((short) 5);
			System.out.println("反击");
			return;
        }
        if (isTouchingTarget()) {
            setState((short) 9); // 改为遇敌状态
            return;
        }
        // Compares tile cells, not pixels; with 16-pixel tiles, x 33 and home x 47 are both cell
        // 2, so the tank stays put.
        if (stats[8] / TileMap2.tileWidth == homeX / TileMap2.tileWidth
                && stats[9] / TileMap2.tileHeight == homeY / TileMap2.tileHeight) {
            return;
        }
        startMove(homeX, homeY, (short) 3, false);
    }

	/**
	 * 受击
	 */
	public final void onWalk() {
        // While the step succeeds and the tank stays in its zone, walking continues until the
        // animation is idle.
        boolean moved = tryMove((int) stats[14]);
        if (isInZone() && moved) {
            if (isIdle()) {
                cooldown = 10;
                setState((short) 0);
            }
            return;
        }
		// On failure it flips direction, steps once back and flips again, so the original facing
		// is restored before standing.
		setDir((short) getOppositeDirection());
        tryMove((int) stats[14]);
		setDir((short) getOppositeDirection());
        cooldown = 10;
        setState((short) 0);
    }

	/**
	 * 移动到指定坐标
	 */
    public final void onMoveTo() {
        moveTowardTarget();
    }

	/**
	 * 攻击
	 */
	public final void onCast() {
        if (frameIndex[0] == 1 && frameIndex[1] == 0 && findNearestTarget() != null) {
            // The aim point is taken once, when the cast animation reaches frame 1, sub-frame 0,
            // so bullets fire at where the target stood then, not where it is on the last frame;
            // with no target then, the last aim point stays.
            aimX = findNearestTarget().stats[8];
            aimY = findNearestTarget().stats[9];
        }
        // Damage and range advance apply only on strike rows of the animation.
        if (isStrikeRow()) {
			strikeWithPower();
			if(canHit()) {
				if(!isBlocked()) {
					// The sub-frame jumps ahead by getRange only when no hero took the hit.
					frameIndex[1] += getRange();
				}
    			TileMap pack = Actor.animPacks[stats[6]];
	            // Fires on the last row once the sub-frame reaches that row's length, read from
	            // bits 10 to 14 of the tile attribute (0 to 31).
	            if (frameIndex[0] + 1 >= pack.tileRowCounts[stats[7]] &&
    	            frameIndex[1] + 1 >= (pack.tileAttributes[pack.tileStart[stats[7]] + (frameIndex[0] << 1)] >> 10 & 0x1f)) {
        	        Bullet.spawn("", 69, stats[6], (short) 18, -1, aimX, aimY, 0, 0, 0, 0, this);
            	    // 30%几率或反击时在目标下方左右两格各追加一发
            	    if (Collision.chance(30) || counterArmed) {
						counterArmed = false;
                        // Offsets are one tile left or right and one tile down; with 16-pixel
                        // tiles and aim (100,80) the shots go to (84,96) and (116,96).
                        Bullet.spawn("", 69,stats[6], (short) 18, -1, (aimX - TileMap2.tileWidth), (aimY + TileMap2.tileHeight), 0, 0, 0, 0, this);
                        Bullet.spawn("", 69,stats[6], (short) 18, -1, (aimX + TileMap2.tileWidth), (aimY + TileMap2.tileHeight), 0, 0, 0, 0, this);
            	    }
	            }
            }
		}    		
        if (isIdle()) {
            // Cooldown comes from params[18], which onReset copied from stats[26].
            cooldown = params[18];
            setState((short) 0);
        }
	}

	/**
	 * 恢复
	 */
	public final void onRecover() {
        tick++;
        // tick counts calls, so its value depends on how it was last reset.
        strikeWithPrevDir();
        // tick > 1 keeps recovery for at least two ticks before the tank stands again.
        if (tick > 1 && isIdle()) {
            cooldown = 5;
			setState((short) 0); // 改为站立状态
            hitType = 0;
            savedX = stats[8];
            savedY = stats[9];
        }
        // 不在区域内时扩展区域边界
        if (!isInZone()) {
            // Each axis moves at most one edge to one tile past the tank; with 16-pixel tiles, x
            // 40 and left edge 48 give a new left edge of 24.
            if (stats[8] < stats[10]) {
                stats[10] = (short) (stats[8] - TileMap2.tileWidth);
            } else if (stats[8] > stats[12]) {
                stats[12] = (short) (stats[8] + TileMap2.tileWidth);
            }
            if (stats[9] < stats[11]) {
                stats[11] = (short) (stats[9] - TileMap2.tileHeight);
            } else if (stats[9] > stats[13]) {
                stats[13] = (short) (stats[9] + TileMap2.tileHeight);
            }
        }
    }

	/**
	 * 死亡
	 */
	public final void onDie() {
		if (isIdle()){
			// 掉落物放在所在格子的左上角和右下角
            int left = stats[8] / TileMap2.tileWidth * TileMap2.tileWidth + 1;
            int top = stats[9] / TileMap2.tileHeight * TileMap2.tileHeight + 1;
            int right = (left) + TileMap2.tileWidth - 2;
            int bottom = (top) + TileMap2.tileHeight - 2;
			// The two drops roll the stats[28] chance independently, so zero, one or both can
			// appear.
			if (Collision.chance(stats[28])) {
            	PickupItem item;
            	if ((item = PickupItem.create((byte) -1, stats[27])) != null)
            		item.setPosition((short) left, (short) top);
        	}
            if (Collision.chance(stats[28])) {
            	PickupItem item;
            	if ((item = PickupItem.create((byte) 2, params[13])) != null)
            		item.setPosition((short) right, (short) bottom);
        	}
		}
        // The base death handling runs whether or not the drops were made.
        super.onDie();
    }

	/**
	 * 受到攻击
	 * @param attacker 攻击者
	 * @param interrupt 是否打断当前动作
	 * @return 是否受到攻击
	 */
	public final boolean takeHit(Actor attacker, boolean interrupt) {
		// In states 5, 6 and 7 every hit is ignored and is neither dodged nor counted.
		if((stats[3] != 7) && stats[3] != 5 && stats[3] != 6) {
			// The dodge chance is params[25], from stats[35]; a dodge steps in the direction given
			// for the attacker and enters state 7.
			if(Collision.chance(params[25]) == true) {	// 闪避
				tryMove(directionToActor(attacker));
				setState((short) 7);
				return false;
			}
			hitCount++;	// 受击计数
			return super.takeHit(attacker, interrupt);
		}
		return false;
	}

	/**
	 * 处理遇敌
	 */
	private void handleEncounter() {
		tick++;
		// Facing is refreshed on the first encounter tick and whenever the animation is idle.
		if ((tick == 1 || isIdle()) && findNearestTarget() != null){ // 朝向最近的目标
			setDir(directionToActor(findNearestTarget()));
		}
		boolean moved = tryMove((int) stats[14]);
		if (isInZone() && moved) {
			if (isTargetInRange()){
				setState((short) 5);
				return;
			}
			// When the nearest hero leaves the params[23] by params[24] box, the tank stands with
			// cooldown 10; otherwise encounter continues.
			if (!isHitInFront()) {
                cooldown = 10;
                setState((short) 0); // 改为站立状态;
            }
            return;
        }
        setDir((short) getOppositeDirection());
        tryMove((int) stats[14]);
        setDir((short) getOppositeDirection());
        cooldown = 10;
        setState((short) 0); // 改为站立状态
	}

	/**
	 * 检查是否被阻挡
	 * @return 是否被阻挡
	 */
    public final boolean isBlocked() {
		int i = 0;
		boolean tmpBoolean = false;
        // The loop does not stop at the first match, so every overlapping hero gets receiveAttack;
        // receiveAttack runs only for heroes whose boxes intersect.
        for (i = 0; i < GameWorld.heroes.length; i++) {
            // The loop does not skip null slots, unlike findNearestTarget, so every heroes entry
            // must be non-null here.
            if (Collision.intersects(getHitBox(), GameWorld.heroes[i].getCollisionBox()) && GameWorld.heroes[i].receiveAttack(this)) {
                tmpBoolean = true;
            }
        }
        if (tmpBoolean == true) {
            return true;
        }
        return false;
	}

    /**
	 * 扫描并检查目标是否在面朝位置
	 * @return 是否在目标是否在范围内
	 */
    public final boolean isTargetInRange() {
        int left = 0;
        int top = 0;
        int right = 0;
        int bottom = 0;
        // The box reaches params[20] ahead of the facing and is params[19] wide around the tank's
        // center line; facing 1 at (100,50) with 40 and 20 gives (100,40)-(140,60). Other facings
        // leave an all-zero box.
        switch (stats[14]) {
            case 0:
                left = (stats[8] - params[20]);
                top = ((stats[9]) - (params[19]>>1));
                right = (left) + params[20];
                bottom = (top) + params[19];
                break;
            case 1 :
                left = stats[8];
                top = ((stats[9]) - (params[19]>>1));
                right = (left) + params[20];
                bottom = (top) + params[19];
                break;
            case 2 :
                left = ((stats[8]) - (params[19]>>1));
                top = (stats[9] - params[20]);
                right = (left) + params[19];
                bottom = (top) + params[20];
                break;
            case 3 :
                left = ((stats[8]) - (params[19]>>1));
                top = stats[9];
                right = (left) + params[19];
                bottom = (top) + params[20];
                break;
        }
		int i;
        for (i = 0; i < GameWorld.heroes.length; i++) {
            // Any hero's position counts, with no target filter.
            if (Collision.contains(GameWorld.heroes[i].stats[8], GameWorld.heroes[i].stats[9], left, top, right, bottom)) {
                return true;
            }
        }
        return false;
    }

	/**
	 * 检查最近的目标是否在自身周围范围内
	 * @return 是否在范围内
	 */
	public final boolean isHitInFront() {
        // Box is centered on the tank; the shift halves the size, so an odd size 31 gives plus or
        // minus 15.
        int left = (stats[8] - (params[23]>>1));
        int top = (stats[9] - (params[24]>>1));
        int right = (stats[8] + (params[23]>>1));
        int bottom = (stats[9] + (params[24]>>1));
        // findNearestTarget may return null when no actor qualifies; this line and
        // isTouchingTarget then answer false.
        return findNearestTarget() != null && Collision.contains(findNearestTarget().stats[8], findNearestTarget().stats[9], left, top, right, bottom);
	}

	/**
	 * 检查自身是否在区域内
	 * @return 是否在区域内
	 */
    public final boolean isInZone() {
        final short[] bounds = getBounds();
        return Collision.contains(stats[8], stats[9], bounds[0], bounds[1], bounds[2], bounds[3]);
    }

	/**
	 * 检查最近的目标是否在区域内
	 * @return 是否在区域内
	 */
    public final boolean isTouchingTarget() {
        final short[] bounds = getBounds();
        return findNearestTarget() != null && Collision.contains(findNearestTarget().stats[8], findNearestTarget().stats[9], bounds[0], bounds[1], bounds[2], bounds[3]);
    }

	/**
	 * 寻找最近的目标
	 * @return 引用物件
	 */
	public final Hero findNearestTarget() {
		int i = 0, vx = 0, vy = 0;
		int minDist = 10000;
		Hero nearest = null;
		for (i = 0; i < GameWorld.heroes.length; i++) {
			// Skips empty slots and heroes with flag 0x100 set or without both 0x8 and 0x10.
			if (GameWorld.heroes[i] == null || (GameWorld.heroes[i].stats[2] & 0x100) == 0x100 || (GameWorld.heroes[i].stats[2] & 0x8) != 0x8 || (GameWorld.heroes[i].stats[2] & 0x10) != 0x10) {
				continue;
			}
			vx = Math.abs(stats[8] - GameWorld.heroes[i].stats[8]);
			vy = Math.abs(stats[9] - GameWorld.heroes[i].stats[9]);
			// Uses Manhattan distance; heroes 10000 or more away are never chosen, and on a tie
			// the lower index wins.
			if (minDist > vx + vy) {
				minDist = vx + vy;
				nearest = GameWorld.heroes[i];
			}
		}
		return nearest;
	}

	/**
	 * 获取帧表
	 * @return 帧表
	 */
    public final byte[][] getFrameTable() {
         // Builds a new two-row table on each call, with a null second row.
         byte[][] frameTable = {Actor.flagCodes, null};
         return frameTable;
    }
}

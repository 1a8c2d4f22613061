/*
 * Player-controlled fighter built on Actor, with inventory, equipment slots params[28..32], gold,
 * experience, levels and skill and stat points all kept in the short params array. Each update
 * runs the cooldown timers, then the regen tick, then decodes keys in chooseAction into
 * pendingAction. The state handlers onStand, onWalk and onCast turn that value into facing,
 * movement, skills and attacks. Equipping, consumables, level-ups and point spending raise base
 * stats 22 to 24 and pass the same change to addAttack, addDefense or addMaxHp so derived stats
 * stay in step. initStats reallocates params and rebuilds a starting hero by replaying setLevel
 * from level 1.
 */
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

/**
 * 英雄角色类。
 */
public class Hero extends Actor {
	/**
	 * 各状态在不同方向下的动画索引。
	 */
	public static final short[][] frameTable = { { 0, 0, 1, 2, }, { 3, 3, 4, 5, }, { 0, 0, 1, 2 }, { 0, 0, 1, 2 },
			{ 3, 3, 4, 5 },
			{ 12, 12, 13, 14, 28, 28, 29, 30, 0, 0, 0, 0, 15, 15, 16, 17, 0, 0, 0, 0, 18, 18, 18, 18, 0, 0, 0, 0, 6, 6,
					7, 8, 9, 9, 10, 11 },
			{ 22, 22, 23, 24 }, { 0, 0, 1, 2 }, { 25, 25, 26, 27 } };
	/**
	 * Per-slot countdowns, lowered by one per update in updateCooldowns. Skill slots use the
	 * skill's kind as index and block re-casting while nonzero. Slot 6 drives the skill-5 bullet
	 * waves, and slots 7 and 8 time the regen bonuses held in timedBonus.
	 */
	public int[] cooldowns = new int[10];
	/**
	 * Counts tick() calls; regen applies on each multiple of 14.
	 */
	public int tickCount;
	/**
	 * Amounts added to params[33]/[34] by timed items while their timer runs, kept so the same
	 * total can be taken back when cooldowns[7]/[8] reach zero.
	 */
	public int[] timedBonus = new int[2];
	/**
	 * Candidate key for the next stored item; addItem moves it past keys already in use but does
	 * not advance it after storing, so the next call skips that key.
	 */
	public short nextItemKey;
	/**
	 * Owned gear keyed by the decimal string of a short; attribute 25 of each Item is its stack
	 * count.
	 */
	public Hashtable items = new Hashtable(50);
	/**
	 * Held count of each consumable, indexed like Item.consumableEffects; useItem consumes one per
	 * use.
	 */
	public int[] itemCounts = new int[Item.consumableInfo.length];
	public int[] questCounts = new int[Item.itemDescriptions.length];
	/**
	 * Input decoded by chooseAction: 0 to 3 is a direction to face and walk, 10 starts a cast, 100
	 * means nothing; update resets it to 100 before reading keys.
	 */
	private short pendingAction;
	/**
	 * While true, paint plays animation 37 over the hero, advancing levelUpEffect until its cursor
	 * returns to 0,0.
	 */
	public boolean levelUpPending;
	public short[] levelUpEffect = new short[2];
	public boolean effectPending;
	public short[] effectCursor = new short[2];
	/**
	 * Set when the attack key is pressed again during a kind 7 cast after at least 5 ticks, so
	 * that cast chains into kind 8 when its animation ends.
	 */
	public boolean chargeReady;

	private int itemKindCount() {
		return items.size();
	}

	/**
	 * Refuses only when the table already holds more than 50 entries. An item that Item.sameAs
	 * matches to a stored one just raises that entry's count. Otherwise the incoming object's own
	 * count goes up by one and that object is stored under nextItemKey.
	 */
	public final boolean addItem(Item item) {
		boolean merged = false;
		if (itemKindCount() > 50)
			return false;
		while (items.containsKey(String.valueOf(nextItemKey)))
			nextItemKey++;
		Enumeration keys = items.keys();
		while (keys.hasMoreElements()) {
			Item existing;
			if (Item.sameAs(existing = (Item) items.get((String) keys.nextElement()), item)) {
				existing.attributes[25]++;
				merged = true;
				break;
			}
		}
		if (!merged) {
			item.attributes[25]++;
			items.put(String.valueOf(nextItemKey), item);
		}
		return true;
	}

	/**
	 * Count may be negative; the total is changed without any floor and true is always returned.
	 */
	public final boolean addItemCount(short itemId, int count) {
		itemCounts[itemId] = itemCounts[itemId] + count;
		return true;
	}

	/**
	 * Caps gold at 59999: from 59990, adding 10 gives 10 >= 10, so gold becomes 59999 and false is
	 * returned; adding 9 stores 59999 and returns true.
	 */
	public final boolean addGold(int amount) {
		if (amount >= 60000 - getGold()) {
			setGold(59999);
			return false;
		}
		setGold(getGold() + amount);
		return true;
	}

	/**
	 * Read unsigned from the short params[13], so values above 32767 survive the cast in setGold.
	 */
	public final int getGold() {
		return params[13] & 0xFFFF;
	}

	public final void setGold(int gold) {
		params[13] = (short) gold;
	}

	/**
	 * id must be a key in items; fails only when level params[0] is below the item's level. Types
	 * 0 to 4 map to slots 28 to 32, any other type to 32. An item already in the slot is
	 * unequipped first so its bonuses come off before the new ones go on.
	 */
	public final boolean equipItem(int id) {
		Item item;
		int slot = 32;
		if (params[0] < (item = (Item) items.get(String.valueOf(id))).getLevel())
			return false;
		switch (item.getType()) {
		case 0:
			slot = 28;
			break;
		case 1:
			slot = 29;
			break;
		case 2:
			slot = 30;
			break;
		case 3:
			slot = 31;
			break;
		case 4:
			slot = 32;
			break;
		}
		if (!(params[slot] == -1))
			unequipItem(params[slot]);
		params[slot] = (short) id;
		// 应用属性加成
		short[] bonuses = item.toAttributeArray(params.length);
		// Each nonzero bonus is added to its param; for base stats 22, 23 and 24 the same amount
		// also goes through addAttack, addDefense or addMaxHp.
		for (int idx = 0; idx < bonuses.length; idx++) {
			if (!(bonuses[idx] == 0)) {
				params[idx] = (short) (params[idx] + bonuses[idx]);
				switch (idx) {
				case 22:
					addAttack(bonuses[idx]);
					break;
				case 23:
					addDefense(bonuses[idx]);
					break;
				case 24:
					addMaxHp(bonuses[idx]);
					break;
				}
			}
		}
		// Only a non-negative type swaps the drawn frame entries to that type's row of
		// Item.slotTable.
		if (!(item.type < 0))
			setFrameEntries(Item.slotTable[item.type]);
		return true;
	}

	/**
	 * Reverse of equipItem: clears the slot to -1 and subtracts every bonus with the same
	 * derived-stat mirroring. It does not check the slot's contents, so callers pass the id stored
	 * there, as equipItem does.
	 */
	public final void unequipItem(int id) {
		Item item;
		int slot = 32;
		switch ((item = (Item) items.get(String.valueOf(id))).getType()) {
		case 0:
			slot = 28;
			break;
		case 1:
			slot = 29;
			break;
		case 2:
			slot = 30;
			break;
		case 3:
			slot = 31;
			break;
		case 4:
			slot = 32;
			break;
		}
		params[slot] = (short) -1;
		// 移除属性加成
		short[] bonuses = item.toAttributeArray(params.length);
		for (int idx = 0; idx < bonuses.length; idx++) {
			if (!(bonuses[idx] == 0)) {
				params[idx] = (short) (params[idx] - bonuses[idx]);
				switch (idx) {
				case 22:
					addAttack(-bonuses[idx]);
					break;
				case 23:
					addDefense(-bonuses[idx]);
					break;
				case 24:
					addMaxHp(-bonuses[idx]);
					break;
				}
			}
		}
		// Frame entries fall back to the first value of the type's row with the other two set to
		// 0.
		if (!(item.type < 0))
			setFrameEntries(new short[] { Item.slotTable[item.type][0], 0, 0 });
	}

	public final Item getItem(int id) {
		return (Item) items.get(String.valueOf(id));
	}

	/**
	 * Nothing happens without at least one held; otherwise one is consumed before its effect, even
	 * for indices 7, 8 and 12 when they find nothing to act on. clampStats runs after every use.
	 */
	public final void useItem(int i) {
		short[] effects;
		if (itemCounts[i] > 0) {
			addItemCount((short) i, -1);
			effects = Item.consumableEffects[i];
			// Indices 0 to 6 read triples of param index, amount and seconds. For {33, 5, 3},
			// params[33] and timedBonus[0] rise by 5 and cooldowns[7] becomes 3000, after which
			// updateCooldowns takes the 5 back. A second use before then stacks the amount but
			// restarts the timer, so both come off together.
			if (i >= 0 && i <= 6) {
				for (int idx = 0; idx < effects.length; idx += 3) {
					params[effects[idx]] = (short) (params[effects[idx]] + effects[idx + 1]);
					if (effects[idx] == 33) {
						this.cooldowns[7] = effects[idx + 2] * 1000;
						this.timedBonus[0] += effects[idx + 1];
					}
					if (effects[idx] == 34) {
						this.cooldowns[8] = effects[idx + 2] * 1000;
						this.timedBonus[1] += effects[idx + 1];
					}
				}
			} else if (i == 7) {
				// Index 7 ends status 2 and index 8 ends status 0, each only if it is active.
				if (this.effectActive[2]) {
					this.endStatus((byte) 2);
				}
			} else if (i == 8) {
				if (this.effectActive[0]) {
					this.endStatus((byte) 0);
				}
			} else if (i == 12) {
				// Index 12 acts only when a Circler instance exists.
				if (Circler.instance != null) {
					Circler.instance.moveToNextCorner();
					GameWorld.showEffect(4, 200);
				}
			} else {
				// All other indices are permanent pairs of param index and amount, mirrored into
				// derived stats like equipItem.
				for (int idx = 0; idx < effects.length; idx += 2) {
					if (!(effects[idx + 1] == 0)) {
						params[effects[idx]] = (short) (params[effects[idx]] + effects[idx + 1]);
						switch (effects[idx]) {
						case 22:
							addAttack(effects[idx + 1]);
							break;
						case 23:
							addDefense(effects[idx + 1]);
							break;
						case 24:
							addMaxHp(effects[idx + 1]);
							break;
						}
					}
				}
			}
			clampStats();
		}
	}

	public final void tick() {
		// Every 14th call adds params[33] to HP and params[34] to MP, including any timed bonuses
		// from useItem.
		tickCount++;
		if (tickCount % 14 == 0) {
			changeHp((int) params[33]);
			changeMp(params[34]);
		}
	}

	/**
	 * Both weapon getters read the item in slot 28 and return 0 when it is -1: this one gives its
	 * getCooldown(i), the next its getExtraAttackMin(i).
	 */
	public final short getWeaponAttack(int i) {
		if (params[28] != -1) {
			return ((Item) items.get(String.valueOf(params[28]))).getCooldown(i);
		}
		return 0;
	}

	public final short getWeaponDefense(int i) {
		if (params[28] != -1) {
			return ((Item) items.get(String.valueOf(params[28]))).getExtraAttackMin(i);
		}
		return 0;
	}

	public void onReset() {
		initStats((short) 1);
	}

	/**
	 * Starts from a zeroed params: 7 in params[2], 200 gold, five empty slots, regen 10 HP and 5
	 * MP. Profile 1 sets level 30 so level checks pass; profile 2 sets level 20 and 2000 gold; any
	 * other value stays at level 1.
	 */
	public final void initStats(short startLevel) {
		// 初始化角色属性。
		params = new short[39];
		int maxLevel = 1;
		params[2] = 7;
		this.params[12] = 0;
		this.params[13] = (short) 200;
		this.params[28] = (short) -1;
		this.params[29] = (short) -1;
		this.params[30] = (short) -1;
		this.params[31] = (short) -1;
		this.params[32] = (short) -1;
		this.params[33] = (short) 10;
		this.params[34] = (short) 5;
		if (startLevel == 1) {
			maxLevel = 30;
			this.params[0] = (short) 30;
			Item[] startItems = Item.regionItems(Item.regionItemIds.length - 1);
			for (int idx = 0; idx < startItems.length; idx++) {
				addItem(startItems[idx]);
				// equipItem(idx) relies on the idx-th added item landing under key idx, which
				// holds when items starts empty and no start items merge.
				equipItem(idx);
			}
			Item.skillLevels[0][1] = 1;
			// Each pass grants one point in params[27] and spends it at once on skill 0.
			for (byte count = 0; count < 10; count = (byte) (count + 1)) {
				this.params[27] = (short) (this.params[27] + 1);
				upgradeSkill((byte) 0);
			}
		} else if (startLevel == 2) {
			maxLevel = 20;
			this.params[0] = (short) 20;
			Item.skillLevels[0][1] = 1;
			Item.skillLevels[1][1] = 1;
			Item.skillLevels[3][1] = 1;
			this.params[13] = (short) 2000;
			addItem(Item.createCategoryItem((byte) 2));
			equipItem(0);
			addItem(Item.createCategoryItem((byte) 4));
			equipItem(1);
			addItem(Item.createCategoryItem((byte) 6));
			equipItem(2);
			addItem(Item.createCategoryItem((byte) 8));
			equipItem(3);
			addItem(Item.createCategoryItem((byte) 10));
			equipItem(4);
		}
		// setLevel adds only the step from the previous level, so replaying 1 to maxLevel
		// telescopes to the full formulas and leaves params[0] at maxLevel.
		for (short level = 1; level <= maxLevel; level = (short) (level + 1)) {
			setLevel(level);
		}
	}

	/**
	 * After the base sprite, overlays animations 37 and 38 from the pack picked by the player's
	 * stats[6]; each stops once advanceCursor brings its cursor back to 0,0.
	 */
	public final void paint(Graphics graphics, int x, int y) {
		super.paint(graphics, x, y);
		TileMap pack;
		if (levelUpPending) {
			(pack = animPacks[GameWorld.player.stats[6]]).advanceCursor((short) 37, levelUpEffect);
			if (levelUpEffect[0] == 0 && levelUpEffect[1] == 0) {
				levelUpPending = false;
			} else {
				pack.drawCells(graphics, 37, (int) levelUpEffect[0], x, y, false);
			}
		}
		if (effectPending) {
			(pack = animPacks[GameWorld.player.stats[6]]).advanceCursor((short) 38, effectCursor);
			if (effectCursor[0] == 0 && effectCursor[1] == 0) {
				effectPending = false;
			} else {
				pack.drawCells(graphics, 38, (int) effectCursor[0], x, y, false);
			}
		}
	}

	public final boolean upgradeSkill(byte skill) {
		// Spends one skill point; for skills 2, 4 and 6 only the difference in skill bonus before
		// and after the upgrade is added to the stat.
		if (params[27] > 0) {
			params[27] = (short) (params[27] - 1);
			// A bonus of 10 raised to 14 adds 4 to the stat; skills other than 2, 4 and 6 change
			// no param here.
			int before = 0;
			switch (skill) {
			case 2:
				before = Item.getSkillBonus(skill, (byte) 2);
				break;
			case 4:
				before = Item.getSkillBonus(skill, (byte) 3);
				break;
			case 6:
				before = Item.getSkillBonus(skill, (byte) 4);
				break;
			}
			Item.raiseSkillLevel(skill);
			switch (skill) {
			case 2:
				params[5] += Item.getSkillBonus(skill, (byte) 2) - before;
				break;
			case 4:
				params[7] += Item.getSkillBonus(skill, (byte) 3) - before;
				break;
			case 6:
				params[35] += Item.getSkillBonus(skill, (byte) 4) - before;
				break;
			}
			return true;
		}
		return false;
	}

	/**
	 * Hits land only in states 0 to 3 and 5; in state 5, kinds 0, 1, 3 and 5 return false. With
	 * stats[2] bit 1024 set, the hit is absorbed but still reported as taken.
	 */
	public final boolean receiveAttack(Actor attacker) {
		switch (stats[3]) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 5:
			if (stats[3] == 5 && (kind == 5 || kind == 1 || kind == 0 || kind == 3)) {
				return false;
			}
			if ((stats[2] & 1024) != 1024) {
				short px;
				short py;
				// Attackers with params[1] == 1 strike with params[8], others with params[10]; the
				// hero defends with its own params[9].
				if (attacker.params[1] == 1) {
					px = attacker.params[8];
					py = params[9];
				} else {
					px = attacker.params[10];
					py = params[9];
				}
				int damage;
				if ((damage = rollDamage((int) px, (int) py)) > 0) {
					addPopup(damage, null);
				}
				// Flag 128 sends the hero to state 8; otherwise it copies the attacker's facing
				// into prevDir, starts the hurt state and runs applyStatusEffect.
				if (hasFlag(128)) {
					setState((short) 8);
				} else {
					prevDir = attacker.stats[14];
					startHurt(attacker, 0);
					applyStatusEffect(attacker);
				}
			}
			return true;
		default:
			break;
		}
		return false;
	}

	/**
	 * Index is (sub << 2) + direction, where sub is the kind in state 5, hitType in state 6, else
	 * 0; state 5, kind 7, direction 2 gives index 30, animation 7.
	 */
	public void onStateChanged() {
		byte sub = 0;
		switch (stats[3]) {
		case 5:
			sub = kind;
			break;
		case 6:
			sub = hitType;
			break;
		}
		super.setAnimIndex(frameTable[stats[3]][(sub << 2) + stats[14]]);
	}

	/**
	 * Cooldowns count down even while flags 128 or 256 stop regen and input. Keys are read only
	 * with stats[2] bit 2048 clear, stats[0] equal to 5 and status 3 inactive; otherwise
	 * pendingAction stays 100.
	 */
	public final boolean update() {
		this.updateCooldowns();
		if (!hasFlag(128) && !hasFlag(256)) {
			tick();
			pendingAction = 100;
			if (!((stats[2] & 2048) == 2048 || stats[0] != 5 || effectActive[3])) {
				this.chooseAction();
			}
		}
		return super.update();
	}

	/**
	 * Slot 6 starts at 42, so waves fire at 40, 30, 20, 10 and 0, each spawning a bullet in eight
	 * of nine 80 by 106 panel cells, skipping the centre. At zero, slot 6 clears bits 2048 and
	 * 1024, and slots 7 and 8 subtract and reset their timedBonus.
	 */
	private void updateCooldowns() {
		for (int i = 0; i < this.cooldowns.length; i++) {
			if (this.cooldowns[i] > 0) {
				this.cooldowns[i]--;
				if (i == 6 && this.cooldowns[i] % 10 == 0) {
					for (int i3 = 0; i3 < 9; i3++) {
						if (i3 != 4)
							Bullet.spawnWithFlags(null, 89, (int) stats[6], 35, -1,
									GameWorld.panelX + i3 % 3 * 80 + Collision.random(80),
									GameWorld.panelY + i3 / 3 * 106 + Collision.random(106), 0, 0, 90, 0, this,
									Item.getSkillBonus((byte) 5, (byte) 1), true);
					}
				}
				if (this.cooldowns[i] == 0) {
					switch (i) {
					case 6:
						this.stats[2] &= -2049;
						this.stats[2] &= -1025;
						break;
					case 7:
						this.params[33] -= this.timedBonus[0];
						this.timedBonus[0] = 0;
						break;
					case 8:
						this.params[34] -= this.timedBonus[1];
						this.timedBonus[1] = 0;
						break;
					default:
						break;
					}
				}
			}
		}
	}

	/**
	 * Directions turn the hero if needed and enter walk state 1; 10 enters cast state 5; anything
	 * else keeps standing.
	 */
	public void onStand() {
		switch (pendingAction) {
		case 0:
		case 1:
		case 2:
		case 3:
			if (this.stats[14] != pendingAction) {
				setDir(pendingAction);
			}
			setState((short) 1);
			return;
		case 10:
			setState((short) 5);
		default:
		}
	}

	public final void onPatrol() {
		onStand();
	}

	/**
	 * A direction moves one step via tryMove; 100 (no input) returns to state 0.
	 */
	public void onWalk() {
		switch (pendingAction) {
		case 0:
		case 1:
		case 2:
		case 3:
			if (this.stats[14] != pendingAction) {
				setDir(pendingAction);
			}
			this.tryMove((int) pendingAction);
			return;
		case 10:
			setState((short) 5);
			return;
		case 100:
			setState((short) 0);
		default:
		}
	}

	public final void onMoveTo() {
		moveTowardTarget();
	}

	/**
	 * On strike frames a hit is tried; if fightEnemies hits nothing, frameIndex[1] grows by
	 * getRange(). Kind 3 also fires a bullet one tile off, at angle 180, 0, 270 or 90 for
	 * directions 0 to 3. Kind 1 heals the hero and, when heroes[1] has flag 8192 and lacks 256,
	 * that hero too.
	 */
	public void onCast() {
		tick++;
		if (isStrikeRow()) {
			strikeWithPower();
			if (canHit()) {
				if (!fightEnemies()) {
					frameIndex[1] += this.getRange();
				}
				if (kind == 3) {
					switch (this.stats[14]) {
					case 0:
						Bullet.spawnWithFlags(null, 25, (int) this.stats[6], 31, -1, this.stats[8],
								this.stats[9] - TileMap2.tileWidth, 0, 0, 180, 15, this,
								Item.getSkillBonus(this.kind, (byte) 1), true);
						break;
					case 1:
						Bullet.spawnWithFlags(null, 57, (int) this.stats[6], 31, -1,
								this.stats[8] + TileMap2.tileWidth, this.stats[9] - TileMap2.tileWidth, 0, 0, 0, 15,
								this, Item.getSkillBonus(this.kind, (byte) 1), true);
						break;
					case 2:
						Bullet.spawnWithFlags(null, 25, (int) this.stats[6], 32, -1, this.stats[8],
								this.stats[9] - TileMap2.tileWidth, 0, 0, 270, 15, this,
								Item.getSkillBonus(this.kind, (byte) 1), true);
						break;
					case 3:
						Bullet.spawnWithFlags(null, 25, (int) this.stats[6], 33, -1, this.stats[8],
								this.stats[9] + TileMap2.tileWidth, 0, 0, 90, 15, this,
								Item.getSkillBonus(this.kind, (byte) 1), true);
						break;
					}
				} else if (kind == 1) {
					this.changeHp(Item.getSkillBonus(this.kind, (byte) 5));
					if (!GameWorld.heroes[1].hasFlag(256) && GameWorld.heroes[1].hasFlag(8192)) {
						GameWorld.heroes[1].changeHp(Item.getSkillBonus(this.kind, (byte) 5));
					}
				}
			}
		}
		if (!chargeReady && KeyInput.isJustPressed(16384) && kind == 7 && tick >= 5) {
			chargeReady = true;
		}
		// At the animation's end, a pending charge turns kind 7 into 8 and re-enters state 5;
		// otherwise kind returns to 7 and the hero goes to state 0.
		if (isIdle()) {
			if (chargeReady) {
				switch (kind) {
				case 7:
					this.kind = 8;
					setState((short) 5);
				default:
					break;
				}
			} else {
				kind = 7;
				setState((short) 0);
			}
			chargeReady = false;
		}
	}

	/**
	 * Dashes through recovery; once idle, hitType and kind reset to 0 and the hero stands.
	 */
	public final void onRecover() {
		dash();
		if (isIdle()) {
			this.hitType = 0;
			this.kind = 0;
			setState((short) 0);
		}
	}

	/**
	 * Loops because setLevel raises the threshold params[25]. Level 1 needs 30: 100 experience
	 * reaches level 2 with 70, then level 3 with 25. Returns the last level, -1 with no level-up,
	 * or 80 at the cap, where each pass still deducts a threshold.
	 */
	public final int checkLevelUp() {
		short newLevel = -1;
		while (this.params[12] >= this.params[25]) {
			this.params[12] = (short) (this.params[12] - this.params[25]);
			if ((newLevel = this.params[0]) < 80) {
				newLevel++;
				addPopup(0, new StringBuffer().append("升至").append(newLevel).append("级").toString());
				setLevel(newLevel);
				this.levelUpPending = true;
			} else {
				addPopup(0, "已升至最高80等级");
				this.levelUpPending = false;
			}
		}
		return newLevel;
	}

	/**
	 * Adds the formula difference between level and level - 1, so calls must come once per level
	 * in rising order. Level 2 adds 120 to params[5], 38 to params[7] and 6 - 5 = 1 to attack. It
	 * also grants a stat and a skill point, sets the threshold to 5 * level * level + 25 and
	 * refills params[4] and params[6].
	 */
	public void setLevel(short level) {
		this.params[0] = level;
		int tmp = level * 120 + 200;
		int hpGain = tmp - (level - 1 == 0 ? 0 : (level - 1) * 120 + 200);
		this.params[5] = (short) (this.params[5] + hpGain);
		tmp = level * 38 + 150;
		int mpGain = tmp - (level - 1 == 0 ? 0 : (level - 1) * 38 + 150);
		this.params[7] = (short) (this.params[7] + mpGain);
		tmp = (level + 10) / 2;
		int attackGain = tmp - (level - 1 == 0 ? 0 : (level - 1 + 10) / 2);
		this.params[22] = (short) (this.params[22] + attackGain);
		addAttack(attackGain);
		tmp = level * 8 / 10 + 7;
		int defenseGain = tmp - (level - 1 == 0 ? 0 : (level - 1) * 8 / 10 + 7);
		this.params[23] = (short) (this.params[23] + defenseGain);
		addDefense(defenseGain);
		tmp = level * 9 / 10 + 9;
		int maxHpGain = tmp - (level - 1 == 0 ? 0 : (level - 1) * 9 / 10 + 9);
		this.params[24] = (short) (this.params[24] + maxHpGain);
		addMaxHp(maxHpGain);
		this.params[25] = (short) (level * level * 5 + 25);
		this.params[26] = (short) (this.params[26] + 1);
		this.params[27] = (short) (this.params[27] + 1);
		this.params[4] = this.params[5];
		this.params[6] = this.params[7];
	}

	/**
	 * Derived attack params[8] moves by ten per base point.
	 */
	public final void addAttack(int amount) {
		this.params[8] += (short) (amount * 10);
	}

	/**
	 * Division truncates toward zero, so +1 adds 3 and -1 removes 3, keeping equip and unequip
	 * symmetric.
	 */
	public final void addDefense(int amount) {
		this.params[9] += (short) (amount * 10 / 3);
	}

	/**
	 * One point adds 3 to params[11] and 3 to each of params[18] to params[21].
	 */
	public final void addMaxHp(int amount) {
		this.params[11] += (short) (amount * 10 / 3);
		short bonus = (short) (amount * 3 * 10 / 10);
		this.params[18] += bonus;
		this.params[19] += bonus;
		this.params[20] += bonus;
		this.params[21] += bonus;
	}

	/**
	 * Each of these spends one params[26] point; params[36] to params[38] count points put into
	 * each stat, apart from equipment.
	 */
	public final void addAttackPoint() {
		if (this.params[26] > 0) {
			this.params[26] = (short) (this.params[26] - 1);
			this.params[22] = (short) (this.params[22] + 1);
			this.params[36] = (short) (this.params[36] + 1);
			addAttack(1);
		}
	}

	public final void addDefensePoint() {
		if (this.params[26] > 0) {
			this.params[26] = (short) (this.params[26] - 1);
			this.params[23] = (short) (this.params[23] + 1);
			this.params[37] = (short) (this.params[37] + 1);
			addDefense(1);
		}
	}

	public final void addHealthPoint() {
		if (this.params[26] > 0) {
			this.params[26] = (short) (this.params[26] - 1);
			this.params[24] = (short) (this.params[24] + 1);
			this.params[38] = (short) (this.params[38] + 1);
			addMaxHp(1);
		}
	}

	/**
	 * Returns true only if an actor accepted the hit; reflected bullets do not count.
	 */
	public final boolean fightEnemies() {
		boolean fought = false;
		short[] bounds = this.getHitBox();
		// Skips empty slots and attrs[1] == 1. A bullet is checked when attrs[2] bit 512 is set,
		// or bit 128 with the hero facing 2. On overlap a 512 bullet advances a frame; others turn
		// back: attrs[11] negated, attrs[4] set to 5, bits 4 and 128 cleared, bit 8 set.
		for (int i = 39; i >= 0; i--) {
			Bullet bullet;
			if (Bullet.pool[i].attrs[0] >= 0) {
				short[] bulletBounds;
				if ((bullet = Bullet.pool[i]).attrs[1] == 1) {
					continue;
				}
				if (!(stats[14] != 2 || (bullet.attrs[2] & 128) != 128)
						|| (bullet.attrs[2] & 512) == 512) {
					Collision.translate(bulletBounds = animPacks[bullet.attrs[3]].getBank((byte) 1, (int) bullet.attrs[4],
							bullet.pos[0]), (int) bullet.attrs[6], (int) bullet.attrs[7]);
					if (Collision.intersects(bounds, bulletBounds)) {
						if ((bullet.attrs[2] & 512) == 512) {
							bullet.advanceFrame();
						} else {
							bullet.attrs[11] = -bullet.attrs[11];
							bullet.attrs[4] = (short) 5;
							bullet.attrs[2] &= -5;
							bullet.attrs[2] &= -129;
							bullet.attrs[2] |= 8;
						}
					}
				}
			}
		}
		// Targets need flag 8, bit 1 in their actorFlags entry and neither flag 128 nor 256;
		// takeHit gets false only for kind 5.
		for (int i = 0; i < GameWorld.actorCount; i++) {
			Actor other;
			if ((other = GameWorld.actors[GameWorld.actorIndex[i]]) != null && other.hasFlag(8)
					&& (GameWorld.actorFlags[other.stats[0]] & 1) == 1 && !other.hasFlag(128) && !other.hasFlag(256)
					&& Collision.intersects(bounds, other.getCollisionBox())) {
				if (other.takeHit(this, kind != 5)) {
					fought = true;
				}
			}
		}
		return fought;
	}

	/**
	 * Direction keys 1, 2, 4, 8 are checked first and map to directions 2, 3, 0, 1. The attack key
	 * 16384 is handled only when flag 4096 is clear.
	 */
	public final void chooseAction() {
		this.pendingAction = 100;
		if (hasFlag(4096) || !KeyInput.isJustPressed(16384)) {
			if (KeyInput.isHeld(1)) {
				this.pendingAction = 2;
			} else if (KeyInput.isHeld(2)) {
				this.pendingAction = 3;
			} else if (KeyInput.isHeld(4)) {
				this.pendingAction = 0;
			} else if (KeyInput.isHeld(8)) {
				this.pendingAction = 1;
			} else if (KeyInput.anyPressed()) {
				// Scanned from the last; a target of consumableInfo.length or more uses consumable
				// target - length. Lower targets are skills, started only if learned, off
				// cooldown, affordable from params[6] and not already casting; flag 4096 allows
				// skill 1 alone. A matched hotkey ends the call even if nothing starts.
				for (int i = GameWorld.hotkeys.length - 1; i >= 0; i--) {
					if (KeyInput.isJustPressed(GameWorld.hotkeys[i])) {
						if (GameWorld.hotkeyTargets[i] >= 0) {
							// 超出技能范围的快捷键对应道具
							if (GameWorld.hotkeyTargets[i] >= Item.consumableInfo.length) {
								this.useItem(GameWorld.hotkeyTargets[i] - Item.consumableInfo.length);
								return;
							}
							byte slot;
							if (Item.isSkillLearned(slot = GameWorld.hotkeyTargets[i]) && this.cooldowns[slot] == 0
									&& this.params[6] >= Item.getSkillMpCost(slot)) {
								if (!(stats[3] == 5 || (hasFlag(4096) && slot != 1))) {
									this.pendingAction = 10;
									kind = slot;
									this.cooldowns[this.kind] = Item.getSkillCooldown(kind);
									changeMp(-Item.getSkillMpCost(kind));
									// Skill 5 also sets bits 2048 and 1024 and starts slot 6 at
									// 42; updateCooldowns clears both bits when that slot runs
									// out.
									if (kind == 5) {
										this.stats[2] |= 0x800;
										this.stats[2] |= 0x400;
										this.cooldowns[6] = 42;
									}
								}
							}
						}
						return;
					}
				}
				// Cycles focusIndex 0 to 5: hotkeys show except at 4, bars at 0 to 2, the level
				// only at 1.
				if (KeyInput.isJustPressed(2048)) {
					GameMenu.focusIndex = ++GameMenu.focusIndex % 6;
					GameMenu.showHotkeys = GameMenu.focusIndex != 4;
					GameMenu.showBars = GameMenu.focusIndex < 3;
					GameMenu.showLevel = GameMenu.focusIndex == 1;
				}
				if (GameWorld.gameMode != 0 && KeyInput.isJustPressed(16)) {
					GameMenu.cheatEnabled = !GameMenu.cheatEnabled;
				}
			}
		} else {
			// Starts a basic kind 7 cast unless one is already in state 5.
			if (!(stats[3] == 5)) {
				this.pendingAction = 10;
				kind = 7;
			}
		}
	}

	/**
	 * Gives the defeated actor's params[12] to this hero and, when heroes[1] has flag 8192 and
	 * lacks 256, the same amount to it; each runs its own level check.
	 */
	public final void attackAndGain(Actor other) {
		this.params[12] = (short) (this.params[12] + other.params[12]);
		checkLevelUp();
		if (!GameWorld.heroes[1].hasFlag(256) && GameWorld.heroes[1].hasFlag(8192)) {
			GameWorld.heroes[1].params[12] = (short) (GameWorld.heroes[1].params[12] + other.params[12]);
			GameWorld.heroes[1].checkLevelUp();
		}
	}

	public final byte[][] getFrameTable() {
		return null;
	}
}

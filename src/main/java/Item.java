/*
 * Builds equipment items as a 26-slot short attribute array plus a 4x3 grid of extra attacks,
 * using static tables indexed by prefix id, suffix id or fixed item id. Random items go through
 * createItem, which stores category, prefix and suffix in the slots, rolls prefix-dependent stats
 * with rollAttributes, then adds suffix-dependent base stats with applyBaseStats. That order
 * matters because the base values are added on top of the rolled ones. Fixed shop and region items
 * are instead filled from range tables by itemsOfCategory, createCategoryItem and regionItems. The
 * class also keeps mutable static skill state, answers skill cost and bonus queries, and has
 * rollDrop turn a drop-table row into an id or a new item.
 */
import java.util.Vector;

public final class Item {
   /**
    * Sixteen rows of three shorts, the last four starting with -1; nothing in this class reads the
    * table.
    */
   public static final short[][] slotTable = new short[][]{{1, 0, 0}, {1, 1, 0}, {1, 2, 0}, {1, 3, 0}, {3, 1, 0}, {3, 3, 0}, {3, 4, 0}, {3, 2, 0}, {2, 4, 0}, {2, 2, 0}, {2, 1, 0}, {2, 3, 0}, {-1, 0, 0}, {-1, 0, 0}, {-1, 0, 0}, {-1, 0, 0}};
   /**
    * Labels for the 26 attribute slots in slot order; toString prints the label of each nonzero
    * slot.
    */
   public static final String[] attributeNames = new String[]{"物理攻击加", "物理防御加", "魔法防御加", "买价", "数量", "力量加", "敏捷加", "智力加", "冰抗加", "火抗加", "毒抗加", "晕抗加", "最大血", "最大魔", "回血加", "回魔加", "爆击加", "冰冻", "火焰", "中毒", "眩晕", "类型", "前缀ID", "后缀ID", "等级", "count"};
   /**
    * Maps each attribute slot to a position in the array built by toAttributeArray, with -1
    * marking slots left out; it is filled in the static block at the end.
    */
   public static final short[] attributeIndex;
   /**
    * Name prefix per prefix id, read through attributes[22]; prefix ids 0, 5 and 10 have all-empty
    * valueRanges rows, so items with them roll no prefix stats.
    */
   private static final String[] prefixes = new String[]{"", "波刃", "荆棘", "炽炎", "碧空", "", "勇气", "迅影", "守护", "审判", "", "元素", "神圣"};
   /**
    * Group of each prefix id, used by createItem(int) to choose prefixes that suit an item
    * category: ids 0-4 are group 0, 5-9 group 1 and 10-12 group 4.
    */
   private static final byte[] categoryTypes = new byte[]{0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 4, 4, 4};
   /**
    * For each of the 13 prefix ids, 21 entries for attribute slots 0 to 20; an entry is either
    * empty (slot left alone) or {min, max}, and rollAttributes rolls only entries of length 2. For
    * prefix 1, slot 0 gets 50 to 100 and slot 4, the number of bonus slots kept, gets 0 to 2.
    */
   private static final short[][][] valueRanges = new short[][][]{{new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0]}, {{50, 100}, new short[0], new short[0], {100, 100}, {0, 2}, new short[0], {1, 3}, new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], {10, 50}, {200, 400}, new short[0], new short[0], new short[0]}, {{100, 150}, new short[0], new short[0], {200, 200}, {1, 2}, {2, 10}, new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], {10, 50}, new short[0], new short[0], new short[0], {200, 400}}, {{150, 200}, new short[0], new short[0], {300, 300}, {1, 3}, {5, 15}, new short[0], {2, 6}, new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], {30, 80}, new short[0], {100, 300}, {100, 250}, {200, 400}}, {{200, 250}, new short[0], new short[0], {400, 400}, {1, 3}, {5, 20}, {2, 4}, {2, 6}, new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], {50, 100}, {200, 400}, new short[0], {100, 250}, {200, 400}}, {new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0]}, {new short[0], {10, 20}, {0, 30}, {100, 100}, {0, 2}, {1, 4}, new short[0], new short[0], new short[0], {10, 80}, new short[0], new short[0], {100, 300}, new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0]}, {new short[0], {20, 40}, {10, 50}, {200, 200}, {1, 2}, new short[0], {1, 3}, new short[0], {10, 80}, new short[0], new short[0], new short[0], new short[0], {100, 300}, new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0]}, {new short[0], {30, 60}, {20, 70}, {300, 300}, {1, 3}, new short[0], {1, 3}, new short[0], new short[0], new short[0], {10, 80}, new short[0], {200, 400}, new short[0], {4, 10}, new short[0], new short[0], new short[0], new short[0], new short[0], new short[0]}, {new short[0], {40, 80}, {30, 90}, {400, 400}, {1, 3}, {4, 8}, {1, 3}, {1, 3}, new short[0], new short[0], new short[0], {10, 80}, {300, 500}, {200, 400}, {4, 10}, new short[0], new short[0], new short[0], new short[0], new short[0], new short[0]}, {new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0]}, {new short[0], new short[0], {0, 30}, {100, 100}, {1, 3}, new short[0], {1, 3}, new short[0], {10, 80}, {10, 80}, new short[0], new short[0], new short[0], {100, 300}, new short[0], {3, 10}, new short[0], new short[0], new short[0], new short[0], new short[0]}, {new short[0], {0, 30}, new short[0], {100, 100}, {1, 3}, new short[0], new short[0], {1, 3}, new short[0], new short[0], {10, 80}, {10, 80}, {100, 300}, new short[0], new short[0], {3, 10}, new short[0], new short[0], new short[0], new short[0], new short[0]}};
   /**
    * Templates for extraAttacks rows 0 to 3 as {min, max, cooldown}; rollAttributes copies row n
    * when attribute slot 17 + n is positive, then replaces column 0 with a value rolled between
    * min and max.
    */
   public static final short[][] extraAttackTable = new short[][]{{30, 60, 4}, {150, 650, 0}, {100, 600, 3}, {0, 0, 5}};
   /**
    * Name suffix per suffix id 0 to 15, read through attributes[23].
    */
   private static final String[] suffixes = new String[]{"短剑", "长剑", "巨剑", "重剑", "头巾", "头饰", "头盔", "头冠", "皮甲", "鳞甲", "板甲", "铠甲", "皮靴", "战靴", "项链", "戒指"};
   /**
    * Category per suffix id, stored in attributes[21] and returned by getType; suffix ids 8 to 11,
    * for example, are category 2.
    */
   private static final byte[] itemCategories = new byte[]{0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 4, 4};
   /**
    * Per suffix id, applyBaseStats adds columns 0 to 3 to attribute slots 0 to 3 and puts column 4
    * into slot 24 as the level. The 16 rows also fix how many items itemsOfCategory(1) builds.
    */
   private static final short[][] typeStatBonuses = new short[][]{{10, 0, 0, 50, 1}, {50, 0, 0, 100, 5}, {100, 0, 0, 150, 10}, {150, 0, 0, 200, 15}, {0, 10, 0, 40, 1}, {0, 20, 10, 80, 5}, {0, 30, 20, 120, 10}, {0, 40, 30, 200, 15}, {0, 40, 20, 60, 1}, {0, 50, 30, 120, 5}, {0, 60, 40, 180, 10}, {0, 70, 50, 240, 15}, {0, 20, 10, 80, 5}, {0, 30, 20, 160, 10}, {0, 0, 10, 100, 3}, {0, 10, 0, 100, 3}};
   public String name;
   /**
    * The code uses slot 3 as price, 4 as the count of bonus slots 5 to 20 kept after a roll, 17 to
    * 20 as switches for extraAttacks rows 0 to 3, 21 as category, 22 as prefix id, 23 as suffix id
    * and 24 as level.
    */
   public short[] attributes = new short[26];
   /**
    * Four rows of {value, second value, cooldown}; getExtraAttackMin reads column 0 and
    * getCooldown column 2.
    */
   public short[][] extraAttacks = new short[4][3];
   /**
    * Set to the suffix id by random creation but to an itemLevels or regionItemLevels entry for
    * fixed items, so its meaning depends on how the item was built.
    */
   public short type;
   /**
    * Thirteen consumables as {name, description}; prices and consumableEffects share the same
    * index, and nothing in this class reads these three tables.
    */
   public static final String[][] consumableInfo = new String[][]{{"小魔瓶", "恢复魔法200点"}, {"中魔瓶", "恢复魔法500点"}, {"大魔瓶", "恢复魔法1000点"}, {"小生命药水", "恢复生命500点"}, {"中生命药水", "恢复生命1000点"}, {"大生命药水", "恢复生命2000点"}, {"神秘药水", "恢复生命1000点，恢复魔法500点"}, {"解毒药水", "解除中毒状态"}, {"恢复药水", "解除冰冻状态"}, {"力量之书", "永久增加人物1点力量"}, {"敏捷之书", "永久增加人物1点敏捷"}, {"智力之书", "永久增加人物1点智力"}, {"传送卷轴", "开启一道传送门传送回城"}};
   public static final short[] prices = new short[]{50, 150, 250, 50, 150, 250, 250, 50, 50, 2500, 3200, 3000, 1000};
   /**
    * Rows vary in length (0, 2, 3 or 6 entries); their layout is not interpreted in this class.
    */
   public static final short[][] consumableEffects = new short[][]{{6, 200, 1}, {6, 500, 5}, {6, 1000, 10}, {4, 500, 2}, {4, 1000, 7}, {4, 2000, 14}, {4, 1000, 7, 6, 500, 4}, new short[0], new short[0], {22, 1}, {23, 1}, {24, 1}, new short[0]};
   /**
    * One list of fixed item ids per category, indexing itemNames, itemBaseStats, itemStatRanges
    * and itemLevels; itemsOfCategory reads rows 3, 5 and 7, and copyItemIds copies any row.
    */
   public static final byte[][] categoryItemIds = new byte[][]{{0, 3, 7, 8}, {0, 5, 7, 9}, {0, 1, 3, 4, 6, 7, 8, 12}, {0, 1, 3, 5, 7, 9, 10}, {2, 5, 6, 7, 8, 9, 10, 11, 12}, {2, 3, 6, 8, 9, 10}, {2, 5, 6, 7, 8, 9, 10, 11, 12}, {2, 4, 6, 8, 9, 10}};
   public static final String[] itemNames = new String[]{"波刃短剑", "荆棘长剑", "炽炎巨剑", "勇气头盔", "守护头冠", "勇气皮甲", "守护板甲", "勇气皮靴", "迅影战靴", "元素项链", "神圣戒指"};
   /**
    * Per fixed item: prefix id, suffix id, price and level, copied into slots 22, 23, 3 and 24.
    */
   public static final short[][] itemBaseStats = new short[][]{{1, 0, 250, 1}, {2, 1, 400, 5}, {3, 2, 650, 10}, {6, 6, 320, 10}, {8, 7, 600, 15}, {6, 8, 260, 1}, {8, 10, 680, 10}, {7, 12, 280, 5}, {6, 13, 460, 10}, {11, 14, 300, 3}, {12, 15, 300, 3}};
   /**
    * Per fixed item up to three rows: rows 0 and 1 are runs of {slot, min, max}, and an optional
    * row 2 is runs of {slot 17-20, slot value, extra attack value, cooldown}. An empty row 2 adds
    * nothing.
    */
   public static final short[][][] itemStatRanges = new short[][][]{{{0, 70, 70}, {6, 1, 1}, new short[0]}, {{0, 160, 160}, {5, 3, 3}, {20, 200, 0, 3}}, {{0, 250, 250}, {16, 20, 20}, {18, 200, 150, 0, 19, 100, 200, 3}}, {{1, 40, 40, 2, 30, 30}, {9, 20, 20}, new short[0]}, {{1, 70, 70, 2, 50, 50}, {12, 200, 200, 14, 5, 5}, new short[0]}, {{1, 50, 50, 2, 30, 30}, {12, 150, 150}, new short[0]}, {{1, 90, 90, 2, 60, 60}, {10, 20, 20, 12, 250, 250}, new short[0]}, {{1, 30, 30}, {5, 2, 2}, new short[0]}, {{1, 50, 50, 2, 40, 40}, {8, 40, 40}, new short[0]}, {{2, 20, 20}, {6, 1, 1}, new short[0]}, {{1, 20, 20}, {15, 5, 5}, new short[0]}};
   /**
    * Copied into Item.type for fixed items, by the same index as itemNames.
    */
   public static final short[] itemLevels = new short[]{0, 1, 3, 6, 7, 8, 10, 12, 13, 14, 15};
   /**
    * Eleven {name, description} pairs; not read in this class.
    */
   public static final String[][] itemDescriptions = new String[][]{{"人头马", "布瑞丁酒馆酿造的酒"}, {"迪亚德的鱼", "迪亚德需要的鱼"}, {"螃蟹", "南海镇沙滩上的螃蟹"}, {"神秘法杖", "未知的神秘，不知有什么效果"}, {"奇怪铁锤", "在达拉然遗迹找到的铁锤，用处不明"}, {"达斯曼的试验剑", "达斯曼新作的一把剑，需要试试其威力"}, {"皮特的信", "皮特要寄给南海镇塞勒的信"}, {"骑士勋章", "据说是象征阿拉索骑士身份的骑士勋章"}, {"老鼠", "布尔村田地里糟蹋药材的老鼠"}, {"卡罗特纳的装备", "卡罗特纳昏迷前的装备，现已严重“缩水”，无法装备"}, {"幽暗神弓", "四神器之一"}};
   /**
    * Four regions of five ids each into the region tables below; regionItems(r) builds the five
    * items of row r.
    */
   public static final byte[][] regionItemIds = new byte[][]{{0, 1, 2, 3, 4}, {5, 6, 7, 8, 9}, {10, 11, 12, 13, 14}, {15, 16, 17, 18, 19}};
   public static final String[] regionItemNames = new String[]{"玛洛恩长剑", "玛洛恩头饰", "玛洛恩皮甲", "玛洛恩皮靴", "玛洛恩戒指", "地狱之刃", "地狱头盔", "地狱铠甲", "地狱皮靴", "地狱之戒", "虚空之心", "虚空头饰", "虚空鳞甲", "虚空战靴", "虚空项链", "战神之剑", "战神王冠", "战神铠甲", "战神靴", "战神之戒"};
   /**
    * Per region item: category (slot 21), suffix id (slot 23), price (slot 3) and level (slot 24).
    * Unlike itemBaseStats there is no prefix id, so slot 22 stays 0.
    */
   public static final short[][] regionItemStats = new short[][]{{0, 3, 1000, 0}, {1, 7, 1000, 0}, {2, 11, 1000, 0}, {3, 13, 1000, 0}, {4, 15, 1000, 0}, {0, 3, 1500, 0}, {1, 7, 1500, 0}, {2, 11, 1500, 0}, {3, 13, 1500, 0}, {4, 15, 1500, 0}, {0, 3, 1500, 0}, {1, 7, 1500, 0}, {2, 11, 1500, 0}, {3, 13, 1500, 0}, {4, 15, 1500, 0}, {0, 3, 2000, 0}, {1, 7, 2000, 0}, {2, 11, 2000, 0}, {3, 13, 2000, 0}, {4, 15, 2000, 0}};
   /**
    * Same row format as itemStatRanges. For item 5 the third row {18,300,650,0,17,400,60,4} sets
    * slot 18 to 300 with extraAttacks[1] = {650,650,0}, and slot 17 to 400 with extraAttacks[0] =
    * {60,60,4}.
    */
   public static final short[][][] regionItemRanges = new short[][][]{{{0, 300, 300}, {5, 15, 15, 6, 6, 6, 7, 6, 6}, new short[0]}, {{1, 100, 100, 2, 120, 120}, {7, 6, 6, 13, 400, 400, 15, 15, 15}, new short[0]}, {{1, 140, 140, 2, 140, 140}, {7, 6, 6, 13, 600, 600, 12, 1500, 1500}, new short[0]}, {{1, 80, 80, 2, 100, 100}, {6, 6, 6, 14, 10, 10, 15, 10, 10}, new short[0]}, {{2, 40, 40}, {5, 6, 6, 6, 6, 6, 7, 6, 6}, new short[0]}, {{0, 350, 350}, {5, 15, 15}, {18, 300, 650, 0, 17, 400, 60, 4}}, {{1, 110, 110, 2, 110, 110}, {6, 4, 4, 14, 10, 10, 8, 100, 100}, new short[0]}, {{1, 150, 150, 2, 140, 140}, {12, 500, 500, 16, 10, 10, 9, 100, 100}, new short[0]}, {{1, 90, 90, 2, 100, 100}, {7, 6, 6, 10, 50, 50, 11, 50, 50}, new short[0]}, {{1, 40, 40}, {12, 400, 400, 14, 10, 10, 15, 10, 10}, new short[0]}, {{0, 350, 350}, {5, 20, 20}, {19, 300, 600, 3, 20, 400, 0, 3}}, {{1, 120, 120, 2, 90, 90}, {5, 10, 10, 13, 500, 500, 8, 50, 50}, new short[0]}, {{1, 130, 130, 2, 150, 150}, {7, 6, 6, 11, 100, 100, 8, 100, 100}, new short[0]}, {{1, 90, 90, 2, 100, 100}, {6, 6, 6, 12, 500, 500, 9, 50, 50}, new short[0]}, {{1, 30, 30, 2, 10, 10}, {14, 10, 10, 15, 10, 10, 16, 50, 50}, new short[0]}, {{0, 400, 400}, {5, 25, 25, 16, 200, 200}, {20, 400, 0, 2}}, {{1, 100, 100, 2, 120, 120}, {5, 15, 15, 12, 500, 500, 8, 80, 80}, new short[0]}, {{1, 140, 140, 2, 140, 140}, {5, 15, 15, 14, 15, 15, 9, 80, 80}, new short[0]}, {{1, 80, 80, 2, 100, 100}, {5, 15, 15, 6, 6, 6, 10, 80, 80}, new short[0]}, {{1, 20, 20, 2, 20, 20}, {5, 10, 10, 7, 6, 6, 11, 80, 80}, new short[0]}};
   public static final short[] regionItemLevels = new short[]{0, 4, 8, 12, 14, 1, 5, 9, 12, 15, 2, 6, 10, 13, 14, 3, 7, 11, 13, 15};
   /**
    * Static state shared by every caller for nine skill ids; ids 7 and 8 start at level 1 with the
    * flag set, the others at zero.
    */
   public static short[][] skillLevels = new short[][]{{0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {1, 1}, {1, 1}};
   /**
    * Returned unchanged by getSkillCooldown, so cooldowns do not scale with level.
    */
   public static final short[] skillCooldowns = new short[]{114, 114, 0, 71, 0, 571, 0, 0, 0};
   /**
    * Rows 0-5 hold ids that rollDrop passes back through the vector; rows 6-11 hold suffix ids
    * that rollDrop hands to createItem(int).
    */
   public static final byte[][] dropTable = new byte[][]{{0, 3, 8}, {1, 4, 7}, {6, 7, 12, 11}, {1, 4, 12, 10}, {2, 5, 12, 9}, {12, 7, 8}, {0, 4, 8}, {1, 5, 9}, {2, 6, 10}, {3, 7, 11}, {12, 13}, {14, 15}};
   /**
    * Same length as monsterNames (19 entries); not read in this class.
    */
   public static final short[] idTable = new short[]{35, 32, 33, 30, 34, 36, 28, 29, 38, 39, 37, 31, 26, 27, 40, 41, 42, 43, 44};
   public static final String[] monsterNames = new String[]{"野狼", "地精战士", "地精法师", "石怪", "蝙蝠", "魔狼", "兽人士兵", "兽人弩手", "憎恶", "骷髅战士", "闪电鹰", "炎魔", "士兵", "弩手", "幽灵女妖", "凯特", "基格", "火焰兽龙", "希罗特"};
   /**
    * Alternating title and body entries; not read in this class.
    */
   public static final String[] storyTexts = new String[]{"初醒", "距我苏醒已有一星期，这段时间我尝试回忆以前却一无所得，除了自己的名字。今天娜威梦尼说长老找我，或许是有关我记忆的事，希望能找到恢复我记忆的方法。", "阿琉斯的任务", "村里的老骑士阿琉斯需要一些魔兽之骨来做他的某种装备。为了讨回自己的装备，我只有屈服在老骑士的淫威之下，去村东打5只野狼。", "通往南海镇", "去布瑞丁需要经过南海镇，我首先要到达那里，在那里或许能找到去布瑞丁的路。", "达拉然遗迹", "在南海镇我遇到了莉西亚，由于种种原因我不得不依靠莉西亚才能到达布瑞丁，但是前提是要先去探索达拉然，于是我便与莉西亚结伴向达拉然进发。", "布瑞丁", "终于到达了布瑞丁，莉西亚也因为要去找老师而与我分开。在这里或许能找回我失去 的记忆，在城里打听打听第十三团的情况吧。", "老板娘的委托", "老板娘新近了一批人头马原料，但是在运的过程中有一批地精阻挡，无法通过。为了得到“人头马”，我只有去城西帮老板娘教训教训这些可恶的地精。", "索塔斯的试炼", "索塔斯需要我完成他的试炼来决定我是否能接受他之后委派的任务。虽然我曾失忆，但是我自身所负有的阿拉索骑士的战技在逐渐的恢复，我相信自己能够完成任务，尽管它会多么艰难，值得庆幸的是我还有莉西亚！", "泰米尔", "在索塔斯传送阵的帮助下，我们瞬间便来到了泰米尔，不亏是大法师级的法术啊。不知道这里现在的情况如何，还有神器的下落，看来我和莉西亚需要好好打探打探了。", "摧毁投石车", "一帮兽人又来攻击泰米尔镇了，而且竟然动用了投石车，镇子的守卫损伤惨重，必须摧毁这些投石车！我和莉西亚决定突入敌人内部摧毁投石车，一些守卫会掩护我们行动。", "寻找神器线索", "根据兽人的所作所为，我们怀疑敌人攻击泰米尔实别有目的，或许和我们将要寻找的神器有关。为了打探更多的消息，我们决定顺着兽人撤退的路线去寻找神器的线索。", "夺回“幽暗神弓”", "敌人的抓牙竟然先我们一步拿到了幽暗神弓，但是我们还是有机会的，追击邪恶法师，夺回“幽暗神弓”！", "药品商的烦恼", "药品商在布尔村外围的种植药材的田地经常被出没的老鼠糟蹋，该给这些老鼠一点厉害瞧瞧，抓住5只老鼠，我就能从药品商那里得到一些疗伤药品。", "送信", "布尔村皮特需要送一封信给南海镇，但是由于事务繁忙而委托我代为寄送，不过要小心路途中的魔兽，只要交给村里的村民塞勒即能完成任务。", "试剑", "布尔村的铁匠学徒达斯曼新打造了一把剑，需要有人鉴定下剑的价值，但是自己却不会剑术，于是委托我试试这把剑的锋利。去村外消灭10只野狼应该能测试出剑的价值。", "迪亚德的鱼", "南海镇的镇民迪亚德嘴馋想吃鱼，却因为与老渔夫的矛盾而弄不得，看到不停咂嘴迪亚德，我想我还是帮帮这可怜的馋鬼吧。", "送鱼", "原来弄条鱼也那么不容易，我需要帮詹姆斯送鱼给“酒馆的老板”、“镇长大人”、“塞勒”和“达斯曼”后才能得到我需要的鱼。", "抓螃蟹", "酒馆的老板娘需要几只螃蟹做螃蟹汤，但是由于生意无法离开，委托我去抓几只螃蟹。南海镇的南边就是沙滩，那里有我需要的螃蟹。", "神奇的蝙蝠", "南海镇最近来了一伙自称是阿拉索的神奇生物研究团的人，想要调查达拉然遗迹洞穴里的一种“神奇”的蝙蝠，如果我能给他们10只这样的蝙蝠，就能获得一笔价值不菲的报酬。", "变异的狼", "法斯特森林深处靠近达拉然遗迹的野狼最近突变成了具有魔法攻击的魔狼，驻扎在南海镇的阿拉索神奇生物研究团的人怀疑是遗迹魔力辐射造成。他们需要10头魔狼来确定他们的观点。", "讨伐地精", "来自南海镇的委托，一帮有武装的地精将要袭击南海镇，此刻正在法斯特森林深处整备。趁他们还未准备妥当前去讨伐，不过此战我将得不到任何的援助！", "好奇的艾薇儿", "艾薇儿活泼可爱的小女孩，也充满着孩子强烈的求知欲。她十分好奇城里的大法师塔里有些什么，但是没人告诉她。面对她天真的请求，我是否要回答她的问题呢？", "凯特的考验", "在试炼里的凯特教官指出了我刚回忆起的阿拉索骑士绝技的不足，嘱咐我只有通过不断的战斗才能熟练自己的战技，现在我需要消灭法师塔里20只高等魔狼来磨练我的战技。", "艾维斯的仇恨", "艾维斯的哥哥在一次兽人的进攻中牺牲了，作为弟弟的艾维斯无比的伤心与愤怒，但是却无法为哥哥报仇，希望我们能为他哥哥报仇。消灭冰原里驻扎的20只兽人士兵便能达成艾玛的复仇心愿。", "洞穴探险", "来自泰米尔酒馆的委托，希望我能到泰米尔北部冰原的一个洞穴里面去调查一下，要小心洞穴里的不死生物。", "讨伐憎恶", "据报泰米尔冰原出现了体型庞大的怪物，据报是兽人新增援的部队。消灭这些憎恶，给他们一点厉害瞧瞧，不过要小心他们的铁锤。"};

   /**
    * Items match when the names are equal and every attribute and extra attack value is equal; the
    * type field is not compared, and the loops take their bounds from item1's arrays. A null name
    * on item1 throws NullPointerException.
    */
   public static final boolean sameAs(final Item item1, final Item item2) {
      if (!item1.name.equals(item2.name)) {
         return false;
      } else {
         for (int i = item1.attributes.length - 1; i >= 0; --i) {
            if (item1.attributes[i] != item2.attributes[i]) {
               return false;
            }
         }

         for (int i = item1.extraAttacks.length - 1; i >= 0; --i) {
            for (int i2 = item1.extraAttacks[i].length - 1; i2 >= 0; --i2) {
               if (item1.extraAttacks[i][i2] != item2.extraAttacks[i][i2]) {
                  return false;
               }
            }
         }

         return true;
      }
   }

   private static final String getPrefix(final short id) {
      return prefixes[id];
   }

   /**
    * Needs slot 22 set first, which createItem does. Rolls each ranged slot 0 to 20, trims bonus
    * slots down to the rolled count, raises the price and fills extra attacks for switched-on
    * slots.
    */
   private static final void rollAttributes(final Item item) {
      short prefixId = item.attributes[22];

      int i;
      // Slot 4 is rolled in this loop too, so the trim below uses the freshly rolled count.
      for(i = 0; i <= 20; ++i) {
         if (valueRanges[prefixId][i].length == 2) {
            // The value is min + Collision.random(max - min + 1); for {50,100} that is 50 plus
            // random(51).
            item.attributes[i] = (short) (valueRanges[prefixId][i][0] + Collision.random(valueRanges[prefixId][i][1] - valueRanges[prefixId][i][0] + 1));
         }
      }

      // keep at most attributes[4] of the rolled bonus attributes, clearing the others at random
      Vector bonusIndices = new Vector();

      // Indices are stored as strings in the Vector and parsed back when a slot is cleared.
      for(i = 5; i <= 20; ++i) {
         if (item.attributes[i] != 0) {
            bonusIndices.addElement(String.valueOf(i));
         }
      }

      // Runs size - attributes[4] times, or not at all when that is 0 or less. With 3 nonzero
      // bonus slots and a count of 1, two random slots are zeroed; a count of 0 clears every bonus
      // slot.
      for(i = bonusIndices.size() - item.attributes[4]; i >= 1; --i) {
         int pick = Collision.random(bonusIndices.size());
         item.attributes[Integer.parseInt((String)bonusIndices.elementAt(pick))] = 0;
         bonusIndices.removeElementAt(pick);
      }

      // The price rises by 100 per kept bonus slot, capped at 300: a count of 2 adds 200 and a
      // count of 3 adds 300. The variable i is reused to hold that amount.
      if ((i = item.attributes[4] * 100) > 300) {
         i = 300;
      }

      item.attributes[3] += i;
      // Runs after the trim, so a cleared slot 17 gets no extra attack; row 0 {30,60,4} becomes
      // {30 + random(31), 60, 4}.
      if (item.attributes[17] > 0) {
         System.arraycopy(extraAttackTable[0], 0, item.extraAttacks[0], 0, extraAttackTable[0].length);
         item.extraAttacks[0][0] = (short) (item.extraAttacks[0][0] + Collision.random(item.extraAttacks[0][1] - item.extraAttacks[0][0] + 1));
      }

      // Slots 18, 19 and 20 work the same way with template rows 1, 2 and 3.
      if (item.attributes[18] > 0) {
         System.arraycopy(extraAttackTable[1], 0, item.extraAttacks[1], 0, extraAttackTable[1].length);
         item.extraAttacks[1][0] = (short) (item.extraAttacks[1][0] + Collision.random(item.extraAttacks[1][1] - item.extraAttacks[1][0] + 1));
      }

      if (item.attributes[19] > 0) {
         System.arraycopy(extraAttackTable[2], 0, item.extraAttacks[2], 0, extraAttackTable[2].length);
         item.extraAttacks[2][0] = (short) (item.extraAttacks[2][0] + Collision.random(item.extraAttacks[2][1] - item.extraAttacks[2][0] + 1));
      }

      if (item.attributes[20] > 0) {
         System.arraycopy(extraAttackTable[3], 0, item.extraAttacks[3], 0, extraAttackTable[3].length);
         item.extraAttacks[3][0] = (short) (item.extraAttacks[3][0] + Collision.random(item.extraAttacks[3][1] - item.extraAttacks[3][0] + 1));
      }

   }

   private static final String getSuffix(final short id) {
      return suffixes[id];
   }

   private static final byte getCategory(short itemId) {
      return itemCategories[itemId];
   }

   /**
    * Adds rather than sets, so it must run after rollAttributes. For suffix 2 {100,0,0,150,10}, a
    * rolled price of 300 becomes 450 and the level becomes 10.
    */
   private static final void applyBaseStats(Item item) {
      short lookupId = item.attributes[23];

      for(int i = 0; i < typeStatBonuses[lookupId].length - 1; ++i) {
         item.attributes[i] += typeStatBonuses[lookupId][i];
      }

      item.attributes[24] = typeStatBonuses[lookupId][4];
   }

   /**
    * The category, prefix and suffix slots must be set before rollAttributes and applyBaseStats
    * read them; the name joins the prefix and suffix strings.
    */
   private static final Item createItem(short prefixId, short suffixId) {
      Item item;
      (item = new Item()).attributes[21] = getCategory(suffixId);
      item.attributes[22] = prefixId;
      item.attributes[23] = suffixId;
      rollAttributes(item);
      applyBaseStats(item);
      item.name = (new StringBuffer()).append(getPrefix(item.attributes[22])).append(getSuffix(item.attributes[23])).toString();
      item.type = suffixId;
      return item;
   }

   /**
    * The argument is a suffix id from 0 to 15. A random prefix whose group suits that suffix's
    * category is chosen, and then the item is built.
    */
   public static final Item createItem(int category) {
      byte categoryType = itemCategories[category];
      Vector prefixIds = new Vector();

      for(int i = 0; i < categoryTypes.length; ++i) {
         // Category 0 takes group 0 prefixes (0-4), categories 1-3 take group 1 (5-9) and category
         // 4 takes group 4 (10-12); suffix 14, for example, has category 4, so the prefix is 10,
         // 11 or 12.
         if (categoryType == 0 && categoryType == categoryTypes[i] || (categoryType == 1 || categoryType == 2 || categoryType == 3) && 1 == categoryTypes[i] || categoryType == 4 && categoryType == categoryTypes[i]) {
            prefixIds.addElement(String.valueOf(i));
         }
      }

      // Every category in itemCategories (0-4) matches at least one prefix, so for suffix ids 0 to
      // 15 the list is never empty.
      int i = Integer.parseInt((String)prefixIds.elementAt(Collision.random(prefixIds.size())));

      return createItem((short)i, (short)category);
   }

   /**
    * Prints the name, then each nonzero slot as label=value, then every extraAttacks row,
    * including all-zero rows.
    */
   public final String toString() {
      String attributeText = (new StringBuffer()).append(this.name).append(":").toString();

      int i;
      for(i = 0; i < 26; ++i) {
         if (this.attributes[i] != 0) {
            attributeText = (new StringBuffer()).append(attributeText).append("   ").append(attributeNames[i]).append("=").append(this.attributes[i]).toString();
         }
      }

      String text = (new StringBuffer()).append(attributeText).append("附加攻击属性：").toString();

      for(i = 0; i < this.extraAttacks.length; ++i) {
         for(int j = 0; j < this.extraAttacks[i].length; ++j) {
            // Row {30,60,4} prints as [30,60,],cd=4, because column 0 opens the bracket, column 1
            // closes it after its value, and column 2 is prefixed with cd=.
            switch(j) {
            case 0:
               text = (new StringBuffer()).append(text).append("[").toString();
            case 1:
            default:
               break;
            case 2:
               text = (new StringBuffer()).append(text).append("cd=").toString();
            }

            text = (new StringBuffer()).append(text).append(this.extraAttacks[i][j]).append(",").toString();
            switch(j) {
            case 1:
               text = (new StringBuffer()).append(text).append("],").toString();
            default:
            }
         }
      }

      return text;
   }

   public final short getPrice() {
      return this.attributes[3];
   }

   public final short getType() {
      return this.attributes[21];
   }

   public final short getLevel() {
      return this.attributes[24];
   }

   /**
    * i is an extraAttacks row from 0 to 3.
    */
   public final short getCooldown(int i) {
      return this.extraAttacks[i][2];
   }

   public final short getExtraAttackMin(int i) {
      return this.extraAttacks[i][0];
   }

   /**
    * Copies slots into a new array at the positions given by attributeIndex; length must exceed
    * 35, the largest position, or the write throws. Unnamed positions stay 0, and slots 3, 4 and
    * 21 to 25 are dropped.
    */
   public final short[] toAttributeArray(final int length) {
      short[] returnValue = new short[length];

      for(int i = 0; i < this.attributes.length; ++i) {
         short shortId;
         if ((shortId = attributeIndex[i]) != -1) {
            returnValue[shortId] = this.attributes[i];
         }
      }

      return returnValue;
   }

   public static final Item[] itemsOfCategory(byte category) {
      // Returns null for any category other than 1, 3, 5 and 7.
      if (category != 1 && category != 3 && category != 5 && category != 7) {
         return null;
      } else {
         Vector items = new Vector();
         switch(category) {
         case 0:
         case 2:
         case 4:
         case 6:
         case 8:
         case 9:
         case 10:
         default:
            break;
         case 1:
            // Builds one item per suffix id with prefix 0, whose ranges are all empty. Nothing is
            // rolled and slot 4 stays 0, so each item carries only its typeStatBonuses values.
            for(int i = 0; i < typeStatBonuses.length; ++i) {
               items.addElement(createItem((short)0, (short)i));
            }
            break;
         case 3:
         case 5:
         case 7:
            // Each listed fixed item is built the same way as in createCategoryItem; slots 22 and
            // 23 come from the table, but the name is fixed rather than built from prefix and
            // suffix.
            for(int index = 0; index < categoryItemIds[category].length; ++index) {
               Item item = new Item();
               byte itemId = categoryItemIds[category][index];
               item.name = itemNames[itemId];
               short[] baseStats = itemBaseStats[itemId];
               item.attributes[22] = baseStats[0];
               item.attributes[23] = baseStats[1];
               item.attributes[21] = getCategory(item.attributes[23]);
               item.attributes[3] = baseStats[2];
               item.attributes[24] = baseStats[3];
               short[][] ranges;
               int rangeCount = (ranges = itemStatRanges[itemId]).length;
               // a third row holds the extra attack entries
               if (ranges.length == 3) {
                  rangeCount = 2;
               }

               // Each run is {slot, min, max}, and most rows have min equal to max.
               for(int row = 0; row < rangeCount; ++row) {
                  short[] range = ranges[row];

                  for(int k = 0; k < range.length; k += 3) {
                     item.attributes[range[k]] = (short) (range[k + 1] + Collision.random(range[k + 2] - range[k + 1] + 1));
                  }
               }

               if (ranges.length == 3) {
                  short[] extras = ranges[2];

                  // Runs of four: slot 17-20 maps to extraAttacks row 0-3, and both of that row's
                  // first two columns get the third value. For {20,200,0,3}, slot 20 becomes 200
                  // and row 3 becomes {0,0,3}.
                  for(int k = 0; k < extras.length; k += 4) {
                     int slot = extras[k] - 17;
                     item.attributes[extras[k]] = extras[k + 1];
                     item.extraAttacks[slot][0] = item.extraAttacks[slot][1] = extras[k + 2];
                     item.extraAttacks[slot][2] = extras[k + 3];
                  }
               }

               item.type = itemLevels[itemId];
               items.addElement(item);
            }
         }

         Item[] result = new Item[items.size()];

         for(int i = 0; i < items.size(); ++i) {
            result[i] = (Item)items.elementAt(i);
         }

         return result;
      }
   }

   /**
    * Returns a copy, so callers can change it without altering the shared table.
    */
   public static final byte[] copyItemIds(final byte category) {
      byte[] ids = new byte[categoryItemIds[category].length];
      System.arraycopy(categoryItemIds[category], 0, ids, 0, ids.length);
      return ids;
   }

   /**
    * contentId indexes the fixed item tables directly (0 to 10) and gives one item built like
    * those in itemsOfCategory.
    */
   public static final Item createCategoryItem(final byte contentId) {
      Item item = new Item();
      byte itemId = contentId;
      item.name = itemNames[itemId];
      short[] baseStats = itemBaseStats[itemId];
      item.attributes[22] = baseStats[0];
      item.attributes[23] = baseStats[1];
      item.attributes[21] = getCategory(item.attributes[23]);
      item.attributes[3] = baseStats[2];
      item.attributes[24] = baseStats[3];
      short[][] ranges;
      int rangeCount = (ranges = itemStatRanges[itemId]).length;
      if (ranges.length == 3) {
         rangeCount = 2;
      }

      for(int row = 0; row < rangeCount; ++row) {
         short[] range = ranges[row];

         for(int k = 0; k < range.length; k += 3) {
            item.attributes[range[k]] = (short) (range[k + 1] + Collision.random(range[k + 2] - range[k + 1] + 1));
         }
      }

      if (ranges.length == 3) {
         short[] extras = ranges[2];

         for(int i = 0; i < extras.length; i += 4) {
            int slot = extras[i] - 17;
            item.attributes[extras[i]] = extras[i + 1];
            item.extraAttacks[slot][0] = item.extraAttacks[slot][1] = extras[i + 2];
            item.extraAttacks[slot][2] = extras[i + 3];
         }
      }

      item.type = itemLevels[itemId];
      return item;
   }

   /**
    * region must be 0 to 3. Slot 21 is taken straight from regionItemStats, not from
    * itemCategories.
    */
   public static final Item[] regionItems(int region) {
      Vector items = new Vector();

      for(int index = 0; index < regionItemIds[region].length; ++index) {
         Item item = new Item();
         byte itemId = regionItemIds[region][index];
         short[] stats = regionItemStats[itemId];
         item.attributes[21] = stats[0];
         item.attributes[23] = stats[1];
         item.attributes[3] = stats[2];
         item.attributes[24] = stats[3];
         short[][] ranges;
         int rangeCount = (ranges = regionItemRanges[itemId]).length;
         if (ranges.length == 3) {
            rangeCount = 2;
         }

         for(int row = 0; row < rangeCount; ++row) {
            short[] range = ranges[row];

            for(int k = 0; k < range.length; k += 3) {
               item.attributes[range[k]] = (short) (range[k + 1] + Collision.random(range[k + 2] - range[k + 1] + 1));
            }
         }

         if (ranges.length == 3) {
            short[] extras = ranges[2];

            for(int i = 0; i < extras.length; i += 4) {
               int slot = extras[i] - 17;
               item.attributes[extras[i]] = extras[i + 1];
               item.extraAttacks[slot][0] = item.extraAttacks[slot][1] = extras[i + 2];
               item.extraAttacks[slot][2] = extras[i + 3];
            }
         }

         item.name = regionItemNames[itemId];
         item.type = regionItemLevels[itemId];
         items.addElement(item);
      }

      Item[] result = new Item[items.size()];

      for(int i = 0; i < items.size(); ++i) {
         result[i] = (Item)items.elementAt(i);
      }

      return result;
   }

   /**
    * Column 0 of skillLevels is a skill's level; column 1 is a once-only flag set by learnSkill.
    */
   public static final void raiseSkillLevel(final byte id) {
      skillLevels[id][0]++;
   }

   public static final short getSkillLevel(final byte id) {
      return skillLevels[id][0];
   }

   public static final void learnSkill(final byte id) {
      skillLevels[id][1] = 1;
   }

   public static final boolean isSkillLearned(final byte id) {
      return skillLevels[id][1] == 1;
   }

   public static final int getSkillCooldown(final byte id) {
      return skillCooldowns[id];
   }

   public static final int getSkillMpCost(final byte id) {
      short level;
      // A skill of level 0 costs as at level 1, so the cost is never zero for the scaled ids.
      // For example, id 5 with a level of 0 returns 550.
      if ((level = getSkillLevel(id)) == 0) {
         level = 1;
      }

      // Ids 0 and 1 cost 20 per level, id 3 costs 19 per level (level 2 gives 38), and id 5 costs
      // 500 plus 50 per level (level 3 gives 650); every other id, including unknown ones, costs
      // 0.
      switch(id) {
      case 0:
         return level * 20;
      case 1:
         return level * 20;
      case 2:
      case 4:
      case 6:
      case 7:
      case 8:
      default:
         return 0;
      case 3:
         return level * 19;
      case 5:
         return level * 50 + 500;
      }
   }

   public static final int getSkillBonus(final byte id, final byte subId) {
      short level;
      // Unlike getSkillMpCost, a level of 0 gives no bonus here. Each id pays out only when
      // paired with its one matching subId; for example, id 5 with subId 1 and a level of 2 gives
      // 210.
      if ((level = getSkillLevel(id)) == 0) {
         return 0;
      } else {
         // Any id outside 0 to 6, or a mismatched subId, falls through to return 0.
         switch(id) {
         case 0:
            if (subId == 0) {
               return level * 17;
            }
            break;
         case 1:
            if (subId == 5) {
               return level * 70;
            }
            break;
         case 2:
            if (subId == 2) {
               return level * 130;
            }
            break;
         case 3:
            if (subId == 1) {
               return level * 60;
            }
            break;
         case 4:
            if (subId == 3) {
               return level * 70;
            }
            break;
         case 5:
            if (subId == 1) {
               return level * 30 + 150;
            }
            break;
         case 6:
            if (subId == 4) {
               return level * 10;
            }
         }

         return 0;
      }
   }

   /**
    * tableIndex 10 picks suffix 12 or 13, both category 3, so the item gets a prefix from 5 to 9.
    * An index outside 0 to 11 returns null without touching drops, and drops must be non-null for
    * rows 0-5.
    */
   public static final Item rollDrop(int tableIndex, Vector drops) {
      // rows 0-5 yield an id added to the given vector instead of an item
      if (tableIndex >= 0 && tableIndex <= 5) {
         // The chosen id is added to drops as a String.
         drops.addElement(String.valueOf(dropTable[tableIndex][Collision.random(dropTable[tableIndex].length)]));
         return null;
      } else if (tableIndex >= 0 && tableIndex < dropTable.length) {
         return createItem((int)dropTable[tableIndex][Collision.random(dropTable[tableIndex].length)]);
      } else {
         return null;
      }
   }

   static {
      // Slot 0 goes to position 8, slot 12 to 5 and slot 16 to 35; slots 3, 4 and 21 to 25 map to
      // -1.
      attributeIndex = new short[]{8, 9, 11, -1, -1, 22, 23, 24, 18, 19, 21, 20, 5, 7, 33, 34, 35, 14, 15, 16, 17, -1, -1, -1, -1, -1};
   }
}

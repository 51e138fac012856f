package cn.teldafen.dpcq2;

/**
 * The item tables. Categories: 1 weapons, 2 unused, 3 pills and potions, 4 materials. A row of
 * ITEM_LIST is {kind, quality, value, effect, level, bonus count, then stat / value pairs}; kinds:
 * 0 heals effect HP, 1 gives effect SP, 2 a pill whose bonuses stay, 3 the relive pill, 4 a
 * material, 5 a weapon.
 */
public final class Item {
	public static final int KIND_HP = 0, KIND_SP = 1, KIND_PILL = 2;
	private static final int[] QUALITY_COLOR = { 0xffffff, 0x33ff33, 0x3399ff, 0xcc66ff, 0xff9900 };

	public static final int[][][] ITEM_LIST = {
		{},
		{
			{ 5, 1, 200, 0, 1, 1, 4, 20 },
			{ 5, 2, 800, 0, 5, 2, 4, 45, 1, 2 },
			{ 5, 4, 3000, 0, 10, 2, 4, 90, 2, 3 },
		},
		{},
		{
			{ 0, 0, 20, 150, 1, 0 },
			{ 0, 1, 50, 400, 1, 0 },
			{ 0, 2, 120, 1000, 5, 0 },
			{ 0, 1, 80, 600, 1, 0 },
			{ 1, 0, 30, 30, 1, 0 },
			{ 1, 1, 60, 60, 1, 0 },
			{ 2, 2, 300, 0, 1, 1, 6, 5 },
			{ 1, 2, 100, 100, 1, 0 },
			{ 2, 3, 500, 0, 1, 1, 4, 10 },
			{ 2, 1, 200, 0, 1, 1, 3, 50 },
			{ 2, 1, 200, 0, 1, 1, 5, 5 },
			{ 1, 1, 50, 50, 1, 0 },
			{ 2, 2, 400, 0, 1, 1, 3, 100 },
			{ 0, 3, 300, 3000, 10, 0 },
			{ 2, 3, 600, 0, 1, 1, 1, 2 },
			{ 2, 3, 600, 0, 1, 1, 2, 2 },
			{ 1, 3, 200, 200, 5, 0 },
			{ 2, 4, 2000, 0, 1, 2, 4, 20, 5, 10 },
			{ 2, 2, 300, 0, 1, 1, 0, 1 },
			{ 2, 3, 800, 0, 1, 1, 7, 10 },
			{ 2, 3, 800, 0, 1, 1, 3, 200 },
			{ 0, 4, 800, 9999, 15, 0 },
			{ 3, 4, 1000, 0, 1, 0 },
		},
		{
			{ 4, 3, 500, 0, 1, 0 },
			{ 4, 1, 50, 0, 1, 0 },
		},
	};

	/** Name at [cat][id * 2], its text at [cat][id * 2 + 1] */
	public static final char[][][] ITEM_NAME = {
		{},
		names("玄重尺", "沉重的黑色巨尺，攻击+20", "紫云翼尺", "轻灵的长尺，攻击+45，暴击+2", "异火恒古尺", "异火淬炼的神兵，攻击+90，闪避+3"),
		{},
		names("疗伤药", "恢复150点生命", "小还丹", "恢复400点生命", "大还丹", "恢复1000点生命", "回春丹", "恢复600点生命",
				"聚气散", "恢复30点斗气", "凝气丹", "恢复60点斗气", "洗髓丹", "永久增加5点灵力", "聚气丹", "恢复100点斗气", "焚血散",
				"永久增加10点攻击", "筑基丹", "永久增加50点生命上限", "护体丹", "永久增加5点防御", "回气丹", "恢复50点斗气", "筑基灵液",
				"永久增加100点生命上限", "九转还魂丹", "恢复3000点生命", "疾风丹", "永久增加2点暴击", "灵身丹", "永久增加2点闪避", "斗气精华",
				"恢复200点斗气", "天魂融血丹", "永久增加20点攻击和10点防御", "回元丹", "永久增加1点斗气回复", "机缘丹", "增加10点机缘", "生骨丹",
				"永久增加200点生命上限", "菩提化体涎", "恢复全部生命", "血莲丹", "死亡时满血复活"),
		{},
		names("炎星石", "强化武器的珍贵材料", "药渣", "炼药剩下的残渣，可以喂养异火"),
	};

	private static char[][] names(String... s) {
		char[][] c = new char[s.length][];
		for (int i = 0; i < s.length; i++)
			c[i] = s[i].toCharArray();
		return c;
	}

	public static int getItemColor(int cat, int id) {
		return QUALITY_COLOR[ITEM_LIST[cat][id][1]];
	}

	/** What HeroControl.addItem takes: {category, id, count}. */
	public static short[] getNewItemInfo(int cat, int id, int count) {
		return new short[] { (short) cat, (short) id, (short) count };
	}

	/**
	 * Gives a chest's prize: money for a coin chest (its prize id is the sum), else the prize
	 * list's items. Each gain goes to the message queue.
	 */
	public static void getPrise(int priseId, S_Box box) {
		if (box.isCoin) {
			HeroControl.getInstance().addMoney(priseId);
			Play.getInstance().addMessage(new short[] { 5, (short) priseId });
			return;
		}
		for (int i = 0; i < World.priseList[priseId].length; i++) {
			short[] info = getNewItemInfo(World.priseList[priseId][i][0], World.priseList[priseId][i][1],
					World.priseList[priseId][i][2]);
			HeroControl.getInstance().addItem(info);
			Play.getInstance().addMessage(new short[] { 4, info[0], info[1], info[2] });
		}
	}

	/** A value of the equipped weapon's row, raised by its strengthen level. */
	public static int getWeaponPro(int index) {
		short[] weapon = HeroControl.heroEquip[0];
		return getItemStrengthenIncrease(ITEM_LIST[weapon[0]][weapon[1]][index], weapon[2]);
	}

	/** A value raised by a tenth for each strengthen level. */
	public static int getItemStrengthenIncrease(int value, int level) {
		return value + value * level / 10;
	}
}

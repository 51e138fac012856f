package cn.teldafen.dpcq2;

/**
 * The hero's state and the player's control of it: walking, attacking, skills, the fire
 * transform, the quick potion, chests, the bag, money and SP.
 */
public final class HeroControl {
	private static HeroControl heroControl;
	public static S_Hero hero;
	public static int money, sp, lv = 1, userIndex;
	public static int SP_MX = 100;
	/** [0][0] = the pet's id or -1 */
	public static short[][] petInfo = { { -1 } };
	/** Rows 0..3 the skill buttons {0, 0, learned}, row 5 the SMS button {0, 0, lit} */
	public static int[][] shortcutInfo = new int[6][3];
	/** [0] the hero's row of World.heroList, [1] its fire form's or -1 */
	public static int[] currHeroIndex = { 0, -1 };
	public static boolean isEquipFire, isCanNoChange, isCanSp, isTransform;
	public static int heroDFireLearnInfo;
	public static int[] difFireLv = new int[4];
	public static int[][] difFire = new int[4][3];
	/** [0] the weapon {category, id, strengthen level} */
	public static short[][] heroEquip = { { 0, 0, 0 } };
	public static int[] heroSkillLv = new int[4];
	/** 0 free, 1 attacking, 3 using a skill */
	public static byte controlState;
	/** The bag: {category, id, count} */
	public static short[][] items = new short[0][];
	/** Ticks the potion button stays lit */
	public int keyEat;
	/** The hero staggers from a hit and takes no keys */
	public boolean isKeyAction;
	private int hurtTime;
	/** -1 the fire form's attacks, else the hero's own */
	private int aiId;

	public static HeroControl getInstance() {
		if (heroControl == null)
			heroControl = new HeroControl();
		return heroControl;
	}

	/** A new hero for a new game, the one chosen in userIndex. */
	public static void newHeroControl() {
		heroControl = new HeroControl();
		lv = 1;
		money = 1000;
		sp = 0;
		currHeroIndex = new int[] { userIndex, 2 + userIndex };
		isEquipFire = isCanNoChange = isCanSp = isTransform = false;
		heroEquip = new short[][] { { 1, 0, 0 } };
		heroSkillLv = new int[] { 1, 1, 0, 0 };
		petInfo = new short[][] { { -1 } };
		items = new short[][] { Item.getNewItemInfo(3, 0, 3) };
		controlState = 0;
		hero = new S_Hero();
		S_Hero.loadHero(hero, "c/hero", World.heroList[userIndex][0]);
		hero.spriteType = 6;
		hero.setTeam(S_FightSprite.TEAM_HERO);
		hero.isCheckCol = true;
		hero.heroIndex = currHeroIndex[0];
		hero.getInfo();
	}

	public void update() {
		GameMain.getInstance().keyFireDelay();
		if (keyEat > 0)
			keyEat--;
		shortcutInfo[5][2] = money < 10000 ? 1 : 0;
		for (int i = 0; i < 4; i++)
			shortcutInfo[i][2] = heroSkillLv[i];
		if (isKeyAction) {
			if (--hurtTime <= 0)
				isKeyAction = false;
			return;
		}
		if (hero.buffState[1][0] > 0)
			return;
		switch (controlState) {
		case 1:
		case 3:
			if (hero.isActionOver())
				stateChange((byte) 0);
			return;
		}
		if (GameMain.isKeyPressed(4096)) {
			Play.getInstance().stateChange(Play.STATE_PAUSE_MENU);
		} else if (GameMain.isKeyPressed(8192)) {
			Sms.getInstance().menuStateChange(0);
			Play.getInstance().stateChange(Play.STATE_RIGHTSOFT_MENU);
		} else if (GameMain.isKeyPressed(2048) && Sms.isPaySmsScene()) {
			Sms.getInstance().setSmsShop(Sms.smsArrayMoney, 2);
			Play.isSmsShop = true;
			Play.getInstance().stateChange(Play.STATE_PAUSE);
		} else if (GameMain.isKeyPressed(1024)) {
			eat();
		} else if (GameMain.isKeyPressed(32)) {
			if (currHeroIndex[1] != -1 && !isEquipFire && !isCanNoChange && sp >= SP_MX && currHeroIndex[0] < 5) {
				hero.changeFireCell();
				hero.setEquipFire();
			}
		} else if (GameMain.isKeyHold(16 | 0x4000)) {
			fire();
		} else if (!skill()) {
			walk();
		}
	}

	private void walk() {
		byte dir;
		switch (GameMain.key & 15) {
		case 8: dir = 0; break;
		case 4: dir = 1; break;
		case 2: dir = 2; break;
		case 1: dir = 3; break;
		case 10: dir = 4; break;
		case 9: dir = 5; break;
		case 6: dir = 6; break;
		case 5: dir = 7; break;
		default:
			hero.setAction(hero.getActionId(0));
			return;
		}
		hero.setDirection(dir);
		hero.walk();
		hero.setAction(hero.getActionId(1));
	}

	/** A press of fire opens a chest or talks to the sprite in front of the hero, else fire attacks. */
	private void fire() {
		if (GameMain.isKeyHold(16)
				&& hero.checkCollides(hero.px + 6 * S_MySprite.DIR_X[hero.direction], hero.py + 6 * S_MySprite.DIR_Y[hero.direction])) {
			GameMain.getInstance().clearKeyFire();
			if (hero.checkSprite instanceof S_Box) {
				S_Box box = (S_Box) hero.checkSprite;
				if (World.isBoxOpen[box.spriteId])
					return;
				if (box.isCharged) {
					Play.getInstance().setOpenChargedBox(box);
				} else {
					World.isBoxOpen[box.spriteId] = true;
					Item.getPrise(box.priseId, box);
					S_BulletManager.getInstance().addEffectBullet(box, 6);
				}
			} else if (hero.triggerSprite != null) {
				Script.getInstance().runSpriteScript(hero.triggerSprite.spriteId);
			}
			return;
		}
		stateChange((byte) 1);
		hero.setActionOnce(hero.getActionId(2));
		S_BulletManager.getInstance().addAttackBullet(hero, 0, aiId < 0 ? 150 : 100, -1);
	}

	/** A skill button: its skill when learned and SP is enough. */
	private boolean skill() {
		for (int i = 0; i < 4; i++)
			if (GameMain.isKeyPressed(64 << i)) {
				int[] skill = World.heroSkillList[i];
				if (shortcutInfo[i][2] == 0 || sp < skill[0])
					return true;
				addSp(-skill[0]);
				stateChange((byte) 3);
				hero.setActionOnce(hero.getActionId(4));
				hero.setDrawSkillEffect();
				S_BulletManager.getInstance().addAttackBullet(hero, 1, skill[1], skill[4]);
				return true;
			}
		return false;
	}

	/** The quick potion: the HP potion in the bag that heals most. */
	private void eat() {
		int best = -1;
		for (int i = 0; i < items.length; i++)
			if (items[i][0] == 3 && Item.ITEM_LIST[3][items[i][1]][0] == Item.KIND_HP
					&& (best < 0 || Item.ITEM_LIST[3][items[i][1]][3] > Item.ITEM_LIST[3][best][3]))
				best = items[i][1];
		if (best < 0)
			return;
		useItem(3, best);
		keyEat = 6;
	}

	/** Uses one of an item: potions heal or give SP, pills add their bonuses for good. */
	public void useItem(int cat, int id) {
		int[] info = Item.ITEM_LIST[cat][id];
		switch (info[0]) {
		case Item.KIND_HP:
			hero.addHp(info[3]);
			Play.getInstance().addHurtNum(12, 3, info[3], hero.px, hero.py - 50, 0, -2);
			break;
		case Item.KIND_SP:
			addSp(info[3]);
			break;
		case Item.KIND_PILL:
			for (int i = 0; i < info[5]; i++)
				hero.addHeroInfo(info[6 + 2 * i], info[7 + 2 * i]);
			break;
		default:
			return;
		}
		deleteNormalItem(cat, id, 1);
	}

	/** The hero is hit: it staggers for a few ticks. */
	public void hurt() {
		isKeyAction = true;
		hurtTime = 6;
		controlState = 0;
		hero.setActionOnce(hero.getActionId(3));
	}

	/** The attacks the hero uses: -1 its fire form's, else its own. */
	public void loadAI(int id) {
		aiId = id;
	}

	public void initAI() {
		stateChange((byte) 0);
		isKeyAction = false;
	}

	public void stateChange(byte state) {
		controlState = state;
	}

	public void addItem(short[] info) {
		for (int i = 0; i < items.length; i++)
			if (items[i][0] == info[0] && items[i][1] == info[1]) {
				items[i][2] += info[2];
				return;
			}
		short[][] bag = new short[items.length + 1][];
		System.arraycopy(items, 0, bag, 0, items.length);
		bag[items.length] = info;
		items = bag;
	}

	public void deleteNormalItem(int cat, int id, int count) {
		for (int i = 0; i < items.length; i++)
			if (items[i][0] == cat && items[i][1] == id) {
				items[i][2] -= count;
				if (items[i][2] <= 0) {
					short[][] bag = new short[items.length - 1][];
					System.arraycopy(items, 0, bag, 0, i);
					System.arraycopy(items, i + 1, bag, i, bag.length - i);
					items = bag;
				}
				return;
			}
	}

	public boolean checkItem(int cat, int id, int count) {
		for (int i = 0; i < items.length; i++)
			if (items[i][0] == cat && items[i][1] == id)
				return items[i][2] >= count;
		return false;
	}

	public void addMoney(int n) {
		money += n;
	}

	public static void addSp(int n) {
		sp = Math.max(0, Math.min(SP_MX, sp + n));
	}
}

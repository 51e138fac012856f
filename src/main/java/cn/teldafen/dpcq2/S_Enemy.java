package cn.teldafen.dpcq2;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An enemy (sprite type 7) or a boss (8). Its record's bytes 12-13 pick its row of ENEMY_LIST,
 * byte 15 its flags (1 others bump into it; 3 an enemy that pushes the hero aside); its level is
 * drawn from the scene's range.
 */
public final class S_Enemy extends S_FightSprite {
	/** {HP base, attack, defence, crit, dodge, speed, AI, money, dropped pill or -1} */
	private static final int[][] ENEMY_LIST = { { 300, 40, 10, 5, 5, 3, 3, 50, 0 }, { 250, 50, 8, 5, 10, 2, 4, 80, 4 },
			{ 2000, 80, 30, 10, 5, 3, 5, 1000, 22 } };
	private int[] info;
	private AI_Script ai;

	public S_Enemy(Image img, byte[][] m, byte[][][] f, byte[][] a, short[][] c) {
		super(img, m, f, a, c);
	}

	public void setState(byte[] data) {
		info = ENEMY_LIST[Tools.getDoubleByte(data[12], data[13])];
		setTeam(TEAM_ENEMY);
		isCheckCol = (data[15] & 1) == 1;
		pushOn = data[15] >> 1 & 1;
		setIsNoDrawHp(spriteType == 8);
		lv = Tools.getRandom(World.enemyMinLv, World.enemyMaxLv);
		getInfo();
		hp = getInfo((byte) 3);
		state = 1;
		ai = new AI_Script(this, info[6]);
		initAI();
		ai.run();
	}

	public void getInfo() {
		statusInfo[0][1] = info[3];
		statusInfo[0][2] = info[4];
		statusInfo[0][3] = Tools.getCurState(info[0], lv);
		statusInfo[0][4] = Tools.getCurState(info[1], lv);
		statusInfo[0][5] = Tools.getCurState(info[2], lv);
		speed = info[5];
	}

	public void update() {
		if (state == 0)
			return;
		if (buffState[12][0] > 0 && buffState[2][0] == 0)
			walk(1, getNegativeDirection(direction), buffState[12][1]);
		else if (buffState[1][0] == 0)
			ai.update();
		buffUpdate();
		if (spriteType == 8)
			Play.getInstance().setDrawBossBlood(hp, getInfo((byte) 3));
	}

	public void paint(Graphics g) {
		if (state == 0)
			return;
		super.paint(g);
		if (!isNoDrawHp && hp < getInfo((byte) 3)) {
			int x = px - Play.viewX - 15, y = py - Play.viewY + getC(4) - 40;
			Draw.fillRect(g, 0x330000, x, y, 30, 4);
			Draw.fillRect(g, 0xff3333, x, y, hp * 30 / getInfo((byte) 3), 4);
		}
	}

	/** It staggers from a hit. */
	public void hurt() {
		ai.AI_stateChange(AI_Script.AI_HURT);
	}

	/** Drops its money and, now and then, its pill; S_BulletManager then takes it away. */
	public void die() {
		HeroControl.getInstance().addMoney(info[7] * lv);
		Play.getInstance().addMessage(new short[] { 5, (short) (info[7] * lv) });
		if (info[8] >= 0 && (spriteType == 8 || Tools.getRandom(0, 2) == 0)) {
			HeroControl.getInstance().addItem(Item.getNewItemInfo(3, info[8], 1));
			Play.getInstance().addMessage(new short[] { 4, 3, (short) info[8], 1 });
		}
		S_BulletManager.getInstance().addEffectBullet(this, 5, 10);
		state = 0;
	}

	public int getActionId(int id) {
		return getActionId(id << 2, 3);
	}

	public void initAI() {
		ai.AI_stateChange(AI_Script.AI_INIT);
	}
}

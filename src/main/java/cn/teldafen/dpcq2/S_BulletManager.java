package cn.teldafen.dpcq2;

/**
 * The bullets and effects of the scene: it moves them, hits fighters with them and keeps them
 * sorted for drawing.
 */
public final class S_BulletManager {
	private static S_BulletManager manager;
	public int len;
	public S_Effect[] bullets = new S_Effect[40];
	/** bullets in draw order */
	public short[] bulletSort = new short[40];
	private S_Effect sheet = new S_Effect();

	public static S_BulletManager getInstance() {
		if (manager == null)
			manager = new S_BulletManager();
		return manager;
	}

	/** The effect sheet "e/effect". */
	public void loadEffect() {
		sheet.image = Tools.createImage("e/effect");
		sheet.loadData("e/effect");
	}

	private S_Effect add(S_MySprite at, int kind, int time) {
		if (len == bullets.length) {
			S_Effect[] b = new S_Effect[len + 20];
			System.arraycopy(bullets, 0, b, 0, len);
			bullets = b;
			short[] sort = new short[len + 20];
			System.arraycopy(bulletSort, 0, sort, 0, len);
			bulletSort = sort;
		}
		S_Effect b = new S_Effect();
		b.image = sheet.image;
		b.M = sheet.M;
		b.F = sheet.F;
		b.A = sheet.A;
		b.C = sheet.C;
		b.kind = kind;
		b.time = time;
		b.setPosition(at.px, at.py);
		b.pri = at.pri + 1;
		b.setAction(sheet.A != null && kind < sheet.A.length ? kind : 0);
		bulletSort[len] = (short) len;
		bullets[len++] = b;
		return b;
	}

	public void addEffectBullet(S_MySprite s, int type) {
		addEffectBullet(s, type, 20);
	}

	/** An effect of a kind that stays on s for time ticks. */
	public void addEffectBullet(S_MySprite s, int type, int time) {
		add(s, type, time).follow = s;
	}

	/** A strike (hurt type 0) or a skill's beam (1) of owner; a buff of World.buffList or -1. */
	public void addAttackBullet(S_FightSprite owner, int hurtType, int rate, int buff) {
		S_Effect b = add(owner, hurtType, 8);
		b.follow = owner;
		b.owner = owner;
		b.hurtType = hurtType;
		b.rate = rate;
		b.buff = buff;
	}

	/** A shot flying the way owner faces, that hurts as hurtType says. */
	public void addShot(S_FightSprite owner, int hurtType, int rate, int buff) {
		S_Effect b = add(owner, 7, 30);
		b.owner = owner;
		b.hurtType = hurtType;
		b.rate = rate;
		b.buff = buff;
		b.dx = 8 * S_MySprite.DIR_X[owner.direction];
		b.dy = 8 * S_MySprite.DIR_Y[owner.direction];
	}

	/** Hits every fighter that a live bullet reaches, once a bullet, and takes the dead enemies away. */
	public void update() {
		for (int n = 0; n < len; n++) {
			S_Effect b = bullets[n];
			if (b.owner == null || b.time <= 0)
				continue;
			for (int i = 0; i < Play.fightSprite_len; i++) {
				S_FightSprite t = Play.fightSprite[i];
				if (t == b.owner || b.isHit(t) || !t.checkHurt(b.hurtType, b.owner) || !reaches(b, t))
					continue;
				S_FightSprite[] hit = new S_FightSprite[b.hit.length + 1];
				System.arraycopy(b.hit, 0, hit, 0, b.hit.length);
				hit[b.hit.length] = t;
				b.hit = hit;
				hurt(b, t);
				if (b.kind == 7) {
					b.time = 0;
					break;
				}
			}
		}
		// The dead leave on an odd tick, when Play sorts its sprites again.
		if ((GameMain.timeCount & 1) != 0)
			for (int i = Play.fightSprite_len - 1; i >= 0; i--)
				if (Play.fightSprite[i] instanceof S_Enemy && Play.fightSprite[i].state == 0)
					Play.getInstance().removeSprite(Play.fightSprite[i]);
	}

	private static boolean reaches(S_Effect b, S_FightSprite t) {
		switch (b.kind) {
		case 1:
			return b.owner.direction < 2 ? Math.abs(t.px - b.owner.px) < 24 : Math.abs(t.py - b.owner.py) < 40;
		case 7:
			return t.collidesWithSprite(t.px, t.py, b);
		default:
			return true;
		}
	}

	/**
	 * Damage: attack (stat 4) times the bullet's rate, less half the defence (stat 5), at least 1;
	 * the target's dodge (stat 2) misses it and the owner's crit (stat 1) doubles it.
	 */
	private void hurt(S_Effect b, S_FightSprite t) {
		S_FightSprite o = b.owner;
		int type = o.team == S_FightSprite.TEAM_HERO ? 0 : 2;
		int damage = 0;
		if (Tools.getRandom(0, 99) >= t.getInfo((byte) 2)) {
			damage = Math.max(1, o.getInfo((byte) 4) * b.rate / 100 - t.getInfo((byte) 5) / 2);
			if (Tools.getRandom(0, 99) < o.getInfo((byte) 1)) {
				damage <<= 1;
				type = 1;
			}
		}
		Play.getInstance().addHurtNum(14, type, damage, t.px, t.py - 40, 0, -2);
		if (damage == 0)
			return;
		if (o == HeroControl.hero)
			Play.getInstance().addHitNum();
		if (b.buff >= 0) {
			if (b.kind == 0)
				t.setBuffFromBuffList(b.buff, 0, Tools.getDegree(t.px - o.px, t.py - o.py));
			else if (b.kind == 1)
				t.setBuffFromBuffList(b.buff, 0);
			else
				t.setBuffFromBuffList(b.buff);
		}
		if (t == HeroControl.hero)
			HeroControl.getInstance().hurt();
		else if (t instanceof S_Enemy)
			((S_Enemy) t).hurt();
		t.addHp(-damage);
	}

	/** Moves the bullets, drops the spent ones and sorts the rest by py + pri. */
	public void update_bulletXY() {
		int n = 0;
		for (int i = 0; i < len; i++) {
			bullets[i].update();
			if (bullets[i].time > 0)
				bullets[n++] = bullets[i];
		}
		for (int i = n; i < len; i++)
			bullets[i] = null;
		len = n;
		for (int i = 0; i < len; i++) {
			int j = i;
			for (; j > 0 && bullets[bulletSort[j - 1]].py + bullets[bulletSort[j - 1]].pri > bullets[i].py
					+ bullets[i].pri; j--)
				bulletSort[j] = bulletSort[j - 1];
			bulletSort[j] = (short) i;
		}
	}

	public void cleanBullet() {
		for (int i = 0; i < len; i++)
			bullets[i] = null;
		len = 0;
	}
}

package cn.teldafen.dpcq2;

/**
 * The AI of a pet or an enemy, chosen by its id from AI_LIST. Kinds: 0 follows the hero and
 * strikes the nearest enemy (the boss first), 1 follows and shoots, 2 chases the hero and strikes,
 * 3 keeps away from the hero and shoots, 4 a boss that strikes and shoots by turns.
 */
public final class AI_Script {
	public static final byte AI_INIT = 0, AI_MOVE = 1, AI_ATTACK = 2, AI_REST = 3, AI_HURT = 4;
	/** {kind, sight, reach, rest ticks, damage %, buff or -1} */
	private static final int[][] AI_LIST = { { 0, 200, 30, 10, 100, -1 }, { 0, 240, 30, 8, 100, 1 },
			{ 1, 240, 140, 14, 80, -1 }, { 2, 180, 30, 16, 100, -1 }, { 3, 220, 150, 24, 100, -1 },
			{ 4, 260, 36, 14, 120, 0 } };
	private final S_FightSprite owner;
	private final int[] ai;
	private byte state;
	private int timer, attacks;

	public AI_Script(S_FightSprite owner, int aiId) {
		this.owner = owner;
		ai = AI_LIST[aiId];
	}

	/** Sets the AI going from its first state. */
	public void run() {
		AI_stateChange(AI_INIT);
		update();
	}

	public void AI_stateChange(byte state) {
		this.state = state;
		timer = 0;
		switch (state) {
		case AI_ATTACK:
			owner.setActionOnce(owner.getActionId(2));
			break;
		case AI_HURT:
			owner.setActionOnce(owner.getActionId(3));
			break;
		default:
			owner.setAction(owner.getActionId(0));
			break;
		}
	}

	private void face(int dx, int dy) {
		byte dir = Math.abs(dx) > Math.abs(dy) ? (byte) (dx < 0 ? 2 : 3) : (byte) (dy < 0 ? 0 : 1);
		owner.direction = dir;
		owner.degree = S_MySprite.DIR_DEGREE[dir];
	}

	/** Steps toward (away < 0: away from) a point. */
	private void walkTo(int x, int y, int away) {
		face((x - owner.px) * away, (y - owner.py) * away);
		owner.walk(1, owner.direction, owner.speed);
		owner.setAction(owner.getActionId(1));
	}

	public void update() {
		timer++;
		switch (state) {
		case AI_ATTACK:
			if (owner.isActionOver())
				AI_stateChange(AI_REST);
			return;
		case AI_REST:
			if (timer > ai[3])
				AI_stateChange(AI_INIT);
			return;
		case AI_HURT:
			if (timer > 6)
				AI_stateChange(AI_INIT);
			return;
		}
		S_FightSprite hero = HeroControl.hero;
		int id = Play.getNearbyEnemyId(owner);
		int boss = ai[0] < 2 ? Play.getBossId() : -1;
		if (boss >= 0 && owner.getDistance(Play.fightSprite[boss]) <= ai[1])
			id = boss;
		S_FightSprite target = id >= 0 && owner.getDistance(Play.fightSprite[id]) <= ai[1] ? Play.fightSprite[id] : null;
		if (target == null) {
			if (ai[0] < 2 && owner.getDistance(hero) > 60)
				walkTo(hero.px, hero.py + 20, 1);
			else if (state != AI_INIT)
				AI_stateChange(AI_INIT);
			return;
		}
		state = AI_MOVE;
		int dx = target.px - owner.px, dy = target.py - owner.py;
		boolean shoots = ai[0] == 1 || ai[0] == 3 || ai[0] == 4 && (attacks & 3) == 3;
		if (ai[0] == 3 && owner.getDistance(target) < ai[2] / 2) {
			walkTo(target.px, target.py, -1);
		} else if (owner.getDistance(target) <= (shoots ? ai[2] : ai[2] - 6)
				&& (!shoots || Math.abs(dx) < 12 || Math.abs(dy) < 12)) {
			face(dx, dy);
			AI_stateChange(AI_ATTACK);
			attacks++;
			int hurtType = owner.team == S_FightSprite.TEAM_HERO ? 1 : 3;
			if (shoots)
				S_BulletManager.getInstance().addShot(owner, hurtType, ai[4], ai[5]);
			else
				S_BulletManager.getInstance().addAttackBullet(owner, 0, ai[4], ai[5]);
		} else {
			walkTo(target.px, target.py, 1);
		}
	}
}

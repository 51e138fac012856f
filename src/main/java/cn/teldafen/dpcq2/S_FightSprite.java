/*
 * Abstract base for sprites that fight: it keeps hit points, a team bit mask, a 14-slot timed buff
 * table and two rows of stat values, and getInfo(byte) turns a stat into its effective value
 * through addBuffEffect. Healing and damage go through addHp, which clamps hp and calls checkDie;
 * that either opens a revive prompt or clears buffs and calls the subclass die(). walk moves the
 * sprite in steps of at most one tile, pulls it back on collision with map tiles (collidesWithMap)
 * or other sprites (collidesWithMapItem), and may call walkRound to slide sideways past the
 * obstacle. buffUpdate must run once per tick for buff timers to count down.
 */
package cn.teldafen.dpcq2;

import javax.microedition.lcdui.Image;

public abstract class S_FightSprite extends S_MySprite {
	/**
	 * Teams are bit masks compared by checkHostile: 1 and 2 share no bit, while 7 shares a bit
	 * with both.
	 */
	public static final byte TEAM_HERO = 1;// 英雄队
	public static final byte TEAM_ENEMY = 2;
	public static final byte TEAM_NEUTRAL = 7;

	public static final byte AI_INIT = 0;

	/**
	 * Sideways step, in pixels, between the offsets walkRound probes.
	 */
	private static final short cWidth = 6;
	private static final short cHeight = 6;

	/**
	 * Set by collidesWithMapItem to the sprite that was hit; walk reads its collision box to line
	 * up against it.
	 */
	public S_MySprite colliSprite;

	public byte state = 0;

	public boolean isNoDrawHp;

	public int fightSpriteId;

	public int hp = 50000;
	/**
	 * Indexed by buff type: [0] is remaining ticks and [1] the parameter. Slot 0 blocks
	 * checkHurtable and slot 2 gives magic immunity. Slots 4, 5 and 13 add to stats 1, 2 and 0,
	 * and slots 7 to 11 scale stats 3 to 7 by percent. Slot 12 reverses direction when it expires.
	 */
	public short buffState[][] = new short[14][2];
	/**
	 * Two rows of stat values, summed per index by getInfo(byte); index 3 is the hp cap used by
	 * addHp.
	 */
	public int statusInfo[][] = new int[2][9];

	public byte team;

	private boolean isWalkRound = false;
	private short walkRoundRange = 20;
	public int speed = 4;
	public int tempSpeed;

	public int lv;

	public S_FightSprite() {
		isFightSprite = true;
	}

	public S_FightSprite(Image img, byte M[][], byte F[][][], byte A[][], short C[][]) {
		super(img, M, F, A, C);
		isFightSprite = true;
	}

	/**
	 * Hostile only when the masks share no bit: 1 & 2 = 0 is hostile, 7 & 1 = 1 is not, and equal
	 * nonzero teams are never hostile.
	 */
	public static final boolean checkHostile(byte stance1, byte stance2) {
		return (stance1 & stance2) == 0;
	}

	/**
	 * Effective stat is the sum of both statusInfo rows for that index, adjusted by addBuffEffect.
	 */
	public int getInfo(byte type) {
		return addBuffEffect(type, statusInfo[0][type] + statusInfo[1][type]);
	}

	public void setTeam(byte team) {
		if (this.team != team)
			this.team = team;
	}

	public void setIsNoDrawHp(boolean isNoDrawHp) {
		this.isNoDrawHp = isNoDrawHp;
	}

	/**
	 * A negative nHp is damage. For sprite type 6 in the listed worlds, a hero hp under 10% of the
	 * hero's stat 3 sets hp to that floor and returns before clamping or checkDie. For example,
	 * max 1000 gives a floor of 100.
	 */
	public void addHp(int nHp) {
		hp += nHp;
		switch (spriteType) {
		case 6:
			if (World.worldIndex == 41 || World.worldIndex == 86 || World.worldIndex == 87 || World.worldIndex == 88) {
				if (HeroControl.hero.getHp() < HeroControl.hero.getInfo((byte) 3) * 10 / 100) {
					hp = HeroControl.hero.getInfo((byte) 3) * 10 / 100;
					return;
				}
			}
			break;
		}
		// Clamp to 0..effective stat 3 before checkDie, so checkDie sees exactly 0 on a lethal
		// hit.
		if (hp < 0)
			hp = 0;
		if (hp > getInfo((byte) 3))
			hp = getInfo((byte) 3);
		checkDie();
	}

	public boolean isAntiBuff(int buffType) {
		byte probability = 0;
		return Tools.getRandom(0, 99) < probability;
	}

	/**
	 * Type 3 is dropped under magic immunity or a resisted roll. Type 1 is dropped under immunity
	 * or when its current remaining time is already at least the new time. Type 3 also plays
	 * effect 2 and applies type 1 with the same values through recursion, and that inner call can
	 * return early without stopping type 3.
	 */
	public void setBuff(int buffType, int para, int time) {
		switch (buffType) {
		case 3:
			if (checkMagicImmune() || isAntiBuff(buffType))
				return;
		}
		switch (buffType) {
		case 1:
			if (checkMagicImmune() || getBuffTime(buffType) >= time)
				return;
			break;
		case 3:
			setActionByActionId(0);
			S_BulletManager.getInstance().addEffectBullet(this, 2, time);
			setBuff(1, para, time);
			initAI();
			break;
		}
		// Time and parameter are narrowed to short when stored.
		buffState[buffType][0] = (short) time;
		buffState[buffType][1] = (short) para;
	}

	/**
	 * Call once per tick. Each active timer drops by one, and its parameter is zeroed when it
	 * reaches 0. When slot 12 runs out, direction becomes the opposite of the one derived from
	 * degree.
	 */
	public void buffUpdate() {
		for (int i = 0; i < buffState.length; i++) {
			if (buffState[i][0] > 0) {
				buffState[i][0]--;
				if (buffState[i][0] == 0) {
					buffState[i][1] = 0;
					if (i == 12)
						direction = getNegativeDirection(getDegreeDirection(degree));
				}
			}
		}
	}

	public void cleanBuff() {
		for (int i = 0; i < buffState.length; i++) {
			buffState[i][0] = 0;
			buffState[i][1] = 0;
		}
	}

	/**
	 * type is the stat index. Stats 1 and 2 gain a bonus from effective stat 6, found by
	 * recursion: a stat 6 of 380 gives (380+20)/200 = 2 and (380+30)/100 = 4. These HeroControl
	 * scalings read static state, so they apply to every sprite. For example, difFireLv[3] = 8000
	 * turns 50 into 120*50/100 = 60.
	 */
	public int addBuffEffect(int type, int para) {
		int buffPara = para;
		switch (type) {
		case 0:
			if (buffState[13][0] > 0)
				buffPara += buffState[13][1];
			break;
		case 1:
			buffPara += (addBuffEffect(6, statusInfo[0][6] + statusInfo[1][6]) + 20) / 200;
			if (buffState[4][0] > 0)
				buffPara += buffState[4][1];
			if (HeroControl.heroDFireLearnInfo >= 1)
				buffPara = (HeroControl.difFireLv[3] < 5000 ? 110 : (HeroControl.difFireLv[3] < 15000 ? 120
						: 130)) * buffPara / 100;
			break;
		case 2:
			buffPara += (addBuffEffect(6, statusInfo[0][6] + statusInfo[1][6]) + 30) / 100;
			if (buffState[5][0] > 0)
				buffPara += buffState[5][1];
			if (HeroControl.heroDFireLearnInfo >= 1)
				buffPara = (HeroControl.difFireLv[3] < 5000 ? 110 : (HeroControl.difFireLv[3] < 15000 ? 120
						: 130)) * buffPara / 100;
			break;
		case 3:
			// Percent buff: a parameter of 150 on a base of 200 gives 300.
			if (buffState[7][0] > 0)
				buffPara = buffState[7][1] * buffPara / 100;
			break;
		case 4:
			if (buffState[8][0] > 0)
				buffPara = buffState[8][1] * buffPara / 100;
			break;
		case 5:
			if (buffState[9][0] > 0)
				buffPara = buffState[9][1] * buffPara / 100;
			break;
		case 6:
			if (buffState[10][0] > 0)
				buffPara = buffState[10][1] * buffPara / 100;
			break;
		case 7:
			if (buffState[11][0] > 0)
				buffPara = buffState[11][1] * buffPara / 100;
			break;
		}
		// The 120% factor also applies inside the recursive stat 6 lookup, so stats 1 and 2 get it
		// on both parts.
		if (Sms.smsRms[6] < 0)
			buffPara = buffPara * 120 / 100;
		return buffPara;
	}

	/**
	 * Skipped while paused, which also keeps the revive menu from reopening on later hits. A type
	 * 6 sprite holding item (3, 22, 1) gets a revive prompt and a pause instead of dying.
	 */
	private void checkDie() {
		if (Play.playState == Play.STATE_PAUSE || getHp() != 0)
			return;
		if (spriteType == 6 && HeroControl.getInstance().checkItem(3, 22, 1)) {
			Play.isOpenRelive = true;
			Play.getInstance().setChooseMenu("是否消耗一颗血莲丹满血复活？", new String[] { "是", "否" });
			Play.getInstance().stateChange(Play.STATE_PAUSE);
			Play.freshBg();
		} else {
			Play.isOpenRelive = false;
			cleanBuff();
			die();
		}
	}

	/**
	 * Each buffList row holds the chance in percent at [0], the duration at [1] and the pair count
	 * at [2], then (type, parameter) pairs from index 3. Pair i=1 reads type [5] and parameter
	 * [6].
	 */
	public void setBuffFromBuffList(int index) {
		if (Tools.getRandom(0, 99) < World.buffList[index][0]) {
			for (int i = 0; i < World.buffList[index][2]; i++)
				setBuff(World.buffList[index][(i << 1) + 3],
						World.buffList[index][(i << 1) + 4],
						World.buffList[index][1]);
		}
	}

	/**
	 * Like the version above, but before a type 12 buff it resets the action to 0 and restarts the
	 * AI.
	 */
	public void setBuffFromBuffList(int index, int arg) {
		if (Tools.getRandom(0, 99) < World.buffList[index][0]) {
			for (int i = 0; i < World.buffList[index][2]; i++) {
				switch (World.buffList[index][(i << 1) + 3]) {
				case 12:
					setActionByActionId(0);
					initAI();
				}
				setBuff(World.buffList[index][(i << 1) + 3],
						World.buffList[index][(i << 1) + 4],
						World.buffList[index][1]);
			}
		}
	}

	/**
	 * A type 12 buff first points the sprite toward dir (degrees); buffUpdate turns it back the
	 * other way when the buff expires.
	 */
	public void setBuffFromBuffList(int index, int arg, int dir) {
		if (Tools.getRandom(0, 99) < World.buffList[index][0]) {
			for (int i = 0; i < World.buffList[index][2]; i++) {
				switch (World.buffList[index][(i << 1) + 3]) {
				case 12:
					direction = getDegreeDirection(dir);
					break;
				}
				setBuff(World.buffList[index][(i << 1) + 3],
						World.buffList[index][(i << 1) + 4],
						World.buffList[index][1]);
			}
		}
	}

	/**
	 * Degrees map to direction codes: 90 gives 0 and 180 gives 3. Exactly 315 falls into the last
	 * branch and gives 1.
	 */
	public byte getDegreeDirection(int degree) {
		if (degree < 45 || degree > 315)
			return 2;
		else if (degree >= 45 && degree < 135)
			return 0;
		else if (degree >= 135 && degree < 225)
			return 3;
		else
			return 1;
	}

	public int getBuffTime(int type) {
		return buffState[type][0];
	}

	public abstract void getInfo();

	/**
	 * Not hurtable while invisible, at 0 hp, in state 0 or under buff slot 0.
	 */
	public boolean checkHurtable() {
		if (!checkVisible() || getHp() <= 0 || state == 0 || buffState[0][0] > 0)
			return false;
		return true;
	}

	public boolean checkMagicImmune() {
		if (buffState[2][0] > 0)
			return true;
		return false;
	}

	/**
	 * Type 2 hits only the source itself. Other types first need hostility and hurtability: type 0
	 * then needs attack box overlap, type 1 always hits and type 3 hits only sprite type 6.
	 * Unknown types miss.
	 */
	public boolean checkHurt(int type, S_FightSprite sf) {
		if (type == 2) {
			if (this == sf)
				return true;
			else
				return false;
		}
		if (!checkHostile(sf.team, team))
			return false;
		if (!checkHurtable())
			return false;
		switch (type) {
		case 0:
			if (beAttackedBySprite(sf))
				return true;
			break;
		case 1:
			return true;
		case 3:
			if (spriteType == 6)
				return true;
		}
		return false;
	}

	public int getHp() {
		return hp;
	}

	public abstract void die();

	public void setActionByActionId(int id) {
		setActionOnce(getActionId(id));
	}

	public abstract int getActionId(int id);

	public abstract void initAI();

	public boolean collideWithSprite(S_MySprite s) {
		return (collidesWithSprite(px, py, s));
	}

	/**
	 * Compares this sprite's box (C 4 to 7) with s's box (C 0 to 3) on both axes, using strict
	 * inequalities, so edges that only touch do not count.
	 */
	public boolean beAttackedBySprite(S_MySprite s) {
		return ((py + getC(4) < s.py + s.getC(1)) && (py + getC(5) > s.py + s.getC(0)) && (px + getC(6) < s.px
				+ s.getC(3)) && (px + getC(7) > s.px + s.getC(2)));
	}

	/**
	 * A negative distance reverses directions 0 to 3 and is made positive; diagonals keep their
	 * direction. With times == 1 the flag is cleared after each slide, so the method then always
	 * returns false.
	 */
	public boolean walk(int times, byte direction, int distance) {
		if (distance < 0) {
			switch (direction) {
			case 0:
				direction = 1;
				break;
			case 1:
				direction = 0;
				break;
			case 2:
				direction = 3;
				break;
			case 3:
				direction = 2;
				break;
			}
			distance = -distance;
		}
		if (spriteType == 6) {
			switch (direction) {
			case 4:
			case 5:
			case 6:
			case 7:
				distance = 4;
				break;
			}
		}
		isWalkRound = false;

		int tempMove;
		// Steps are at most one tile wide so a move cannot jump over a blocking tile.
		while (distance > 0) {
			if (distance < Map.tileWidth)
				tempMove = distance;
			else
				tempMove = Map.tileWidth;
			distance -= tempMove;
			switch (direction) {
			case 0:
				move(0, -tempMove);
				if (collidesWithMap(px, py)) {
					// Pushed back so the top edge sits on the next tile boundary: a top of 37
					// moves by 16 - 53 % 16 = 11, to 48.
					move(0, 16 - (py + getC(4) + 16) % 16);
					isWalkRound = true;
				}
				if (collidesWithMapItem(px, py)) {
					// Lines this top edge up with the bottom edge of the sprite that was hit.
					move(0, colliSprite.py + colliSprite.getC(5) - py - getC(4));
					isWalkRound = true;
				}
				break;
			case 1:
				move(0, tempMove);
				if (collidesWithMap(px, py)) {
					// Pulled up so the bottom lands one pixel above its tile: a bottom of 50 moves
					// by -(2) - 1, to 47.
					move(0, -((py + getC(5)) % 16) - 1);
					isWalkRound = true;
				}
				if (collidesWithMapItem(px, py)) {
					move(0, colliSprite.py + colliSprite.getC(4) - py - getC(5));
					isWalkRound = true;
				}
				break;
			case 2:
				move(-tempMove, 0);
				if (collidesWithMap(px, py)) {
					move(16 - (px + getC(6) + 16) % 16, 0);
					isWalkRound = true;
				}
				if (collidesWithMapItem(px, py)) {
					move(colliSprite.px + colliSprite.getC(7) - px - getC(6), 0);
					isWalkRound = true;
				}
				break;
			case 3:
				move(tempMove, 0);
				if (collidesWithMap(px, py)) {
					move(-((px + getC(7)) % 16) - 1, 0);
					isWalkRound = true;
				}
				if (collidesWithMapItem(px, py)) {
					move(colliSprite.px + colliSprite.getC(6) - px - getC(7), 0);
					isWalkRound = true;
				}
				break;
			case 4:
				// Diagonal steps simply undo the move on collision and do not set the walk-round
				// flag.
				move(-tempMove, -tempMove);
				if (collidesWithMap(px, py))
					move(tempMove, tempMove);
				if (collidesWithMapItem(px, py))
					move(tempMove, tempMove);
				break;
			case 5:
				move(tempMove, -tempMove);
				if (collidesWithMap(px, py))
					move(-tempMove, tempMove);
				if (collidesWithMapItem(px, py))
					move(-tempMove, tempMove);
				break;
			case 6:
				move(-tempMove, tempMove);
				if (collidesWithMap(px, py))
					move(tempMove, -tempMove);
				if (collidesWithMapItem(px, py))
					move(tempMove, -tempMove);
				break;
			case 7:
				move(tempMove, tempMove);
				if (collidesWithMap(px, py))
					move(-tempMove, -tempMove);
				if (collidesWithMapItem(px, py))
					move(-tempMove, -tempMove);
				break;
			}
			switch (times) {
			case 1:
				if (isWalkRound) {
					walkRound();
					isWalkRound = false;
				}
				break;
			default:
				break;
			}
		}
		return isWalkRound;
	}

	public void walk() {
		walk(1, direction, speed);
	}

	/**
	 * Box edges are turned into tile indices (>> 4, for 16-pixel tiles) and every covered tile is
	 * checked. A box spanning x 20 to 35 covers columns 1 and 2.
	 */
	public boolean collidesWithMap(int x, int y) {
		int left = x + getC(6);
		int right = x + getC(7);
		int up = y + getC(4);
		int down = y + getC(5);
		left >>= 4;
		right >>= 4;
		up >>= 4;
		down >>= 4;
		byte info;
		for (int j = left; j <= right; j++) {
			for (int i = up; i <= down; i++) {
				info = Map.getInstance().getPhyInfo(j, i);
				switch (info) {
				// Codes 1 to 4 block only when the box reaches past the tile's top, left, bottom
				// or right edge, and 5 to 8 combine two of those edges. In "i + 1 << 4" the
				// addition binds first, giving (i+1)*16.
				case 1:
					if (y + getC(4) < i << 4)
						return true;
					break;
				case -2:
				case 0:
					return true;
				case 2:
					if (x + getC(6) < j << 4)
						return true;
					break;
				case 3:
					if (y + getC(5) > i + 1 << 4)
						return true;
					break;
				case 4:
					if (x + getC(7) > j + 1 << 4)
						return true;
					break;
				case 5:
					if (x + getC(6) < j << 4 || y + getC(4) < i << 4)
						return true;
					break;
				case 6:
					if (x + getC(6) < j << 4 || y + getC(5) > i + 1 << 4)
						return true;
					break;
				case 7:
					if (y + getC(5) > i + 1 << 4 || x + getC(7) > j + 1 << 4)
						return true;
					break;
				case 8:
					if (x + getC(7) > j + 1 << 4 || y + getC(4) < i << 4)
						return true;
					break;
				// Scene tiles always block, and for sprite type 6 they also pass their code to
				// Script.checkScene.
				case 9:
				case 10:
				case 11:
				case 12:
				case 13:
				case 14:
				case 15:
				case 16:
				case 17:
					switch (spriteType) {
					case 6:
						Script.getInstance().checkScene(info);
						break;
					}
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Runs after a straight move was blocked. It probes sideways offsets 0, 6, 12, 18 and 19 on
	 * both sides. A side is dropped once its offset collides, and the first offset whose forward
	 * step of speed is free is taken, with the slide capped at speed.
	 */
	private void walkRound() {
		boolean left = true, right = true;
		switch (direction) {
		case 0:
			for (int i = 0; i < walkRoundRange; i += cWidth) {
				if (left) {
					if (collidesWithWorld(px + i, py))
						left = false;
					else if (!collidesWithWorld(px + i, py - speed)) {
						if (i > speed)
							i = speed;
						move(i, 0);
						break;
					}
				}
				if (right) {
					if (collidesWithWorld(px - i, py))
						right = false;
					else if (!collidesWithWorld(px - i, py - speed)) {
						move(i > speed ? -speed : -i, 0);
						break;
					}
				}
				// Clamps i from 18 to 13 so the next probe is 19, the last offset under
				// walkRoundRange.
				if (i > walkRoundRange - cWidth - 1 && i < walkRoundRange - 1)
					i = walkRoundRange - cWidth - 1;
			}
			break;
		case 1:
			for (int i = 0; i < walkRoundRange; i += cWidth) {
				if (left) {
					if (collidesWithWorld(px + i, py))
						left = false;
					else if (!collidesWithWorld(px + i, py + speed)) {
						if (i > speed)
							i = speed;
						move(i, 0);
						break;
					}
				}
				if (right) {
					if (collidesWithWorld(px - i, py))
						right = false;
					else if (!collidesWithWorld(px - i, py + speed)) {
						move(i > speed ? -speed : -i, 0);
						break;
					}
				}
				if (i > walkRoundRange - cWidth - 1 && i < walkRoundRange - 1)
					i = walkRoundRange - cWidth - 1;
			}
			break;
		case 2:
			for (int i = 0; i < walkRoundRange; i += cWidth) {
				if (left) {
					if (collidesWithWorld(px, py + i))
						left = false;
					else if (!collidesWithWorld(px - speed, py + i)) {
						if (i > speed)
							i = speed;
						move(0, i);
						break;
					}
				}
				if (right) {
					if (collidesWithWorld(px, py - i))
						right = false;
					else if (!collidesWithWorld(px - speed, py - i)) {
						move(0, i > speed ? -speed : -i);
						break;
					}
				}
				if (i > walkRoundRange - cWidth - 1 && i < walkRoundRange - 1)
					i = walkRoundRange - cWidth - 1;
			}
			break;
		case 3:
			for (int i = 0; i < walkRoundRange; i += cWidth) {
				if (left) {
					if (collidesWithWorld(px, py + i))
						left = false;
					else if (!collidesWithWorld(px + speed, py + i)) {
						if (i > speed)
							i = speed;
						move(0, i);
						break;
					}
				}
				if (right) {
					if (collidesWithWorld(px, py - i))
						right = false;
					else if (!collidesWithWorld(px + speed, py - i)) {
						move(0, i > speed ? -speed : -i);
						break;
					}
				}
				if (i > walkRoundRange - cWidth - 1 && i < walkRoundRange - 1)
					i = walkRoundRange - cWidth - 1;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Shoves s by tempSpeed along this sprite's facing, but only if s's new spot is free of map
	 * tiles and sprites. It returns whether s was pushed. Diagonal facings give a zero offset and
	 * only test s's current spot.
	 */
	private boolean pushOn(S_MySprite s) {
		int tempMoveX = 0;
		int tempMoveY = 0;
		switch (direction) {
		case 0:
			tempMoveY -= tempSpeed;
			break;
		case 1:
			tempMoveY += tempSpeed;
			break;
		case 2:
			tempMoveX -= tempSpeed;
			break;
		case 3:
			tempMoveX += tempSpeed;
			break;
		default:
			break;
		}
		if (!((S_FightSprite) s).collidesWithMap(s.px + tempMoveX, s.py + tempMoveY)
				&& !((S_FightSprite) s).collidesWithMapItem(s.px + tempMoveX, s.py + tempMoveY)) {
			switch (direction) {
			case 0:
			case 1:
				s.py += tempMoveY;
				break;
			case 2:
			case 3:
				s.px += tempMoveX;
				break;
			default:
				break;
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Goes through the sorted sprite list. A type 7 sprite with isCheckCol and pushOn == 1 checks
	 * only type 6 sprites and counts a hit only when it cannot push them. Otherwise, open boxes
	 * are skipped, types 3 and 5 always collide, type 6 needs this sprite's isCheckCol, types 7
	 * and 8 need the other sprite's isCheckCol, and all other types are ignored.
	 */
	private boolean collidesWithMapItem(int x, int y) {
		Play play = Play.getInstance();
		for (int i = 0; i < Play.spriteSort_vs_len; i++) {
			if (spriteType == 7
					&& ((S_Enemy) this).isCheckCol
					&& pushOn == 1) {
				switch (Play.mySprite[play.spriteSort_vs[i]].spriteType) {
				case 6:
					if (Play.mySprite[play.spriteSort_vs[i]] != this
							&& collidesWithSprite(x, y, Play.mySprite[play.spriteSort_vs[i]], 6)
							&& !pushOn(Play.mySprite[play.spriteSort_vs[i]])) {
						colliSprite = Play.mySprite[play.spriteSort_vs[i]];
						return true;
					}
					break;
				}
			} else {
				switch (Play.mySprite[play.spriteSort_vs[i]].spriteType) {
				case 4:
					if (World.isBoxOpen[Play.mySprite[play.spriteSort_vs[i]].spriteId])
						continue;
				case 3:
				case 5:
					break;
				case 6:
					if (Play.mySprite[play.spriteSort_vs[i]] != this && isCheckCol
							&& collidesWithSprite(x, y, Play.mySprite[play.spriteSort_vs[i]])) {
						colliSprite = Play.mySprite[play.spriteSort_vs[i]];
						return true;
					}
					continue;
				case 7:
				case 8:
					if (Play.mySprite[play.spriteSort_vs[i]] != this
							&& ((S_Enemy) Play.mySprite[play.spriteSort_vs[i]]).isCheckCol
							&& collidesWithSprite(x, y, Play.mySprite[play.spriteSort_vs[i]])) {
						colliSprite = Play.mySprite[play.spriteSort_vs[i]];
						return true;
					}
					continue;
				default:
					continue;
				}
				if (collidesWithSprite(x, y, Play.mySprite[play.spriteSort_vs[i]])) {
					colliSprite = Play.mySprite[play.spriteSort_vs[i]];
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Combined tile and sprite test used by walkRound's probes.
	 */
	public boolean collidesWithWorld(int x, int y) {
		return collidesWithMap(x, y) || collidesWithMapItem(x, y);
	}

	/**
	 * Opposite of each of the eight directions; unknown codes give 1.
	 */
	public static final byte getNegativeDirection(int direction) {
		switch (direction) {
		case 0:
			return 1;
		case 1:
			return 0;
		case 2:
			return 3;
		case 3:
			return 2;
		case 4:
			return 7;
		case 5:
			return 6;
		case 6:
			return 5;
		case 7:
			return 4;
		}
		return 1;
	}

	/**
	 * Manhattan distance: (10,0) and (4,8) give 6 + 8 = 14.
	 */
	public int getDistance(S_FightSprite other) {
		return Math.abs(px - other.px) + Math.abs(py - other.py);
	}

	/**
	 * Offsets the action id by facing. Type 1 splits at 180 degrees, type 2 splits around 90 and
	 * 270, type 3 uses four quadrants and type 4 uses eight 45-degree sectors. For type 4, 100
	 * degrees adds 1. Other types return id unchanged.
	 */
	public int getActionId(int id, int type) {
		switch (type) {
		case 1:
			if (degree >= 180)
				id++;
			break;
		case 2:
			if (degree <= 90 || degree > 270)
				id++;
			break;
		case 3:
			if (degree > 45 && degree <= 135)
				id++;
			else if (degree > 135 && degree <= 225)
				id += 2;
			else if (degree <= 45 || degree > 315)
				id += 3;
			break;
		case 4:
			if (degree > 22 && degree <= 67)
				id += 7;
			else if (degree > 67 && degree <= 112)
				id++;
			else if (degree > 112 && degree <= 157)
				id += 6;
			else if (degree > 157 && degree <= 202)
				id += 2;
			else if (degree > 202 && degree <= 247)
				id += 4;
			else if (degree > 247 && degree <= 292)
				id += 0;
			else if (degree > 292 && degree <= 337)
				id += 5;
			else
				id += 3;
			break;
		}
		return id;
	}
}

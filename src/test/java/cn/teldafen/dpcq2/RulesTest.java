/*
 * Checks the rules directly: map collision on a hand-built 3x3 map, bullet damage with chosen
 * stats on a paused game, buffs, skill sp costs, and the sign-in streak kept in World.taskInfo.
 * Where a test needs a live scene it starts a new game, pauses the game thread and then calls the
 * game's methods itself.
 */
package cn.teldafen.dpcq2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.format.Time;

import org.junit.Test;

/** The rules that play rests on: tile physics, damage, buffs, skills and the daily sign-in. */
public class RulesTest extends GameTest {
	@Test
	public void edgeTilesBlockOnlyAcrossTheirEdges() {
		S_Hero s = new S_Hero();
		s.loadData("c/hero");
		// at[0] is the start beside the tile, and at[1..4] move up, left, down and right. blocks
		// holds one letter per move, T, L, B or R, for each edge code 1 to 8, and a letter means
		// that move collides; code 5, TL.., blocks only the up and left moves.
		int[][] at = { { 24, 28 }, { 24, 24 }, { 22, 28 }, { 24, 34 }, { 26, 28 } };
		String[] blocks = { "T...", ".L..", "..B.", "...R", "TL..", ".LB.", "..BR", "T..R" };
		for (int code = 1; code <= 8; code++) {
			Map.getInstance().setMap(new String[] { "...", "." + code + ".", "..." }, "0");
			for (int i = 0; i < at.length; i++)
				assertEquals("code " + code + " move " + i, i > 0 && blocks[code - 1].charAt(i - 1) != '.',
						s.collidesWithMap(at[i][0], at[i][1]));
		}
		// A '#' tile blocks even at the start point, and a cell off the map reads as 0.
		Map.getInstance().setMap(new String[] { "...", ".#.", "..." }, "0");
		assertTrue(s.collidesWithMap(24, 28));
		assertEquals(0, Map.getInstance().getPhyInfo(-1, 1));
	}

	@Test
	public void damageIsAttackLessHalfTheDefenceDoubledByACritOrMissed() throws Exception {
		newGame(0);
		travel(1, 40, 232);
		GameMain.isPauseGame = true;
		frames(1);
		S_FightSprite wolf = Play.fightSprite[Play.getSpriteId(7, 10)];
		S_Hero hero = HeroControl.hero;
		hero.setPosition(wolf.px, wolf.py - 100);
		hero.setDirection((byte) 1);
		// Index 1 is the crit chance and 4 the attack; on the wolf, 2 is the miss chance and 5 the
		// defence. A 150% bullet of 100 attack is 150, and less half of 40 that gives 130, so 1000
		// - 130 = 870. A crit takes 260, so 870 - 260 = 610, and with the miss chance full nothing
		// comes off.
		hero.statusInfo[0][1] = 0;
		hero.statusInfo[0][4] = 100;
		wolf.statusInfo[0][2] = 0;
		wolf.statusInfo[0][5] = 40;
		wolf.statusInfo[0][3] = 1000;
		wolf.hp = 1000;
		int[] expect = { 870, 610, 610 };
		for (int i = 0; i < 3; i++) {
			if (i == 1)
				hero.statusInfo[0][1] = 100;
			if (i == 2)
				wolf.statusInfo[0][2] = 100;
			S_BulletManager.getInstance().addAttackBullet(hero, 1, 150, -1);
			S_BulletManager.getInstance().update();
			assertEquals(expect[i], wolf.hp);
			// cleanBullet drops the spent bullet so each round has only its own.
			S_BulletManager.getInstance().cleanBullet();
		}
		wolf.statusInfo[0][2] = 0;
		hero.setPosition(wolf.px - 20, wolf.py);
		hero.setDirection((byte) 3);
		hero.setActionOnce(hero.getActionId(2));
		hero.frameIndex = 2;
		// An attack from 20 px left, in action 2 frame 2, gives the wolf buff 12 for 4 and turns
		// it to direction 2.
		S_BulletManager.getInstance().addAttackBullet(hero, 0, 100, 1);
		S_BulletManager.getInstance().update();
		assertEquals(4, wolf.getBuffTime(12));
		assertEquals(2, wolf.direction);
		GameMain.isPauseGame = false;
	}

	@Test
	public void buffsKeepHitsOffAndFreezeTheHero() throws Exception {
		newGame(0);
		S_Hero hero = HeroControl.hero;
		assertTrue(hero.checkHurtable());
		// Buff 3 keeps hits off for 150; buffState[1][0] then freezes the hero against the
		// joystick.
		hero.setBuffFromBuffList(3);
		assertFalse(hero.checkHurtable());
		assertEquals(150, hero.getBuffTime(0));
		hero.buffState[1][0] = 1000;
		int x = hero.px;
		press(170, 270);
		frames(5);
		release();
		assertEquals(x, hero.px);
	}

	@Test
	public void skillButtonsNeedTheSkillLearnedAndItsSp() throws Exception {
		newGame(0);
		assertEquals(Tools.getCurState(World.heroList[0][7], 1) + 2 + 3, HeroControl.hero.getBasicInfo(5));
		HeroControl.hero.statusInfo[0][0] = 0;
		// The skill at 540, 200 costs 20 of 25 sp; the one at 470, 250 cannot run on 5, and at
		// 600, 120 nothing is spent even with 100.
		HeroControl.sp = 25;
		tap(540, 200);
		assertEquals(5, HeroControl.sp);
		tap(470, 250);
		assertEquals(5, HeroControl.sp);
		HeroControl.sp = 100;
		tap(600, 120);
		assertEquals(100, HeroControl.sp);
	}

	@Test
	public void theSignInStreakGrowsDayByDayToFourAndABreakRestartsIt() throws Exception {
		Play play = Play.getInstance();
		Time t = new Time();
		t.setToNow();
		// taskInfo[359] holds the last sign-in day and [360] the streak; time() returns false on
		// the same day, and normalize keeps the day valid when the decrement crosses a month's
		// start.
		World.taskInfo[359] = t.monthDay;
		assertFalse(play.time());
		World.taskInfo[359] = 0;
		assertTrue(play.time());
		assertEquals(1, World.taskInfo[360]);
		t.monthDay--;
		t.normalize(false);
		World.taskInfo[359] = t.monthDay;
		// A streak of 4 signed yesterday stays 4; a gap of two days restarts it at 1.
		World.taskInfo[360] = 4;
		assertTrue(play.time());
		assertEquals(4, World.taskInfo[360]);
		t.monthDay--;
		t.normalize(false);
		World.taskInfo[359] = t.monthDay;
		assertTrue(play.time());
		assertEquals(1, World.taskInfo[360]);
	}
}

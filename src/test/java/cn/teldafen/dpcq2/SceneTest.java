/*
 * Covers the way into play: save slots, loading the first scene, the daily notice and reward, and
 * walking with the on-screen joystick. Saved games are tested by saving to slot dpcq2_1, ending
 * the game, restoring the first values with firstValues and starting again, as a relaunch does.
 */
package cn.teldafen.dpcq2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.format.Time;

import org.junit.Test;

/** Save slots, scene loading, the notice and sign-in, walking. */
public class SceneTest extends GameTest {
	@Test
	public void aNewGameLoadsTheFirstSceneWithItsTipAndMusic() throws Exception {
		startToMenu();
		tap(520, 90);
		tap(300, 140);
		// 234 is 153 + 81, the row of hero 1: the first tap picks it and the second chooses it.
		tap(300, 234);
		tap(300, 234);
		waitFor(() -> Play.isUpdate);
		assertEquals(1, HeroControl.userIndex);
		assertEquals("萧家", World.sceneName);
		assertTrue(Play.isTip);
		assertEquals(World.musicId, Sound.nCurrentSoundIndex);
		assertEquals(World.worldEntry[0][0], HeroControl.hero.px);
		assertEquals(Play.STATE_SCRIPT, Play.playState);
	}

	@Test
	public void theNoticeLeadsToTheDayOneRewardWhichIsSaved() throws Exception {
		newGame(0);
		// taskInfo[361] and [360] are both 1 after the first sign-in, and rmsLoaderInfo[0][0]
		// shows slot 1 saved.
		assertEquals(1, World.taskInfo[361]);
		assertEquals(1, World.taskInfo[360]);
		assertTrue(HeroControl.getInstance().checkItem(3, 3, 1));
		assertEquals(1, World.rmsLoaderInfo[0][0]);
	}

	@Test
	public void signingInTheDayAfterGivesTheNextDaysReward() throws Exception {
		newGame(0);
		Time t = new Time();
		t.setToNow();
		t.monthDay--;
		t.normalize(false);
		// Dating the last sign-in yesterday and reloading the scene makes the streak 2, whose
		// reward is one item 3,7.
		World.taskInfo[359] = t.monthDay;
		Play.getInstance().stateChange(Play.STATE_LOAD_SCENE);
		waitFor(() -> Play.isGetGoods);
		assertEquals(2, World.taskInfo[360]);
		tap(320, 300);
		tap(320, 300);
		waitFor(() -> !Play.isGetGoods);
		assertTrue(HeroControl.getInstance().checkItem(3, 7, 1));
		assertFalse(HeroControl.getInstance().checkItem(3, 7, 2));
	}

	@Test
	public void aUsedSlotContinuesOrIsDeleted() throws Exception {
		newGame(1);
		HeroControl.hero.setPosition(300, 200);
		World.getInstance().saveRMS("dpcq2_1");
		// endGame stops the thread and firstValues resets the statics, so the next start reads
		// only the save.
		endGame();
		firstValues();
		startToMenu();
		tap(520, 90);
		assertEquals(1, World.rmsLoaderInfo[0][0]);
		assertEquals(0, World.rmsLoaderInfo[0][2]);
		// These taps delete the slot, so rmsLoaderInfo[0][0] drops to 0 and a new game then
		// reaches subState 3.
		tap(300, 267);
		tap(300, 267);
		tap(300, 140);
		tap(320, 225);
		tap(320, 225);
		tap(320, 166);
		tap(320, 166);
		assertEquals(0, World.rmsLoaderInfo[0][0]);
		tap(300, 140);
		tap(300, 140);
		assertEquals((byte) 3, get(Menu.getInstance(), "subState"));
	}

	@Test
	public void continuingLoadsTheSave() throws Exception {
		newGame(1);
		HeroControl.hero.setPosition(300, 200);
		World.isBoxOpen[3] = true;
		HeroControl.petInfo[0][0] = 2;
		HeroControl.getInstance().addItem(Item.getNewItemInfo(3, 22, 2));
		World.getInstance().saveRMS("dpcq2_1");
		endGame();
		firstValues();
		startToMenu();
		tap(520, 90);
		tap(300, 140);
		tap(320, 135);
		waitFor(() -> Play.playState == Play.STATE_SCRIPT);
		assertEquals(1, HeroControl.userIndex);
		assertEquals(300, HeroControl.hero.px);
		assertEquals(200, HeroControl.hero.py);
		assertTrue(World.isBoxOpen[3] && HeroControl.getInstance().checkItem(3, 22, 2));
		// The saved pet, 2 in petInfo, comes back as fight sprite type 10, id 2.
		assertTrue(Play.getSpriteId(10, 2) >= 0);
	}

	@Test
	public void theJoystickWalksTheHeroToTheNextSceneAndBack() throws Exception {
		newGame(0);
		int x = HeroControl.hero.px, y = HeroControl.hero.py;
		press(90, 200);
		slow = true;
		// With 80 ms frames kept, ten frames may not take more updates than the elapsed time over
		// RUN_TIME, plus one.
		frames(1);
		int updates = GameMain.timeCount;
		long time = System.currentTimeMillis();
		frames(10);
		assertTrue(GameMain.timeCount - updates <= (System.currentTimeMillis() - time) / GameMain.RUN_TIME + 1);
		slow = false;
		waitFor(() -> HeroControl.hero.py <= y - 48);
		release();
		// Walking straight up leaves px as it was; 150, 210 then walks up and to the right.
		assertEquals(x, HeroControl.hero.px);
		press(150, 210);
		waitFor(() -> HeroControl.hero.px > x + 16 && HeroControl.hero.py < y - 64);
		release();
		// Walking right scrolls the view and reaches scene 1 at x 40; walking left returns to
		// scene 0.
		press(170, 270);
		waitFor(() -> Play.viewX > 0);
		waitFor(() -> World.worldIndex == 1);
		release();
		toPlay();
		assertEquals(40, HeroControl.hero.px);
		press(10, 270);
		waitFor(() -> World.worldIndex == 0);
		release();
	}

	@Test
	public void wallsAndTheMapEdgeStopTheHero() throws Exception {
		newGame(0);
		press(10, 270);
		frames(40);
		release();
		// Forty frames of walking left stop at px 24; walking down, py may not pass 30 * 16 - 16,
		// which is 464.
		assertEquals(24, HeroControl.hero.px);
		press(90, 350);
		frames(40);
		release();
		assertFalse(HeroControl.hero.py > 30 * 16 - 16);
	}
}

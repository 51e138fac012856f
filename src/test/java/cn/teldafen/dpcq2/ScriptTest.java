/*
 * Runs scene scripts by walking or talking into their triggers, tapping each dialog closed and
 * waiting on flags such as isDrawDialog, isChooseMenu and Menu_Role's menuState. The helpers chain
 * walkInto, close and a wait, so each returns at the screen its script opens. Some tests call
 * Script.travel with 3 as the last argument, where the base class passes 1, and then check the
 * screen colour and masks.
 */
package cn.teldafen.dpcq2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Scene scripts, the world map, screen effects, the screens scripts open. */
public class ScriptTest extends GameTest {
	/** Closes this dialog and waits for the next one. */
	private void next() {
		// The wait returns only once the following dialog is drawn.
		tap(320, 100);
		waitFor(() -> Play.isDrawDialog);
	}

	/** Walks into the stone tablet up to its choice. */
	private void toTabletsChoice() {
		// From 176, 130 the hero walks up into the tablet; its first dialog is closed and the wait
		// stops at the choice menu.
		walkInto(176, 130, 90, 200);
		close();
		waitFor(() -> (Boolean) get(Play.getInstance(), "isChooseMenu"));
	}

	/** Walks into the teleport stone up to the world map. */
	private void toWorldMap() {
		// The teleport stone is at 888, 120; menuState 10 is the world map.
		walkInto(888, 120, 90, 200);
		close();
		waitFor(() -> Menu_Role.getInstance().menuState == 10);
	}

	/** Waits for a dialog and closes it. */
	private void close() {
		waitFor(() -> Play.isDrawDialog);
		tap(320, 100);
	}

	@Test
	public void theFirstScenesScriptMovesItsActorAndDarkensTheScreen() throws Exception {
		// Stops before the script runs to its end, so its first steps can be seen; slow frames
		// keep the effects on while they are checked.
		newGameToReward();
		slow = true;
		waitFor(() -> Play.isDrawDialog && !Play.isGetGoods);
		S_MySprite actor = Play.mySprite[4];
		// The actor has moved to 276 by the first dialog, and isNoDrawCmd hides the controls
		// during it.
		assertEquals(276, actor.px);
		assertTrue(Play.isNoDrawCmd);
		next();
		assertTrue(Play.isDrawFace);
		next();
		// The third dialog darkens, shakes and starts an effect; once play resumes the controls
		// return and taskInfo[1] is 1.
		assertTrue(GameMain.getInstance().isScreenDark);
		assertTrue(Play.getInstance().shakeTime > 0);
		assertTrue((Integer) get(Play.getInstance(), "drawEffectTime") > 0);
		slow = false;
		toPlay();
		assertFalse(Play.isNoDrawCmd);
		assertEquals(1, World.taskInfo[1]);
	}

	/**
	 * Like newGame(0), but with one tap on the hero and no wait on the reward, and toPlay is never
	 * called.
	 */
	private void newGameToReward() throws Exception {
		startToMenu();
		tap(520, 90);
		tap(300, 140);
		tap(300, 153);
		waitFor(() -> Play.isUpdate);
		tap(320, 300);
		tap(320, 300);
	}

	@Test
	public void theTabletsChoiceChangesWhatFollows() throws Exception {
		newGame(0);
		toTabletsChoice();
		// The lower answer at 90, 350 gives no item 3,6; confirming the first answer gives it.
		tap(90, 350);
		tap(580, 300);
		toPlay();
		assertFalse(HeroControl.getInstance().checkItem(3, 6, 1));
		toTabletsChoice();
		tap(580, 300);
		toPlay();
		assertTrue(HeroControl.getInstance().checkItem(3, 6, 1));
	}

	@Test
	public void aTimerCountsDownAndRunsItsScript() throws Exception {
		newGame(0);
		travel(1, 40, 232);
		walkInto(328, 200, 90, 200);
		toPlay();
		// The timer starts above 2900; set to 1501, it runs its script, which pays 300.
		assertTrue(Play.timeCount[0] > 2900);
		int money = HeroControl.money;
		Play.timeCount[0] = 1501;
		waitFor(() -> Play.isDrawDialog);
		toPlay();
		assertEquals(money + 300, HeroControl.money);
	}

	@Test
	public void theLairsScriptColoursMasksAndGoesOnDuringPlay() throws Exception {
		newGame(0);
		Script.travel(2, 40, 200, 3);
		waitFor(() -> Play.isDrawDialog && !Play.isUpdate);
		// The script starts on a black screen, 0 at 600, 200; the next dialog sets screenColor to
		// -1 and turns on isDrawRGB.
		assertEquals(0, Play.getInstance().screenColor);
		assertEquals(0, pixel(600, 200));
		next();
		assertEquals(-1, Play.getInstance().screenColor);
		assertTrue(Play.isDrawRGB);
		tap(320, 100);
		// Play then resumes while the scene script goes on drawing its commands, and the script's
		// next dialog returns to STATE_SCRIPT.
		waitFor(() -> Play.playState == Play.STATE_SCENE);
		assertFalse(Play.isDrawRGB);
		assertTrue(Script.isSceneScript && Play.isScriptDrawCmd);
		waitFor(() -> Play.isDrawDialog);
		assertEquals(Play.STATE_SCRIPT, Play.playState);
		toPlay();
		assertFalse(Play.isScriptDrawCmd);
	}

	@Test
	public void theWorldMapTravelsOrGoesBack() throws Exception {
		newGame(0);
		travel(1, 40, 232);
		toWorldMap();
		assertEquals(Play.STATE_PAUSE, Play.playState);
		// 600, 30 leaves the map without travelling.
		tap(600, 30);
		waitFor(() -> Play.playState == Play.STATE_SCENE);
		assertFalse(Play.isWorldmap);
		toWorldMap();
		// reduceHp is set to check that travelling by the world map clears it; the hero lands at
		// scene 0's first entry.
		Play.reduceHp = true;
		tap(90, 200);
		tap(90, 200);
		tap(580, 300);
		waitFor(() -> World.worldIndex == 0 && Play.playState != Play.STATE_LOAD_SCENE);
		assertFalse(Play.reduceHp);
		assertEquals(World.worldEntry[0][0], HeroControl.hero.px);
	}

	@Test
	public void theMerchantsShopSellsForMoney() throws Exception {
		newGame(0);
		talk(620, 150);
		close();
		waitFor(() -> Play.isOpenShop);
		int money = HeroControl.money;
		// Each buy at 320, 74 costs 20 and adds one item 3,0; with no money the SMS money offer
		// opens, 420, 299 dismisses it and 410, 308 closes the shop.
		tap(320, 74);
		assertEquals(money - 20, HeroControl.money);
		assertTrue(HeroControl.getInstance().checkItem(3, 0, 4));
		HeroControl.money = 0;
		tap(320, 74);
		assertTrue(Menu_Role.getInstance().isSmsMoney);
		tap(420, 299);
		assertFalse(Menu_Role.getInstance().isSmsMoney);
		tap(410, 308);
		waitFor(() -> !Play.isOpenShop);
		toPlay();
	}

	@Test
	public void theViewTitlesAndMedicineScreensOpenAndClose() throws Exception {
		newGame(0);
		// The view screen opens from 648, 440; talking at 120, 440 opens the screen at menuState
		// 2, and after 600, 30 the medicine screen at scriptMenuIndex 1.
		walkInto(648, 440, 90, 200);
		close();
		waitFor(() -> Play.isOpenView);
		tap(320, 100);
		toPlay();
		talk(120, 440);
		close();
		waitFor(() -> Play.isScriptMenu && Menu_Role.getInstance().menuState == 2);
		tap(600, 30);
		close();
		waitFor(() -> Play.isScriptMenu && Play.scriptMenuIndex == 1);
		for (int i = 0; i < 3; i++)
			tap(320, 100);
		toPlay();
		Script.travel(2, 560, 200, 3);
		toPlay();
		// In scene 2, walking right from 590, 200 opens the titles, whose button at 610, 330 ends
		// in scene 0.
		walkInto(590, 200, 170, 270);
		waitFor(() -> Menu_Role.isDrawTitles);
		tap(610, 330);
		waitFor(() -> World.worldIndex == 0);
	}
}

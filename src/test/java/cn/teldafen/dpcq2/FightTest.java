/*
 * Plays fights end to end. Each test starts a new game through the base class, moves to a scene
 * with travel and places the hero by hand. It then taps screen points, or waits with waitFor on
 * the game's statics while the game thread runs. Enemies are found by type and id through
 * Play.getSpriteId, which gives a negative index once the sprite has left the scene. Death tests
 * call addHp with a huge loss and then answer whichever screen the game opens.
 */
package cn.teldafen.dpcq2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Fighting, the fire form, the quick potion, chests, the pet, death, messages. */
public class FightTest extends GameTest {
	/**
	 * Reads the live sprite of a type and id from Play.fightSprite; callers use it only while that
	 * sprite is on the scene.
	 */
	private S_FightSprite enemy(int type, int id) {
		return Play.fightSprite[Play.getSpriteId(type, id)];
	}

	/**
	 * Sums hp over the first fightSprite_len sprites that are S_Enemy, so the hero and the pet are
	 * left out; any drop in the sum shows an enemy was hit.
	 */
	private static int enemyHp() {
		int hp = 0;
		for (int i = 0; i < Play.fightSprite_len; i++)
			if (Play.fightSprite[i] instanceof S_Enemy)
				hp += Play.fightSprite[i].hp;
		return hp;
	}

	@Test
	public void theHeroKillsAnEnemyThatHitsBackAndTheComboGivesSp() throws Exception {
		newGame(0);
		travel(1, 40, 232);
		// travel sets this buff time to 30000 to keep hits off; zeroing it lets the wolf hurt the
		// hero, which the wait below needs.
		HeroControl.hero.buffState[0][0] = 0;
		S_FightSprite wolf = enemy(7, 10);
		int hp = HeroControl.hero.hp, money = HeroControl.money, sp = HeroControl.sp;
		HeroControl.hero.statusInfo[0][0] = 0;
		HeroControl.hero.setPosition(wolf.px - 24, wolf.py);
		HeroControl.hero.setDirection((byte) 3);
		waitFor(() -> HeroControl.hero.hp < hp);
		// Holds the fire button at 580, 300 until the wolf's id no longer resolves, so the hero
		// keeps attacking.
		press(580, 300);
		waitFor(() -> Play.getSpriteId(7, 10) < 0);
		release();
		assertTrue(HeroControl.money > money);
		// Money comes with the kill, but the combo's sp is checked only after 60 more frames.
		frames(60);
		assertTrue(HeroControl.sp > sp);
	}

	@Test
	public void theBossShowsItsBar() throws Exception {
		newGame(0);
		travel(2, 40, 200);
		assertTrue(Play.getInstance().isBossExist);
		assertTrue(enemy(8, 20).isNoDrawHp);
	}

	@Test
	public void aFullSpTurnsTheHeroIntoItsFireFormUntilSpRunsOut() throws Exception {
		newGame(1);
		HeroControl.sp = HeroControl.SP_MX;
		// Kept at 80 ms frames so the fire form, which spends sp, is still on when checked right
		// after the tap.
		slow = true;
		tap(605, 200);
		assertTrue(HeroControl.isEquipFire);
		assertEquals(3, HeroControl.hero.heroIndex);
		slow = false;
		// At full speed sp runs down, the form ends and heroIndex goes from 3 back to 1, the hero
		// picked in newGame(1).
		waitFor(() -> !HeroControl.isEquipFire);
		assertTrue(HeroControl.sp < HeroControl.SP_MX);
		assertEquals(1, HeroControl.hero.heroIndex);
	}

	@Test
	public void thePotionButtonUsesTheBestHpPotion() throws Exception {
		newGame(0);
		HeroControl.getInstance().addItem(Item.getNewItemInfo(3, 1, 1));
		HeroControl.hero.hp = 100;
		// From 100 hp the button uses item 3,3, the day-one reward, and reaches 700, while the
		// added 3,1 stays.
		tap(35, 140);
		assertEquals(700, HeroControl.hero.hp);
		assertFalse(HeroControl.getInstance().checkItem(3, 3, 1));
		// With the 3,0 and 3,1 potions deleted as well, the button finds none and hp stays 700.
		HeroControl.getInstance().deleteNormalItem(3, 0, 3);
		HeroControl.getInstance().deleteNormalItem(3, 1, 1);
		tap(35, 140);
		assertEquals(700, HeroControl.hero.hp);
	}

	@Test
	public void chestsOpenForFreeForMoneyOrGiveCoins() throws Exception {
		newGame(0);
		// The game thread is paused so the test calls update itself; key 16 is set for the first
		// call only and cleared after each, which makes a single press.
		GameMain.isPauseGame = true;
		frames(1);
		HeroControl.hero.setPosition(440, 131);
		HeroControl.hero.setDirection((byte) 0);
		GameMain.key = 16;
		for (int i = 0; i < 5; i++) {
			HeroControl.getInstance().update();
			GameMain.key &= ~16;
		}
		GameMain.isPauseGame = false;
		assertEquals(0, HeroControl.controlState);
		assertTrue(World.isBoxOpen[0]);
		assertTrue(HeroControl.getInstance().checkItem(3, 0, 5));
		// Different start and end indices mean the chest queued a message.
		assertNotEquals(get(Play.getInstance(), "messageIndex_start"), get(Play.getInstance(), "messageIndex_end"));
		travel(1, 40, 232);
		int money = HeroControl.money;
		// This chest gives 800 coins.
		talk(700, 400);
		assertEquals(money + 800, HeroControl.money);
		// This chest costs money: with too little, the confirm tap leads through a dialog to the
		// SMS shop, which 400, 300 leaves.
		talk(520, 90);
		assertEquals(Play.STATE_PAUSE, Play.playState);
		tap(580, 300);
		waitFor(() -> Play.isDrawDialog);
		tap(580, 300);
		waitFor(() -> Play.isSmsShop);
		tap(400, 300);
		waitFor(() -> Play.playState == Play.STATE_SCENE);
		talk(520, 90);
		// Picking the other answer at 90, 350 declines, so box 2 stays shut.
		tap(90, 350);
		tap(580, 300);
		waitFor(() -> Play.isDrawDialog);
		tap(580, 300);
		waitFor(() -> Play.playState == Play.STATE_SCENE);
		assertFalse(World.isBoxOpen[2]);
		// With 20000 the chest opens for 16000 and gives item 1,1.
		HeroControl.money = 20000;
		talk(520, 90);
		tap(580, 300);
		waitFor(() -> World.isBoxOpen[2]);
		assertEquals(20000 - 16000, HeroControl.money);
		assertTrue(HeroControl.getInstance().checkItem(1, 1, 1));
	}

	@Test
	public void aPetJoinsFollowsFightsAndComesBackAtLoad() throws Exception {
		newGame(0);
		travel(1, 40, 232);
		talk(200, 300);
		waitFor(() -> Play.isDrawDialog);
		tap(320, 100);
		waitFor(() -> Play.isDrawRGB);
		assertEquals(0, HeroControl.petInfo[0][0]);
		toPlay();
		// The joined pet is fight sprite type 10, id 0.
		S_FightSprite pet = Play.fightSprite[Play.getSpriteId(10, 0)];
		HeroControl.hero.setPosition(600, 300);
		// After the hero jumps to 600, 300 the pet walks back to within 80 of it.
		waitFor(() -> pet.getDistance(HeroControl.hero) < 80);
		int hp = enemyHp();
		HeroControl.hero.setPosition(enemy(7, 11).px - 60, enemy(7, 11).py);
		waitFor(() -> enemyHp() < hp);
		// With the game thread paused, one S_MyPet per slot of spriteSort_vs is built and
		// initialised; the pet must still be on the scene after travel to scene 0.
		GameMain.isPauseGame = true;
		frames(1);
		for (int i = Play.getInstance().spriteSort_vs.length; i > 0; i--)
			new S_MyPet().init((short) 0);
		GameMain.isPauseGame = false;
		frames(2);
		travel(0, 200, 300);
		assertTrue(Play.getSpriteId(10, 0) >= 0);
	}

	@Test
	public void dyingWithARelivePillOffersToRelive() throws Exception {
		newGame(0);
		HeroControl.getInstance().addItem(Item.getNewItemInfo(3, 22, 1));
		// Defence, info 5, is read before death to check that reliving leaves it as it was; hp
		// comes back to info 3.
		int defence = HeroControl.hero.getInfo((byte) 5);
		HeroControl.hero.addHp(-99999);
		assertTrue(Play.isOpenRelive);
		tap(580, 300);
		waitFor(() -> Play.playState == Play.STATE_SCENE);
		assertEquals(HeroControl.hero.getInfo((byte) 3), HeroControl.hero.hp);
		assertEquals(defence, HeroControl.hero.getInfo((byte) 5));
		assertFalse(HeroControl.getInstance().checkItem(3, 22, 1));
	}

	@Test
	public void dyingWithoutOneEndsAtTheSlotScreen() throws Exception {
		newGame(0);
		HeroControl.hero.addHp(-99999);
		assertEquals(Play.STATE_GAME_OVER, Play.playState);
		tap(580, 300);
		// The game over tap ends on the menu's start screen.
		waitFor(() -> get(GameMain.getInstance(), "curS") == Menu.getInstance() && menuState() == Menu.STATE_START);
	}

	@Test
	public void dyingInAPaidSceneShowsATipThenTheReliveShop() throws Exception {
		newGame(0);
		travel(2, 40, 200);
		HeroControl.hero.addHp(-99999);
		// In paid scene 2 death shows a tip whose tap opens the SMS shop at entry 4; leaving it
		// sends the hero to scene 0.
		assertTrue(Play.isOpenTip);
		tap(320, 100);
		waitFor(() -> Play.isSmsShop);
		assertEquals(4, Sms.smsArray[Sms.smsIndex]);
		tap(400, 300);
		toPlay();
		assertEquals(0, World.worldIndex);
	}
}

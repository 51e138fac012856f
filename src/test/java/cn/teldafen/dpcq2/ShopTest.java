/*
 * Opens the pause menu, the right soft menu and the SMS shops with taps, and checks money, items,
 * saves and menu states. Billing goes through mm.purchasesdk.Purchase: without approveNextOrder
 * the order fails with a toast, and after it the order succeeds.
 */
package cn.teldafen.dpcq2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import mm.purchasesdk.Purchase;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The pause menu, the SMS shops and billing. */
public class ShopTest extends GameTest {
	/** A row of the pause menu: picked by the first tap, opened by the second. */
	private void entry(int row) {
		// Rows sit 42 px apart from y 84.
		tap(320, 84 + 42 * row);
		tap(320, 84 + 42 * row);
	}

	@Test
	public void thePauseMenusEntriesWork() throws Exception {
		newGame(0);
		// 30, 30 opens the pause menu; row 0 goes to menuState 2, and 600, 325 closes a screen.
		tap(30, 30);
		assertEquals(Play.STATE_PAUSE_MENU, Play.playState);
		entry(0);
		assertEquals(2, Menu_Role.getInstance().menuState);
		tap(600, 325);
		entry(1);
		// In row 1, using the item at 320, 81 heals 100 hp to 250.
		HeroControl.hero.hp = 100;
		tap(320, 81);
		assertEquals(250, HeroControl.hero.hp);
		tap(320, 210);
		tap(320, 210);
		assertEquals(3, Menu_Role.getInstance().menuState);
		tap(600, 325);
		// In row 2 each buy costs 20: 30 becomes 10, and the next buy opens the SMS money offer.
		HeroControl.money = 30;
		entry(2);
		tap(320, 74);
		assertEquals(10, HeroControl.money);
		tap(320, 74);
		assertTrue(Menu_Role.getInstance().isSmsMoney);
		assertEquals(1, Sms.getInstance().menuState);
		tap(420, 299);
		tap(410, 308);
		HeroControl.hero.setPosition(300, 200);
		// Row 4 saves and sets rmsLoaderInfo[0][0]; row 3 opens the world map, and row 5 resumes
		// play.
		World.rmsLoaderInfo[0][0] = 0;
		entry(4);
		assertEquals(1, World.rmsLoaderInfo[0][0]);
		entry(3);
		assertEquals(10, Menu_Role.getInstance().menuState);
		assertEquals(Play.STATE_PAUSE, Play.playState);
		tap(600, 30);
		tap(30, 30);
		entry(5);
		assertEquals(Play.STATE_SCENE, Play.playState);
	}

	@Test
	public void aPaidScenesButtonOffersTheMoneyPack() throws Exception {
		newGame(0);
		travel(2, 40, 200);
		// 540, 30 in paid scene 2 opens the SMS shop at entry 5.
		tap(540, 30);
		assertTrue(Play.isSmsShop);
		assertEquals(5, Sms.smsArray[Sms.smsIndex]);
	}

	@Test
	public void anSmsPurchaseFailsUnlessPaid() throws Exception {
		newGame(0);
		tap(600, 30);
		assertEquals(Play.STATE_RIGHTSOFT_MENU, Play.playState);
		tap(270, 110);
		waitFor(() -> Sms.getInstance().menuState == 1);
		tap(220, 299);
		waitFor(() -> Sms.getInstance().menuState == 4);
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		tap(420, 299);
		assertEquals(0, Sms.getInstance().menuState);
		int money = HeroControl.money;
		// The approved order pays 50000 and sets smsRms[0] to -1.
		Purchase.approveNextOrder();
		tap(270, 110);
		waitFor(() -> Sms.getInstance().menuState == 1);
		tap(220, 299);
		waitFor(() -> Sms.getInstance().menuState == 3);
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		assertEquals(money + 50000, HeroControl.money);
		assertEquals(-1, Sms.smsRms[0]);
		tap(30, 320);
		tap(420, 280);
		assertEquals(Play.STATE_SCENE, Play.playState);
	}
}

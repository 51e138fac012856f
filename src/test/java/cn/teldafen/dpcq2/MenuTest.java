/*
 * Launches the game through the base class and drives the main menu with taps at fixed screen
 * points. It reads Menu's private menuState and point, and the sound track, by reflection. Menu
 * rows sit 61 px apart from y 90 and need two taps, one to pick a row and one to open it.
 */
package cn.teldafen.dpcq2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioTrack;

import java.lang.reflect.Field;

import org.junit.Test;

/** The start, the main menu and its screens. */
public class MenuTest extends GameTest {
	/**
	 * The colour at pixel 5, 5 once the cover screen is drawn.
	 */
	private static final int COVER = 0x1f2340;

	/**
	 * Sound's private static track, which is null while music is off.
	 */
	private static AudioTrack track() throws Exception {
		Field f = Sound.class.getDeclaredField("track");
		f.setAccessible(true);
		return (AudioTrack) f.get(null);
	}

	/** A row of the main menu: the first tap picks it, the second opens it. */
	private void open(int row) {
		tap(520, 90 + 61 * row);
		tap(520, 90 + 61 * row);
	}

	@Test
	public void startShowsTheLogoThenTheMenu() throws Exception {
		// Slow frames keep the white logo on screen long enough to be read before the cover.
		slow = true;
		start();
		assertNotNull(Midlet.purchase);
		waitFor(() -> GameMain.timeCount > 2);
		assertEquals(0xffffff, pixel(5, 5));
		waitFor(() -> GameMain.isPlaySound);
		frames(2);
		assertEquals(COVER, pixel(5, 5));
	}

	@Test
	public void theDownButtonScrollsToTheLastEntry() throws Exception {
		startToMenu();
		// Four taps on the down arrow and one at 520, 304 bring Exit into row 3; 390, 264 cancels
		// it and the up arrow at 520, 25 brings About back.
		for (int i = 0; i < 4; i++)
			tap(520, 330);
		tap(520, 304);
		open(3);
		assertEquals(Menu.STATE_EXIT, menuState());
		tap(390, 264);
		tap(520, 25);
		open(3);
		assertEquals(Menu.STATE_ABOUT, menuState());
	}

	@Test
	public void optionsTurnTheMusicOffAndOn() throws Exception {
		startToMenu();
		open(3);
		assertEquals(Menu.STATE_OPTION, menuState());
		assertEquals(AudioTrack.PLAYSTATE_PLAYING, track().getPlayState());
		tap(250, 173);
		assertFalse(GameMain.isPlaySound);
		assertNull(track());
		tap(390, 173);
		assertTrue(GameMain.isPlaySound);
		assertEquals(AudioTrack.PLAYSTATE_PLAYING, track().getPlayState());
		tap(389, 253);
		assertEquals(Menu.STATE_MAIN, menuState());
	}

	@Test
	public void helpAndAboutScrollAndReturn() throws Exception {
		startToMenu();
		tap(520, 330);
		open(3);
		assertEquals(Menu.STATE_HELP, menuState());
		// Twenty taps go past the end: point stops at HELP.length - 5, where the last five lines
		// fill the page, and the tap upward moves it back one.
		for (int i = 0; i < 20; i++)
			tap(430, 220);
		assertEquals(Menu_Role.HELP.length - 5, get(Menu.getInstance(), "point"));
		tap(430, 130);
		assertEquals(Menu_Role.HELP.length - 6, get(Menu.getInstance(), "point"));
		tap(424, 290);
		tap(520, 330);
		open(3);
		assertEquals(Menu.STATE_ABOUT, menuState());
		tap(430, 220);
		assertEquals(1, get(Menu.getInstance(), "point"));
		tap(424, 290);
		assertEquals(Menu.STATE_MAIN, menuState());
	}

	@Test
	public void exitEndsTheLoopAndClosesTheActivity() throws Exception {
		startToMenu();
		for (int i = 0; i < 3; i++)
			tap(520, 330);
		open(3);
		// 253, 264 confirms the exit dialog.
		tap(253, 264);
		waitFor(() -> Midlet.s_midlet == null);
		assertTrue(midlet.isFinishing());
	}

	@Test
	public void aLinkEntryOpensItsPageAndQuits() throws Exception {
		startToMenu();
		// Row 1 starts an ACTION_VIEW intent for Sms.url_wap, and the game quits.
		open(1);
		waitFor(() -> Midlet.s_midlet == null);
		Intent page = shadowOf(midlet).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals(Sms.url_wap, page.getDataString());
	}
}

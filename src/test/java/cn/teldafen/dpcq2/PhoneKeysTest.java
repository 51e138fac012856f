/*
 * Sends Android lifecycle calls and hardware keys to the running game and checks how it pauses,
 * asks and quits, reading the alert dialogs through Robolectric's shadow. Dialog buttons are
 * clicked directly, then idle runs the main looper so the clicks take effect.
 */
package cn.teldafen.dpcq2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Leaving the app, the Back key, the volume keys and the Menu key. */
public class PhoneKeysTest extends GameTest {
	@Test
	public void leavingPausesUntilATap() throws Exception {
		startToMenu();
		// Pausing the activity pauses the game; after resume the screen stays black, 0 at 5, 5,
		// until a tap brings back the cover colour.
		controller.pause();
		assertTrue(GameMain.isPauseGame);
		Thread.sleep(1000);
		controller.resume();
		frames(2);
		assertEquals(0, pixel(5, 5));
		tap(320, 180);
		frames(2);
		assertEquals(0x1f2340, pixel(5, 5));
	}

	@Test
	public void backAsksBeforeClosing() throws Exception {
		startToMenu();
		key(KeyEvent.KEYCODE_BACK);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否退出游戏", shadowOf(dialog).getMessage());
		assertTrue(GameMain.isPauseGame);
		// The negative button keeps the game open; the positive one closes it.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(midlet.isFinishing());
		key(KeyEvent.KEYCODE_BACK);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(midlet.isFinishing());
	}

	@Test
	public void menuKeyAboutResumesAndExitAsksBeforeClosing() throws Exception {
		startToMenu();
		key(KeyEvent.KEYCODE_MENU);
		assertTrue(GameMain.isPauseGame);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("关于", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
		// The positive button, About, resumes the game; the negative one opens an exit question
		// whose positive button finishes the activity.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(GameMain.isPauseGame);
		key(KeyEvent.KEYCODE_MENU);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(midlet.isFinishing());
	}

	@Test
	public void volumeKeysMoveTheMusicLevelWhileSoundIsOn() throws Exception {
		startToMenu();
		key(KeyEvent.KEYCODE_VOLUME_UP);
		assertEquals(6, Sound.soundLevel);
		// Nine down presses take the level to 0 and no further; with sound off, the up key leaves
		// it at 0.
		for (int i = 0; i < 9; i++)
			key(KeyEvent.KEYCODE_VOLUME_DOWN);
		assertEquals(0, Sound.soundLevel);
		GameMain.isPlaySound = false;
		key(KeyEvent.KEYCODE_VOLUME_UP);
		assertEquals(0, Sound.soundLevel);
	}
}

package cn.teldafen.dpcq2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import device.J2meRunner;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the game as the phone does and plays it with taps and keys. The game's statics live on
 * from test to test in one class loader, so each test starts from their first values, and each
 * test ends the game's thread.
 */
@RunWith(J2meRunner.class)
public abstract class GameTest {
	private static final String[] STATEFUL = { "GameMain", "Play", "Menu", "Logo", "World", "HeroControl", "Menu_Role",
			"Dialog", "Script", "Sms", "S_BulletManager", "Sound", "Map", "Draw", "Midlet" };
	private static final HashMap<Field, Object> FIRST = new HashMap<>();
	private static Throwable crash;
	/** The game keeps its 80 ms frames */
	protected static boolean slow;
	protected ActivityController<Midlet> controller;
	protected Midlet midlet;
	private long downTime;

	@Before
	public void firstValues() throws Exception {
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash = e);
		crash = null;
		slow = false;
		boolean save = FIRST.isEmpty();
		for (String name : STATEFUL)
			for (Field f : Class.forName("cn.teldafen.dpcq2." + name).getDeclaredFields())
				if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
					f.setAccessible(true);
					if (save)
						FIRST.put(f, copy(f.get(null)));
					else
						f.set(null, copy(FIRST.get(f)));
				}
	}

	private static Object copy(Object o) {
		if (o == null || !o.getClass().isArray())
			return o;
		Object c = Array.newInstance(o.getClass().getComponentType(), Array.getLength(o));
		for (int i = 0; i < Array.getLength(o); i++)
			Array.set(c, i, copy(Array.get(o, i)));
		return c;
	}

	@After
	public void endGame() throws Exception {
		if (Midlet.s_midlet != null && crash == null) {
			GameMain.getInstance().quit();
			waitFor(() -> Midlet.s_midlet == null);
		}
	}

	/** The launcher starts the game; its loop then runs without the 80 ms frame wait. */
	protected void start() {
		controller = Robolectric.buildActivity(Midlet.class).setup();
		midlet = controller.get();
		GameMain.setSuperMode(true);
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits, the game running at full speed unless slow, until the condition holds (10 s at most). */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (crash != null)
				throw new AssertionError("the game thread failed", crash);
			assertTrue("timed out", System.currentTimeMillis() < end);
			GameMain.setSuperMode(!slow);
			idle();
			SystemClock.sleep(1);
		}
	}

	/** Lets the game run n frames (one update each); a game that stopped or paused gets n * 100 ms. */
	protected static void frames(int n) {
		int end = GameMain.timeCount + n;
		long time = System.currentTimeMillis() + 100 * n;
		waitFor(() -> GameMain.timeCount >= end || System.currentTimeMillis() > time && (Midlet.s_midlet == null
				|| GameMain.isPauseGame || (Boolean) get(GameMain.getInstance(), "isPauseMenu")));
	}

	private void touch(int action, int x, int y) {
		MotionEvent e = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
		midlet.dispatchTouchEvent(e);
		e.recycle();
	}

	/** A finger held down at x, y. */
	protected void press(int x, int y) {
		downTime = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, x, y);
	}

	protected void release() {
		touch(MotionEvent.ACTION_UP, 0, 0);
		frames(1);
	}

	protected void tap(int x, int y) {
		press(x, y);
		frames(2);
		release();
	}

	protected void key(int code) {
		midlet.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		midlet.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		idle();
	}

	/** The colour of a pixel of the screen. */
	protected int pixel(int x, int y) {
		idle();
		View v = midlet.getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return b.getPixel(x, y) & 0xffffff;
	}

	/** A private field of one of the game's objects. */
	protected static Object get(Object o, String name) {
		try {
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** From the launcher to the main menu. */
	protected void startToMenu() throws Exception {
		start();
		waitFor(() -> Logo.cover != null && GameMain.isPlaySound);
	}

	/**
	 * A new game in save slot 1 with a hero (0 or 1), through the notice, the sign-in reward and
	 * the first scene's script, up to play.
	 */
	protected void newGame(int hero) throws Exception {
		startToMenu();
		tap(520, 90);
		waitFor(() -> Play.playState == 0 || menuState() == Menu.STATE_START);
		tap(300, 140);
		tap(300, 153 + 81 * hero);
		tap(300, 153 + 81 * hero);
		waitFor(() -> Play.isUpdate);
		tap(320, 300);
		waitFor(() -> Play.isGetGoods);
		tap(320, 300);
		waitFor(() -> !Play.isGetGoods);
		toPlay();
	}

	/** Taps through the dialogs of a script until play. */
	protected void toPlay() {
		waitFor(() -> {
			if (Play.playState == Play.STATE_SCENE && !Script.isSceneScript)
				return true;
			if (Play.isDrawDialog)
				tap(320, 100);
			return false;
		});
	}

	/** Goes to a scene as its exits do, and plays its start script; the hero takes no hits. */
	protected void travel(int scene, int x, int y) {
		HeroControl.hero.buffState[0][0] = 30000;
		Script.travel(scene, x, y, 1);
		waitFor(() -> Play.playState != Play.STATE_LOAD_SCENE);
		toPlay();
	}

	/** The hero walks from x, y the way the joystick point jx, jy says, into what is there. */
	protected void walkInto(int x, int y, int jx, int jy) {
		HeroControl.hero.setPosition(x, y);
		press(jx, jy);
		waitFor(() -> Play.playState != Play.STATE_SCENE);
		release();
	}

	/** The hero stands below a sprite at x, y, faces it and presses fire. */
	protected void talk(int x, int y) {
		HeroControl.hero.setPosition(x, y + 11);
		HeroControl.hero.setDirection((byte) 0);
		tap(580, 300);
	}

	protected int menuState() {
		return (Byte) get(Menu.getInstance(), "menuState");
	}
}

// Stand-in for the J2ME MIDP porting layer: a Canvas is a View that paints a 640x360 screen buffer and scales it to fit.
package javax.microedition.lcdui;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import javax.microedition.midlet.MIDlet;

public abstract class Canvas extends View {
	public static final int UP = 1;
	public static final int LEFT = 2;
	public static final int RIGHT = 5;
	public static final int DOWN = 6;
	public static final int FIRE = 8;

	private final Bitmap screen = Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888);
	private final android.graphics.Canvas screenCanvas = new android.graphics.Canvas(screen);
	private volatile boolean repaintPending;

	public Canvas() {
		super(MIDlet.midlet);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	public int getGameAction(int keyCode) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP: return UP;
		case KeyEvent.KEYCODE_DPAD_DOWN: return DOWN;
		case KeyEvent.KEYCODE_DPAD_LEFT: return LEFT;
		case KeyEvent.KEYCODE_DPAD_RIGHT: return RIGHT;
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER: return FIRE;
		default: return 0;
		}
	}

	public void setFullScreenMode(boolean b) {
		// Nothing to do: the activity theme is already full screen.
	}

	/**
	 * Only sets a flag: nothing is painted until serviceRepaints is called, unlike MIDP, where the
	 * platform serves a repaint request by itself.
	 */
	public final void repaint() {
		repaintPending = true;
	}

	public final void serviceRepaints() {
		if (!repaintPending)
			return;
		repaintPending = false;
		synchronized (screen) {
			int n = screenCanvas.getSaveCount();
			paint(new Graphics(screenCanvas));
			screenCanvas.restoreToCount(n);
		}
		postInvalidate();
	}

	protected abstract void paint(Graphics g);

	protected void hideNotify() {}

	protected void showNotify() {}

	protected void keyReleased(int keyCode) {}

	protected void pointerPressed(int x, int y) {}

	protected void pointerReleased(int x, int y) {}

	protected void pointerPressed(int x, int y, boolean second) {}

	protected void pointerReleasedAll() {}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		int i = e.getActionIndex();
		int x = (int) (e.getX(i) * screen.getWidth() / getWidth());
		int y = (int) (e.getY(i) * screen.getHeight() / getHeight());
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN: pointerPressed(x, y); break;
		case MotionEvent.ACTION_POINTER_DOWN: pointerPressed(x, y, true); break;
		case MotionEvent.ACTION_POINTER_UP: pointerReleased(x, y); break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL: pointerReleasedAll(); break;
		}
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		keyReleased(keyCode);
		return true;
	}

	@Override
	protected void onDraw(android.graphics.Canvas c) {
		synchronized (screen) {
			c.drawBitmap(screen, null, new Rect(0, 0, getWidth(), getHeight()), null);
		}
	}
}

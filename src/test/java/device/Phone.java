// Device stand-in: Robolectric plays the phone for the README's start command.
package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.ResolveInfo;
import android.graphics.*;
import android.os.*;
import android.view.*;
import android.widget.Toast;
import java.io.*;
import java.nio.file.Files;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

/**
 * Device stand-in: starts the app's launcher activity and plays a steps file on it (one step a line).
 * Run only from the start command: mvn -q test -Dtest=Phone -Dsteps=FILE
 */
@RunWith(J2meRunner.class)
public class Phone {
	/**
	 * Screenshots from "shot" steps go here, relative to the directory the test runs in, each as
	 * NAME.png, where NAME is the step's argument.
	 */
	static final File SCREENS = new File("target/screens");
	/**
	 * The names a "key" step accepts; any other name makes KEYS.get return null, and unboxing it
	 * at the switch throws NullPointerException.
	 */
	static final Map<String, Integer> KEYS = Map.of("back", KeyEvent.KEYCODE_BACK, "menu", KeyEvent.KEYCODE_MENU,
			"volume_up", KeyEvent.KEYCODE_VOLUME_UP, "volume_down", KeyEvent.KEYCODE_VOLUME_DOWN);

	ActivityController<? extends Activity> ctl;
	Activity activity;
	float[] held; // the finger that "press" holds down
	/**
	 * Down time of the held finger, reused as the downTime of its release and of any second-finger
	 * event, so they all belong to one gesture.
	 */
	long heldSince;
	/**
	 * toastsSeen and dialogsSeen index into lists that Robolectric only grows, so idle prints each
	 * toast or dialog once; shots only decides the closing message.
	 */
	int toastsSeen, dialogsSeen, shots;

	@Test
	public void play() throws Exception {
		String steps = System.getProperty("steps");
		if (steps == null)
			throw new IllegalArgumentException("no steps file: give -Dsteps=FILE");
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
		if (found.isEmpty())
			throw new IllegalStateException("no launcher activity in package " + pkg);
		// With more than one launcher activity the first match is started.
		Class<? extends Activity> launcher = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
		System.out.println("start " + launcher.getName());
		// setup() drives the activity through create, start, resume and visible before any step
		// runs.
		ctl = Robolectric.buildActivity(launcher, main.setClassName(pkg, launcher.getName())).setup();
		activity = ctl.get();
		// Flushes work that startup posted to the main thread, so the first step sees a settled
		// screen.
		idle();
		for (String line : Files.readAllLines(new File(steps).toPath())) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			System.out.println("> " + line);
			// Words are split on runs of whitespace, so "tap  10 20" gives {"tap","10","20"}; a
			// step with too few words throws ArrayIndexOutOfBoundsException.
			step(line.split("\\s+"));
			idle();
			// Checked after every step, so a step that makes the app finish ends the run and later
			// lines are skipped.
			if (activity.isFinishing()) {
				System.out.println("activity finished");
				break;
			}
		}
		if (shots > 0)
			System.out.println("screens in " + SCREENS.getAbsolutePath());
	}

	void step(String[] w) throws Exception {
		switch (w[0]) {
		case "tap":
			float[] p = onContent(w[1], w[2]);
			// While a "press" holds a finger, a tap becomes a second finger, so "press", "tap",
			// "release" plays a two-finger gesture.
			if (held == null) {
				long down = SystemClock.uptimeMillis();
				touch(MotionEvent.ACTION_DOWN, down, p[0], p[1]);
				// Two frames between down and up give the up a later event time and let the app
				// react to the down first.
				frames(2);
				touch(MotionEvent.ACTION_UP, down, p[0], p[1]);
			} else {
				second(MotionEvent.ACTION_POINTER_DOWN, p[0], p[1]);
				frames(2);
				second(MotionEvent.ACTION_POINTER_UP, p[0], p[1]);
			}
			break;
		case "press":
			held = onContent(w[1], w[2]);
			heldSince = SystemClock.uptimeMillis();
			touch(MotionEvent.ACTION_DOWN, heldSince, held[0], held[1]);
			break;
		case "release":
			// Needs an earlier "press"; with held null this throws NullPointerException.
			touch(MotionEvent.ACTION_UP, heldSince, held[0], held[1]);
			held = null;
			break;
		case "key":
			int code = KEYS.get(w[1]);
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
			break;
		case "wait":
			frames(Integer.parseInt(w[1]));
			break;
		case "background":
			ctl.pause().stop();
			break;
		case "foreground":
			ctl.restart().resume(); // restart() already runs onStart
			break;
		case "shot":
			View v = activity.getWindow().getDecorView();
			// The decor view's current size; a view of zero width or height makes createBitmap
			// throw IllegalArgumentException.
			Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
			v.draw(new Canvas(b));
			SCREENS.mkdirs();
			try (FileOutputStream out = new FileOutputStream(new File(SCREENS, w[1] + ".png"))) {
				b.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			shots++;
			break;
		case "yes":
		case "no":
			// Only the most recent alert dialog is answered: "yes" clicks its positive button and
			// "no" its negative one.
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			if (d == null || !d.isShowing())
				System.out.println("no open dialog");
			else
				d.getButton(w[0].equals("yes") ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
			break;
		default:
			throw new IllegalArgumentException("unknown step: " + String.join(" ", w));
		}
	}

	/** Window position of a point on the activity's content view. */
	float[] onContent(String x, String y) {
		int[] at = new int[2];
		// Step coordinates are relative to the content view: with the content at window (0, 24),
		// "tap 10 20" touches (10, 44).
		activity.findViewById(android.R.id.content).getLocationInWindow(at);
		return new float[] { at[0] + Float.parseFloat(x), at[1] + Float.parseFloat(y) };
	}

	/** The first finger (or the only one) goes down or up. */
	void touch(int action, long down, float x, float y) {
		// metaState is 0, and the event time is now while the down time comes from the caller, so
		// an up carries its own down's time.
		MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
		activity.dispatchTouchEvent(e);
		e.recycle();
	}

	/** A second finger (pointer index 1) goes down or up while the first is held. */
	void second(int action, float x, float y) {
		MotionEvent.PointerProperties[] pp = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		MotionEvent.PointerCoords[] pc = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		// Ids 0 and 1 keep both fingers apart, so the second finger is read at pointer index 1.
		pp[0].id = 0; // a new PointerProperties has id -1
		pp[1].id = 1;
		pc[0].x = held[0];
		pc[0].y = held[1];
		pc[1].x = x;
		pc[1].y = y;
		// The pointer index is packed into the action: ACTION_POINTER_DOWN (5) | 1 << 8 gives
		// 0x105; the remaining arguments are two pointers, no meta or button state, precision 1
		// and the touchscreen source.
		MotionEvent e = MotionEvent.obtain(heldSince, SystemClock.uptimeMillis(), action | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
				2, pp, pc, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
		activity.dispatchTouchEvent(e);
		e.recycle();
	}

	void frames(int n) throws InterruptedException {
		for (int i = 0; i < n; i++) {
			// Each frame sleeps 80 ms of real time so other threads can run and post, then idles
			// the main thread to run those posts; "wait 5" is about 400 ms.
			Thread.sleep(80);
			idle();
		}
	}

	/** Runs what was posted to the main thread, then prints the toasts and dialogs that appeared. */
	void idle() {
		// Runs the tasks queued on the main looper before the lists are read, so toasts and
		// dialogs they show are printed in this call.
		shadowOf(Looper.getMainLooper()).idle();
		List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
		for (; toastsSeen < toasts.size(); toastsSeen++)
			System.out.println("toast: " + ReflectionHelpers.getField(Shadow.extract(toasts.get(toastsSeen)), "text"));
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		// Every new dialog advances the count, but only alert dialogs are printed.
		for (; dialogsSeen < dialogs.size(); dialogsSeen++)
			if (dialogs.get(dialogsSeen) instanceof AlertDialog d)
				System.out.println("dialog: " + shadowOf(d).getTitle() + " / " + shadowOf(d).getMessage());
	}
}

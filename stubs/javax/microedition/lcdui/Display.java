// Stand-in for the J2ME MIDP porting layer: the Display shows a Canvas as the MIDlet activity's content view.
package javax.microedition.lcdui;

import android.view.View;
import javax.microedition.midlet.MIDlet;

public class Display {
	private final MIDlet midlet;

	private Display(MIDlet m) {
		midlet = m;
	}

	public static Display getDisplay(MIDlet m) {
		return new Display(m);
	}

	public void setCurrent(Canvas c) {
		// runOnUiThread runs at once on the main thread and posts from any other thread.
		midlet.runOnUiThread(() -> {
			if (c == null) {
				midlet.setContentView(new View(midlet));
			} else {
				midlet.setContentView(c);
				c.requestFocus();
			}
		});
	}
}

// Stand-in for the J2ME MIDP porting layer: a MIDlet is an Activity whose lifecycle drives startApp/pauseApp.
package javax.microedition.midlet;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public abstract class MIDlet extends Activity {
	public static MIDlet midlet;

	public MIDlet() {
		midlet = this;
	}

	protected abstract void startApp() throws MIDletStateChangeException;

	protected abstract void pauseApp();

	protected abstract void destroyApp(boolean unconditional);

	@Override
	protected void onResume() {
		super.onResume();
		try {
			startApp();
		} catch (MIDletStateChangeException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// A MIDlet that is being destroyed is not paused.
		if (!isFinishing())
			pauseApp();
	}

	public final void notifyDestroyed() {
		finish();
	}

	public final boolean platformRequest(String url) {
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}

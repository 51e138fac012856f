// Stand-in for the J2ME MIDP porting layer: opens the game's packaged data files from the class path.
package javax.microedition.lcdui;

import java.io.InputStream;

public class Util {
	public static InputStream getInputStream(String path) {
		return Util.class.getResourceAsStream(path.startsWith("/") ? path : "/" + path);
	}
}

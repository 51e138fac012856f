// Stand-in for the J2ME MIDP porting layer: an Image is an Android Bitmap, loaded from the class path or mutable.
package javax.microedition.lcdui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import java.io.IOException;
import java.io.InputStream;

public class Image {
	private final Bitmap bitmap;

	private Image(Bitmap b) {
		bitmap = b;
	}

	public static Image createImage(String name) throws IOException {
		try (InputStream in = Util.getInputStream(name)) {
			if (in == null)
				throw new IOException("no image " + name);
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inScaled = false;
			Bitmap b = BitmapFactory.decodeStream(in, null, o);
			if (b == null)
				throw new IOException("cannot decode " + name);
			return new Image(b);
		}
	}

	public static Image createImage(int w, int h) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xffffffff);
		return new Image(b);
	}

	/**
	 * Makes no mutability check of its own, unlike MIDP, which throws IllegalStateException for
	 * images loaded from files.
	 */
	public Graphics getGraphics() {
		return new Graphics(new android.graphics.Canvas(bitmap));
	}

	public int getWidth() {
		return bitmap.getWidth();
	}

	public int getHeight() {
		return bitmap.getHeight();
	}

	public Bitmap getBitmap() {
		return bitmap;
	}
}

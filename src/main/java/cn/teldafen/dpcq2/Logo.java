package cn.teldafen.dpcq2;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * First screen: the logo for two seconds (a tap skips it), then the main menu. It loads the images
 * that the menu shares.
 */
public final class Logo implements Screen {
	private static Logo logo;
	/** Cover, label strip, arrow frames and the up/down button of the main menu */
	public static Image cover, menuLabels, arrows, button;
	private Image logoImage;
	private int count;

	public static Logo getInstance() {
		if (logo == null)
			logo = new Logo();
		return logo;
	}

	public void init() {
		logoImage = Tools.createImage("l/logo");
		cover = Tools.createImage("l/cv");
		menuLabels = Tools.createImage("l/menu");
		arrows = Tools.createImage("l/bn");
		button = Tools.createImage("l/button");
		count = 0;
	}

	public void free() {
		logoImage = null;
	}

	public void update() {
		count++;
		if (count > 50 || GameMain.isKeyPressed(16))
			GameMain.getInstance().stateChange(Menu.getInstance());
	}

	public void render(Graphics gra) {
		Draw.fillRect(gra, 0xffffff, 0, 0, 640, 360);
		if (logoImage != null)
			gra.drawImage(logoImage, 320, 180, Graphics.HCENTER | Graphics.VCENTER);
	}

	public int pointerPressedNoKeyBoard(int x, int y) {
		return 16;
	}

	public void stateChange(int state) {
	}
}

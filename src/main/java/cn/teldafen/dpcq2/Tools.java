package cn.teldafen.dpcq2;

import java.util.Random;

import javax.microedition.lcdui.Image;

/**
 * Small helpers: images, random numbers, bytes, stats and angles.
 */
public final class Tools {
	private static final Random random = new Random();

	/** Loads "/" + name + ".png"; null when it is missing. */
	public static Image createImage(String name) {
		try {
			return Image.createImage("/" + name + ".png");
		} catch (Exception e) {
			System.out.println("no image " + name);
			return null;
		}
	}

	/** A random number from min to max, both included. */
	public static int getRandom(int min, int max) {
		return min + random.nextInt(max - min + 1);
	}

	/** The unsigned 16-bit value of two bytes, high byte first. */
	public static int getDoubleByte(byte hi, byte lo) {
		return (hi & 0xff) << 8 | lo & 0xff;
	}

	/** A stat at a level: the base value at level 1, and a fifth of it more for each level above. */
	public static int getCurState(int base, int lv) {
		return base + base * (lv - 1) / 5;
	}

	/** The angle of (dx, dy), 0..359, clockwise with y down: 0 is right, 90 is down. */
	public static int getDegree(int dx, int dy) {
		int degree = (int) Math.round(Math.toDegrees(Math.atan2(dy, dx)));
		return (degree + 360) % 360;
	}

	/** sin of a degree, times 1024. */
	public static int sin(int degree) {
		return (int) Math.round(Math.sin(Math.toRadians(degree)) * 1024);
	}

	/** cos of a degree, times 1024. */
	public static int cos(int degree) {
		return (int) Math.round(Math.cos(Math.toRadians(degree)) * 1024);
	}
}

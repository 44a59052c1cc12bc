/*
 * Static drawing helpers for the 240x320 canvas: shadowed text, numbers cut from a digit strip
 * image, doubled grid-cell outlines, a layered frame box, and a key-code filter.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final public class DrawHelper {
	/**
	 * The shadow copy is drawn second, one pixel right and down, so it lands over the main text.
	 */
	public static final void drawShadowString(Graphics g, int x, int y, String s, int mainColor, int shadowColor) {
		g.setColor(mainColor);
		g.drawString(s, x, y, 0);
		g.setColor(shadowColor);
		g.drawString(s, x + 1, y + 1, 0);
	}

	/**
	 * Digits are stored from the ones place backwards and drawn right to left, so x marks the ones
	 * digit and the number grows leftward; img holds `length` equal-width glyphs. For 305 with
	 * 10-pixel glyphs, 5 goes at x, 0 at x-10 and 3 at x-20. The 5 is shown by clipping to its
	 * cell and drawing the strip at x-50.
	 */
	public static void drawDigits(int aDigit, int x, int y, Graphics g, Image img, int length) {
		int digit = aDigit;
		byte[] digits = new byte[20];
		int count = 0;
		if (digit == 0) {
			digits[19] = 0;
			count = 1;
		} else {
			do {
				if (count >= 20) {
					break;
				}
				digits[19 - count] = (byte) (digit % 10);
				digit /= 10;
				count++;

			} while (digit != 0);
		}
		int width = img.getWidth() / length;
		int height = img.getHeight();
		for (int i = 0; i < count; i++) {
			int clipX = x - i * width;
			int drawX = clipX - digits[19 - i] * width;
			g.setClip(clipX, y, width, height);
			g.drawImage(img, drawX, y, 0);
			g.setClip(0, 0, 240, 320);
		}
	}

	public static void drawGridCell(Graphics g, int pixLength, int rowCount, int cellWidth, int cellHeight, int x, int y) {
		// Index 7 with rowCount 3 gives column 1, row 2; the second rectangle, shifted by one
		// pixel, thickens the outline.
		g.drawRect(x + pixLength % rowCount * cellWidth, y + pixLength / rowCount * cellHeight, cellWidth, cellHeight);
		g.drawRect(x + 1 + pixLength % rowCount * cellWidth, y + 1 + pixLength / rowCount * cellHeight, cellWidth, cellHeight);
	}

	public final static void drawFramedRect(Graphics g, int x, int y, int patchWidth, int patchHeight, int styleLine, int colorC, int colorFill) {
		g.setColor(styleLine);
		g.drawRect(x, y, patchWidth, patchHeight);
		g.setColor(colorC);
		g.drawRect(x + 1, y + 1, patchWidth - 2, patchHeight - 2);
		g.setColor(styleLine);
		g.drawRect(x + 2, y + 2, patchWidth - 4, patchHeight - 4);
		g.setColor(colorFill);
		g.fillRect(x + 3, y + 3, patchWidth - 5, patchHeight - 5);
		g.setColor(0, 0, 0);
	}

	/**
	 * Returns the code itself for '0' to '9', '*' (42) and '#' (35), and -1 for anything else.
	 */
	public final static int isDigitOrStar(int aChar) {
		if (aChar >= 48 && aChar <= 57) {
			return aChar;
		}
		if (aChar == 42 || aChar == 35) {
			return aChar;
		}
		return -1;
	}
}

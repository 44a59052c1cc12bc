package com.nokia.mid.ui;

import java.util.Arrays;

import javax.microedition.lcdui.Graphics;

/**
 * Stand-in for the Nokia UI API's DirectGraphics, which no registry serves. It draws through the
 * MIDP Graphics it wraps.
 */
public final class DirectGraphics {
	private final Graphics g;

	DirectGraphics(Graphics g) {
		this.g = g;
	}

	/**
	 * Fills the polygon by the even-odd rule, one scan line at a time, blending argbColor over what
	 * is drawn. Only rows and columns inside the clip are touched.
	 */
	public void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor) {
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipRight = clipX + g.getClipWidth();
		int clipBottom = clipY + g.getClipHeight();
		int top = Integer.MAX_VALUE;
		int bottom = Integer.MIN_VALUE;
		for (int i = 0; i < nPoints; i++) {
			top = Math.min(top, yPoints[yOffset + i]);
			bottom = Math.max(bottom, yPoints[yOffset + i]);
		}
		int[] crossings = new int[nPoints];
		int[] span = new int[0];
		for (int y = Math.max(top, clipY); y < Math.min(bottom, clipBottom); y++) {
			// Each edge that spans the middle of this row gives one crossing.
			double middle = y + 0.5;
			int count = 0;
			for (int i = 0; i < nPoints; i++) {
				int x0 = xPoints[xOffset + i];
				int y0 = yPoints[yOffset + i];
				int x1 = xPoints[xOffset + (i + 1) % nPoints];
				int y1 = yPoints[yOffset + (i + 1) % nPoints];
				if ((y0 <= middle) != (y1 <= middle)) {
					crossings[count++] = (int) Math.round(x0 + (middle - y0) * (x1 - x0) / (y1 - y0));
				}
			}
			Arrays.sort(crossings, 0, count);
			for (int i = 0; i + 1 < count; i += 2) {
				int from = Math.max(crossings[i], clipX);
				int to = Math.min(crossings[i + 1], clipRight);
				if (to <= from) {
					continue;
				}
				if (span.length < to - from) {
					span = new int[to - from];
					Arrays.fill(span, argbColor);
				}
				g.drawRGB(span, 0, to - from, from, y, to - from, 1, true);
			}
		}
	}
}

/*
 * Shows three logos in turn, each fading in and out under a black overlay whose alpha is driven by
 * update, then hands control to the menu screen.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen extends BaseScreen {
	private byte frame;
	private int alpha;
	private short alphaStep;
	private Image[] logos;
	private String[] logoPaths = { "/logo.png", "/logo1.png", "/logo2.png" };
	public boolean finished = false;

	public SplashScreen() {
		alpha = 255;
		alphaStep = -18;
	}

	public final void loadImages() {
		try {
			frame = 0;
			logos = new Image[logoPaths.length];
			for (int index = 0; index < logoPaths.length; index++) {
				logos[index] = Image.createImage(logoPaths[index]);
			}
			finished = false;
		} catch (IOException e) {
			System.out.println(new StringBuffer().append(e.toString()).append("in create of maindisplay").toString());
		}
	}

	/**
	 * From 255, alpha drops 18 per call and keeps falling past 0 as a hold. After 98 calls it
	 * falls below -1500 and restarts at 0, now rising. Reaching 200 takes 12 more calls (it hits
	 * 216) and advances the logo. Once the last logo sets finished, the next call switches to
	 * menuScreen.
	 */
	public final void update() {
		if (finished) {
			super.owner.switchTo(super.owner.menuScreen);
		}
		alpha += alphaStep;
		if (alpha < -1500) {
			alphaStep = 18;
			alpha = 0;
		}
		if (alpha >= 200 && alphaStep > 0) {
			frame++;
			if (frame >= logoPaths.length) {
				finished = true;
				return;
			}
			alpha = 255;
			alphaStep = -18;
		}
	}

	public final void unloadImages() {
		logos = null;
	}

	/**
	 * A key skips the rest of the current logo's cycle and starts the next logo fully covered.
	 */
	public final void handleKey(int key) {
		frame++;
		alpha = 255;
		alphaStep = -18;
		if (frame >= logoPaths.length) {
			finished = true;
		}
	}

	public final static int[] polygonX = { 0, 0, 240, 240 };
	public final static int[] polygonY = { 0, 320, 320, 0 };

	public final void paint(Graphics g) {
		if (frame >= logoPaths.length) {
			return;
		}
		g.setClip(0, 0, 240, 320);
		g.setColor(255, 255, 255);
		g.fillRect(0, 0, 240, 320);
		g.drawImage(logos[frame], 120, 160, Graphics.HCENTER | Graphics.VCENTER);
		DirectGraphics dg = DirectUtils.getDirectGraphics(g);
		if (alpha > 0) {
			// Shifting alpha into the top byte gives black at that opacity, so 255 hides the logo
			// entirely.
			int colorC = alpha << 24;
			dg.fillPolygon(polygonX, 0, polygonY, 0, 4, colorC);
		}
		g.setColor(0);
		g.setFont(MainCanvas.font);
		g.drawString("按任意键继续", 120, 302, Graphics.HCENTER | Graphics.TOP);
	}
}

/*
 * Draws the status menu: background, title art, tier-dependent sprite frames, and the player's
 * reputation and money. It moves to the ward screen once any key is pressed. Images live in static
 * fields filled by loadImages and cleared by unloadImages, so paint needs loadImages to have run
 * first.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final public class MenuScreen extends BaseScreen {
	private static Image show1Image;
	private static Image show2Image;
	private static Image show3Image;
	private static Image hospitalImage;
	private static Image levelImage;
	private static Image menuBackImage;
	private static Image level1Image;
	private static Image level2Image;
	private static Image numberImage;

	private boolean showLevel = false;

	public int stage;

	/**
	 * Resets to stage 1 with the flag cleared before loading. If one image fails, loading stops
	 * there and the later fields keep their previous values, which are null after unloadImages.
	 */
	public void loadImages() {
		stage = 1;
		showLevel = false;
		try {
			show1Image = Image.createImage("/show1.png");
			show2Image = Image.createImage("/show2.png");
			show3Image = Image.createImage("/show3.png");
			hospitalImage = Image.createImage("/hospital.png");
			levelImage = Image.createImage("/level.png");
			numberImage = Image.createImage("/number2.png");
			menuBackImage = Image.createImage("/menu_back.png");
			level1Image = Image.createImage("/level1.png");
			level2Image = Image.createImage("/level2.png");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A key at stage 1 only sets a flag; the switch to wardScreen happens on the next call here.
	 */
	public void update() {
		if (showLevel) {
			super.owner.switchTo(super.owner.wardScreen);
		}
	}

	/**
	 * Only stage 1 reacts, and any key code counts.
	 */
	public void handleKey(int key) {
		switch (stage) {
			case 1:
				showLevel = true;
				break;
		}
	}

	public void unloadImages() {
		show1Image = null;
		show2Image = null;
		show3Image = null;
		hospitalImage = null;
		level1Image = null;
		levelImage = null;
		numberImage = null;
		menuBackImage = null;
		level2Image = null;
	}

	public void paint(Graphics g) {
		switch (stage) {
			case 1:
				g.drawImage(menuBackImage, 0, 0, 0);

				// level1Image and level2Image are strips of four frames stacked vertically, while
				// hospitalImage holds four frames side by side.
				int level1Width = level1Image.getWidth();
				int level1Height = level1Image.getHeight() / 4;
				int level2Width = level2Image.getWidth();
				int level2Height = level2Image.getHeight() / 4;

				int showX = (240 - show1Image.getWidth()) / 2;
				int showY = 10;
				int level2X = showX + 118;
				int level2Y = 55;
				int level1X = 240 - level1Image.getWidth() - 10;
				int level1Y = showY + show1Image.getHeight();
				int levelX = 10;
				int levelY = level1Y;

				int show2Y = levelY + levelImage.getHeight();
				int show3Y = show2Y + show2Image.getHeight();

				int level3X = 20;
				int level3Y = show3Y + 10;
				int level3Width = hospitalImage.getWidth() / 4;
				int level3Height = hospitalImage.getHeight();
				int diamondX = 195;
				int diamondY = show2Y + 20;
				int coinX = diamondX;
				int coinY = show2Y + 49;

				// tier picks the frame. Tier 3 gives levelIndex 2, so level2Image is drawn
				// 2*level2Height above level2Y and the clip exposes its third frame. Tiers outside
				// 1 to 4 move every frame out of the clip, so nothing from that image shows.
				int level2 = super.owner.nurse.reputation;
				int coinAmt = super.owner.nurse.money;
				int levelIndex = super.owner.nurse.tier - 1;

				g.drawImage(show1Image, showX, showY, 0);

				g.setClip(level2X, level2Y, level2Width, level2Height);
				g.drawImage(level2Image, level2X, level2Y - levelIndex * level2Height, 0);
				// Each clipped draw restores the full 240x320 clip so later images are not cut.
				g.setClip(0, 0, 240, 320);

				g.drawImage(levelImage, levelX, levelY, 0);

				g.drawImage(show2Image, levelX, show2Y, 0);
				g.drawImage(show3Image, levelX, show3Y, 0);

				g.setClip(level3X, level3Y, level3Width, level3Height);
				g.drawImage(hospitalImage, level3X - levelIndex * level3Width, level3Y, 0);
				g.setClip(0, 0, 240, 320);

				g.setClip(level1X, level1Y, level1Width, level1Height);
				g.drawImage(level1Image, level1X, level1Y - levelIndex * level1Height, 0);
				g.setClip(0, 0, 240, 320);

				// Both numbers end at x 195 because drawDigits right-aligns on x, with number2.png
				// cut into 10 glyphs.
				DrawHelper.drawDigits(level2, diamondX, diamondY, g, numberImage, 10);
				DrawHelper.drawDigits(coinAmt, coinX, coinY, g, numberImage, 10);
				break;
		}
	}
}

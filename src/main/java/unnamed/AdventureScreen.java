/*
 * Runs a shop for six skills laid out as a three-by-two grid: keys 1 to 6 pick a cell, FIRE tries
 * to buy it and pound opens its description. The integer state chooses both what paint draws and
 * how handleKey reads keys, with 1 the grid, 2 the purchase result and 3 the description dialog.
 * Key handling only sets fields, and the move back to the ward screen waits for the next update
 * call. Images live in static fields filled by loadImages and dropped by unloadImages, so paint
 * needs loadImages to have run first.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AdventureScreen extends BaseScreen {
	private static Image advSheet1;
	private static Image advSheet2;
	private static Image advSheet3;
	private static Image failImage;
	private static Image successImage;
	private static Image backgroundImage;
	private static Image backButton;
	private static Image introImage;
	private static Image itemSheet;
	private static Image numberFont;
	private static Image moneyImage;
	/**
	 * Index of the highlighted skill, 0 to 5; it indexes skillCosts, skillDescriptions and
	 * unlockedFlags, so it must stay in that range.
	 */
	private int selected;
	/**
	 * 1 shows the grid, 2 the purchase result, 3 the description; loadImages resets it to 1.
	 */
	private int state;
	private boolean leaving;
	/**
	 * Result of the last buy attempt, read only while state is 2 to choose the success or fail
	 * image.
	 */
	private boolean purchaseOk = false;

	/**
	 * Creates a new AdventureScreen object.
	 */
	public AdventureScreen() {
		leaving = false;
	}

	/**
	 * @see unnamed.BaseScreen#loadImages()
	 */
	public final void loadImages() {
		state = 1;
		leaving = false;

		try {
			numberFont = Image.createImage("/number2.png");
			backgroundImage = Image.createImage("/menu_back.png");
			backButton = Image.createImage("/back.png");
			introImage = Image.createImage("/intro.png");
			advSheet1 = Image.createImage("/adv1.png");
			advSheet2 = Image.createImage("/adv2.png");
			advSheet3 = Image.createImage("/adv3.png");
			itemSheet = Image.createImage("/item.png");
			moneyImage = Image.createImage("/money.png");
			successImage = Image.createImage("/adv_success.png");
			failImage = Image.createImage("/adv_fail.png");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * @see unnamed.BaseScreen#update()
	 */
	public final void update() {
		// handleKey only sets leaving; the switch to the ward screen happens here.
		if (leaving) {
			leaving = false;
			owner.switchTo(owner.wardScreen);
		}
	}

	/**
	 * @see unnamed.BaseScreen#unloadImages()
	 */
	public final void unloadImages() {
		numberFont = null;
		backgroundImage = null;
		backButton = null;
		introImage = null;
		advSheet1 = null;
		advSheet2 = null;
		advSheet3 = null;
		itemSheet = null;
		moneyImage = null;
		successImage = null;
		failImage = null;
	}

	/**
	 * Draw the skill screen to the canvas
	 * 
	 * @param g
	 *            The graphics object to draw to
	 */
	private void drawScreen(Graphics g) {
		String text;
		int cost;
		int pointRequired;
		// One grid cell is a third of the sheet's width and half its height, matching the
		// three-by-two layout; the same sizes go to drawGridCell for the highlight.
		int gridWidth = advSheet1.getWidth() / 3;
		int gridHeight = advSheet1.getHeight() / 2;
		int title_x;
		int title_y;
		int money_x;
		int money_y;
		int point_x;
		int point_y;
		int cost_y;
		int icon_y;
		int gridPadding = 10;
		title_x = gridPadding;
		title_y = gridPadding;

		// Layout is fixed to a 240 by 320 screen, with the back button in the bottom-right corner.
		int back_x = 240 - backButton.getWidth();
		int back_y = 320 - backButton.getHeight();
		int spacing = 5;
		int rect_x;
		int rect_y;
		int rect_height;
		int rect_x2;
		int rect_y2;
		int rect_height2;
		int rect_y3;
		int item_y;
		int number_x;
		int number_y;
		rect_x = title_x;
		rect_y = title_y + introImage.getHeight() + spacing;
		rect_height = advSheet1.getHeight();

		int icon_x = rect_x + 2;
		icon_y = rect_y + 2;
		// The detail panel (advSheet3) sits below the grid, and the price strip (advSheet2) one
		// pixel below that panel.
		rect_y2 = rect_y + rect_height + spacing;
		rect_x2 = rect_x;
		rect_height2 = advSheet3.getHeight();
		rect_y3 = rect_y2 + rect_height2 + 1;
		number_x = 186 - 5;
		number_y = rect_y2 + 38 + 16;
		cost_y = rect_y3 + 13;
		item_y = rect_y2 + 15;
		money_x = gridPadding;
		money_y = 320 - moneyImage.getHeight() - spacing;
		point_x = gridPadding + moneyImage.getWidth() - 10;
		point_y = 320 - moneyImage.getHeight() - spacing;
		text = "进修技能";
		// Column 0 of a skillCosts row is the money cost and column 1 the points required; selected
		// must be 0..5.
		cost = MainCanvas.config.skillCosts[selected][0];
		pointRequired = MainCanvas.config.skillCosts[selected][1];

		g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		g.drawImage(backButton, back_x, back_y, Graphics.TOP | Graphics.LEFT);
		DrawHelper.drawShadowString(g, title_x, title_y, text, GameData.mode,
				GameData.colorWhite);
		g.drawImage(introImage, 240 - introImage.getWidth()
				- spacing, gridPadding, Graphics.TOP | Graphics.LEFT);
		g.drawImage(advSheet1, rect_x, rect_y, Graphics.TOP | Graphics.LEFT);
		g.drawImage(advSheet3, rect_x2, rect_y2, Graphics.TOP | Graphics.LEFT);
		drawAdvIcons(g, icon_x, icon_y);
		DrawHelper.drawDigits(pointRequired, number_x, number_y, g, numberFont,
				10);
		g.drawImage(advSheet2, rect_x2, rect_y3,
				Graphics.TOP | Graphics.LEFT);

		// The item frame for each skill must match the order in drawAdvIcons, so the large icon
		// shows the same item as the highlighted cell.
		switch (selected) {
		case 0:
			drawItemIcon(0, 38, item_y, g);

			break;

		case 1:
			drawItemIcon(3, 38, item_y, g);

			break;

		case 2:
			drawItemIcon(4, 38, item_y, g);

			break;

		case 3:
			drawItemIcon(12, 38, item_y, g);

			break;

		case 4:
			drawItemIcon(5, 38, item_y, g);

			break;

		case 5:
			drawItemIcon(1, 38, item_y, g);

			break;
		}

		DrawHelper.drawDigits(cost, 95, cost_y, g, numberFont, 10);
		g.drawImage(moneyImage, money_x, money_y, Graphics.TOP | Graphics.LEFT);
		DrawHelper.drawDigits(owner.nurse.money, point_x, point_y, g,
				numberFont, 10);
		// The highlight is drawn last so it lies on top of the grid, with the colour set just
		// before.
		g.setColor(GameData.colorGreen);
		DrawHelper.drawGridCell(g, selected, 3, gridWidth, gridHeight, 10,
				rect_y);
	}

	/**
	 * Draw the item icon with the given index at the given position
	 * 
	 * @param index
	 *            the index of the item
	 * @param x
	 * @param y
	 * @param g
	 *            the Graphics object to draw to
	 */
	private static void drawItemIcon(int index, int x, int y, Graphics g) {
		// The item sheet is a strip of 15 equal frames; the clip shows one frame and the image is
		// shifted left by index frames, so with 20-pixel frames index 3 draws the sheet at x-60
		// and its pixels 60 to 79 show. The clip is then reset to the full screen so later drawing
		// is not cut.
		int item_width = itemSheet.getWidth() / 15;

		g.setClip(x, y, item_width, itemSheet.getHeight());
		g.drawImage(itemSheet, x - (index * item_width), y,
				Graphics.TOP | Graphics.LEFT);
		g.setClip(0, 0, 240, 320);
	}

	/**
	 * Draw the 6 adv icons.
	 * 
	 * @param g
	 *            The Graphics object to draw the icons
	 * @param x
	 *            the left edge of the top left icon
	 * @param y
	 *            the top edge of the top left icon
	 */
	private void drawAdvIcons(Graphics g, int x, int y) {
		int width = advSheet1.getWidth() / 3;
		int height = advSheet1.getHeight() / 2;
		// Grid order, left to right and top to bottom, maps to item frames 0, 3, 4, 12, 5, 1; keep
		// this in step with the switch in drawScreen.
		drawItemIcon(0, x, y, g);
		drawItemIcon(3, x + width, y, g);
		drawItemIcon(4, x + width + width, y, g);
		drawItemIcon(12, x, y + height, g);
		drawItemIcon(5, x + width, y + height, g);
		drawItemIcon(1, x + width + width, y + height, g);
	}

	/**
	 * @see unnamed.BaseScreen#handleKey(int)
	 */
	public final void handleKey(int keyCode) {
		// When the key is not a digit or star (-1), the inherited lastAction is used instead.
		int action = DrawHelper.isDigitOrStar(keyCode);

		if (action == -1) {
			action = lastAction;
		}

		switch (state) {
		case 1:

			switch (action) {
			case Canvas.FIRE:
				purchaseOk = false;
				// An already unlocked skill ignores FIRE and shows no result dialog.
				if (!owner.nurse.unlockedFlags[selected]) {
					buyAdvancement(selected);
					state = 2;
				}

				break;

			case Canvas.KEY_POUND:
				state = 3;

				break;

			case Canvas.KEY_NUM1:
			case Canvas.KEY_NUM2:
			case Canvas.KEY_NUM3:
			case Canvas.KEY_NUM4:
			case Canvas.KEY_NUM5:
			case Canvas.KEY_NUM6:
				// The digit key codes equal the characters '1' to '6', so subtracting '1' gives
				// indexes 0 to 5.
				selected = action - '1';

				break;

			case -7:
				leaving = true;
				break;
			}

			break;

		case 2:

			switch (action) {
			case Canvas.KEY_POUND:
				state = 1;

				break;

			case -7:
			case -6:
				state = 1;

				break;

			case Canvas.FIRE:
				state = 1;

				break;
			}

			break;

		// Any key closes the description.
		case 3:
			state = 1;
			break;
		}
	}

	/**
	 * @see unnamed.BaseScreen#paint(javax.microedition.lcdui.Graphics)
	 */
	public final void paint(Graphics g) {
		switch (state) {
		case 1:
			drawScreen(g);
			break;

		case 3: {

			String text = MainCanvas.config.skillDescriptions[selected][0];
			int text_x = 15;
			int text_y;
			int textLength = text.length();
			// The description wraps at 13 characters per line: 30 characters give (30+12)/13 = 3
			// lines, a 56-pixel dialog at y 132 and text starting at y 137.
			int linesNeeded = (textLength + 13 - 1) / 13;
			int lineHeight = 16;
			drawScreen(g);
			int dialogHeight = linesNeeded * lineHeight + 8;
			text_y = (320 - dialogHeight) / 2;
			text_y += 5;

			DrawHelper.drawFramedRect(g, 10, (320 - dialogHeight) / 2, 220,
					dialogHeight, GameData.mode, GameData.colorShadow,
					GameData.colorSelect);
			g.setColor(GameData.mode);

			for (int i = 0; i < linesNeeded; i++) {
				int start = i * 13;

				// The last line takes the rest of the string; a length that is a multiple of 13
				// still takes exactly 13 characters there.
				if ((13 * (i + 1)) > textLength) {
					g.drawString(text.substring(start), text_x, text_y + i
							* lineHeight, Graphics.TOP | Graphics.LEFT);
				} else {
					g.drawString(text.substring(start, start + 13), text_x,
							text_y + i * lineHeight, Graphics.TOP | Graphics.LEFT);
				}
			}
		}

			break;

		case 2: {
			drawScreen(g);

			int x = (240 - failImage.getWidth()) / 2;
			int y = (320 - failImage.getHeight()) / 2;

			if (!purchaseOk) {
				g.drawImage(failImage, x, y, Graphics.TOP | Graphics.LEFT);
			} else {
				g.drawImage(successImage, x, y, Graphics.TOP | Graphics.LEFT);
			}
		}

			break;
		}
	}

	/**
	 * Buy a skill
	 * 
	 * @param index
	 *            The index of the item being bought
	 */
	private void buyAdvancement(int index) {
		int money = MainCanvas.config.skillCosts[index][0];
		int points = MainCanvas.config.skillCosts[index][1];

		// Money must cover the cost and reputation must reach the requirement, both inclusive;
		// only money is deducted, so reputation works as a threshold.
		if ((owner.nurse.money >= money) && (owner.nurse.reputation >= points)
				&& (!owner.nurse.unlockedFlags[index])) {
			owner.nurse.unlockedFlags[index] = true;
			owner.nurse.money -= money;
			purchaseOk = true;
		} else {
			purchaseOk = false;
		}
	}
}

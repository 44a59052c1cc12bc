/*
 * Shop screen for nine items laid out in a 3x3 grid. Keys 1–9 pick a cell, the UP and DOWN game
 * actions change a pending quantity, FIRE buys it with the nurse's money, # opens the item's
 * description box, and the raw key code -7 returns to wardScreen. handleKey changes the state and
 * selection, tryBuy updates owner.nurse's itemStock and money, and paint draws the main view, with
 * the description box on top when it is open. The images are static: loadImages creates them and
 * unloadImages drops them when MainCanvas switches screens.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AuxScreen extends BaseScreen {

	private static Image backgroundImage;
	private static Image backImage;
	private static Image buyNormalImage;
	private static Image buyPressedImage;
	private static Image introImage;
	private static Image itemImage;
	private static Image numberImage;
	private static Image moneyImage;

	/**
	 * 1 is the main view and 3 the description box; loadImages sets it back to 1, so each visit
	 * starts in the main view.
	 */
	private int state;
	private boolean exitRequested = false;
	public int selectedIndex;
	/**
	 * Pending quantity for selectedIndex, not yet bought; handleKey keeps it between 0 and the
	 * caps it checks.
	 */
	private int selectedCount;

	public final void loadImages() {
		this.state = 1;
		try {
			backgroundImage = Image.createImage("/menu_back.png");
			backImage = Image.createImage("/back.png");
			introImage = Image.createImage("/intro.png");
			buyPressedImage = Image.createImage("/buy2.png");
			buyNormalImage = Image.createImage("/buy1.png");
			moneyImage = Image.createImage("/money.png");
			itemImage = Image.createImage("/item.png");
			// A createImage that fails jumps to the catch, so the images after it in this list
			// keep whatever value they had.
			numberImage = Image.createImage("/number2.png");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * This runs inside a tick while the canvas is paused, so the switch back to wardScreen happens
	 * on the next tick.
	 */
	public final void update() {

		if (this.exitRequested) {
			this.exitRequested = false;
			super.owner.switchTo(super.owner.wardScreen);
		}
	}

	public final void unloadImages() {
		// Dropping the references lets the System.gc call that MainCanvas.switchScreen makes next
		// reclaim the images.
		backgroundImage = null;
		backImage = null;
		introImage = null;
		buyPressedImage = null;
		buyNormalImage = null;
		moneyImage = null;
		itemImage = null;
		numberImage = null;
	}

	/**
	 * Nothing changes if the new level would exceed config.maxItemStock or money is short. Example: price
	 * 30 and amount 3 cost 90.
	 */
	private void tryBuy(int rowIndex, int amount) {
		int oldLevel = super.owner.nurse.itemStock[rowIndex];
		int price = MainCanvas.config.itemPrices[rowIndex];

		if (oldLevel + amount > MainCanvas.config.maxItemStock) {
			return;
		}
		int total = price * amount;
		if (super.owner.nurse.money < total) {
			return;
		}
		super.owner.nurse.itemStock[rowIndex] = (oldLevel + amount);
		super.owner.nurse.money -= total;
	}

	private static void drawItemIcon(int iconIndex, int x, int y, Graphics g) {
		// itemImage is a horizontal strip of 15 equal icons. The clip shows one icon's width, and
		// the strip is shifted left so that icon iconIndex lands at x; for a 300-pixel strip each
		// icon is 20 wide, and icon 7 is drawn with the strip starting at x - 140.
		int iconWidth = itemImage.getWidth() / 15;

		g.setClip(x, y, iconWidth, itemImage.getHeight());
		g.drawImage(itemImage, x - iconIndex * iconWidth, y, 0);
		// Restores the full 240x320 clip for later draws.
		g.setClip(0, 0, 240, 320);
	}

	private void drawBuyGrid(Graphics g, int x, int y) {
		int w3 = buyPressedImage.getWidth() / 3;
		int h3 = buyPressedImage.getHeight() / 3;

		// Cells run row by row, and cell n stands for entry n of itemStock and itemPrices; the
		// icon indexes here are a fixed mapping into the 15-icon strip.
		drawItemIcon(7, x, y, g);
		drawItemIcon(6, x + w3, y, g);
		drawItemIcon(8, x + 2 * w3, y, g);

		drawItemIcon(2, x, y + h3, g);
		drawItemIcon(9, x + w3, y + h3, g);
		drawItemIcon(14, x + 2 * w3, y + h3, g);

		drawItemIcon(10, x, y + 2 * h3, g);
		drawItemIcon(13, x + w3, y + 2 * h3, g);
		drawItemIcon(11, x + 2 * w3, y + 2 * h3, g);
	}

	private void drawMain(Graphics g) {
		g.drawImage(backgroundImage, 0, 0, 0);
		g.drawImage(backImage, 240 - backImage.getWidth(), 320 - backImage.getHeight(), 0);

		// The pressed buy image sits at y 40 with the normal one directly below it, and the info
		// numbers are placed relative to that lower image.
		int buyTopY = 40 + buyPressedImage.getHeight();
		int infoY = buyTopY + 19;
		int infoY2 = infoY + 29;
		int infoY3 = buyTopY + 33;
		int priceY = 320 - moneyImage.getHeight() - 2;
		// Works out to moneyImage's width, so the money figure starts 10 pixels left of the right
		// edge of the money icon drawn at x 10.
		int priceTextX = 10 + moneyImage.getWidth() - 10;
		int priceLabelY = priceY;

		int cost = MainCanvas.config.itemPrices[selectedIndex];
		// Unit price, price times the pending quantity, and the stock level the item would reach:
		// price 30, count 3 and stock 5 show 30, 90 and 8.
		int totalCost = MainCanvas.config.itemPrices[selectedIndex] * selectedCount;
		int owned = selectedCount + super.owner.nurse.itemStock[selectedIndex];

		int gridX = 10;
		int gridY = 40;
		int w3 = buyPressedImage.getWidth() / 3;
		int h3 = buyPressedImage.getHeight() / 3;

		DrawHelper.drawShadowString(g, 10, 5, "辅助用具", GameData.colorWhite, GameData.mode);

		g.drawImage(introImage, 240 - introImage.getWidth(), 5, 0);
		g.drawImage(buyPressedImage, gridX, gridY, 0);
		g.drawImage(buyNormalImage, gridX, buyTopY, 0);
		drawBuyGrid(g, gridX, gridY);

		DrawHelper.drawDigits(cost, 96, infoY, g, numberImage, 10);
		DrawHelper.drawDigits(totalCost, 96, infoY2, g, numberImage, 10);
		DrawHelper.drawDigits(owned, 187, infoY3, g, numberImage, 10);

		g.drawImage(moneyImage, 10, priceY, 0);
		DrawHelper.drawDigits(super.owner.nurse.money, priceTextX, priceLabelY, g, numberImage, 10);

		g.setColor(GameData.colorGreen);
		DrawHelper.drawGridCell(g, selectedIndex, 3, w3, h3, gridX, gridY);
	}

	public final void handleKey(int keyCode) {
		// The values 1, 6 and 8 match the MIDP game actions UP, DOWN and FIRE that MainCanvas
		// stores in lastAction, and 35 and 49–57 match the Canvas key codes for # and 1–9; when
		// the helper returns -1, lastAction is used instead.
		int digit = DrawHelper.isDigitOrStar(keyCode);

		if (digit == -1) {
			digit = this.lastAction;
		}

		int currentLevel = super.owner.nurse.itemStock[this.selectedIndex];

		switch (this.state) {
		case 1:
			switch (digit) {
			case 1:
				this.selectedCount += 1;

				// Stock plus pending quantity is capped at 25: with stock 24 the count can reach
				// 1, and a further press goes to 2 and back to 1.
				if (this.selectedCount + currentLevel > 25)
					this.selectedCount -= 1;

				// The quantity stays within what money pays for at the item's price, as tryBuy
				// checks.
				if (super.owner.nurse.money - this.selectedCount * MainCanvas.config.itemPrices[this.selectedIndex] < 0)
					this.selectedCount -= 1;
				break;
			case 6:
				this.selectedCount -= 1;

				// The count does not go below 0.
				if (this.selectedCount < 0)
					this.selectedCount += 1;
				break;
			case 35:
				this.state = 3;
				break;
			case -7:
				// Only sets the flag; update makes the switch.
				this.exitRequested = true;
				break;
			case 8:
				tryBuy(this.selectedIndex, this.selectedCount);

				// tryBuy can refuse without notice; a non-zero count is cleared either way, so the
				// player has to choose the quantity again.
				if (this.selectedCount == 0) {
					return;
				}
				this.selectedCount = 0;
				break;
			case 49:
			case 50:
			case 51:
			case 52:
			case 53:
			case 54:
			case 55:
			case 56:
			case 57:
				// Key 49 selects cell 0 and key 57 selects cell 8; the pending quantity is cleared
				// only when the cell actually changes.
				if (this.selectedIndex != digit - 49) {
					this.selectedCount = 0;
					this.selectedIndex = (digit - 49);
				}
				break;
			}

			break;
		case 3:
			// Any key closes the description box.
			this.state = 1;
		case 2:
		}
	}

	public final void paint(Graphics g) {
		switch (this.state) {
		case 1:
			drawMain(g);

			break;
		case 3:
			drawMain(g);

			// Wraps the first description entry into lines of 13 characters. A 30-character text
			// gives 3 lines and a box 56 pixels high at y 132, showing characters 0–12, 13–25 and
			// 26–29; the last line takes the rest of the string once a full 13 would run past the
			// end.
			String desc = MainCanvas.config.itemDescriptions[this.selectedIndex][0];
			int dlen = desc.length();
			int lines = (dlen + 13 - 1) / 13;
			int boxH = lines * 16 + 8;
			int boxY = (320 - boxH) / 2;

			DrawHelper.drawFramedRect(g, 10, boxY, 220, boxH, GameData.mode, GameData.colorShadow,
					GameData.colorSelect);

			g.setColor(GameData.mode);

			for (int i = 0; i < lines; i++) {
				int baseX = i * 13;

				if ((i + 1) * 13 > dlen)
					g.drawString(desc.substring(baseX), 15, boxY + 5 + 16 * i, 0);
				else
					g.drawString(desc.substring(baseX, baseX + 13), 15, boxY + 5 + 16 * i, 0);
			}
		case 2:
		}
	}
}

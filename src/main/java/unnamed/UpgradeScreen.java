/*
 * Lets the nurse buy a higher tier, up to the top tier 4, paying money once reputation is high
 * enough. mode 1 shows three upgrade choices with a cursor; FIRE calls tryUpgrade and moves to
 * mode 2. mode 2 draws the success or fail picture or, when maxLevel is set, a top-level message.
 * loadImages opens straight in mode 2 when the tier is already 4. As on the other screens, keys
 * only set leaving and update performs the switch back to the ward screen.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Upgrade screen
 */
public final class UpgradeScreen extends BaseScreen {
    /** True if the nurse has reached max level */
    public boolean maxLevel = false;
    /** Menu cursor position */
    public int cursor;
    /** Screen mode */
    public int mode;
    /** True if purchase was successful */
    private boolean purchaseOk = false;
    /** Menu background image */
    private static Image menuBackImage;
    /** Back button image */
    private static Image backButton;
    /** Game font image */
    private static Image numberFont;
    /** Consists of all of the level pictures */
    private static Image levelSheet;
    /** One picture per level, shown after a successful upgrade */
    private static Image hospitalSheet;
    /** Money image */
    private static Image moneyImage;
    /** Level title image */
    private static Image levelFrame;
    /** Cursor image */
    private static Image mouseImage;
    /** Con instruction */
    private static Image con1Image;
    /** Con instruction */
    private static Image con2Image;
    /** Consolidation success image */
    private static Image conSuccessImage;
    /** Consolidation failed image */
    private static Image conFailImage;
    /** True if the menu is being left to a new menu */
    private boolean leaving;

    /**
     * Creates a new UpgradeScreen object.
     */
    public UpgradeScreen() {
        maxLevel = false;
        leaving = false;
    }

    /**
     * @see unnamed.BaseScreen#loadImages()
     */
    public final void loadImages() {
        // At tier 4 nothing is left to buy, so the list is skipped.
        if (owner.nurse.tier == 4) {
            mode = 2;
        } else {
            mode = 1;
        }
        leaving = false;

        try {
            con1Image = Image.createImage("/con1.png");
            con2Image = Image.createImage("/con2.png");
            conSuccessImage = Image.createImage("/con_success.png");
            conFailImage = Image.createImage("/con_fail.png");
            menuBackImage = Image.createImage("/menu_back.png");
            backButton = Image.createImage("/back.png");
            levelFrame = Image.createImage("/level.png");
            levelSheet = Image.createImage("/level1.png");

            mouseImage = Image.createImage("/mouse.png");
            moneyImage = Image.createImage("/money.png");
            numberFont = Image.createImage("/number2.png");
            hospitalSheet = Image.createImage("/hospital.png");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * @see unnamed.BaseScreen#update()
     */
    public final void update() {
        if (leaving) {
            leaving = false;
            owner.switchTo(owner.wardScreen);
        }
    }

    /**
     * @see unnamed.BaseScreen#unloadImages()
     */
    public final void unloadImages() {
        con1Image = null;
        con2Image = null;
        conSuccessImage = null;
        conFailImage = null;
        menuBackImage = null;
        backButton = null;
        levelFrame = null;
        levelSheet = null;
        mouseImage = null;
        moneyImage = null;
        numberFont = null;
        hospitalSheet = null;
    }

    /**
     * Draw the upgrade screen to the canvas
     * 
     * @param g
     *            The graphics object to draw to
     */
    private void drawScreen(Graphics g) {
        int padding = 10;
        int content_x;
        int content_y;
        int content2_y;
        int text_y;
        int image_x;
        int image_y;
        int num_x;
        int num2_y;
        int numb_y;
        int money_y;
        int mouse_y;
        int levelId;
        int backX;
        int backY;
        int number_x;
        int number_y;
        image_x = padding;
        image_y = padding;
        backX = 240 - backButton.getWidth();
        backY = 320 - backButton.getHeight();
        
        int level_height = levelSheet.getHeight() / 4;
        int level_width = levelSheet.getWidth();
        int level_x = 240 - level_width - padding;
        content_x = padding;
        // The vertical layout stacks levelFrame, con1Image and con2Image, and the prices and
        // reputation are drawn at fixed offsets into con2Image.
        content_y = image_y + levelFrame.getHeight();
        content2_y = content_y + con1Image.getHeight();
        text_y = content2_y + 21;
        number_y = content2_y + 48;
        
        number_x = padding + 182;
        numb_y = content2_y + 75;
        money_y = 320 - moneyImage.getHeight() - 5;
        
        num_x = padding + moneyImage.getWidth() - 10;
        num2_y = 320 - moneyImage.getHeight() - 5;
        
        mouse_y = content_y + 39;

        g.drawImage(menuBackImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.drawImage(backButton, backX, backY, Graphics.TOP | Graphics.LEFT);
        g.drawImage(levelFrame, image_x, image_y, Graphics.TOP | Graphics.LEFT);

        // The level sheet holds four frames stacked vertically; the clip is one frame tall and the
        // sheet is shifted up by tier-1 frames, so with 80-pixel frames tier 3 draws it at y
        // 10-160 and rows 160 to 239 show.
        levelId = owner.nurse.tier - 1;
        g.setClip(level_x, padding, level_width, level_height);
        g.drawImage(levelSheet, level_x, padding - (levelId * level_height),
                    Graphics.TOP | Graphics.LEFT);
        // Reset the clip to the whole 240 by 320 screen so later images are not cut to the level
        // frame.
        g.setClip(0, 0, 240, 320);

        g.drawImage(con1Image, content_x, content_y, Graphics.TOP | Graphics.LEFT);
        g.drawImage(con2Image, content_x, content2_y, Graphics.TOP | Graphics.LEFT);
        
        g.drawImage(moneyImage, content_x, money_y, Graphics.TOP | Graphics.LEFT);
        // Reputation is drawn 75 pixels below con2Image's top, and money beside the money image at
        // the bottom.
        DrawHelper.drawDigits(owner.nurse.reputation, number_x, numb_y, g, numberFont, 10);
        DrawHelper.drawDigits(owner.nurse.money, num_x, num2_y, g, numberFont, 10);
        

        // cursor indexes upgradeCosts rows 0..2; at level 4 no option or price is drawn.
        if (owner.nurse.tier != 4) {
            int cost = MainCanvas.config.upgradeCosts[cursor][0];
            int pointCost = MainCanvas.config.upgradeCosts[cursor][1];
            
            // The cursor marker steps 23 pixels per row.
            g.drawImage(mouseImage, content_x + 45, mouse_y + cursor * 23, Graphics.TOP | Graphics.LEFT);

            // The money price goes 48 pixels below con2Image's top and the reputation needed 21
            // pixels below it.
            DrawHelper.drawDigits(cost, number_x, number_y, g, numberFont, 10);
            DrawHelper.drawDigits(pointCost, number_x, text_y, g, numberFont, 10);
        } 
    }

    /**
     * @see unnamed.BaseScreen#handleKey(int)
     */
    public final void handleKey(int keyCode) {
        int action = DrawHelper.isDigitOrStar(keyCode);

        if (action == -1) {
            action = lastAction;
        }

        switch (mode) {
        case 1:

            switch (action) {
            case -7:
                leaving = true;
                break;

            case Canvas.FIRE:
                purchaseOk = false;
                tryUpgrade(cursor);
                // The result view is entered whether or not the purchase worked.
                mode = 2;
                break;

            case Canvas.DOWN:
                // DOWN past row 2 wraps to tier-1, the first row above the current tier, and UP
                // below that wraps to 2; for tier 2 the cursor cycles through 1 and 2 only.
                cursor++;

                if (cursor > 2) {
                    cursor = owner.nurse.tier - 1;
                }

                break;

            case Canvas.UP:
                cursor--;

                if (cursor < (owner.nurse.tier - 1)) {
                    cursor = 2;
                }

                break;
            }

            break;

        case 2:

            // With maxLevel set any key leaves; otherwise only the four keys below do.
            if (maxLevel) {
                leaving = true;

                return;
            }

            // Each of these keys returns to the ward screen through update.
            switch (action) {
            case -7:
            case -6:
            case Canvas.FIRE:
            case Canvas.KEY_POUND:
                leaving = true;

                break;
            }

            break;
        }
    }

    /**
     * @see unnamed.BaseScreen#paint(javax.microedition.lcdui.Graphics)
     */
    public final void paint(Graphics g) {
        switch (mode) {
        case 1:
            drawScreen(g);

            break;

        case 2: {
            drawScreen(g);

            if (maxLevel) {
                String text = "您已经达到最高等级！";
                int width = 220;
                int text_x = 0;
                int text_y = 0;
                int lineHeight = 16;
                // The message is drawn one character at a time on a 16-pixel grid, 13 characters a
                // row; text shorter than a row is centred in the 220-pixel box, so 10 characters
                // give x = 10 + (220-160)/2 = 40.
                int linesNeeded = (text.length() + 13 - 1) / 13;
                int text_height = linesNeeded * lineHeight;
                int box_height = text_height + 8;
                text_y = (320 - text_height) / 2;

                if (13 > text.length()) {
                    text_x = 10 + ((width - text.length() * 16) / 2);
                    text_y += 4;
                } else {
                    text_x = 10 + 6;
                    text_y += 4;
                }

                // The box top matches the text block's top and is 8 pixels taller, and the text
                // sits 4 pixels down inside it.
                DrawHelper.drawFramedRect(g, 10, (320 - text_height) / 2, width,
                    box_height, GameData.mode, GameData.colorHighlight,
                    GameData.colorPink);
                g.setColor(GameData.mode);

                int length = text.length();

                for (int i = 0; i < length; i++) {
                    g.drawChar(text.charAt(i), text_x + (16 * (i % 13)),
                        text_y + (16 * (i / 13)), Graphics.TOP | Graphics.LEFT);
                }
            } else {
                if (!purchaseOk) {
                    int x = (240 - conFailImage.getWidth()) / 2;
                    int y = (320 - conFailImage.getHeight()) / 2;

                    g.drawImage(conFailImage, x, y, Graphics.TOP | Graphics.LEFT);
                } else {
                    int x = (240 - conSuccessImage.getWidth()) / 2;
                    int y = (320 - conSuccessImage.getHeight()) / 2;

                    g.drawImage(conSuccessImage, x, y, Graphics.TOP | Graphics.LEFT);

                    // The hospital sheet holds four pictures side by side; one picture is clipped
                    // at offset 10,34 inside the success image and the sheet is shifted left by
                    // tier-1 pictures. tryUpgrade has already raised the tier, so the new tier's
                    // picture shows.
                    int width = hospitalSheet.getWidth() / 4;
                    int height = hospitalSheet.getHeight();
                    x += 10;
                    y += 34;

                    g.setClip(x, y, width, height);
                    x -= ((owner.nurse.tier - 1) * width);

                    g.drawImage(hospitalSheet, x, y, Graphics.TOP | Graphics.LEFT);
                    g.setClip(0, 0, 240, 320);
                }
            }
        }

            break;
        }
    }

    /**
     * Attempts to upgrade to a new level
     * 
     * @param which
     */
    private void tryUpgrade(int which) {
        int cost = MainCanvas.config.upgradeCosts[which][0];
        int pointCost = MainCanvas.config.upgradeCosts[which][1];

        // Money and reputation must both be strictly above the prices, so money equal to the cost
        // fails; only money is paid. The target tier which+2 must be above the current one, and a
        // purchase can skip tiers, for example from tier 1 with row 2 straight to tier 4.
        if ((owner.nurse.money > cost) && (owner.nurse.reputation > pointCost) &&
                (owner.nurse.tier < (which + 2))) {
            owner.nurse.tier = which + 2;
            owner.nurse.money -= cost;

            int levelId = owner.nurse.tier - 1;

            // The new level's spawn interval is copied into the ward screen, and the screen is flagged
            // as loaded.
            owner.wardScreen.cycleLength = MainCanvas.config.spawnIntervals[levelId];
            owner.wardScreen.firstRun = true;
            purchaseOk = true;
        } else {
            purchaseOk = false;
        }
    }
}

/*
 * Drives the title menu through menuState: 1 shows the cover, 0 the six-option list and 2 the
 * sound setting. handleKey only moves the cursor or sets selectPending, and the chosen option runs
 * on the next update through activateOption. That call starts a new game, loads the save, opens
 * settings, shows the about or help panel, or exits. The sound choice lives in soundOn and is kept
 * in the "setting" record store by persistSettings. loadGame copies the game save from the "nurse"
 * store into the owner's shared state.
 */
package unnamed;

import Engine.Midlet;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class MainMenuScreen extends BaseScreen {
	private static Image menuBackImage;
	private static Image coverImage;
	private static Image mouseImage;
	private static Image menuImage;
	private static Image menu2Image;
	private static Image soundImage;
	/**
	 * 0 means sound on and 1 muted; this is the single byte saved in the settings record.
	 */
	private byte soundOn = 0;
	private int cursor;
	private int menuState;
	/**
	 * Set by handleKey on a select key and consumed by update, which then runs the option under
	 * cursor.
	 */
	public boolean selectPending;

	@Override
	public final void loadImages() {
		selectPending = false;
		cursor = 0;
		// Every entry starts on the cover with the cursor at the top.
		menuState = 1;

		try {
			menuBackImage = Image.createImage("/menu_back.png");
			coverImage = Image.createImage("/cover.png");
			mouseImage = Image.createImage("/mouse.png");
			menuImage = Image.createImage("/menu.png");
			soundImage = Image.createImage("/sound.png");
			menu2Image = Image.createImage("/menu2.png");
			// Reads the saved sound setting, creating it with sound on if the store is empty,
			// before deciding whether music plays; when muted, play returns without starting. A
			// loop count of -1 repeats sound 1 without end.
			persistSettings(false);

			if (soundOn == 0) {
				owner.soundPlayer.setMuted(false);
			} else {
				owner.soundPlayer.setMuted(true);
			}

			owner.soundPlayer.play(1, -1);
		} catch (Exception e) {
			System.out.println("can not create RESOURCE");
		}
	}

	@Override
	public final void update() {
		if (selectPending) {
			selectPending = false;
			activateOption(cursor);
		}
	}

	@Override
	public final void unloadImages() {
		coverImage = null;
		menuImage = null;
		mouseImage = null;
		menuBackImage = null;

		soundImage = null;
		menu2Image = null;
	}

	private void drawSettings(Graphics g) {
		try {
			int rect_y = 0;
			int rect_x = 0;
			int rect_width = soundImage.getWidth();
			int rect_height = soundImage.getHeight();

			int image_x;
			int image_y;

			// Centres the settings image on 240x320.
			rect_y = (320 - rect_height) / 2;
			rect_x = (240 - rect_width) / 2;

			image_y = rect_y;
			image_x = rect_x;

			g.drawImage(soundImage, image_x, image_y, Graphics.TOP
					| Graphics.LEFT);

			// The marker sits over the left choice for sound on and over the right one for muted.
			if (soundOn == 0) {
				g.drawImage(mouseImage, image_x + 17, image_y + 68,
						Graphics.TOP | Graphics.LEFT);
			} else {
				g.drawImage(mouseImage, image_x + 97, image_y + 68,
						Graphics.TOP | Graphics.LEFT);
			}
		} catch (Exception e) {
			System.out.println(e.toString() + "in drawSettingUI");
		}
	}

	@Override
	public final void handleKey(int keyCode) {
		int action = DrawHelper.isDigitOrStar(keyCode);

		if (action == -1) {
			action = lastAction;
		}

		switch (menuState) {
		case 0:

			switch (action) {
			case Canvas.UP:
				cursor--;

				// The cursor wraps over the six options 0 to 5.
				if (cursor < 0) {
					cursor = 5;
				}

				break;

			case Canvas.DOWN:
				cursor++;

				if (cursor > 5) {
					cursor = 0;
				}

				break;

			case -6:
			case Canvas.FIRE:
				selectPending = true;

				break;

			case -7:
				menuState = 1;

				break;
			}

			break;

		case 2:

			switch (action) {
			case Canvas.LEFT:
			case Canvas.RIGHT:
				// LEFT and RIGHT both flip between 0 and 1. Only a select key saves the change;
				// leaving with -7 keeps it in memory until option 2 reloads the stored value.
				soundOn = (byte) ((soundOn + 1) % 2);

				break;

			case -6:
			case Canvas.FIRE:
				if (soundOn == 0) {
					owner.soundPlayer.setMuted(false);
					owner.soundPlayer.play(1, -1);
				} else {
					owner.soundPlayer.stop();
					owner.soundPlayer.setMuted(true);
				}

				persistSettings(true);
				menuState = 0;

				break;

			case -7:
				menuState = 0;
			}

			break;

		case 1:

			switch (action) {
			// From the cover, only key code -7 opens the option list, always at the first option.
			case -7:
				cursor = 0;
				menuState = 0;

				break;
			}

			break;
		}
	}

	/**
	 * The read order fixes the save format: money, reputation, tier, 9 item stocks, 6 unlock flags, 8
	 * achievements, 6 slots of six ints plus a UTF code, the start date as year, month and day,
	 * occupiedBeds, then firstRun. A missing record or short data throws part-way, leaving
	 * earlier fields overwritten; the error is only printed.
	 */
	private void loadGame() {
		try {
			DataInputStream dataInput = null;
			RecordStore recordStore = null;
			recordStore = RecordStore.openRecordStore("nurse", true);

			byte[] data;
			// The store is closed even when reading record 1 throws; parsing then works on the
			// copied bytes.
			try {
				data = recordStore.getRecord(1);
			} finally {
				recordStore.closeRecordStore();
			}
			ByteArrayInputStream byteInput = new ByteArrayInputStream(data);
			dataInput = new DataInputStream(byteInput);
			int i = 0;

			owner.nurse.money = dataInput.readInt();
			owner.nurse.reputation = dataInput.readInt();
			owner.nurse.tier = dataInput.readInt();

			for (i = 0; i < 9; i++) {
				owner.nurse.itemStock[i] = dataInput.readInt();
			}

			for (i = 0; i < 6; i++) {
				owner.nurse.unlockedFlags[i] = dataInput.readBoolean();
			}

			for (i = 0; i < 8; i++) {
				owner.nurse.achievements[i] = dataInput.readBoolean();
			}

			for (i = 0; i < 6; i++) {
				owner.slots[i].health = dataInput.readInt();
				owner.slots[i].location = dataInput.readInt();
				owner.slots[i].bed = dataInput.readInt();
				owner.slots[i].illness = dataInput.readInt();
				owner.slots[i].quantity = dataInput.readInt();
				owner.slots[i].progress = dataInput.readInt();
				owner.slots[i].code = dataInput.readUTF();
			}

			owner.startDate.year = dataInput.readInt();
			owner.startDate.month = dataInput.readInt();
			owner.startDate.day = dataInput.readInt();
			owner.wardScreen.occupiedBeds = dataInput.readInt();
			owner.wardScreen.firstRun = dataInput.readBoolean();
			dataInput.close();
			byteInput.close();
			System.gc();
		} catch (Exception e) {
			System.out.println(e.toString());
		}
	}

	@Override
	public final void paint(Graphics g) {
		g.drawImage(menuBackImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		g.drawImage(coverImage, 0, 0, Graphics.TOP | Graphics.LEFT);

		switch (menuState) {
		case 0:
			int options_x = 0;
			int options_y = 0;
			int width = menuImage.getWidth();

			int height = menuImage.getHeight();

			options_y = 320 - height - 10;
			options_x = 240 - width - 2;
			g.drawImage(menuImage, options_x, options_y, Graphics.TOP
					| Graphics.LEFT);
			// Option rows are 22 pixels apart from y 165, so cursor 5 puts the marker at y 275.
			g.drawImage(mouseImage, 130, 165 + (cursor * 22), Graphics.TOP
					| Graphics.LEFT);

			break;

		case 1:

			options_x = 240 - menu2Image.getWidth();
			options_y = 320 - menu2Image.getHeight();

			g.drawImage(menu2Image, options_x, options_y, Graphics.TOP
					| Graphics.LEFT);

			break;

		case 2:
			drawSettings(g);

			break;
		}
	}

	private void activateOption(int option) {
		switch (option) {
		case 0: {
			owner.soundPlayer.stop();
			// A new game resets the nurse to the configured starting values and empties the ward's
			// beds before switching.
			owner.nurse.reset(MainCanvas.config.startMoney,
					MainCanvas.config.startReputation, MainCanvas.config.startTier);
			owner.wardScreen.occupiedBeds = 0;
			owner.switchTo(owner.wardScreen);

			return;
		}

		case 1: {
			loadGame();

			// Zero money after loading is taken as no usable save, so the nurse is reset to the
			// starting values.
			if (owner.nurse.money == 0) {
				owner.nurse.reset(MainCanvas.config.startMoney,
						MainCanvas.config.startReputation, MainCanvas.config.startTier);
			}

			owner.soundPlayer.stop();

			owner.switchTo(owner.wardScreen);

			return;
		}

		case 2: {
			// Re-reading the store discards any toggle that was not saved, so the settings view
			// starts from the stored value.
			persistSettings(false);
			menuState = 2;
			return;
		}

		case 3:
			Display.getDisplay(owner.midlet).setCurrent(owner.aboutPanel);
			return;

		case 4:
			Display.getDisplay(owner.midlet).setCurrent(owner.helpPanel);

			return;

		case 5:
			Midlet.instance.exit();

			return;
		}
	}

	private void persistSettings(boolean save) {
		try {
			RecordStore recordStore = null;

			recordStore = RecordStore.openRecordStore("setting", true);

			// Record IDs start at 1, so the next ID minus 1 counts the records ever added, and a
			// fresh store gives 0. Because saving deletes and recreates the store, the one record
			// is always ID 1.
			int numRecords = recordStore.getNextRecordID() - 1;

			if ((save) || (numRecords == 0)) {
				recordStore.closeRecordStore();
				RecordStore.deleteRecordStore("setting");
				recordStore = RecordStore.openRecordStore("setting", true);

				// Only an empty store sets the default of sound on; an explicit save keeps the
				// current soundOn.
				if (numRecords == 0) {
					soundOn = 0;
				}

				// Only the first byte of the buffer is written and read.
				byte[] data = new byte[3];
				data[0] = soundOn;
				recordStore.addRecord(data, 0, 1);
				recordStore.closeRecordStore();
			} else {
				byte[] data = new byte[3];
				recordStore.getRecord(1, data, 0);
				soundOn = data[0];
				recordStore.closeRecordStore();
			}
		} catch (Exception e) {
			System.out.println("in savesetting" + e);
			e.printStackTrace();
		}
	}
}

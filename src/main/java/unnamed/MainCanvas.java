/*
 * Runs the game on a full-screen canvas. Once startTimer is called, GameTask fires every 66 ms: it
 * carries out any deferred screen switch, updates the overlay and the active screen, then requests
 * a repaint. Screens registered in a ten-slot array are selected by id. switchScreen unloads the
 * outgoing screen's images and loads the new screen's images on a separate thread, while busy
 * holds off keys and ticks and paint shows a loading message. Key presses become lastAction values
 * and handleKey calls. The paused, busy, painting and pendingId flags coordinate the timer thread,
 * the loader thread and the paint and key callbacks.
 */
package unnamed;

import Engine.Midlet;

import com.nokia.mid.ui.FullCanvas;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class MainCanvas extends FullCanvas {

	/**
	 * Start of the current one-second frame-counting window; at 0, the first tick opens a new
	 * window at once.
	 */
	public long windowStart = 0;
	public boolean running = true;

	/**
	 * True from the start of a screen switch until its image-loading thread finishes; meanwhile it
	 * blocks keys, ticks and normal painting.
	 */
	private boolean busy;
	private boolean painting;
	/**
	 * True only while GameTask runs the updates; switchScreen then stores the id in pendingId
	 * instead of switching.
	 */
	private boolean paused = false;

	public final Random random;
	/**
	 * Counts elapsed one-second windows; GameTask calls System.gc and resets it once it passes 7.
	 */
	private byte frameCounter;
	private Timer timer;
	public TimerTask gameTask;
	public Midlet midlet;
	private long lastFrameTime = 0;

	public long frameCount = 0;
	public static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	/**
	 * Key currently held down, or 0; further presses are ignored until a release clears it.
	 */
	private int lastKey = 0;

	/**
	 * Registered screens; each screen's id is its slot index here.
	 */
	private BaseScreen[] screens = new BaseScreen[10];
	private BaseScreen activeScreen = null;
	private BaseScreen nextScreen = null;
	/**
	 * Screen id waiting to be switched to on the next tick, or -1 when none is waiting.
	 */
	private byte pendingId = -1;
	public SplashScreen startScreen = null;
	public MainMenuScreen menuScreen = null;
	public NurseScreen wardScreen = null;
	public SoundPlayer soundPlayer = null;

	public int treatedBed = -1;
	public NurseData nurse;
	public CalendarDate startDate;
	public SaveSlot[] slots;
	public ReturnForm helpPanel = null;
	public ReturnForm aboutPanel = null;
	public AuxScreen auxScreen = null;
	public MenuScreen statusScreen = null;
	public UpgradeScreen shopScreen = null;
	public AdventureScreen skillShop = null;
	public static final GameData config = new GameData();

	/**
	 * Overlay painted after the active screen, and given keys and updates before it, when not
	 * null.
	 */
	private BaseScreen subScreen = null;

	public final void startTimer() {
		this.timer = new Timer();
		// The first run comes after 1 ms, then one every 66 ms, which is about 15 ticks a second.
		this.timer.schedule(this.gameTask, 1L, 66L);
	}

	public final void stopTimer() {
		this.timer.cancel();
		this.timer = null;
		// gameTask is nulled here, so a new task has to be assigned before startTimer runs again.
		this.gameTask.cancel();
		this.gameTask = null;
	}

	public final void hideNotify() {

		if (!this.running) {
			return;
		}
		this.running = false;
		// Releases a held key so it is not stuck down when the canvas comes back.
		if (this.lastKey != 0) {
			keyReleased(this.lastKey);
		}
		if (this.activeScreen == null)
			return;
	}

	public final void showNotify() {
		if (this.running)
			return;
		this.running = true;
		if (this.activeScreen == null)
			return;

		// Drops any key state left over from before the canvas was hidden.
		this.lastKey = 0;
	}

	public final void paint(Graphics g) {
		// Guards against nested paints; GameTask also skips its tick while this flag is set.
		if (this.painting)
			return;

		this.painting = true;
		try {
			g.setFont(font);
			// Normal drawing needs no pending switch and no load in progress; otherwise the
			// loading message is drawn.
			if ((this.pendingId == -1) && (!this.busy) && (this.activeScreen != null)) {
				this.activeScreen.paint(g);
				if (this.subScreen != null)
					this.subScreen.paint(g);
			} else if ((this.nextScreen == null) || (!BaseScreen.isReady())) {
				// Clears the full 240x320 screen; the text is centred on x 120.
				g.setClip(0, 0, 240, 320);
				g.setColor(0);
				g.fillRect(0, 0, 240, 320);
				g.setColor(255, 255, 255);
				g.drawString("读取中...", 120, 152, Graphics.HCENTER | Graphics.TOP);
			}
		} catch (Exception e) {
			System.out.println("paint:" + e.toString() + " at " + this.activeScreen.id);
		} finally {
			this.painting = false;
		}
	}

	private void switchScreen(byte id) {
		try {
			if (this.busy) {
				return;
			}
			// a switch requested during a frame update is deferred to the next tick
			if (this.paused) {
				this.pendingId = id;
				return;
			}
			this.busy = true;
			int i = 0;
			// Looks for the slot whose screen has this id. If none matches, i stays 0 and the
			// screen in slot 0 becomes active.
			for (int index = 0; index < 10; index++) {
				if ((this.screens[index] == null) || (this.screens[index].id != id)) {
					continue;
				}

				i = index;
				this.nextScreen = this.screens[index];
				break;
			}
			if (this.activeScreen != null) {
				// The outgoing screen drops its images and its last action before the garbage
				// collector runs, which frees memory before the next screen loads.
				this.activeScreen.unloadImages();
				this.activeScreen.lastAction = 0;
				this.activeScreen = null;
				System.gc();
			}
			if (this.screens[i] == null) {
				throw new NullPointerException("UI's ID is Null");
			}
			this.activeScreen = this.screens[i];
			this.activeScreen.lastAction = 0;

			// Loads the new screen's images off the timer thread. busy stays true until this
			// finishes, so ticks only repaint the loading message and keys are ignored.
			new Thread() {
				public final void run() {
					MainCanvas.this.nextScreen = MainCanvas.getActiveScreen(MainCanvas.this);
					MainCanvas.getActiveScreen(MainCanvas.this).loadImages();
					System.gc();

					MainCanvas.setBusy(MainCanvas.this, false);
					MainCanvas.setPendingId(MainCanvas.this, (byte) -1);
					MainCanvas.this.nextScreen = null;
				}
			}
			.start();

			// Forgets the held key so the new screen starts with none.
			this.lastKey = 0;
		} catch (Exception e) {
		}

		System.gc();
	}

	private void registerScreen(BaseScreen screen) {
		byte i;
		try {

			// Takes the first empty slot; when all 10 are full, the exception is swallowed and the
			// screen keeps id -1.
			for (i = 0; i < 10; i = (byte) (i + 1)) {
				if (this.screens[i] == null) {
					this.screens[i] = screen;
					this.screens[i].id = i;
					this.screens[i].owner = this;
					break;
				}
			}
			if (i >= 10)
				throw new IndexOutOfBoundsException("Index Error " + i);
		} catch (Exception localException) {
		}
	}

	public final void switchTo(BaseScreen screen) {
		switchScreen(screen.id);
	}

	public final void keyPressed(int keyCode) {
		try {
			// Handles one key at a time: presses are ignored while a key is held or a switch is
			// pending.
			if ((this.lastKey != 0) || (this.pendingId != -1))
				return;
			if ((this.activeScreen == null) || (this.busy))
				return;
			this.lastKey = keyCode;
			// The codes -6 and -7 are passed on as they are; every other code becomes a game
			// action through getGameAction.
			if ((keyCode == -6) || (keyCode == -7)) {
				if (this.subScreen != null) {
					this.subScreen.lastAction = keyCode;
				}
				this.activeScreen.lastAction = keyCode;
			} else {
				this.activeScreen.lastAction = super.getGameAction(keyCode);
				if (this.subScreen != null) {
					this.subScreen.lastAction = this.activeScreen.lastAction;
				}
			}
			if (this.subScreen != null) {
				// The overlay sees the key before the active screen does.
				this.subScreen.handleKey(keyCode);
			}
			this.activeScreen.handleKey(keyCode);
		} catch (Exception e) {
			System.out.println("keyPressed:" + e.toString() + " at " + this.activeScreen.id);
		}
	}

	public final void keyReleased(int keyCode) {
		try {
			if ((this.activeScreen == null) || (this.busy) || (this.pendingId != -1))
				return;
			// A release updates lastAction on both screens but calls handleKey only on the
			// overlay.
			this.lastKey = 0;
			if ((keyCode == -6) || (keyCode == -7)) {
				this.activeScreen.lastAction = keyCode;
				if (this.subScreen != null) {
					this.subScreen.lastAction = keyCode;
				}
			} else {
				this.activeScreen.lastAction = super.getGameAction(keyCode);
				if (this.subScreen != null) {
					this.subScreen.lastAction = this.activeScreen.lastAction;
				}
			}
			if (this.subScreen != null) {
				this.subScreen.handleKey(keyCode);
			}
		} catch (Exception e) {
			System.out.println("keyReleased:" + e.toString() + " at " + this.activeScreen.id);
		}
	}

	/**
	 * Runs the per-tick update of the overlay, then of the active screen.
	 */
	private void updateScreens() {
		try {
			if (this.activeScreen == null)
				return;
			if (subScreen != null)
				subScreen.update();
			activeScreen.update();
		} catch (Exception e) {
			System.out.println("Process:" + e.toString() + " at " + activeScreen.getClass().getName());
		}
	}

	/**
	 * Registration order fixes ids: startScreen 0, menuScreen 1, wardScreen 2, auxScreen 3,
	 * skillShop 4, shopScreen 5, statusScreen 6. soundPlayer is not registered.
	 */
	private void initGame() {

		this.treatedBed = -1;

		try {
			// If config fails to load, the error is printed and setup carries on.
			config.load();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		startScreen = new SplashScreen();
		menuScreen = new MainMenuScreen();
		wardScreen = new NurseScreen();
		statusScreen = new MenuScreen();
		auxScreen = new AuxScreen();
		skillShop = new AdventureScreen();
		shopScreen = new UpgradeScreen();

		soundPlayer = new SoundPlayer();
		nurse = new NurseData();

		slots = new SaveSlot[6];

		for (int i = 0; i < 6; i++) {
			slots[i] = new SaveSlot();
		}

		helpPanel = new ReturnForm("帮助", true, config);
		aboutPanel = new ReturnForm("关于", false, config);

		aboutPanel.previousScreen = this;
		aboutPanel.midlet = this.midlet;
		helpPanel.previousScreen = this;
		helpPanel.midlet = this.midlet;
		startDate = new CalendarDate(2006, 1, 1);

		registerScreen(startScreen);
		registerScreen(menuScreen);
		registerScreen(wardScreen);

		registerScreen(auxScreen);
		registerScreen(skillShop);
		registerScreen(shopScreen);
		registerScreen(statusScreen);


		// paused is still false here, so the switch starts at once.
		switchTo(startScreen);
	}

	public MainCanvas(Midlet midlet) {

		this.random = new Random();
		this.gameTask = new GameTask();

		for (byte i = 0; i < 10; i = (byte) (i + 1)) {
			this.screens[i] = null;
		}

		this.subScreen = null;

		this.midlet = midlet;
		this.painting = false;

		initGame();
	}

	public void reset() {
		// Rebuilds player data, save slots and panels but keeps the registered screens and config,
		// then returns to the main menu.
		this.treatedBed = -1;

		this.soundPlayer = new SoundPlayer();
		this.nurse = new NurseData();
		this.slots = new SaveSlot[6];

		for (int i = 0; i < 6; i++)
			this.slots[i] = new SaveSlot();
		this.helpPanel = new ReturnForm("帮助", true, config);
		this.aboutPanel = new ReturnForm("关于", false, config);

		this.aboutPanel.previousScreen = this;
		this.aboutPanel.midlet = this.midlet;
		this.helpPanel.previousScreen = this;
		this.helpPanel.midlet = this.midlet;
		this.startDate = new CalendarDate(2006, 1, 1);

		switchTo(this.menuScreen);
	}

	final class GameTask extends TimerTask {
		public final void run() {

			try {

				if (!MainCanvas.this.running) {
					return;
				}
				// A tick that finds paint running is dropped, not queued.
				if (isPainting(MainCanvas.this)) {
					return;
				}

				// While a switch is loading, the tick only repaints, so the loading message shows.
				if ((getActiveScreen(MainCanvas.this) == null) || isBusy(MainCanvas.this)) {
					MainCanvas.this.repaint();
					return;
				}

				if (getPendingId(MainCanvas.this) != -1) {
					// A switch deferred during the previous update runs now, and this tick ends
					// without an update.
					switchScreenById(MainCanvas.this, MainCanvas.getPendingId(MainCanvas.this));

					setPendingId(MainCanvas.this, (byte) -1);

					return;
				}

				// paused is true only around the update. A switch requested from update is
				// therefore stored in pendingId rather than run mid-update.
				setPaused(MainCanvas.this, true);
				setLastFrameTime(MainCanvas.this, System.currentTimeMillis());

				tickActive(MainCanvas.this);

				MainCanvas.this.repaint();

				setPaused(MainCanvas.this, false);

				MainCanvas.this.frameCount = (MainCanvas.this.frameCount + 1L);

				// Once more than 1000 ms have passed since windowStart, the window restarts and
				// frameCounter goes up. When it passes 7, at the eighth window (at least 8
				// seconds), the garbage collector runs and the counter restarts at 0.
				if (getLastFrameTime(MainCanvas.this) - MainCanvas.this.windowStart > 1000L) {
					MainCanvas.this.frameCount = 0L;
					MainCanvas.this.windowStart = getLastFrameTime(MainCanvas.this);

					incrementFrameCounter(MainCanvas.this);
				}

				if (getFrameCounter(MainCanvas.this) > 7L) {
					System.gc();
					setFrameCounter(MainCanvas.this, (byte) 0);
				}

			} catch (Exception ex) {
			}

		}
	}

	/**
	 * These static accessors let GameTask and the loading thread read and write the private
	 * fields; each setter returns the value it stored.
	 */
	public static BaseScreen setNextScreen(MainCanvas canvas, BaseScreen scr) {
		canvas.nextScreen = scr;
		return scr;
	}

	public static BaseScreen getActiveScreen(MainCanvas canvas) {
		return canvas.activeScreen;
	}

	public static byte getFrameCounter(MainCanvas canvas) {
		return canvas.frameCounter;
	}

	public static byte setFrameCounter(MainCanvas canvas, byte value) {
		canvas.frameCounter = value;
		return value;
	}

	public static byte incrementFrameCounter(MainCanvas canvas) {
		// Post-increment: returns the count as it was before adding one.
		return canvas.frameCounter++;
	}

	public static boolean isBusy(MainCanvas canvas) {
		return canvas.busy;
	}

	public static boolean setBusy(MainCanvas canvas, boolean value) {
		canvas.busy = value;
		return value;
	}

	public static byte getPendingId(MainCanvas canvas) {
		return canvas.pendingId;
	}

	public static byte setPendingId(MainCanvas canvas, byte value) {
		canvas.pendingId = value;
		return value;
	}

	public static boolean isPainting(MainCanvas canvas) {
		return canvas.painting;
	}

	public static void switchScreenById(MainCanvas canvas, byte id) {
		canvas.switchScreen(id);
	}

	public static boolean setPaused(MainCanvas canvas, boolean value) {
		canvas.paused = value;
		return value;
	}

	public static long getLastFrameTime(MainCanvas canvas) {
		return canvas.lastFrameTime;
	}

	public static long setLastFrameTime(MainCanvas canvas, long value) {
		canvas.lastFrameTime = value;
		return value;
	}

	public static void tickActive(MainCanvas canvas) {
		canvas.updateScreens();
	}
}

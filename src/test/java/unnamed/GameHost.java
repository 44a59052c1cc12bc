package unnamed;

import Engine.Midlet;

import java.lang.reflect.Field;
import java.util.TimerTask;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.microemu.app.Headless;

/**
 * Starts Engine.Midlet in MicroEmulator's headless host and drives it as the device does: keys
 * through MainCanvas.keyPressed/keyReleased, time through the canvas's own timer task, which the
 * tests run one tick at a time. Each tick's paint is done before the next tick, as some states move
 * on when they are painted.
 */
final class GameHost {
	static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, POUND = 35;

	static MainCanvas canvas;
	private static TimerTask task;
	private static Graphics screen;

	/** Launches the MIDlet when none runs, then takes its ticks over from the timer. */
	static MainCanvas start() {
		if (Midlet.instance == null) {
			Headless.main(new String[] { "--rms", "memory", "--resizableDevice", "240", "320",
					"--appclassloader", "system", "Engine.Midlet" });
			for (int i = 0; i < 500 && (Midlet.instance == null || Midlet.instance.canvas == null); i++) {
				sleep(10);
			}
			canvas = Midlet.instance.canvas;
			task = canvas.gameTask;
			canvas.stopTimer();
			sleep(100);
			screen = Image.createImage(240, 320).getGraphics();
		}
		return canvas;
	}

	/** The title cover with a new player, as after a start; chance is left out until a test sets it. */
	static MainCanvas title() {
		start();
		settle();
		canvas.reset();
		canvas.wardScreen.firstRun = true;
		MainCanvas.config.scenarioChance = 0;
		MainCanvas.config.offerChance = 0;
		settle();
		return canvas;
	}

	/** A new game from the title list, in the ward (state 0) or on its intro pages (state 15). */
	static NurseScreen newGame(boolean intro) {
		title();
		canvas.wardScreen.firstRun = intro;
		press(SOFT_RIGHT, FIRE);
		tick(2);
		return canvas.wardScreen;
	}

	static void press(int... keys) {
		for (int key : keys) {
			settle();
			canvas.keyPressed(key);
			canvas.keyReleased(key);
		}
	}

	/** Runs n ticks of the canvas's timer task, each after any screen switch has loaded. */
	static void tick(int n) {
		for (int i = 0; i < n; i++) {
			waitLoaded();
			waitPainted();
			task.run();
			canvas.serviceRepaints();
			waitPainted();
			canvas.paint(screen);
		}
		waitLoaded();
	}

	/** Ticks a minigame until its countdown is at 0: the next tick is its last before the timeout. */
	static void runDown() {
		for (int i = 0; i < 2000 && (Integer) get(canvas.wardScreen, "countdown") > 0; i++) {
			tick(1);
		}
	}

	/** Ticks until no screen switch is pending or loading. */
	static void settle() {
		for (int i = 0; i < 10 && (MainCanvas.getPendingId(canvas) != -1 || MainCanvas.isBusy(canvas)); i++) {
			tick(1);
		}
	}

	private static void waitPainted() {
		for (int i = 0; i < 2000 && MainCanvas.isPainting(canvas); i++) {
			sleep(1);
		}
	}

	private static void waitLoaded() {
		for (int i = 0; i < 1000 && MainCanvas.isBusy(canvas); i++) {
			sleep(5);
		}
	}

	static BaseScreen active() {
		settle();
		return MainCanvas.getActiveScreen(canvas);
	}

	/** Waits until the display shows d. */
	static boolean shows(Displayable d) {
		Display display = Display.getDisplay(Midlet.instance);
		for (int i = 0; i < 500 && display.getCurrent() != d; i++) {
			sleep(10);
		}
		return display.getCurrent() == d;
	}

	/** Reads a field that the game keeps private. */
	static Object get(Object owner, String name) {
		try {
			Field f = owner.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Types a minigame's sequence: arrows by their keys, digits by theirs. */
	static void type(String symbols) {
		for (int i = 0; i < symbols.length(); i++) {
			char c = symbols.charAt(i);
			press(c == 'U' ? UP : c == 'D' ? DOWN : c == 'L' ? LEFT : c == 'R' ? RIGHT : c);
		}
	}

	static byte[] record(String store) {
		try {
			RecordStore rs = RecordStore.openRecordStore(store, false);
			byte[] data = rs.getRecord(1);
			rs.closeRecordStore();
			return data;
		} catch (Exception e) {
			return null;
		}
	}

	static void deleteStore(String store) {
		try {
			RecordStore.deleteRecordStore(store);
		} catch (Exception e) {
			// not there
		}
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}

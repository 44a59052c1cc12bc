/*
 * Builds one MainCanvas on the first startApp, shows it and starts its timer; later startApp calls
 * only resume that canvas, and pauseApp hides it. exit stops the timer, clears the canvas and the
 * static instance, then tells the platform the MIDlet is finished.
 */
package Engine;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import unnamed.MainCanvas;

public class Midlet extends MIDlet {
	/** instance of the Midlet */
	public static Midlet instance;
	/** The maincanvas */
	public MainCanvas canvas;

	public Midlet() {
		instance = this;
	}

	/**
	 * @see javax.microedition.midlet.MIDlet#destroyApp(boolean)
	 */
	public final void destroyApp(boolean unconditional) {
	}

	/** Exit the application */
	public final void exit() {
		if (canvas != null) {
			canvas.stopTimer();
		}

		canvas = null;
		instance = null;
		notifyDestroyed();
	}

	/**
	 * @see javax.microedition.midlet.MIDlet#pauseApp()
	 */
	public final void pauseApp() {
		canvas.hideNotify();
	}

	/**
	 * @see javax.microedition.midlet.MIDlet#startApp()
	 */
	public final void startApp() {
		Display display = Display.getDisplay(this);
		Displayable current = display.getCurrent();

		// A null current displayable marks the first start; on a resume, canvas already exists.
		if (current == null) {
			canvas = new MainCanvas(this);

			Display.getDisplay(this).setCurrent(canvas);
			canvas.startTimer();
		} else {
			canvas.showNotify();
		}
	}
}

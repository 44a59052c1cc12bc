/*
 * Checks the launch. The about panel shows the loaded config text, the logo screen is still active
 * at frame 2 after 225 ticks, and a key then skips to the title cover in menuState 1.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static unnamed.GameHost.active;
import static unnamed.GameHost.get;
import static unnamed.GameHost.press;
import static unnamed.GameHost.tick;

import javax.microedition.lcdui.StringItem;

import org.junit.Test;

public class StartTest {
	@Test
	public void configLoadsAndTheLogosFadeThenAKeySkipsToTheCover() {
		MainCanvas canvas = GameHost.start();
		// description is the last value that /data/param.bin holds
		assertEquals(MainCanvas.config.aboutText, ((StringItem) canvas.aboutPanel.get(0)).getText());
		assertSame(canvas.startScreen, active());

		// Even after 225 ticks the logos have not moved on by themselves; only the key press below
		// leaves them.
		tick(225);
		assertSame(canvas.startScreen, active());
		assertEquals((byte) 2, get(canvas.startScreen, "frame"));

		press('5');
		tick(2);
		assertSame(canvas.menuScreen, active());
		assertEquals(1, get(canvas.menuScreen, "menuState"));
	}
}

/*
 * Drives the game's endings through GameHost: passing the final exam, timing it out, and running
 * out of money. The exam helper starts from a ward whose goals are met and leaves it in state 16.
 * The closing helper pages through state 18 to state 19, where the page count equals the chosen
 * text array's length, then waits for the rising text before a key returns to the title menu.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.GameHost.*;

import javax.microedition.media.Player;

import org.junit.Test;

public class EndingTest {
	private final GameData config = MainCanvas.config;

	/** From the ward at the top tier with the goals met, through the hint pages to the exam. */
	private NurseScreen exam() {
		NurseScreen ward = newGame(false);
		NurseData nurse = canvas.nurse;
		nurse.tier = 4;
		nurse.money = config.winThresholds[0];
		nurse.reputation = config.winThresholds[1];
		for (int i = 0; i < 6; i++) {
			nurse.unlockedFlags[i] = true;
		}
		// The goals are set after newGame has already run, so these two ticks are what bring the
		// ward to state 17.
		tick(2);
		assertEquals(17, ward.state);
		// Key 5 with a tick pages through state 17. The bound of 30 only stops a stuck screen,
		// which the assertion below then reports.
		for (int i = 0; i < 30 && ward.state == 17; i++) {
			press('5');
			tick(1);
		}
		assertEquals(16, ward.state);
		return ward;
	}

	/** Pages through the closing texts and waits for the rising text; its key goes back to the title. */
	private void closing(NurseScreen ward, int pages) {
		for (int i = 0; i < 30 && ward.state == 18; i++) {
			press('5');
			tick(1);
		}
		assertEquals(19, ward.state);
		assertEquals(pages, ward.patientIndex);
		// The key is taken only once actionReady is set, so the loop ticks until then, bounded at
		// 1000.
		for (int i = 0; i < 1000 && !(Boolean) get(ward, "actionReady"); i++) {
			tick(1);
		}
		press('5');
		assertSame(canvas.menuScreen, active());
	}

	@Test
	public void theGoalsMetAtTheTopTierLeadThroughTheFinalExamToTheTitle() {
		NurseScreen ward = exam();
		assertEquals(Player.STARTED, canvas.soundPlayer.player.getState());
		String pattern = (String) get(ward, "pattern");
		assertEquals(40, pattern.length());
		// runDown leaves the countdown at 0, so the whole pattern is typed in the last tick before
		// the timeout and still counts as passed.
		runDown();
		type(pattern);
		tick(1);
		assertEquals(18, ward.state);
		assertTrue((Boolean) get(ward, "inProgress"));
		closing(ward, config.examPassTexts.length);
	}

	@Test
	public void aTimedOutFinalExamShowsTheFailurePages() {
		NurseScreen ward = exam();
		// With no key typed, one tick past examTime ends the exam unpassed.
		tick(config.examTime + 1);
		assertEquals(18, ward.state);
		assertFalse((Boolean) get(ward, "inProgress"));
		closing(ward, config.examFailTexts.length);
	}

	@Test
	public void runningOutOfMoneyEndsTheGameThroughTheClosingPages() {
		NurseScreen ward = newGame(false);
		canvas.nurse.money = -1;
		tick(1);
		assertEquals(18, ward.state);
		closing(ward, config.gameOverTexts.length);
		// SOFT_RIGHT then FIRE picks the new-game entry from the title list, as newGame does. Here
		// the ward is expected to open in state 15.
		press(SOFT_RIGHT, FIRE);
		tick(2);
		assertEquals(15, canvas.wardScreen.state);
	}
}

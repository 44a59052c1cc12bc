/*
 * Tests the title menu and what it reaches: the list cursor, new game, continue from the "nurse"
 * record store, the sound setting kept in the "setting" store, the about and help panels, and
 * exit. Every test starts from GameHost.title, which resets the player, sets firstRun and turns
 * off random offers and events.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.GameHost.*;

import Engine.Midlet;

import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.StringItem;
import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.log.Logger;

public class TitleTest {
	private final GameData config = MainCanvas.config;

	@Test
	public void rightSoftKeyOpensTheListWhoseCursorWrapsAndGoesBack() {
		MainCanvas canvas = title();
		assertEquals(1, get(canvas.menuScreen, "menuState"));
		press(SOFT_RIGHT);
		assertEquals(0, get(canvas.menuScreen, "menuState"));
		// UP from the first entry wraps to index 5 and DOWN from there wraps back to 0.
		press(UP);
		assertEquals(5, get(canvas.menuScreen, "cursor"));
		press(DOWN);
		assertEquals(0, get(canvas.menuScreen, "cursor"));
		press(SOFT_RIGHT);
		assertEquals(1, get(canvas.menuScreen, "menuState"));
	}

	@Test
	public void newGameTakesThePlayerFromTheConfigAndOpensOnTheIntroPages() {
		NurseScreen ward = newGame(true);
		NurseData nurse = canvas.nurse;
		assertSame(ward, active());
		assertEquals(config.startMoney, nurse.money);
		assertEquals(config.startReputation, nurse.reputation);
		assertEquals(config.startTier, nurse.tier);
		// A new player holds 10 of each of nine items and has only the first two flags unlocked.
		assertArrayEquals(new int[] { 10, 10, 10, 10, 10, 10, 10, 10, 10 }, nurse.itemStock);
		assertArrayEquals(new boolean[] { true, true, false, false, false, false }, nurse.unlockedFlags);
		assertEquals(15, ward.state);
		// Key 5 pages the intro until state 0, where patientIndex equals the number of introTier1
		// pages.
		for (int i = 0; i < 20 && ward.state == 15; i++) {
			press('5');
			tick(1);
		}
		assertEquals(0, ward.state);
		assertEquals(config.introTier1.length, ward.patientIndex);
	}

	@Test
	public void continueBringsTheSavedGameBack() {
		NurseScreen ward = newGame(false);
		NurseData nurse = canvas.nurse;
		nurse.money = 4321;
		nurse.reputation = 77;
		nurse.tier = 2;
		nurse.itemStock[3] = 4;
		nurse.unlockedFlags[4] = true;
		nurse.achievements[7] = true;
		// Slot 2 gets a distinct value in each field so the reload can be checked field by field
		// in one string.
		SaveSlot slot = canvas.slots[2];
		slot.health = 55;
		slot.location = 2;
		slot.bed = 2;
		slot.illness = 1;
		slot.quantity = 3;
		slot.progress = 5;
		slot.code = "45";
		ward.occupiedBeds = 1;
		canvas.startDate.day = 9;
		// SOFT_LEFT, DOWN, FIRE saves from the in-game menu, which then sits in state 1.
		press(SOFT_LEFT, DOWN, FIRE);
		assertEquals(1, ward.state);

		// title() resets the player, so money reads 0 until continue loads the save.
		title();
		assertEquals(0, canvas.nurse.money);
		press(SOFT_RIGHT, DOWN, FIRE);
		tick(2);
		assertSame(ward, active());
		nurse = canvas.nurse;
		assertEquals(4321, nurse.money);
		assertEquals(77, nurse.reputation);
		assertEquals(2, nurse.tier);
		assertEquals(4, nurse.itemStock[3]);
		assertArrayEquals(new boolean[] { true, true, false, false, true, false }, nurse.unlockedFlags);
		assertTrue(nurse.achievements[7]);
		slot = canvas.slots[2];
		assertEquals("55 2 2 1 3 5 45", slot.health + " " + slot.location + " " + slot.bed + " "
				+ slot.illness + " " + slot.quantity + " " + slot.progress + " " + slot.code);
		// An unused slot comes back empty with health -1, and the date comes back with day 9.
		// cycleLength follows the reloaded tier 2 as spawnIntervals[1].
		assertEquals(-1, canvas.slots[0].health);
		assertEquals("2006 1 9", canvas.startDate.year + " " + canvas.startDate.month + " " + canvas.startDate.day);
		assertEquals(1, ward.occupiedBeds);
		assertEquals(config.spawnIntervals[1], ward.cycleLength);
		assertEquals(0, ward.state);
	}

	@Test
	public void continueWithNoSavedGameStartsANewOne() {
		// With the "nurse" store deleted, continue finds no save and begins a game with the
		// config's start values.
		deleteStore("nurse");
		MainCanvas canvas = title();
		press(SOFT_RIGHT, DOWN, FIRE);
		tick(2);
		assertSame(canvas.wardScreen, active());
		assertEquals(config.startMoney, canvas.nurse.money);
		assertEquals(config.startTier, canvas.nurse.tier);
	}

	@Test
	public void soundSettingIsStoredAndTheTitleMusicLoopsWhenItIsOn() {
		MainCanvas canvas = title();
		// Two DOWN reach the sound entry, whose view is menuState 2. There, LEFT then FIRE stores
		// byte 1, mutes, and leaves no player.
		press(SOFT_RIGHT, DOWN, DOWN, FIRE);
		tick(1);
		assertEquals(2, get(canvas.menuScreen, "menuState"));
		press(LEFT, FIRE);
		assertArrayEquals(new byte[] { 1 }, record("setting"));
		assertTrue(canvas.soundPlayer.muted);
		assertNull(canvas.soundPlayer.player);

		press(FIRE);
		tick(1);
		// On the title, RIGHT then FIRE stores byte 0 and starts the looping title music.
		press(RIGHT, FIRE);
		assertArrayEquals(new byte[] { 0 }, record("setting"));
		assertEquals(Player.STARTED, canvas.soundPlayer.player.getState());

		NurseScreen ward = newGame(false);
		// The in-game menu's fourth entry opens the same setting in state 23. There, RIGHT then
		// FIRE stores byte 1 and mutes.
		press(SOFT_LEFT, DOWN, DOWN, DOWN, FIRE);
		assertEquals(23, ward.state);
		press(RIGHT, FIRE);
		assertEquals(0, ward.state);
		assertArrayEquals(new byte[] { 1 }, record("setting"));
		assertTrue(canvas.soundPlayer.muted);
	}

	@Test
	public void theFirstRunStoresSoundOn() {
		MainCanvas canvas = title();
		press(SOFT_RIGHT, DOWN, DOWN, FIRE);
		tick(1);
		press(LEFT, FIRE);
		assertArrayEquals(new byte[] { 1 }, record("setting"));

		// With no "setting" record, title() writes byte 0, so a first run has sound on and the
		// music playing.
		deleteStore("setting");
		title();
		assertArrayEquals(new byte[] { 0 }, record("setting"));
		assertFalse(canvas.soundPlayer.muted);
		assertEquals(Player.STARTED, canvas.soundPlayer.player.getState());
	}

	@Test
	public void aboutAndHelpShowTheConfigTextsAndTheirBackCommandReturns() {
		MainCanvas canvas = title();
		press(SOFT_RIGHT, DOWN, DOWN, DOWN, FIRE);
		tick(1);
		assertTrue(shows(canvas.aboutPanel));
		assertEquals(config.aboutText, ((StringItem) canvas.aboutPanel.get(0)).getText());
		// The panel's Back command is fired by calling commandAction directly. shows() then polls
		// until the display is the canvas again.
		canvas.aboutPanel.commandAction(canvas.aboutPanel.backCommand, canvas.aboutPanel);
		assertTrue(shows(canvas));

		press(DOWN, FIRE);
		tick(1);
		assertTrue(shows(canvas.helpPanel));
		assertEquals(config.helpText, ((StringItem) canvas.helpPanel.get(0)).getText());
		canvas.helpPanel.commandAction(canvas.helpPanel.backCommand, canvas.helpPanel);
		assertTrue(shows(canvas));

		NurseScreen ward = newGame(false);
		// In the ward, two UP in the in-game menu reach help. After Back the ward is still in
		// state 2, the menu SOFT_LEFT opened.
		press(SOFT_LEFT, UP, UP, FIRE);
		assertTrue(shows(canvas.helpPanel));
		canvas.helpPanel.commandAction(canvas.helpPanel.backCommand, canvas.helpPanel);
		assertTrue(shows(canvas));
		assertEquals(2, ward.state);
	}

	@Test
	public void exitEndsTheMidlet() {
		MainCanvas canvas = title();
		List<String> hostLog = new Vector<String>();
		// MicroEmulator's log is gathered so the test can look for the notifyDestroyed message
		// once the MIDlet ends.
		Logger.addAppender(event -> hostLog.add(event.getMessage()));
		press(SOFT_RIGHT, UP);
		// the real timer runs the choice, as exit stops it
		canvas.gameTask = canvas.new GameTask();
		canvas.startTimer();
		press(FIRE);
		// Polls up to about three seconds for Midlet.instance to be cleared.
		for (int i = 0; i < 300 && Midlet.instance != null; i++) {
			sleep(10);
		}
		assertNull(Midlet.instance);
		assertTrue(hostLog.contains("notifyDestroyed"));
	}
}

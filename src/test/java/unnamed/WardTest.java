/*
 * Tests the ward: passing days, patients arriving and losing health, treatment and its typed
 * minigame, prescription offers, random events, the in-game and function menus, and a pause by the
 * host. The patient helper fills a slot by hand and raises occupiedBeds as well, since the ward's
 * count is expected to match the slots whose health is not -1. occupied recounts those slots to
 * check that match. Offers and events are left off by title and are raised to 20000 for a single
 * tick when a test wants one.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.GameHost.*;

import Engine.Midlet;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import org.junit.Test;

public class WardTest {
	private final GameData config = MainCanvas.config;

	/** A patient in bed index, as spawnPatient leaves one. */
	private SaveSlot patient(int index, int illness, String code) {
		// These values match a fresh arrival: full health, location 1, no items used yet, and the
		// given code.
		SaveSlot slot = canvas.slots[index];
		slot.health = 100;
		slot.location = 1;
		slot.bed = index;
		slot.illness = illness;
		slot.quantity = 0;
		slot.progress = 0;
		slot.code = code;
		// Without this step the ward's bed count would disagree with the filled slots.
		canvas.wardScreen.occupiedBeds++;
		return slot;
	}

	private int occupied() {
		int count = 0;
		for (SaveSlot slot : canvas.slots) {
			// Health -1 marks an empty slot.
			count += slot.health != -1 ? 1 : 0;
		}
		return count;
	}

	@Test
	public void timePassesPatientsArriveTheirHealthDrainsAndKeysMoveTheNurse() {
		NurseScreen ward = newGame(false);
		int day = canvas.startDate.day;
		// One tick past dayTicks moves the start date on by exactly one day.
		tick(config.dayTicks + 1);
		assertEquals(day + 1, canvas.startDate.day);

		for (int i = 0; i < 200 && ward.occupiedBeds == 0; i++) {
			tick(1);
		}
		assertEquals(1, occupied());
		SaveSlot slot = canvas.slots[0];
		// Stops at the one filled slot, whose existence the check above already proved.
		for (int i = 0; slot.health == -1; i++) {
			slot = canvas.slots[i + 1];
		}
		assertEquals(100, slot.health);
		tick(config.bedTicks + 1);
		assertTrue(slot.health < 100);

		// Number keys pick beds by index: key 3 selects bed 2 and key 6 selects bed 5.
		press('3');
		assertEquals(2, get(ward, "selectedBed"));
		press('6');
		assertEquals(5, get(ward, "selectedBed"));
	}

	@Test
	public void theBedTickDrainsHealthByLocationAndALostPatientCostsReputation() {
		NurseScreen ward = newGame(false);
		for (int location = 1; location <= 4; location++) {
			// One patient at each of locations 1 to 4 shows the drain per location over a bed
			// tick: 100 falls to 85, 80, 70 and 50.
			patient(location - 1, 0, "1").location = location;
		}
		SaveSlot lost = patient(4, 0, "1");
		// At location 1 this patient loses 15 and reaches 0. Its slot is emptied, the count drops
		// from 5 to 4, and reputation falls by 20.
		lost.health = 15;
		int stage = canvas.nurse.reputation;
		tick(config.bedTicks + 1);
		assertEquals("85 80 70 50", canvas.slots[0].health + " " + canvas.slots[1].health + " "
				+ canvas.slots[2].health + " " + canvas.slots[3].health);
		assertEquals(-1, lost.health);
		assertEquals(4, ward.occupiedBeds);
		assertEquals(stage - 20, canvas.nurse.reputation);
	}

	@Test
	public void spawnsStopAtTheTiersBedCap() {
		NurseScreen ward = newGame(false);
		ward.cycleLength = 0;
		// Once the first spawn interval has passed, each tier gets 20 ticks. The ward fills to 2
		// plus the tier and no further, for example 3 beds at tier 1 and 6 at tier 4.
		tick(config.spawnIntervals[0] + 1);
		for (int tier = 1; tier <= 4; tier++) {
			canvas.nurse.tier = tier;
			tick(20);
			assertEquals(2 + tier, ward.occupiedBeds);
			assertEquals(2 + tier, occupied());
		}
	}

	@Test
	public void patientCodesComeFromTheIllnessTitleRotatedToAscend() {
		NurseScreen ward = newGame(false);
		canvas.nurse.tier = 4;
		for (int i = 0; i < 6; i++) {
			canvas.nurse.unlockedFlags[i] = true;
		}
		ward.cycleLength = 0;
		tick(config.spawnIntervals[0] + 1);
		// Each round checks every code: one to three characters, each from its illness's
		// codeDigits, strictly ascending. It then empties all slots and zeroes the count so new
		// patients keep arriving.
		for (int round = 0; round < 15; round++) {
			tick(10);
			for (SaveSlot slot : canvas.slots) {
				String code = slot.code;
				if (slot.health == -1) {
					continue;
				}
				assertTrue(code, code.length() >= 1 && code.length() <= 3);
				for (int k = 0; k < code.length(); k++) {
					assertTrue(code, config.codeDigits[slot.illness].indexOf(code.charAt(k)) >= 0);
					assertTrue(code, k == 0 || code.charAt(k - 1) < code.charAt(k));
				}
				slot.health = -1;
			}
			ward.occupiedBeds = 0;
		}
	}

	@Test
	public void treatingAPatientUsesItsItemsAndPaysTheIllnessAndCodeRewards() {
		NurseScreen ward = newGame(false);
		NurseData nurse = canvas.nurse;
		SaveSlot slot = patient(3, 1, "45");
		int money = nurse.money;
		int stage = nurse.reputation;
		// Key 4 picks bed index 3 and FIRE opens it in state 22. Key 2 names illness 1, which
		// matches, and gives state 21. Keys 4 and 5 then use items 3 and 4, each going from 10 to
		// 9, and the minigame starts in state 25.
		press('4', FIRE);
		assertEquals(22, ward.state);
		press('2');
		assertEquals(21, ward.state);
		press('4', '5');
		assertEquals(25, ward.state);
		assertEquals(9, nurse.itemStock[3]);
		assertEquals(9, nurse.itemStock[4]);

		runDown();
		type((String) get(ward, "pattern"));
		tick(2);
		assertEquals(26, ward.state);
		assertTrue((Boolean) get(ward, "inProgress"));
		// The pay is the illness's mapData row plus one eventTable row per code digit, so code
		// "45" adds rows 3 and 4 for both money and reputation.
		assertEquals(money + config.mapData[1][0] + config.eventTable[3][0] + config.eventTable[4][0], nurse.money);
		assertEquals(stage + config.mapData[1][1] + config.eventTable[3][1] + config.eventTable[4][1], nurse.reputation);
		assertEquals(-1, slot.health);
		assertEquals(0, ward.occupiedBeds);
		press(FIRE);
		assertEquals(0, ward.state);
	}

	@Test
	public void aWrongPickCodeOrTimeoutFailsAndThePenaltyScalesWithTier() {
		NurseScreen ward = newGame(false);
		NurseData nurse = canvas.nurse;
		nurse.tier = 2;
		SaveSlot slot = patient(0, 0, "12");
		int money = nurse.money;
		int stage = nurse.reputation;
		// Key 2 names illness 1 for an illness-0 patient. The attempt fails at once, with no pay
		// and no health lost.
		press('1', FIRE, '2');
		assertEquals(26, ward.state);
		assertFalse((Boolean) get(ward, "inProgress"));
		assertEquals(money, nurse.money);
		assertEquals(100, slot.health);
		press(FIRE);

		// Key 1 names the right illness but item 3 does not fit code "12". The patient is lost,
		// and at tier 2 money drops by twice tileMap[0][0] while reputation drops by
		// tileMap[0][1].
		press(FIRE, '1', '3');
		tick(1);
		assertEquals(26, ward.state);
		assertEquals(-1, slot.health);
		assertEquals(money - 2 * config.tileMap[0][0], nurse.money);
		assertEquals(stage - config.tileMap[0][1], nurse.reputation);
		press(FIRE);

		slot = patient(0, 0, "12");
		// The right illness and items are used but no pattern is typed. After treatmentTime ticks
		// it times out with the same penalty, bringing the totals to four times tileMap[0][0] and
		// twice tileMap[0][1].
		press(FIRE, '1', '1', '2');
		assertEquals(25, ward.state);
		tick(config.treatmentTime + 1);
		assertEquals(26, ward.state);
		assertEquals(-1, slot.health);
		assertEquals(0, ward.occupiedBeds);
		assertEquals(money - 4 * config.tileMap[0][0], nurse.money);
		assertEquals(stage - 2 * config.tileMap[0][1], nurse.reputation);
		press(FIRE);
	}

	private void offer() {
		// offerChance is raised for one tick only, so exactly this tick brings an offer in state 5
		// and later ticks bring none.
		config.offerChance = 20000;
		tick(1);
		config.offerChance = 0;
		assertEquals(5, canvas.wardScreen.state);
	}

	@Test
	public void anAcceptedPrescriptionTypedInTimePaysItsReward() {
		NurseScreen ward = newGame(false);
		offer();
		int money = canvas.nurse.money;
		// FIRE accepts into state 24. The pattern is typed after runDown, and the pay is
		// prescriptionRewards at the offer's selectedPrescription.
		press(FIRE);
		assertEquals(24, ward.state);
		runDown();
		type((String) get(ward, "pattern"));
		tick(1);
		assertEquals(26, ward.state);
		assertTrue((Boolean) get(ward, "inProgress"));
		assertEquals(money + config.prescriptionRewards[ward.selectedPrescription], canvas.nurse.money);
		press(FIRE);
	}

	@Test
	public void aRejectedOrTimedOutPrescriptionPaysNothing() {
		NurseScreen ward = newGame(false);
		int money = canvas.nurse.money;
		offer();
		// RIGHT then FIRE declines and returns straight to state 0. SOFT_LEFT accepts instead, and
		// leaving the pattern untyped times out within 600 ticks with nothing paid.
		press(RIGHT, FIRE);
		assertEquals(0, ward.state);

		offer();
		press(SOFT_LEFT);
		assertEquals(24, ward.state);
		for (int i = 0; i < 600 && ward.state == 24; i++) {
			tick(1);
		}
		assertEquals(26, ward.state);
		assertFalse((Boolean) get(ward, "inProgress"));
		assertEquals(money, canvas.nurse.money);
		press(FIRE);
	}

	@Test
	public void aRandomEventAppliesItsRewardOrPenaltyOnLeaving() {
		NurseScreen ward = newGame(false);
		NurseData nurse = canvas.nurse;
		boolean[] seen = new boolean[2];
		// Events are forced until both a good and a bad one have been seen, up to 60 tries. A good
		// one adds its scenarioRewards row and a bad one subtracts its scenarioPenalties row,
		// applied when SOFT_RIGHT leaves state 14.
		for (int i = 0; i < 60 && !(seen[0] && seen[1]); i++) {
			config.scenarioChance = 20000;
			tick(1);
			config.scenarioChance = 0;
			assertEquals(14, ward.state);
			int index = (Integer) get(ward, "scenarioIndex");
			boolean good = (Boolean) get(ward, "acceptSelected");
			int[] change = good ? config.scenarioRewards[index] : config.scenarioPenalties[index];
			int sign = good ? 1 : -1;
			int money = nurse.money;
			int stage = nurse.reputation;
			press(SOFT_RIGHT);
			assertEquals(0, ward.state);
			assertEquals(money + sign * change[0], nurse.money);
			assertEquals(stage + sign * change[1], nurse.reputation);
			seen[good ? 1 : 0] = true;
		}
		assertTrue(seen[0] && seen[1]);
	}

	@Test
	public void inGameMenuShowsTheStatusSavesGoesBackAndReturnsToTheTitle() throws IOException {
		deleteStore("nurse");
		NurseScreen ward = newGame(false);
		// SOFT_LEFT opens the in-game menu in state 2, and FIRE on its first entry shows the
		// status screen until key 5 returns.
		press(SOFT_LEFT);
		assertEquals(2, ward.state);
		press(FIRE);
		assertSame(canvas.statusScreen, active());
		press('5');
		tick(2);
		assertSame(ward, active());
		assertEquals(0, ward.state);

		canvas.nurse.money = 2468;
		press(SOFT_LEFT, DOWN, FIRE);
		assertEquals(1, ward.state);
		byte[] saved = record("nurse");
		assertNotNull(saved);
		// The save record begins with money as a big-endian int, which DataInputStream.readInt
		// reads back as 2468.
		assertEquals(2468, new DataInputStream(new ByteArrayInputStream(saved)).readInt());
		press(FIRE);
		assertEquals(0, ward.state);

		// The third entry closes the menu and returns to state 0.
		press(SOFT_LEFT, DOWN, DOWN, FIRE);
		assertEquals(0, ward.state);

		ward.firstRun = false;
		// UP from the first entry wraps to the last one, which goes back to the title and sets
		// firstRun again.
		press(SOFT_LEFT, UP, FIRE);
		assertSame(canvas.menuScreen, active());
		assertTrue(ward.firstRun);
	}

	@Test
	public void functionMenuOpensTheThreeShopsAndCloses() {
		NurseScreen ward = newGame(false);
		BaseScreen[] shops = { canvas.auxScreen, canvas.skillShop, canvas.shopScreen };
		for (int entry = 0; entry < 3; entry++) {
			// POUND opens the function menu in state 3. Entries 0 to 2 open the item, skill and
			// upgrade shops, and SOFT_RIGHT leaves each one.
			press(POUND);
			assertEquals(3, ward.state);
			for (int i = 0; i < entry; i++) {
				press(DOWN);
			}
			press(FIRE);
			tick(2);
			assertSame(shops[entry], active());
			press(SOFT_RIGHT);
			tick(2);
			assertSame(ward, active());
		}

		// UP wraps to the last entry, which closes the menu. A second POUND closes it as well.
		press(POUND, UP, FIRE);
		assertEquals(0, ward.state);
		press(POUND, POUND);
		assertEquals(0, ward.state);
	}

	@Test
	public void pausedByTheHostTheTicksStopAndOnResumeTheyGoOn() {
		newGame(false);
		int day = canvas.startDate.day;
		// While paused, the ticks still run but the day does not change; after startApp the same
		// ticks move it on by one.
		Midlet.instance.pauseApp();
		tick(config.dayTicks + 1);
		assertEquals(day, canvas.startDate.day);
		Midlet.instance.startApp();
		tick(config.dayTicks + 1);
		assertEquals(day + 1, canvas.startDate.day);
	}
}

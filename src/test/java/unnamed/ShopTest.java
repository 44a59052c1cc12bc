/*
 * Tests the three shops that the ward's function menu opens: items, skills and tier upgrades. Each
 * test starts a new game, sets money, reputation, tier or stock directly on the player, works the
 * shop by keys, and checks what was paid and gained. The boundary cases pin down three rules. A
 * skill needs money and reputation of at least its cost. An upgrade needs strictly more than its
 * cost. Item purchases stop at maxItemStock and at what the money covers.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.GameHost.*;

import org.junit.Test;

public class ShopTest {
	private final GameData config = MainCanvas.config;

	/** Opens entry 0 (items), 1 (skills) or 2 (upgrade) of the ward's function menu. */
	private BaseScreen shop(int entry) {
		// POUND opens the function menu and DOWN moves to the entry before FIRE. The two ticks let
		// the screen switch load before active() reads it.
		press(POUND);
		for (int i = 0; i < entry; i++) {
			press(DOWN);
		}
		press(FIRE);
		tick(2);
		return active();
	}

	private void leave() {
		press(SOFT_RIGHT);
		tick(2);
		assertSame(canvas.wardScreen, active());
	}

	@Test
	public void theItemShopSellsTheChosenQuantityAtItsPrice() {
		newGame(false);
		NurseData nurse = canvas.nurse;
		AuxScreen aux = (AuxScreen) shop(0);
		assertSame(canvas.auxScreen, aux);
		int money = nurse.money;
		// Key 2 picks item index 1. Three UP and one DOWN set the quantity to 2, so the starting
		// stock of 10 becomes 12 and money falls by twice that item's price.
		press('2', UP, UP, UP, DOWN, FIRE);
		assertEquals(12, nurse.itemStock[1]);
		assertEquals(money - 2 * config.itemPrices[1], nurse.money);
		press(POUND);
		// POUND and key 5 move the item shop's own state from 1 to 3 and back, with no effect on
		// stock.
		assertEquals(3, get(aux, "state"));
		press('5');
		assertEquals(1, get(aux, "state"));
		leave();
	}

	@Test
	public void theItemShopRefusesPastTheLevelCapOrTheMoney() {
		newGame(false);
		NurseData nurse = canvas.nurse;
		shop(0);
		nurse.itemStock[0] = config.maxItemStock - 1;
		int money = nurse.money;
		// Two of item 0 are asked for while only one more fits under maxItemStock, and nothing at
		// all is sold.
		press('1', UP, UP, FIRE);
		assertEquals(config.maxItemStock - 1, nurse.itemStock[0]);
		assertEquals(money, nurse.money);

		nurse.itemStock[2] = 0;
		// With money one short of two items, only one is bought. For a price p, money goes from
		// 2p-1 to p-1.
		nurse.money = 2 * config.itemPrices[2] - 1;
		press('3', UP, UP, FIRE);
		assertEquals(1, nurse.itemStock[2]);
		assertEquals(config.itemPrices[2] - 1, nurse.money);
		leave();
	}

	@Test
	public void theSkillShopUnlocksAnIllnessForItsCost() {
		newGame(false);
		NurseData nurse = canvas.nurse;
		AdventureScreen skills = (AdventureScreen) shop(1);
		assertSame(canvas.skillShop, skills);
		int money = nurse.money;
		// Key 3 picks skill index 2, so unlockedFlags[2] is set and skillCosts[2][0] is taken from
		// money. Reputation is checked against the cost but not spent here.
		press('3', FIRE);
		assertTrue(nurse.unlockedFlags[2]);
		assertEquals(money - config.skillCosts[2][0], nurse.money);
		assertEquals(2, get(skills, "state"));
		assertTrue((Boolean) get(skills, "purchaseOk"));
		press(FIRE, POUND);
		assertEquals(3, get(skills, "state"));
		press('1');
		assertEquals(1, get(skills, "state"));
		leave();
	}

	@Test
	public void aSkillNeedsMoneyAndReputationOfAtLeastItsCostAndSellsOnce() {
		newGame(false);
		NurseData nurse = canvas.nurse;
		AdventureScreen skills = (AdventureScreen) shop(1);
		int[] cost = config.skillCosts[3];
		// Money and reputation are set to exactly the cost or one below, so the tests below pin
		// the "at least" rule for each of the two.
		nurse.money = cost[0] - 1;
		nurse.reputation = cost[1];
		press('4', FIRE);
		assertFalse((Boolean) get(skills, "purchaseOk"));
		nurse.money = cost[0];
		nurse.reputation = cost[1] - 1;
		press(FIRE, FIRE);
		assertFalse(nurse.unlockedFlags[3]);
		nurse.reputation = cost[1];
		press(FIRE, FIRE);
		assertTrue(nurse.unlockedFlags[3]);
		assertEquals(0, nurse.money);

		// Buying a skill already owned returns to state 1 and leaves money untouched.
		nurse.money = cost[0];
		press(FIRE, FIRE);
		assertEquals(1, get(skills, "state"));
		assertEquals(cost[0], nurse.money);
		leave();
	}

	@Test
	public void anUpgradeRaisesTheTierAndTheNewTiersIntroFollows() {
		NurseScreen ward = newGame(false);
		NurseData nurse = canvas.nurse;
		nurse.money = config.upgradeCosts[0][0] + 1000;
		nurse.reputation = config.upgradeCosts[0][1] + 100;
		UpgradeScreen upgrade = (UpgradeScreen) shop(2);
		assertSame(canvas.shopScreen, upgrade);
		press(FIRE);
		// The upgrade takes the tier from 1 to 2 and takes its money cost, so cost plus 1000
		// leaves 1000. The ward's cycleLength becomes spawnIntervals[1], the interval for the new
		// tier.
		assertEquals(2, nurse.tier);
		assertEquals(1000, nurse.money);
		assertEquals(config.spawnIntervals[1], ward.cycleLength);
		assertEquals(2, upgrade.mode);
		press(FIRE);
		tick(2);
		assertSame(ward, active());
		assertEquals(15, ward.state);

		// The ward is put back in state 0 and set to tier 4 directly. The upgrade screen then
		// reports maxLevel, and key 5 leaves it with the tier unchanged.
		ward.state = 0;
		nurse.tier = 4;
		shop(2);
		assertTrue(upgrade.maxLevel);
		assertEquals(2, upgrade.mode);
		press('5');
		tick(2);
		assertSame(ward, active());
		assertEquals(4, nurse.tier);
	}

	@Test
	public void anUpgradeNeedsMoreMoneyAndReputationThanItsCostAndOnlyGoesUp() {
		newGame(false);
		NurseData nurse = canvas.nurse;
		int[] cost = config.upgradeCosts[0];
		nurse.money = cost[0];
		nurse.reputation = cost[1] + 1;
		shop(2);
		// Money equal to the cost with reputation above it is refused. Reputation equal to the
		// cost with money above it is refused too. Both times the tier stays 1 and no money is
		// taken.
		press(FIRE, FIRE);
		tick(2);
		nurse.money = cost[0] + 1;
		nurse.reputation = cost[1];
		shop(2);
		press(FIRE, FIRE);
		tick(2);
		assertEquals(1, nurse.tier);
		assertEquals(cost[0] + 1, nurse.money);

		nurse.tier = 3;
		nurse.money = 99999;
		nurse.reputation = 9999;
		UpgradeScreen upgrade = (UpgradeScreen) shop(2);
		// At tier 3, cursor 0 asks for a lower tier. It is refused even with money and reputation
		// far above any cost.
		upgrade.cursor = 0;
		press(FIRE);
		assertFalse((Boolean) get(upgrade, "purchaseOk"));
		assertEquals(3, nurse.tier);
		assertEquals(99999, nurse.money);
	}
}

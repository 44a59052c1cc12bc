/*
 * Holds one player's money, reputation, tier and the per-item stock and flag arrays, which screens
 * such as AuxScreen read and change directly.
 */
package unnamed;

/**
 * Player state: money, reputation, tier, nine item stocks, six unlock flags and eight achievement
 * flags.
 */
public final class NurseData {
	public int money;
	public boolean[] unlockedFlags;
	public boolean[] achievements;
	public int reputation;
	public int tier;
	public int[] itemStock;

	public NurseData() {
		System.out.println("in the nurse init");

		this.money = 0;
		this.reputation = 0;
		this.tier = 1;

		// Nine entries, one per cell of AuxScreen's 3x3 grid, indexed by its selectedIndex.
		this.itemStock = new int[9];

		for (int i = 0; i < 9; i++) {
			this.itemStock[i] = 0;
		}
		this.unlockedFlags = new boolean[6];

		for (int i = 0; i < 6; i++) {
			this.unlockedFlags[i] = false;
		}
		this.achievements = new boolean[8];

		for (int i = 0; i < 8; i++)
			this.achievements[i] = false;
	}

	public final void reset(int startMoney, int startReputation, int startTier) {
		this.money = startMoney;
		this.reputation = startReputation;
		this.tier = startTier;
		// Starting a game replaces the arrays with new ones: every item stock is 10 and only the
		// first two unlock flags are set.
		this.itemStock = new int[9];

		for (int i = 0; i < 9; i++) {
			this.itemStock[i] = 10;
		}
		this.unlockedFlags = new boolean[6];

		for (int i = 0; i < 6; i++) {
			if (i < 2)
				this.unlockedFlags[i] = true;
			else {
				this.unlockedFlags[i] = false;
			}
		}
		this.achievements = new boolean[8];

		for (int i = 0; i < 8; i++)
			this.achievements[i] = false;
	}
}

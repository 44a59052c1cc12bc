package unnamed;

/**
 * Holds a slot of a saved file
 */
public final class SaveSlot {
    /**
     * A new slot holds -1 in these fields and an empty code until loadGame overwrites every
     * field.
     */
    public int health = -1;
    public int location = -1;
    public int bed = -1;
    public int illness = -1;
    public int quantity = -1;
    public int progress = 0;
    public String code = "";

    /**
     * Creates a new SaveSlot object.
     */
    public SaveSlot() {
    }
}

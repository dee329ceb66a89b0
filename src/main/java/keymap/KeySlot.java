package keymap;

/**
 * Device slot of a key code: a type (which byte of the report) and an index (the bit mask or value
 * within it).
 */
public class KeySlot {
    public final int type;
    public final int index;

    public KeySlot(int type, int index) {
        this.type = type;
        this.index = index;
    }

    public boolean matches(int type, int index) {
        return this.type == type && this.index == index;
    }
}

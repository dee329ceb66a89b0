package app.touch;

/**
 * Carries the two-byte index from a reply to target 3, command 84, the pair OadCommand uses.
 */
public class DfuIndexEvent {
    public boolean ready;
    private byte low;
    private byte high;
    private int index;

    public DfuIndexEvent(byte low, byte high) {
        this.low = low;
        this.high = high;
        index =  ByteUtils2.toInt(low, high);
    }

    public int getIndex() {
        return index;
    }

    @Override
    public String toString() {
        // Masking with 0xFF prints each byte as 0 to 255 instead of a negative value.
        return "DfuIndexEvent{" +
                "low=" + (low & 0xFF) +
                ", high=" + (high & 0xFF) +
                ", index=" + index +
                '}';
    }
}

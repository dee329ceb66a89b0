/*
 * Fixed-capacity byte array filled with -1 when constructed, and again on each reset. A reset
 * swaps in a freshly allocated array instead of clearing the old one.
 */
package app.touch;

import java.util.Arrays;

public class ResettableByteBuffer {

    protected final int capacity;
    protected byte[] data;

    public ResettableByteBuffer(int capacity) {
        this.capacity = capacity;
        this.allocateAndFill();
    }

    private void allocateAndFill() {
        this.data = new byte[this.capacity];
        Arrays.fill(this.data, (byte) -1);
    }

    public void reset()
    {
        this.allocateAndFill();
    }
}

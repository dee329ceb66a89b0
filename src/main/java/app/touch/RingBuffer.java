/*
 * Circular byte queue over an array of size plus reserve bytes. writePos is an absolute index, but
 * readPos sits reserve bytes behind the real read start, so dataStart() adds reserve back.
 * available() and freeSpace() derive the fill level from the two positions. write() and read()
 * copy in two pieces when a run crosses the array end. reset() refills the array and returns both
 * positions to the empty state.
 */
package app.touch;

public class RingBuffer extends ResettableByteBuffer {

    protected int reserve;
    protected int writePos;
    protected int readPos;

    public RingBuffer(int size)
    {
        // Default reserve of five: RingBuffer(10) gets a 15-byte array with 10 usable bytes.
        this(size, 5);
    }

    public RingBuffer(int size, int reserve)
    {
        super(size + reserve);
        this.reserve = reserve;
        // Replaces the array that super filled with -1, so a new buffer holds zeros until reset()
        // refills it with -1.
        this.data = new byte[this.capacity];
        // Empty state: writePos minus readPos equals reserve, so available() is 0 and freeSpace()
        // equals the requested size.
        this.writePos = this.reserve;
        this.readPos = 0;
    }

    @Override
    public void reset()
    {
        super.reset();
        this.writePos = this.reserve;
        this.readPos = 0;
    }

    public void write(byte[] data) {
        // The whole write is rejected rather than stored in part; when this throws, nothing is
        // copied and the positions stay as they were.
        if (data.length > this.freeSpace()) {
            throw new IllegalStateException("overflow in RingBuffer");
        }

        if (!this.isWrapped())
        {
            if (data.length <= this.capacity - this.writePos)
            {
                System.arraycopy(data, 0, this.data, this.writePos, data.length);
            } else
            {
                // Split copy at the array end. For example, with capacity 15 and writePos 13, 4
                // bytes go 2 to indices 13-14 and 2 to indices 0-1.
                int firstLength = this.capacity - this.writePos;
                System.arraycopy(data, 0, this.data, this.writePos, firstLength);
                System.arraycopy(data, firstLength, this.data, 0, data.length - firstLength);
            }
        } else
        {
            // With writePos behind readPos, the code copies in a single piece starting at
            // writePos.
            System.arraycopy(data, 0, this.data, this.writePos, data.length);
        }

        this.advanceWrite(data.length);
    }

    public byte[] read(int count) {
        // Requests beyond available() are clamped, so the result may be shorter than count, or
        // empty when nothing is buffered.
        if (count > this.available())
        {
            count = this.available();
        }

        byte[] ret = new byte[count];

        // Three cases. If the data lies before writePos, or the run ends before the array end, one
        // copy is enough; otherwise the run is split at the array end.
        if (this.dataStart() < this.writePos)
        {
            System.arraycopy(this.data, this.dataStart(), ret, 0, count);
        } else if (count < this.capacity - this.dataStart())
        {
            System.arraycopy(this.data, this.dataStart(), ret, 0, count);
        } else
        {
            int firstLength = this.capacity - this.dataStart();
            System.arraycopy(this.data, this.dataStart(), ret, 0,
                    firstLength);
            System.arraycopy(this.data, 0, ret, firstLength, count - firstLength);
        }
        // readPos moves by the count actually copied, so the bytes are consumed; peekAt reads
        // without consuming.
        this.advanceRead(count);

        return ret;
    }

    public ByteBuffer2 readPacket(int length)
    {
        return new ByteBuffer2(this.read(length));
    }

    public byte peekAt(int offset)
    {
        // Returns 0 when the buffer is empty or offset is past the buffered data, which looks the
        // same as a stored zero byte.
        if (this.available() == 0 || offset >= this.available()) return 0;

        // Same index arithmetic as dataStart(), so offset 0 is the next byte read() would return.
        return this.data[(this.readPos + this.reserve + offset) % this.capacity];
    }

    private int dataStart()
    {
        return (this.readPos + this.reserve) % this.capacity;
    }

    protected int advanceWrite(int data)
    {
        // Positions wrap modulo capacity: capacity 15, writePos 13, advance 4 gives 2.
        this.writePos = (this.writePos + data) % this.capacity;
        return this.writePos;
    }

    protected int advanceRead(int data)
    {
        this.readPos = (this.readPos + data) % this.capacity;
        return this.readPos;
    }

    public int freeSpace()
    {
        // Usable room leaves out the reserve gap: size 10, reserve 5 and 4 bytes buffered give 15
        // - 5 - 4 = 6.
        return this.capacity - this.reserve - this.available();
    }

    public int available()
    {
        if (this.writePos >= this.readPos)
        {
            // For example, writePos 9, readPos 0 and reserve 5 give 4 buffered bytes.
            return this.writePos - this.readPos - this.reserve;
        }

        // Wrapped case: capacity 15, reserve 5, readPos 12, writePos 3 give (15 - 12) + 3 - 5 = 1.
        // That matches data start 17 % 15 = 2, one byte before writePos.
        return (this.capacity - this.readPos) + this.writePos - this.reserve;
    }

    private boolean isWrapped()
    {
        return this.writePos < this.readPos;
    }
}

package app.touch;

/**
 * Holds values in a linked list of fixed-size array chunks.
 */
class ChunkedArrayList<T> {

    /**
     * Each chunk has capacity value slots plus one last slot that links to the next chunk.
     */
    final Object[] head;

    Object[] tail;

    int size;

    final int capacity;

    ChunkedArrayList(int capacity) {
        this.capacity = capacity;

        Object[] n = new Object[capacity + 1];
        this.head = n;
        this.tail = n;
    }

    void add(T t) {
        int c = capacity;
        int s = size;
        // When the current chunk is full, a new chunk is linked from its last slot and filling
        // restarts at index 0.
        if (s == c) {
            Object[] n = new Object[c + 1];
            tail[c] = n;
            tail = n;
            s = 0;
        }
        tail[s] = t;

        size = s + 1;
    }

    /**
     * Loop through values of the list
     *
     * @param consumer callback when traversing
     * @return always false
     */
    boolean forEach(BaseSubject<? super T> consumer) {
        Object[] a = head;
        int c = capacity;

        while (a != null) {
            for (int i = 0; i < c; i++) {
                T v = (T) a[i];
                // A null slot marks the end of the filled entries, so null values must not be
                // added.
                if (v == null) {
                    break;
                }
                consumer.accept(v);
            }
            a = (Object[]) a[c];
        }
        return false;
    }
}

package app.touch;

import io.reactivex.Observer;

/**
 * Serializes calls to accept on the wrapped Subject; values arriving while
 * another value is being emitted are queued and emitted afterwards.
 * @param <T> the value type
 */
final class SerializedSubject<T> extends BaseSubject<T> {

    private final BaseSubject<T> actual;

    private ChunkedArrayList<T> queue;

    private boolean emitting;

    SerializedSubject(BaseSubject<T> actual) {
        this.actual = actual;
    }

    @Override
    protected void subscribeActual(Observer<? super T> t) {
        actual.subscribe(t);
    }

    @Override
    public void accept(T value) {
        // Only one thread emits at a time. Others queue their value and return at once, and the
        // emitting thread delivers it.
        synchronized (this) {
            if (emitting) {
                ChunkedArrayList<T> q = queue;
                if (q == null) {
                    q = new ChunkedArrayList<>(4);
                    queue = q;
                }
                q.add(value);
                return;
            }
            emitting = true;
        }

        // Called outside the lock, so observers may call accept re-entrantly; those values get
        // queued.
        actual.accept(value);

        drainQueue();
    }

    private void drainQueue() {
        for (;;) {
            ChunkedArrayList<T> q;

            // Takes the whole queue under the lock and clears emitting only when nothing is left,
            // so no value is stranded and order is kept.
            synchronized (this) {
                q = queue;
                if (q == null) {
                    emitting = false;
                    return;
                }
                queue = null;
            }

            q.forEach(actual);
        }
    }
}

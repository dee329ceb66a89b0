/*
 * Multicasts each accepted value to the observers subscribed at that moment. The observer list is
 * an immutable array in an AtomicReference, which subscribe and dispose replace by copying and
 * compare-and-set, so accept iterates a snapshot without locking. Each subscriber is wrapped in a
 * PublishDisposable, whose flag stops delivery and removes it from the array once.
 */
package app.touch;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A Subject that multicasts events to the current Observers at the time of the emission.
 *
 * @param <T> the value type
 */
public final class PublishSubject<T> extends BaseSubject<T> {

    /**
     * Links one observer to its parent. The inherited boolean becomes true once the wrapper is
     * disposed.
     */
    static final class PublishDisposable<T> extends AtomicBoolean
            implements Disposable {
        private static final long serialVersionUID = 3562861878281475070L;

        final Observer<? super T> actual;

        final PublishSubject<T> parent;

        PublishDisposable(Observer<? super T> actual, PublishSubject<T> parent) {
            this.actual = actual;
            this.parent = parent;
        }

        void onNext(T t) {
            // Checked for each value, so a disposed wrapper that is still in an emission snapshot
            // delivers nothing.
            if (!get()) {
                actual.onNext(t);
            }
        }

        @Override
        public void dispose() {
            // The compare-and-set makes removal happen only on the first dispose call, even when
            // several threads race.
            if (compareAndSet(false, true)) {
                parent.removeObserver(this);
            }
        }

        @Override
        public boolean isDisposed() {
            return get();
        }
    }

    /**
     * Shared empty array. removeObserver installs it when the last observer leaves, so its
     * identity test can return early.
     */
    @SuppressWarnings("rawtypes")
    private static final PublishDisposable[] EMPTY = new PublishDisposable[0];

    private final AtomicReference<PublishDisposable<T>[]> observers;

    /**
     * Constructs a PublishSubject.
     *
     * @param <T> the value type
     * @return the new PublishSubject
     */
    public static <T> PublishSubject<T> create() {
        return new PublishSubject<T>();
    }

    /**
     * Constructs a PublishSubject.
     */
    @SuppressWarnings("unchecked")
    private PublishSubject() {
        observers = new AtomicReference<PublishDisposable<T>[]>(EMPTY);
    }

    @Override
    public void subscribeActual(Observer<? super T> t) {
        PublishDisposable<T> ps = new PublishDisposable<T>(t, this);
        // onSubscribe runs before the wrapper is added, so an observer that disposes inside it
        // finds nothing to remove yet. The check after adding removes it.
        t.onSubscribe(ps);
        addObserver(ps);
        if (ps.isDisposed()){//被取消了，则保持最新状态
            removeObserver(ps);
        }
    }

    private void addObserver(PublishDisposable<T> ps) {
        // Retries with a fresh copy whenever another thread changed the array between get and
        // compareAndSet.
        for (;;) {
            PublishDisposable<T>[] a = observers.get();
            int len = a.length;

            @SuppressWarnings("unchecked")
            PublishDisposable<T>[] b = new PublishDisposable[len + 1];
            System.arraycopy(a, 0, b, 0, len);
            b[len] = ps;

            if (observers.compareAndSet(a, b)) {
                return;
            }
        }
    }

    @SuppressWarnings("unchecked")
    void removeObserver(PublishDisposable<T> ps) {
        for (;;) {
            PublishDisposable<T>[] a = observers.get();
            if (a == EMPTY) {
                return;
            }
            int len = a.length;
            int j = -1;
            for (int i = 0; i < len; i++) {
                if (a[i] == ps) {
                    j = i;
                    break;
                }
            }

            if (j < 0) {
                return;
            }
            PublishDisposable<T>[] b;
            if (len == 1) {
                b = EMPTY;
            } else {
                // Example: with len 3 and j 1, a[0] is copied to b[0] and a[2] to b[1].
                b = new PublishDisposable[len - 1];
                System.arraycopy(a, 0, b, 0, j);
                System.arraycopy(a, j + 1, b, j, len - j - 1);
            }
            if (observers.compareAndSet(a, b)) {
                return;
            }
        }
    }


    @Override
    public void accept(T t) {
        // Null values are rejected before any observer sees them.
        if (t == null) {
            throw new NullPointerException("value == null");
        }

        // Iterates the array read once here, so observers added during the loop miss this value.
        for (PublishDisposable<T> pd : observers.get()) {
            pd.onNext(t);
        }
    }
}

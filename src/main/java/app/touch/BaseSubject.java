package app.touch;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

public abstract class BaseSubject<T> extends Observable<T>
        implements  Consumer<T> {

    /**
     * Wraps this Subject so that calls to accept are serialized and thread-safe.
     *
     * @return this Subject if it is already serialized, otherwise the wrapped subject
     */
    public final BaseSubject<T> toSerialized() {
        // Wrapping is idempotent: a serialized subject is returned as is.
        if (this instanceof SerializedSubject) {
            return this;
        }
        return new SerializedSubject<T>(this);
    }

    @Override
    public abstract void accept(T value);

}

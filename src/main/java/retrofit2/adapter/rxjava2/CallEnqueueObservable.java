/*
 * Emits a Retrofit call's response through a callback. Each subscriber works on call.d() and gets
 * an EnqueueCallback, which serves both as the Retrofit callback and as the subscriber's
 * Disposable. A response becomes onNext then onComplete, and a failure becomes onError unless
 * call.c() is true. Disposing sets a volatile flag, which stops later emissions, and calls
 * call.b().
 */
package retrofit2.adapter.rxjava2;

import io.reactivex.exceptions.CompositeException;

import retrofit2.Response;

import app.touch.Disposable;
import app.touch.Observable;
import app.touch.Observer;
import app.touch.RxJavaPlugins;

final class CallEnqueueObservable<T> extends Observable<Response<T>> {
    private final retrofit2.Call<T> call;

    CallEnqueueObservable(retrofit2.Call<T> originalCall) {
        this.call = originalCall;
    }

    @Override
    protected void subscribeActual(Observer<? super Response<T>> observer) {
        // Each observer works on its own copy of the call.
        retrofit2.Call<T> call = this.call.d();
        EnqueueCallback callback = new EnqueueCallback(call, observer);
        // onSubscribe comes before enqueue, so the observer holds the Disposable before any
        // callback can arrive.
        observer.onSubscribe(callback);
        call.enqueue(callback);
    }

    private static final class EnqueueCallback<T> implements retrofit2.Callback<T>, Disposable {
        private final retrofit2.Call<?> call;
        private final Observer<? super Response<T>> observer;
        private volatile boolean disposed;

        /**
         * Marks that onComplete has begun, so a throw from inside it goes to RxJavaPlugins instead
         * of a second terminal onError.
         */
        boolean completed = false;
        EnqueueCallback(retrofit2.Call<?> call, Observer<? super Response<T>> observer) {
            this.call = call;
            this.observer = observer;
        }

        @Override
        public void onResponse(retrofit2.Call<T> call, Response<T> response) {
            if (disposed) return;
            try {
                observer.onNext(response);
                // Checked again because onNext may have disposed the subscription.
                if (!disposed) {
                    completed = true;
                    observer.onComplete();
                }
            } catch (Throwable t) {
                if (completed) {
                    RxJavaPlugins.onError(t);
                } else if (!disposed) {
                    // Errors from onNext reach onError only while still subscribed; after disposal
                    // they are dropped.
                    try {
                        observer.onError(t);
                    } catch (Throwable inner) {
                        io.reactivex.exceptions.Exceptions.b(inner);
                        RxJavaPlugins.onError(new CompositeException(t, inner));
                    }
                }
            }
        }

        @Override
        public void onFailure(retrofit2.Call<T> call, Throwable throwable) {
            // This path checks call.c() rather than the disposed flag.
            if (call.c()) return;
            try {
                observer.onError(throwable);
            } catch (Throwable t) {
                io.reactivex.exceptions.Exceptions.b(t);
                RxJavaPlugins.onError(new CompositeException(throwable, t));
            }
        }

        @Override
        public void dispose() {
            // The flag is set before call.b(), so callbacks that check it afterwards emit nothing.
            disposed = true;
            call.b();
        }

        @Override
        public boolean isDisposed() {
            return disposed;
        }
    }
}

/*
 * Takes a Retrofit response from call.a() within the subscribe call itself, working on call.d()
 * with a CallDisposable given to the subscriber first. The response is sent as onNext then
 * onComplete, each skipped once disposed. Any throwable becomes onError. It goes to RxJavaPlugins
 * instead when onComplete had already begun, and together with the second error when onError
 * itself throws.
 */
package retrofit2.adapter.rxjava2;

import io.reactivex.exceptions.CompositeException;

import retrofit2.Response;

import app.touch.Disposable;
import app.touch.Observable;
import app.touch.Observer;
import app.touch.RxJavaPlugins;

final class CallExecuteObservable<T> extends Observable<Response<T>> {
    private final retrofit2.Call<T> call;

    CallExecuteObservable(retrofit2.Call<T> originalCall) {
        this.call = originalCall;
    }

    @Override
    protected void subscribeActual(Observer<? super Response<T>> observer) {
        // Each observer works on its own copy of the call.
        retrofit2.Call<T> call = this.call.d();
        CallDisposable disposable = new CallDisposable(call);
        // The subscriber gets the disposable before a() is called, so it can dispose before a
        // response is taken.
        observer.onSubscribe(disposable);

        boolean completed = false;
        try {
            Response<T> response = call.a();
            if (!disposable.isDisposed()) {
                observer.onNext(response);
            }
            // Checked again because onNext may have disposed.
            if (!disposable.isDisposed()) {
                completed = true;
                observer.onComplete();
            }
        } catch (Throwable t) {
            io.reactivex.exceptions.Exceptions.b(t);
            // The throw came from inside onComplete; the stream already ended, so the error goes
            // to the global handler.
            if (completed) {
                RxJavaPlugins.onError(t);
            } else if (!disposable.isDisposed()) {
                try {
                    observer.onError(t);
                } catch (Throwable inner) {
                    io.reactivex.exceptions.Exceptions.b(inner);
                    RxJavaPlugins.onError(new CompositeException(t, inner));
                }
            }
        }
    }

    private static final class CallDisposable implements Disposable {
        private final retrofit2.Call<?> call;
        private volatile boolean disposed;

        CallDisposable(retrofit2.Call<?> call) {
            this.call = call;
        }

        @Override
        public void dispose() {
            disposed = true;
            call.b();
        }

        @Override
        public boolean isDisposed() {
            return disposed;
        }
    }
}

/*
 * Turns upstream Retrofit responses into bodies. subscribeActual hands a BodyObserver to
 * upstream.b. When response.c() is true, response.d() goes downstream; otherwise an HttpException
 * built from the response goes to onError. After that error the terminated flag holds back the
 * upstream's later completion, and an upstream error arriving then goes to RxJavaPlugins inside an
 * AssertionError.
 */
package retrofit2.adapter.rxjava2;

import io.reactivex.exceptions.CompositeException;

import retrofit2.Response;

import app.touch.Disposable;
import app.touch.Observable;
import app.touch.Observer;
import app.touch.RxJavaPlugins;

final class BodyObservable<T> extends Observable<T> {
    private final Observable<Response<T>> upstream;

    BodyObservable(Observable<Response<T>> upstream) {
        this.upstream = upstream;
    }

    @Override
    protected void subscribeActual(Observer<? super T> observer) {
        upstream.b(new BodyObserver(observer));
    }

    private static class BodyObserver<R> implements Observer<Response<R>> {
        private final Observer<? super R> downstream;
        /**
         * Set once onNext has sent an error downstream, which ends the stream from downstream's
         * view.
         */
        private boolean terminated;

        BodyObserver(Observer<? super R> observer) {
            this.downstream = observer;
        }

        @Override
        public void onSubscribe(Disposable disposable) {
            downstream.onSubscribe(disposable);
        }

        @Override
        public void onNext(Response<R> response) {
            if (response.c()) {
                downstream.onNext(response.d());
            } else {
                // Set before onError is called, so nothing upstream sends afterwards is passed on
                // as a second terminal event.
                terminated = true;
                Throwable t = new HttpException(response);
                try {
                    downstream.onError(t);
                } catch (Throwable throwable) {
                    // Downstream's own error handler failed, so both throwables go to
                    // RxJavaPlugins together.
                    io.reactivex.exceptions.Exceptions.b(throwable);
                    RxJavaPlugins.onError(new CompositeException(t, throwable));
                }
            }
        }

        @Override
        public void onComplete() {
            // Held back after an HTTP error, since downstream already received its terminal
            // onError.
            if (!terminated) {
                downstream.onComplete();
            }
        }

        @Override
        public void onError(Throwable throwable) {
            if (!terminated) {
                downstream.onError(throwable);
            } else {
                // This should never happen! onNext handles and forwards errors automatically.
                Throwable broken = new AssertionError(
                        "This should never happen! Report as a bug with the full stacktrace.");
                broken.initCause(throwable);
                RxJavaPlugins.onError(broken);
            }
        }
    }
}

/*
 * Wraps each upstream response in Result.response and each upstream error in Result.error. Errors
 * therefore arrive downstream as an ordinary item followed by onComplete, not as onError.
 */
package retrofit2.adapter.rxjava2;

import io.reactivex.exceptions.CompositeException;

import retrofit2.Response;

import app.touch.Disposable;
import app.touch.Observable;
import app.touch.Observer;
import app.touch.RxJavaPlugins;

final class ResultObservable<T> extends Observable<Result<T>> {
    private final Observable<Response<T>> upstream;

    ResultObservable(Observable<Response<T>> upstream) {
        this.upstream = upstream;
    }

    @Override
    protected void subscribeActual(Observer<? super Result<T>> observer) {
        upstream.b(new ResultObserver(observer));
    }

    private static class ResultObserver<R> implements Observer<Response<R>> {
        private final Observer<? super Result<R>> downstream;

        ResultObserver(Observer<? super Result<R>> observer) {
            this.downstream = observer;
        }

        @Override
        public void onSubscribe(Disposable disposable) {
            downstream.onSubscribe(disposable);
        }

        @Override
        public void onNext(Response<R> response) {
            downstream.onNext(Result.response(response));
        }

        @Override
        public void onError(Throwable throwable) {
            try {
                // If delivering the error as an item throws, that throwable goes to onError and
                // onComplete is skipped. If onError throws too, both go to RxJavaPlugins.
                downstream.onNext(Result.error(throwable));
            } catch (Throwable t) {
                try {
                    downstream.onError(t);
                } catch (Throwable inner) {
                    io.reactivex.exceptions.Exceptions.b(inner);
                    RxJavaPlugins.onError(new CompositeException(t, inner));
                }
                return;
            }
            downstream.onComplete();
        }

        @Override
        public void onComplete() {
            downstream.onComplete();
        }
    }
}

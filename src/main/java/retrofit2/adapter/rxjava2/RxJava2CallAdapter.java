/*
 * Adapts a Retrofit call into the reactive shape its flags select. adapt() picks
 * CallEnqueueObservable when isAsync is set and CallExecuteObservable otherwise. It then wraps the
 * result in ResultObservable for isResult, or in BodyObservable for isBody, and applies the
 * scheduler through b() when one is given. The final conversions are tried in the order Flowable,
 * g(), f(), e(); the first set flag wins, and the plain Observable is returned when none is set.
 */
package retrofit2.adapter.rxjava2;

import java.lang.reflect.Type;

import javax.annotation.Nullable;

import retrofit2.Response;

import app.touch.BackpressureStrategy;
import app.touch.Observable;
import app.touch.Scheduler;

final class RxJava2CallAdapter<R> implements retrofit2.CallAdapter<R, Object> {
    /**
     * Returned by responseType(); adapt does not use it.
     */
    private final Type responseType;
    @Nullable
    private final Scheduler scheduler;
    private final boolean isAsync;
    private final boolean isResult;
    private final boolean isBody;
    private final boolean isFlowable;
    private final boolean isSingle;
    private final boolean isMaybe;
    private final boolean isCompletable;

    RxJava2CallAdapter(Type responseType, @Nullable Scheduler scheduler, boolean isAsync,
                       boolean isResult, boolean isBody, boolean isFlowable, boolean isSingle,
                       boolean isMaybe, boolean isCompletable) {
        this.responseType = responseType;
        this.scheduler = scheduler;
        this.isAsync = isAsync;
        this.isResult = isResult;
        this.isBody = isBody;
        this.isFlowable = isFlowable;
        this.isSingle = isSingle;
        this.isMaybe = isMaybe;
        this.isCompletable = isCompletable;
    }

    @Override
    public Type responseType() {
        return responseType;
    }

    @Override
    public Object adapt(retrofit2.Call<R> call) {
        Observable<Response<R>> responseObservable = isAsync
                ? new CallEnqueueObservable<>(call)
                : new CallExecuteObservable<>(call);

        Observable<?> observable;
        // isResult takes precedence when isBody is also set.
        if (isResult) {
            observable = new ResultObservable<>(responseObservable);
        } else if (isBody) {
            observable = new BodyObservable<>(responseObservable);
        } else {
            observable = responseObservable;
        }

        if (scheduler != null) {
            observable = observable.b(scheduler);
        }

        if (isFlowable) {
            return observable.toFlowable(BackpressureStrategy.LATEST);
        }
        if (isSingle) {
            return observable.g();
        }
        if (isMaybe) {
            return observable.f();
        }
        if (isCompletable) {
            return observable.e();
        }
        return observable;
    }
}

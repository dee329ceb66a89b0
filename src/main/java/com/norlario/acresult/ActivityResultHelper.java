/*
 * Wraps launching an Intent for a result as an RxJava Observable of ResultEvent. A headless
 * dispatcher fragment is found on the activity by a fixed tag, or added once. Each
 * ActivityResultObservable takes a request code from the fragment's shared counter. Subscribing
 * registers a ResultDisposable as the callback for that code before the intent is started. When
 * the fragment receives the result, it emits one ResultEvent unless disposed, and disposing
 * unregisters the callback.
 */
package com.norlario.acresult;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.ObservableSource;
import io.reactivex.android.MainThreadDisposable;

public class ActivityResultHelper {
    public ActivityResultHelper() {
    }

    public static OnActivityResultDispatcherFragment getDispatcherFragment(FragmentActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        String tag = "com.norlario.acresult.OnActivityResultDispatcherFragment";
        Fragment fragment = fm.findFragmentByTag(tag);
        if (fragment == null) {
            fragment = new OnActivityResultDispatcherFragment();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(fragment, tag);
            // Committing now puts the fragment in place before returning, so the next lookup by
            // tag finds it instead of adding a second one; allowing state loss lets the add go
            // through after onSaveInstanceState.
            transaction.commitNowAllowingStateLoss();
            fm.executePendingTransactions();
        }
        return (OnActivityResultDispatcherFragment) fragment;
    }

    /**
     * 返回 activity resultEvent observable
     * 额外 intent
     */
    public static Observable<ResultEvent> requestActivityResult(FragmentActivity activity, Intent intent) {
        // Nothing is looked up or launched until subscription; each call builds a new observable
        // and so takes a new request code.
        return Observable.just(activity)
                //获取 activity 的结果分发fragment
                .map(ActivityResultHelper::getDispatcherFragment)
                .flatMap(fragment -> createResultObservable(intent, fragment));
    }

    /**
     * 创建一个observable，获取activity的resultEvent
     */
    private static ObservableSource createResultObservable(final Intent intent,
                                                       final OnActivityResultDispatcherFragment fragment) {
        return new ActivityResultObservable(fragment, intent);
    }

    /**
     * onActivityResult 的结果 observable
     */
    private static final class ActivityResultObservable extends Observable<ResultEvent>  {
        private final OnActivityResultDispatcherFragment fragment;
        private final Intent intent;
        /**
         * Set once per observable: the shared counter starts at 1000, so the first instance gets
         * 1001, and every subscription to this same instance reuses its code.
         */
        private final int requestCode = OnActivityResultDispatcherFragment.requestCodes.incrementAndGet();

        public ActivityResultObservable(OnActivityResultDispatcherFragment fragment, Intent intent) {
            this.fragment = fragment;
            this.intent = intent;
        }

        @Override
        protected void subscribeActual(Observer<? super ResultEvent> observer) {
            ActivityResultHelper.ActivityResultObservable.ResultDisposable disposable =
                    new ActivityResultHelper.ActivityResultObservable.ResultDisposable(this.fragment, observer, this.requestCode);
            // onSubscribe comes first so the observer holds the disposable before the callback is
            // registered and the activity launched.
            observer.onSubscribe(disposable);
            this.fragment.startForResult(this.intent, disposable, this.requestCode);
        }

        /**
         * Serves both as the subscription's disposable and as the fragment callback;
         * MainThreadDisposable runs onDispose on the main thread.
         */
        private static final class ResultDisposable extends MainThreadDisposable implements OnActivityResultDispatcherFragment.ResultCallback  {
            private final OnActivityResultDispatcherFragment fragment;
            private final Observer<? super ResultEvent> observer;
            private int requestCode;

            public ResultDisposable(OnActivityResultDispatcherFragment fragment, Observer<? super ResultEvent> observer, int requestCode) {
                this.fragment = fragment;
                this.observer = observer;
                this.requestCode = requestCode;
            }

            @Override
            public void onResult(int resultCode, Intent data) {
                // The fragment drops this callback before calling it, so at most one event
                // arrives; only onNext is ever called here.
                if (!this.isDisposed()) {
                    this.observer.onNext(new ResultEvent(resultCode, data));
                }

            }

            @Override
            protected void onDispose() {
                // With the entry removed, a result arriving after dispose finds no callback and is
                // ignored.
                this.fragment.removeCallback(this.requestCode);
            }
        }
    }
}

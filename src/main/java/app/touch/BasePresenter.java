/*
 * Generic presenter base that holds the view and model given at construction. It records a
 * lifecycle state code on each callback and collects Rx subscriptions so they can be disposed of
 * together. onDestroy sets the final state and then clears every collected disposable.
 */
package app.touch;

import android.os.Bundle;

import com.alibaba.android.arouter.launcher.ARouter;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * basic presenter
 */
public class BasePresenter<V extends IView, M extends IModel> implements PresenterLifecycle {
    private V view;
    private M model;
    private CompositeDisposable disposables;
    /**
     * Lifecycle state: 0 created, 1 started, 2 resumed (onPause runs on resume), 4 paused (onResume runs on pause), 3 stopped, 5 destroyed.
     */
    private int state;

    public BasePresenter(V view, M model) {
        this.view = view;
        this.model = model;
    }

    public M getModel() {
        return model;
    }

    public V getView() {
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        state = 0;
    }

    @Override
    public void onStart() {
        state = 1;
    }

    @Override
    public void onResume() {
        state = 4;
    }

    @Override
    public void onDestroy() {
        state = 5;
        disposeAll();
    }

    @Override
    public void onPause() {
        state = 2;
    }

    @Override
    public void onStop() {
        state = 3;
    }

    //处理订阅的disposable
    public void addDisposable(Disposable disposable) {
        // The composite is created on the first addDisposable, so disposeAll before any
        // subscription does nothing.
        if (disposables == null) {
            disposables = new CompositeDisposable();
        }
        disposables.add(disposable);
    }

    public void disposeAll() {
        if (disposables != null) {
            // clear() disposes of each added subscription but leaves the composite usable, so a
            // subscription added after disposeAll is still kept and later disposed of.
            disposables.clear();
        }
    }

    /**
     * Gives subclasses the ARouter singleton for navigation.
     */
    public ARouter getRouter() {
        return ARouter.getInstance();
    }

    /**
     * Returns one of the codes listed on the state field; it is 0 before onCreate is called, since
     * an int field starts at zero.
     */
    public int getState() {
        return state;
    }
}

package com.melvivan.utman.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import app.touch.PresenterLifecycle;

/**
 * An HjBaseFragment with a presenter: createPresenter makes it in onCreate, and it follows the
 * fragment's lifecycle from the time the views exist.
 */
public abstract class HjMvpFragment<P extends PresenterLifecycle> extends HjBaseFragment {
    private P presenter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = createPresenter();
    }

    /** The presenter's onCreate runs once the views are bound, before initViews. */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        presenter.onCreate(savedInstanceState);
        super.onViewCreated(view, savedInstanceState);
    }

    public abstract P createPresenter();

    public P getPresenter() {
        return presenter;
    }

    /** The activity the presenter works with. */
    public Activity getHostActivity() {
        return getActivity();
    }

    @Override
    public void onStart() {
        super.onStart();
        presenter.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onPause(); // the presenters do their resume work in onPause (state 2), their pause work in onResume
    }

    @Override
    public void onPause() {
        presenter.onResume();
        super.onPause();
    }

    @Override
    public void onStop() {
        presenter.onStop();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        presenter.onDestroy();
        super.onDestroy();
    }
}

package com.melvivan.utman.base;

import android.os.Bundle;

import app.touch.PresenterLifecycle;

/**
 * An HjBaseActivity with a presenter: setPresenter creates it before the views are set up, and it
 * follows the activity's lifecycle.
 */
public abstract class HjMvpActivity<P extends PresenterLifecycle> extends HjBaseActivity {
    private P presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        presenter = setPresenter();
        super.onCreate(savedInstanceState);
        presenter.onCreate(savedInstanceState);
    }

    public abstract P setPresenter();

    public P getPresenter() {
        return presenter;
    }

    @Override
    protected void onStart() {
        super.onStart();
        presenter.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.onPause(); // the presenters do their resume work in onPause (state 2), their pause work in onResume
    }

    @Override
    protected void onPause() {
        presenter.onResume();
        super.onPause();
    }

    @Override
    protected void onStop() {
        presenter.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        presenter.onDestroy();
        super.onDestroy();
    }
}

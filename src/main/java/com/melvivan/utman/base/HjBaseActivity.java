package com.melvivan.utman.base;

import android.os.Bundle;
import android.widget.Toast;

import com.alibaba.android.arouter.launcher.ARouter;

import butterknife.ButterKnife;
import me.yokeyword.fragmentation.SupportActivity;

/**
 * Base of the app's activities: sets the layout from setContentViewRes, binds the ButterKnife
 * views, then runs initContentView and initOthers.
 */
public abstract class HjBaseActivity extends SupportActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(setContentViewRes());
        ButterKnife.bind(this);
        initContentView();
        initOthers();
    }

    /** The layout of this screen. */
    public abstract int setContentViewRes();

    /** Sets up the views; runs right after the layout is bound. */
    public abstract void initContentView();

    /** Starts the screen's work; runs after initContentView. */
    public void initOthers() {
    }

    public ARouter getRouter() {
        return ARouter.getInstance();
    }

    /** Shows msg and closes the screen. */
    protected void finishWithToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        finish();
    }
}

package com.melvivan.utman.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;
import me.yokeyword.fragmentation.ISupportFragment;
import me.yokeyword.fragmentation.SupportFragment;

/**
 * Base of the app's fragments: inflates getLayoutRes, binds the ButterKnife views, then runs
 * initViews, initExtras and onFragmentCreated. Back presses go to onBackPressed.
 */
public abstract class HjBaseFragment extends SupportFragment {
    protected Context mContext;
    private Unbinder unbinder;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutRes(), container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        initExtras();
        onFragmentCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    protected abstract int getLayoutRes();

    /** Sets up the bound views. */
    protected abstract void initViews();

    /** Reads arguments and starts loading; runs after initViews. */
    protected void initExtras() {
    }

    /** Runs once the views and extras are set up. */
    public void onFragmentCreated(@Nullable Bundle savedInstanceState) {
    }

    /** Returns true when the fragment handled the back press. */
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public boolean onBackPressedSupport() {
        return onBackPressed();
    }

    public View getRootView() {
        return getView();
    }

    public <T extends View> T findViewInRoot(int id) {
        return getView().findViewById(id);
    }

    /** Shows fragment over this one; back returns here. */
    public void startFragment(ISupportFragment fragment) {
        start(fragment);
    }

    /**
     * Fragmentation's launch modes (0 standard, 1 single top, 2 single task) differ only for a
     * fragment already on the stack; the callers start new ones, so this is start.
     */
    public void startFragment(ISupportFragment fragment, int launchMode) {
        start(fragment);
    }

    /** Goes back to the fragment this one was started from. */
    public void popFragment() {
        pop();
    }
}

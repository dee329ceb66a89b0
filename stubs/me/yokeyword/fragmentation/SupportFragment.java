// A small stand-in for Fragmentation (me.yokeyword.fragmentation), which the registry does not serve.
package me.yokeyword.fragmentation;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

/**
 * A support-library Fragment that starts other fragments into its own container (on the back
 * stack, or in its own place) and pops back from them.
 */
public class SupportFragment extends Fragment implements ISupportFragment {
    static final String ARG_CONTAINER = "fragmentation_arg_container";

    protected FragmentActivity _mActivity;
    private Bundle savedState;
    private boolean lazyInitDone;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        _mActivity = getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        savedState = savedInstanceState;
        // This stand-in runs no transition animations, so the enter animation has ended here.
        onEnterAnimationEnd(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            dispatchVisible();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!isHidden()) {
            onSupportInvisible();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && isResumed()) {
            dispatchVisible();
        } else if (hidden && isResumed()) {
            onSupportInvisible();
        }
    }

    private void dispatchVisible() {
        if (!lazyInitDone) {
            lazyInitDone = true;
            onLazyInitView(savedState);
        }
        onSupportVisible();
    }

    @Override
    public void onSupportVisible() {
    }

    /** Called each time the fragment stops being visible to the user. */
    public void onSupportInvisible() {
    }

    /** Called once the fragment's enter animation has ended. */
    public void onEnterAnimationEnd(Bundle savedInstanceState) {
    }

    /** Called once, the first time the fragment becomes visible. */
    public void onLazyInitView(Bundle savedInstanceState) {
    }

    @Override
    public boolean onBackPressedSupport() {
        return false;
    }

    /** Shows toFragment over this one; back returns here. */
    public void start(ISupportFragment toFragment) {
        Fragment to = (Fragment) toFragment;
        putContainer(to, containerId());
        getFragmentManager().beginTransaction()
                .hide(this)
                .add(containerId(), to, to.getClass().getName())
                .addToBackStack(to.getClass().getName())
                .commitAllowingStateLoss();
    }

    /** Puts toFragment in this fragment's place; back does not return here. */
    public void startWithPop(ISupportFragment toFragment) {
        Fragment to = (Fragment) toFragment;
        putContainer(to, containerId());
        getFragmentManager().beginTransaction()
                .remove(this)
                .add(containerId(), to, to.getClass().getName())
                .commitAllowingStateLoss();
    }

    /** Returns to the fragment shown before the last start(). */
    public void pop() {
        getFragmentManager().popBackStack();
    }

    private int containerId() {
        Bundle args = getArguments();
        return args != null ? args.getInt(ARG_CONTAINER, getId()) : getId();
    }

    static void putContainer(Fragment fragment, int containerId) {
        Bundle args = fragment.getArguments();
        if (args == null) {
            args = new Bundle();
            fragment.setArguments(args);
        }
        args.putInt(ARG_CONTAINER, containerId);
    }
}

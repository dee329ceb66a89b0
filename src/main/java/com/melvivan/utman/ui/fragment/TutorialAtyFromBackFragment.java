/*
 * Guides the user to grant the permission for starting activities from the background. The "to
 * open" button asks the presenter to open a ROM-specific settings page and sets pendingCheck, so
 * returning to this fragment shows a confirm dialog from onResume. Confirming sets the presenter's
 * permission flag and calls onPermissionChecked. That starts the next tutorial fragment for the
 * package, or finishes the activity and posts BusEvent(2) when there is none.
 */
package com.melvivan.utman.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.coorchice.library.SuperTextView;
import com.melvivan.base.utils.RomUtils;
import com.melvivan.base.utils.RxBus;
import com.melvivan.utman.R;
import com.melvivan.utman.base.HjMvpFragment;
import com.melvivan.utman.beans.BusEvent;
import com.melvivan.utman.common.BottomSimpleDialogFragment;
import com.melvivan.utman.common.SimpleDialogFragment;
import com.melvivan.utman.mvp.presenter.TutorialPresenter;

import me.yokeyword.fragmentation.ISupportFragment;

import app.touch.PermissionModel;
import app.touch.PresenterLifecycle;
import app.touch.TutorialContract;

public class TutorialAtyFromBackFragment extends HjMvpFragment implements TutorialContract.View2 {
    @BindView(R.id.tv_pm_title)
    SuperTextView mStvTitle;
    @BindView(R.id.tv_pm_desc)
    TextView mTvDesc;
    @BindView(R.id.iv_permission_image)
    ImageView mIvDesc;
    @BindView(R.id.btn_to_open)
    SuperTextView mStvToOpen;

    /**
     * Set only by the "to open" click and never cleared, so every later onResume shows the confirm
     * dialog.
     */
    private boolean pendingCheck;
    /**
     * Read from the arguments in initExtras; an empty string if the fragment has no arguments.
     */
    private String packageName;

    @Override
    public PresenterLifecycle createPresenter() {
        return buildPresenter();
    }

    public static TutorialAtyFromBackFragment newInstance(String packageName) {
        TutorialAtyFromBackFragment fragment = new TutorialAtyFromBackFragment();
        Bundle args = new Bundle();
        // The key must match the one read in initExtras.
        args.putString("TutorialAtyFromBackFragment_pkg", packageName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_permission_layout;
    }

    @Override
    protected void initViews() {
        mStvTitle.setText(R.string.tutorial_atyback_title);
        mTvDesc.setText(R.string.tutorial_aty_back_desc);
        mIvDesc.setImageResource(R.drawable.permission_aty_from_back);
    }

    @Override
    protected void initExtras() {
        packageName = getArguments() != null
                ? getArguments().getString("TutorialAtyFromBackFragment_pkg")
                : "";
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pendingCheck) {
            showEnsureDialog();
        }
    }


    @OnClick({R.id.btn_to_open, R.id.tv_permission_ensure})
    void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_to_open:
                // On a ROM matching neither check, no settings page opens, but pendingCheck is
                // still set.
                if (RomUtils.isRomTypeOne()) {
                    ((TutorialPresenter) getPresenter()).openOverlaySettings();
                } else if (RomUtils.isRomTypeTwo()) {
                    ((TutorialPresenter) getPresenter()).openNotificationSettings();
                }
                pendingCheck = true;
                break;
            case R.id.tv_permission_ensure:
                showEnsureDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Any dialog already shown under the same tag is removed first, so only one dialog is visible.
     * commitAllowingStateLoss lets the removal go through even after state has been saved. Returns
     * early when the fragment is detached.
     */
    private void showEnsureDialog() {
        final int id = 2018;
        final String TAG = "atyback_ensure";
        if (getActivity() == null)
            return;
        Fragment fragment2 = getActivity().getSupportFragmentManager().findFragmentByTag(TAG);
        if (fragment2 != null) {
            getActivity().getSupportFragmentManager().beginTransaction().remove(fragment2).commitAllowingStateLoss();
        }
        String title = getString(R.string.dragv_feedback_detect_hint_name);
        BottomSimpleDialogFragment dialogFragment = BottomSimpleDialogFragment.newInstance(id,
                title, getString(R.string.user_ensure_aty_back_tips), getString(R.string.user_ensure_), getString(R.string.user_cancel));
        // Only onConfirm is overridden; cancelling keeps the default behaviour and does not set
        // the flag.
        dialogFragment.setListener(new SimpleDialogFragment.DefaultCallback() {
            @Override
            public void onConfirm(int id) {
                ((TutorialPresenter) TutorialAtyFromBackFragment.this.getPresenter()).setPermissionFlag(true);
                TutorialAtyFromBackFragment.this.onPermissionChecked(true);
            }
        });
        dialogFragment.show(getActivity().getSupportFragmentManager(), TAG);
    }

    public TutorialPresenter buildPresenter() {
        return new TutorialPresenter(this, new PermissionModel());
    }

    @Override
    public void onPermissionChecked(boolean showDialog) {
        String pkg = packageName;
        TutorialPresenter presenter = (TutorialPresenter) getPresenter();
        // The presenter picks the device helper for the package; its fragment delegate is the next
        // tutorial step, or null when there is none.
        ISupportFragment cursor = presenter.getHelperForDevice(pkg).getFragmentDelegate();
        // Called with false, this method does nothing.
        if (showDialog) {
            if (cursor != null) {
                // startWithPop replaces this fragment with the next step instead of stacking on
                // top of it.
                startWithPop(cursor);
            } else {
                if (getActivity() != null)
                    getActivity().finish();
                RxBus.getInstance().post(new BusEvent(2));
            }
        }
    }
}

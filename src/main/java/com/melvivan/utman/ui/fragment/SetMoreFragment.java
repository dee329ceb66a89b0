package com.melvivan.utman.ui.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.melvivan.utman.R;
import com.melvivan.utman.app.HjApp;
import com.melvivan.utman.base.HjBaseFragment;
import com.melvivan.utman.beans.RegisterUserBean;

/**
 * Settings page whose only action is logout.
 */
public class SetMoreFragment extends HjBaseFragment {

    @BindView(R.id.logout) TextView    logoutButton;

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_set_more;
    }

    @Override
    protected void initViews() {
        logoutButton.setOnClickListener(this::logout);
    }

    /**
     * Clears the stored user by passing null, then closes the host activity.
     */
    private void logout(View sourceView) {
        HjApp.getInstance().setRegisterUser((RegisterUserBean) null);
        getActivity().finish();
    }
}

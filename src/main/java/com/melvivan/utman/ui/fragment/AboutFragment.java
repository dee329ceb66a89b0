/*
 * Drives the About page: it shows the app version string, reflects the login state in the header,
 * and routes the account entries to pages of the login activity, sending users who are not signed
 * in to password sign-in. Login state is recomputed in every onResume and is then read by the
 * click handler. Five quick taps on the version row flip the persisted firmware_debug setting,
 * append "P" to the version text, post an EventBus message and show a toast. The firmwareDebug
 * field mirrors the stored flag and only controls the version suffix.
 */
package com.melvivan.utman.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.android.arouter.launcher.ARouter;
import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.utman.R;
import com.melvivan.utman.app.HjApp;
import com.melvivan.utman.base.HjBaseFragment;
import com.melvivan.utman.beans.EventMessage;
import com.melvivan.utman.beans.RegisterUserBean;
import com.melvivan.utman.widget.InfoView;
import com.melvivan.utman.widget.SettingItemView;

import org.greenrobot.eventbus.EventBus;

import app.touch.SettingStore;
import app.touch.ToastUtil;

/**
 * About page with account entries.
 */

public class AboutFragment extends HjBaseFragment {

    @BindView(R.id.about_version)
    InfoView mSettingViewVersion;

    @BindView(R.id.img_avatar)
    ImageView avatarView;

    @BindView(R.id.login_button)
    TextView loginButton;

    @BindView(R.id.login_name)
    TextView loginName;

    @BindView(R.id.set_name)
    SettingItemView setNameView;

    @BindView(R.id.set_password)
    SettingItemView setPasswordView;

    @BindView(R.id.set_more)
    SettingItemView setMoreView;

    /**
     * Number of consecutive quick taps on the version row; it is reset to 0 on a toggle or after a
     * slow tap.
     */
    private int tapCount;
    /**
     * Time in milliseconds of the most recent counted tap, compared against the 600 ms window.
     */
    private long lastTapTime;
    private boolean firmwareDebug;

    /**
     * Set in onResume and read by the account entries, which fall back to sign-in when it is
     * false.
     */
    private boolean loggedIn;

    @Override
    public void onResume() {
        super.onResume();
        RegisterUserBean registerUser = HjApp.getInstance().getRegisterUser();
        // Recomputed on every resume, so coming back from the login screen updates the header
        // without recreating the fragment.
        loggedIn = registerUser != null;
        if (loggedIn) {
            avatarView.setImageDrawable(getResources().getDrawable(R.drawable.user_login));
            loginButton.setVisibility(View.GONE);
            loginName.setVisibility(View.VISIBLE);
            // A registered user whose inner user object is null is shown with an empty name
            // instead of throwing.
            loginName.setText(registerUser.getUser() == null ? "" : registerUser.getUser().getName());
        } else {
            avatarView.setImageDrawable(getResources().getDrawable(R.drawable.user_unlogin));
            loginButton.setVisibility(View.VISIBLE);
            loginName.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initViews() {
        mSettingViewVersion.setTexts(null, null, buildVersionText());
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_about;
    }

    @Override
    protected void initExtras() {
        // Falls back to false when the setting has never been stored.
        firmwareDebug = (Boolean) SettingStore.getInstance(getActivity()).get("firmware_debug", false);
    }

    /**
     * Opens the login activity on its password sign-in page; the account entries reuse this when
     * the user is signed out.
     */
    private void navigateToLogin() {
        ARouter.getInstance().build("/ui/activity/login")
                .withString("login_page", "password_sign_in")
                .navigation();
    }

    @OnClick({R.id.about_version, R.id.about_wei_chat, R.id.about_office_web, R.id.login_button, R.id.set_name, R.id.set_password, R.id.set_more})
    void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.about_office_web:
                ARouter.getInstance()
                        .build("/ui/activity/web")
                        .withString("web_extra_url", "http://www.vendor-site.example")
                        .withString("web_extra_title", getString(R.string.official_web))
                        .navigation();
                break;
            case R.id.login_button:
                navigateToLogin();
                break;
            case R.id.set_name:
                if (!loggedIn) {
                    navigateToLogin();
                } else {
                    ARouter.getInstance().build("/ui/activity/login")
                            .withString("login_page", "name_modify")
                            .navigation();
                }
                break;
            case R.id.set_password:
                if (!loggedIn) {
                    navigateToLogin();
                } else {
                    ARouter.getInstance().build("/ui/activity/login")
                            .withString("login_page", "password_modify")
                            .navigation();
                }
                break;
            case R.id.set_more:
                if (!loggedIn) {
                    navigateToLogin();
                } else {
                    ARouter.getInstance().build("/ui/activity/login")
                            .withString("login_page", "set_more")
                            .navigation();
                }
                break;
            case R.id.about_version:
                // five quick taps on the version toggle the firmware debug mode
                if (tapCount == 0) {
                    tapCount++;
                    lastTapTime = System.currentTimeMillis();
                } else if (System.currentTimeMillis() - lastTapTime < 600) {
                    lastTapTime = System.currentTimeMillis();
                    tapCount++;
                    if (tapCount >= 5) {
                        tapCount = 0;
                        // The current value is reread from the store rather than taken from the
                        // field, so the toggle always flips what is persisted.
                        boolean firmwareDebug = (Boolean) SettingStore.getInstance(getActivity()).get("firmware_debug", false);
                        SettingStore.getInstance(getActivity())
                                .put("firmware_debug", !firmwareDebug);
                        this.firmwareDebug = !firmwareDebug;
                        mSettingViewVersion.setTexts(null, null, buildVersionText());
                        // Tells other subscribers that the firmware debug switch changed, so they
                        // can check it again.
                        EventBus.getDefault().post(new EventMessage("com.melvivan.fw_debug_switch_check", 0));
                        ToastUtil.showOnMainThread(getActivity(), "return to home and re-fetch firmware info.", Toast.LENGTH_SHORT);
                    }
                } else {
                    tapCount = 0;
                }
                break;
            default:
                MelvivanLog.warn("AboutFragment", "onClick : click not deal");
                break;
        }
    }

    private String buildVersionText() {
        // The suffix "P" marks debug mode on; otherwise the fixed version string is shown
        // unchanged.
        return "1.30.3.3011_209f93f" + (firmwareDebug ? "P" : "");
    }
}

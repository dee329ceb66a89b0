/*
 * Hosts the sign-in screen and hands the choice of which sign-in fragment to show to its
 * UserLoginPresenter. The presenter is built in setPresenter with an EmptyCallback. initOthers
 * passes it a fragment key taken from the launching intent. Static helpers style an error message
 * or a sign-in button that any caller passes in, and showProgress fades the progress view in or
 * out. Through DialogContract.IView and SimpleDialogFragment.DialogCallback the activity exposes
 * itself as the host FragmentActivity and closes when a dialog of its exit type is confirmed.
 */
package com.melvivan.utman.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.melvivan.utman.R;
import com.melvivan.utman.base.HjMvpActivity;
import com.melvivan.utman.common.SimpleDialogFragment;
import com.melvivan.utman.mvp.presenter.UserLoginPresenter;

import app.touch.DialogContract;
import app.touch.EmptyCallback;
import app.touch.StatusBarUtils;

@Route(path = "/ui/activity/login")
public class LoginActivity extends HjMvpActivity<UserLoginPresenter>
        implements SimpleDialogFragment.DialogCallback, DialogContract.IView {
    /**
     * Dialog type code that onConfirm treats as a request to close this screen; any other type is
     * ignored there.
     */
    private static final int REQ_EXIT_SIGN_IN = 111;
    private View mProgressView;
    private Toolbar mToolbar;
    private TextView mDescTitleTV;
    private TextView mFootTV;

    @Override
    public void initOthers() {
        // A missing "login_page" extra falls back to the password sign-in fragment; any other
        // value goes to the presenter unchanged as the fragment key.
        if (getIntent().getStringExtra("login_page") == null) {
            getPresenter().showFragment("password_sign_in");
        } else {
            getPresenter().showFragment(getIntent().getStringExtra("login_page"));
        }
    }

    @Override
    public void initContentView() {
        StatusBarUtils.setStatusBar(this, Color.WHITE, true);
        mToolbar = (Toolbar) findViewById(R.id.common_tool_bar);
        // The toolbar keeps no title and serves only as a close button, because its navigation
        // click finishes the activity.
        mToolbar.setTitle(null);
        mToolbar.setNavigationOnClickListener(view -> finish());
        mProgressView = findViewById(R.id.login_progress);
        mDescTitleTV = (TextView) findViewById(R.id.operation_desc_title);
        mFootTV = (TextView) findViewById(R.id.user_sign_in_foot);
    }

    /**
     * Removes the fragment with this tag if one exists and does nothing otherwise;
     * commitAllowingStateLoss lets this run after state is saved without throwing, at the cost
     * that the removal may not survive a restore.
     */
    public void clearFragmentByTag(String tag) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }

    @Override
    public UserLoginPresenter setPresenter() {
        return new UserLoginPresenter(this, new EmptyCallback());
    }

    public void setTitleDesc(int resId) {
        // Needs a string resource id, and mDescTitleTV is set only in initContentView, so this
        // must not be called before that.
        mDescTitleTV.setText(resId);
    }

    @Override
    public int setContentViewRes() {
        return R.layout.activity_login;
    }

    private void initData() {
        setTitleDesc(R.string.user_sign_in_via_sms_desc);
        String footDesc = getString(R.string.user_sign_in_foot_desc);
        SpannableStringBuilder ssb = new SpannableStringBuilder(footDesc);
        ForegroundColorSpan fcs = new ForegroundColorSpan(Color.BLUE);
        // Colors from index 8 to the end, so a 20-character string gets characters 8 to 19 in
        // blue; setSpan throws if the text is shorter than 8, and the inclusive end lets text
        // appended later take the color too.
        ssb.setSpan(fcs, 8, footDesc.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        mFootTV.setText(ssb);
    }

    /**
     * A null message clears the error indicator; otherwise the whole message, from 0 to its
     * length, is shown in red as the error text.
     */
    public static void setError(TextView textView, String message) {
        if (message == null) {
            textView.setError(null);
        } else {
            ForegroundColorSpan fcs = new ForegroundColorSpan(Color.RED);
            SpannableStringBuilder ssb = new SpannableStringBuilder(message);
            ssb.setSpan(fcs, 0, message.length(), 0);
            textView.setError(ssb);
        }
    }

    public static void enableSignInBtn(Button button, boolean enabled) {
        button.setEnabled(enabled);
        // Enabled state and background are switched together so a disabled button also looks
        // disabled.
        button.setBackgroundResource(enabled ? R.drawable.rect_fill_bg_blue_enabled :
                R.drawable.rect_fill_bg_blue_disabled);
    }

    /**
     * Shows or hides the progress UI.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    public void showProgress(final boolean show) {
        // On API 13 and up the alpha animates to 1 or 0 over the system short animation time, and
        // visibility is applied only when the animation ends.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
            mProgressView.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            // Older platforms switch visibility at once, with no fade.
            mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
        }

    }

    @Override
    public void onConfirm(int type) {
        // Only REQ_EXIT_SIGN_IN acts, closing the activity; other dialog types pass through.
        switch (type) {
            case REQ_EXIT_SIGN_IN:
                finish();
                break;
        }
    }

    @Override
    public void onCancel(int type) {

    }

    @Override
    public FragmentActivity getActivity() {
        // Returns itself so code that works through DialogContract.IView can reach the host
        // FragmentActivity.
        return this;
    }

    @Override
    public void onChecked(int type, boolean isChecked) {

    }

    @Override
    public void onBackPressedSupport() {
        super.onBackPressedSupport();
    }

}

package com.melvivan.utman.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.melvivan.base.beans.HjNetData;
import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.utman.R;
import com.melvivan.utman.app.HjApp;
import com.melvivan.utman.base.HjBaseFragment;
import com.melvivan.utman.beans.RegisterUserBean;
import com.melvivan.utman.helper.GlobalExceptionHelper;
import com.melvivan.utman.mvp.presenter.UserLoginPresenter;
import com.melvivan.utman.ui.activity.CountryCodeActivity;
import com.melvivan.utman.ui.activity.LoginActivity;

import java.util.LinkedHashMap;

import app.touch.ApiClient;
import io.reactivex.functions.Consumer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import app.touch.ToastUtil;

/**
 * Phone-and-password sign-in page hosted by LoginActivity. It reads the country code from a picker
 * and submits the sign-in through the API client.
 */
public class PasswordSignInFragment extends HjBaseFragment {

    private SignInListener          listener;
    private CompositeDisposable           subscriptions;

    @BindView(R.id.tv_country_code)     TextView   mTvCountryCode;
    @BindView(R.id.img_down)            ImageView  img_down;
    @BindView(R.id.phone_num_edit)      AutoCompleteTextView mPhoneNumEdit;
    @BindView(R.id.password_edit)       EditText   mPasswordET;
    @BindView(R.id.password_chars_visible_toggle) ImageView toggleBtn;
    @BindView(R.id.sigin_in_by_password) Button    siginInButton;
    @BindView(R.id.user_agreement)      TextView   userAgreementView;

    public interface SignInListener {
    }

    public void setListener(SignInListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate so the bag exists before any click can reach signIn, which adds to
        // it.
        subscriptions = new CompositeDisposable();
    }

    @Override
    public void onDestroy() {
        subscriptions.clear();
        super.onDestroy();
    }

    @Override
    protected void initViews() {

        // The host must be a LoginActivity, or this cast throws. LinkMovementMethod is what makes
        // the clickable spans in the agreement text respond to taps.
        SpannableStringBuilder spannableStringBuilder =
                ((LoginActivity)getActivity()).getPresenter().buildAgreementText();
        userAgreementView.setText(spannableStringBuilder);
        userAgreementView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @OnClick({R.id.password_chars_visible_toggle,
            R.id.register_by_password, R.id.forget_password_btn,
            R.id.tv_country_code, R.id.img_down, R.id.sigin_in_by_password})
    void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.register_by_password:
                ((LoginActivity)getActivity()).getPresenter().
                        showFragment("password_register");
                break;

            case R.id.forget_password_btn:
                ((LoginActivity)getActivity()).getPresenter().
                        showFragment("password_reset");
                break;

            case R.id.password_chars_visible_toggle:
                // to toggle password input area between plain text & cipher.
                if (view.isSelected()) {
                    view.setSelected(false);
                    toggleBtn.setImageResource(R.drawable.ic_user_sys_password_display);
                    mPasswordET.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    view.setSelected(true);
                    toggleBtn.setImageResource(R.drawable.ic_user_sys_password_hide);
                    mPasswordET.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                break;

            case R.id.tv_country_code:
            case R.id.img_down:
                showCountryCodePicker();
                break;

            case R.id.sigin_in_by_password:
                signIn();
                break;
        }
    }

    private void showCountryCodePicker() {
        MelvivanLog.debug("选择国家");
        Intent intent = new Intent(getActivity(), CountryCodeActivity.class);
        // Request code 600 must match the check in onActivityResult.
        startActivityForResult(intent, 600);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 600) {
            // Only result code 0 applies the picked code. The intent is read without a null check,
            // so the picker must return one with that result.
            if (resultCode == 0) {
                String code = data.getStringExtra("CountryCodeActivity.EXTRA_COUNTRY_CODE");
                mTvCountryCode.setText(code);
            }
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_password_sign_in;
    }

    public void setPhoneNumAdapter(ArrayAdapter<String> phoneNumAdapter) {
        mPhoneNumEdit.setAdapter(phoneNumAdapter);
    }

    private void signIn() {
        String phoneNum = mPhoneNumEdit.getText().toString();
        String password = mPasswordET.getText().toString();

        // LinkedHashMap keeps insertion order, so the phone check comes before the password check.
        // Keys are error messages and values are the entered text.
        LinkedHashMap<String, String> check = new LinkedHashMap<>();
        check.put(getString(R.string.phone_number_required), phoneNum);
        check.put(getString(R.string.password_required), password);

        if (!((UserLoginPresenter)((LoginActivity)getActivity()).getPresenter()).checkFieldsFilled(check)) {
            return;
        }

        // The country code label must hold digits only, e.g. "86" -> 86. Integer.valueOf throws on
        // text such as "+86" or an empty label. The request runs on the io scheduler and results
        // arrive on the main thread.
        subscriptions.add(ApiClient.getInstance().getApiService()
                .signInWithPassword(phoneNum, password, Integer.valueOf(mTvCountryCode.getText().toString()))
                .map(PasswordSignInFragment::logServerResponse)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<HjNetData>) this::handleSignInResult, GlobalExceptionHelper.getInstance()));
    }

    /**
     * Only logs the response and passes it on unchanged.
     */
    private static HjNetData logServerResponse(HjNetData response) {
        MelvivanLog.info("PasswordSignInFragment","password sign in, server back:%s.", response);
        return response;
    }

    private void handleSignInResult(HjNetData netData) {
        // Without a listener set through setListener, the result is ignored, even on success.
        if (listener != null) {
            if (netData.isOK()) {
                // On success the data is stored as the registered user and the host closes.
                // Otherwise the server message is shown as a toast.
                HjApp.getInstance().setRegisterUser((RegisterUserBean) netData.getData());
                getActivity().finish();
            } else {
                ToastUtil.showToast(getActivity(), netData.getMessage(), 0);
            }
        }
    }
}

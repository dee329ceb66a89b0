/*
 * Reuses the registration screen to reset a forgotten password. It inherits the layout, views,
 * timer and subscriptions from PasswordRegisterFragment and overrides sendSmsCode and
 * registerByPassword, which the inherited onViewClick reaches by dispatch. Both overrides follow
 * the parent's flow, but they call sendSms with 2 and call resetPassword, and they use their own
 * private log and result methods. initViews relabels the submit button and hides the agreement
 * text.
 */
package com.melvivan.utman.ui.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import butterknife.BindView;

import com.melvivan.base.beans.HjNetData;
import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.utman.R;
import com.melvivan.utman.app.HjApp;
import com.melvivan.utman.beans.RegisterUserBean;
import com.melvivan.utman.helper.GlobalExceptionHelper;
import com.melvivan.utman.mvp.presenter.UserLoginPresenter;
import com.melvivan.utman.ui.activity.LoginActivity;

import java.util.LinkedHashMap;

import app.touch.ApiClient;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import app.touch.ToastUtil;

public class PasswordResetFragment extends PasswordRegisterFragment {
    /**
     * Binds the same view that the parent handles as its register click target, typed as Button so
     * its label can be changed.
     */
    @BindView(R.id.register_by_password)
    Button resetButton;

    @Override
    protected void initViews() {
        // The parent builds and sets the agreement text first, so the presenter call still runs
        // even though the view is then hidden.
        super.initViews();
        resetButton.setText(R.string.reset);
        userAgreementView.setVisibility(View.GONE);
    }

    @Override
    protected void sendSmsCode() {
        String phoneNum = mPhoneNumEdit.getText().toString();

        LinkedHashMap<String, String> fieldsMap = new LinkedHashMap<>();
        fieldsMap.put(getString(R.string.phone_number_required), phoneNum);
        UserLoginPresenter presenter = (UserLoginPresenter) ((LoginActivity) getActivity())
                .getPresenter();
        if (!presenter.checkFieldsFilled(fieldsMap)) {return;}
        // Passes 2 as the second argument, where the register screen passes 1; the country code is
        // parsed the same way and fails the same way on non-numeric text.
        subscriptions.add(ApiClient.getInstance().getApiService().sendSms(phoneNum, 2, Integer.valueOf(mTvCountryCode.getText().toString())).map(PasswordResetFragment::logSendSmsResponse).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe((data) -> handleSendSmsResult(data),
                GlobalExceptionHelper.getInstance()));
    }

    /**
     * Private static methods do not override the parent's, so this one only gives this screen its
     * own log tag.
     */
    private static HjNetData logSendSmsResponse(HjNetData data) {
        MelvivanLog.info("PasswordResetFragment", "password sign in, server back:%s.", data);
        return data;
    }

    /**
     * Private, so the parent's copy is not replaced; this one runs because the subscription above
     * names it. It rebuilds and starts the inherited timer exactly as the parent does.
     */
    private void handleSendSmsResult(HjNetData data) {
        if (data.isOK()) {
            if (countDownTimer == null) {
                countDownTimer = new SmsCountDownTimer(60000, 1000);
            }
            countDownTimer.start();
        } else {
            ToastUtil.showOnMainThread(getActivity(), data.getMessage(), Toast.LENGTH_SHORT);
        }
    }

    @Override
    protected void registerByPassword() {
        String phoneNum = mPhoneNumEdit.getText().toString();
        String smsCode = mSmsCodeET.getText().toString();
        String password = mPasswordET.getText().toString();

        LinkedHashMap<String, String> fieldsMap = new LinkedHashMap<>();
        fieldsMap.put(getString(R.string.phone_number_required), phoneNum);
        fieldsMap.put(getString(R.string.identify_code_required), smsCode);
        fieldsMap.put(getString(R.string.password_required), password);
        UserLoginPresenter presenter = (UserLoginPresenter) ((LoginActivity) getActivity())
                .getPresenter();
        // All three fields must be filled, entered in the order phone, code, password.
        if (!presenter.checkFieldsFilled(fieldsMap)) {return;}
        // Calls resetPassword with the selected country code.
        subscriptions.add(ApiClient.getInstance().getApiService().resetPassword(phoneNum,
                password, smsCode, Integer.valueOf(mTvCountryCode.getText().toString())).map(PasswordResetFragment::logRegisterResponse).subscribeOn
                (Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe((data) ->
                        handleRegisterResult(data), GlobalExceptionHelper.getInstance()));
    }

    private static HjNetData logRegisterResponse(HjNetData data) {
        MelvivanLog.info("PasswordResetFragment", "password sign in, server back:%s.", data);
        return data;
    }

    private void handleRegisterResult(HjNetData data) {
        if (data.isOK()) {
            // On success the reply is stored as the registered user in the same way as after
            // registration, and the activity is finished.
            HjApp.getInstance().setRegisterUser((RegisterUserBean) data.getData());
            getActivity().finish();
        } else {
            ToastUtil.showOnMainThread(getActivity(), data.getMessage(), Toast.LENGTH_SHORT);
        }
    }
}

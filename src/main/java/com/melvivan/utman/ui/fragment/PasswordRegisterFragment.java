/*
 * Registers a new account from a phone number, an SMS code and a password, and serves as the base
 * class of PasswordResetFragment. onViewClick dispatches clicks to sendSmsCode, the visibility
 * toggle, registerByPassword or the country-code picker. Both request methods check fields through
 * the host LoginActivity's presenter, send on an IO thread and handle the result on the main
 * thread. A successful SMS request starts SmsCountDownTimer, which blocks the send button for 60
 * seconds. A successful registration stores the returned user in HjApp and finishes the activity.
 * The picker's result fills mTvCountryCode, which both requests read.
 */
package com.melvivan.utman.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import app.touch.ToastUtil;

public class PasswordRegisterFragment extends HjBaseFragment {


    @BindView(R.id.tv_country_code)
    protected TextView  mTvCountryCode;
    @BindView(R.id.img_down)
    protected ImageView img_down;
    @BindView(R.id.send_sms_code_button)
    protected TextView  sendSmsCodeButton;
    @BindView(R.id.phone_num_edit)
    AutoCompleteTextView mPhoneNumEdit;
    @BindView(R.id.password_edit)
    EditText             mPasswordET;
    @BindView(R.id.sms_code_edit)
    EditText             mSmsCodeET;
    @BindView(R.id.password_chars_visible_toggle)
    ImageView            toggleBtn;
    @BindView(R.id.user_agreement)
    TextView             userAgreementView;
    /**
     * Protected, as is countDownTimer, so PasswordResetFragment can add its own requests and start
     * the same timer.
     */
    protected CompositeDisposable subscriptions;
    protected SmsCountDownTimer countDownTimer;

    /**
     * An inner, non-static class, so its callbacks can reach sendSmsCodeButton and getString of
     * the enclosing fragment.
     */
    protected class SmsCountDownTimer extends CountDownTimer {
        public SmsCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            sendSmsCodeButton.setClickable(false);
            // Shows whole seconds by integer division, so 59400 ms left shows 59. The button is
            // made unclickable on every tick, so no new code can be requested during the
            // countdown.
            sendSmsCodeButton.setText(millisUntilFinished / 1000 + "秒");
        }

        @Override
        public void onFinish() {
            // Puts back the original label and allows sending again once the 60 seconds have run
            // out.
            sendSmsCodeButton.setText(getString(R.string.send_identify_code));
            sendSmsCodeButton.setClickable(true);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        subscriptions = new CompositeDisposable();
        // Lasts 60000 ms in total with a tick every 1000 ms; building it here means the first
        // successful send need not create it.
        countDownTimer = new SmsCountDownTimer(60000, 1000);
    }


    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_password_register;
    }

    @Override
    protected void initExtras() {
    }

    @Override
    protected void initViews() {
        // The presenter builds the agreement text; LinkMovementMethod is set so that any clickable
        // spans in it respond to taps.
        SpannableStringBuilder spannableStringBuilder = ((LoginActivity) getActivity())
                .getPresenter().buildAgreementText();
        userAgreementView.setText(spannableStringBuilder);
        userAgreementView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * The arrow image and the code text share one case, so tapping either opens the country
     * picker.
     */
    @OnClick({R.id.tv_country_code, R.id.img_down, R.id.send_sms_code_button, R.id.password_chars_visible_toggle, R.id.register_by_password})
    void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.send_sms_code_button:
                sendSmsCode();
                break;
            case R.id.password_chars_visible_toggle:
                // The selected flag records the current mode. Selected switches to plain text with
                // the display icon, and unselected switches back to masked characters with the
                // hide icon.
                if (v.isSelected()) {
                    v.setSelected(false);
                    toggleBtn.setImageResource(R.drawable.ic_user_sys_password_display);
                    mPasswordET.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                } else {
                    v.setSelected(true);
                    toggleBtn.setImageResource(R.drawable.ic_user_sys_password_hide);
                    mPasswordET.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
                }
                break;
            case R.id.register_by_password:
                registerByPassword();
                break;
            case R.id.img_down:
            case R.id.tv_country_code:
                openCountryCodePicker();
                break;
        }
    }

    /**
     * Protected so PasswordResetFragment can override it; onViewClick reaches the override through
     * normal dispatch.
     */
    protected void sendSmsCode() {
        String phoneNum = mPhoneNumEdit.getText().toString();

        LinkedHashMap<String, String> fieldsMap = new LinkedHashMap<>();
        fieldsMap.put(getString(R.string.phone_number_required), phoneNum);
        UserLoginPresenter presenter = (UserLoginPresenter) ((LoginActivity) getActivity())
                .getPresenter();
        // Only the phone number is required here; the code and password fields are checked only at
        // registration.
        if (!presenter.checkFieldsFilled(fieldsMap)) {return;}
        // Passes 1 as the second argument, where the reset screen passes 2. Integer.valueOf parses
        // the country-code text and throws NumberFormatException before sendSms is called if that
        // text is not an integer.
        subscriptions.add(ApiClient.getInstance().getApiService().sendSms(phoneNum, 1, Integer.valueOf(mTvCountryCode.getText().toString())).map(PasswordRegisterFragment::logSendSmsResponse).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe((data) -> handleSendSmsResult(data),
                GlobalExceptionHelper.getInstance()));
    }

    /**
     * Returns its input unchanged; it sits in the map step only to log the reply on the IO thread.
     */
    private static HjNetData logSendSmsResponse(HjNetData data) {
        MelvivanLog.info("PasswordRegisterFragment", "password sign in, server back:%s.", data);
        return data;
    }

    private void handleSendSmsResult(HjNetData data) {
        if (data.isOK()) {
            // The timer may have been set to null by cancelCountDown in onDestroyView, so it is
            // rebuilt here before starting.
            if (countDownTimer == null) {
                countDownTimer = new SmsCountDownTimer(60000, 1000);
            }
            countDownTimer.start();
        } else {
            // On failure the server message is shown and the send button stays clickable for
            // another try.
            ToastUtil.showOnMainThread(getActivity(), data.getMessage(), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Follows the same flow as sendSmsCode but requires all three fields, entered in the order
     * phone, code, password.
     */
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
        if (!presenter.checkFieldsFilled(fieldsMap)) {return;}
        // The country code is read from mTvCountryCode, as for the SMS request.
        subscriptions.add(ApiClient.getInstance().getApiService().registerByPhone(phoneNum,
                password, smsCode, Integer.valueOf(mTvCountryCode.getText().toString())).map(PasswordRegisterFragment::logRegisterResponse)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe((data) ->
                        handleRegisterResult(data), GlobalExceptionHelper.getInstance()));
    }

    private static HjNetData logRegisterResponse(HjNetData data) {
        MelvivanLog.info("PasswordRegisterFragment", "password sign in, server back:%s.", data);
        return data;
    }

    private void handleRegisterResult(HjNetData data) {
        if (data.isOK()) {
            // The payload is cast to RegisterUserBean and stored in HjApp, where
            // PasswordModifyFragment later reads its access token. Only then is the activity
            // finished.
            HjApp.getInstance().setRegisterUser((RegisterUserBean) data.getData());
            getActivity().finish();
        } else {
            ToastUtil.showOnMainThread(getActivity(), data.getMessage(), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Stops the countdown and pending requests once the view is destroyed, so ticks and
     * results no longer update the button.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        subscriptions.clear();
        cancelCountDown();
    }

    /**
     * Sets the timer to null after cancelling, so a second call does nothing. A new timer is
     * created in onCreate or before the next start.
     */
    private void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }


    private void openCountryCodePicker() {
        MelvivanLog.debug("选择国家");
        Intent intent = new Intent(getActivity(), CountryCodeActivity.class);
        // Request code 600 is matched again in onActivityResult to recognise the picker's reply.
        startActivityForResult(intent, 600);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The country picker hands back its choice with result code 0.
        if (requestCode == 600 && resultCode == 0 && data != null) {
            // The extra key is a literal string that the picker must use when it returns its
            // choice.
            String countryCodeStr = data.getStringExtra("CountryCodeActivity.EXTRA_COUNTRY_CODE");
            mTvCountryCode.setText(countryCodeStr);
        }
    }
}

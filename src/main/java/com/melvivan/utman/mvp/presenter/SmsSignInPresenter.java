/*
 * Checks a phone number and passes it, with the current country code, to the SMS view; picking a
 * region sets the country code from a resource array, with "86" as the default and any leading "+"
 * removed.
 */
package com.melvivan.utman.mvp.presenter;

import android.os.Bundle;

import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.base.utils.StringUtils;
import com.melvivan.utman.R;

import app.touch.BasePresenter;
import app.touch.SplashContract;

public class SmsSignInPresenter extends BasePresenter<SplashContract.View2, SplashContract.Model> {

    /**
     * Stored without a leading "+"; "86" until a region is picked.
     */
    private String countryCode = "86";

    public SmsSignInPresenter(SplashContract.View2 view, SplashContract.Model model) {
        super(view, model);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void sendVerificationCode(String phoneNumber) {
        // An invalid number shows an error; a valid number with no SMS view does nothing.
        if (StringUtils.isPhoneNumber(phoneNumber)){
            if (getView().getSmsView() != null)
                getView().getSmsView().onVerificationRequested(countryCode, phoneNumber);
        } else
            getView().showPhoneError(R.string.user_sign_in_invalid_phone_number);
    }

    public void onRegionSelected(int position, long id){
        String[] countryCodes = getView().getContext().getResources().getStringArray(R.array.supported_region_tel_code);
        MelvivanLog.info("SmsSignIn", "onItemSelected, pos:%d; id:%d; value:%s.",
                position, id, countryCodes.length > position ? countryCodes[position] : null);
        // A position past the end of the array falls back to "86"; an entry such as "+44" is
        // stored as "44".
        String countryCode = countryCodes.length > position ? countryCodes[position] : "86";
        if(countryCode.startsWith("+")) countryCode = countryCode.substring(1);
        this.countryCode = countryCode;
    }

    public void closePage(){
        if (getView().getSmsView() != null) getView().getSmsView().onSignInClosed();
    }

    /**
     * Callbacks the SMS view implements to receive a verification request or a close.
     */
    public interface View2 {
        void onSignInClosed();
        void onVerificationRequested(String code, String phone);
    }
}

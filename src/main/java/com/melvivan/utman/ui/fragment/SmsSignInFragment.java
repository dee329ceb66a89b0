package com.melvivan.utman.ui.fragment;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatSpinner;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;

import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.base.utils.NetworkUtils;
import com.melvivan.utman.R;
import com.melvivan.utman.base.HjMvpFragment;
import com.melvivan.utman.mvp.presenter.SmsSignInPresenter;
import com.melvivan.utman.ui.activity.LoginActivity;

import app.touch.EmptyListener;
import app.touch.PresenterLifecycle;
import app.touch.SplashContract;
import app.touch.ToastUtil;

/**
 * SMS sign-in page. Views are looked up in initViews and actions are delegated to
 * SmsSignInPresenter.
 */
public class SmsSignInFragment extends HjMvpFragment implements SplashContract.View2 {
    @Nullable
    @Override
    public Activity getHostActivity() {
        return super.getActivity();
    }

    @Override
    public PresenterLifecycle createPresenter() {
        return newSmsSignInPresenter();
    }

    @Override
    public SmsSignInPresenter.View2 getSmsView() {
        return mvpView;
    }

    private SmsSignInPresenter.View2 mvpView;
    // view references.
    private AutoCompleteTextView    phoneNumEdit;
    private AppCompatSpinner        telCodeSpinner;
    private Button                  getSmsCodeButton;
    private Button                  switchToPasswordButton;

    public SmsSignInPresenter newSmsSignInPresenter(){
        // The presenter gets this fragment as its view and an EmptyListener.
        return new SmsSignInPresenter(this,new EmptyListener());
    }
    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_sms_sign_in;
    }

    /**
     * Must be called after initViews, because phoneNumEdit is null before then.
     */
    public void setPhoneNumAdapter(ArrayAdapter<String> adapter) {
        phoneNumEdit.setAdapter(adapter);
    }

    @Override
    protected void initViews() {
        telCodeSpinner = (AppCompatSpinner)getRootView().findViewById(R.id.tel_code_spinner);
        phoneNumEdit = (AutoCompleteTextView)getRootView().findViewById(R.id.phone_num_edit);
        getSmsCodeButton = (Button)getRootView().findViewById(R.id.get_sms_code_button);
        switchToPasswordButton = (Button)getRootView().findViewById(R.id.switch_to_password_sign_in);

        // The chosen region is passed to the presenter as both position and row id.
        telCodeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((SmsSignInPresenter)getPresenter()).onRegionSelected(position, id);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                MelvivanLog.info("SmsSignIn","onNothingSelected");
            }
        });

        getSmsCodeButton.setOnClickListener(this::onSendSmsCodeClick);
        switchToPasswordButton.setOnClickListener(this::onSwitchToPasswordClick);
    }

    private void onSendSmsCodeClick(View view) {
        String phoneNum = phoneNumEdit.getText().toString();

        // The code is only requested when the device is connected and the public host answers.
        // Otherwise a toast is shown and nothing is sent.
        boolean isConnected = NetworkUtils.isConnected(getContext());
        boolean isReachable = NetworkUtils.isReachable("www.baidu.com");
        MelvivanLog.info("SmsSignIn","to send sms verification code:%s(net:%b,%b).",
                phoneNum, isConnected, isReachable);
        if (isConnected && isReachable){
            ((SmsSignInPresenter)getPresenter()).sendVerificationCode(phoneNum);
        }else{
            ToastUtil.showToast(getContext(), getString(R.string.network_check_failed_desc), 0);
        }
    }

    private void onSwitchToPasswordClick(View view) {
        ((SmsSignInPresenter)getPresenter()).closePage();
    }

    // lifecycle methods.
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void showPhoneError(int helpTip) {
        // helpTip is a string resource id shown as the field error. The toast text is fixed.
        LoginActivity.setError(phoneNumEdit, getString(helpTip));
        ToastUtil.showToast(getContext(), "Invalid phone number!", 0);
    }
}

package com.melvivan.utman.ui.fragment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.melvivan.utman.R;
import com.melvivan.utman.widget.VerificationCodeInputView;

import java.text.MessageFormat;

/**
 * Code entry page after an SMS was sent. It shows the region and number, and blocks resend for 60
 * s.
 */
public class SmsVCodeFillFragment extends Fragment {
    private VerificationCodeInputView codeInputView;
    private TextView    sentDescView;
    private Button      countDownButton;
    private VCodeListener listener;

    private String      regionCode;
    private String      phoneNumber;

    /**
     * Runs 60 000 ms in ticks of 1000 ms. It is created with the fragment and started in
     * onCreateView.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60L*1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Shows the remaining whole seconds, e.g. 59 500 ms -> 59. The button stays disabled
            // throughout.
            countDownButton.setText(MessageFormat.format(getString(R.string.re_gen_vcode_desc),
                    millisUntilFinished/1000));
            countDownButton.setEnabled(false);
        }

        @Override
        public void onFinish() {
            // When the count ends, the resend label returns and the button is enabled.
            setResendButtonState(true);
        }
    };

    private void setResendButtonState(boolean enable) {
        countDownButton.setText(R.string.user_register_login_sms_get_btn);
        countDownButton.setEnabled(enable);
    }

    /**
     * Stops the timer and leaves the button disabled with the resend label. It needs the view to
     * exist, since countDownButton is set in onCreateView.
     */
    public void cancelCountDown(boolean refreshView) {
        if (countDownTimer != null) countDownTimer.cancel();
        setResendButtonState(false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional. Without them region and number stay null, and MessageFormat
        // prints them as "null".
        if (getArguments() != null) {
            phoneNumber = getArguments().getString("com.melvivan.UserSignIn.extra_phone_number");
            regionCode = getArguments().getString("com.melvivan.UserSignIn.extra_region_code");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sms_vcode_fill_in, container, false);
        sentDescView = (TextView)view.findViewById(R.id.sms_vcode_sent_desc);
        sentDescView.setText(MessageFormat.format(getString(R.string.sms_vcode_sent_desc), regionCode, phoneNumber));
        codeInputView = (VerificationCodeInputView)view.findViewById(R.id.sms_vcode_filler);
        codeInputView.setOnFillCompleteListener(this::onCodeFilled);
        countDownButton = (Button)view.findViewById(R.id.count_down_back);
        countDownButton.setOnClickListener(this::onBackClick);

        // Starts counting each time the view is created.
        countDownTimer.cancel();
        countDownTimer.start();//触发获取验证码后开始启动倒计时
        return view;
    }

    private void onCodeFilled(String verifyCode) {
        if (listener != null) {
            listener.onCodeFilled(verifyCode);
        }
    }

    private void onBackClick(View view) {
        // Without a listener, back does nothing. With one, the countdown is cancelled before the
        // listener is notified.
        if (listener != null) {
            cancelCountDown(false);
            listener.onBack();
        }
    }

    public void setListener(VCodeListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the completed code and the back action.
     */
    public interface VCodeListener{
        void onCodeFilled(String verifyCode);
        void onBack();
    }

    // life cycle methods.
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        countDownTimer.cancel();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}

package com.melvivan.utman.ui.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.melvivan.utman.R;
import com.melvivan.utman.ui.activity.LoginActivity;

import common.PasswordValidator;

/**
 * Asks for a new password twice and passes it on only if it is valid and both entries match.
 */
public class PasswordSetFragment extends Fragment {

    private EditText passwordEdit;
    private EditText confirmEdit;

    private OnPasswordSetListener listener;

    public void setOnPasswordSetListener(OnPasswordSetListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_password_set, container, false);

        passwordEdit = view.findViewById(R.id.password_edit1);
        confirmEdit = view.findViewById(R.id.password_edit2);

        view.findViewById(R.id.password_set_complete_btn).setOnClickListener(v -> {
            String passwd = passwordEdit.getText().toString();
            // Validity is checked before the match. The error is placed on the confirm field even
            // when the first entry fails.
            if (!PasswordValidator.isValid(passwd)) {
                LoginActivity.setError(confirmEdit, getString(R.string.user_sys_valid_password_desc));
                return;
            }

            String passwdConf = confirmEdit.getText().toString();
            // The comparison is exact and case-sensitive.
            if (!TextUtils.equals(passwd, passwdConf)) {
                LoginActivity.setError(confirmEdit, getString(R.string.user_password_set_inconsistent));
                return;
            }

            // With no listener set, a valid, matching entry is accepted but nothing happens.
            if (listener != null) {
                listener.onPasswordSet(passwd);
            }

        });

        return view;
    }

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

    public interface OnPasswordSetListener {
        void onPasswordSet(String password);
    }
}

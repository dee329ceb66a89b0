/*
 * Lets the user change a nickname: a button click sends the edit text and the current access token
 * to the update call on the io scheduler and handles the reply on the main thread. On success, the
 * returned user replaces the app's registered user and the activity finishes; otherwise the server
 * message is toasted. Errors go to GlobalExceptionHelper. Requests are tracked in a
 * CompositeDisposable that is created in onCreate and cleared in onDestroy.
 */
package com.melvivan.utman.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;

import com.melvivan.base.beans.HjNetData;
import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.utman.R;
import com.melvivan.utman.app.HjApp;
import com.melvivan.utman.base.HjBaseFragment;
import com.melvivan.utman.beans.RegisterUserBean;
import com.melvivan.utman.helper.GlobalExceptionHelper;

import app.touch.ApiClient;
import io.reactivex.functions.Consumer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import app.touch.ToastUtil;

public class NameModifyFragment extends HjBaseFragment {

    @BindView(R.id.name_edit)
    EditText nameEdit;
    @BindView(R.id.modify_name_button)
    Button modifyNameButton;

    private CompositeDisposable subscriptions;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        subscriptions = new CompositeDisposable();
    }

    @Override
    public void onDestroy() {
        // Clearing disposes pending requests so a late reply does not reach a destroyed fragment.
        subscriptions.clear();
        super.onDestroy();
    }

    @Override
    protected void initViews() {
        modifyNameButton.setOnClickListener(this::onModifyClick);
    }

    private void onModifyClick(View v) {
        submitName();
    }

    private void submitName() {
        String accessToken;
        String nickName = nameEdit.getText().toString();
        // With no registered user, the request is still sent, with an empty token.
        if (HjApp.getInstance().getRegisterUser() == null) {
            accessToken = "";
        } else {
            accessToken = HjApp.getInstance().getRegisterUser().getTokenInfo().getAccessToken();
        }

        subscriptions.add(ApiClient.getInstance().getApiService()
                .updateNickname(nickName, accessToken)
                .map(data -> logResponse(data))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<HjNetData>) data -> onNameModified(data), GlobalExceptionHelper.getInstance()));
    }

    private static HjNetData logResponse(HjNetData data) {
        MelvivanLog.info("NameModifyFragment", "modify name, server back:%s.", data);
        return data;
    }

    private void onNameModified(HjNetData data) {
        if (data.isOK()) {
            // The reply's payload is taken as the updated RegisterUserBean and stored app-wide
            // before the screen closes.
            RegisterUserBean registerUser = (RegisterUserBean) data.getData();
            HjApp.getInstance().setRegisterUser(registerUser);
            getActivity().finish();
        } else {
            ToastUtil.showToast(getActivity(), data.getMessage(), Toast.LENGTH_SHORT);
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_name_modify;
    }
}

/*
 * Lets a user change their password from two text fields and sends the change to the server.
 * Clicks wired by the view binder reach onViewClick, which does one of three things: switches
 * character visibility, asks the host LoginActivity's presenter to show the reset screen, or calls
 * submitModify. submitModify checks both fields through the presenter, adds the stored access
 * token and sends the request on an IO thread. logModifyResponse logs the reply and
 * handleModifyResult handles it on the main thread. Each request subscription goes into one
 * CompositeDisposable, which onCreate creates and onDestroy clears.
 */
package com.melvivan.utman.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.melvivan.base.beans.HjNetData;
import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.utman.R;
import com.melvivan.utman.app.HjApp;
import com.melvivan.utman.base.HjBaseFragment;
import com.melvivan.utman.helper.GlobalExceptionHelper;
import com.melvivan.utman.mvp.presenter.UserLoginPresenter;
import com.melvivan.utman.ui.activity.LoginActivity;

import java.util.LinkedHashMap;

import app.touch.ApiClient;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import app.touch.ToastUtil;

public class PasswordModifyFragment extends HjBaseFragment {

    @BindView(R.id.old_password_edit)
    EditText             oldPasswordEdit;
    @BindView(R.id.new_password_edit)
    EditText             newPasswordEdit;
    @BindView(R.id.old_password_chars_visible_toggle)
    ImageView            oldToggleBtn;
    @BindView(R.id.new_password_chars_visible_toggle)
    ImageView            newToggleBtn;
    /**
     * Holds every pending request so onDestroy can dispose them together; it is created in
     * onCreate, so submitModify must not run before that.
     */
    private CompositeDisposable subscriptions;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        subscriptions = new CompositeDisposable();
    }

    @Override
    public void onDestroy() {
        // Clearing disposes any pending request, so a reply that arrives after destruction never
        // reaches handleModifyResult and its getActivity call.
        subscriptions.clear();
        super.onDestroy();
    }

    /**
     * Nothing to set up here; the bound views start in the state the layout gives them.
     */
    @Override
    protected void initViews() {

    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_password_modify;
    }

    @OnClick({R.id.old_password_chars_visible_toggle, R.id.new_password_chars_visible_toggle, R.id.forget_password_btn, R.id.modify_password_button})
    void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.old_password_chars_visible_toggle:
                // The view's selected flag records the current mode. A selected toggle switches to
                // plain text with the display icon, and an unselected one switches back to masked
                // characters with the hide icon.
                if (v.isSelected()) {
                    v.setSelected(false);
                    oldToggleBtn.setImageResource(R.drawable.ic_user_sys_password_display);
                    oldPasswordEdit.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                } else {
                    v.setSelected(true);
                    oldToggleBtn.setImageResource(R.drawable.ic_user_sys_password_hide);
                    oldPasswordEdit.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
                }
                break;
            case R.id.new_password_chars_visible_toggle:
                if (v.isSelected()) {
                    v.setSelected(false);
                    newToggleBtn.setImageResource(R.drawable.ic_user_sys_password_display);
                    newPasswordEdit.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                } else {
                    v.setSelected(true);
                    newToggleBtn.setImageResource(R.drawable.ic_user_sys_password_hide);
                    newPasswordEdit.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
                }
                break;
            // Casts the host to LoginActivity, so this click works only inside that activity; the
            // presenter is asked to show the fragment keyed "password_reset".
            case R.id.forget_password_btn:
                ((LoginActivity) getActivity()).getPresenter().showFragment("password_reset");
                break;
            case R.id.modify_password_button:
                submitModify();
                break;
        }
    }

    private void submitModify() {
        String oldPassword = oldPasswordEdit.getText().toString();
        String newPassword = newPasswordEdit.getText().toString();

        // A LinkedHashMap keeps insertion order, so the presenter receives the old-password entry
        // before the new-password entry; each key is a required-field string resource.
        LinkedHashMap<String, String> fieldsMap = new LinkedHashMap<>();
        fieldsMap.put(getString(R.string.old_password_required), oldPassword);
        fieldsMap.put(getString(R.string.new_password_required), newPassword);
        UserLoginPresenter presenter = (UserLoginPresenter) ((LoginActivity) getActivity())
                .getPresenter();
        // Returns at once when the presenter reports an unfilled field, so no request is sent.
        if (!presenter.checkFieldsFilled(fieldsMap)) {return;}
        // Without a registered user the token is the empty string, and the request is still sent.
        String token = HjApp.getInstance().getRegisterUser() == null ? "" : HjApp.getInstance()
                .getRegisterUser().getTokenInfo().getAccessToken();
        // The call runs on Schedulers.io and passes through logModifyResponse on that thread.
        // handleModifyResult then receives it on the main thread, and any error goes to
        // GlobalExceptionHelper.
        subscriptions.add(ApiClient.getInstance().getApiService().modifyPassword(oldPassword,
                newPassword, token).map(PasswordModifyFragment::logModifyResponse).subscribeOn
                (Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe((data) ->
                handleModifyResult(data), GlobalExceptionHelper.getInstance()));
    }

    /**
     * Returns its input unchanged, so it can sit in the map step only to log the server reply.
     */
    private static HjNetData logModifyResponse(HjNetData data) {
        MelvivanLog.info("PasswordModifyFragment", "modify password, server back:%s.", data);
        return data;
    }

    /**
     * On success the host activity is finished. Otherwise the server message is shown as a short
     * toast and both fields keep their text.
     */
    private void handleModifyResult(HjNetData data) {
        if (data.isOK()) {
            getActivity().finish();
        } else {
            ToastUtil.showOnMainThread(getActivity(), data.getMessage(), Toast.LENGTH_SHORT);
        }
    }
}
